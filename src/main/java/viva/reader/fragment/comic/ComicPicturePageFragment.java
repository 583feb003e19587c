/*
 * Shows one comic chapter image in a zoomable view, with a round indicator for its download
 * progress. newInstance stores the item and a flag in the arguments, and onCreate reads them back.
 * onCreate also registers a broadcast receiver and builds a handler: progress broadcasts become
 * what=1 messages. The handler strips a size query from the url before matching it against this
 * page's image, then updates or hides the indicator. onCreateView hides the indicator when a
 * cached file exists and starts a download sized to the screen width; onDetach unregisters the
 * receiver and drops queued messages.
 */
package viva.reader.fragment.comic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.comic.ChapterItem;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.MD5;
import viva.reader.widget.ImageRoundProgress;
import viva.reader.zoom.ImageViewTouch;

public class ComicPicturePageFragment extends Fragment {
    private ImageViewTouch photoView;
    private Handler mHandler;
    ImageDownloader mImgDownloader;
    private ImageViewTouch.OnImageViewTouchSingleTapListener mOnSingleTouchListener;
    ImageRoundProgress mProgress;
    /**
     * Holds a chapter item; its getImg url is the key both for the cache lookup and for matching
     * progress messages.
     */
    private ChapterItem mGalleryListItem;


    /**
     * True when opened from the picture screen; only then does onCreateView force the progress
     * indicator visible.
     */
    private boolean fromPictureActivity;

    public static final String ACTION_NOTIFY_IMAGE_PROGRESS = "notify_image_progress";
    public static final String ACTION_EIDTEXT_HASFOUCS = "eidtext_hasfoucs";
    private BroadcastReceiver mbr;

    private boolean hasFoucs = false;

    /**
     * The item and flag travel in the arguments bundle so they come back with the fragment; the
     * keys must match those read in onCreate.
     */
    public static ComicPicturePageFragment newInstance(ChapterItem comImgItem, boolean frompicture) {
        ComicPicturePageFragment f = new ComicPicturePageFragment();
        Bundle args = new Bundle();
        args.putSerializable("gallery_list_item", comImgItem);
        args.putBoolean("frompicture", frompicture);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mGalleryListItem = (ChapterItem) args.getSerializable("gallery_list_item");
            fromPictureActivity = args.getBoolean("frompicture", false);
        }
        mbr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {// 定义广播接收器，当接收到广播信息时需要执行的操作
                if (intent.getAction() == ACTION_NOTIFY_IMAGE_PROGRESS) {
                    Log.d("PicturePageFragment","onRecive:");
                    String url = intent.getStringExtra("imageurl");
                    //处理图片下载进度
                    final int progress = intent.getIntExtra("progress", 0);
                    // Packs the progress into arg1 and the image url into obj; what=1 is the only
                    // code handleMessage acts on.
                    Message m = new Message();
                    m.what = 1;
                    m.arg1 = progress;
                    m.obj = url;
                    mHandler.sendMessage(m);

                } else if (intent.getAction() == ACTION_EIDTEXT_HASFOUCS) {
                    hasFoucs = intent.getBooleanExtra("hasFocus", false);
                    photoView.setFocus(hasFoucs);

                }


            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFY_IMAGE_PROGRESS);
        filter.addAction(ACTION_EIDTEXT_HASFOUCS);
        this.getActivity().registerReceiver(mbr, filter); // 注册广播接收器
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {

                    // For example, "img.jpg?pic_x=300" becomes "img.jpg". When the marker is
                    // absent, or sits at index 0, the url is compared exactly as received.
                    String spUrl = null;
                    String msgUrl = (String) msg.obj;
                    // drop the size query so the url matches the item's image url
                    if (msgUrl != null && msgUrl.indexOf("?pic_x=") > 0)
                        spUrl = msgUrl.substring(0, msgUrl.indexOf("?pic_x="));
                    else
                        spUrl = msgUrl;
                    Log.d("ComicPicturePageFragment", "image progress:" + msg.arg1 + " url: " + spUrl);
                    if (mProgress != null && spUrl.equals(mGalleryListItem.getImg())) {
                        // 99 or more counts as done: a value of 98 moves the ring to 98 and keeps
                        // the shared isFinish flag false, while 99 hides the ring and sets
                        // isFinish true.
                        if (msg.arg1 >= 99) {
                            VivaApplication.isFinish = true;
                            mProgress.setVisibility(View.GONE);
                            Log.d("", "image progress: gone");
                        } else {
                            VivaApplication.isFinish = false;
                            mProgress.setProgress(msg.arg1);
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.picture_view, container, false);
        photoView = (ImageViewTouch) rl.findViewById(R.id.picture_view);
        mProgress = (ImageRoundProgress) rl.findViewById(R.id.picture_view_progress);
        if (fromPictureActivity)
            mProgress.setVisibility(View.VISIBLE);
        photoView.setTag(mGalleryListItem);

        mImgDownloader = ImageDownloader.instance();
        // Gives the downloader this fragment's handler, which reacts only to what=1 messages whose
        // stripped url matches this page.
        mImgDownloader.setUIHandler(mHandler);
        // onAttach runs before onCreateView, so the listener is already resolved here; null means
        // taps are not wired.
        if (mOnSingleTouchListener != null)
            photoView.setSingleTapListener(mOnSingleTouchListener);

        String imgUrl = mGalleryListItem.getImg();
        // The cached file is named by the MD5 of the image url inside the news image directory;
        // when it exists the indicator is hidden before the download call.
        String imgName = MD5.md5(imgUrl);
        File imgFile = new File(FileUtil.instance().getNewsImgDir(), imgName);
        if (imgFile.exists())
        {
            mProgress.setVisibility(View.GONE);
        }
        Bundle bundle = new Bundle();
        // Screen width minus 40dp, truncated to an int: a 1080 px screen at density 3.0 gives 1080
        // - 3.0*40 = 960.
        int w = (int) (VivaApplication.getInstance().getResources().getDisplayMetrics().widthPixels - VivaApplication.getInstance().getResources().getDisplayMetrics().density*40.0F);
        bundle.putInt("width", w);
        mImgDownloader.downloadNoScale(imgUrl, photoView, bundle, false, getActivity());
        return rl;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity becomes the single-tap listener only if it implements the
            // interface; a failed cast leaves it null.
            mOnSingleTouchListener = (ImageViewTouch.OnImageViewTouchSingleTapListener) activity;
        } catch (ClassCastException e) {
            mOnSingleTouchListener = null;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnSingleTouchListener = null;
        // Balances the registerReceiver call in onCreate; clearing queued messages stops the
        // handler from updating the indicator after the fragment leaves its activity.
        if (mbr != null)
            getActivity().unregisterReceiver(mbr);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }
}
