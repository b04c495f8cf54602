/*
 * Binds favourite goods to swipeable list rows and lets each row remove its goods from the
 * favourites table. getView reuses row views through a ViewHolder and tells mItemManger about new
 * or reused views. It then fills the row from the goodsList entry at that position. Tapping the
 * revealed icon deletes the goods id through DBFavouriteDao, removes the bean from the list object
 * given to the constructor, and redraws the list. Images come from the shared ImageLoader and fade
 * in only the first time a URL is shown.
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

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.Constants;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.db.DBFavouriteDao;
import com.zenmelin.qmdz.swipe.SwipeLayout;
import com.zenmelin.qmdz.swipe.adapters.BaseSwipeAdapter;
import com.zenmelin.qmdz.utils.CommonUtils;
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

public class FavouriteofSwipeAdapter extends BaseSwipeAdapter {

	/**
	 * Stored by reference, not copied, so the removal in the unfavourite click also changes the
	 * caller's list.
	 */
	private List<GoodsInfoBean> goodsList;// 商品信息集合
	private DBFavouriteDao db;

	// Context
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;// 图片显示参数设置
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Leaves goodsList and db null, and getCount and getView dereference goodsList, so populated
	 * rows need the two-argument constructor.
	 */
	public FavouriteofSwipeAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public FavouriteofSwipeAdapter(Context context,
			ArrayList<GoodsInfoBean> goodsList) {
		this.mContext = context;
		this.goodsList = goodsList;
		db = new DBFavouriteDao(context);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	/**
	 * Attached to the row view as its tag, so a recycled view brings its holder back; its fields
	 * are reassigned on every bind.
	 */
	static class ViewHolder {
		// 商品名称
		public TextView goodsNameTV;
		// 商品图片
		public ImageView itemImageIV;
		// 原始价格
		public TextView marketPriceTV;
		// 现价
		public TextView nowPriceTV;
		// 折扣
		public TextView discountTV;
		// 购买量
		public TextView payCountTV;
		// 新品标志
		public ImageView isNewIV;
		// 是否是天猫商品
		public ImageView isFromTmallIV;
		public SwipeLayout swipeLayout;
		// tag
		public TextView tagTV;
		public ImageView isFavoriteIV;
		public ImageView goodsStatus;
		public LinearLayout shadowAlphaLL;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		final ViewHolder holder;

		// A null convertView means a fresh row: inflate it, attach a new holder and register it
		// with the item manager. A recycled row keeps its holder and only reports its new
		// position.
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.item_swipe_favorite_listview, parent, false);

			holder = new ViewHolder();
			v.setTag(holder);

			mItemManger.initialize(v, position);

		} else {
			holder = (ViewHolder) v.getTag();
			mItemManger.updateConvertView(v, position);
		}

		// Stub, empty-URI and failure cases all show default_item, and the bitmap is cached in
		// memory and on disk so scrolling back reuses it.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_item)
				.showImageForEmptyUri(R.drawable.default_item)
				.showImageOnFail(R.drawable.default_item).cacheInMemory(true)
				.cacheOnDisc(true).build();// 使用图片缓存内存

		holder.isFavoriteIV = (ImageView) v.findViewById(R.id.iv_favourite);

		holder.itemImageIV = (ImageView) v.findViewById(R.id.iv_goods_item_image);
		holder.isFromTmallIV = (ImageView) v.findViewById(R.id.iv_from_tmall);
		holder.isNewIV = (ImageView) v.findViewById(R.id.iv_goods_isnew);
		holder.goodsNameTV = (TextView) v.findViewById(R.id.tv_goods_name);
		holder.marketPriceTV = (TextView) v.findViewById(R.id.tv_goods_market_price);
		holder.nowPriceTV = (TextView) v.findViewById(R.id.tv_goods_now_price);
		holder.discountTV = (TextView) v.findViewById(R.id.tv_goods_discount);
		holder.payCountTV = (TextView) v.findViewById(R.id.tv_goods_pay_count);
		holder.tagTV = (TextView) v.findViewById(R.id.tv_goods_tag);
		holder.isFavoriteIV = (ImageView) v.findViewById(R.id.iv_favourite);
		holder.goodsStatus = (ImageView) v.findViewById(R.id.iv_good_status);

		// Every row here is a favourite, so each bind resets the icon to the favourited drawable,
		// replacing the "before" drawable a recycled row may carry from an earlier tap.
		holder.isFavoriteIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swipe_favourite_after));
		holder.shadowAlphaLL = (LinearLayout) v.findViewById(R.id.ll_shadow_alpha);

		LinearLayout favouriteBGLL = (LinearLayout) v.findViewById(R.id.ll_favourite_bg);

		holder.swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

		// 设置取消收藏按钮监听器
		holder.isFavoriteIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uses the position captured at bind time. The steps run in this order: icon
				// change, overlay update, database delete, list removal, redraw, then swipe close.
				holder.isFavoriteIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swipe_favourite_before));
				// dateMatch result SOLD_OUT or NOT_ON_SALE shows the shadow overlay with a status
				// image; any other value hides it.
				int status = CommonUtils.dateMatch(goodsList.get(position).getStime(), goodsList.get(position).getEtime());
				switch (status) {
				case CommonUtils.SOLD_OUT:
					holder.shadowAlphaLL.setVisibility(View.VISIBLE);
					holder.goodsStatus.setImageResource(R.drawable.image_selled);
					break;

				case CommonUtils.NOT_ON_SALE:
					holder.shadowAlphaLL.setVisibility(View.VISIBLE);
					holder.goodsStatus.setImageResource(R.drawable.image_willsell);
					break;

				default:
					holder.shadowAlphaLL.setVisibility(View.GONE);
					break;
				}
				// The delete runs before the removal because the goods id is read from the list
				// entry at this position.
				db.deleteByID(goodsList.get(position).getGoods_id());

				goodsList.remove(position);
				// getCount now returns one less, and the visible rows are rebound so the row that
				// moved into this position shows its own goods.
				notifyDataSetChanged();

				holder.swipeLayout.close();
			}
		});

		// 数据填充过程
		int status = CommonUtils.dateMatch(goodsList.get(position).getStime(), goodsList.get(position).getEtime());
		// Each branch sets visibility explicitly so a recycled row does not keep the overlay from
		// the goods it showed before.
		switch (status) {
		case CommonUtils.SOLD_OUT:
			holder.shadowAlphaLL.setVisibility(View.VISIBLE);
			holder.goodsStatus.setImageResource(R.drawable.image_selled);
			break;

		case CommonUtils.NOT_ON_SALE:
			holder.shadowAlphaLL.setVisibility(View.VISIBLE);
			holder.goodsStatus.setImageResource(R.drawable.image_willsell);
			break;

		default:
			holder.shadowAlphaLL.setVisibility(View.GONE);
			break;
		}

		// 判断是否是天猫渠道来源商品
		if (goodsList.get(position).getSource() != null
				&& goodsList.get(position).getSource().equals("tmall")) {
			holder.isFromTmallIV.setVisibility(View.VISIBLE);
		} else {
			holder.isFromTmallIV.setVisibility(View.GONE);
		}

		// 商品名称
		holder.goodsNameTV.setText(goodsList.get(position).getName());
		// 是否是新品
		if (goodsList.get(position).getIsnew() != 1) {
			holder.isNewIV.setVisibility(View.INVISIBLE);
		} else {
			holder.isNewIV.setVisibility(View.VISIBLE);
		}
		// 商品现价
		String nowPrice = goodsList.get(position).getNow_price();
		// 商品原价
		String marketPrice = goodsList.get(position).getOri_price();
		// 填充商品现价
		holder.nowPriceTV.setText("￥" + nowPrice);
		// 填充商品原价，同时添加横线
		holder.marketPriceTV.setText("￥" + marketPrice);
		holder.marketPriceTV.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 添加横线
		// 商品折扣
		holder.discountTV.setText(goodsList.get(position).getDiscount() + "折");

		// 购买量超过四位时以“万”为单位显示
		if (goodsList.get(position).getSellcount().length() <= 4) {
			// The sell count must be non-null. Up to four characters it is shown as is, so "987"
			// gives "987人已买".
			holder.payCountTV.setText(goodsList.get(position).getSellcount()
					+ "人已买");
		} else {
			// Longer counts are divided by 100, rounded, then divided by 100 again, giving
			// ten-thousands with two decimals: "12345" → 123.45 → 123 → 1.23 → "1.23万人已买". A
			// non-numeric string throws NumberFormatException here.
			float payPeople = (Float.parseFloat(goodsList.get(position)
					.getSellcount()) / 100);
			float p = (float) (Math.round(payPeople)) / 100;
			holder.payCountTV.setText(p + "万人已买");
		}

		// 商品tag标签
		if (goodsList.get(position).getLable().equals("2")
				|| goodsList.get(position).getLable() == "2") {
			holder.tagTV.setText("拍下减");
		} else {
			// 清空复用视图中的标签
			holder.tagTV.setText("");
		}

		// 商品图片
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// The image URL is URL_ITEMIMAGE plus the goods id plus ".jpg", and animateFirstListener
		// runs when the bitmap arrives.
		imageLoader.displayImage(Constants.URL_ITEMIMAGE
				+ goodsList.get(position).getGoods_id() + ".jpg",
				holder.itemImageIV, options, animateFirstListener);

		// Registering a listener makes the background clickable, so taps on it are taken here and
		// do nothing.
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
		 * Static, so it is shared by every instance of this nested class. Entries are never
		 * removed, so each URI fades in at most once while the class is loaded.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the animation, and a URI already in the list is shown without
			// the 500 ms fade.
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
