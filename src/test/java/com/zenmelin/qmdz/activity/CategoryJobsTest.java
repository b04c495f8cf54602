/*
 * Each test starts the app fresh and, in @Before, opens GoodsCategoryActivity from HomeActivity's
 * left menu; it then drives one job through clicks, drags and popups. Expected lists always come
 * from fetch(), which asks the same server the app uses, so the assertions compare the screen with
 * live answers, not with fixed data. waitFor and waitForList run the main looper until the
 * asynchronous loads land. closeAll in @After destroys every activity so no late answer reaches
 * the next test.
 */
package com.zenmelin.qmdz.activity;

import static com.zenmelin.qmdz.AppRunner.drag;
import static com.zenmelin.qmdz.AppRunner.footer;
import static com.zenmelin.qmdz.AppRunner.icon;
import static com.zenmelin.qmdz.AppRunner.toasted;
import static com.zenmelin.qmdz.AppRunner.fetch;
import static com.zenmelin.qmdz.AppRunner.goodsCount;
import static com.zenmelin.qmdz.AppRunner.names;
import static com.zenmelin.qmdz.AppRunner.rowNames;
import static com.zenmelin.qmdz.AppRunner.waitFor;
import static com.zenmelin.qmdz.AppRunner.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmelin.qmdz.AppRunner;
import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.Constants;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.bean.GoodsListInfoBean;
import com.zenmelin.qmdz.widget.SeekBarPressure;
import com.zenmelin.qmdz.widget.XListView;

import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The goods categories, category list, theme list, search and search result jobs, each from the
 * app's start against the goods server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

	/**
	 * Tile labels in grid order; index i is also the category extra that tile must send.
	 */
	private static final String[] NAMES = { "全部", "女装", "男装", "居家", "母婴", "鞋包", "配饰", "美食", "数码", "美妆", "文体", "中老年" };
	/**
	 * The drawable shown on each tile, in the same order as NAMES.
	 */
	private static final int[] ICONS = { R.drawable.m0_home, R.drawable.m1_nvzhuang, R.drawable.m2_weiyi,
			R.drawable.m3_hua, R.drawable.m4_muying, R.drawable.m5_xiebao, R.drawable.m6_shipin,
			R.drawable.m7_canyin, R.drawable.m8_shuma, R.drawable.m9_meizhuang, R.drawable.m10_wenti,
			R.drawable.m11_xiemao };

	private GoodsCategoryActivity categories;

	@After
	public void close() {
		AppRunner.closeAll();
	}

	@Before
	public void openCategories() throws Exception {
		HomeActivity home = AppRunner.launch();
		home.findViewById(R.id.iv_left_menu).performClick();
		// The left menu button must start GoodsCategoryActivity; the cast fails otherwise.
		categories = (GoodsCategoryActivity) AppRunner.next(home);
	}

	@Test
	public void categoryTilesOpenTheirCategory() throws Exception {
		GridView grid = (GridView) categories.findViewById(R.id.gridview);
		assertEquals(12, grid.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(NAMES[i], ((TextView) tile.findViewById(R.id.itemText)).getText().toString());
			assertEquals(ICONS[i], icon(tile.findViewById(R.id.itemImage)));
			// The intent is taken off the queue right after each click, so every pass reads only
			// its own tile's intent.
			grid.performItemClick(tile, i, i);
			Intent intent = shadowOf(categories).getNextStartedActivity();
			assertEquals(SingleCategoryActivity.class.getName(), intent.getComponent().getClassName());
			// The default of -1 makes a missing extra fail, where a default of 0 would let tile 0
			// pass.
			assertEquals(i, intent.getIntExtra("category", -1));
			assertEquals(NAMES[i], intent.getStringExtra("title"));
		}
	}

	@Test
	public void shortcutsSearchAndBackLeaveTheCategories() throws Exception {
		int[] ids = { R.id.ll_buy9p9, R.id.ll_recommend, R.id.ll_tomorrow };
		for (int i = 0; i < ids.length; i++) {
			categories.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(categories).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
			// The three shortcuts return to HomeActivity with target 1, 2 and 3, in the order of
			// ids.
			assertEquals(i + 1, intent.getIntExtra("target", 0));
		}
		categories.findViewById(R.id.ll_buy20).performClick();
		GoodsSingleActivity theme = (GoodsSingleActivity) AppRunner.next(categories);
		// The theme url is relative; the same path under Constants.PROXY_IP, with &fy=n added, is
		// what the list must show.
		assertEquals("data?zq=3", theme.getIntent().getStringExtra("themeurl"));
		assertEquals("20封顶", ((TextView) theme.findViewById(R.id.center_title)).getText().toString());
		categories.findViewById(R.id.ll_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());
		// Both the back arrow and the back key lead to HomeActivity, and the key also finishes the
		// categories screen.
		categories.findViewById(R.id.ib_back_arrow).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());
		categories.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());
		assertTrue(categories.isFinishing());
	}

	@Test
	public void themeListShowsItsGoodsRefreshesAndLoadsMore() throws Exception {
		categories.findViewById(R.id.ll_buy20).performClick();
		GoodsSingleActivity theme = (GoodsSingleActivity) AppRunner.next(categories);
		XListView list = (XListView) theme.findViewById(R.id.xListView);
		waitForRows(list);
		assertEquals(names(fetch(Constants.PROXY_IP + "data?zq=3&fy=1")), rowNames(list));
		// Pull-down refresh; the success toast shows that the reload was answered.
		drag(list, 100, 5, 0, 600);
		waitFor("refresh", () -> toasted("刷新成功"));
		footer(list).performClick();
		// Page 1 holds 15 goods here, so more than 15 rows means page 2 has been appended.
		waitFor("page 2", () -> goodsCount(list) > 15);
		// The rows from index 15 on must be exactly page 2, in order, after page 1.
		assertEquals(names(fetch(Constants.PROXY_IP + "data?zq=3&fy=2")), rowNames(list).subList(15, goodsCount(list)));

		// Opening the theme again must start from page 1, not carry on from page 2 where the
		// earlier list stopped.
		categories.findViewById(R.id.ll_buy20).performClick();
		XListView again = (XListView) AppRunner.next(categories).findViewById(R.id.xListView);
		waitForRows(again);
		assertEquals(names(fetch(Constants.PROXY_IP + "data?zq=3&fy=1")), rowNames(again));
	}

	@Test
	public void categoryPopupPicksGroupsAndChildren() throws Exception {
		SingleCategoryActivity category = openCategory(1);
		XListView list = (XListView) category.findViewById(R.id.xListView);
		// Category 1 loads with fl=1, and its title is the tile's label.
		assertEquals(names(fetch(Constants.DATA + "zq=1&fy=1&fl=1")), rowNames(list));
		assertEquals("女装", title(category));

		ExpandableListView groups = openCategoryPopup(category);
		// The popup opens with the current category's group expanded.
		assertTrue(groups.isGroupExpanded(1));
		groups.expandGroup(3);
		// After group 3 is expanded, it must be the only expanded group.
		for (int g = 0; g < 12; g++)
			assertEquals(g == 3, groups.isGroupExpanded(g));
		clickChild(groups, 3, 0); // "全部居家"
		waitFor("居家", () -> "居家".equals(title(category)));
		// The first child of group 3 picks the whole group, fl=3, and titles the screen with the
		// group's name.
		assertEquals(names(fetch(Constants.DATA + "zq=1&fy=1&fl=3")), rowNames(list));

		groups = openCategoryPopup(category);
		assertTrue(groups.isGroupExpanded(3));
		clickChild(groups, 3, 2); // "居家百货"
		waitFor("居家百货", () -> "居家百货".equals(title(category)));
		// A child picks fl=group-child, here 3-2. The non-empty check stops the comparison from
		// passing on two empty lists.
		List<String> expected = names(fetch(Constants.DATA + "zq=1&fy=1&fl=3-2"));
		assertFalse(expected.isEmpty());
		assertEquals(expected, rowNames(list));

		groups = openCategoryPopup(category);
		// performItemClick expects a flat list position, so the packed group position is converted
		// first.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(5)), 5);
		assertTrue(groups.isGroupExpanded(5)); // only opened, nothing picked
		// Dismissed by hand because no pick closed it; the refresh that follows must reload the
		// same 3-2 choice.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		drag(list, 100, 5, 0, 600);
		waitFor("refresh", () -> toasted("刷新成功"));
		assertEquals(expected, rowNames(list));

		groups = openCategoryPopup(category);
		// Group 0 is picked with a single click and selects all categories, fl=0.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		waitFor("全部", () -> "全部".equals(title(category)));
		assertEquals(names(fetch(Constants.DATA + "zq=1&fy=1&fl=0")), rowNames(list));
	}

	@Test
	public void sortsOrderTheListAsAsked() throws Exception {
		SingleCategoryActivity category = openCategory(0);
		XListView list = (XListView) category.findViewById(R.id.xListView);
		// The sales sort asks for px=sellcount, and the answer must run from most to fewest sold.
		category.findViewById(R.id.tv_sort_paycount).performClick();
		List<GoodsInfoBean> bySales = waitForList(category, Constants.DATA + "zq=1&fy=1&px=sellcount");
		for (int i = 1; i < bySales.size(); i++)
			assertTrue(Long.parseLong(bySales.get(i - 1).getSellcount()) >= Long.parseLong(bySales.get(i).getSellcount()));

		View price = category.findViewById(R.id.ll_sort_price);
		price.performClick();
		// The first price tap sorts rising (ad=a) and shows icon_price_down; the second switches
		// to ad=d and icon_price_up.
		List<GoodsInfoBean> rising = waitForList(category, Constants.DATA + "zq=1&fy=1&px=now_price&ad=a");
		assertEquals(R.drawable.icon_price_down, icon(category.findViewById(R.id.iv_sort_price_icon)));
		price.performClick();
		List<GoodsInfoBean> falling = waitForList(category, Constants.DATA + "zq=1&fy=1&px=now_price&ad=d");
		assertEquals(R.drawable.icon_price_up, icon(category.findViewById(R.id.iv_sort_price_icon)));
		// Only the first 15 pairs are checked, so each sorted answer must hold at least 15 goods
		// or get() throws.
		for (int i = 1; i < 15; i++) {
			assertTrue(Double.parseDouble(rising.get(i - 1).getNow_price()) <= Double.parseDouble(rising.get(i).getNow_price()));
			assertTrue(Double.parseDouble(falling.get(i - 1).getNow_price()) >= Double.parseDouble(falling.get(i).getNow_price()));
		}

		category.findViewById(R.id.tv_sort_default).performClick();
		waitForList(category, Constants.DATA + "zq=1&fy=1");
		// The default sort drops px and hides the price arrow.
		assertEquals(View.GONE, category.findViewById(R.id.iv_sort_price_icon).getVisibility());
	}

	@Test
	public void filterSetsSourceAndPriceRange() throws Exception {
		SingleCategoryActivity category = openCategory(0);
		TextView filter = (TextView) category.findViewById(R.id.tv_sort_filter);
		filter.performClick();
		// While the filter popup is open, its button reads 确定; after OK it reads 筛选 again.
		assertEquals("确定", filter.getText().toString());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		content.findViewById(R.id.rb_filter_tianmao).performClick();
		SeekBarPressure bar = (SeekBarPressure) content.findViewById(R.id.sbp_filter_price);
		// Lets the popup lay out so the bar has a measured width.
		AppRunner.idleFor(100);
		// Thumbs are taken as 40 px wide, leaving five equal steps between six stops; e.g. a
		// measured width of 440 gives a step of 80, with the low thumb centred at 20 and the high
		// one at 420.
		int thumb = 40, step = (bar.getMeasuredWidth() - thumb) / 5;
		drag(bar, thumb / 2, thumb / 2, step, 0); // low thumb to 10
		drag(bar, 5 * step + thumb / 2, thumb / 2, -step, 0); // high thumb to 100
		// Draws the bar once onto an off-screen bitmap, as a frame on screen would, before OK is
		// tapped.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getMeasuredWidth(), bar.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
		content.findViewById(R.id.btn_pop_ok).performClick();
		assertFalse(popup.isShowing());
		assertEquals("筛选", filter.getText().toString());

		// The source and the two thumb values combine into sx=source_low-high.
		List<GoodsInfoBean> shown = waitForList(category, Constants.DATA + "zq=1&fy=1&sx=tmall_10-100");
		assertFalse(shown.isEmpty());
		// Every row must match both parts of the filter, the source and the price range.
		for (GoodsInfoBean goods : shown) {
			assertEquals("tmall", goods.getSource());
			double p = Double.parseDouble(goods.getNow_price());
			assertTrue(p >= 10 && p <= 100);
		}
	}

	@Test
	public void filterThumbsKeepAStepApartAndSnapWhenTheDragIsTakenOver() throws Exception {
		SingleCategoryActivity category = openCategory(0);
		category.findViewById(R.id.tv_sort_filter).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		SeekBarPressure bar = (SeekBarPressure) content.findViewById(R.id.sbp_filter_price);
		AppRunner.idleFor(100);
		// y = 20 is half a thumb; it serves both as the touch height and as the offset from a stop
		// to a thumb's centre.
		int thumb = 40, step = (bar.getMeasuredWidth() - thumb) / 5, y = thumb / 2;
		drag(bar, 5 * step + y, y, -5 * step, 0); // high thumb onto the low one: 10, a step above
		long t = SystemClock.uptimeMillis(); // high thumb towards 50, then a parent takes the drag over
		// The down event lands on the high thumb, which now sits one step in.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, step + y, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 3 * step + y + 5, y, 0));
		// CANCEL comes instead of UP, as when a parent takes the gesture. The thumb must still
		// snap to a stop, here stop 3, which the move passed by 5 px.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 3 * step + y + 5, y, 0));
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getMeasuredWidth(), bar.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
		content.findViewById(R.id.btn_pop_ok).performClick();
		// The low thumb at stop 0 and the high one at stop 3 give sx=all_0-50, with the source
		// left at all.
		assertFalse(waitForList(category, Constants.DATA + "zq=1&fy=1&sx=all_0-50").isEmpty());
	}

	@Test
	public void categoryListLoadsMoreUntilTheLastPage() throws Exception {
		SingleCategoryActivity category = openCategory(0);
		XListView list = (XListView) category.findViewById(R.id.xListView);
		// A refresh comes first, so paging starts from a freshly loaded page 1.
		drag(list, 100, 5, 0, 600);
		waitFor("refresh", () -> toasted("刷新成功"));
		for (int page = 2; page <= 4; page++) {
			int before = goodsCount(list);
			footer(list).performClick();
			// before is captured on each pass, so every wait needs that page's rows to arrive.
			waitFor("page", () -> goodsCount(list) > before);
		}
		// 58 goods arrive over four pages; a fifth request must report that nothing is left.
		assertEquals(58, goodsCount(list));
		footer(list).performClick();
		waitFor("the end", () -> toasted("无更多宝贝了！"));
	}

	@Test
	public void aNewerLoadCancelsTheOneStillPending() throws Exception {
		SingleCategoryActivity category = openCategory(0);
		XListView list = (XListView) category.findViewById(R.id.xListView);
		category.onRefresh(); // as a pull-down does; its answer is not in yet
		// The footer click asks for page 2 while the page-1 refresh is still pending.
		footer(list).performClick();
		waitFor("page 2", () -> goodsCount(list) >= 30);
		// Real time plus looper time, so that a late page-1 answer would land before the check.
		Thread.sleep(300);
		AppRunner.idleFor(100);
		List<String> expected = names(fetch(Constants.DATA + "zq=1&fy=1"));
		expected.addAll(names(fetch(Constants.DATA + "zq=1&fy=2")));
		// Exactly page 1 followed by page 2: a late refresh answer must neither replace the list
		// nor repeat page 1.
		assertEquals(expected, rowNames(list));
	}

	@Test
	public void leavingWhileTheFirstPageLoadsShowsItOnReturn() throws Exception {
		GridView grid = (GridView) categories.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// Fetched before the swap, while the goods server still owns the port.
		GoodsListInfoBean page = fetch(Constants.DATA + "zq=1&fy=1&fl=1");
		ActivityController<SingleCategoryActivity> controller;
		try {
			// Every request now gets page 1 after 300 ms, long enough to stop the activity before
			// the answer lands.
			AppRunner.answerEverythingWith(new Gson().toJson(page), 300);
			// Uses the intent queued by the tile click; setup registers the controller for
			// closeAll.
			controller = AppRunner.setup(SingleCategoryActivity.class, shadowOf(categories).getNextStartedActivity());
			controller.pause().stop(); // before the answer is in
			controller.start().resume();
			// The answer must still show after the activity comes back to the foreground.
			waitForRows((XListView) controller.get().findViewById(R.id.xListView));
		} finally {
			AppRunner.restartServer();
		}
		assertEquals(names(page), rowNames((XListView) controller.get().findViewById(R.id.xListView)));
		// The loading indicator must be hidden once the rows are shown.
		assertEquals(View.GONE, controller.get().findViewById(R.id.ll_loading).getVisibility());
	}

	@Test
	public void anUnreadableAnswerKeepsTheListAndSaysItFailed() throws Exception {
		SingleCategoryActivity category = openCategory(0);
		XListView list = (XListView) category.findViewById(R.id.xListView);
		// Captured before the failing refresh; the screen must keep exactly these rows.
		List<String> shown = rowNames(list);
		AppRunner.refreshWithAnswer(list, "<html><body>busy</body></html>");
		assertEquals(shown, rowNames(list));
	}

	@Test
	public void searchKeepsHistoryNewestFirstWithoutRepeats() throws Exception {
		SearchActivity search = openSearch();
		TextView button = (TextView) search.findViewById(R.id.tv_search_button);
		View clear = search.findViewById(R.id.ib_clear_search);
		// With an empty box the button reads 取消, and, as the end of this test shows, tapping it
		// just closes the screen.
		assertEquals("取消", button.getText().toString());
		searchFor(search, "连衣裙");
		searchFor(openSearch(), "面膜");
		searchFor(openSearch(), "连衣裙");
		search = openSearch();
		// A repeated keyword keeps its place rather than moving up: after 连衣裙, 面膜, 连衣裙, the list
		// is 面膜 then 连衣裙.
		assertEquals(java.util.Arrays.asList("面膜", "连衣裙"), history(search));

		android.widget.EditText box = (android.widget.EditText) search.findViewById(R.id.et_search);
		// Any text turns the button into 搜索 and shows the clear button; clearing the box turns the
		// button back.
		box.setText("x");
		assertEquals("搜索", ((TextView) search.findViewById(R.id.tv_search_button)).getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.ib_clear_search).getVisibility());
		search.findViewById(R.id.ib_clear_search).performClick();
		assertEquals("取消", ((TextView) search.findViewById(R.id.tv_search_button)).getText().toString());

		android.widget.ListView lines = (android.widget.ListView) search.findViewById(R.id.lv_search_history);
		// Row 1 is 连衣裙; tapping a history line searches for it directly.
		lines.performItemClick(null, 1, 1);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals("连衣裙", intent.getStringExtra("keyword"));

		search = openSearch();
		// History carries over between SearchActivity instances, so clearing is checked on a fresh
		// one.
		search.findViewById(R.id.tv_clear_search_history).performClick();
		assertEquals(0, ((android.widget.ListView) search.findViewById(R.id.lv_search_history)).getAdapter().getCount());
		search.findViewById(R.id.tv_search_button).performClick();
		assertTrue(search.isFinishing());
		// No results screen may be started for the empty box.
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void searchResultsShowMatchingGoodsOrSayNone() throws Exception {
		SearchResultActivity result = (SearchResultActivity) AppRunner.start(searchFor(openSearch(), "面膜"));
		XListView list = (XListView) result.findViewById(R.id.xListView);
		waitForRows(list);
		List<String> shown = rowNames(list);
		// The keyword goes into the Constants.KW query URL-encoded as UTF-8; the rows must match
		// that answer.
		assertEquals(names(fetch(Constants.KW + java.net.URLEncoder.encode("面膜", "UTF-8") + "&fy=1")), shown);
		for (String name : shown)
			assertTrue(name, name.contains("面膜"));
		footer(list).performClick();
		// All matches fit on page 1, so asking for more must say there are none.
		waitFor("no more", () -> toasted("无更多宝贝"));
		XListView again = (XListView) AppRunner.start(searchFor(openSearch(), "面膜")).findViewById(R.id.xListView);
		waitForRows(again);
		assertEquals(shown, rowNames(again));

		// Tapping the search box on the results screen goes back to SearchActivity with the
		// keyword as lastkeyword.
		result.findViewById(R.id.et_search).performClick();
		Intent back = shadowOf(result).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("面膜", back.getStringExtra("lastkeyword"));
		// The button on the results screen leads to GoodsCategoryActivity.
		result.findViewById(R.id.tv_search_button).performClick();
		assertEquals(GoodsCategoryActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		SearchResultActivity none = (SearchResultActivity) AppRunner.start(searchFor(openSearch(), "xyz"));
		// A keyword with no goods shows the none-found toast instead of rows.
		waitFor("none found", () -> toasted("没搜到宝贝哦，换个关键词试试！"));
		none.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(GoodsCategoryActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
	}

	private SearchActivity openSearch() throws Exception {
		// Each call opens a new SearchActivity from the categories screen.
		categories.findViewById(R.id.ll_search).performClick();
		return (SearchActivity) AppRunner.next(categories);
	}

	/** Types the keyword and taps 搜索; returns the intent that opens the results. */
	private static Intent searchFor(SearchActivity search, String keyword) throws Exception {
		((TextView) search.findViewById(R.id.et_search)).setText(keyword);
		// Tapping with text in the box must finish the search screen and start the results
		// carrying the keyword.
		search.findViewById(R.id.tv_search_button).performClick();
		assertTrue(search.isFinishing());
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(keyword, intent.getStringExtra("keyword"));
		return intent;
	}

	private static List<String> history(SearchActivity search) {
		android.widget.ListAdapter adapter = ((android.widget.ListView) search.findViewById(R.id.lv_search_history)).getAdapter();
		List<String> lines = new java.util.ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			lines.add(String.valueOf(adapter.getItem(i)));
		return lines;
	}

	private SingleCategoryActivity openCategory(int index) throws Exception {
		GridView grid = (GridView) categories.findViewById(R.id.gridview);
		// The view, position and id passed match what a real tap on that tile would send.
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
		SingleCategoryActivity category = (SingleCategoryActivity) AppRunner.next(categories);
		// Returns only once the first page is on screen, so callers can compare rows at once.
		waitForRows((XListView) category.findViewById(R.id.xListView));
		return category;
	}

	private static ExpandableListView openCategoryPopup(SingleCategoryActivity category) {
		category.findViewById(R.id.ll_category).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ExpandableListView) popup.getContentView().findViewById(R.id.el_category);
	}

	private static void clickChild(ExpandableListView groups, int group, int child) {
		// Packs group and child into one position, then converts it to the flat index the list
		// uses for clicks.
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		groups.performItemClick(null, flat, child);
	}

	/** Waits until the category list shows what the server answers to the url, and returns it. */
	private static List<GoodsInfoBean> waitForList(SingleCategoryActivity category, String url) throws Exception {
		XListView list = (XListView) category.findViewById(R.id.xListView);
		// Fetched first so the wait compares against one fixed answer; the returned beans keep
		// prices and sales for the order checks.
		GoodsListInfoBean answer = fetch(url);
		waitFor(url, () -> names(answer).equals(rowNames(list)));
		return answer.getRes();
	}

	private static String title(SingleCategoryActivity category) {
		// The title view that the category popup's picks update.
		return ((TextView) category.findViewById(R.id.tv_category_title)).getText().toString();
	}

}
