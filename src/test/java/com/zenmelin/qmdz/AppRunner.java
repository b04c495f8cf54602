/*
 * Drives the app under Robolectric the way a device would: freshProcess() resets the app's static
 * state, launch() follows the launcher intent to HomeActivity, and start/setup/next record every
 * activity controller so closeAll() can destroy them after each test. All network traffic goes to
 * port 18080 on this machine. It is served either by one shared GoodsServer fed from
 * stubs/goods.json or, between answerEverythingWith() and restartServer(), by a plain HttpServer
 * that returns one fixed body. waitFor() runs the main looper while real threads fetch, and the
 * query helpers (goodsCount, rowNames, toasts, footer) then read what the screen shows.
 */
package com.zenmelin.qmdz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelin.qmdz.activity.HomeActivity;
import com.google.gson.Gson;
import com.zenmelin.qmdz.base.GloableParams;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.bean.GoodsListInfoBean;

import com.sun.net.httpserver.HttpServer;

import goodsserver.GoodsServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: runs the app as Android would, from the launcher intent, against the goods server
 * stand-in of stubs/ on this machine.
 */
public class AppRunner {

	/**
	 * Shared by all tests in the JVM; null until server() first runs, and again briefly inside
	 * restartServer().
	 */
	static GoodsServer server;

	/**
	 * Non-null only while answerEverythingWith() has put its own server on the goods server's
	 * port.
	 */
	static HttpServer other;

	/**
	 * Controllers in the order they were set up; closeAll() walks this list backwards and then
	 * empties it.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Starts the goods server once for the whole test run. */
	public static synchronized GoodsServer server() throws Exception {
		// The null check makes every later call reuse the one running server, so each test after
		// the first finds port 18080 already served.
		if (server == null) {
			server = new GoodsServer(18080, "stubs/goods.json");
			server.start();
		}
		return server;
	}

	/** The feedback texts the goods server received. */
	public static List<String> serverFeedbacks() {
		return server.getFeedbacks();
	}

	/** Starts the goods server again after a test stopped it or put another server in its place. */
	public static synchronized void restartServer() throws Exception {
		// The replacement is stopped first so the port is free before a new GoodsServer binds
		// 18080. Dropping server then forces server() to build and start a fresh one.
		if (other != null)
			other.stop(0);
		other = null;
		server = null;
		server();
	}

	/**
	 * Puts a server that answers every request with this body (HTTP 200), each after the delay, in
	 * the goods server's place; returns the paths it is asked for. restartServer() brings the goods
	 * server back.
	 */
	public static synchronized List<String> answerEverythingWith(String body, long delayMillis) throws Exception {
		// The goods server must stop first because the replacement binds the same address and
		// port. Calling server() guarantees there is a running one to stop.
		server().stop();
		// Synchronized because the handler adds paths on the HttpServer's own thread while the
		// test reads the list.
		List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		other.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			try {
				// The sleep happens inside the handler, so each request is delayed, not the server
				// start; with a delay of 0 it returns at once.
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and still answers, so an interrupted wait only ends
				// early and the response is not lost.
				Thread.currentThread().interrupt();
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// A length of -1 tells HttpExchange there is no body, so an empty body sends only the
			// headers; 0 would mean chunked output.
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		other.start();
		return asked;
	}

	/**
	 * Pulls the list down while the server answers everything with this body, and waits until the
	 * screen says the load failed; the goods server is back afterwards.
	 */
	public static void refreshWithAnswer(ListView list, String body) throws Exception {
		try {
			// Delay 0, so the answer arrives as soon as the pull-down asks for it.
			answerEverythingWith(body, 0);
			// A 600 px downward pull from near the top of the list, the same gesture the tests use
			// for a refresh.
			drag(list, 100, 5, 0, 600);
			waitFor("failure", () -> toasted("加载失败，再试一次吧！"));
		} finally {
			// Runs in finally, so even a timeout in waitFor gives later tests their goods server
			// back.
			restartServer();
		}
	}

	/** Runs the action and tells whether it tried to end the process (blocked here). */
	@SuppressWarnings("removal")
	public static boolean exitsProcess(Runnable action) {
		// This manager vetoes System.exit by throwing SecurityException. A normal return from the
		// action therefore means no exit was tried.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// Every other permission check is let through, so only exit is blocked and the finally
			// block can remove the manager again.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			action.run();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			// Always removed, whether the action returned, tried to exit, or threw something else
			// (which propagates).
			System.setSecurityManager(null);
		}
	}

	/** A new process: the app's static state as the classes declare it. */
	public static void freshProcess() throws Exception {
		// Statics outlive a test, so each field is set back by hand. A new static in GloableParams
		// needs its own line here, or it keeps whatever an earlier test left in it.
		GloableParams.willUpdate = true;
		GloableParams.FIRST_OPEN_TAG = true;
		GloableParams.FIRST_LOADING_TAG = false;
		GloableParams.isNetGood = false;
		GloableParams.hasUpdate = false;
		GloableParams.versionNameNew = null;
		GloableParams.versionNameNow = null;
		GloableParams.WIDTH = 0;
		// Each screen that loads goods keeps its own static LOAD_STATE; all of them get 1100
		// through setStatic's reflection.
		for (String name : new String[] { "fragment.HomeFragment", "fragment.NinepNineFragment",
				"fragment.TodayFragment", "fragment.TomorrowFragment", "activity.GoodsSingleActivity",
				"activity.SearchResultActivity", "activity.SingleCategoryActivity" }) {
			setStatic(Class.forName("com.zenmelin.qmdz." + name), "LOAD_STATE", 1100);
		}
		// isExit lives in HomeActivity and is reset the same reflective way.
		setStatic(HomeActivity.class, "isExit", false);
		// Ensures the goods server is running before any screen starts loading.
		server();
	}

	/**
	 * Looks only at fields declared by exactly this class, private ones included, not at
	 * superclasses. A missing name throws NoSuchFieldException and fails the test.
	 */
	private static void setStatic(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Starts the app through the manifest's MAIN/LAUNCHER intent and returns HomeActivity. */
	public static HomeActivity launch() throws Exception {
		freshProcess();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Exactly one activity in the app's package may answer MAIN/LAUNCHER; none or several
		// means the manifest does not single out the start screen.
		if (found.size() != 1)
			fail("launcher activities: " + found.size());
		// Making the intent explicit lets start() load the activity class from the component name.
		main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Activity splash = start(main);
		// Advances the main looper's clock by 3 seconds, so work the splash posted with a delay up
		// to then runs and can start the next screen. next() fails if it did not.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		// The cast throws ClassCastException if the splash started anything other than
		// HomeActivity.
		return (HomeActivity) next(splash);
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// Needs an explicit component; an intent with only an action would make getComponent()
		// null here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		return setup(type, intent).get();
	}

	/** Creates, starts and resumes the activity and returns its controller; closeAll() ends it. */
	public static <T extends Activity> ActivityController<T> setup(Class<T> type, Intent intent) {
		// Robolectric's setup() runs create, start, postCreate, resume and visible in one call.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// Recorded right away, so even if a later assertion fails, closeAll() in @After still
		// destroys this activity.
		started.add(controller);
		return controller;
	}

	/**
	 * Ends every activity that the test started, as Android does when the app's process goes, so
	 * that no answer to their requests reaches the next test.
	 */
	public static void closeAll() {
		// Newest first, as a back stack unwinds. Activities a test already destroyed are skipped,
		// so their lifecycle is not driven a second time.
		for (int i = started.size() - 1; i >= 0; i--) {
			if (!started.get(i).get().isDestroyed())
				started.get(i).pause().stop().destroy();
		}
		// Cleared so the next test starts with none of this test's controllers.
		started.clear();
	}

	/** Starts the activity that the given one asked for last. */
	public static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call
		// returns the one started after it, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return start(intent);
	}

	/** Runs the main looper, with real time passing for the network, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// The limit is 15 s of wall-clock time, because network answers come on real threads, not
		// on the looper's clock.
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before the first idle, so one that already holds returns at
		// once.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			// Idling runs what background threads have posted to the main thread; the short sleep
			// gives those threads real time to progress.
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** Lets the main looper's clock run, e.g. for animations and delayed tasks. */
	public static void idleFor(long millis) {
		// Only the looper's own clock moves and no real time passes, so this does not wait for
		// network answers.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Waits until the list shows at least one goods row beside its headers and footer. */
	public static void waitForRows(ListView list) throws Exception {
		waitFor("goods rows", () -> goodsCount(list) > 0);
	}

	/** Number of goods rows in the list's adapter (headers and footer left out). */
	public static int goodsCount(ListView list) {
		if (list.getAdapter() == null)
			return 0;
		// With headers or a footer, the list's adapter wraps the goods adapter and counts them
		// too; e.g. 17 items with one header and one footer leave 15 goods.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Whether a toast with this text has been shown. */
	public static boolean toasted(String text) {
		try {
			// Reflection errors become AssertionError so the method fits inside BooleanSupplier
			// lambdas, which cannot throw checked exceptions.
			return toasts().contains(text);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The load-more footer of an XListView (its adapter's last item). */
	public static View footer(ListView list) {
		// Builds a fresh view for the last position with no convert view; callers click it to ask
		// for the next page.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The page of HomeActivity's tabs that is shown. */
	public static View visiblePage(HomeActivity home) {
		// Lets 100 ms of looper time pass so a tab switch just made is applied before visibility
		// is read.
		idleFor(100);
		ViewGroup pages = (ViewGroup) home.findViewById(R.id.realtabcontent);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// The first VISIBLE child wins; hidden pages stay attached as children.
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE)
				return pages.getChildAt(i);
		}
		throw new AssertionError("no visible tab");
	}

	/** The drawable resource that the image view shows. */
	public static int icon(View imageView) {
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	/** Texts of all toasts shown so far, the app's own custom toasts included. */
	public static List<String> toasts() throws Exception {
		List<String> texts = new ArrayList<String>();
		// The shadow keeps the plain toast's text in a private field, hence reflection.
		Field plain = ShadowToast.class.getDeclaredField("text");
		plain.setAccessible(true);
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View view = toast.getView();
			// The app's own toasts use a layout holding R.id.textview; when that view is found,
			// its text is taken over the shadow's.
			TextView text = view == null ? null : (TextView) view.findViewById(R.id.textview);
			// String.valueOf turns a missing text into the string "null" rather than throwing.
			texts.add(String.valueOf(text != null ? text.getText() : plain.get(Shadow.extract(toast))));
		}
		return texts;
	}

	/** Dispatches a drag from (x, y) by (dx, dy) to the view, then lets go. */
	public static void drag(View view, float x, float y, float dx, float dy) {
		// All events share this down time. Their event times are synthetic: moves 10 ms apart, and
		// the up at t + 120.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of one tenth each: drag(list, 100, 5, 0, 600) moves y through 65, 125, … up to
		// 605 while x stays at 100.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x + dx * i / 10, y + dy * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// A second of looper time lets animations the gesture started, such as a scroll-back,
		// finish.
		idleFor(1000);
	}

	/** The goods names that the list's rows show, in order. */
	public static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<String>();
		// Runs from the first goods row up to, but not including, the footer, skipping headers and
		// footer the same way goodsCount does.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row is built new with a null convert view, so its text shows the adapter's
			// current data.
			names.add(((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
		}
		return names;
	}

	/** Asks the goods server directly, as a reference for what a screen must show. */
	public static GoodsListInfoBean fetch(String url) throws Exception {
		// Reads straight from the server over HTTP, bypassing the app; try-with-resources closes
		// the stream even if parsing fails.
		try (InputStream in = new URL(url).openStream()) {
			return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), GoodsListInfoBean.class);
		}
	}

	/** The names of the goods in a server answer. */
	public static List<String> names(GoodsListInfoBean answer) {
		List<String> names = new ArrayList<String>();
		// getRes() holds the goods in server order, the same order rowNames reads from the screen.
		for (GoodsInfoBean goods : answer.getRes())
			names.add(goods.getName());
		return names;
	}
}
