/*
 * Shows a swipeable full-screen gallery of image paths passed in through the Intent, with a page
 * counter, a share button and a save button. onCreate reads the extras into fields, GalleryAdapter
 * builds one zoomable page per path, and onPageSelected keeps the counter in step with the pager.
 * The save button takes one of two routes chosen by mFromWhere. The topic route compresses a
 * cached bitmap straight into the save directory and registers it with MediaStore. The other route
 * writes the cached bitmap to the given path if it is missing, then SaveImageTask copies it into
 * the save directory in the background. Pingback events are sent on share, on save and on finish.
 */
package viva.reader.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.MD5;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.image.LoadImageListener;
import viva.reader.widget.ImageRoundProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.zoom.ImageViewTouch;

/**
 * The activity is its own click and page-change listener. paths must be set before the adapter is
 * attached, because getCount and instantiateItem read it directly.
 */
public class VPlayerGalleryActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String TAG = "VPlayerGalleryActivity";

    public static final String KEY_CUR_ITEM = "cur_item";
    /**
     * Read back with getSerializableExtra and cast to String[]. onCreate uses paths.length without
     * a null check, so every caller must supply this extra.
     */
    public static final String KEY_IMAGE_PATHS = "image_paths";
    public static final String KEY_LINK = "share_link";
    public static final String KEY_TITLE = "share_title";

    public static final String FROM_WHERE = "from_where";
    /**
     * invoke always sets this value. Any other value, including the default 0 when the extra is
     * absent, selects the non-topic save route and plain page loading.
     */
    public static final int FROM_TOPIC = -1;

    private TextView mPageIndexView;
    private ViewPager mViewPager;

    /**
     * Used only by sharePicture. A null link becomes an empty share link rather than a null one.
     */
    private String imgLink = null;
    private String imgTitle = null;

    private String[] paths;

    /**
     * Written and read only inside saveTopicImg, which resets it on each call before deciding
     * which toast to show.
     */
    private boolean isSaveSuccess;

    private int mFromWhere = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vp_layout_gallary);
        Intent i = getIntent();
        int curItem = i.getIntExtra(KEY_CUR_ITEM, 0);
        paths = (String[]) i.getSerializableExtra(KEY_IMAGE_PATHS);
        imgLink = i.getStringExtra(KEY_LINK);
        imgTitle = i.getStringExtra(KEY_TITLE);
        mFromWhere = i.getIntExtra(FROM_WHERE,0);
        findViewById(R.id.share_picture).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.gally_linearlayout).setOnClickListener(this);
        mPageIndexView = (TextView) findViewById(R.id.page_index_textview);
        // The counter is built before the pager exists, so it is already right when the pager
        // opens on the first page. For example, curItem 2 with 5 paths shows "3 / 5".
        mPageIndexView.setText(buildPageIndex(curItem, paths.length));
        mViewPager = (ViewPager) findViewById(R.id.gallery);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(new GalleryAdapter());
        mViewPager.setCurrentItem(curItem);
    }

    /**
     * Always marks the launch as FROM_TOPIC and passes no link or title, so a share from a gallery
     * opened this way carries an empty link.
     */
    public static void invoke(Context context, int curItem, String[] imagePaths) {
        Intent i = new Intent(context, VPlayerGalleryActivity.class);
        i.putExtra(KEY_CUR_ITEM, curItem);
        i.putExtra(KEY_IMAGE_PATHS, imagePaths);
        i.putExtra(FROM_WHERE,FROM_TOPIC);
        context.startActivity(i);
    }

    /**
     * Converts the zero-based position to one-based for display, so curItem 0 with count 4 gives
     * "1 / 4".
     */
    public static String buildPageIndex(int curItem, int count) {
        return new StringBuffer().append(curItem + 1).append(" / ").append(count).toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * 图片分享方法
     */
    private void sharePicture()
    {
        ShareModel shareModel = new ShareModel(2);
        int curPageIndex = mViewPager.getCurrentItem();
        // The picture shared is whichever page the pager shows at the moment of the tap.
        shareModel.picPath = paths[curPageIndex];
        // The install version is appended with an "&" separator only when a link was given. A null
        // link yields an empty string.
        shareModel.link = imgLink == null ? "" : imgLink + "&installversion=" + VivaApplication.sVersion;
        shareModel.title = imgTitle;
        ShareMenuFragment shareMenu = ShareMenuFragment.newInstance(shareModel,TAG);
        shareMenu.show(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        // Each pingback here uses the same location code with a different event code. The share
        // pingback is sent after the share menu is shown.
        switch (v.getId()) {
            case R.id.share_picture:
                sharePicture();
                String url = "";
                String eventCode = "011350002";
                String location = "01134";
                String pageCode = "";
                PingBackBean pingBack = new PingBackBean(eventCode, url, location, pageCode);
                PingBackUtil.JsonToString(pingBack, VPlayerGalleryActivity.this);
                break;
            // Registered in onCreate, so taps on this view are consumed with no action.
            case R.id.gally_linearlayout:
                break;
            case R.id.save:
                // Any exception from either save route is printed and swallowed. The save pingback
                // is then skipped, because it sits after the save call inside the try.
                try {
                    if(mFromWhere == FROM_TOPIC)
                    {
                        saveTopicImg(this, paths[mViewPager.getCurrentItem()], "");
                    }else {
                        saveImg(this, paths[mViewPager.getCurrentItem()], "");
                    }
                    String url1 = "";
                    String eventCode1 = "011350003";
                    String location1 = "01134";
                    String pageCode1 = "";
                    PingBackBean pingBack1 = new PingBackBean(eventCode1, url1, location1, pageCode1);
                    PingBackUtil.JsonToString(pingBack1, VPlayerGalleryActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void finish(){
        String url = "";
        String eventCode = "011350001";
        String location = "01134";
        String pageCode = "";
        PingBackBean pingBack = new PingBackBean(eventCode, url, location, pageCode);
        PingBackUtil.JsonToString(pingBack, VPlayerGalleryActivity.this);
        super.finish();
    }

    /**
     * imagePath is both the file to create and the copy source. imageUrl is only the key used to
     * look up the cached bitmap. If the file is already in the save directory, only the
     * already-saved toast appears. If the source file is missing and no cached bitmap is found,
     * nothing is written and no toast is shown.
     */
    public static void saveImg(Context context, String imagePath, String imageUrl) {
        if (isImageSaved(imagePath, imageUrl)) {
            ToastUtils.instance().showTextToast(R.string.picture_already_saved);
        } else {
            File image = new File(imagePath);
            if (!image.exists()) {
                Bitmap bitmap = VivaGeneralUtil.getCacheBitmap(imageUrl);
                if (bitmap != null) {
                    try {
                        image.createNewFile();
                        // The file was just created because it did not exist, so it is normally
                        // empty and gets the bitmap as JPEG at quality 90.
                        if (image.length() == 0) {
                            FileOutputStream out = new FileOutputStream(image);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            out.close();
                        }
                    } catch (IOException ex) {
                        Log.d(TAG, ex.getMessage());
                        // The partial file is removed so that a later attempt finds it missing
                        // again and retries the write.
                        image.delete();
                        ToastUtils.instance().showTextToast(R.string.save_picture_fail);
                        return;
                    }
                    // Runs only when the write above did not throw. The copy result decides which
                    // toast is shown.
                    new SaveImageTask(context).execute(imagePath);
                }
            } else {
                // An existing source file is copied as it is, with no re-encoding.
                new SaveImageTask(context).execute(imagePath);
            }
        }
    }
    /**
     * 专题图集保存图片
     * @param context
     * @param imagePath
     * @param imageUrl
     */
    public void saveTopicImg(Context context, String imagePath, String imageUrl)
    {
        // The destination name is the MD5 of imagePath plus ".jpg", which is the same name
        // isImageSaved checks. After one successful save, a second tap on the same image shows the
        // already-saved toast. Unlike saveImg, the cached bitmap is looked up by imagePath, not
        // imageUrl.
        if(isImageSaved(imagePath,imageUrl)){
            ToastUtils.instance().showTextToast(R.string.picture_already_saved);
        }else {
            isSaveSuccess = false;
            Bitmap bitmap = VivaGeneralUtil.getCacheBitmap(imagePath);
            if(bitmap!=null)
            {
                File base = FileUtil.instance().getSavePhotoDir();
                String fileName = MD5.md5(imagePath) + ".jpg";
                File file = new File(base, fileName);
                if(!file.exists())
                {
                    try
                    {
                        file.createNewFile();
                        BufferedOutputStream fOut = new BufferedOutputStream(new FileOutputStream(file));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.flush();
                        fOut.close();
                        // The flag is set before the gallery export. exportToGallery catches its
                        // own exceptions, so a failed export still reports success.
                        isSaveSuccess = true;
                        exportToGallery(file.getAbsolutePath());
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        isSaveSuccess = false;
                    }
                }
            }
            // isSaveSuccess is reset above. When nothing is written above (no cached bitmap, or
            // the file exists), the toast reports failure.
            if(isSaveSuccess)
            {
                ToastUtils.instance().showTextToast(R.string.save_picture_succ);
            }
            else
            {
                ToastUtils.instance().showTextToast(R.string.save_picture_fail);
            }
        }
    }
    /**
     * Inserts a MediaStore row holding the JPEG MIME type and the file path, then broadcasts a
     * media-scan request for the same file. Returns the inserted row's Uri, or null if any step
     * throws.
     */
    private Uri exportToGallery(String filename)
    {
        try
        {
            ContentValues cv = new ContentValues(2);
            cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            cv.put(MediaStore.Images.ImageColumns.DATA, filename);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filename)));
            return uri;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns true only when the save directory exists, is a directory, and already holds
     * MD5(imagePath) + ".jpg". This is the naming shared by saveTopicImg and SaveImageTask.
     */
    private static boolean isImageSaved(String imagePath, String imageUrl) {
        File base = FileUtil.instance().getSavePhotoDir();
        if (base != null && base.exists() && base.isDirectory()) {
            String fileName = MD5.md5(imagePath) + ".jpg";
            File destFile = new File(base, fileName);
            if (destFile.exists()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Deprecated
    private void savePicture() {
        addBitmapToAlbum(this, paths[mViewPager.getCurrentItem()]);
    }

    @Deprecated
    public static boolean addBitmapToAlbum(Context context, String path) {
        boolean successed = false;
        try {
            String insertImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), path,
                    "viva pictures", "");
            if (insertImage == null) {
                successed = false;
            } else {
                successed = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (successed) {
            ToastUtils.instance().showTextToast(R.string.save_img_succ);
        } else {
            ToastUtils.instance().showTextToast(R.string.save_img_fail);
        }

        return successed;
    }

    /**
     * Copies the file named in params[0] into the save directory off the main thread, then reports
     * and registers the copy on the main thread. destPath is written in doInBackground and read in
     * onPostExecute, and AsyncTask runs these in that order.
     */
    public static class SaveImageTask extends AsyncTask<String, Void, Boolean> {
        private Context mContext;
        private String destPath = null;

        public SaveImageTask(Context mContext) {
            super();
            this.mContext = mContext;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean success = false;
            File destDir = FileUtil.instance().getSavePhotoDir();
            // No save directory means no copy, and onPostExecute then shows the failure toast.
            if (destDir == null) {
                return false;
            }
            String fileName = MD5.md5(params[0]) + ".jpg";
            File sourceFile = new File(params[0]);
            // For example, a source whose MD5 is abc becomes <saveDir>/abc.jpg, matching what
            // isImageSaved later looks for.
            destPath = destDir.getAbsolutePath() + "/" + fileName;
            success = FileUtil.instance().copyFile(sourceFile, destPath);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                ToastUtils.instance().showTextToast(R.string.save_picture_succ);
                // The success toast is shown before registration, so a failed gallery export is
                // not reported.
                exportToGallery(destPath);
            } else {
                ToastUtils.instance().showTextToast(R.string.save_picture_fail);
            }
        }

        /**
         * Works like the activity's exportToGallery, but through the stored context, because this
         * static class has no enclosing activity.
         */
        private Uri exportToGallery(String filename){
            try {
                ContentValues cv = new ContentValues(2);
                cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                cv.put(MediaStore.Images.ImageColumns.DATA, filename);
                Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                mContext.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filename)));
                return uri;
            } catch(Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * An inner class, so each page reads the activity's paths, mViewPager and mFromWhere. The page
     * count always equals paths.length.
     */
    class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching, then added to the container once it is fully set up.
            RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.picture_view, container,false);
            final ImageViewTouch img = (ImageViewTouch) rl.findViewById(R.id.picture_view);
            img.setViewPager(mViewPager);
            // A confirmed single tap closes the gallery through finish, which also sends the exit
            // pingback.
            img.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    finish();
                }
            });
            // Every page first loads its path as a URI. On the topic route, the download below
            // then fills the same view.
            img.setImageURI(Uri.parse(paths[position]));
            if(mFromWhere == FROM_TOPIC)
            {
                // The progress ring appears only on the topic route, where pages are downloaded
                // with progress callbacks.
                final ImageRoundProgress picture_view_progress = (ImageRoundProgress) rl.findViewById(R.id.picture_view_progress);
                picture_view_progress.setVisibility(View.VISIBLE);
                // instantiateItem runs on the main thread, so this Handler is bound to its looper.
                // Progress messages sent from the loader callbacks therefore update the ring on
                // the main thread.
                final Handler mHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        if(msg.what == 1)
                        {
                            String imageUrl = (String)msg.obj;
                            // Acts only on messages tagged 1 and on this page's own path, so
                            // progress for other pages never reaches this ring.
                            if(picture_view_progress != null && imageUrl.equals(paths[position]))
                            {
                                // Completion sends 100, and the unknown-size counter can also
                                // reach 99. In either case the ring is hidden instead of updated.
                                if(msg.arg1 >= 99)
                                {
                                    picture_view_progress.setVisibility(View.GONE);
                                }
                                else
                                {
                                    picture_view_progress.setProgress(msg.arg1);
                                }
                            }
                        }
                        super.handleMessage(msg);
                    }
                };
                int imgResourceId;
                // Night mode selects a different loading placeholder drawable.
                if(true == VivaApplication.config.isNightMode())
                {
                    imgResourceId = R.drawable.night_default_loading_internest;
                }
                else
                {
                    imgResourceId = R.drawable.day_default_loading_internest;
                }
                VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), img, FileUtil.instance().getImgDir(), paths[position],
                        imgResourceId, new LoadImageListener()
                        {
                            // Serves two roles. When the total size is known, it holds the number
                            // of kbps-sized chunks. When it is not known, it counts the callbacks.
                            int mMaxCount;

                            @Override
                            public void onLoadingStarted(String imageUri, View view)
                            {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = paths[position];
                                // Starting at 10 keeps the ring from showing zero before any data
                                // arrives.
                                msg.arg1 = 10;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onLoadingProgressChanged(int current, int total, int kbps)
                            {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = paths[position];
                                if(current>=0 && total>0)
                                {
                                    if(mMaxCount==0)
                                    {
                                        // mMaxCount is fixed by the first progress callback that
                                        // has a known total and reused for later ones. It is a
                                        // field of this page's own listener.
                                        mMaxCount = (total+kbps-1)/kbps;
                                    }
                                    // For example, total 1000 and kbps 300 give mMaxCount
                                    // (1000+299)/300 = 4. At current 600, 600/300*100/4 = 50
                                    // percent. At current 100, integer division gives 0, which the
                                    // floor below raises to 10.
                                    int percent = current/kbps*100/mMaxCount;
                                    if(percent<10)
                                    {
                                        percent = 10;
                                    }
                                    msg.arg1 = percent;
                                    mHandler.sendMessage(msg);
                                }
                                else
                                {
                                    // With no known total, each callback adds one. Callbacks 1 to
                                    // 9 show 10, callback 15 shows 15, and from the 99th the
                                    // handler hides the ring.
                                    mMaxCount +=1;
                                    if(mMaxCount<10)
                                    {
                                        msg.arg1 = 10;
                                    }
                                    else
                                    {
                                        msg.arg1 = mMaxCount;
                                    }
                                    mHandler.sendMessage(msg);
                                }

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, String failedReason)
                            {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                            {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = paths[position];
                                // The value 100 meets the handler's 99 threshold, which hides the
                                // ring.
                                msg.arg1 = 100;
                                mHandler.sendMessage(msg);
                            }
                        },"notify_image_progress",false);
            }
            container.addView(rl);
            return rl;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused. Each removed view is dropped, and instantiateItem inflates a
            // new one.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is enough.
            return view == object;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the counter reacts to page changes. Save and share read the current item when
        // tapped.
        mPageIndexView.setText(buildPageIndex(position, paths.length));
    }
}
