/*
 * Shows a category screen for subscribed media by hosting a single MediaDiscoverFragment. The
 * fragment is built from the OrderInfo and the integer data type passed in the launching extras.
 * That type also sets the header and search hint texts and decides which search entry point is
 * used. A progress view covers the content until goneProgress is called, and every way of
 * finishing cancels the fragment's task first.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.bean.OrderInfo;
import viva.reader.fragment.MediaDiscoverFragment;
import viva.reader.util.AppUtil;

public class CategoryActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String ORDERINFO = "orderinfo";
    public static final String MANAGETYPEKEY = "managetypekey";

    private OrderInfo order;//订阅信息
    private Button btnBack;
    private FrameLayout category_container_fl;
    private RelativeLayout mProgressLoading;
    private TextView mSearchHintTV;

    // 该页面承载Fragment 【频道、杂志】
    private MediaDiscoverFragment mFragment;
    // 管理的数据类型
    private int mManageDataType;
    // 搜索
    private RelativeLayout rlSearchContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        btnBack = (Button) findViewById(R.id.category_back);
        mProgressLoading = (RelativeLayout) findViewById(R.id.progress_container);
        category_container_fl = (FrameLayout) findViewById(R.id.category_container_fl);
        mSearchHintTV = (TextView) findViewById(R.id.media_search_text);

        // The fragment container stays hidden behind the progress view until goneProgress swaps
        // them, so the fragment is never shown half loaded.
        category_container_fl.setVisibility(View.GONE);
        mProgressLoading.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(CategoryActivity.this);
        // This is the default label. The switch below replaces it only for types 101 and 102.
        btnBack.setText(R.string.order_changdu);

        rlSearchContainer = (RelativeLayout) findViewById(R.id.media_search_tv);
        rlSearchContainer.setOnClickListener(this);
        if (VivaApplication.config.isNightMode()) {
            rlSearchContainer.setBackgroundResource(R.drawable.book_search_frame_night);
        }

        Bundle bundle = getIntent().getExtras();
        // With no extras, order stays null and mManageDataType stays 0. The switch then takes its
        // default branch, and the fragment receives a null order with type 0.
        if (bundle != null) {
            order = (OrderInfo) bundle.getSerializable(ORDERINFO);
            mManageDataType = bundle.getInt(MANAGETYPEKEY);
        }
        switch (mManageDataType) {
            case 102:
                btnBack.setText("杂志分类");
                mSearchHintTV.setText("搜索杂志");
                break;
            case 101:
                btnBack.setText("频道分类");
                mSearchHintTV.setText("搜索频道");
                break;
            default:
                break;
        }

        mFragment = MediaDiscoverFragment.newInstance(order, mManageDataType);


        AppUtil.addFrament(R.id.category_container_fl, getSupportFragmentManager(), mFragment, true);
    }

    public void notifyData() {
        if (mFragment != null) {
            mFragment.notifyData();
        }
    }

    public void goneProgress() {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. The Runnable runs 200 ms later on that thread.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressLoading != null) {
                    mProgressLoading.setVisibility(View.GONE);
                }
                if (category_container_fl != null) {
                    category_container_fl.setVisibility(View.VISIBLE);
                }

            }
        }, 200);
    }

    @Override
    public void finish() {
        // The fragment's task is cancelled before super.finish, so every path through finish stops
        // it, including the back key and the back button.
        if (mFragment != null)
            mFragment.canleTask();
        super.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result code is set before finish so the calling activity receives it.
            setResult(12306);
            CategoryActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onResume() {

        super.onResume();
        // Refreshes the fragment each time the activity returns to the foreground. This includes
        // the first resume right after onCreate.
        notifyData();
    }

    public static void invoke(Bundle bundle, Context context) {

        Intent intent = new Intent(context, CategoryActivity.class);
        // When context is null, nothing is started and the bundle is not attached.
        if (context != null) {
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.category_back:
                // 返回
                setResult(12306);
                CategoryActivity.this.finish();
                break;
            case R.id.media_search_tv:
                // 搜索
                if (mManageDataType == 103) {
                    MediaSearchActivity.invoke(CategoryActivity.this, null);
                } else {
                    MediaSearchActivity.invoke(CategoryActivity.this, null, mManageDataType);
                }

                break;
            default:
                break;
        }
    }
}
