/*
 * A Robolectric test that runs the app on the JVM and prints its first screen. It marks storage as
 * mounted and makes /sdcard on the host disk before the activity is built, because the activity's
 * setup runs at build time. It then prints the chapter list, the picture's size and the page text.
 */
package cn.cynelin.antyoga;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

// The app's start (mvn -B test -Dtest=Launch): launches antyogaActivity as Android's launcher does,
// on a device whose storage is mounted at /sdcard, and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/sdcard").mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs the activity through create, start and resume, so its views are filled
		// before they are read.
		antyogaActivity a = Robolectric.buildActivity(antyogaActivity.class, intent).setup().get();
		Spinner chapters = a.findViewById(R.id.view_sp_index);
		for (int i = 0; i < chapters.getCount(); i++)
			System.out.println((i == chapters.getSelectedItemPosition() ? "> " : "  ") + chapters.getItemAtPosition(i));
		// The cast throws ClassCastException if the image view holds anything but a
		// BitmapDrawable.
		Bitmap picture = ((BitmapDrawable) a.imageView.getDrawable()).getBitmap();
		System.out.println("Picture: " + picture.getWidth() + "x" + picture.getHeight());
		System.out.println(((TextView) a.findViewById(R.id.intro_text)).getText());
	}
}
