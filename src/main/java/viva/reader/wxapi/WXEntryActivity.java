package viva.reader.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import viva.reader.activity.UserLoginActivityNew;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.widget.ToastUtils;

/**
 * WeChat opens this screen (as the application id's wxapi.WXEntryActivity, an alias in the
 * manifest) with its answer to the app's request, then it closes. A login's code goes to
 * UserLoginActivityNew.WX_CODE, which the login screen links in onResume; a share's outcome is
 * shown, and a success is reported through the share menu as the QQ shares do.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXUtil.getWechatAPI(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                UserLoginActivityNew.WX_CODE = ((SendAuth.Resp) resp).code;
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtils.instance().shareSuccess();
            ShareMenuFragment.mHandler.sendEmptyMessage(1);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtils.instance().shareCancel();
        } else {
            ToastUtils.instance().shareFail();
        }
    }
}
