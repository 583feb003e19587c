/*
 * Builds a QQ Zone share request from a ShareModel and sends it through the Tencent SDK's
 * shareToQzone. share() fills a Bundle with the text fields and a one-element image list, and
 * doShareToQQ posts the SDK call onto the main handler. Every outcome shows a toast and closes the
 * ad window through GetAd; success also sends message 1 to ShareMenuFragment's handler. The
 * constructor's context is cast to Activity when the share runs, so it must be one.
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

import java.util.ArrayList;

import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.widget.ToastUtils;

public class QqZoneShare {
    private Context context;
    private ShareModel shareModel;
    private Tencent mTencent;

    public QqZoneShare(Context context, ShareModel shareModel) {
        this.context = context;
        this.shareModel = shareModel;
        // If the config returns no Tencent instance, the posted runnable does nothing and the user
        // gets no feedback.
        mTencent = VivaApplication.config.getTencent();
    }

    public void share() {
        if (shareModel == null)
            return;
        // The default title is written back into the model, so the change outlives this call.
        if (shareModel.title.equals(""))
            shareModel.title = "VIVA分享";
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareModel.title);
        params.putString("summary", shareModel.content);
        params.putString("targetUrl", shareModel.link);
        params.putString("appName", "生命时报");

        // QQ Zone takes the image as a string list under "imageUrl". Each branch below adds
        // exactly one entry, so the list always has one element. An empty imageUrl yields the app
        // icon even when picPath is set.
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (!TextUtils.isEmpty(shareModel.imageUrl)) {
            // The type checks are chained. Types "4" and "18" give [picPath], and any
            // other type gives [imageUrl].
            if (!TextUtils.isEmpty(shareModel.getType()) && shareModel.getType().equals(String.valueOf(4))) {
                imageUrls.add(shareModel.picPath);
            } else if (!TextUtils.isEmpty(shareModel.getType()) && shareModel.getType().equals(String.valueOf(18))) {
                imageUrls.add(shareModel.picPath);
            } else {
                imageUrls.add(shareModel.imageUrl);
            }

        } else {
            imageUrls.add(VivaApplication.config.AppIcon);
        }
        params.putStringArrayList("imageUrl", imageUrls);
        doShareToQQ(params);

    }

    private void doShareToQQ(final Bundle params) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQzone((Activity) context, params, new IUiListener() {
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
                            ShareMenuFragment.mHandler.sendEmptyMessage(1);
                            GetAd.instance().closeAdWindow();
                        }
                    });
                }
            }
        });

    }

}
