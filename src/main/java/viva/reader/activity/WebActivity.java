/*
 * Shows a web page in a JavaScript-enabled, zoomable WebView. The URL comes from the "url" extra
 * and an optional header from the "title" extra. Back and forward buttons are re-enabled from the
 * WebView's history after each page finishes. A static flag set through setIfAd makes the next
 * finished page count an advertisement task 300 ms later. Links ending in ".apk" go to an external
 * ACTION_VIEW intent, and any URL containing "viva:action:close" closes the page. The two static
 * invoke overloads do not start this activity; they pass a URL to GetAd.forwardAdDetailFromApp
 * together with a share callback that fills a ShareModel with fallbacks and opens AdShareActivity.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solnorix.listeners.OnAppShareListener;

import viva.reader.R;
import viva.reader.ad.AdShareActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.util.CommonUtils;

/**
 * Class comment: 网页浏览页面
 */
public  class WebActivity extends BaseFragmentActivity implements View.OnClickListener {
	private WebView mWebView;
	private TextView title;
	private ViewGroup mProgressBarContainer;
	public static final String KEY_URL = "url";
	private TextView btnLeft;
	private TextView btnRight;
	private TextView btnRefersh;
	/**
	 * Static, so it is shared by every instance and outlives any one activity. The first page to
	 * finish after setIfAd(true) consumes it.
	 */
	private static boolean isAdLink = false;

	private static final String MEIWU_KEY = "shop.example/";


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.web_title);
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBarContainer = (ViewGroup) findViewById(R.id.meiwu_progress_container);

		WebSettings webSettings = mWebView.getSettings();
		String titleString = getIntent().getStringExtra("title");

		// JavaScript is enabled here, which is why onCreate carries the SetJavaScriptEnabled
		// suppression.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 设置出现缩放工具  
		webSettings.setBuiltInZoomControls(true);  
		webSettings.setSupportZoom(true);
		
		mWebView.setWebChromeClient(new ChromeClient());
		// This subclass calls ViewClient.onPageFinished first, so the progress container is hidden
		// before the navigation buttons update.
		mWebView.setWebViewClient(new ViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// btnLeft and btnRight are assigned later in onCreate but before loadUrl, so they
				// are set by the time any page finishes.
				if(view.canGoBack()){
					btnLeft.setEnabled(true);
				}else{
					btnLeft.setEnabled(false);
				}
				
				if (view.canGoForward()) {
					btnRight.setEnabled(true);
				}else{
					btnRight.setEnabled(false);
				}
				if (isAdLink) {
					// The flag is cleared before posting, so one setIfAd(true) yields one count.
					// The Handler is created on the UI thread, where onPageFinished runs.
					isAdLink = false;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							CommonUtils.getCommonInstance().countTask(WebActivity.this, CommonUtils.TaskType.task_advertisment);
						}
					},300);
				}
			}
			
		});
		// The header is shown only for a non-null, non-empty title; otherwise it keeps its
		// visibility from the layout.
		if (titleString != null && !"".equals(titleString)) {
			title.setVisibility(View.VISIBLE);
			title.setText(titleString);
		}
		btnLeft = (TextView)findViewById(R.id.browserBtnLeft);
		btnLeft.setOnClickListener(this);
		// Both history buttons start disabled and are enabled only after a finished page reports
		// back or forward history.
		btnLeft.setEnabled(false);
		
		btnRight = (TextView)findViewById(R.id.browserBtnRight);
		btnRight.setOnClickListener(this);
		btnRight.setEnabled(false);
		
		btnRefersh = (TextView)findViewById(R.id.browserBtnRefersh);
		btnRefersh.setOnClickListener(this);
		
		String webUrl = getIntent().getStringExtra(KEY_URL);
		mWebView.loadUrl(webUrl);
	}
	
	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
		
	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the superclass teardown.
		mWebView.destroy();
		super.onDestroy();
		
	}



	@Override
	public void finish() {
		// Stops the current load and swaps in a blank page before finishing. The back button and
		// the close URL both come through this method.
		mWebView.clearMatches();
		mWebView.stopLoading();
		mWebView.loadUrl("about:blank");
		
		super.finish();
	}

	public static void invoke(final Context context, final String url,int type) {
		if(!VivaApplication.config.isLogin()){
			UserLoginActivityNew.invoke((Activity) context, url, type);
		} else {
			StringBuilder sb = new StringBuilder(url);
			sb.append("&installversion=").append(VivaApplication.sVersion).append("&")
			   .append("uid=").append(Login.getLoginId(context));
			GetAd.instance().forwardAdDetailFromApp(context, sb.toString(), new OnAppShareListener() {
				@Override
				public void onShare(String title, String imageUrl, String content) {
					// Fallbacks for empty values: content from AppConfig.getCurrentShareContent(),
					// image from the app icon, and title from a fixed string.
					ShareModel shareModel = new ShareModel(1);
					if (!TextUtils.isEmpty(content)) {
						shareModel.content = content;
					} else {
						shareModel.content = AppConfig.getCurrentShareContent();
					}
					if (!TextUtils.isEmpty(imageUrl)) {
						shareModel.imageUrl = imageUrl;
					} else {
						shareModel.imageUrl = VivaApplication.config.AppIcon;
					}
					if (!TextUtils.isEmpty(title)) {
						shareModel.title = title;
					} else {
						shareModel.title = "来自示例日报的分享";
					}
					shareModel.link = url;
					AdShareActivity.instance(context, shareModel);
				}
			}, false, CommonUtils.showShareBtn(url));
		}
	}

	public static void invoke(final Context context, final String url, String title) {
		// Like the other overload, but with no login check and the url forwarded unchanged.
		GetAd.instance().forwardAdDetailFromApp(context, url, new OnAppShareListener() {
			
			
			@Override
			public void onShare(String title, String imageUrl, String content) {
				ShareModel shareModel = new ShareModel(1);
				if (!TextUtils.isEmpty(content)) {
					shareModel.content = content;
				} else {
					shareModel.content = AppConfig.getCurrentShareContent();
				}
				if (!TextUtils.isEmpty(imageUrl)) {
					shareModel.imageUrl = imageUrl;
				} else {
					shareModel.imageUrl = VivaApplication.config.AppIcon;
				}
				if (!TextUtils.isEmpty(title)) {
					shareModel.title = title;
				} else {
					shareModel.title = "来自示例日报的分享";
				}
				shareModel.link = url;
				
				AdShareActivity.instance(context, shareModel);
			}
		}, false, CommonUtils.showShareBtn(url));
	
	}


	public static void setIfAd(boolean isAd) {
		isAdLink = isAd;
	}
	private class ViewClient extends WebViewClient{
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The suffix test means a URL with text after ".apk", such as "x.apk?v=2", loads in
			// the WebView instead. Returning true stops the WebView from loading the URL itself.
			if (url.endsWith(".apk")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
				view.getContext().startActivity(intent);
				return true;
			}else if (url.contains("viva:action:close")) {
				finish();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBarContainer.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mProgressBarContainer.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browserBtnLeft:
			if (btnLeft.isEnabled()) {
				mWebView.goBack();
			}
			break;
		case R.id.browserBtnRefersh:
			mWebView.reload();
			break;

		case R.id.browserBtnRight:
			if (btnRight.isEnabled()) {
				mWebView.goForward();
			}
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	private class ChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView webView, int progress) {
			super.onProgressChanged(webView, progress);
		}
		
		
    }

}
