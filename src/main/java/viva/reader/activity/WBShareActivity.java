/*
 * Shares a ShareModel to Weibo, either through the installed Weibo client or, when no client is
 * installed, through the SDK's web-authorised request. invoke puts the model in the intent.
 * onCreate reads it back, creates and registers the share API, loads the stored access token and,
 * on a fresh start only, calls share(). share() picks a builder by client presence, share type and
 * the client's API level, and each builder ends in a sendRequest call. Results come back either
 * through WeiboAuthListener callbacks, which save a new token, show a toast and report the share,
 * or through onResponse, which the SDK calls from handleWeiboResponse in onCreate and onNewIntent.
 * Most outcome paths show a toast and then finish the activity.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.share.AccessTokenKeeper;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.Log;
import viva.reader.widget.ToastUtils;

/**
 * Weibo share activity.
 * When no Weibo client is installed, the ShareModel
 * passed by the caller is shared through the Web API.
 */
public class WBShareActivity extends Activity implements IWeiboHandler.Response{
    private static final String TAG = "WBShareActivity";
    /**
     * Used both to create the share API in onCreate and in every AuthInfo built by the send
     * methods.
     */
    private static final String SINA_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String SINA_REDIRECT_URL = "http://www.sina.com";
    /**
     * Comma-separated scope list requested in each AuthInfo.
     */
    private static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    /**
     * Stays null until onCreate has passed the null-model check, so onNewIntent and every send
     * method rely on onCreate having got that far.
     */
    private IWeiboShareAPI  mWeiboShareAPI = null;
    /**
     * Read once in onCreate, and its token string is passed to each authorised sendRequest. The
     * onComplete callbacks save the new token through AccessTokenKeeper but never update this
     * field.
     */
    private Oauth2AccessToken mToken;
    private ShareModel mShareModel;

    /**
     * Stores the model under "shareModel", the same key onCreate reads. A null model makes the new
     * instance finish at once in onCreate.
     */
    public static void invoke(Context context, ShareModel shareModel) {
        Intent intent = new Intent(context, WBShareActivity.class);
        intent.putExtra("shareModel", shareModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the extra is missing or null, the activity ends before any SDK object exists, so
        // every later method may assume mShareModel is set.
        mShareModel = (ShareModel)getIntent().getSerializableExtra("shareModel");
        if (mShareModel == null) {
            finish();
            return;
        }
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, SINA_APP_KEY);

        // 注册到微博
        mWeiboShareAPI.registerApp();

        // When the activity is recreated, the launching intent is passed to the SDK so any Weibo
        // reply it carries reaches onResponse. share() runs only on a fresh start.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }

        // Loaded before share() runs, because the send methods call mToken.getToken()
        // synchronously.
        mToken = AccessTokenKeeper.readAccessToken(this);

        if (savedInstanceState == null) {
            share();
        }
    }

    /**
     * A Weibo reply delivered as a new intent is handed to the SDK, which calls back onResponse on
     * this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 收到微博的响应
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * Any activity result closes this activity, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }


    /**
     * Routes the share. With no client, it takes the web path. With a client that supports the
     * API, share type 2 goes to sendImage, and any other type is sent as a multi message or a
     * single text message depending on the client's API level. It ends by closing the ad window on
     * each path that does not throw out of it.
     */
    private void share() {
        // The web path closes the ad window itself and returns early, so the client-only steps
        // below are skipped.
        if(!mWeiboShareAPI.isWeiboAppInstalled()){
            this.shareWithInterface();
            GetAd.instance().closeAdWindow();
            return;
        }

        try {
            // 注册到微博
            mWeiboShareAPI.registerApp();

            // 检查微博客户端是否支持分享接口
            if( mWeiboShareAPI.isWeiboAppSupportAPI() && mShareModel !=null ) {
                // Share type 2 sends the local file at picPath as a single image message.
                if(mShareModel.getShareType() == 2){
                    //分享本地图片
                    sendImage();
                } else {
                    // For example, a client reporting 10351 takes sendMultiMessage, while one
                    // reporting 10350 falls back to sendSingleMessage, which sends text only.
                    int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                    // Empty message 1 goes to ShareMenuFragment's static handler only on this
                    // non-image route, before either send.
                    ShareMenuFragment.mHandler.sendEmptyMessage(1);
                    if (supportApi >= 10351) {
                        sendMultiMessage();
                    } else {
                        sendSingleMessage();
                    }
                }
            } else {
                // An unsupported client gets a hint toast, but the activity is not finished here.
                ToastUtils.instance().showTextToast(R.string.weibo_not_support_api_hint);
            }
        } catch (WeiboShareException e) {
            // If registerApp or a send throws WeiboShareException, a failure toast is shown and
            // the activity ends. The ad window is still closed below.
            e.printStackTrace();
            ToastUtils.instance().shareFail();
            finish();
        }
        GetAd.instance().closeAdWindow();
    }

    /**
     * Shares through the Web API when no Weibo client is installed.
     */
    private void shareWithInterface() {
        // Returns without sending or finishing if there is no model.
        if( mShareModel == null ) {
            return;
        }
        // 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = mShareModel.title + " " + mShareModel.link;
        weiboMessage.textObject = textObject;

        // Image choice in order: first a bitmap decoded from the local picPath, otherwise a
        // thumbnail from BitmapUtil.getVideoShareImg(imageUrl) when the type string is "4" or
        // "18". Other types post only the text.
        if (!TextUtils.isEmpty(mShareModel.picPath)) { // use local picture
            Bitmap bitmap = BitmapFactory.decodeFile(mShareModel.picPath);
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            imageObject.description = mShareModel.content;
            weiboMessage.mediaObject = imageObject;
        }else if(!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(4))){
            //视频
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(BitmapUtil.getVideoShareImg(mShareModel.imageUrl));
            imageObject.description = mShareModel.content;
            weiboMessage.mediaObject = imageObject;
        }else if(!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(18))){
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(BitmapUtil.getVideoShareImg(mShareModel.imageUrl));
            imageObject.description = mShareModel.content;
            weiboMessage.mediaObject = imageObject;
        }

        // 用transaction唯一标识一个请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds as a string, so two requests
        // built in the same millisecond would carry the same id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(WBShareActivity.this, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);

        // On exception it shows a failure toast and finishes. On complete it parses and saves the
        // returned token, shows a success toast, reports the share only when both id and type are
        // non-empty, then finishes. On cancel it shows a cancel toast and finishes.
        mWeiboShareAPI.sendRequest(WBShareActivity.this, request, authInfo, mToken.getToken(), new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                ToastUtils.instance().shareFail();
                finish();
            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(WBShareActivity.this, newToken);
                ToastUtils.instance().shareSuccess();
                String id = mShareModel.getId();
                String type = mShareModel.getType();
                if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)){
                    HttpHelper httpHelper = new HttpHelper();
                    httpHelper.reportShare(id,type);
                }
                finish();
            }

            @Override
            public void onCancel() {
                ToastUtils.instance().shareCancel();
                finish();
            }
        });
    }



    /**
     * With picPath set, a non-empty imageUrl hands off to shareUrl; otherwise only the text
     * message is sent. Without picPath, imageUrl again goes to shareUrl. Failing that, types "4"
     * and "18" attach a BitmapUtil thumbnail and every other type attaches the bundled default
     * icon.
     */
    private void sendMultiMessage() {
        if (!TextUtils.isEmpty(mShareModel.picPath)) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = mShareModel.title + " " + mShareModel.link;
            // In these multi-message builders, the title-and-link text goes into mediaObject, not
            // textObject as in shareWithInterface.
            weiboMessage.mediaObject = textObject;
            ImageObject imageObject = new ImageObject();
            imageObject.description = mShareModel.content;
            if(!TextUtils.isEmpty(mShareModel.imageUrl)){
                Log.d("WX-INFO","xxxxxxxx==2");
                shareUrl();
            }else {
                sendSina(weiboMessage);
            }
        } else {
            if (!TextUtils.isEmpty(mShareModel.imageUrl)) {
                shareUrl();
            } else {
                if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(4))){
                    //视频
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = mShareModel.title + " " + mShareModel.link;
                    weiboMessage.mediaObject = textObject;
                    ImageObject image = new ImageObject();
                    image.setImageObject(BitmapUtil.getVideoShareImg(mShareModel.imageUrl));
                    weiboMessage.imageObject = image;
                    sendSina(weiboMessage);
                }else if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(18))) {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = mShareModel.title + " " + mShareModel.link;
                    weiboMessage.mediaObject = textObject;
                    ImageObject image = new ImageObject();
                    image.setImageObject(BitmapUtil.getVideoShareImg(mShareModel.imageUrl));
                    weiboMessage.imageObject = image;
                    sendSina(weiboMessage);
                }else {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = mShareModel.title + " " + mShareModel.link;
                    weiboMessage.mediaObject = textObject;
                    ImageObject image = new ImageObject();
                    image.description = mShareModel.content;
                    // The icon is decoded at full size, copied to a 90×90 filtered bitmap, and the
                    // full-size decode is then recycled.
                    Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.share_default_icon);
                    Bitmap bitmap = Bitmap.createScaledBitmap(temp, 90, 90, true);
                    temp.recycle();
                    if (bitmap != null) {
                        image.setImageObject(bitmap);
                        weiboMessage.imageObject = image;
                    }
                    sendSina(weiboMessage);
                }


            }
        }
    }

    /**
     * Types "4" and "18" build a thumbnail and send it on the calling thread. Any other type
     * downloads imageUrl on a background task and sends from that task.
     */
    private void shareUrl() {
        if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(4))){
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = mShareModel.title + " " + mShareModel.link;
            weiboMessage.mediaObject = textObject;
            ImageObject image = new ImageObject();
            image.setImageObject(BitmapUtil.getVideoShareImg(mShareModel.imageUrl));
            weiboMessage.imageObject = image;
            sendSina(weiboMessage);
        } else if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(18))) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = mShareModel.title + " " + mShareModel.link;
            weiboMessage.mediaObject = textObject;
            ImageObject image = new ImageObject();
            image.setImageObject(BitmapUtil.getVideoShareImg(mShareModel.imageUrl));
            weiboMessage.imageObject = image;
            sendSina(weiboMessage);
        } else {
            // 在后台下载图片后再分享
            AppUtil.startTask(new AsyncTask<Void, Void, Result<ShareModel>>() {
                @Override
                protected Result<ShareModel> doInBackground(Void... params) {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = mShareModel.title + " " + mShareModel.link;
                    weiboMessage.mediaObject = textObject;

                    Bitmap bitmap;
                    InputStream in = null;
                    try {
                        in = new URL(mShareModel.imageUrl).openStream();
                        // decodeStream returns null for data it cannot decode, and the message is
                        // then sent with the text alone.
                        bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            ImageObject image = new ImageObject();
                            image.setImageObject(bitmap);
                            bitmap.recycle();
                            weiboMessage.imageObject = image;
                        }
                        // Every outcome of the download ends in exactly one sendSina call. A bad
                        // URL or an I/O error sends the text-only message.
                        sendSina(weiboMessage);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        sendSina(weiboMessage);
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendSina(weiboMessage);
                    } finally {
                        // The stream is closed in finally whatever happened. A failure while
                        // closing is only logged.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return null;
                }
            }, new Void[0]);
        }
    }

    /**
     * The common sender for the multi-message builders. It uses the same millisecond transaction
     * id, AuthInfo, stored token and listener behaviour as shareWithInterface.
     */
    private void sendSina(WeiboMultiMessage weiboMessage){
        // 用transaction唯一标识一个请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = new AuthInfo(WBShareActivity.this, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);
        mWeiboShareAPI.sendRequest(WBShareActivity.this, request, authInfo, mToken.getToken(), new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException e) {
                ToastUtils.instance().shareFail();
                finish();
            }
            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(WBShareActivity.this, newToken);
                ToastUtils.instance().shareSuccess();
                String id = mShareModel.getId();
                String type = mShareModel.getType();
                if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)){
                    HttpHelper httpHelper = new HttpHelper();
                    httpHelper.reportShare(id,type);
                }
                finish();
            }
            @Override
            public void onCancel() {
                ToastUtils.instance().shareCancel();
                finish();
            }
        });
    }

    /**
     * Sends the local file at picPath as a single image message. If decodeFile returns null,
     * nothing is sent and the activity stays open. An empty path only shows a toast.
     */
    private void sendImage() {
        if (!TextUtils.isEmpty(mShareModel.picPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mShareModel.picPath);
            if (bitmap != null) {
                WeiboMessage weiboMessage = new WeiboMessage();
                ImageObject imageObject = new ImageObject();
                imageObject.description = "DemoApp\u56fe\u7247\u5206\u4eab";
                imageObject.setImageObject(bitmap);
                weiboMessage.mediaObject = imageObject;

                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;

                AuthInfo authInfo = new AuthInfo(WBShareActivity.this,
                        SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);

                mWeiboShareAPI.sendRequest(WBShareActivity.this,
                        request, authInfo, mToken.getToken(), new WeiboAuthListener() {

                            @Override
                            public void onWeiboException(WeiboException e) {
                                ToastUtils.instance().shareFail();
                                finish();
                            }

                            @Override
                            public void onComplete(Bundle bundle) {
                                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                                // Unlike the other listeners, this one saves the token through the
                                // application context.
                                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                                ToastUtils.instance().shareSuccess();
                                String id = mShareModel.getId();
                                String type = mShareModel.getType();
                                if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)){
                                    HttpHelper httpHelper = new HttpHelper();
                                    httpHelper.reportShare(id,type);
                                }
                                finish();
                            }

                            @Override
                            public void onCancel() {
                                ToastUtils.instance().shareCancel();
                                finish();
                            }
                        });

            }

        } else {
            ToastUtils.instance().showTextToast("picture path error");
        }

    }

    /**
     * 发送单条文字消息
     */
    private void sendSingleMessage() {
        // Sends text only, through the two-argument sendRequest with no auth listener. Its outcome
        // therefore arrives only through onResponse.
        WeiboMessage weiboMessage = new WeiboMessage();
        TextObject textObject = new TextObject();
        textObject.text = mShareModel.title + " " + mShareModel.link;
        weiboMessage.mediaObject = textObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        mWeiboShareAPI.sendRequest(this, request);

    }

    /**
     * 微博客端回调接口
     * @param baseResp 微博请求数据对象
     * @see {@link IWeiboHandler.Response}
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Code 0 shows success and reports the share when id and type are both non-empty. Code 1
        // shows a cancel toast and code 2 a failure toast. Each of these three finishes the
        // activity, and any other code leaves it open.
        switch (baseResp.errCode) {
            case 0:
                ToastUtils.instance().shareSuccess();
                String id = mShareModel.getId();
                String type = mShareModel.getType();
                if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)){
                    HttpHelper httpHelper = new HttpHelper();
                    httpHelper.reportShare(id,type);
                }
                finish();
                break;
            case 1:
                ToastUtils.instance().shareCancel();
                finish();
                break;
            case 2:
                ToastUtils.instance().shareFail();
                finish();
                break;
        }

        // When no client is installed, a new instance is started with a null model, and its
        // onCreate finishes at once.
        if(  !mWeiboShareAPI.isWeiboAppInstalled() ) {
            invoke(this, null);
        }

    }


}
