/*
 * Drives each settings job through the app's own screens under Robolectric. Every test starts from
 * HomeActivity via AppRunner, taps the settings icon and takes the SettingActivity it started from
 * AppRunner.next. Tests share process-wide state: the GloableParams.hasUpdate flag, the latest
 * version on AppRunner.server() (1.1 unless a test changes it and restores it), the PushManager
 * singleton, the stored "config" preferences and Robolectric's latest shown dialog.
 * AppRunner.closeAll runs after every test. The private helpers read text, measure folders
 * recursively, find a dialog's EditText, and compare ToggleView drawings and its private
 * background bitmap.
 */
package com.zenmelin.qmdz.activity;

import static com.zenmelin.qmdz.AppRunner.drag;
import static com.zenmelin.qmdz.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.zenmelin.qmdz.AppRunner;
import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.GloableParams;
import com.zenmelin.qmdz.widget.ToggleView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings jobs, each from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Launches the app and opens settings without waiting for anything. If the icon started some
	 * other activity, the cast throws ClassCastException. Tests that need the update answer first
	 * do these steps by hand.
	 */
	private SettingActivity openSettings() throws Exception {
		HomeActivity home = AppRunner.launch();
		home.findViewById(R.id.iv_right_set).performClick();
		return (SettingActivity) AppRunner.next(home);
	}

	@After
	public void close() {
		AppRunner.closeAll();
	}

	@Test
	public void newerVersionOnTheServerIsShownAndStarted() throws Exception {
		HomeActivity home = AppRunner.launch();
		// The update answer arrives on a background thread, so the test waits for the flag before
		// opening settings. The new-version assertions below expect the answer to be in place when
		// the screen is built.
		waitFor("update answer", () -> GloableParams.hasUpdate);
		home.findViewById(R.id.iv_right_set).performClick();
		SettingActivity settings = (SettingActivity) AppRunner.next(home);
		// The app reports version 1.0 and the server reports 1.1 by default, so an update exists.
		assertEquals("当前版本: 1.0", text(settings, R.id.tv_currentversion));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_new_version_icon).getVisibility());
		assertEquals("1.1", text(settings, R.id.tv_new_version));

		settings.findViewById(R.id.ll_checkversion).performClick();
		// Polls until the latest shown dialog carries the server's version, because the check
		// answers asynchronously on the main looper.
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "最新版本: 1.1".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void noNewerVersionSaysSoOnCheck() throws Exception {
		// With the server at 1.0, equal to the app's version, the versions compare equal and no
		// update is found. The finally block puts 1.1 back so that tests expecting an update still
		// pass after a failure here.
		AppRunner.server().setLatestVersion("1.0");
		try {
			SettingActivity settings = openSettings();
			// A fixed real-time sleep between two idles replaces waitFor, because the flag to
			// check stays false whether or not the answer has come. The sleep gives the background
			// request time to answer, and the second idle runs the answer it posted.
			AppRunner.idleFor(100);
			Thread.sleep(500);
			AppRunner.idleFor(100);
			assertFalse(GloableParams.hasUpdate);
			assertEquals(View.GONE, settings.findViewById(R.id.tv_new_version).getVisibility());
			settings.findViewById(R.id.ll_checkversion).performClick();
			assertTrue(AppRunner.toasted("已经是最新版本了"));
		} finally {
			AppRunner.server().setLatestVersion("1.1");
		}
	}

	@Test
	public void cacheSizeIsShownAndCleared() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		HomeActivity home = AppRunner.launch();
		// Waits for the list rows and the carousel, then sleeps, so the home screen's downloads
		// are cached before the size is read. Otherwise the cache could grow between the screen's
		// figure and the test's own sum.
		AppRunner.waitForRows((android.widget.ListView) home.findViewById(R.id.xListView));
		waitFor("carousel", () -> ((android.view.ViewGroup) home.findViewById(R.id.ll_focus_indicator_container)).getChildCount() > 0);
		Thread.sleep(500); // the home screen's answers and images are in the cache by now
		AppRunner.idleFor(100);
		// 2000 KB of zeros (2,048,000 bytes) make the total at least 2000 KB, so the screen shows
		// megabytes.
		try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "pictures.bin"))) {
			out.write(new byte[2000 * 1024]);
		}
		home.findViewById(R.id.iv_right_set).performClick();
		SettingActivity settings = (SettingActivity) AppRunner.next(home);
		// Computed after settings opened, which assumes nothing else writes to either cache in
		// between. size gives 0 when there is no external cache directory.
		long kb = (size(app.getCacheDir()) + size(app.getExternalCacheDir())) / 1024;
		assertTrue(kb >= 2000);
		// The expected text is megabytes rounded to two places. For kb = 2150: 2150 / 1024 =
		// 2.0996, times 100 rounds to 210, and 210 / 100.0 gives "2.1M". For kb = 2048 the result
		// is "2.0M", since Java prints the trailing zero.
		assertEquals(Math.round(kb / 1024.0 * 100) / 100.0 + "M", text(settings, R.id.tv_cache));

		settings.findViewById(R.id.ll_clearcache).performClick();
		// After clearing, the screen reads "0K" and both cache folders hold zero bytes.
		assertEquals("0K", text(settings, R.id.tv_cache));
		assertEquals(0, size(app.getCacheDir()) + size(app.getExternalCacheDir()));
	}

	@Test
	public void pushSwitchSlidesAndIsStored() throws Exception {
		SettingActivity settings = openSettings();
		ToggleView toggle = (ToggleView) settings.findViewById(R.id.toggleview);
		// The toggle starts in the on state; drawn compares the pixels of the decoded resource
		// with the bitmap the view holds.
		assertTrue(drawn(toggle, R.drawable.switch_background_on));
		int width = toggle.getWidth();
		assertTrue(width > 0);

		Bitmap before = picture(toggle);
		// The press starts near the right edge and moves to x = 10, then a cancel arrives instead
		// of a release. The view must draw exactly as before, so a cancelled drag changes nothing.
		long t = SystemClock.uptimeMillis(); // a parent takes the drag over: cancelled
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 5, 5, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 5, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 10, 5, 0));
		assertTrue(before.sameAs(picture(toggle)));
		// For a width of 100, the drag goes from x = 95 to x = 10, ending left of the middle (50),
		// so the switch turns off. The getBoolean default of true means a false result proves that
		// false was written.
		drag(toggle, width - 5, 5, -(width - 15), 0); // released before the middle: off
		assertFalse(settings.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("ispush", true));
		assertFalse(PushManager.getInstance().isPushTurnedOn(settings));
		assertTrue(drawn(toggle, R.drawable.switch_background_close));

		// A fresh settings screen must read the stored off state back.
		SettingActivity again = openSettings();
		assertTrue(drawn((ToggleView) again.findViewById(R.id.toggleview), R.drawable.switch_background_close));
		toggle = (ToggleView) again.findViewById(R.id.toggleview);
		// A zero-length drag at width / 2 + 2 (52 for a width of 100) is a tap just past the
		// middle and turns the switch on. The width comes from the first screen's toggle, so both
		// toggles are assumed to be the same size. The default of false in the check below proves
		// that true was stored.
		drag(toggle, width / 2 + 2, 5, 0, 0); // a tap past the middle: on
		assertTrue(again.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("ispush", false));
		assertTrue(PushManager.getInstance().isPushTurnedOn(again));
		assertTrue(drawn(toggle, R.drawable.switch_background_on));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.ll_feedback).performClick();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("意见反馈", shadowOf(box).getTitle().toString());
		// System.nanoTime makes the text unique, so feedback already on the server cannot satisfy
		// the contains check.
		String words = "希望多一些母婴好物 " + System.nanoTime();
		// The dialog holds the input inside its own layout, so the test searches the whole decor
		// view. If no EditText is found, the result is null and setText throws.
		EditText input = findEditText(box.getWindow().getDecorView());
		input.setText(words);
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Sending runs on a background thread, so the test waits first for the server to record
		// the text and then for the thanks toast, which is shown only after an HTTP 200 answer.
		waitFor("feedback", () -> AppRunner.serverFeedbacks().contains(words));
		waitFor("thanks", () -> AppRunner.toasted("感谢您的反馈"));
	}

	@Test
	public void aboutAndFavouritesOpenFromSettings() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.ll_aboutus).performClick();
		AboutUsActivity about = (AboutUsActivity) AppRunner.next(settings);
		assertEquals("关于我们", text(about, R.id.big_title));
		about.findViewById(R.id.ib_back_arrow).performClick();
		assertTrue(about.isFinishing());
		// For favourites, only the started intent's target class is checked; that activity is
		// never created here.
		settings.findViewById(R.id.ll_favourite).performClick();
		assertEquals(FavouriteActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.ib_back_arrow).performClick();
		assertTrue(settings.isFinishing());
	}

	/**
	 * Reads the private field switchBackgroundBitmap by reflection, so renaming that field in
	 * ToggleView makes this helper throw NoSuchFieldException. sameAs is true only when the sizes,
	 * configs and pixels match.
	 */
	private static boolean drawn(ToggleView toggle, int background) throws Exception {
		Field field = ToggleView.class.getDeclaredField("switchBackgroundBitmap");
		field.setAccessible(true);
		Bitmap expected = BitmapFactory.decodeResource(toggle.getResources(), background);
		return expected.sameAs((Bitmap) field.get(toggle));
	}

	/**
	 * Renders the view at its current size into a new bitmap. createBitmap throws if the view has
	 * not been laid out, since its width or height is then 0.
	 */
	private static Bitmap picture(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Depth-first search in child order; returns the first EditText found, or null when there is
	 * none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEditText(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Sums the bytes of regular files under the path recursively. Directories add nothing
	 * themselves, and a null or missing path gives 0.
	 */
	private static long size(File file) {
		if (file == null || !file.exists())
			return 0;
		long total = file.isFile() ? file.length() : 0;
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				total += size(f);
		return total;
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
