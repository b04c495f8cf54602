/*
 * Binds goods to swipeable list rows whose revealed icon adds the goods to the favourites table or
 * removes them from it. getView reuses rows through a ViewHolder, tells mItemManger about new or
 * reused views and fills the row from the bean at that position. It also keeps
 * holder.goodsInfoBean pointing at that bean. When a row starts opening, a swipe listener reads
 * DBFavouriteDao to pick the icon; tapping the icon toggles the table entry and closes the row.
 * goodsList itself is never modified here.
 */
package com.zenmelin.qmdz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.Constants;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.db.DBFavouriteDao;
import com.zenmelin.qmdz.swipe.SimpleSwipeListener;
import com.zenmelin.qmdz.swipe.SwipeLayout;
import com.zenmelin.qmdz.swipe.adapters.BaseSwipeAdapter;
import com.zenmelin.qmdz.swipe.implments.SwipeItemMangerImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListViewofSwipeAdapter extends BaseSwipeAdapter {

	// goods data list
	private ArrayList<GoodsInfoBean> goodsList;
	/**
	 * Created only by the two-argument constructor; it is read when a row starts opening and on
	 * every icon tap.
	 */
	private DBFavouriteDao mDBUtil;

	/**
	 * Built with this adapter. getView reports new and recycled rows to it, and closeAllExcept
	 * delegates to it.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);
	// Context
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Leaves goodsList and mDBUtil null, and getView and getCount dereference goodsList.
	 */
	public ListViewofSwipeAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public ListViewofSwipeAdapter(Context context,
			ArrayList<GoodsInfoBean> goodsList) {
		this.mContext = context;
		this.goodsList = goodsList;
		mDBUtil = new DBFavouriteDao(context);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	class ViewHolder {
		// goods name
		TextView goodsNameTV;
		// goods image item
		ImageView itemImageIV;
		// goods collected item
		ImageView favouriteIV;
		// is favorite goods flag
		ImageView isFavoriteIV;
		// is this goods new?
		ImageView isNewIV;
		// is this goods from tmall ?
		ImageView isFromTmall;
		public SwipeLayout swipeLayout;
		// goods origin price
		TextView marketPriceTV;
		// goods now price
		TextView nowPriceTV;
		// goods discount
		TextView discountTV;
		// goods alread sell counts.
		TextView payCountTV;
		// goods tag
		TextView tagTV;
		// goods the row shows now
		GoodsInfoBean goodsInfoBean;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// Fetched once, so the bind code and this bind's click listener use the same bean.
		final GoodsInfoBean goodsInfoBean = goodsList.get(position);
		final ViewHolder holder;

		// A fresh row is inflated, tagged with a new holder and registered with the item manager.
		// A recycled row keeps its holder and only reports its new position.
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.item_swipe_listview, parent, false);
			holder = new ViewHolder();
			v.setTag(holder);

			mItemManger.initialize(v, position);

		} else {
			holder = (ViewHolder) v.getTag();
			mItemManger.updateConvertView(v, position);
		}

		// Looked up on every bind, so the holder always points at the current row's children.
		holder.itemImageIV = (ImageView) v.findViewById(R.id.iv_goods_item_image);
		holder.isNewIV = (ImageView) v.findViewById(R.id.iv_goods_isnew);
		holder.isFromTmall = (ImageView) v.findViewById(R.id.iv_from_tmall);
		holder.goodsNameTV = (TextView) v.findViewById(R.id.tv_goods_name);
		holder.marketPriceTV = (TextView) v.findViewById(R.id.tv_goods_market_price);
		holder.nowPriceTV = (TextView) v.findViewById(R.id.tv_goods_now_price);
		holder.discountTV = (TextView) v.findViewById(R.id.tv_goods_discount);
		holder.payCountTV = (TextView) v.findViewById(R.id.tv_goods_pay_count);
		holder.tagTV = (TextView) v.findViewById(R.id.tv_goods_tag);
		// 商品名称
		holder.goodsNameTV.setText(goodsList.get(position).getName());

		holder.favouriteIV = (ImageView) v.findViewById(R.id.iv_favourite);

		// 判断是否是天猫渠道来源商品
		if (goodsInfoBean.getSource() != null
				&& goodsInfoBean.getSource().equals("tmall")) {
			// 天猫符号凸显
			holder.isFromTmall.setVisibility(View.VISIBLE);
		} else {
			holder.isFromTmall.setVisibility(View.GONE);
		}

		// 是否是新品
		if (goodsInfoBean.getIsnew() != 1) {
			// INVISIBLE keeps the badge's space in the layout, while the Tmall badge uses GONE and
			// gives its space up.
			holder.isNewIV.setVisibility(View.INVISIBLE);
		} else {
			holder.isNewIV.setVisibility(View.VISIBLE);
		}
		// 商品现价
		String nowPrice = goodsInfoBean.getNow_price();
		// 商品原价
		String marketPrice = goodsInfoBean.getOri_price();
		// 填充商品现价
		holder.nowPriceTV.setText("￥" + nowPrice);
		// 填充商品原价，同时添加横线
		holder.marketPriceTV.setText("￥" + marketPrice);
		holder.marketPriceTV.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 添加横线
		// 商品折扣
		holder.discountTV
				.setText(goodsInfoBean.getDiscount() + "折");

		// 购买量超过四位时以“万”为单位显示
		if (goodsInfoBean.getSellcount().length() <= 4) {
			// The sell count must be non-null; four characters or fewer are shown unchanged.
			holder.payCountTV.setText(goodsInfoBean.getSellcount()
					+ "人已买");
		} else {
			// For example "250000" → 2500.0 → rounded 2500 → 25.0 → "25.0万人已买". Non-numeric text
			// throws NumberFormatException.
			float payPeople = (Float.parseFloat(goodsInfoBean
					.getSellcount()) / 100);
			float p = (float) (Math.round(payPeople)) / 100;
			holder.payCountTV.setText(p + "万人已买");
		}

		// 商品tag标签
		if (goodsInfoBean.getLable().equals("2")
				|| goodsInfoBean.getLable() == "2") {
			// The label must be non-null, and only "2" gets this text.
			holder.tagTV.setText("拍下减");
		} else {
			// 清空复用视图中的标签
			holder.tagTV.setText("");
		}

		LinearLayout favouriteBGLL = (LinearLayout) v.findViewById(R.id.ll_favourite_bg);

		holder.swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		// Must be current before this row is swiped open, because the listener below reads the
		// goods id through the holder.
		holder.goodsInfoBean = goodsInfoBean;

		// 滑开时根据收藏状态设置图标
		// Added once per row view; a recycled row checks the goods it shows now.
		if (convertView == null) {
			// The icon is chosen from the table each time the row starts opening, so it matches
			// the table at that moment, not at bind time.
			holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onStartOpen(SwipeLayout layout) {

					if (mDBUtil.queryByid(holder.goodsInfoBean.getGoods_id())) {
						holder.favouriteIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swipe_favourite_after));
					} else {
						holder.favouriteIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swipe_favourite_before));
					}

					super.onStartOpen(layout);
				}
			});
		}

		// Replaced on every bind, so the listener holds this bind's goodsInfoBean. The table
		// lookup decides whether the tap removes or adds.
		holder.favouriteIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// 判断是取消收藏，还是收藏
				if (mDBUtil.queryByid(goodsInfoBean.getGoods_id())) {
					// 删除此条收藏
					mDBUtil.deleteByID(goodsInfoBean.getGoods_id());

					holder.favouriteIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swipe_favourite_before));
					holder.swipeLayout.close();
				} else {
					// The toast appears only for a positive Insert result, but the icon switches
					// to favourited and the row closes either way.
					if (mDBUtil.Insert(goodsInfoBean) > 0) {
						Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT)
								.show();
					}
					holder.favouriteIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swipe_favourite_after));
					holder.swipeLayout.close();
				}
			}
		});

		// Stub, empty-URI and failure cases all show default_item, and the bitmap is cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_item)
				.showImageForEmptyUri(R.drawable.default_item)
				.showImageOnFail(R.drawable.default_item)
				.cacheInMemory(true).cacheOnDisc(true)
				.build();// 使用图片缓存内存

		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// The URL is URL_ITEMIMAGE plus the goods id plus ".jpg"; animateFirstListener handles the
		// loaded bitmap.
		imageLoader.displayImage(Constants.URL_ITEMIMAGE + goodsInfoBean.getGoods_id()
				+ ".jpg", holder.itemImageIV, options, animateFirstListener);

		// Registering a listener makes the background clickable, so taps on it stop here and do
		// nothing.
		favouriteBGLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return v;
	}


	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the GoodsInfoBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void closeAllExcept() {
		mItemManger.closeAllExcept();
	}


	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by every instance of this nested class and never cleared, so each URI fades in at
		 * most once while the class is loaded.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the animation, and an already-seen URI is shown without the 500
			// ms fade.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
