// Stand-in for the Youmi ad SDK, which no registry serves: it takes the app's keys and shows no ad.
package net.youmi.android;

public class AdManager {
	public static void init(String appId, String appSecret, int interval, boolean testMode, String version) {
	}
}
