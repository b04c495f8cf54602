/*
 * A themed dialog with a title and OK and cancel buttons from R.layout.dialog_custom. onCreate
 * inflates the layout and binds the views, and every button click is handed to the listener given
 * at construction, which tells the buttons apart by view id and decides whether to dismiss.
 */
package com.zenmelin.qmdz.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmelin.qmdz.R;

public class DialogCustom extends Dialog implements
		android.view.View.OnClickListener
{
	/* 监听类 */
	private DialogCustomListener listener;

	/* 标题 */
	private String title;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme
	 * @param listener
	 * @param title
	 */
	public DialogCustom(Context context, int theme,
			DialogCustomListener listener, String title)
	{
		super(context, theme);
		this.listener = listener;

		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);
		initViews();
	}

	/**
	 * 初始化各控件
	 */
	private void initViews()
	{
		TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
		Button dialogCancel = (Button) findViewById(R.id.dialog_button_cancel);
		Button dialogOK = (Button) findViewById(R.id.dialog_button_ok);

		dialogTitle.setText(title);

		dialogCancel.setOnClickListener(this);
		dialogOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Called without a null check, so the listener passed in must not be null.
		listener.onClick(v);
	}

	public interface DialogCustomListener
	{
		public void onClick(View v);
	}
}
