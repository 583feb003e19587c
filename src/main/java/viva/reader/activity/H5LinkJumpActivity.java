/*
 * Handles a link opened from a web page. It reads the id, action, type, duration, vvideoId and
 * title query parameters, opens the screen matching the action, and then finishes itself. Bad or
 * missing required values end the activity without opening anything.
 * VivaApplication.config.isFromH5Link is set before the dispatch and reset only when the action is
 * not recognised.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnorix.player.model.VivaVideo;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.liveroom.LiveDetailActivity;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.widget.ToastUtils;

/**
 * H5交互跳转界面
 */
public class H5LinkJumpActivity extends BaseFragmentActivity {

    public static final String TAG = "H5LinkJumpActivity";
    /**
     * Id of the handled link. When an incoming link carries the same id, the activity finishes
     * without opening anything.
     */
    private String mH5OpenAppDataId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_link_jump);
        getH5OpenAppData(this);
    }

    private void getH5OpenAppData(Context mContext) {

        Intent intent = getIntent();
        //获取Uri
        Uri uri = intent.getData();
        if (mH5OpenAppDataId != null && mH5OpenAppDataId.equals(uri.getQueryParameter("id"))) {
            finish();
            return;
        }
        if (null != uri) {
            mH5OpenAppDataId = uri.getQueryParameter("id");
            // id, action and type are required, and a missing or empty value closes the activity.
            // The literal "false" means 0. Any other non-numeric value closes the activity.
            if (TextUtils.isEmpty(mH5OpenAppDataId)) {
                finish();
                return;
            }
            // These numbers stay 0 when their parameter is "false". For example,
            // id=false&action=101&type=1 opens an article with id 0.
            long id = 0;
            int action = 0;
            int type = 0;
            long duration = 0;
            try {
                if (!mH5OpenAppDataId.equals("false")) {
                    id = Long.valueOf(mH5OpenAppDataId);
                }
                if (TextUtils.isEmpty(uri.getQueryParameter("action"))) {
                    finish();
                    return;
                }
                if (!uri.getQueryParameter("action").equals("false")) {
                    action = Integer.valueOf(uri.getQueryParameter("action"));
                }
                if (TextUtils.isEmpty(uri.getQueryParameter("type"))) {
                    finish();
                    return;
                }
                if (!uri.getQueryParameter("type").equals("false")) {
                    type = Integer.valueOf(uri.getQueryParameter("type"));
                }
                // duration is optional. A missing, empty or "false" value leaves it at 0, and only
                // the video case uses it.
                if (!TextUtils.isEmpty(uri.getQueryParameter("duration")) && !uri.getQueryParameter("duration").equals("false")) {
                    duration = Long.valueOf(uri.getQueryParameter("duration"));
                }
            } catch (NumberFormatException e) {
                finish();
                return;
            }

            String vvideoId = uri.getQueryParameter("vvideoId");

            // Type 4 is a video link, which cannot open without a vvideoId.
            if (TextUtils.isEmpty(vvideoId) && type == 4) {
                finish();
                return;
            }

            String interestlabel = uri.getQueryParameter("title");//type为4时，title即为视频标题。
            // Set before the dispatch so the opened screen can tell it came from a web link. The
            // default branch resets it.
            VivaApplication.config.isFromH5Link = true;
            switch (action) {
                case 104:
                    // Action 104 opens the refresh list, with the id passed as a string and the
                    // title as its label.
                    ReflashListActivity.invoke(mContext, 104, String.valueOf(id), false, interestlabel);
                    break;
                case 101:
                    // For a video, a VivaVideo is built with the title, a fixed cover image,
                    // vvideoId as the source and the duration formatted as hours, minutes and
                    // seconds.
                    if (type == 4) {
                        VivaVideo viva_video = new VivaVideo();
                        viva_video.videoTitle = interestlabel;
                        viva_video.videoCoverUrl = "http://static.example/pmsV5/communityBackgrounds/upload/file/20150818/ec6421c2-6b0e-467f-a12b-6df5d90e0f31.jpg";
                        viva_video.videoSource = vvideoId;
                        viva_video.videoDuration = DateUtil.parserTimeLongToHMS(duration);
                        ArticleActivity.invoke(mContext, "" + id, 4, false, "", "", viva_video, "", false, null, false, "");
                    } else {
                        ArticleActivity.invoke(mContext, "" + id, type, false, "", "", null, "", "");
                    }
                    break;
                case 102://进入图库
                    PictureActivity.invoke(mContext, "" + id, String.valueOf(type), true, "", null, false, "1");
                    // After opening the gallery, a history entry with the title, an empty URL and
                    // action 102 is saved.
                    TopicItem topicItem = new TopicItem();
                    topicItem.setUrl("");
                    topicItem.setTitle(interestlabel);
                    topicItem.setAction(102);
                    FileUtil.instance().saveHistory(topicItem);
                    break;
                case 112:
                    // Action 112 opens topic content, with the current login id as createdId.
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", type);
                    bundle.putString("title", interestlabel);
                    bundle.putString("topicId", "" + id);
                    bundle.putString("createdId", "" + Login.getLoginId(H5LinkJumpActivity.this));
                    bundle.putString("topicArticleUrl", "");
                    TopicContentActivity.invoke(mContext, bundle, 0);
                    break;
                case 106:
                    // The cast keeps only the low 32 bits, so an id of 4294967297 becomes 1.
                    // Actions 107 and 108 below cast the same way.
                    BrandActivity.invoke(mContext, (int) id, 2, Login.getLoginId(mContext), 1);
                    break;
                case 107:
                    // Actions 107 and 108 both open InterestActivity, differing only in the second
                    // argument (10 or 1) and in the action code passed.
                    InterestActivity.invoke(mContext, (int) id, 10, Login.getLoginId(mContext), 107, "");
                    break;
                case 108:
                    InterestActivity.invoke(mContext, (int) id, 1, Login.getLoginId(mContext), 108, "");
                    break;
                case 115:{//直播
                    // Live rooms need the network. When offline, a toast is shown and the interest
                    // page opens instead.
                    if(NetworkUtil.isNetConnected(mContext)){
                        LiveDetailActivity.invoke(mContext, "" + id, type, "18", "163", null);
                    }else{
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                        InterestPageFragmentActivity.invokeFromHtml(H5LinkJumpActivity.this);
                        finish();
                    }
                }
                break;
                default:
                    VivaApplication.config.isFromH5Link = false;
                    break;
            }
        }
        // Always reached, so this screen closes after any dispatch, even when case 115 has already
        // finished it.
        finish();//结束自己
    }

}
