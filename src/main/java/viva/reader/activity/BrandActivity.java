/*
 * Opens the brand page for one subscription: the static invoke overloads pack ids into intent
 * extras, onCreate reads them back, builds a Subscription through the current user and passes it
 * with the incoming extras to a BrandFragment. The back key asks the fragment first, and finish
 * returns to TabHome when the page came from an H5 link and TabHome is not running.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.BrandFragment;
import viva.reader.meta.guidance.Subscription;

public class BrandActivity extends BaseFragmentActivity{
    private BrandFragment mBrandFragment;
    Subscription sub;
    /**
     * Static and written only by the two overloads that take IsFromHotMedia; the other overloads
     * leave the previous value in place.
     */
    public static boolean isFromHotMedia = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        Bundle bundle = getIntent().getExtras();
        // Each value defaults to 0 when there are no extras, and Bundle.getInt also returns 0 for
        // a missing key.
        int id = 0;
        int type = 0;
        int user_id = 0;
        int fromWhere = 0;
        if(bundle!=null){
            id = bundle.getInt("subid");
            type = bundle.getInt("subtype");
            user_id = bundle.getInt("userid");
            fromWhere = bundle.getInt("fromWhere");
        }else{
            // A fresh bundle when there are no extras, so the fragment always receives arguments.
            bundle = new Bundle();
        }
        // The incoming extras bundle itself becomes the fragment's arguments, with showtop,
        // fromWhere and the built Subscription added.
        bundle.putBoolean("showtop", true);
        bundle.putInt("fromWhere", fromWhere);
        sub = VivaApplication.getUser(this).newSubscription(id, type, user_id);
        bundle.putSerializable("subscription_key", sub);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
        mBrandFragment = new BrandFragment();
        mBrandFragment.setArguments(bundle);
        // replace swaps out any fragment already in the frame instead of stacking a second one.
        mFragmentTransaction.replace(R.id.activity_brand_frame, mBrandFragment);
        mFragmentTransaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Checked after super.finish, and isFromH5Link is then cleared whether or not TabHome was
        // started.
        if(VivaApplication.config.isFromH5Link&&!VivaApplication.isTabHomeRunning){
            TabHome.invokeFromHTML(VivaApplication.getAppContext());
        }
        VivaApplication.config.isFromH5Link = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // When the fragment's onShareFragmentShow returns true, back is consumed without
            // finishing; true is returned either way.
            if(mBrandFragment.onShareFragmentShow()){
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void invoke(Context context, Subscription sub, boolean IsFromHotMedia){
        // Delegates with openFromMagremit false and fromWhere 0.
        invoke(context, sub, IsFromHotMedia,false,0);
    }

    /**
     * Same extras as the five-argument overload, with frommagremit fixed to false.
     */
    public static void invoke(Context context, Subscription sub, boolean IsFromHotMedia, int fromWhere){
        BrandActivity.isFromHotMedia =IsFromHotMedia;
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", sub.getId());
        bundle.putInt("subtype", sub.getType());
        bundle.putInt("userid", sub.getUser_id());
        bundle.putBoolean("frommagremit", false);
        bundle.putInt("fromWhere", fromWhere);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 带进行统计传递参数入口
     *
     * @param context
     * @param sub
     * @param IsFromHotMedia
     * @param openFromMagremit
     * @param fromWhere 参数化fromWhere
     */
    public static void invoke(Context context, Subscription sub, boolean IsFromHotMedia, boolean openFromMagremit, int fromWhere){
        BrandActivity.isFromHotMedia =IsFromHotMedia;
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", sub.getId());
        bundle.putInt("subtype", sub.getType());
        bundle.putInt("userid", sub.getUser_id());
        bundle.putBoolean("frommagremit", openFromMagremit);
        bundle.putInt("fromWhere", fromWhere);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Puts no fromWhere, so onCreate reads 0, and leaves isFromHotMedia as it was.
     */
    public static void invoke(Context context, Subscription sub){
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", sub.getId());
        bundle.putInt("subtype", sub.getType());
        bundle.putInt("userid", sub.getUser_id());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void invoke(Context context, int brandId ,int brandType, int userid){
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", brandId);
        bundle.putInt("subtype", brandType);
        bundle.putInt("userid", userid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Like the three-id overload, plus fromWhere for onCreate to forward to the fragment.
     */
    public static void invoke(Context context, int brandId ,int brandType, int userid, int fromWhere){
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", brandId);
        bundle.putInt("subtype", brandType);
        bundle.putInt("userid", userid);
        bundle.putInt("fromWhere", fromWhere);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 通过携带品牌ID进入品牌页。
     * @param context
     * @param brandId
     */
    public static void invoke(Context context, int brandId){
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("brandid", brandId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
