/*
 * Shows short feedback to the user through static helpers: a custom toast pinned near the top of
 * the screen, a two-button dialog offering to open the system settings when there is no network,
 * and a blocking loading dialog. The toast helpers share one static Toast and cancel the previous
 * one before showing a new one, so rapid calls replace messages rather than queue them.
 * showProgressDialog and closeProgressDialog share the aDialog field, so closing only affects the
 * dialog most recently shown, and closing with none shown does nothing.
 */
package com.zenmelin.qmdz.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.widget.DialogCustom;

public class PromptManager
{
	/**
	 * Loading dialog most recently created by showProgressDialog; null until the first call and
	 * not cleared when closed.
	 */
	private static AlertDialog aDialog;
	
	/**
	 * No-network dialog from the latest showNetNullDialog call; each call replaces it.
	 */
	private static DialogCustom dialog;

	
	/* 显示Toast */
	private static Toast toast;
	
	/* 是否显示Toast */
	private static final boolean isShow = false;
	
	private static Toast mToast;
	
	 /**
	  * Message view of the layout inflated by the latest toast call, overwritten each time.
	  */
	 private static TextView textView;

	
	/**
	 * 常用的Toast提示
	 */
	public static void commonToast(Context context, String msg)
	{
		// Cancelling first hides a toast still on screen, so the new message appears at once
		// instead of waiting behind it.
		if(toast != null)
		{

			
			toast.cancel();
			
			
		}

			// A fresh layout is inflated on each call; with a null parent its root layout params
			// are not applied, hence the explicit width set below.
			View layout = LayoutInflater.from(context).inflate(R.layout.mytoast_textview, null);
			 
			LinearLayout layoutLL = (LinearLayout) layout.findViewById(R.id.ll_toast);
			  
			// Full window width, so the toast stretches across the screen whatever the message
			// length.
			LinearLayout.LayoutParams params =            
					new LinearLayout.LayoutParams(CommonUtils.getWindowWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);              
			layoutLL.setLayoutParams(params);   
			
			textView=(TextView)layout.findViewById(R.id.textview);
			
			toast = new Toast(context);
			
			textView.setText(msg);
			
			 toast.setDuration(Toast.LENGTH_SHORT);
			 
				// Anchored to the top edge, 48 dp down, converted to pixels by dip2px for the
				// device density.
				toast.setGravity(Gravity.TOP, 0, CommonUtils.dip2px(context, 48));
				
				toast.setDuration(Toast.LENGTH_SHORT);
	
			 toast.setView(layout);
			 
			 toast.show();

		

	}
	
	/**
	 * 常用的Toast提示
	 */
	public static void commonToast1(Context context, String msg)
	{

		View layout = LayoutInflater.from(context).inflate(R.layout.mytoast_textview, null);
		 
		LinearLayout layoutLL = (LinearLayout) layout.findViewById(R.id.ll_toast);
		  
		LinearLayout.LayoutParams params =            
				new LinearLayout.LayoutParams(CommonUtils.getWindowWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);              
		layoutLL.setLayoutParams(params);   
		
		textView=(TextView)layout.findViewById(R.id.textview);
		// Both branches build a new Toast around the new layout; the else branch only adds
		// cancelling the one still showing.
		if(toast==null){
			toast = new Toast(context);
			
			textView.setText(msg);
			
			 toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, CommonUtils.dip2px(context, 48));
				
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
		}else{
			toast.cancel();
			toast = new Toast(context);
		
			
			textView.setText(msg);
			 toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, CommonUtils.dip2px(context, 48));
				toast.setDuration(Toast.LENGTH_SHORT);
		
			 toast.setView(layout);
		}
		
		 toast.show();

}
	
	/**
	 * Same flow as commonToast1, but the toast sits 88 dp below the top edge.
	 */
	public static void commonToast88(Context context, String msg)
	{

		View layout = LayoutInflater.from(context).inflate(R.layout.mytoast_textview, null);
		 
		LinearLayout layoutLL = (LinearLayout) layout.findViewById(R.id.ll_toast);
		  
		LinearLayout.LayoutParams params =            
				new LinearLayout.LayoutParams(CommonUtils.getWindowWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);              
		layoutLL.setLayoutParams(params);   
		
		textView=(TextView)layout.findViewById(R.id.textview);
		if(toast==null){
			toast = new Toast(context);
			
			textView.setText(msg);
			
			 toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, CommonUtils.dip2px(context, 88));
				
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
		}else{
			toast.cancel();
			toast = new Toast(context);
		
			
			textView.setText(msg);
			 toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, CommonUtils.dip2px(context, 88));
				toast.setDuration(Toast.LENGTH_SHORT);
		
			 toast.setView(layout);
		}
		
		 toast.show();

}
	
	
	public static void showTestToast(Context mContext, String msg)
	{
	}
	
	/**
	 * 显示无网络的对话框
	 * @param context
	 */
	public static void showNetNullDialog(final Context context)
	{
		// The listener dismisses the dialog its buttons belong to, even after a later call to this
		// method has put another dialog in the static field.
		final DialogCustom[] shown = new DialogCustom[1];
		// The listener reads shown[0], which is filled in this same statement before the dialog
		// can receive any click.
		dialog = shown[0] = new DialogCustom(context, R.style.MyDialog, new DialogCustom.DialogCustomListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.dialog_button_ok:
					//系统API大于10,使用该Action
					Intent intent;
					// Above API 10 the generic settings screen is opened; on older systems the
					// wireless settings activity of the settings app is started by explicit
					// component.
					if(android.os.Build.VERSION.SDK_INT > 10) 
					{
						intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					} 
					else 
					{
						intent = new Intent();
						ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					context.startActivity(intent);
					
					shown[0].dismiss();
					break;
				case R.id.dialog_button_cancel:
					shown[0].dismiss();
					break;
				default:
					break;
				}
			}
		}, "无网络，是否立即设置");
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
            	
            }
        });
		// Set before show; onCreate, run during show, sets the same layout again and then binds
		// the title and buttons.
		dialog.setContentView(R.layout.dialog_custom);
		dialog.show();
	}
	
	
	
	/**
	 * 显示进度条
	 * @param context
	 */
	public static void showProgressDialog(Context context)
	{
		// The one shown before is closed, as it is no longer tracked once replaced.
		closeProgressDialog();
		// Not cancelable, so back presses and outside taps leave it up until closeProgressDialog
		// dismisses it.
		aDialog = new AlertDialog.Builder(context).create(); 
		aDialog.setCancelable(false);
		
		android.view.View layout= android.view.View.inflate(context, R.layout.include_layout_loading, null);
		aDialog.setView(layout, -1, -1, -1, -1);
		aDialog.setInverseBackgroundForced(true);
		aDialog.show();
	}
	
	/**
	 * 关闭进度条
	 */
	public static void closeProgressDialog()
	{
		// The isShowing check makes repeated calls, or calls before any show, do nothing.
		if(aDialog != null && aDialog.isShowing())
		{
			aDialog.dismiss();
		}
	}
}
