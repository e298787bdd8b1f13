/*
 * Robolectric tests of antyogaActivity. They cover unpacking the course on first launch, reading
 * pages from /sdcard/cynelin/yoga/, turning pages by button, fling and chapter spinner, hiding the
 * buttons after a touch, and the file readers. The setup before each test wipes /sdcard/cynelin,
 * so every test begins as a first launch unless it writes files itself first.
 */
package cn.cynelin.antyoga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class antyogaActivityTest {
	/**
	 * Ends in "/" so that file names can be appended directly.
	 */
	static final String YOGA = "/sdcard/cynelin/yoga/";

	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/sdcard").mkdirs();
		delete(new File("/sdcard/cynelin"));
	}

	/**
	 * Deletes depth first, because a folder must be empty before it can go; listFiles gives null
	 * for plain files and missing paths, which ends the recursion.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	static antyogaActivity launch() {
		return Robolectric.buildActivity(antyogaActivity.class).setup().get();
	}

	static String text(antyogaActivity a) {
		return ((TextView) a.findViewById(R.id.intro_text)).getText().toString();
	}

	/**
	 * Sends down, move and up 10 ms apart at y=50; for example swipe(a, 300, 20) goes 300, 160,
	 * 20, which is a leftward motion, while equal ends make a tap.
	 */
	static void swipe(antyogaActivity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		a.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		a.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void firstLaunchUnpacksCourseAndShowsFirstPage() {
		antyogaActivity a = launch();
		for (String f : new String[] {"index.txt", "0101.jpg", "0101.txt", "0102.jpg", "0102.txt", "0201.jpg", "0201.txt"})
			assertTrue(f, new File(YOGA + f).exists());
		// The archive asset is unpacked but not left in the folder.
		assertFalse(new File(YOGA + "data.dat").exists());
		Spinner spinner = a.findViewById(R.id.view_sp_index);
		assertEquals(2, spinner.getCount());
		assertEquals("Chapter 1: Standing poses", spinner.getSelectedItem());
		assertTrue(text(a).startsWith("Mountain pose"));
	}

	@Test
	public void laterLaunchCopiesNothingAndShowsTheFolder() throws Exception {
		new File(YOGA).mkdirs();
		Files.write(Paths.get(YOGA + "index.txt"), "Own chapter\n".getBytes());
		Files.write(Paths.get(YOGA + "0101.txt"), "Own page\n".getBytes());
		antyogaActivity a = launch();
		// The folder still holds only the two files written above, so nothing was copied over an
		// existing folder.
		assertEquals(2, new File(YOGA).list().length);
		assertEquals("Own chapter", ((Spinner) a.findViewById(R.id.view_sp_index)).getSelectedItem());
		// The file ends in "\n" but the expected text does not, so the reader drops the last line
		// break.
		assertEquals("Own page", text(a));
	}

	@Test
	public void choosingChapterShowsItsFirstPage() {
		antyogaActivity a = launch();
		// Moving to page two first shows that a chapter change resets to the chapter's first page.
		a.nextBtn.performClick();
		((Spinner) a.findViewById(R.id.view_sp_index)).setSelection(1);
		// Runs the spinner's queued selection callback, which is posted rather than called at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(a).startsWith("Easy pose"));
	}

	@Test
	public void pageShowsItsPictureAndText() {
		antyogaActivity a = launch();
		BitmapDrawable picture = (BitmapDrawable) a.imageView.getDrawable();
		assertTrue(picture.getBitmap().sameAs(BitmapFactory.decodeFile(YOGA + "0101.jpg")));
		// This check shows the two pictures differ, so the match above is meaningful.
		assertFalse(picture.getBitmap().sameAs(BitmapFactory.decodeFile(YOGA + "0102.jpg")));
		assertEquals("Mountain pose (Tadasana).\r\nStand tall, feet together, arms at your sides, and breathe evenly.", text(a));
	}

	@Test
	public void pageWithoutTextFileShowsEmptyText() {
		antyogaActivity a = launch();
		// Deleted after launch, so the missing file is met only when the next page is read.
		new File(YOGA + "0102.txt").delete();
		a.nextBtn.performClick();
		assertEquals("", text(a));
	}

	@Test
	public void touchShowsButtonsAndHidesThemAfterThreeSeconds() throws Exception {
		antyogaActivity a = launch();
		assertEquals(View.INVISIBLE, a.nextBtn.getVisibility());
		swipe(a, 50, 50);
		assertEquals(View.VISIBLE, a.preBtn.getVisibility());
		assertEquals(View.VISIBLE, a.nextBtn.getVisibility());
		// Waits 3.3 s, past the three-second delay, and then lets the main looper run the messages
		// that are due.
		Thread.sleep(3300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, a.preBtn.getVisibility());
		assertEquals(View.INVISIBLE, a.nextBtn.getVisibility());
	}

	@Test
	public void buttonsTurnPageAndStopAtChapterEnds() {
		antyogaActivity a = launch();
		// Chapter 1 has two pages, so "back" on the first page and "next" on the last one both
		// stay put.
		a.preBtn.performClick();
		assertTrue(text(a).startsWith("Mountain pose"));
		a.nextBtn.performClick();
		assertTrue(text(a).startsWith("Tree pose"));
		a.nextBtn.performClick();
		assertTrue(text(a).startsWith("Tree pose"));
		a.preBtn.performClick();
		assertTrue(text(a).startsWith("Mountain pose"));
	}

	@Test
	public void flingLeftGoesForwardAndRightGoesBack() {
		antyogaActivity a = launch();
		swipe(a, 300, 20);
		assertTrue(text(a).startsWith("Tree pose"));
		swipe(a, 20, 300);
		assertTrue(text(a).startsWith("Mountain pose"));
	}

	@Test
	public void fileReadersGiveTextAndBytes() throws Exception {
		antyogaActivity a = launch();
		// contains rather than equals, because the asset holds more than this text.
		assertTrue(a.getFromAssets("data.dat").contains("Chapter 1: Standing poses\r\nChapter 2: Seated poses"));
		// The path is relative to the working directory, which is the project root under mvn.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/data.dat")), a.getBinaryFromAssets("data.dat"));
		assertEquals("Chapter 1: Standing poses\r\nChapter 2: Seated poses", a.getFromSD("index.txt"));
		// The text readers give "" for a missing file, while the binary reader gives null.
		assertEquals("", a.getFromAssets("missing.txt"));
		assertNull(a.getBinaryFromAssets("missing.txt"));
		assertEquals("", a.getFromSD("missing.txt"));
		// Counts this process's open descriptors under Linux /proc; fifty reads must leave fewer
		// than ten new ones open.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++)
			a.getFromSD("index.txt");
		assertTrue("file handles left open", new File("/proc/self/fd").list().length < open + 10);
	}
}
