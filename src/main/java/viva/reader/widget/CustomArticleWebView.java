package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import viva.reader.activity.ArticleActivity;
import viva.reader.article.ArticleJsHandler;
import viva.reader.meta.article.NewsModel;
import viva.reader.network.NetworkUtil;

/**
 * The web view of the article page. It tells its ArticleActivity when the page has loaded or
 * failed, hands the page's script calls to the ArticleJsHandler and opens other links through it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CustomArticleWebView extends WebView {

	private ArticleJsHandler mJsHandler;
	private NewsModel mNewsModel;
	private String mArticleFileUrl;

	public CustomArticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(NetworkUtil.isNetConnected(context) ? WebSettings.LOAD_DEFAULT
				: WebSettings.LOAD_CACHE_ELSE_NETWORK);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setWebViewClient(new ArticleWebClient());
	}

	/**
	 * Before Android 4.2 an added script interface is open to any page, so there the page's calls
	 * come as "js-" links instead.
	 */
	@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	public void setArticleJsHandler(ArticleJsHandler handler) {
		mJsHandler = handler;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			addJavascriptInterface(handler, "Android");
		}
	}

	public void setNewsModel(NewsModel model) {
		mNewsModel = model;
	}

	/** The page url given by the caller, loaded before the article's model arrives. */
	public void setmArticleFileUrl(String url) {
		mArticleFileUrl = url;
	}

	/** The article's picture, shared with it; null while the model is not known. */
	public String getShareUrl() {
		if (mNewsModel == null || mNewsModel.getNewsMeta() == null) {
			return null;
		}
		return mNewsModel.getNewsMeta().getImg();
	}

	private boolean isArticleUrl(String url) {
		if (!TextUtils.isEmpty(mArticleFileUrl) && url.startsWith(mArticleFileUrl)) {
			return true;
		}
		return mNewsModel != null && mNewsModel.getNewsMeta() != null
				&& !TextUtils.isEmpty(mNewsModel.getNewsMeta().getUrl())
				&& url.startsWith(mNewsModel.getNewsMeta().getUrl());
	}

	private void defineScripts() {
		if (mJsHandler == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			loadUrl("javascript:function v5_video(uri,adid,str){Android.v5_video(uri,adid,str);}");
			loadUrl("javascript:function getVideoUrl(url){Android.getVideoUrl(url);}");
			loadUrl("javascript:function openurl(url){Android.open_url(url);}");
			loadUrl("javascript:function imgInfo(imgdata){Android.img_info(imgdata.index, imgdata.src);}");
			loadUrl("javascript:function fromjp(id,name){Android.fromjp(id, name);}");
			loadUrl("javascript:function newjpUrl(action,id){Android.newjpUrl(action, id);}");
			loadUrl("javascript:function onurl(url){Android.onurl(url);}");
		} else {
			loadUrl(mJsHandler.setVideo());
			loadUrl(mJsHandler.setVideoUrl());
			loadUrl(mJsHandler.setOpenUrl());
			loadUrl(mJsHandler.setImgInfo());
			loadUrl(mJsHandler.setFromJp());
			loadUrl(mJsHandler.setNewjpUrl());
			loadUrl(mJsHandler.setOnurl());
		}
	}

	private class ArticleWebClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			view.stopLoading();
			if (getContext() instanceof ArticleActivity) {
				((ArticleActivity) getContext()).onError();
			}
		}

		/**
		 * Only the first finish after a load request counts. Without the model the finish step
		 * waits: ArticleActivity runs it once the model has come.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!(getContext() instanceof ArticleActivity)) {
				return;
			}
			ArticleActivity activity = (ArticleActivity) getContext();
			if (activity.isFinish() || activity.getmContetnState() != ArticleActivity.CONTENT_STATE_LOADING) {
				return;
			}
			activity.setmContentState(ArticleActivity.CONTENT_STATE_LOADED);
			activity.hidemProgressView();
			activity.hidemProgressBarContainer();
			activity.showScrollView();
			defineScripts();
			if (mNewsModel != null) {
				activity.sendMessage(true);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (mJsHandler == null || isArticleUrl(url)) {
				return false;
			}
			String[] parts = url.split("____");
			if (url.startsWith("js-imgInfo") && parts.length > 2) {
				mJsHandler.img_info(Integer.parseInt(parts[1]), parts[2].split(","));
			} else if (url.startsWith("js-openurl") && parts.length > 1) {
				mJsHandler.open_url(parts[1]);
			} else if (url.startsWith("js-onurl") && parts.length > 1) {
				mJsHandler.onurl(parts[1]);
			} else if (url.startsWith("js-getVideoUrl") && parts.length > 1) {
				mJsHandler.getVideoUrl(parts[1]);
			} else if (url.startsWith("js-video") && parts.length > 3) {
				mJsHandler.v5_video(parts[1], parts[2], parts[3]);
			} else if (url.startsWith("js-fromjp") && parts.length > 2) {
				mJsHandler.fromjp(parts[1], parts[2]);
			} else if (url.startsWith("js-newjpUrl") && parts.length > 2) {
				mJsHandler.newjpUrl(parts[1], parts[2]);
			} else if (!url.startsWith("js-")) {
				mJsHandler.open_url(url);
			}
			return true;
		}
	}
}
