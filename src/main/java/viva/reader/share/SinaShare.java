/*
 * Shares a ShareModel to Weibo through the Weibo share SDK and reports the outcome with toasts.
 * The constructor creates the API, reads the stored access token, registers the app and passes the
 * launching Intent to handleWeiboResponse, which can call back onResponse with the result of a
 * request. share() picks a path. When the Weibo app is missing, shareWithInterface sends through
 * the SDK with auth info and the stored token. Otherwise an image-only, multi-message or
 * single-message request goes to the app. Most paths build their text as the title, a space and
 * the link. The context must be an Activity, since every send casts it.
 */
package viva.reader.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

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
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.widget.ToastUtils;

public class SinaShare implements IWeiboHandler.Response {
    private Context context;
    private ShareModel shareModel;
    /**
     * Loaded from AccessTokenKeeper at construction and used by shareWithInterface. That path's
     * onComplete writes a freshly parsed token back through the keeper.
     */
    public Oauth2AccessToken mToken;
    private IWeiboShareAPI mWeiboShareAPI = null;

    public SinaShare(ShareModel shareModel, Context context, Intent intent) {
        this.shareModel = shareModel;
        this.context = context;
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        mToken = AccessTokenKeeper.readAccessToken(context);
        mWeiboShareAPI.registerApp();
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    public void share() {
        // Without the Weibo app the share goes through shareWithInterface. The ad window is closed
        // before returning because the return skips the shared close at the end.
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            shareWithInterface();
            GetAd.instance().closeAdWindow();
            return;
        }
        try {
            mWeiboShareAPI.registerApp();
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                // Share type 2 sends the picture alone via sendImage; other types go on below.
                if (shareModel.getShareType() == 2) {
                    sendImage();
                } else {
                    int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                    // Message 1 is sent to the share menu's handler before the request goes out,
                    // so it does not depend on the share succeeding.
                    ShareMenuFragment.mHandler.sendEmptyMessage(1);
                    // newer Weibo clients accept multi messages
                    if (supportApi >= 10351) {
                        sendMultiMessage();
                    } else {
                        sendSingleMessage();
                    }
                }
            } else {
                // An installed Weibo app that rejects the API only gets a hint toast. Nothing is
                // sent, but the ad window is still closed below.
                ToastUtils.instance().showTextToast(context, R.string.weibo_not_support_api_hint, Toast.LENGTH_SHORT);
            }
        } catch (WeiboShareException e) {
            // A share exception is only printed; execution falls through to the ad window close.
            e.printStackTrace();
        }
        GetAd.instance().closeAdWindow();
    }

    private void shareWithInterface() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        String content = shareModel.title + " " + shareModel.link;
        textObject.text = content;
        weiboMessage.mediaObject = textObject;
        // A non-empty picPath replaces the text object with the decoded image as mediaObject.
        if (!TextUtils.isEmpty(shareModel.picPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(shareModel.picPath);
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            weiboMessage.mediaObject = imageObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction string is the current time in milliseconds, giving each request its own
        // identifier.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWeiboShareAPI.sendRequest((Activity) context, request, authInfo,
                mToken.getToken(), new WeiboAuthListener() {
                    @Override
                    public void onWeiboException(WeiboException e) {
                        ToastUtils.instance().shareFail();
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        Oauth2AccessToken newToken = Oauth2AccessToken
                                .parseAccessToken(bundle);
                        // On success the token parsed from the returned Bundle is stored, so the
                        // next SinaShare reads it in its constructor. The share is reported to the
                        // server only when the model has both an id and a type.
                        AccessTokenKeeper.writeAccessToken(context, newToken);
                        ToastUtils.instance().shareSuccess();
                        String id = shareModel.getId();
                        String type = shareModel.getType();

                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
                            HttpHelper helper = new HttpHelper();
                            helper.reportShare(id, type);
                        }
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.instance().shareCancel();
                    }
                });
    }

    private void sendMultiMessage() {
        // Chooses the image for a multi message. A decodable picPath gives a 90 by 90 thumbnail.
        // An undecodable picPath falls back to downloading imageUrl, or to text only when imageUrl
        // is empty. With no picPath, imageUrl is downloaded, or the bundled share_default_icon
        // thumbnail is used when imageUrl is empty.
        if (!TextUtils.isEmpty(shareModel.picPath)) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            String content = shareModel.title + " " + shareModel.link;
            textObject.text = content;
            weiboMessage.mediaObject = textObject;
            ImageObject imageObject = new ImageObject();
            imageObject.description = shareModel.content;
            Bitmap bitmap = BitmapFactory.decodeFile(shareModel.picPath);
            if (null != bitmap) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
                // createScaledBitmap can return the source itself when it is already 90 by 90, so
                // the original is recycled only when a new bitmap was made.
                if (thumbBmp != bitmap) bitmap.recycle();
                if (null != thumbBmp) {
                    imageObject.setImageObject(thumbBmp);
                    weiboMessage.imageObject = imageObject;
                    sendSina(weiboMessage);
                }
            } else {
                if (!TextUtils.isEmpty(shareModel.imageUrl)) {
                    Log.d("WX-INFO", "xxxxxxxx==2");
                    shareUrl();
                } else {
                    // Here the message holds only the text object, since the image object was
                    // never attached.
                    sendSina(weiboMessage);
                }
            }

        } else {
            if (!TextUtils.isEmpty(shareModel.imageUrl)) {
                shareUrl();
            } else {
                WeiboMultiMessage weiboMessage2 = new WeiboMultiMessage();
                TextObject textObject2 = new TextObject();
                String content2 = shareModel.title + " " + shareModel.link;
                textObject2.text = content2;
                weiboMessage2.mediaObject = textObject2;
                ImageObject imageObject2 = new ImageObject();
                imageObject2.description = shareModel.content;
                Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(),R.drawable.share_default_icon);
                Bitmap thumbBmps = Bitmap.createScaledBitmap(bitmap2, 90, 90, true);
                bitmap2.recycle();
                if (null != thumbBmps) {
                    imageObject2.setImageObject(thumbBmps);
                    weiboMessage2.imageObject = imageObject2;
                }
                sendSina(weiboMessage2);
            }
        }
    }

    /**
     * Downloads imageUrl in a background task started by AppUtil.startTask and sends a text plus
     * 90 by 90 thumbnail multi message from that task. The task overrides only doInBackground and
     * always returns null, so a decode failure or I/O error sends nothing and shows no toast.
     */
    private void shareUrl() {
        AppUtil.startTask(new AsyncTask<Void, Void, Result<ShareModel>>() {
            @Override
            protected Result<ShareModel> doInBackground(Void... params) {
                WeiboMultiMessage weiboMessage2 = new WeiboMultiMessage();
                TextObject textObject2 = new TextObject();
                String content2 = shareModel.title + " " + shareModel.link;
                textObject2.text = content2;
                weiboMessage2.mediaObject = textObject2;

                try {
                    InputStream is = new URL(shareModel.imageUrl).openStream();
                    Bitmap bitmap2 = BitmapFactory.decodeStream(is);
                    is.close();
                    if (null == bitmap2) {
                        return null;
                    }
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap2, 90, 90, true);
                    bitmap2.recycle();
                    ImageObject imageObject = new ImageObject();
                    if (null != thumbBmp) {
                        imageObject.setImageObject(thumbBmp);
                        weiboMessage2.imageObject = imageObject;
                        sendSina(weiboMessage2);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, new Void[0]);

    }

    /**
     * Wraps a multi message in a timestamped request and sends it through the SDK without auth
     * info, using the context as the Activity.
     */
    private void sendSina(WeiboMultiMessage weiboMessage) {
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest((Activity) context, request);
    }

    /**
     * Sends the full-size decoded picture, not a thumbnail, as a single message with a fixed
     * description. An undecodable file sends nothing and shows nothing, while an empty path shows
     * an error toast.
     */
    private void sendImage() {
        if (!TextUtils.isEmpty(shareModel.picPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(shareModel.picPath);
            if (null != bitmap) {
                WeiboMessage weiboMessage = new WeiboMessage();
                ImageObject imageObject = new ImageObject();
                imageObject.description = "VIVA图片分享";
                imageObject.setImageObject(bitmap);

                weiboMessage.mediaObject = imageObject;
                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                mWeiboShareAPI.sendRequest((Activity) context, request);
            }
        } else {
            ToastUtils.instance().showTextToast(context, "picture path error", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Used for clients below the multi-message threshold; only the title and link text are sent.
     */
    private void sendSingleMessage() {
        WeiboMessage weiboMessage = new WeiboMessage();
        TextObject textObject = new TextObject();
        String content = shareModel.title + " " + shareModel.link;
        textObject.text = content;
        weiboMessage.mediaObject = textObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        mWeiboShareAPI.sendRequest((Activity) context, request);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Error code 0 maps to the success toast, 1 to cancel and 2 to failure; any other code
        // shows nothing.
        switch (baseResp.errCode) {
            case 0:
                ToastUtils.instance().shareSuccess();
                break;
            case 1:
                ToastUtils.instance().shareCancel();
                break;
            case 2:
                ToastUtils.instance().shareFail();
                break;
        }
    }
}
