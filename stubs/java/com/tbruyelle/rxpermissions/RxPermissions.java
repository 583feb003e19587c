package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Small replacement for the RxPermissions library on rxjava 1: request emits one Boolean, true
 * when every asked permission is granted. Permissions not yet granted are asked of the system
 * through a headless fragment, and the answer is emitted when the user has replied.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                List<String> missing = new ArrayList<String>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
                    // Before API 23 permissions are granted at install, so a missing one stays
                    // missing.
                    subscriber.onNext(missing.isEmpty());
                    subscriber.onCompleted();
                    return;
                }
                FragmentManager fm = mActivity.getFragmentManager();
                PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new PermissionsFragment();
                    fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                    fm.executePendingTransactions();
                }
                fragment.ask(missing.toArray(new String[missing.size()]), subscriber);
            }
        });
    }

    /**
     * Receives the system's answer for the activity it is added to.
     */
    public static class PermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private Subscriber<? super Boolean> mSubscriber;

        void ask(String[] permissions, Subscriber<? super Boolean> subscriber) {
            mSubscriber = subscriber;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mSubscriber == null) {
                return;
            }
            boolean granted = grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            Subscriber<? super Boolean> subscriber = mSubscriber;
            mSubscriber = null;
            subscriber.onNext(granted);
            subscriber.onCompleted();
        }
    }
}
