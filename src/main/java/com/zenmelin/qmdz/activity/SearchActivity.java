/*
 * Lets the user type a search keyword or pick one from a saved history, then opens
 * SearchResultActivity with that keyword. The history is kept in private SharedPreferences as one
 * string under the key "history", with keywords joined by '$'. getSPCache reads that string into
 * historyString, splits it into split, and builds a fresh adapter from it, so init must call it
 * before the list gets its adapter. The search button's label also acts as state. The text watcher
 * switches it depending on whether the trimmed input is blank, and the click handler saves and
 * navigates only when it shows the search label. Picking a history row or pressing the button
 * closes this screen with no transition animation.
 */
package com.zenmelin.qmdz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.BaseActivity;
import com.zenmelin.qmdz.utils.LogUtils;

public class SearchActivity extends BaseActivity
{
	private ImageButton searchClearIB;
	private TextView searchBtnTV;
	private EditText searchET;
	private TextView clearHistoryTV;
	private ListView searchHistoryLV;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * Raw stored history, or null when nothing is saved yet; for example "shoes$bag".
	 */
	private String historyString;
	private Intent intent;
	private ArrayAdapter<String> adapter;
	/**
	 * Parsed history entries in stored order; adapter rows are added in the same order, so a row
	 * position indexes this array.
	 */
	private String[] split;

	@Override
	protected void findViews()
	{
		setContentView(R.layout.activity_search);
		searchBtnTV = (TextView) findViewById(R.id.tv_search_button);
		searchHistoryLV = (ListView) findViewById(R.id.lv_search_history);
		searchET = (EditText) findViewById(R.id.et_search);
		searchClearIB = (ImageButton) findViewById(R.id.ib_clear_search);
		clearHistoryTV = (TextView) findViewById(R.id.tv_clear_search_history);
	}

	@Override
	protected void init()
	{
		sp = getSharedPreferences("history", MODE_PRIVATE);
		// 根据被点击的关键词展示搜索界面,减少用户再次输入的时间
		intent = getIntent();
		String lastKeyWord = intent.getStringExtra("lastkeyword");
		searchET.setText(lastKeyWord);
		// With no keyword passed the box stays empty; otherwise the caret goes to the end, the
		// clear button shows and the label becomes search.
		if (lastKeyWord != null)
		{
			searchET.setSelection(lastKeyWord.length());
			searchClearIB.setVisibility(View.VISIBLE);
			searchBtnTV.setText("搜索");
		}
		// 获取缓存数据
		getSPCache();
		// 设置Adapter
		searchHistoryLV.setAdapter(adapter);

	}

	// 获取SP缓存数据
	private void getSPCache()
	{
		// Each call builds a new adapter, so callers must hand it to the ListView again
		// afterwards, as the clear-history handler does.
		edit = sp.edit();
		historyString = sp.getString("history", null);
		System.err.println(historyString + "+++++++++++++");
		adapter = new ArrayAdapter<String>(this, R.layout.item_search_history);
		if (historyString != null)
		{
			// split takes a regex, so '$' must be escaped; "shoes$bag" gives ["shoes", "bag"].
			split = historyString.split("\\$");
			for (int i = 0; i < split.length; i++)
			{
				adapter.add(split[i]);
			}
		}
	}

	@Override
	protected void setListeners()
	{
		// 设置listview的item点击监听
		searchHistoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, SearchResultActivity.class);
				// Valid only while split and the adapter come from the same getSPCache call.
				intent.putExtra("keyword", split[position]);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
				// 去除转场动画
				SearchActivity.this.overridePendingTransition(0, 0);
			}
		});

		// 设置输入框监听
		TextWatcher watcher = new TextWatcher()
		{
			// 判断内容是否为空
			private void isNotNull(CharSequence s)
			{
				// Whitespace-only input counts as empty, so the clear button hides and the label
				// switches away from search.
				if (s.toString().trim().length() == 0)
				{
					searchBtnTV.setText("取消");
					searchClearIB.setVisibility(View.GONE);
				} else
				{
					searchClearIB.setVisibility(View.VISIBLE);
					searchBtnTV.setText("搜索");
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				isNotNull(s);
			}

			// 输入框字符改变前的回调
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				isNotNull(s);
			}

			// 输入框字符发生变化完成后的回调
			@Override
			public void afterTextChanged(Editable s)
			{
				isNotNull(s);
			}
		};
		// 注册监听器
		searchET.addTextChangedListener(watcher);
		// 清空输入框按钮监听器
		searchClearIB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the text fires the watcher, which hides this button and resets the
				// label.
				searchET.setText(null);
			}
		});

		// 清空搜索历史记录TV监听
		clearHistoryTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 清空缓存
				edit.remove("history");
				// commit writes synchronously, so the reload below reads null and builds an empty
				// adapter.
				edit.commit();
				// 重新获取缓存数据
				getSPCache();
				adapter.notifyDataSetChanged();
				// 重新设置Adapter
				searchHistoryLV.setAdapter(adapter);
			}
		});

		// 搜索
		searchBtnTV.setOnClickListener(new View.OnClickListener()
		{
			// Lives as long as this listener, so text appended here builds on text from earlier
			// clicks.
			private StringBuilder sb = new StringBuilder();

			@Override
			public void onClick(View v)
			{
				// 取出按钮文本
				String btnContent = searchBtnTV.getText().toString();
				if (btnContent != null && btnContent == "搜索")
				{
					// 判断之前的搜索记录是否存在
					if (historyString == null)
					{
						// With no stored history, the saved value is just the trimmed keyword.
						historyString = searchET.getText().toString().trim();
						sb = sb.append(historyString);
					} else
					{
						sb = sb.append(historyString);
						LogUtils.e("!!!!!!!!!!!!!", historyString);
						// Reloads split from the stored string so the duplicate check sees every
						// saved keyword.
						getSPCache();
						// 比对最新搜索关键字和历史中同样关键字,相同则不插入搜索历史
						if (!isExist(split, searchET.getText().toString().trim()))
						{
							// The new keyword goes in front, so the list shows newest first;
							// stored "bag" plus new "shoes" becomes "shoes$bag".
							sb.insert(0, searchET.getText().toString().trim() + "$");// 从0位置插入字符
						}
					}
					// 存入SharedPreference缓存
					edit.putString("history", sb.toString());
					edit.commit();
					// 跳转到搜索结果页面
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this, SearchResultActivity.class);
					intent.putExtra("keyword", searchET.getText().toString().trim());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
				// 关闭当前Activity
				finish();
				// 去除转场动画
				SearchActivity.this.overridePendingTransition(0, 0);
			}

		});

	}

	/**
	 * 比较数组中是否含某个指定值出现
	 * 
	 * @param array
	 *            比较的数组
	 * @param e
	 *            比较的元素
	 * @return 存在时返回true
	 */
	public boolean isExist(String[] array, String e)
	{
		// Linear scan with equals, so every element must be non-null; entries from String.split
		// never are.
		boolean isArrValueExist = false;
		for (String element : array)
		{
			if (element.equals(e))
			{
				isArrValueExist = true;
				break;
			}
		}
		return isArrValueExist;
	}

}
