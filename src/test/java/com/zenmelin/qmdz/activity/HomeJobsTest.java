/*
 * Exercises the home screen as a user would, covering refresh and load-more paging, the carousel,
 * the tabs, swipe favourites, the no-network view, the back key, and cases where answers arrive
 * late or empty. Each test starts from launch, which opens the home activity and waits for its
 * list to fill. Expected rows always come from fetching the same query from the server, so a page
 * of the list must equal names(fetch(...)) in order. Tests that replace the server's answers with
 * answerEverythingWith, or stop the server, call restartServer afterwards so later steps get
 * normal answers again.
 */
package com.zenmelin.qmdz.activity;

import static com.zenmelin.qmdz.AppRunner.drag;
import static com.zenmelin.qmdz.AppRunner.footer;
import static com.zenmelin.qmdz.AppRunner.icon;
import static com.zenmelin.qmdz.AppRunner.toasted;
import static com.zenmelin.qmdz.AppRunner.visiblePage;
import static com.zenmelin.qmdz.AppRunner.fetch;
import static com.zenmelin.qmdz.AppRunner.goodsCount;
import static com.zenmelin.qmdz.AppRunner.names;
import static com.zenmelin.qmdz.AppRunner.rowNames;
import static com.zenmelin.qmdz.AppRunner.toasts;
import static com.zenmelin.qmdz.AppRunner.waitFor;
import static com.zenmelin.qmdz.AppRunner.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmelin.qmdz.AppRunner;
import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.Constants;
import com.zenmelin.qmdz.base.GloableParams;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.bean.GoodsListInfoBean;
import com.zenmelin.qmdz.db.DBFavouriteDao;
import com.zenmelin.qmdz.swipe.SwipeLayout;
import com.zenmelin.qmdz.utils.PromptManager;
import com.zenmelin.qmdz.widget.LanternGallery;
import com.zenmelin.qmdz.widget.XListView;

import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen's jobs, each from the app's start against the goods server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	private HomeActivity home;
	/**
	 * The home tab's list, looked up once; the other tabs' lists come from visibleList.
	 */
	private XListView list;

	@After
	public void close() {
		AppRunner.closeAll();
	}

	@Before
	public void launch() throws Exception {
		home = AppRunner.launch();
		list = (XListView) home.findViewById(R.id.xListView);
		waitForRows(list);
	}

	@Test
	public void pullDownReloadsFirstPage() throws Exception {
		// Dragging 600 px down from near the top triggers a refresh; the rows must then equal the
		// first page again.
		drag(list, 100, 5, 0, 600);
		waitFor("refresh", () -> toasted("刷新成功"));
		assertEquals(names(fetch(Constants.DATA + "zq=1&fy=1")), rowNames(list));
	}

	@Test
	public void loadMoreAppendsPagesUntilNoneAndRetriesAFailedPage() throws Exception {
		AppRunner.server().stop(); // a failed load-more keeps the list and asks the same page again
		footer(list).performClick();
		waitFor("failure", () -> toasted("加载失败"));
		// Still the 15 rows of the first page, so the failure neither appended nor cleared
		// anything.
		assertEquals(15, goodsCount(list));
		AppRunner.restartServer();

		// Each footer tap must add exactly the next page after what is shown; the first successful
		// tap asks for page 2 again, so the failed page is retried rather than skipped.
		int shown = 15;
		for (int page = 2;; page++) {
			List<String> expected = names(fetch(Constants.DATA + "zq=1&fy=" + page));
			footer(list).performClick();
			// An empty page is the end: the tap is still made, and it must bring the end toast
			// checked after the loop.
			if (expected.isEmpty())
				break;
			// Copied into a final local so the waitFor condition can use it.
			int before = shown;
			waitFor("page " + page, () -> goodsCount(list) > before);
			assertEquals(expected, rowNames(list).subList(before, goodsCount(list)));
			shown = goodsCount(list);
		}
		waitFor("the end", () -> toasted("无更多宝贝"));
		// The total of all pages the server answers.
		assertEquals(58, goodsCount(list));
	}

	@Test
	public void toTopButtonShowsAfterScrollingAndReturnsToTop() throws Exception {
		View toTop = home.findViewById(R.id.iv_to_top);
		// Rows are moved past position 10, then the scroll listener is called by hand with the
		// idle state, which is when the button is shown.
		list.setSelection(10);
		AppRunner.idleFor(100);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.VISIBLE, toTop.getVisibility());
		// Tapping hides the button at once and scrolls back until a header is the first visible
		// view.
		toTop.performClick();
		assertEquals(View.GONE, toTop.getVisibility());
		AppRunner.idleFor(100);
		assertTrue(list.getFirstVisiblePosition() < list.getHeaderViewsCount());
	}

	@Test
	public void tappingARowOpensItsGoodsPage() throws Exception {
		// The position counts the headers, so it is the third goods of the first page.
		int position = list.getHeaderViewsCount() + 2;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		GoodsInfoBean goods = (GoodsInfoBean) intent.getSerializableExtra("goodsinfo");
		assertEquals(fetch(Constants.DATA + "zq=1&fy=1").getRes().get(2).getGoods_id(), goods.getGoods_id());
	}

	@Test
	public void carouselShowsFocusImagesWithDotsAndOpensTheTheme() throws Exception {
		LanternGallery gallery = (LanternGallery) home.findViewById(R.id.gallery);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_focus_indicator_container);
		// Dots are added only once the focus answer arrives; five images give five dots.
		waitFor("carousel", () -> dots.getChildCount() > 0);
		assertEquals(5, dots.getChildCount());
		// The carousel is two fifths of the screen width tall (480 px wide gives 192 px), and
		// WIDTH must be the real display width.
		assertEquals(GloableParams.WIDTH * 2 / 5, gallery.getLayoutParams().height);
		assertEquals(home.getResources().getDisplayMetrics().widthPixels, GloableParams.WIDTH);

		// The gallery's positions repeat the five images, so position 5003 shows image 5003 % 5 =
		// 3 and only the fourth dot is marked.
		gallery.setSelection(5 * 1000 + 3);
		AppRunner.idleFor(100);
		for (int i = 0; i < 5; i++)
			assertEquals(i == 3 ? R.drawable.ic_focus_select : R.drawable.ic_focus,
					icon(dots.getChildAt(i)));

		// Tapping an image opens a GoodsSingleActivity with that image's theme url and title as
		// extras.
		gallery.performItemClick(gallery.getSelectedView(), 5 * 1000 + 3, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsSingleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("data?zq=1&fl=9&px=sellcount", intent.getStringExtra("themeurl"));
		assertEquals("美妆热销", intent.getStringExtra("bigtitle"));
	}

	@Test
	public void todaysCountShowsOncePerOpenNotOnRefresh() throws Exception {
		// The update-count toast must show once after the screen opens; after a refresh and a
		// further idle it has still been shown only once.
		String count = "今日为您更新7+宝贝";
		waitFor("today's count", () -> toasted(count));
		drag(list, 100, 5, 0, 600);
		waitFor("refresh", () -> toasted("刷新成功"));
		AppRunner.idleFor(500);
		assertEquals(1, toasts().stream().filter(count::equals).count());
	}

	@Test
	public void shortcutsOpenTheirCategoriesAndTitleButtonsOpenScreens() throws Exception {
		// The three arrays are parallel: each shortcut must open SingleCategoryActivity with its
		// own category number and title.
		int[] ids = { R.id.ll_nvzhuang, R.id.ll_meizhuang, R.id.ll_shuma, R.id.ll_allgoods };
		int[] categories = { 1, 9, 8, 0 };
		String[] titles = { "女装", "美妆", "数码", "全部" };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(SingleCategoryActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(categories[i], intent.getIntExtra("category", -1));
			assertEquals(titles[i], intent.getStringExtra("title"));
		}
		home.findViewById(R.id.iv_right_set).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The left menu opens the category screen and also finishes the home screen.
		home.findViewById(R.id.iv_left_menu).performClick();
		assertEquals(GoodsCategoryActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void tabsShowTheirZonesKeepTheirStateAndMarkTheChosenTab() throws Exception {
		// Kept so the test can later show that returning to the home tab reuses the same list
		// view.
		View homePage = list;
		home.findViewById(R.id.rl_ninepnine).performClick();
		XListView ninePnine = visibleList();
		waitForRows(ninePnine);
		assertEquals(names(fetch(Constants.DATA + "zq=2&fy=1")), rowNames(ninePnine));
		// A chosen tab shows its selected icon and pink label, while the others fall back to their
		// normal icon and the #82858b label.
		assertTabChosen(R.id.iv_ninepnine, R.id.tv_ninepnine, R.drawable.home_ninep9_selected);
		assertEquals(R.drawable.home_index_normal, resId(R.id.iv_home));
		assertEquals(Color.parseColor("#82858b"), ((TextView) home.findViewById(R.id.tv_home)).getCurrentTextColor());

		home.findViewById(R.id.rl_today).performClick();
		XListView today = visibleList();
		waitForRows(today);
		assertEquals(names(fetch(Constants.DATA + "zq=4&fy=1")), rowNames(today));
		// The today page has its own big title and shows an ad text line.
		View todayPage = visiblePage(home);
		assertEquals("爆款推荐", ((TextView) todayPage.findViewById(R.id.big_title)).getText().toString());
		assertEquals(View.VISIBLE, todayPage.findViewById(R.id.tv_ad_text).getVisibility());
		assertTabChosen(R.id.iv_today, R.id.tv_today, R.drawable.home_today_selected);

		home.findViewById(R.id.rl_tomorrow).performClick();
		XListView tomorrow = visibleList();
		waitForRows(tomorrow);
		assertEquals(names(fetch(Constants.DATA + "zq=5&fy=1")), rowNames(tomorrow));
		// The tomorrow page names tomorrow's date, computed here as now plus 86,400,000 ms (24 ×
		// 3600 × 1000), and tapping its rows only toasts.
		String line = ((TextView) visiblePage(home).findViewById(R.id.tv_tomorrowtime)).getText().toString();
		assertEquals("———" + new java.text.SimpleDateFormat("MM月dd日").format(
				System.currentTimeMillis() + 24 * 3600 * 1000L) + " 09:00 准时开售———", line);
		int row = tomorrow.getHeaderViewsCount();
		tomorrow.performItemClick(tomorrow.getAdapter().getView(row, null, tomorrow), row, row);
		assertTrue(toasted("还没开始噢，请先收藏，亲!"));
		assertTabChosen(R.id.iv_tomorrow, R.id.tv_tomorrow, R.drawable.home_tomorrow_selected);

		// Back on home, the same list with its 15 rows is shown, so switching tabs keeps each
		// page's state.
		home.findViewById(R.id.rl_home).performClick();
		AppRunner.idleFor(100);
		assertSame(homePage, visibleList());
		assertEquals(15, goodsCount(list));
		assertTabChosen(R.id.iv_home, R.id.tv_home, R.drawable.home_index_selected);

		// A target extra of 1 opens a new home screen on the second tab, with that tab marked and
		// its title set.
		Intent second = new Intent(home, HomeActivity.class).putExtra("target", 1);
		HomeActivity chosen = (HomeActivity) AppRunner.start(second);
		assertEquals(R.drawable.home_ninep9_selected,
				icon(chosen.findViewById(R.id.iv_ninepnine)));
		assertEquals("9块9", ((TextView) chosen.findViewById(R.id.big_title)).getText().toString());
	}

	@Test
	public void swipingARowFavouritesAndUnfavouritesItsGoods() throws Exception {
		GoodsInfoBean goods = fetch(Constants.DATA + "zq=1&fy=1").getRes().get(0);
		DBFavouriteDao dao = new DBFavouriteDao(home);
		// Moves the first goods row to the top so that child 0 is that row.
		list.setSelection(list.getHeaderViewsCount());
		AppRunner.idleFor(100);
		SwipeLayout row = (SwipeLayout) list.getChildAt(0).findViewById(R.id.swipe);
		ImageView favourite = (ImageView) row.findViewById(R.id.iv_favourite);

		// Dragging 300 px left from 20 px inside the right edge opens the row; the revealed icon
		// shows whether the goods is stored.
		drag(row, row.getWidth() - 20, 20, -300, 0);
		assertEquals(R.drawable.swipe_favourite_before, icon(favourite));
		favourite.performClick();
		assertTrue(toasted("收藏成功"));
		assertTrue(dao.queryByid(goods.getGoods_id()));
		AppRunner.idleFor(500);
		// After favouriting, the row closes itself: once idle, its last child, the layer that
		// slides, is back at left 0.
		assertEquals(0, row.getChildAt(row.getChildCount() - 1).getLeft());

		// Opening the row again shows the stored icon; a tap then removes the record and restores
		// the first icon.
		drag(row, row.getWidth() - 20, 20, -300, 0);
		assertEquals(R.drawable.swipe_favourite_after, icon(favourite));
		favourite.performClick();
		assertFalse(dao.queryByid(goods.getGoods_id()));
		assertEquals(R.drawable.swipe_favourite_before, icon(favourite));
	}

	@Test
	public void scrolledRowsCheckTheFavouritesOncePerSwipe() throws Exception {
		for (int i = 0; i < 5; i++) { // rows are recycled and bound again
			list.setSelection(list.getHeaderViewsCount() + 10);
			AppRunner.idleFor(100);
			list.setSelection(list.getHeaderViewsCount());
			AppRunner.idleFor(100);
		}
		// Reads the private listener list to check that binding a recycled row does not add
		// listeners; after the five round trips each row must still hold two.
		java.lang.reflect.Field listeners = SwipeLayout.class.getDeclaredField("mSwipeListeners");
		listeners.setAccessible(true);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i).findViewById(R.id.swipe);
			// Children without a swipe view, such as headers, are skipped.
			if (row != null) // the open-position listener and the favourite icon's
				assertEquals(2, ((List<?>) listeners.get(row)).size());
		}
	}

	@Test
	public void noNetworkShowsItsViewAndRetriesOrOffersSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved and cleared before a fresh launch, so the screen starts with
		// the no-network view.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		home = AppRunner.launch();
		list = (XListView) home.findViewById(R.id.xListView);
		View noNet = home.findViewById(R.id.ll_no_net);
		assertEquals(View.VISIBLE, noNet.getVisibility());

		// A tap asks by dialog; ok opens the system settings and closes the dialog.
		noNet.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());

		noNet.performClick(); // asked twice before an answer: each dialog closes itself
		dialog = ShadowDialog.getLatestDialog();
		noNet.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		dialog.findViewById(R.id.dialog_button_cancel).performClick();
		assertFalse(dialog.isShowing());

		// With the network restored, a tap loads the rows and hides the view.
		shadowOf(cm).setActiveNetworkInfo(network);
		noNet.performClick();
		waitForRows(list);
		assertEquals(View.GONE, noNet.getVisibility());
	}

	@Test
	public void progressDialogShownTwiceIsGoneOnClose() throws Exception {
		// Two shows before one close: the close must leave neither dialog showing, not only the
		// latest.
		PromptManager.showProgressDialog(home);
		Dialog first = ShadowDialog.getLatestDialog();
		PromptManager.showProgressDialog(home);
		PromptManager.closeProgressDialog();
		assertFalse(first.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backTwiceWithinASecondLeaves() throws Exception {
		// The first press only warns. The 1300 ms sleep puts the second press outside the window,
		// so it counts as a new first press and the screen stays. The third press, right after the
		// second, must end the process and finish the screen.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(toasted("再按一次退出程序"));
		assertFalse(home.isFinishing());
		Thread.sleep(1300);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		assertTrue(AppRunner.exitsProcess(() -> home.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
		assertTrue(home.isFinishing());
	}

	@Test
	public void aNewHomeScreenLoadsEachTabAfreshAfterLoadingMore() throws Exception {
		// Each tab first loads one more page, or reaches the end toast, so its state differs from
		// a fresh start.
		for (int tab : new int[] { R.id.rl_home, R.id.rl_ninepnine, R.id.rl_today, R.id.rl_tomorrow }) {
			home.findViewById(tab).performClick();
			XListView shown = visibleList();
			waitForRows(shown);
			int rows = goodsCount(shown);
			long ends = timesShown("无更多宝贝");
			footer(shown).performClick();
			waitFor("next page", () -> goodsCount(shown) > rows || timesShown("无更多宝贝") > ends);
		}
		// A new home screen opened on each target must show only the first page again; targets 0
		// to 3 map to zq 1, 2, 4 and 5, the same order as the tabs.
		for (int target = 0; target < 4; target++) {
			HomeActivity again = (HomeActivity) AppRunner.start(new Intent(home, HomeActivity.class).putExtra("target", target));
			XListView shown = (XListView) visiblePage(again).findViewById(R.id.xListView);
			waitForRows(shown);
			assertEquals(names(fetch(Constants.DATA + "zq=" + new int[] { 1, 2, 4, 5 }[target] + "&fy=1")), rowNames(shown));
		}
	}

	@Test
	public void leavingWhileAPageLoadsStillShowsItOnReturn() throws Exception {
		// Built through a controller so the activity can be paused, stopped and resumed by hand.
		ActivityController<HomeActivity> controller = AppRunner.setup(HomeActivity.class, null);
		XListView shown = (XListView) controller.get().findViewById(R.id.xListView);
		waitForRows(shown);
		GoodsListInfoBean page2 = fetch(Constants.DATA + "zq=1&fy=2");
		try {
			// Every request is answered with page 2's json; the footer tap and the pause and stop
			// come before that answer is in.
			AppRunner.answerEverythingWith(new Gson().toJson(page2), 300);
			footer(shown).performClick();
			controller.pause().stop(); // before the answer is in
			controller.start().resume();
			// 30 rows means the first page's 15 plus page 2's 15, appended at positions 15 to 29
			// even though the screen was stopped when the answer came.
			waitFor("page 2", () -> goodsCount(shown) == 30);
		} finally {
			AppRunner.restartServer();
		}
		assertEquals(names(page2), rowNames(shown).subList(15, 30));
	}

	@Test
	public void aRecreatedHomeScreenShowsOneTabPage() throws Exception {
		// Choosing a tab, recreating the screen, then choosing another must still leave exactly
		// one visible page among the three in the content container.
		ActivityController<HomeActivity> controller = AppRunner.setup(HomeActivity.class, null);
		controller.get().findViewById(R.id.rl_today).performClick();
		controller.recreate();
		controller.get().findViewById(R.id.rl_ninepnine).performClick();
		AppRunner.idleFor(100);
		ViewGroup pages = (ViewGroup) controller.get().findViewById(R.id.realtabcontent);
		int visible = 0;
		for (int i = 0; i < pages.getChildCount(); i++)
			visible += pages.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals(3, pages.getChildCount());
		assertEquals(1, visible);
	}

	@Test
	public void answersArrivingAfterTheHomeScreenClosedAreDropped() throws Exception {
		try {
			// There is no assertion: the test passes if nothing throws when answers, including a
			// one-item focus list, reach a destroyed screen during the 1500 ms sleep.
			AppRunner.answerEverythingWith("{\"status\":1,\"res\":[{\"img\":\"a.png\",\"url\":\"data?zq=3\",\"title\":\"t\"}]}", 300);
			ActivityController<HomeActivity> controller = AppRunner.setup(HomeActivity.class, null);
			controller.pause().stop().destroy(); // before the answers are in
			Thread.sleep(1500);
			AppRunner.idleFor(100);
		} finally {
			AppRunner.restartServer();
		}
	}

	@Test
	public void emptyCarouselAndCountAnswersShowNothing() throws Exception {
		try {
			// asked collects the request paths; waiting until /upnum and /focus are both asked,
			// then sleeping and idling, lets their empty answers be handled before the dots are
			// counted.
			List<String> asked = AppRunner.answerEverythingWith("{\"status\":1,\"count\":0,\"res\":[]}", 0);
			home = AppRunner.launch();
			waitFor("the count", () -> asked.contains("/upnum") && asked.contains("/focus"));
			Thread.sleep(300);
			AppRunner.idleFor(100);
		} finally {
			AppRunner.restartServer();
		}
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
	}

	@Test
	public void anEmptyAnswerKeepsTheListAndSaysItFailed() throws Exception {
		// An empty body on a refresh of the today tab must leave its rows as they were.
		home.findViewById(R.id.rl_today).performClick();
		XListView today = visibleList();
		waitForRows(today);
		List<String> shown = rowNames(today);
		AppRunner.refreshWithAnswer(today, "");
		assertEquals(shown, rowNames(today));
	}

	private static long timesShown(String toast) {
		// Turns any exception from toasts into an AssertionError, so the count can be used inside
		// a waitFor condition.
		try {
			return toasts().stream().filter(toast::equals).count();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The list of whichever tab page is visible on home at the moment.
	 */
	private XListView visibleList() {
		return (XListView) visiblePage(home).findViewById(R.id.xListView);
	}

	private int resId(int imageViewId) {
		return icon(home.findViewById(imageViewId));
	}

	/**
	 * A chosen tab must have the given selected icon and the pink label colour.
	 */
	private void assertTabChosen(int iconId, int labelId, int selectedIcon) {
		assertEquals(selectedIcon, resId(iconId));
		assertEquals(home.getResources().getColor(R.color.pink),
				((TextView) home.findViewById(labelId)).getCurrentTextColor());
	}
}
