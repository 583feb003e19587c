/*
 * Shows a launch ad when the app returns to the foreground, then closes itself. The ad manager
 * delivers ad data asynchronously. With no manager or no data, the bottom layout is shown and the
 * screen finishes after 900 ms. Otherwise an AdOpenView fills the container and a timed runnable
 * finishes the screen, while clicking the ad or being in the background sets clickedAdView so
 * onResume finishes it on return. Both finish and back press clear the shared static handler.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnorix.listeners.OnGetDataListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdOpenView;
import com.solnorix.view.AdView;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;

public class AdHotActivity extends Activity {
    /**
     * Static, so it is shared by all instances of this activity; removeCallbacksAndMessages(null)
     * in finish and onBackPressed clears everything posted through it.
     */
    private static Handler mHandler = new Handler();
    private AdManager manager;
    /**
     * Set when the ad opened a detail screen, or when the timeout fired while the app was in the
     * background; onResume then finishes this screen.
     */
    private boolean clickedAdView = false;
    /**
     * Display time in ms; it is replaced by the ad's own second value and capped at 4000.
     */
    private int mDelayMillis = 4000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_splash);

        manager = GetAd.instance().getAdManager();
        if (manager != null) {
                manager.getOpenView(this, new OnGetDataListener() {
                    @Override
                    public void onGetData(AdData adData) {
                        if (adData == null) {
                            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    finish();
                                }
                            }, 900);
                            return;
                        }
                        FrameLayout viewContainer = ((FrameLayout) findViewById(R.id.splash_half));
                        AdOpenView adOpenView = new AdOpenView(AdHotActivity.this);
                        adOpenView.setAdData(adData);
                        adOpenView.create();
                        boolean isHalfSplashTheme = adOpenView.isHalfOpenTheme();
                        FrameLayout.LayoutParams params = new FrameLayout
                                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (isHalfSplashTheme) {
                            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                            // Consumes every touch on the bottom layout in half-screen mode, so
                            // taps there do not reach the views beneath it.
                            findViewById(R.id.bottom_layout).setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return true;
                                }
                            });
                        } else {
                            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                        }
                        adOpenView.setCustomerClickListener(new AdView.OnCustomerClickListener() {
                            @Override
                            public void onCustomerClick(AdData adData) {
                                // When forwardAdDetail returns true, a detail screen was opened.
                                // The timeout is cancelled and the screen stays until the user
                                // comes back, when onResume finishes it.
                                if(GetAd.instance().forwardAdDetail(AdHotActivity.this, adData,
                                        new OnShareListener() {
                                            @Override
                                            public void onShare(AdData adData) {
                                                GetAd.instance().adShare(AdHotActivity.this,adData);
                                            }

                                            @Override
                                            public void onJumpApp(Context context, AdData adData) {

                                            }
                                        })) {
                                    clickedAdView = true;
                                    mHandler.removeCallbacks(runnable);
                                } else {
                                    clickedAdView = false;
                                }
                            }
                        });
                        adOpenView.setJumpListener(new AdOpenView.OnJumpListener() {
                            @Override
                            public void onJump() {
                                mHandler.removeCallbacks(runnable);
                                finish();
                            }
                        });

                        viewContainer.addView(adOpenView, params);
                        // For example, second 3 gives 3000 ms, and second 6 gives 6000, which is
                        // cut to 4000; second 0 or no data keeps the current value.
                        if(adOpenView.getAdData()!=null&&adOpenView.getAdData().second>0){
                            mDelayMillis=adOpenView.getAdData().second*1000;
                        }
                        if(mDelayMillis>4000){
                            mDelayMillis=4000;
                        }
                        mHandler.postDelayed(runnable, mDelayMillis);
                    }
                });
        } else {
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 900);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is false on the first resume, so only a resume after an ad click or a deferred
        // timeout closes the screen; the flag is then reset.
        if (clickedAdView) {
            finish();
            clickedAdView = false;
        }
    }

    /**
     * Timeout task: if the ad was clicked or the app is in the background, it only sets the flag,
     * leaving the finish to onResume.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (clickedAdView || VivaApplication.config.isBackground) {
                clickedAdView = true;
            } else {
                AdHotActivity.this.finish();
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Starts this activity from the given activity without any extras.
     */
    public static void invoke(final Activity activity) {
        Intent intent = new Intent(activity, AdHotActivity.class);
        activity.startActivity(intent);
    }
}
