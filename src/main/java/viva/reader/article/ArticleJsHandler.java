/*
 * Bridges article pages in a WebView to native screens: methods marked @JavascriptInterface are
 * callable from page script, and each opens a screen, a link or a pingback through the Activity
 * given at construction. The set* methods that return strings instead build javascript: URLs. Each
 * defines a script function that joins its arguments with '____' behind a 'js-' prefix and assigns
 * the result to document.location, so the same actions can be signalled through page navigation.
 */
package viva.reader.article;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.activity.VideoActivity;
import viva.reader.activity.WebActivity;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.ToastUtils;

/**
 * Javascript 交互接口
 * 
 */
public class ArticleJsHandler {

    /**
     * Host activity used as the context for every launch, toast and network check made by the
     * bridge methods.
     */
    private Activity mActivity;
    private ArrayList<String> mImgsList;
    private String mArticleId;
    private String source;
    
    public ArticleJsHandler(Activity activity) {
        mActivity = activity;
        mImgsList = new ArrayList<String>();
    }

    public void setmArticleId(String articleId) {
        mArticleId = articleId;
    }
    
    public void setSource(String src) {
        this.source = src;
    }
    /**
     * 大图
     * 
     * @param pos
     * @param picUrls
     */
    @JavascriptInterface
    public void img_info(int pos, String[] picUrls) {
        // pos and picUrls are handed unchanged to the gallery screen.
        VPlayerGalleryActivity.invoke(mActivity, pos, picUrls);
    }

    /**
     * 打开网页
     * 
     * @param url
     */
    @JavascriptInterface
    public void open_url(String url) {
        // Only links that both end in .apk and use http or https go to the system through an
        // ACTION_VIEW intent; anything else, including an .apk on another scheme, opens inside
        // WebActivity.
        if (url.endsWith(".apk") && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);
        } else {
            WebActivity.invoke(mActivity, url, null);
        }
    }

    /**
     * 跳到搜索页
     * 
     * @param id
     */
    @JavascriptInterface
    public void onurl(String id) {
        // Null or empty ids are ignored, so the search screen never opens without a query.
        if (!TextUtils.isEmpty(id)) {
            SearchActivity.invoke(mActivity, id);
        }
    }

    /**
     * 视频
     * 
     * @param url
     */
    @JavascriptInterface
    public void getVideoUrl(String url) {
        VideoActivity.invoke(mActivity, url);
    }

    @JavascriptInterface
    public void v5_video(String uri, String adid, String str) {
        // Only uri is used; adid and str are accepted so the signature matches the three-argument
        // script function built by setVideo.
        VideoActivity.invoke(mActivity, uri);
    }

    /**
     * 进入标签
     * 
     * @param id
     * @param name
     */
    @JavascriptInterface
    public void fromjp(String id, String name) {
        
        // id arrives as text and is parsed here, so a non-numeric id throws NumberFormatException
        // before any screen opens; the current login id is read from the activity.
        InterestActivity.invoke(mActivity, Integer.parseInt(id), 10, Login.getLoginId(mActivity), 10, "", name);
    }

    /**
     * 新版，跳转
     * 
     * @param action
     * @param url
     */
    @JavascriptInterface
    public void newjpUrl(String action, String url) {
        // Example: newjpUrl("101", "12_34") gives action 101, stypeid 1 and blockid "12_34"; an
        // action other than 101 or 102 leaves stypeid unset, and a non-numeric action throws at
        // parseInt.
        TopicItem item = new TopicItem();
        item.setUrl(url);
        item.setAction(Integer.parseInt(action));
        if (action.equals("101")) {
            item.setStypeid(1);
        } else if (action.equals("102")) {
            item.setStypeid(3);
        }
        // 含“_”连接时作为 blockid
        if (url.contains("_")) {
            item.setBlockid(url);
        }
        TopicItemClickUtil.onFocusClick(item, mActivity, 0, false,
                "");
    }
  
    
    /**
     * 跳转用户
     * 
     * @param id
     */
    @JavascriptInterface
    public void jumpUser(int id) {
        // -1 means there is no user to open, so nothing is launched.
        if (id == -1) {
            return;
        }
        Intent intent = new Intent(mActivity, TaCommunityActivity.class);
        // CLEAR_TOP brings an existing TaCommunityActivity in the task forward by finishing the
        // activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // The user id sits in a nested Bundle stored under the extra key "bundle", so the receiver
        // has to read it from there.
        bundle.putInt("id", id);
        intent.putExtra("bundle", bundle);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void like(String likestr) {
        // Without a connection the user sees a toast and no pingback is built.
        if (!NetworkUtil.isNetConnected(mActivity)) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return;
        }
        PingBackBean pingbackbean = new PingBackBean("00060004", "01193", "01193", "");
        PingBackExtra extra = new PingBackExtra();
        // The liked text is attached as an extra field of the event before it is handed to
        // PingBackUtil.
        extra.setMap("e86", likestr);
        pingbackbean.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(pingbackbean, mActivity);
    }

    public String setOpenUrl() {
        // Example: openurl('a.html') sets document.location to 'js-openurl____a.html'.
        return "javascript:function openurl(url){var ourl = 'js-openurl____'+url;document.location = ourl;}";
    }

    public String setImgInfo() {
        // imgdata must carry index and src; {index:2, src:'p.jpg'} yields
        // 'js-imgInfo____2____p.jpg'.
        return "javascript:function imgInfo(imgdata){var url = 'js-imgInfo____'+imgdata.index+'____'+imgdata.src;document.location = url;}";
    }

    public String setFromJp() {
        return "javascript:function fromjp(id, name){var url = 'js-fromjp____'+id+'____'+name;document.location = url;}";
    }

    public String setNewjpUrl() {
        return "javascript:function newjpUrl(action,id){var url = 'js-newjpUrl____'+action+'____'+id;document.location = url;}";
    }

    public String setOnurl() {
        return "javascript:function onurl(url){var furl = 'js-onurl____'+url;document.location = furl;}";
    }

    public String setVideoUrl() {
        return "javascript:function getVideoUrl(videoUrl){var url = 'js-getVideoUrl____'+videoUrl;document.location = url;}";
    }

    public String setVideo() {
        // All three arguments are joined, and the prefix is 'js-video' rather than the function
        // name.
        return "javascript:function v5_video(uri,adid,str){var url = 'js-video____'+uri+'____'+adid+'____'+str;document.location = url}";

    }

    public String setJumpUser() {
        // This script jumpUser, like the like function below, takes no arguments, so its location
        // carries only the action name, unlike the native methods of the same names that take an
        // id or a string.
        return "javascript:function jumpUser(){var url = 'js-jumpUser';document.location = url;}";

    }
    
    public String setLike() {
    	return "javascript:function like(){var url = 'js-like';document.location = url;}";
    }
}
