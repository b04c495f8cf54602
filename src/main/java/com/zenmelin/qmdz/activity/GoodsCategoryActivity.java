/*
 * Shows twelve goods categories in a grid, each cell an icon and a label, and sends taps to other
 * screens. The category grid opens a single-category screen with the tapped index, and the header
 * buttons go to the home screen, search or a capped-price list. findViews must run before init and
 * setListeners, because both use the views it looks up. Grid taps, header taps and the back key
 * all reuse the one intent field. Page analytics start in onResume and end in onPause under the
 * same TAG.
 */
package com.zenmelin.qmdz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.BaseActivity;
import com.zenmelin.qmdz.utils.CommonUtils;
import com.zenmelin.qmdz.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class GoodsCategoryActivity extends BaseActivity 
{
	private static final String TAG = "GoodsCategoryActivity";
	private GridView gridview;
	private LinearLayout searchLL;
	private ImageButton backArrowIV;
	//title---recommend,tomorrow,9.9buy,20buy
	private LinearLayout buy9p9ll, buy20ll, recommendLL, tomorrowLL;

	/**
	 * Parallel to names: entry i of icons and entry i of names both describe grid cell i. The
	 * adapter counts cells from names.length, so this array needs at least as many entries, or
	 * getView fails on the last cells.
	 */
	private static final int[] icons = new int[] { R.drawable.m0_home, R.drawable.m1_nvzhuang, R.drawable.m2_weiyi, R.drawable.m3_hua,
			R.drawable.m4_muying, R.drawable.m5_xiebao, R.drawable.m6_shipin, R.drawable.m7_canyin, R.drawable.m8_shuma, R.drawable.m9_meizhuang, R.drawable.m10_wenti, R.drawable.m11_xiemao };
	/**
	 * The grid position doubles as the category number sent on. Tapping the first cell (position
	 * 0) sends category 0 with names[0] as the title.
	 */
	private static final String[] names = { "全部", "女装", "男装", "居家", "母婴", "鞋包", "配饰", "美食", "数码", "美妆", "文体", "中老年" };
	@Override
	protected void findViews() 
	{
		// The layout has to be set before the lookups below, or findViewById finds nothing.
		setContentView(R.layout.activity_goods_category);
		gridview = (GridView) findViewById(R.id.gridview);
		searchLL = (LinearLayout) findViewById(R.id.ll_search);
		backArrowIV = (ImageButton) findViewById(R.id.ib_back_arrow);
		buy9p9ll = (LinearLayout) findViewById(R.id.ll_buy9p9);
		buy20ll = (LinearLayout) findViewById(R.id.ll_buy20);
		recommendLL = (LinearLayout) findViewById(R.id.ll_recommend);
		tomorrowLL = (LinearLayout) findViewById(R.id.ll_tomorrow);
	}
	
	@Override
	protected void init() 
	{
		// The adapter is built from the activity, so it uses this activity's context to inflate
		// cells.
		gridview.setAdapter(new GridviewAdapter(this));
	}

	@Override
	protected void setListeners() 
	{
		// A single listener serves all six header views and tells them apart by view id.
		ButtonListener buttonListener = new ButtonListener();
		buy9p9ll.setOnClickListener(buttonListener);
		buy20ll.setOnClickListener(buttonListener);
		recommendLL.setOnClickListener(buttonListener);
		tomorrowLL.setOnClickListener(buttonListener);
		searchLL.setOnClickListener(buttonListener);
		backArrowIV.setOnClickListener(buttonListener);
		
		// Every case from 0 to 11 starts SingleCategoryActivity with "category" set to the
		// position and "title" set to names[position]. For example, position 4 sends category 4
		// and the fifth name. A position outside 0 to 11 matches no case and does nothing.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
			      switch (position) 
			      {
					case 0:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						// This flag stops the window animation when the category screen opens.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("title", names[position]);
						intent.putExtra("category", position);
						startActivity(intent);
						// Only position 0 logs the name as well as the index, and position 3 logs
						// nothing.
						LogUtils.e(TAG, position+"........."+names[position]);
						break;
						
					case 1:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						LogUtils.e(TAG, position+"");
						break;
						
					case 2:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						LogUtils.e(TAG, position+"");
						break;
						
					case 3:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						break;
						
					case 4:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						LogUtils.e(TAG, position+"");
						break;
						
					case 5:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						LogUtils.e(TAG, position+"");
						break;
						
					case 6:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						LogUtils.e(TAG, position+"");
						break;
						
					case 7:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						LogUtils.e(TAG, position+"");
						break;
						
					case 8:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						LogUtils.e(TAG, position+"");
						break;
						
					case 9:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						LogUtils.e(TAG, position+"");
						break;
						
					case 10:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						LogUtils.e(TAG, position+"");
						break;
						
					case 11:
						intent = new Intent(GoodsCategoryActivity.this, SingleCategoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("category", position);
						intent.putExtra("title", names[position]);
						startActivity(intent);
						LogUtils.e(TAG, position+"");
						break;
						
			      }
				
			}
		});
		
	}

	/**
	 * This field is shared by the grid, the header buttons and the back key. Each path assigns a
	 * new Intent before it calls startActivity.
	 */
	Intent intent = new Intent();
	class ButtonListener implements View.OnClickListener 
	{
		Bundle bundle = new Bundle();
		@Override
		public void onClick(View v) 
		{
			// The two cases that start HomeActivity from a header button, the back arrow and the
			// three "target" cases, also finish this screen. Search and the 20-cap list leave it
			// on the back stack, so returning from them comes back here.
			switch (v.getId()) 
			{
			// back to homeactivity
			case R.id.ib_back_arrow:
					intent = new Intent(GoodsCategoryActivity.this,HomeActivity.class);
					startActivity(intent);
					finish();
					// This is called after finish so that no exit animation plays for this screen.
					overridePendingTransition(0, 0);
					break;
		
			case R.id.ll_search:
					// Search is started through the shared helper and not with the intent field.
					CommonUtils.launchActivity(GoodsCategoryActivity.this, SearchActivity.class);
					break;
					
				case R.id.ll_buy9p9:
					intent = new Intent(GoodsCategoryActivity.this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// The "target" extra is an int for HomeActivity: 1 here, 2 for recommend and 3
					// for tomorrow.
					intent.putExtra("target", 1);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					break;
					
				case R.id.ll_buy20:
					intent = new Intent(GoodsCategoryActivity.this, GoodsSingleActivity.class);
					// The capped-price list gets its header text in "bigtitle" and a relative
					// query in "themeurl". Only this button opens GoodsSingleActivity.
					intent.putExtra("bigtitle", "20封顶");
					intent.putExtra("themeurl", "data?zq=3");
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					break;
					
				case R.id.ll_recommend:
					intent = new Intent(GoodsCategoryActivity.this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("target", 2);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					break;
					
				case R.id.ll_tomorrow:
					intent = new Intent(GoodsCategoryActivity.this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("target", 3);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					break;
			}
		}

	}

	 @Override  
	protected void onResume() 
	 {  
	    	super.onResume();  
	    	// This pairs with onPageEnd in onPause, so a visit to this page is counted from resume
	    	// to pause under TAG.
	    	MobclickAgent.onPageStart(TAG);  
	    	MobclickAgent.onResume(this);  
	  }  
	 public void onPause()
	 {  
	        super.onPause();  
	        MobclickAgent.onPageEnd(TAG);  
	        // Each onResume report is matched here by onPause, which keeps the session timing
	        // balanced.
	        MobclickAgent.onPause(this);
	  }
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			// Only the press of the back key is handled here. It opens HomeActivity and closes
			// this screen without animation. The method returns false for every key, so it never
			// reports the event as consumed.
			if(event.getAction() == KeyEvent.ACTION_DOWN)
	        {    
	            switch(keyCode)
	            {
	            	case KeyEvent.KEYCODE_BACK:
	            		this.intent =  new Intent(GoodsCategoryActivity.this, HomeActivity.class);
	            		startActivity(intent);
	 					finish();
	 					overridePendingTransition(0, 0);
	            		break;
	            }
	        }
			return false;
		}
	
   /*
     * The icon for categroy and title for category
     */
	public class GridviewAdapter extends BaseAdapter {
		private Context context;

		public GridviewAdapter(Context c) {
			this.context = c;
		}

		@Override
		public int getCount() {
			// The cell count follows names, which sets the 12 positions the click switch handles.
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			// The click handler works from the position alone, so these item lookups are not
			// needed to route a tap.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so every call inflates a new cell from item_gridview.
			View view = View.inflate(context, R.layout.item_gridview, null);
			TextView tv_name = (TextView) view.findViewById(R.id.itemText);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.itemImage);
			// getResources is the enclosing activity's, and the icon and the label come from the
			// same index.
			iv_icon.setImageDrawable(getResources().getDrawable(icons[position]));
			tv_name.setText(names[position]);
			return view;
		}
	}
	
}
