/*
 * Shows a goods item's page in a WebView with back, forward, favourite and share buttons.
 * findViews reads the GoodsInfoBean passed in the intent, marks the favourite icon from the local
 * favourites table, and derives the share title, text, link and image address. init then
 * configures and loads the WebView and registers the share platforms and the content built from
 * those fields. The field hit is set only in shouldOverrideUrlLoading, and both the back button
 * state and the hardware back key check it before going back in history.
 */
package com.zenmelin.qmdz.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.BaseActivity;
import com.zenmelin.qmdz.base.Constants;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.db.DBFavouriteDao;
import com.zenmelin.qmdz.utils.CommonUtils;
import com.zenmelin.qmdz.utils.PromptManager;
import com.zenmelin.qmdz.widget.CustomShareBoard;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "WebViewActivity";
	
	/**
	 * url holds the share link built in findViews; lastUrl is written only when the back button is
	 * tapped.
	 */
	private String url,lastUrl;
	
	/** 返回按钮*/
	private ImageButton back;
	/** 上一页的按钮*/
	private ImageButton backBefore;
	/** 下一页按钮*/
	private ImageButton backAfter;
	/** 收藏按钮*/
	private ImageButton favourite;
	/** 分享按钮*/
	private ImageButton share;
	/** webView*/
	private WebView mWebView;
	/** 加载时的进度条*/
	private ProgressBar loadingPB;
	/** 存储相关的目录*/
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	/** 是否允许点击返回*/
	private WebView.HitTestResult hit;
	/** 商品的详情*/
	private GoodsInfoBean goodsInfoBean;
	
	private DBFavouriteDao mDBUtil;
	
	//友盟----------------------------
	/** 友盟*/
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/** 分享的标题*/
	private String title;
	/** 分享的内容*/
	private String content;
	/** 分享商品的图片*/
	private String imageUrl;
	//---------------友盟--------------
	
	@Override
	protected void findViews() {
		setContentView(R.layout.activity_webview);
		mDBUtil = new DBFavouriteDao(WebViewActivity.this);
		back = (ImageButton) findViewById(R.id.ib_back);
		loadingPB = (ProgressBar)findViewById(R.id.pb_loading);
		backBefore = (ImageButton) findViewById(R.id.ib_back_before);
		backAfter = (ImageButton) findViewById(R.id.ib_back_after);
		favourite = (ImageButton) findViewById(R.id.ib_favourite);
		share = (ImageButton) findViewById(R.id.ib_share);
		mWebView = (WebView) findViewById(R.id.web);
		

		// The intent must carry a GoodsInfoBean under "goodsinfo", because the id lookup on the
		// next line dereferences it without a null check.
		goodsInfoBean = (GoodsInfoBean) getIntent().getSerializableExtra("goodsinfo");
		
		// Goods that are already saved start with the selected favourite icon; otherwise the icon
		// from the layout stays.
		if (mDBUtil.queryByid(goodsInfoBean.getGoods_id())) {
			
			favourite.setImageDrawable(getResources().getDrawable(R.drawable.webview_favorite_select));
			
		}
		
		//友盟信息---------------------------------------------------
		this.title = goodsInfoBean.getName();
		this.content = "我在全民打折网发现了一个超值商品，全场包邮，请速来围观哦~";
		// The share link is WAP_IP followed by the goods tiny value, and the image address is
		// URL_ITEMIMAGE followed by the goods id and ".jpg".
		this.url = Constants.WAP_IP + goodsInfoBean.getTiny();
		this.imageUrl = Constants.URL_ITEMIMAGE + goodsInfoBean.getGoods_id() + ".jpg";
		//---------------------------------------------------
	}

	@Override
	protected void init() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// The database and the app cache share one directory, webcache, under the app's private
		// files directory.
		String cacheDirPath = getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;
		mWebView.getSettings().setDatabasePath(cacheDirPath);
		mWebView.getSettings().setAppCachePath(cacheDirPath);
		mWebView.getSettings().setAppCacheEnabled(true);

		mWebView.loadData("", "text/html", null);
		mWebView.loadUrl("javascript:alert(injectedObject.toString())");

		// Here url is still the share link field; the local url declared further down shadows it
		// only from that point on.
		String temp = "<html><body bgcolor=\"black\"> <br/><embed src=\"" + TextUtils.htmlEncode(url) + "\" width=\"100%\" height=\"90%\" scale=\"noscale\" type=\"application/x-shockwave-flash\"> </embed></body></html>";
		String mimeType = "text/html";
		String encoding = "utf-8";
		mWebView.loadDataWithBaseURL("null", temp, mimeType, encoding, "");
		
		
        mWebView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress) {
            	
            	// Activity progress runs from 0 to 10000, so the 0 to 100 page progress is scaled
            	// by 100; for example, 45 percent becomes 4500.
            	WebViewActivity.this.setProgress(progress * 100);

                if (progress == 100){
                	loadingPB.setVisibility(View.GONE);
					// Back is enabled only when history exists and a link has been followed
					// through shouldOverrideUrlLoading, which is what sets hit.
					if (mWebView.canGoBack() && (hit != null)) {
						backBefore.setClickable(true);
						backBefore.setImageResource(R.drawable.webview_before);
					}else{
						backBefore.setClickable(false);
						backBefore.setImageResource(R.drawable.webview_before_unclick);
					}
					// Forward depends on history alone, not on hit.
					if (mWebView.canGoForward()) {
						backAfter.setClickable(true);
						backAfter.setImageResource(R.drawable.webview_after);
					}else{
						backAfter.setClickable(false);
						backAfter.setImageResource(R.drawable.webview_after_unclick);
					}
                }
				super.onProgressChanged(view, progress);
            }

        });
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The loading bar is shown at each page start and hidden again when progress
				// reaches 100.
				loadingPB.setVisibility(View.VISIBLE);
				  super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Records the hit test result, which the back checks rely on, then loads the link
				// in this same WebView. Returning true stops the system from opening it elsewhere.
				hit = view.getHitTestResult();
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				super.onFormResubmission(view, dontResend, resend);
			}
			
		});
		// The page address comes from the bean's url, separate from the share link built in
		// findViews.
		String url = this.goodsInfoBean.getUrl();
		PromptManager.showTestToast(this, this.goodsInfoBean.getName()+url);
		// lastUrl is still null during init(), so the page loads whenever getUrl() returned a
		// non-null value.
		if (lastUrl != url) {
			mWebView.loadUrl(url);
		}
		
		//-----------------友盟------------------
		// 配置需要分享的相关平台
        configPlatforms();
        // 设置分享的内容
        setShareContent();
        //----------------友盟-------------------
	}

	@Override
	protected void setListeners() {
		backBefore.setOnClickListener(this);
		backAfter.setOnClickListener(this);
		back.setOnClickListener(this);
		favourite.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back://返回按钮
			finish();
			overridePendingTransition(0, 0);
			PromptManager.showTestToast(this, "回到列表");
			break;
		case R.id.ib_back_before://上一页
			// The current address is saved before going back, so lastUrl holds the page that was
			// shown when back was tapped.
			lastUrl = mWebView.getUrl();
			mWebView.goBack();
			PromptManager.showTestToast(this, "上一页");
			break;
		case R.id.ib_back_after://下一页
			mWebView.goForward();
			PromptManager.showTestToast(this, "下一页");
			break;
		case R.id.ib_favourite://收藏
			PromptManager.showTestToast(this, "收藏");
			// Toggles by membership: a stored id is deleted and the icon cleared, while an unknown
			// one is inserted with the whole bean and the icon selected.
			if (mDBUtil.queryByid(goodsInfoBean.getGoods_id())) {
				mDBUtil.deleteByID(goodsInfoBean.getGoods_id());
				favourite.setImageDrawable(getResources().getDrawable(R.drawable.webview_favorite_normal));
			}else{
				mDBUtil.Insert(goodsInfoBean);
				favourite.setImageDrawable(getResources().getDrawable(R.drawable.webview_favorite_select));
			}
			break;
		case R.id.ib_share://分享
			
			postShare();
			PromptManager.showTestToast(this, "分享");
			break;

		default:
			break;
		}
	}
	
	private void postShare() {

		CustomShareBoard shareBoard = new CustomShareBoard(WebViewActivity.this);
		
		// The board is anchored to the bottom of the window and lifted by 48 dp, converted to
		// pixels for this screen.
		shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, CommonUtils.dip2px(WebViewActivity.this, 48));
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// Back key presses are consumed. They step back through followed links while history
		// exists and hit is set, and otherwise close the activity. Any other key or action returns
		// false without calling the superclass.
		boolean ret = true;
		
		if (event.getAction() ==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (mWebView.canGoBack() && (hit != null)) {
					mWebView.goBack();//返回上一层超链接
					return ret;
			}else{
				finish();
			}
			
		}else{
			ret = false;
		}
		
		return ret;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    /** SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 设置分享的内容
	 */
	private void setShareContent(){
		// 新浪微博 单独设置
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.setShareContent("全民打折");
        // One image built from imageUrl is reused by every platform below except SMS.
        UMImage urlImage = new UMImage(this, imageUrl);
		// 微信------------------------------------------------
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);
        
        // 朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareContent(content);
        circleMedia.setTargetUrl(url);
        circleMedia.setShareMedia(urlImage);
        mController.setShareMedia(circleMedia);
        
        // 设置QQ空间分享内容
        UMImage qzoneImage = new UMImage(WebViewActivity.this, imageUrl);
        qzoneImage.setTargetUrl(imageUrl);
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(content);
        qzone.setTargetUrl(url);
        qzone.setTitle(title);
        qzone.setShareMedia(urlImage);
        mController.setShareMedia(qzone);
       
        // QQ分享------------------------------------------------------
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        qqShareContent.setShareMedia(urlImage);
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);
        // QQ分享----------------------------------------------------
        
        // 设置短信分享内容
        SmsShareContent sms = new SmsShareContent();
        // SMS gets plain text only: the title, the message and the link joined by CRLF line
        // breaks.
        sms.setShareContent("来自"+title+"\r\n"+content+"\r\n"+url);
        mController.setShareMedia(sms);
        
        // 新浪微博--------------------------------------------------
        SinaShareContent sinaContent = new SinaShareContent();
        // The Weibo text joins the title, a double dash, the message and the link, with no space
        // before the link.
        sinaContent.setShareContent(title+"--"+content+url);
        sinaContent.setShareMedia(urlImage);
        mController.setShareMedia(sinaContent);
        // 新浪微博--------------------------------------------------
        
	}
	
	/**
	 * 配置分享平台参数</br>
	 */
	private void configPlatforms() {
		// 添加 QQ、QZone
		addQQQZonePlatform();
		// 添加微信、微信朋友圈
		addWXPlatform();
		addSMS();
	}
	/**
	 * @功能描述 : 添加短信平台</br>
	 */
	private void addSMS() {
		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}
	
	/**
	 * @功能描述 : 添加微信平台分享</br>
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		// This second handler, built with the same credentials, is marked for the friends circle
		// target.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加QQ和QQ空间平台支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		// The QQ and QZone handlers are built from the same app id and key.
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

}
