/*
 * Builds a QQ friend share request from a ShareModel and hands it to the Tencent SDK. share()
 * fills a Bundle with the title, link, summary, image and fixed app fields, then doShareToQQ posts
 * the SDK call onto the main handler. The SDK's listener shows a toast for the outcome and closes
 * the ad window through GetAd in every case; on success it also sends message 1 to
 * ShareMenuFragment's handler. The context passed to the constructor must be an Activity, because
 * it is cast when the share runs.
 */
package viva.reader.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.widget.ToastUtils;

public class QqFriendShare {
    private Context context;
    private ShareModel shareModel;
    private Tencent mTencent;

    public QqFriendShare(Context context, ShareModel sharemodel) {
        this.context = context;
        this.shareModel = sharemodel;
        // The Tencent instance comes from the shared application config. If it is null,
        // doShareToQQ sends nothing and shows no toast.
        mTencent = VivaApplication.config.getTencent();
    }

    public void share() {
        if (shareModel == null)
            return;
        // An empty title is replaced in the model itself, so the default stays on the same
        // ShareModel after this call.
        if (shareModel.title.equals(""))
            shareModel.title = "生命时报分享";
        final Bundle params = new Bundle();
        params.putString("title", shareModel.title);
        params.putString("targetUrl", shareModel.link);
        params.putString("summary", shareModel.content);
        // A later putString with the same key replaces the earlier value. With no imageUrl the app
        // icon is sent. With an imageUrl, picPath overrides it when the type is "4" or "18";
        // otherwise imageUrl is kept.
        if (TextUtils.isEmpty(shareModel.imageUrl)) {
            params.putString("imageUrl", VivaApplication.config.AppIcon);
        } else {
            params.putString("imageUrl", shareModel.imageUrl);
            if (!TextUtils.isEmpty(shareModel.getType()) && shareModel.getType().equals(String.valueOf(4))) {
                params.putString("imageUrl", shareModel.picPath);
            } else if (!TextUtils.isEmpty(shareModel.getType()) && shareModel.getType().equals(String.valueOf(18))) {
                params.putString("imageUrl", shareModel.picPath);
            }
        }
        params.putString("appName", "生命时报");
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);
        doShareToQQ(params);
    }

    private void doShareToQQ(final Bundle params) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ((Activity) context, params, new IUiListener() {
                        @Override
                        public void onError(UiError uiError) {
                            ToastUtils.instance().shareFail();
                            GetAd.instance().closeAdWindow();
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.instance().shareCancel();
                            GetAd.instance().closeAdWindow();
                        }

                        @Override
                        public void onComplete(Object response) {
                            ToastUtils.instance().shareSuccess();
                            GetAd.instance().closeAdWindow();
                            ShareMenuFragment.mHandler.sendEmptyMessage(1);
                        }
                    });
                }
            }
        });
    }
}
