/*
 * Shows an "about" screen with the app version and links, and takes over the host activity's
 * shared title bar while it is open. The Weibo and website rows log a pingback event and open a
 * WebActivity page. The WEIXIN, QQ and service rows log an event and copy an account string to the
 * clipboard, then offer to launch the matching app through openApp. Repeated quick taps on the
 * app_nothing or app_desc rows open AlivcLiveRecordVerifyActivity. onResume hides the TabHome tab
 * bar and onDestroyView shows it again, so the two must stay paired.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.activity.AlivcLiveRecordVerifyActivity;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.TabHome;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.BaseFragment;
import viva.reader.network.HttpHelper;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.widget.ToastUtils;

/**
 * Receives clicks for all its rows through one onClick, which switches on the view id.
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private static final String QQ = "10000001";
    private static final String WEIXIN = "sample_magazine";
    private static final String WEIXIN_SERVICE = "sample-service";
    private TextView app_version;
    private Button back_image;
    private static final String QQPackageName = "com.tencent.mobileqq";
    private static final String WeiXinPackageName = "com.tencent.mm";
    /**
     * Uptime of the previous tap on app_nothing or app_desc, taken from SystemClock.uptimeMillis()
     * so wall-clock changes do not affect it. It starts at 0.
     */
    private long mLastClickTime;
    /**
     * Gap in milliseconds under which a tap still counts toward the hidden tap sequence.
     */
    private static final long MIN_CLICK_INTERVAL = 3000L;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Number of consecutive quick taps so far. Both hidden-tap rows share it.
     */
    private int clickCount = 0;

    /**
     * Thread that raises the shared sIsAlive counter, sleeps four seconds, then lowers it again if
     * it is still positive.
     */
    static class HideClick extends Thread {

        /**
         * Volatile, so a change made in one thread is visible to threads that read it.
         */
        public static volatile int sIsAlive = 0;


        @Override
        public void run() {
            sIsAlive++;
            try {
                Thread.sleep(1000*4);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (sIsAlive > 0) {
                sIsAlive--;
            }
            super.run();
        }
    }

    long[] mHits = new long[5];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // me_header and me_title belong to the host activity, not this fragment's layout. Their
        // text and background stay changed after this fragment goes away unless another screen
        // resets them.
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        back_image = (Button) getActivity().findViewById(R.id.me_title);
        back_image
                .setText(R.string.me_about);
        back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
        back_image.setVisibility(View.VISIBLE);

        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_about, null);
        app_version = (TextView) view.findViewById(R.id.app_version);
        // Label text is "版本号：" (version number) followed by VivaApplication.sVersion.
        app_version.setText("版本号：" + VivaApplication.sVersion);

        view.findViewById(R.id.app_weibo).setOnClickListener(this);
        view.findViewById(R.id.app_web).setOnClickListener(this);
        view.findViewById(R.id.app_weixin).setOnClickListener(this);
        view.findViewById(R.id.app_qq).setOnClickListener(this);
        view.findViewById(R.id.app_service).setOnClickListener(this);
        view.findViewById(R.id.app_nothing).setOnClickListener(this);
        view.findViewById(R.id.app_desc).setOnClickListener(this);
        // These sections stay in the layout but are hidden, so the screen shows only the title,
        // description and link rows.
        view.findViewById(R.id.app_table).setVisibility(View.GONE);
        view.findViewById(R.id.setting_about_service_phone).setVisibility(View.GONE);
        view.findViewById(R.id.setting_about_contact_way).setVisibility(View.GONE);
        view.findViewById(R.id.app_copyright).setVisibility(View.GONE);
        view.findViewById(R.id.app_recordinformation).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.app_title)).setText(R.string.lifetime_me_about_app);
        ((TextView)view.findViewById(R.id.app_desc)).setText(R.string.lifetime_me_about_desc);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume and shown again only in onDestroyView, so the tab bar stays
        // hidden while this screen is visible.
        TabHome.hide();
    }

    @Override
    public void onDestroyView() {
        TabHome.show();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_weibo:
                // Each row logs its own event id with the shared second code "01114" before it
                // acts. The logging runs before navigation even when the page or app that follows
                // fails to open.
                PingBackUtil.JsonToString(new PingBackBean(
                                "011140002", "",
                                "01114", ""), getActivity());
                WebActivity.invoke(getActivity(),
                        "http://weibo.com/1000000000", "Reader官方微博");
                break;
            case R.id.app_web:
                PingBackUtil.JsonToString(new PingBackBean(
                                "011140003", "",
                                "01114", ""), getActivity());
                WebActivity.invoke(getActivity(), "http://www.reader-app.example",
                        "Reader官方网站");
                break;
            case R.id.app_weixin:
                PingBackUtil.JsonToString(new PingBackBean(
                                "011140004", "",
                                "01114", ""), getActivity());
                // false selects the WeChat wording in the confirmation dialog. Its launch button
                // then targets WeiXinPackageName.
                copy(WEIXIN, WeiXinPackageName, false);
                break;
            case R.id.app_qq:
                PingBackUtil.JsonToString(new PingBackBean(
                                "011140005", "",
                                "01114", ""), getActivity());
                copy(QQ, QQPackageName, true);
                break;
            case R.id.app_service:
                PingBackUtil.JsonToString(new PingBackBean(
                                "011140006", "",
                                "01114", ""), getActivity());
                copy(WEIXIN_SERVICE, WeiXinPackageName, false);
                break;

            case R.id.app_nothing:
            case R.id.app_desc: {
                // four quick taps in a row open the live record verification page
                long now = SystemClock.uptimeMillis();
                // Example: taps at 10000, 11000, 12000, 13000 and 14000 ms. The first tap is over
                // 3000 ms after the initial 0, so it resets the count to 0, and the next four
                // raise it to 1, 2, 3 and 4. A gap of 3000 ms or more at any point starts over.
                long interval = now - mLastClickTime;
                mLastClickTime = now;
                if (interval < MIN_CLICK_INTERVAL) {
                    ++clickCount;
                    if (4 <= clickCount) {
                        AlivcLiveRecordVerifyActivity.forward(getActivity(), HttpHelper.URL_ALI_LIVE_RECORD,VivaApplication.sVersion);
                        clickCount = 0;
                        // The count is cleared before returning, so the next sequence needs the
                        // full run of taps again.
                        return;
                    }
                } else {
                    clickCount = 0;
                }
                break;
            }


        }
    }

    @SuppressLint("NewApi")
    @TargetApi(11)
    public void copy(final String content, final String packageName, boolean isQQ) {
        // Before API 11 only the legacy android.text.ClipboardManager exists. From 11 on the
        // content version is used, with "simple text" as the clip label.
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("simple text", content));
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(content);
        }
        // The dialog reads "copied, go join/follow now?" for QQ or for WeChat, with a cancel
        // button on the left. The left callback is empty, so cancelling leaves only the clipboard
        // copy done.
        AlertDialogFragment.newInstance().showView(getFragmentManager(), isQQ ? "QQ群号复制成功，现在去加入？" : "微信号复制成功，现在去关注？", "取消", isQQ ? "加入"
                : "关注", new AlertDialogFragment.OnButtonListener() {

            @Override
            public void onClickRight() {
                // Runs when the right-hand button is tapped, and launches the app that was passed
                // as packageName.
                openApp(packageName);
            }

            @Override
            public void onClickLeft(String text) {

            }
        });
    }

    PackageInfo pi;

    /**
     * Starts packageName's launcher activity if that package is installed. If getPackageInfo
     * throws NameNotFoundException, it shows the "app not installed" toast and returns.
     */
    private void openApp(String packageName) {
        try {
            pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.instance().showTextToast("未安装此应用");
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (pi != null) {
            resolveIntent.setPackage(pi.packageName);
        }
        // Queries only launcher activities inside that package. The first match supplies both the
        // package and the class for an explicit component intent.
        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo ri = apps.iterator().next();
        if (ri != null) {
            String className = ri.activityInfo.packageName;
            String className_in = ri.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task. RESET_TASK_IF_NEEDED
            // brings it to its launch state if it is already running.
            ComponentName cn = new ComponentName(className, className_in);
            intent.setComponent(cn);
            getActivity().startActivity(intent);

        }
    }

}
