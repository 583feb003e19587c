/*
 * Posts a ShareModel's title and link, with an optional local picture, to Tencent Weibo through
 * the Tencent open SDK. The constructor builds a Weibo client from the config's Tencent QQ token
 * and then copies a stored QQ login into the Tencent session. share() sends when the session is
 * valid and ready. When the session is not valid, getQQFromTencent starts a QQ login whose success
 * sets the session and calls share() again. TQQApiListener turns the send result into toasts, a
 * share report and closing the ad window.
 */
package viva.reader.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.Config;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.util.Log;
import viva.reader.widget.ToastUtils;

public class TencentShare {

    private Weibo mWeibo;
    private Context context;
    private ShareModel shareModel;
    private Tencent mTencent;

    public TencentShare(ShareModel shareModel, Context context) {
        this.context = context;
        this.shareModel = shareModel;
        mWeibo = new Weibo(context, VivaApplication.config.getTencent().getQQToken());
        mTencent = VivaApplication.config.getTencent();
        setQQUser();
    }

    /**
     * Only users stored with type 3 get their share id applied as openid, along with their saved
     * token and expiry; for other users the Tencent session is left unchanged.
     */
    private void setQQUser() {
        int user_id = Login.getLoginId(context);
        UserInfoModel user_db = DAOFactory.getUserDAO().getUser(user_id);
        // user type 3: logged in with QQ
        if (user_db.getUser_type() == 3) {
            mTencent.setOpenId(user_db.getShare_id());
            mTencent.setAccessToken(user_db.getUser_assesstoken(), String.valueOf(user_db.getUser_expires_in()));
        }
    }

    private void getQQFromTencent() {
        // 设置微博分享
        Config.isFromShare = true;
        IUiListener loginListener = new IUiListener() {

            @Override
            public void onError(UiError error) {
                ToastUtils.instance().shareFail();
                Log.w("info", "onError");
                GetAd.instance().closeAdWindow();
            }

            @Override
            public void onComplete(Object response) {
                Log.w("info", "onComplete");
                JSONObject object = (JSONObject) response;
                try {
                    // On login success the openid, token and expiry from the response JSON are
                    // applied, then share() runs again with the new session. A missing key throws
                    // JSONException, which is only printed, so nothing is shared and no toast
                    // appears.
                    mTencent.setOpenId(object.getString("openid"));
                    mTencent.setAccessToken(object.getString("access_token"), String.valueOf(object.getLong("expires_in")));
                    share();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.instance().shareCancel();
                GetAd.instance().closeAdWindow();
                Log.w("info", "onCancel");
            }
        };
        // Requests the "all" scope; the listener above receives the outcome.
        mTencent.login((Activity) context, "all", loginListener);
    }

    public void share() {
        if (shareModel == null)
            return;
        // An invalid session goes to getQQFromTencent instead of sending.
        if (mTencent.isSessionValid()) {

            // With a valid session that is not ready, nothing is sent and a failure toast is shown.
            if (mTencent.isReady()) {
                final Bundle params = new Bundle();
                params.putString("format", "json");
                if (shareModel.title.equals(""))
                    shareModel.title = "VIVA分享";
                params.putString("content", shareModel.title + "  " + shareModel.link);

                if (!TextUtils.isEmpty(shareModel.picPath)) {
                    // The bitmap is decoded only to check that the file is a readable image.
                    // sendPicText receives the path, and an undecodable file falls back to
                    // sendText with the same text.
                    Bitmap bitmap = BitmapFactory.decodeFile(shareModel.picPath);
                    if (null != bitmap) {
                        mWeibo.sendPicText(shareModel.title + "  " + shareModel.link, shareModel.picPath,
                                new TQQApiListener());
                    } else {
                        mWeibo.sendText(shareModel.title + "  " + shareModel.link, new TQQApiListener());
                    }
                } else {
                    mWeibo.sendText(shareModel.title + "  " + shareModel.link, new TQQApiListener());
                }
            } else {
                ToastUtils.instance().shareFail();
                GetAd.instance().closeAdWindow();
            }
        } else {
            getQQFromTencent();
        }

    }

    /**
     * Handles send results. Success needs a "msg" value of exactly "ok"; it shows the success
     * toast and reports the share when the model has an id and a type. Any other msg shows the
     * failure toast. The ad window is closed on every path.
     */
    class TQQApiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            try {
                if (null != json.getString("msg"))
                    if (json.getString("msg").equals("ok")) {
                        ToastUtils.instance().shareSuccess();
                        String id = shareModel.getId();
                        String type = shareModel.getType();

                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
                            HttpHelper helper = new HttpHelper();
                            helper.reportShare(id, type);
                        }
                    } else {
                        ToastUtils.instance().shareFail();
                    }
                	GetAd.instance().closeAdWindow();
            } catch (JSONException e) {
                // A response lacking "msg" lands here and is handled as a failure.
                e.printStackTrace();
                GetAd.instance().closeAdWindow();
                ToastUtils.instance().shareFail();
            }
        }

        @Override
        public void onError(UiError error) {
            ToastUtils.instance().shareFail();
        	GetAd.instance().closeAdWindow();
        }

        @Override
        public void onCancel() {
            ToastUtils.instance().shareCancel();
            GetAd.instance().closeAdWindow();
        }
    }
}
