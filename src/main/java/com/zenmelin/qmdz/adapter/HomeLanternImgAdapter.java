/*
 * Feeds the home carousel. getCount reports a near-endless count so the gallery can keep moving
 * forward, and every position is folded back onto imgList by remainder. getView reuses a passed
 * ImageView or builds one that fills the gallery cell, then has the shared ImageLoader fetch the
 * picture with the placeholder and caching options built once in the constructor.
 */
package com.zenmelin.qmdz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.bean.LanternImageBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 首页轮播图。图片循环重复，位置对图片数取余即为图片序号
 */
public class HomeLanternImgAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<LanternImageBean> imgList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public HomeLanternImgAdapter(Context context, ArrayList<LanternImageBean> imgList) {
		this.mContext = context;
		this.imgList = imgList;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_banner_image)
				.showImageForEmptyUri(R.drawable.default_banner_image)
				.showImageOnFail(R.drawable.default_banner_image)
				.cacheInMemory(true).cacheOnDisc(true)
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		// 无图片时为空，否则无限循环
		return imgList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 images, position 7 gives 7 % 3 = 1, the second image; with an empty list
		// the remainder would divide by zero, which getCount returning 0 keeps from being asked.
		return imgList.get(position % imgList.size());
	}

	@Override
	public long getItemId(int position) {
		// Ids are the raw looping positions, so the same picture has a different id on each lap.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		// Uses the same remainder mapping as getItem; the default banner drawable shows while
		// loading, for an empty URI and on failure.
		imageLoader.displayImage(imgList.get(position % imgList.size()).getImg(), imageView, options);
		return imageView;
	}
}
