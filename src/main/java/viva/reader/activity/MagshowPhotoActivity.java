/*
 * Lets the user pick up to seven photos from a grid for a magazine-show template and passes the
 * picks on to MagshowMakeActivity. Picks are kept in the static Bundle args under keys
 * "selected_photo0" to "selected_photo6", so they carry over between instances. They are dropped
 * when the stored template style differs from curTemp, and replaced when a caller supplies its own
 * "photo_list" bundle. Each pick also gets a thumbnail in a horizontal strip, and hasSelect counts
 * the picks; every add or delete updates the strip, the counter and the Next button through
 * refreshPhotoZone.
 */
package viva.reader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.adapter.PhotoAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ToastUtils;

/**
 * 页面功能说明：选择照片页面
 * 1.选取7张图片
 * <p/>
 * 页面跳转：下页-MagshowMakeActivity
 */
public class MagshowPhotoActivity extends BaseFragmentActivity implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Strip inside mPhotosScroller that holds one inflated thumbnail layout per pick, in the order
     * the picks were made.
     */
    private LinearLayout mPhotosShowZone;
    private HorizontalScrollView mPhotosScroller;
    private GridView mPhotosView;
    private TextView mTxtSelectNum;
    private TextView mTxtTotalNum;
    private TextView mBtnNext;
    private Button mBtnBack;

    private PhotoAdapter mAdapter;

    private List<PhotoInfo> mList;
    /**
     * Must match the number of thumbnails in mPhotosShowZone; it drives the seven-pick cap, the
     * counter text and whether Next is enabled.
     */
    private int hasSelect = 0; // 记录选取图片的个数
    /**
     * Points at the most recently created instance; onDestroy clears it only while it still refers
     * to that same instance.
     */
    public static MagshowPhotoActivity instance;

    /**
     * Static, so picks survive when the page is reopened; keys are "selected_photo" plus a slot
     * from 0 to 6, and values are PhotoInfo objects.
     */
    private static Bundle args;
    /**
     * Starts at -1, so the first onCreate always clears args and records the stored style.
     */
    private static int curTemp = -1; // 标记模板类型，模板类型改变时清除之前所有选取照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magshow_photo_select);
        instance = this;
        // Views are bound first because getPassData adds thumbnails and refreshPhotoZone writes to
        // the counter and the Next button.
        findViewbyId();
        if (args == null) {
            args = new Bundle();
        }
        // If the stored style changes, for example from 1 to 2, args is emptied so photos picked
        // for style 1 are not restored.
        int temp = SharedPreferencesUtil.getMagshowTempStyle(this);
        if (temp != curTemp) {
            args.clear();
            curTemp = temp;
        }
        // Runs before initView so that mList is set for the adapter and hasSelect already counts
        // the restored picks when the Next button state is chosen.
        getPassData();
        initView();
        setViewEvent();
    }

    private void findViewbyId() {
        mPhotosShowZone = (LinearLayout) this
                .findViewById(R.id.photos_container);
        mPhotosView = (GridView) this.findViewById(R.id.gridview);
        mTxtSelectNum = (TextView) this.findViewById(R.id.select_num);
        mTxtTotalNum = (TextView) this.findViewById(R.id.total_num);
        mBtnNext = (TextView) this.findViewById(R.id.magshow_btn_next);
        mBtnBack = (Button) this.findViewById(R.id.back);

        if (VivaApplication.config.isNightMode()) {
            findViewById(R.id.photo_show_zone).setBackgroundColor(
                    Color.parseColor("#262626"));
        }

        mPhotosScroller = (HorizontalScrollView) this
                .findViewById(R.id.photos_scoller);
    }

    private void initView() {
        mBtnBack.setText("选择图片");
        // The total is fixed text that matches the seven-pick limit enforced in onItemClick and
        // getPassData.
        mTxtTotalNum.setText("/7");
        mBtnBack.setOnClickListener(this);

        mAdapter = new PhotoAdapter(this, mList);
        mPhotosView.setAdapter(mAdapter);

        // Greys out and disables Next while nothing is picked; night mode uses a darker text
        // colour and a darker drawable.
        if (hasSelect == 0) {
            mBtnNext.setEnabled(false);
            if (VivaApplication.config.isNightMode()) {
                mBtnNext.setTextColor(Color.parseColor("#777777"));
                mBtnNext.setBackgroundResource(R.drawable.magshow_btn_next_grey_night);
            } else {
                mBtnNext.setTextColor(Color.parseColor("#ffffff"));
                mBtnNext.setBackgroundResource(R.drawable.magshow_btn_next_grey);
            }
        }
    }

    private void getPassData() {
        // The grid shows the shared photo list held on the application config; positions in
        // onItemClick index into this same list.
        mList = VivaApplication.config.photoList;

        // A bundle passed by the caller replaces the kept picks, even right after a template
        // change has cleared them.
        if (getIntent().getBundleExtra("photo_list") != null) {
            args = getIntent().getBundleExtra("photo_list");
        }

        if (args != null) {
            // Scans all seven slots, so gaps left by deletions are preserved; with slots 0 and 3
            // filled this adds two thumbnails and hasSelect becomes 2.
            for (int i = 0; i < 7; i++) {
                PhotoInfo info = (PhotoInfo) args
                        .getSerializable("selected_photo" + i);
                if (info != null) {

                    final RelativeLayout lay = (RelativeLayout) LayoutInflater
                            .from(this)
                            .inflate(R.layout.magshow_selected_image, null);

                    final ImageView icon = (ImageView) lay
                            .findViewById(R.id.magshow_selected_image_icon);
                    final ImageView selected_image_icon_bac = (ImageView) lay
                            .findViewById(R.id.magshow_selected_image_icon_bac);
                    ImageView deleteIcon = (ImageView) lay
                            .findViewById(R.id.magshow_selected_image_dele);

                    // Copy of the loop index captured by the handler, so the delete removes the
                    // key of the slot this thumbnail was restored from.
                    final int ii = i;
                    deleteIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPhotosShowZone.postInvalidate();
                            mPhotosShowZone.removeView(lay);
                            // Decrements before refreshPhotoZone so the counter and Next button
                            // reflect the removal; at zero, refreshPhotoZone also clears the
                            // strip.
                            hasSelect--;
                            refreshPhotoZone();
                            args.remove("selected_photo" + ii);
                        }
                    });

                    // Shows the pressed overlay while the finger is down or moving and hides it on
                    // release or cancel; returning false lets the click listener still fire.
                    deleteIcon.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    selected_image_icon_bac
                                            .setVisibility(View.VISIBLE);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    selected_image_icon_bac
                                            .setVisibility(View.GONE);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    selected_image_icon_bac
                                            .setVisibility(View.VISIBLE);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    selected_image_icon_bac
                                            .setVisibility(View.GONE);
                                    break;
                            }
                            return false;
                        }
                    });

                    // Loads the thumbnail from the photo's absolute path at 200 by 200.
                    VivaGeneralUtil.loadLocalImage(
                            getApplicationContext(),
                            icon,
                            info.getPath_absolute(),
                                    0, false, 200, 200);
                    mPhotosShowZone.addView(lay);
                    hasSelect++;
                }
            }
            // Updates the counter and the Next button once, after all restored thumbnails have
            // been added.
            refreshPhotoZone();
        }
    }

    private void setViewEvent() {
        mPhotosView.setOnItemClickListener(this);
        mPhotosView.setOnScrollListener(this);
        mBtnNext.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // At seven picks a tap only shows a toast and hasSelect stays at 7; refreshPhotoZone runs
        // in both cases.
        if (hasSelect < 7) { // 判断是否能选择
            // Adds before incrementing, so the new photo is keyed by the lowest free slot. With
            // slots 0 and 2 filled it is stored as "selected_photo1".
            addSelectedPhoto(position);
            hasSelect++;
        } else {
            ToastUtils.instance().showTextToast("最多选择7张图片！");
        }
        refreshPhotoZone();

    }

    private void addSelectedPhoto(int i) {
        final PhotoInfo info = mList.get(i);
        // Scans upward from slot 0 for the first key missing from args, so a slot freed by a
        // deletion is reused.
        int slot = 0;
        while (args.containsKey("selected_photo" + slot)) {
            slot++;
        }
        args.putSerializable("selected_photo" + slot, info);

        final RelativeLayout lay = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.magshow_selected_image, null);
        final ImageView selected_image_icon = (ImageView) lay
                .findViewById(R.id.magshow_selected_image_icon);
        final ImageView selected_image_icon_bac = (ImageView) lay
                .findViewById(R.id.magshow_selected_image_icon_bac);
        ImageView deleteIcon = (ImageView) lay
                .findViewById(R.id.magshow_selected_image_dele);

        // The slot is stored on the thumbnail view so its delete handler can rebuild the key; a
        // tag of 3 becomes "selected_photo3".
        selected_image_icon.setTag(slot);
        deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhotosShowZone.postInvalidate();
                mPhotosShowZone.removeView(lay);
                hasSelect--;
                refreshPhotoZone();
                args.remove("selected_photo" + selected_image_icon.getTag().toString());
            }
        });

        deleteIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        selected_image_icon_bac.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        selected_image_icon_bac.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        selected_image_icon_bac.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        selected_image_icon_bac.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });

        VivaGeneralUtil.loadLocalImage(getApplicationContext(),
                selected_image_icon,
                info.getPath_absolute(),
                        0, false, 200, 200);
        // Using getChildCount() as the index appends the thumbnail at the right end of the strip.
        mPhotosShowZone.addView(lay, mPhotosShowZone.getChildCount());

        // The scroll is delayed by 50 ms so the strip has laid out the new child before it scrolls
        // to the right edge.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPhotosScroller.fullScroll(View.FOCUS_RIGHT);
            }
        }, 50);

    }

    private void refreshPhotoZone() {
        // With nothing picked, the strip is emptied and Next is disabled with the grey look for
        // the current mode; otherwise Next gets the active look.
        if (hasSelect == 0) {
            mPhotosShowZone.removeAllViews();
            mBtnNext.setEnabled(false);
            if (VivaApplication.config.isNightMode()) {
                mBtnNext.setTextColor(Color.parseColor("#777777"));
                mBtnNext.setBackgroundResource(R.drawable.magshow_btn_next_grey_night);
            } else {
                mBtnNext.setTextColor(Color.parseColor("#ffffff"));
                mBtnNext.setBackgroundResource(R.drawable.magshow_btn_next_grey);
            }
        } else {
            mBtnNext.setEnabled(true);
            mBtnNext.setTextColor(Color.parseColor("#ffffff"));
            mBtnNext.setBackgroundResource(R.drawable.magshow_btn_next);
        }
        // Concatenating with "" turns the int into text; passing the int alone would be read as a
        // string resource id.
        mTxtSelectNum.setText(hasSelect + "");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.magshow_btn_next:
                // Disabled so repeated taps cannot start the next page twice; onResume enables it
                // again when this page shows once more.
                mBtnNext.setClickable(false);
                Intent i = new Intent(this, MagshowMakeActivity.class);
                // The whole args Bundle is passed on as the "photos" extra, still keyed by slot.
                i.putExtra("photos", args);
                // With CLEAR_TOP, if MagshowMakeActivity is already in the task, the activities
                // above it are closed instead of a second copy being stacked.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        mBtnNext.setClickable(true);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Keeps a newer instance's reference intact if it replaced this one before this one was
        // destroyed.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
