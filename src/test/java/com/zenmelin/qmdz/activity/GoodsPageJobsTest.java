/*
 * Drives the goods page, its share board and the favourites screen through real clicks on a
 * launched home screen. It checks each result against answers fetched straight from the goods
 * server. Before each test, launch opens the home activity, waits for its list to fill and keeps
 * the first goods of the first page as first; close tears everything down afterwards. Tests reach
 * a goods page through openGoodsPage, which clicks a row and takes the next activity started from
 * home. Rows are found with rowView, which builds each row afresh from the adapter at a position
 * that counts the list's headers.
 */
package com.zenmelin.qmdz.activity;

import static com.zenmelin.qmdz.AppRunner.drag;
import static com.zenmelin.qmdz.AppRunner.fetch;
import static com.zenmelin.qmdz.AppRunner.goodsCount;
import static com.zenmelin.qmdz.AppRunner.icon;
import static com.zenmelin.qmdz.AppRunner.rowNames;
import static com.zenmelin.qmdz.AppRunner.toasts;
import static com.zenmelin.qmdz.AppRunner.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.zenmelin.qmdz.AppRunner;
import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.Constants;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.db.DBFavouriteDao;
import com.zenmelin.qmdz.swipe.SwipeLayout;
import com.zenmelin.qmdz.utils.CommonUtils;
import com.zenmelin.qmdz.widget.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The goods page, share and favourites jobs, each from the app's start against the goods server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsPageJobsTest {

	private HomeActivity home;
	private XListView list;
	/**
	 * The first goods of the answer to Constants.DATA + "zq=1&fy=1", which is what the home list's
	 * first goods row shows; most tests compare against it.
	 */
	private GoodsInfoBean first;

	@After
	public void close() {
		AppRunner.closeAll();
	}

	@Before
	public void launch() throws Exception {
		home = AppRunner.launch();
		list = (XListView) home.findViewById(R.id.xListView);
		waitForRows(list);
		// Fetched from the server rather than read from the list, so the expected values come from
		// the answer itself.
		first = fetch(Constants.DATA + "zq=1&fy=1").getRes().get(0);
	}

	@Test
	public void goodsPageOpensItsUrlAndTogglesTheFavourite() throws Exception {
		WebViewActivity page = openGoodsPage(list, 0);
		WebView web = (WebView) page.findViewById(R.id.web);
		// The page must load exactly the goods' own url.
		assertEquals(first.getUrl(), shadowOf(web).getLastLoadedUrl());

		DBFavouriteDao dao = new DBFavouriteDao(page);
		ImageButton favourite = (ImageButton) page.findViewById(R.id.ib_favourite);
		// One tap stores the goods in the favourites database and switches the button to the
		// selected icon.
		favourite.performClick();
		assertTrue(dao.queryByid(first.getGoods_id()));
		assertEquals(R.drawable.webview_favorite_select, icon(favourite));
		// A second page for the same goods reads the stored record, so it opens already marked.
		WebViewActivity again = openGoodsPage(list, 0);
		assertEquals(R.drawable.webview_favorite_select, icon(again.findViewById(R.id.ib_favourite)));
		// Tapping the first page's button again removes the record, so the favourite is a toggle
		// keyed by the goods id.
		favourite.performClick();
		assertFalse(dao.queryByid(first.getGoods_id()));
		assertEquals(R.drawable.webview_favorite_normal, icon(favourite));
	}

	@Test
	public void pageHistoryButtonsAndBackKey() throws Exception {
		WebViewActivity page = openGoodsPage(list, 0);
		WebView web = (WebView) page.findViewById(R.id.web);
		ImageButton before = (ImageButton) page.findViewById(R.id.ib_back_before);
		ImageButton after = (ImageButton) page.findViewById(R.id.ib_back_after);
		// A finished load (progress 100) is when the page refreshes its history buttons; with no
		// history both start greyed and back is not clickable.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(before.isClickable());
		assertEquals(R.drawable.webview_before_unclick, icon(before));
		assertEquals(R.drawable.webview_after_unclick, icon(after));

		// a link followed inside the page
		String link = Constants.WAP_IP + fetch(Constants.DATA + "zq=1&fy=1").getRes().get(1).getTiny();
		// Entries are pushed into the shadow's history by hand so that, after the link, the
		// buttons see a page to go back to.
		shadowOf(web).pushEntryToHistory(first.getUrl());
		shadowOf(web).setHitTestResult(new WebView.HitTestResult());
		// The client loads the followed link in the same WebView, so it becomes the last loaded
		// url.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(link);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(before.isClickable());
		assertEquals(R.drawable.webview_before, icon(before));
		// The back button calls goBack once; that leaves a forward entry, so after the next
		// finished load the forward button turns active.
		before.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(after.isClickable());
		assertEquals(R.drawable.webview_after, icon(after));
		after.performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		// With history the back key steps back (the second goBack, after the button's) and keeps
		// the page open; without history the same key finishes the page.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadowOf(web).setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web).setCanGoBack(false);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(page.isFinishing());

		WebViewActivity other = openGoodsPage(list, 1);
		// The title bar's back button finishes a page whatever its history.
		other.findViewById(R.id.ib_back).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void shareBoardSharesTheGoodsToEachPlatform() throws Exception {
		WebViewActivity page = openGoodsPage(list, 0);
		// The share button shows the board as a popup; a platform tap closes it after a short idle
		// and reports success by toast.
		page.findViewById(R.id.ib_share).performClick();
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(board.isShowing());
		board.getContentView().findViewById(R.id.qq).performClick();
		AppRunner.idleFor(100);
		assertFalse(board.isShowing());
		assertTrue(AppRunner.toasted("分享成功"));

		// Expected share content: the link is the goods' tiny path after WAP_IP, and the image is
		// the goods id plus .jpg under URL_ITEMIMAGE, so an id of 12 gives URL_ITEMIMAGE +
		// "12.jpg".
		String link = Constants.WAP_IP + first.getTiny();
		String image = Constants.URL_ITEMIMAGE + first.getGoods_id() + ".jpg";
		BaseShareContent qq = UMServiceFactory.getUMSocialService("com.umeng.share").getEntity()
				.getShareContent(SHARE_MEDIA.QQ);
		assertEquals(first.getName(), qq.getTitle());
		assertEquals(link, qq.getTargetUrl());
		assertEquals(image, qq.getShareMedia().getImageUrl());

		int[] ids = { R.id.wechat, R.id.wechat_circle, R.id.qzone, R.id.sina, R.id.sms };
		// Each remaining platform needs a fresh board, since the previous tap closed the last one.
		for (int id : ids) {
			page.findViewById(R.id.ib_share).performClick();
			board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			board.getContentView().findViewById(id).performClick();
		}
		AppRunner.idleFor(100);
		// Six successes in all: the QQ share above plus the five made in the loop.
		assertEquals(6, toasts().stream().filter("分享成功"::equals).count());
		assertTrue(UMServiceFactory.getUMSocialService("com.umeng.share").getEntity()
				.getShareContent(SHARE_MEDIA.SMS).getShareContent().endsWith(link));
	}

	@Test
	public void favouritesShowStatusOpenRemoveAndClear() throws Exception {
		// three goods stored from the lists: one on sale, one past its time, one of tomorrow
		GoodsInfoBean onSale = null, ended = null;
		// Takes from the first page the first goods whose dateMatch status is 1001 as ended, and
		// the first whose status is neither 1001 nor 1002 as onSale; favourite needs both to be
		// non-null.
		for (GoodsInfoBean goods : fetch(Constants.DATA + "zq=1&fy=1").getRes()) {
			int status = CommonUtils.dateMatch(goods.getStime(), goods.getEtime());
			if (status == 1001 && ended == null)
				ended = goods;
			else if (status != 1001 && status != 1002 && onSale == null)
				onSale = goods;
		}
		favourite(list, onSale);
		favourite(list, ended);
		// The third goods comes from the tomorrow tab, whose first page is the zq=5 answer.
		home.findViewById(R.id.rl_tomorrow).performClick();
		XListView tomorrow = (XListView) AppRunner.visiblePage(home).findViewById(R.id.xListView);
		waitForRows(tomorrow);
		GoodsInfoBean notYet = fetch(Constants.DATA + "zq=5&fy=1").getRes().get(0);
		favourite(tomorrow, notYet);

		// Favourites are reached through the settings screen, each step taking the next started
		// activity.
		home.findViewById(R.id.iv_right_set).performClick();
		SettingActivity settings = (SettingActivity) AppRunner.next(home);
		settings.findViewById(R.id.ll_favourite).performClick();
		FavouriteActivity favourites = (FavouriteActivity) AppRunner.next(settings);
		XListView stored = (XListView) favourites.findViewById(R.id.xListView);
		// Rows keep the order in which the goods were stored.
		assertEquals(Arrays.asList(onSale.getName(), ended.getName(), notYet.getName()), rowNames(stored));

		// row is the first goods position after the headers, so the three stored goods sit at row,
		// row + 1 and row + 2.
		int row = stored.getHeaderViewsCount();
		// The on-sale row has no shade over it, while the ended and tomorrow rows show their
		// status images.
		assertEquals(View.GONE, rowView(stored, row).findViewById(R.id.ll_shadow_alpha).getVisibility());
		assertEquals(R.drawable.image_selled, icon(rowView(stored, row + 1).findViewById(R.id.iv_good_status)));
		assertEquals(R.drawable.image_willsell, icon(rowView(stored, row + 2).findViewById(R.id.iv_good_status)));
		// Ended and not-yet goods only toast when tapped; only the on-sale row opens a page,
		// carrying its goods as the goodsinfo extra.
		stored.performItemClick(rowView(stored, row + 1), row + 1, row + 1);
		assertTrue(AppRunner.toasted("已经下架了"));
		stored.performItemClick(rowView(stored, row + 2), row + 2, row + 2);
		assertTrue(AppRunner.toasted("明日9点准时上架"));
		stored.performItemClick(rowView(stored, row), row, row);
		Intent open = shadowOf(favourites).getNextStartedActivity();
		assertEquals(onSale.getGoods_id(), ((GoodsInfoBean) open.getSerializableExtra("goodsinfo")).getGoods_id());

		// slide the first row open and tap its icon: removed from the list and the database
		stored.setSelection(row);
		AppRunner.idleFor(100);
		SwipeLayout swipe = (SwipeLayout) stored.getChildAt(0).findViewById(R.id.swipe);
		drag(swipe, swipe.getWidth() - 20, 20, -300, 0);
		swipe.findViewById(R.id.iv_favourite).performClick();
		DBFavouriteDao dao = new DBFavouriteDao(favourites);
		assertFalse(dao.queryByid(onSale.getGoods_id()));
		assertEquals(Arrays.asList(ended.getName(), notYet.getName()), rowNames(stored));

		// pull down reloads from the database
		dao.Insert(onSale);
		drag(stored, 100, 5, 0, 600);
		assertEquals(3, goodsCount(stored));

		// The delete button shows its confirm icon while the clear dialog is open and returns to
		// the edit icon after either answer; cancelling keeps all three records.
		ImageButton delete = (ImageButton) favourites.findViewById(R.id.ib_right_delte);
		delete.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要清空收藏夹吗？", ((android.widget.TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(R.drawable.icon_top_delete_yep, icon(delete));
		ask.findViewById(R.id.dialog_button_cancel).performClick();
		AppRunner.idleFor(50);
		assertEquals(R.drawable.icon_top_delete_edit, icon(delete));
		assertEquals(3, dao.queryAll().size());
		delete.performClick();
		// Confirming empties both the database and the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		AppRunner.idleFor(50);
		assertEquals(R.drawable.icon_top_delete_edit, icon(delete));
		assertEquals(0, dao.queryAll().size());
		assertEquals(0, goodsCount(stored));
	}

	/** Taps a row's favourite icon in the list that shows the goods. */
	private static void favourite(ListView list, GoodsInfoBean goods) {
		// Named names, this holds the header count: a goods' row sits at its index among the shown
		// names plus this offset.
		int names = list.getHeaderViewsCount();
		List<String> shown = new ArrayList<String>(rowNames(list));
		View row = rowView(list, names + shown.indexOf(goods.getName()));
		row.findViewById(R.id.iv_favourite).performClick();
	}

	/**
	 * Builds the view fresh from the adapter with no view to reuse, so it also works for rows off
	 * screen; position includes the headers.
	 */
	private static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private WebViewActivity openGoodsPage(XListView list, int index) throws Exception {
		// index counts goods rows from zero; the click must start a WebViewActivity, which is
		// taken as home's next started activity.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(rowView(list, position), position, position);
		return (WebViewActivity) AppRunner.next(home);
	}
}
