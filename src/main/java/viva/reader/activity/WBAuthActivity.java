/*
 * Runs Weibo single sign-on as soon as the activity is created, and every callback ends the
 * activity. A token the SDK reports valid is saved through AccessTokenKeeper and returned with
 * RESULT_OK inside an AuthorizeModel. An invalid token or an SDK exception shows a failure toast,
 * and a cancel closes silently. In all three of those cases the result is not set, so the caller
 * gets RESULT_CANCELED with no data.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import viva.reader.R;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.share.AccessTokenKeeper;
import viva.reader.widget.ToastUtils;

/**
 * 新浪微博授权登录。授权成功时保存 Token，并把类型为 2 的 AuthorizeModel 放在
 * UserLoginActivityNew.KEY_AUTHORIZE_MODEL 下返回；取消或失败时不带数据关闭
 */
public class WBAuthActivity extends Activity {
    private static final String SINA_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String SINA_REDIRECT_URL = "http://www.sina.com";
    private static final String SINA_SCOPE = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthInfo authInfo = new AuthInfo(this, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);
        new SsoHandler(this, authInfo).authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                // parseAccessToken builds the token from the callback bundle. Only a token that
                // passes isSessionValid is stored and handed back.
                if (token.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, token);
                    AuthorizeModel model = new AuthorizeModel();
                    model.setType(2);
                    // The Weibo uid becomes share_id, and the expiry time is copied unchanged into
                    // the model's time.
                    model.setShare_id(token.getUid());
                    model.setToken(token.getToken());
                    model.setTime(token.getExpiresTime());
                    Intent data = new Intent();
                    data.putExtra(UserLoginActivityNew.KEY_AUTHORIZE_MODEL, model);
                    setResult(RESULT_OK, data);
                } else {
                    ToastUtils.instance().showTextToast(WBAuthActivity.this, R.string.me_auth_fail);
                }
                // finish runs on both branches, so an invalid token also closes the screen, with
                // the default result.
                finish();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ToastUtils.instance().showTextToast(WBAuthActivity.this, R.string.me_auth_fail);
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
}
