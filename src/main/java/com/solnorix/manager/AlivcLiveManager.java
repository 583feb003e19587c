/*
 * Lazily created singleton that loads the native libraries in JNI_LIBS once per process and
 * records success in mJniLoaded. The context passed to getInstance is not used.
 */
package com.solnorix.manager;

import android.content.Context;
import android.util.Log;

/**
 * 直播推流模块：加载推流 SDK 的 native 库，只加载一次
 */
public class AlivcLiveManager {

    private static final String TAG = "AlivcLiveManager";
    //推流 SDK 的 native 库
    private static final String[] JNI_LIBS = {"alivc-recorder"};

    private static AlivcLiveManager sInstance;

    private boolean mJniLoaded = false;

    public static synchronized AlivcLiveManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlivcLiveManager();
        }
        return sInstance;
    }

    /**
     * 库不在安装包中时只记录日志，推流界面照常打开
     */
    public synchronized void loadAlivcJni() {
        if (mJniLoaded) {
            return;
        }
        try {
            for (String lib : JNI_LIBS) {
                System.loadLibrary(lib);
            }
            // Set only after every library has loaded; a failure leaves it false, so a later call
            // tries again.
            mJniLoaded = true;
        } catch (Throwable e) {
            Log.w(TAG, "live record jni not loaded: " + e.getMessage());
        }
    }
}
