/*
 * Final screen after a mag show is published: it shows the cover and shares its link. onCreate
 * copies the cover title, id, type, image URL, time and link from the intent into one ShareModel
 * used by every channel, and initView draws the cover from MagshowXmlUtil.path/logo.jpg plus a
 * permission-dependent message. Each share click checks the network, passes the model to that
 * channel's sharer and reports a pingback with the channel code. The back key and the finish
 * button both delete the working folder, open MagzineShowActivity and, 300 ms later, finish the
 * earlier mag show screens and this one through their static instance fields.
 */
package viva.reader.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;

import viva.reader.R;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.meta.ShareModel;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.share.QqFriendShare;
import viva.reader.share.QqZoneShare;
import viva.reader.share.TencentShare;
import viva.reader.share.WxShare;
import viva.reader.util.BitmapUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.MagshowXmlUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.wxapi.WXUtil;

public class MagShowFinishActivity extends BaseFragmentActivity implements
    View.OnClickListener {

  private TextView activity_magshow_finish_title;
  private TextView activity_magshow_finish_time;
  private TextView activity_magshow_finish_permmision;
  private TextView magshow_finish_values;
  private ImageView magshow_finish_logo;
  private TextView activity_magshow_finish_finish;
  /**
   * Value 2 selects the "open" permission texts; any other value, including the default 1, selects
   * the other pair.
   */
  private int permissionStatus = 1;
  private ImageView activity_magshow_finish_icon = null;
  private String shareUrl = "";
  ShareModel mShareModel = new ShareModel(1);
  /**
   * Set to true by the R.id.wx button and false by R.id.wx_friend just before shareToWX, which
   * reads it.
   */
  private boolean isClickedWx = false;
  private String mMagTitle = "";
  private String mMagImg = "";
  private long mMagTime = 0;
  private String mImgUrl = "";
  private String mImgId = "";
  private String mImgType = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_magshow_finish);
    permissionStatus = getIntent().getIntExtra("PERMISSION", 1);
    shareUrl = getIntent().getStringExtra("SHAREURL");
    mMagTitle = getIntent().getStringExtra("MagshowCoverTitle");
    mImgUrl = getIntent().getStringExtra("MagshowCoverImgUrl");
    mImgId = getIntent().getStringExtra("MagshowCoverId");
    mImgType = getIntent().getStringExtra("MagshowCoverType");
    // Local cover file inside the working folder; it is both the thumbnail source and the picture
    // path sent to sharers.
    mMagImg = MagshowXmlUtil.path + "/logo.jpg";
    // A missing extra gives 0, which is still passed to the date formatter.
    mMagTime = getIntent().getLongExtra("MagshowCoverTime", 0);
    mShareModel.setId(mImgId);
    mShareModel.setType(mImgType);
    mShareModel.content = AppConfig.getCurrentShareContent();
    mShareModel.imageUrl = mImgUrl;
    mShareModel.picPath = mMagImg;
    mShareModel.title = mMagTitle;
    mShareModel.link = shareUrl;
    initView();
  }

  public void initView() {
    activity_magshow_finish_finish = (TextView) findViewById(R.id.activity_magshow_finish_finish);
    activity_magshow_finish_icon = (ImageView) findViewById(R.id.activity_magshow_finish_icon);
    activity_magshow_finish_title = (TextView) findViewById(R.id.activity_magshow_finish_title);
    activity_magshow_finish_time = (TextView) findViewById(R.id.activity_magshow_finish_time);
    activity_magshow_finish_permmision = (TextView) findViewById(R.id.activity_magshow_finish_permmision);
    magshow_finish_values = (TextView) findViewById(R.id.magshow_finish_values);
    magshow_finish_logo = (ImageView) findViewById(R.id.magshow_finish_logo);
    findViewById(R.id.wx).setOnClickListener(this);
    findViewById(R.id.qq_zone).setOnClickListener(this);
    findViewById(R.id.wx_friend).setOnClickListener(this);
    findViewById(R.id.sina_weibo).setOnClickListener(this);
    findViewById(R.id.tencent_weibo).setOnClickListener(this);
    findViewById(R.id.email).setOnClickListener(this);
    findViewById(R.id.copy_line).setOnClickListener(this);
    findViewById(R.id.qq_friend).setOnClickListener(this);

    activity_magshow_finish_finish.setOnClickListener(this);
    // Decodes the local cover with 200 and 260 as the requested size before showing it.
    Bitmap bitmap = BitmapUtil.decodeBitmap(mMagImg, 200, 260);
    activity_magshow_finish_icon.setImageBitmap(bitmap);
    activity_magshow_finish_title.setText(mMagTitle);
    // The month-day string gets the "刊" suffix appended.
    activity_magshow_finish_time.setText(DateUtil
        .parserFeedBackTimeLongToMD(mMagTime)
        + "刊");
    if (permissionStatus == 2) {
      activity_magshow_finish_permmision
          .setText(R.string.magshow_permission_setting_open_values);
      magshow_finish_values.setText(R.string.magshow_finish_open_values);
    } else {
      activity_magshow_finish_permmision
          .setText(R.string.magshow_permission_setting_open_no_values);
      magshow_finish_values.setText(R.string.magshow_finish_values);
    }
    // The bottom logo follows the app's night mode setting, read once here.
    if (VivaApplication.config.isNightMode()) {
      magshow_finish_logo.setImageResource(R.drawable.viva_mobile_media_night);
    } else {
      magshow_finish_logo.setImageResource(R.drawable.viva_mobile_media_day);
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK){
      // Removes the whole working folder, including logo.jpg, so the cover can't be redrawn after
      // this point.
      File file = new File(MagshowXmlUtil.path);
      MagshowXmlUtil.getInstance().deleteFile(file);
      // The next screen is started first; the older screens are closed only after the delay below.
      MagzineShowActivity.invoke(this);
      // Expects MagShowCreateActivity.instance to still be set; the photo and check screens are
      // null-tested.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          // Runs on the main looper 300 ms later. MagShowCreateActivity.instance has no null test,
          // so it must be set; the check screen is kept when the flow started from the mag show
          // list.
          if (MagshowPhotoActivity.instance != null) {
            MagshowPhotoActivity.instance.finish();
          }
          MagShowCreateActivity.instance.finish();
          if (!VivaApplication.config.isFromMaszineShow && MagshowCheckActivity.instance != null) {
            MagshowCheckActivity.instance.finish();
          }
          MagShowFinishActivity.this.finish();
        }
      },300);
      return true;
    }
    // Other keys go to the default handling.
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Sends one share pingback; share_type becomes the "e23" value: 0 Sina Weibo, 1 QQ Zone, 2
   * Tencent Weibo, 3 wx_friend, 4 wx, 5 QQ friend, 6 copy link, 7 email.
   */
  private void reportPingback(int share_type) {
    PingBackBean bean = new PingBackBean("011750003", "", "01188", "");
    PingBackExtra extra = new PingBackExtra();
    extra.setMap("e23", share_type + "");
    bean.setJsonBeanExtra(extra);
    PingBackUtil.JsonToString(bean, this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.activity_magshow_finish_finish:
        // Uses a different pingback ID from the share buttons; the teardown after it repeats the
        // back-key path, so both copies must be changed together.
        PingBackBean bean = new PingBackBean("011750005", "", "01188", "01185");
        PingBackUtil.JsonToString(bean, this);
        File file = new File(MagshowXmlUtil.path);
        MagshowXmlUtil.getInstance().deleteFile(file);
        MagzineShowActivity.invoke(this);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            if (MagshowPhotoActivity.instance != null) {
              MagshowPhotoActivity.instance.finish();
            }
            MagShowCreateActivity.instance.finish();
            if (!VivaApplication.config.isFromMaszineShow && MagshowCheckActivity.instance != null) {
              MagshowCheckActivity.instance.finish();
            }
            MagShowFinishActivity.this.finish();
          }
        },300);

        break;
      case R.id.wx:
        isClickedWx = true;
        shareToWX();
        // The pingback is sent even when shareToWX stopped early for lack of network.
        reportPingback(4);
        break;
      case R.id.wx_friend:
        isClickedWx = false;
        shareToWX();
        reportPingback(3);
        break;
      case R.id.tencent_weibo:
        shareToTencentWB();
        reportPingback(2);
        break;
      case R.id.sina_weibo:
        shareToSinaWB();
        reportPingback(0);
        break;
      case R.id.email:
        shareToEmail();
        reportPingback(7);
        break;
      case R.id.copy_line:
        // API 11 and later use the ClipData clipboard; older versions use the text-only
        // android.text.ClipboardManager.
        if (Build.VERSION.SDK_INT >= 11) {
          ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText("simple text", shareUrl);
          clipboard.setPrimaryClip(clip);
        } else {
          android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
          clipboard.setText(shareUrl);
        }
        // The toast and the pingback follow whether or not the link is empty.
        ToastUtils.instance().showTextToast(this, R.string.copy_line);
        reportPingback(6);
        break;
      case R.id.qq_zone:// 分享到qq空间
        shareToQQZone();
        reportPingback(1);
        break;
      case R.id.qq_friend:// 分享到qq好友
        shareToQQFriend();
        reportPingback(5);
        break;
      default:
        break;
    }

  }

  private void shareToQQZone() {
    // A false result from the network check ends the share before any sharer is created; the same
    // guard opens each share method below.
    if (!NetworkUtil.showToastIfNetDisable(this)) {
      return;
    }
    shareQqZoneOrLoginQQ(this);
  }

  private void shareToQQFriend() {
    if (!NetworkUtil.showToastIfNetDisable(this)) {
      return;
    }
    shareQqFriendOrLoginQQ(this);
  }

  private void shareToWX() {
    if (!NetworkUtil.showToastIfNetDisable(this)) {
      return;
    }
    shareWXOrLoginWX(this, mShareModel);
  }

  private void shareToSinaWB() {
    if (!NetworkUtil.showToastIfNetDisable(this)) {
      return;
    }
    shareOrLoginSina();
  }

  private void shareToTencentWB() {
    if (!NetworkUtil.showToastIfNetDisable(this)) {
      return;
    }
    shareOrLoginQQ(this);
  }

  private void shareToEmail() {
    if (!NetworkUtil.showToastIfNetDisable(this)) {
      return;
    }

    // ACTION_SENDTO with a mailto: URI limits the choice to email apps; setData clears the earlier
    // type, so the URI alone picks the handler.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    emailIntent.setType("text/plain");
    emailIntent.setData(Uri.parse("mailto:"));
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mShareModel.title);
    // The body is the share content and the link on separate lines.
    emailIntent.putExtra(Intent.EXTRA_TEXT, mShareModel.content + '\n'
        + mShareModel.link);
    // With no email app, startActivity throws ActivityNotFoundException, which is caught and shown
    // as a long toast.
    try {
      startActivity(emailIntent);
    } catch (ActivityNotFoundException exception) {
      exception.printStackTrace();
      String toast = getResources().getString(R.string.fail_no_email_client);
      ToastUtils.instance().showTextToast(toast, Toast.LENGTH_LONG);
    }
  }

  private void shareOrLoginQQ(Context context) {
    new TencentShare(mShareModel, this).share();
  }

  private void shareWXOrLoginWX(Context context, ShareModel model) {
    IWXAPI api = WXUtil.getWechatAPI(VivaApplication.getInstance()
        .getApplicationContext());

    // Only when both checks fail does it open the WeChat web page instead of sharing.
    if (!api.isWXAppInstalled() && !api.isWXAppSupportAPI()) {
      Intent weixinIntent = new Intent(Intent.ACTION_VIEW);
      // NEW_TASK is needed because the page is started from the application context, not from an
      // activity.
      weixinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      weixinIntent.setData(Uri.parse("http://weixin.qq.com/m"));
      VivaApplication.getAppContext().startActivity(weixinIntent);
    } else {
      shareToWX(VivaApplication.getAppContext(), model);
    }
  }

  public void shareToWX(Context context, ShareModel model) {
    // WxShare gets the negation of isClickedWx, so the wx button passes false and wx_friend passes
    // true.
    new WxShare(context, !(isClickedWx), model, false).share();
  }

  private void shareQqZoneOrLoginQQ(Context context) {
    new QqZoneShare(context, mShareModel).share();
  }

  private void shareQqFriendOrLoginQQ(Context context) {
    new QqFriendShare(context, mShareModel).share();
  }

  private void shareOrLoginSina() {
    // Sina Weibo sharing runs in WBShareActivity with the same model, instead of through a share
    // object.
    WBShareActivity.invoke(MagShowFinishActivity.this, mShareModel);
  }

  public void openWxWindow() {
  }

}
