/*
 * Runs a live camera push screen. It reads the push URL, output resolution, orientation and camera
 * facing from the launching intent, builds a recorder configuration map from them, and drives a
 * media recorder through the preview SurfaceView's holder callback. The recorder is prepared once
 * the surface exists, and again in onResume if a surface is still held. onPause stops the push and
 * resets the recorder unless the screen is closing, and doClose or onDestroy release it and set it
 * to null. Taps on the preview focus the camera and pinches zoom it. Buttons toggle the push, the
 * camera, the flash and beauty, and they share the isRecording, mIsPush and mIsClose flags with
 * the status, network and error callbacks. A statistics timer posts the current send speed to two
 * text views on the UI thread.
 */
package com.solnorix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.alibaba.livecloud.live.AlivcRecordReporter;
import com.alibaba.livecloud.live.OnLiveRecordErrorListener;
import com.alibaba.livecloud.live.OnNetworkStatusListener;
import com.alibaba.livecloud.live.OnRecordStatusListener;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.DataStatistics;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AlivcLiveRecordActivity extends Activity {

    /**
     * Preview view. Its holder callback hands the Surface to the recorder, and its touch listener
     * feeds the focus and zoom detectors.
     */
    private SurfaceView _CameraSurface;
    //推流地址
    private String pushUrl;
    //分辨率
    private int resolution;
    //方向
    private boolean screenOrientation;
    //前后置摄像头
    private int cameraFrontFacing;

    //数据统计类
    private DataStatistics mDataStatistics = new DataStatistics(6000);
    //直播配置类
    private Map<String, Object> mConfigure = new HashMap<String, Object>();
    //录制状态
    private boolean isRecording = false;

    //关于获取推流质量参数类
    private AlivcRecordReporter mRecordReporter;
    //录制对象
    private AlivcMediaRecorder mMediaRecorder;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. onResume prepares the recorder only
     * while this is non-null, so a resume that comes before the surface exists leaves preparation
     * to surfaceCreated.
     */
    private Surface mPreviewSurface;

    /**
     * Preview size in pixels, taken from surfaceChanged. While either value is still 0,
     * onSingleTapUp skips focusing, which also avoids a division by zero.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    /**
     * Tells whether flag 2 is currently added. It keeps its value across camera switches, so
     * switching back to facing 0 can restore the "on" icon.
     */
    private boolean mIsFlashOn = false;
    /**
     * Push button state. mReportRunnable shows a speed of 0 whenever this is false, whatever the
     * reporter returns.
     */
    private boolean mIsPush = false;
    private boolean mIsBeauty = false;
    /**
     * Set by doClose and onDestroy. When true, onPause skips the stop and reset, and the
     * connection and error callbacks return without acting.
     */
    private boolean mIsClose = false;

    //以下部分为布局元素定义
    private TextView mNetSpeedTv;
    /**
     * Portrait speed label. reInitViews shows this one in portrait and mNetSpeedTv in landscape,
     * and mReportRunnable writes to both.
     */
    private TextView mHoriNetSpeedTv;
    private RelativeLayout mCloseLayout;
    private RelativeLayout mSwitchCameraLayout;
    private RelativeLayout mFlashLayout;
    private ImageView mFlashIv;
    private RelativeLayout mControlLayout;
    private ImageView mControlIv;
    private RelativeLayout mBeautyLayout;
    private ImageView mBeautyIv;
    //以上部分为布局元素定义

    private GestureDetector mDetector;
    /**
     * Of all these gestures only a single tap acts: it turns the tap point into a focus request.
     * The other methods return false or do nothing.
     */
    private GestureDetector.OnGestureListener mGestureDetector = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                // Normalises the tap to 0..1 of the preview. For example, a tap at (540, 960) on a
                // 1080x1920 preview gives focusing(0.5, 0.5).
                float x = e.getX() / mPreviewWidth;
                float y = e.getY() / mPreviewHeight;
                mMediaRecorder.focusing(x, y);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    };
    private ScaleGestureDetector mScaleDetector;

    /**
     * Every event goes to both detectors, so a tap and a pinch are each recognised from the same
     * stream. Returning true consumes the whole stream, which keeps the move and up events coming
     * to the detectors.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mDetector.onTouchEvent(event);
            mScaleDetector.onTouchEvent(event);
            return true;
        }
    };

    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is relative to the previous scale event: spreading the fingers 10%
            // gives about 1.1. It is passed unchanged to setZoom with a null second argument. The
            // zoom limit is set as max-zoom-level 3 in onCreate.
            float scale = detector.getScaleFactor();
            mMediaRecorder.setZoom(scale, null);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true here is what makes the detector keep delivering onScale for this
            // pinch.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by resource name through Utils rather than through a generated R
        // constant. All later view and drawable lookups work the same way.
        setContentView(Utils.getLayoutId(AlivcLiveRecordActivity.this,"player_alivc_live_record"));
        // Must run before initView and setRequestedOrientation, because both read
        // screenOrientation, and the config map below reads the other extras.
        getExtraData();
        initView();
        setRequestedOrientation(screenOrientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        _CameraSurface = (SurfaceView) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"camera_surface"));
        _CameraSurface.getHolder().addCallback(_CameraSurfaceCallback);
        _CameraSurface.setOnTouchListener(mOnTouchListener);
        // Both detectors are built here. The touch listener set just above dereferences them,
        // which is safe because no touch is delivered until onCreate returns.
        mDetector = new GestureDetector(_CameraSurface.getContext(), mGestureDetector);
        mScaleDetector = new ScaleGestureDetector(_CameraSurface.getContext(), mScaleGestureListener);
        // The recorder is created, initialised and given its listeners here. prepare only happens
        // later, in surfaceCreated or onResume, once a Surface exists.
        mMediaRecorder = AlivcMediaRecorderFactory.createMediaRecorder();
        mMediaRecorder.init(this);
        // The report listener is attached before start so that the first statistics tick already
        // has a receiver. mRecordReporter is fetched before the first tick too, since
        // mReportRunnable does nothing while it is null.
        mDataStatistics.setReportListener(mReportListener);
        mRecordReporter = mMediaRecorder.getRecordReporter();
        mDataStatistics.start();
        mMediaRecorder.setOnRecordStatusListener(mRecordStatusListener);
        mMediaRecorder.setOnNetworkStatusListener(mOnNetworkStatusListener);
        mMediaRecorder.setOnRecordErrorListener(mOnErrorListener);
        // camera-facing is also read by the flash button and surfaceCreated, and it is overwritten
        // on each camera switch, so the next prepare uses the current camera.
        mConfigure.put("camera-facing", cameraFrontFacing);
        mConfigure.put("max-zoom-level", 3);
        mConfigure.put("output-resolution", resolution);
        // 800 * 1000 = 800000 is passed as the bitrate cap.
        mConfigure.put("max-video-bitrate", 800 * 1000);
        // A rotation of 90 goes with landscape and 0 with portrait, matching
        // setRequestedOrientation above.
        mConfigure.put("display-rotation", screenOrientation ? 90 : 0);
        mConfigure.put("exposure-compensation", 20);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a held surface, the recorder is prepared again after the reset in onPause, and the
        // push restarts if isRecording was left true.
        if (mPreviewSurface != null) {
            mMediaRecorder.prepare(mConfigure, mPreviewSurface);
            if (isRecording) {
                mMediaRecorder.startRecord(pushUrl);
            }
        }
    }

    @Override
    protected void onPause() {
        // After doClose the recorder is released or about to be released, so the stop and reset
        // are skipped.
        if (mIsClose) {
            super.onPause();
        } else {
            if (isRecording) {
                mMediaRecorder.stopRecord();
            }
            // Runs on every pause that is not a close, whether or not a push was active.
            mMediaRecorder.reset();
            super.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * 区别于onPause
     */
    @Override
    protected void onDestroy() {
        // The null check skips a second release when doClose has already released the recorder and
        // set it to null.
        if (mMediaRecorder != null) {
            mIsClose = true;
            mDataStatistics.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        super.onDestroy();
    }

    /**
     * 获取外部数据
     */
    private void getExtraData() {
        // With no extras bundle, the fields keep their defaults: pushUrl null, resolution 0,
        // portrait, and camera facing 0.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            pushUrl = bundle.getString(URL);
            resolution = bundle.getInt(VIDEO_RESOLUTION);
            screenOrientation = bundle.getBoolean(SCREENORIENTATION);
            cameraFrontFacing = bundle.getInt(FRONT_CAMERA_FACING);
        }
    }

    /**
     * 初始布局
     */
    private void initView() {
        mNetSpeedTv = (TextView) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"tv_net_speed"));
        mHoriNetSpeedTv = (TextView) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"tv_hori_net_speed"));
        mCloseLayout = (RelativeLayout) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"layout_close"));
        mCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mSwitchCameraLayout = (RelativeLayout) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"layout_switch_camera"));
        mSwitchCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchCamera returns the new facing. On facing 1 the flash icon is forced off,
                // but mIsFlashOn keeps its value, so a later switch to 0 restores the "on" icon
                // when the flag is still set.
                int facing = mMediaRecorder.switchCamera();
                if (facing == 1) {
                    mFlashIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordActivity.this,"player_record_flash_off"));
                } else if (facing == 0){
                    if(mIsFlashOn) {
                        mFlashIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordActivity.this, "player_record_flash_on"));
                    }
                }
                // Keeps the stored facing in step, so the flash check and the next prepare use the
                // new camera.
                mConfigure.put("camera-facing", facing);
            }
        });
        mFlashIv = (ImageView) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"iv_flash"));
        mFlashLayout = (RelativeLayout) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"layout_flash"));
        mFlashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is unboxed from the map. It is always present, because onCreate puts
                // it before any click can happen. Flash is refused while facing is 1.
                if (((Integer)mConfigure.get("camera-facing")) == 1) {
                    Toast.makeText(AlivcLiveRecordActivity.this, "前置摄像无法打开闪光灯", Toast.LENGTH_SHORT).show();
                    return;
                }
                //标志位2：闪光灯
                if(!mIsFlashOn) {
                    mIsFlashOn = true;
                    mMediaRecorder.addFlag(2);
                    mFlashIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordActivity.this, "player_record_flash_on"));
                } else {
                    mIsFlashOn = false;
                    mMediaRecorder.removeFlag(2);
                    mFlashIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordActivity.this, "player_record_flash_off"));
                }
            }
        });
        mControlIv = (ImageView) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"iv_control"));
        mControlLayout = (RelativeLayout) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"layout_control"));
        mControlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsPush) {
                    // The button state and isRecording flip only if startRecord succeeds.
                    try {
                        mMediaRecorder.startRecord(pushUrl);
                        // isRecording decides whether close asks for confirmation and whether
                        // resume and session attach restart the push. mIsPush tracks the button.
                        isRecording = true;
                        mIsPush = true;
                        mControlIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordActivity.this,"player_record_stop"));
                    } catch (Exception e) {
                        Toast.makeText(AlivcLiveRecordActivity.this, "开始推流失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A failing stop is ignored, and the push state and icon are reset either way,
                    // so the button can never stay stuck on "stop".
                    try {
                        mMediaRecorder.stopRecord();
                    } catch (Exception e) {
                    }
                    isRecording = false;
                    mIsPush = false;
                    mControlIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordActivity.this,"player_record_start"));
                }
            }
        });
        mBeautyIv = (ImageView) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"iv_beauty"));
        mBeautyLayout = (RelativeLayout) findViewById(Utils.getId(AlivcLiveRecordActivity.this,"layout_beauty"));
        mBeautyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标志位1：美颜
                if (!mIsBeauty) {
                    mIsBeauty = true;
                    mMediaRecorder.addFlag(1);
                    mBeautyIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordActivity.this,"player_record_beauty_on"));
                } else {
                    mIsBeauty = false;
                    mMediaRecorder.removeFlag(1);
                    mBeautyIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordActivity.this,"player_record_beauty_off"));
                }
            }
        });
        reInitViews(screenOrientation);
    }

    /**
     * 直播推流关闭或返回
     */
    private void close() {
        // A confirmation dialog is shown only while a push is active. Otherwise the screen closes
        // at once.
        if (isRecording) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AlivcLiveRecordActivity.this);
            builder.setTitle("提示");
            builder.setMessage("确认停止摄录并返回吗？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    doClose();
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            doClose();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the superclass runs. The control positions are applied once, by reInitViews from
        // initView.
        super.onConfigurationChanged(newConfig);

    }

    /**
     * 停止直播推流
     */
    private void doClose() {
        // mIsClose is set first, so the onPause that finish triggers skips stop and reset. The
        // recorder is released and set to null here, so onDestroy's null check skips releasing it
        // twice.
        mIsClose = true;
        finish();
        mDataStatistics.stop();
        mMediaRecorder.release();
        mMediaRecorder = null;
    }

    /**
     * 按屏幕方向重定位布局
     *
     * @param isLandscape
     */
    private void reInitViews(boolean isLandscape) {
        // Only portrait repositions the controls in code. Landscape keeps the positions from the
        // layout file and just swaps which speed label is visible.
        if (!isLandscape) {
            mNetSpeedTv.setVisibility(View.GONE);
            mHoriNetSpeedTv.setVisibility(View.VISIBLE);
            {
                // A 40dp square close button pinned top right with 10dp margins. Each block builds
                // fresh LayoutParams for one control.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(AlivcLiveRecordActivity.this, 40), Utils.dip2px(AlivcLiveRecordActivity.this, 40));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.rightMargin = Utils.dip2px(AlivcLiveRecordActivity.this, 10);
                params.topMargin = Utils.dip2px(AlivcLiveRecordActivity.this, 10);
                mCloseLayout.setLayoutParams(params);
            }
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The push button is centred at the bottom, 15dp above the edge.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.bottomMargin = Utils.dip2px(AlivcLiveRecordActivity.this, 15);
                mControlLayout.setLayoutParams(params);
            }
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(AlivcLiveRecordActivity.this, 40), Utils.dip2px(AlivcLiveRecordActivity.this, 40));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = Utils.dip2px(AlivcLiveRecordActivity.this, 10);
                params.rightMargin = Utils.dip2px(AlivcLiveRecordActivity.this, 10);
                mSwitchCameraLayout.setLayoutParams(params);
            }
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(AlivcLiveRecordActivity.this, 40), Utils.dip2px(AlivcLiveRecordActivity.this, 40));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // ABOVE refers to the switch camera control's id, so flash stacks over switch
                // camera and beauty stacks over flash, each with a 60dp bottom margin.
                params.addRule(RelativeLayout.ABOVE, Utils.getId(AlivcLiveRecordActivity.this,"layout_switch_camera"));
                params.bottomMargin = Utils.dip2px(AlivcLiveRecordActivity.this, 60);
                params.rightMargin = Utils.dip2px(AlivcLiveRecordActivity.this, 10);
                mFlashLayout.setLayoutParams(params);
            }
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(AlivcLiveRecordActivity.this, 40), Utils.dip2px(AlivcLiveRecordActivity.this, 40));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ABOVE, Utils.getId(AlivcLiveRecordActivity.this,"layout_flash"));
                params.bottomMargin = Utils.dip2px(AlivcLiveRecordActivity.this, 60);
                params.rightMargin = Utils.dip2px(AlivcLiveRecordActivity.this, 10);
                mBeautyLayout.setLayoutParams(params);
            }
        } else {
            mNetSpeedTv.setVisibility(View.VISIBLE);
            mHoriNetSpeedTv.setVisibility(View.GONE);
        }
    }

    /**
     * 预览Surface回调定义
     */
    private final SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Ignored once the recorder has been released and set to null. The screen is kept on
            // for as long as the preview surface lives.
            if (mMediaRecorder != null) {
                holder.setKeepScreenOn(true);
                mPreviewSurface = holder.getSurface();
                mMediaRecorder.prepare(mConfigure, mPreviewSurface);
                // For facing 1, flag 1 is added on every surface creation, without touching
                // mIsBeauty or the beauty icon.
                if (((Integer)mConfigure.get("camera-facing")) == 1) {
                    mMediaRecorder.addFlag(1);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            if (mMediaRecorder != null) {
                // The recorder receives the new size first, then the stored size is updated for
                // tap-to-focus normalisation.
                mMediaRecorder.setPreviewSize(width, height);
                mPreviewWidth = width;
                mPreviewHeight = height;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mMediaRecorder != null) {
                // Clearing the surface makes onResume skip prepare until surfaceCreated runs
                // again. isRecording is left as it is, so a later session attach can resume the
                // push.
                mPreviewSurface = null;
                mMediaRecorder.stopRecord();
                mMediaRecorder.reset();
            }
        }
    };

    /**
     * 录制回调定义
     */
    private OnRecordStatusListener mRecordStatusListener = new OnRecordStatusListener() {

        @Override
        public void onSessionAttach() {
            if (mMediaRecorder != null) {
                // After a re-prepare, this restarts the push if one was active and a URL exists,
                // then centres the focus at (0.5, 0.5).
                if (isRecording && !TextUtils.isEmpty(pushUrl)) {
                    mMediaRecorder.startRecord(pushUrl);
                }
                mMediaRecorder.focusing(0.5f, 0.5f);
            }
        }

        @Override
        public void onDeviceAttach() {

        }

        @Override
        public void onDeviceDetach() {

        }

        @Override
        public void onSessionDetach() {

        }

        @Override
        public void onIllegalOutputResolution() {
            // Reported when the requested output resolution is not accepted. The toast says the
            // chosen output resolution is too large.
            Toast.makeText(AlivcLiveRecordActivity.this, "选择输出分辨率过大", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDeviceAttachFailed(int error_id) {

        }
    };

    /**
     * 网络状态回调定义
     */
    private OnNetworkStatusListener mOnNetworkStatusListener = new OnNetworkStatusListener() {

        @Override
        public void onNetworkBusy() {
            Toast.makeText(AlivcLiveRecordActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNetworkFree() {
        }

        @Override
        public void onConnectionStatusChange(int status) {
            // Connection changes are ignored after close and while no push is active, so no toasts
            // appear for an idle recorder.
            if (mIsClose || !isRecording) {
                return;
            }
            switch (status) {
                // Status 1 shows a "connecting" toast, status 2 a "connected" toast, and every
                // other status except 4 is ignored.
                case 1:
                    Toast.makeText(AlivcLiveRecordActivity.this, "开始建立连接", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(AlivcLiveRecordActivity.this, "已连接", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(AlivcLiveRecordActivity.this, "连接已关闭", Toast.LENGTH_SHORT).show();
                    // Status 4 shows the connection-closed toast, stops the push and resets the
                    // push state and the button icon.
                    mMediaRecorder.stopRecord();
                    isRecording = false;
                    mIsPush = false;
                    mControlIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordActivity.this,"player_record_start"));
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onNetworkReconnect() {
            return true;
        }
    };

    /**
     * 录制错误回调定义
     */
    private OnLiveRecordErrorListener mOnErrorListener = new OnLiveRecordErrorListener() {

        @Override
        public void onError(int error_id) {
            // Errors arriving during or after close are ignored.
            if (mIsClose) {
                return;
            }
            // When offline, this stops the push and resets the button and mIsPush, then still
            // falls through to the switch, so a code-specific toast can follow the "no network"
            // toast.
            if (!NetworkUtils.isNetworkAvailable(AlivcLiveRecordActivity.this)) {
                try {
                    mMediaRecorder.stopRecord();
                } catch (Exception e) {
                }
                mIsPush = false;
                mControlIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordActivity.this,"player_record_start"));
                Toast.makeText(AlivcLiveRecordActivity.this, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            switch (error_id) {
                case -12:
                    Toast.makeText(AlivcLiveRecordActivity.this, "手机内存不足", Toast.LENGTH_SHORT).show();
                    break;
                case -32:
                    Toast.makeText(AlivcLiveRecordActivity.this, "阿里连接通道出错", Toast.LENGTH_SHORT).show();
                    break;
                case -104:
                    Toast.makeText(AlivcLiveRecordActivity.this, "服务端已经关闭连接", Toast.LENGTH_SHORT).show();
                    break;
                case -110:
                    // The timeout toast appears only while a network is available, so it does not
                    // stack on the offline toast above.
                    if (NetworkUtils.isNetworkAvailable(AlivcLiveRecordActivity.this)) {
                        Toast.makeText(AlivcLiveRecordActivity.this, "与阿里服务连接超时", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // After its toast, this case runs on into default, which only breaks.
                case -1313558101:
                    Toast.makeText(AlivcLiveRecordActivity.this, "live auth failed, need new auth key", Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    /**
     * 数据统计回调定义
     */
    DataStatistics.ReportListener mReportListener = new DataStatistics.ReportListener() {

        @Override
        public void onInfoReport() {
            // The runnable writes to TextViews, so it is posted to the UI thread.
            runOnUiThread(mReportRunnable);
        }
    };


    private Runnable mReportRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecordReporter != null) {
                String tempStr = "";
                // A null or empty network name picks the "no network" text, and only the exact
                // string "WIFI" picks the Wi-Fi text. Any other value is treated as mobile data.
                String strNet = AppConfigUtils.getNet(AlivcLiveRecordActivity.this);
                if (StringUtils.getInstance().isNullOrEmpty(strNet)) {
                    tempStr = "无网络，当前速度：";
                } else if (strNet.equals("WIFI")) {
                    tempStr = "正在使用WIFI，当前速度：";
                } else {
                    tempStr = "正在使用数据网络，当前速度：";
                }
                // Integer division by 1024 truncates: 204800 gives 200 and 1500 gives 1. Negative
                // values are clamped to 0, and the speed reads 0 while mIsPush is false.
                long sendSpeed = mRecordReporter.getLong(4) / 1024;
                sendSpeed = (sendSpeed < 0 ? 0 : sendSpeed);
                sendSpeed = (mIsPush ? sendSpeed : 0);
                mNetSpeedTv.setText(tempStr + String.valueOf(sendSpeed) + "KB/S");
                mHoriNetSpeedTv.setText(tempStr + String.valueOf(sendSpeed) + "KB/S");
            }
        }
    };

    /**
     * Extra keys shared by forward, which writes them, and getExtraData, which reads them.
     */
    public static final String URL = "url";
    public static final String VIDEO_RESOLUTION = "video_resolution";
    public static final String FRONT_CAMERA_FACING = "front_camera_face";
    public static final String SCREENORIENTATION = "screen_orientation";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context. The four arguments
     * become the extras that getExtraData reads.
     */
    public static void forward(Context context, String url, int videoResolution, boolean screenOrientation, int frontCameraFace) {
        Intent intent = new Intent(context, AlivcLiveRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(URL, url);
        intent.putExtra(VIDEO_RESOLUTION, videoResolution);
        intent.putExtra(SCREENORIENTATION, screenOrientation);
        intent.putExtra(FRONT_CAMERA_FACING, frontCameraFace);
        context.startActivity(intent);
    }
}
