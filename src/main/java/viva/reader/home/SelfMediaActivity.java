/*
 * Shows a row of radio-button tabs above a ViewPager with one page per entry of mTagModeList, and
 * keeps the tabs, the pager, mTagModel and currTagIndex in step. reLoad rebuilds the list from the
 * per-user saved list or the user's type-10 subscriptions, pins an entry with id 144 first, moves
 * entries with a special index to their slots, then rebuilds the buttons and the adapter and
 * selects the tab that matches mTagModel. Tab clicks and page swipes both go through
 * onPageSelected, which then schedules checkFirstLoad so the visible page loads its data on first
 * view or when it is empty, tracked in firstLoadMap. An order screen (NewInterestFragment_mag) can
 * be laid over the root layout, and picking or closing in it triggers another reLoad. The static
 * instanceSelfMedia and isFromArticle are shared with other classes through the static members.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.ad.util.GetAd;
import viva.reader.app.InterestConfig;
import viva.reader.app.PingBackConfig;
import viva.reader.app.VivaApplication;
import viva.reader.download.DownloadService;
import viva.reader.fragment.MediaDiscoverFragment;
import viva.reader.fragment.NewInterestFragment_mag;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.interface_viva.SubOrUnsubInterface;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.PBackService;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MyFragmentStatePagerAdapter;

/**
 * Registers itself as the click listener, the pager's page listener and the order screen's grid
 * callback, so all three routes end in methods of this class.
 */
public class SelfMediaActivity extends BaseFragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,NewInterestFragment_mag.OnGridItemMagazineClickListener {

    public static final String TAG = SelfMediaActivity.class.getName();
    private HorizontalScrollView mMenuScroll;
    public ArrayList<Subscription> mTagModeList;
    private RelativeLayout mLayout;
    private Subscription mTagModel;
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private View mOpenMoreView;
    /**
     * Set true each time the order screen opens and cleared after the first grid pick is handled,
     * so only one pick per opening triggers a refresh.
     */
    private boolean isRepead = true;
    private LinearLayout netFailedLayout;
    /**
     * Keyed by subscription id: a missing key means the page has never been loaded, and
     * checkFirstLoad stores false after its first check. Cleared in onCreate and on a resume after
     * more than 20 minutes away.
     */
    private HashMap<Integer,Boolean>  firstLoadMap = new HashMap<Integer, Boolean>();
    /**
     * Starts at -1 so the first onResume always sees a different uid and takes the full
     * reLoad(false) path.
     */
    private int lastuid = -1;
    private Handler mHandler = new Handler();
    /**
     * Non-null only while the order screen is shown; onResume returns early and the back key is
     * routed to it while it is set.
     */
    private NewInterestFragment_mag orderFragment;
    private TimerTask task;
    private Timer timer = new Timer();
    private long lastClickTime;
    private int historyTagIndex;
    private int currTagIndex;
    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this instance, so a
     * newer instance is not cleared by an older one being destroyed.
     */
    public static SelfMediaActivity instanceSelfMedia;
    /**
     * When true, the next getItemPosition call keeps the existing pages instead of forcing
     * recreation, and that same call resets it to false.
     */
    private static boolean isFromArticle = false;

    private float x1 = 0;  
    private float y1 = 0;
    
    /**
     * Request and result codes; onActivityResult reads the returned tag only when both match.
     */
    private static final int TO_ORDER_CODE = 100;
    private static final int FROM_ORDER_CODE = 10001;
    private boolean isFirstStartDiscover;

    private CircularProgress progressBar;
    private TextView loadInfoTv;
    /**
     * Set by reorder to the number of pinned entries minus one, and handed to the order screen as
     * selfNoSwap.
     */
    public int noSwapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoadMap.clear();
        setContentView(R.layout.activity_homepage);
        // Starting tag, also restored through onSaveInstanceState; reLoad uses it to pick the
        // initial tab.
        mTagModel = VivaApplication.getInstance().mSelfMediaTagModel;
        initView();
        registerBroadcast();

        // Flush pending pingbacks once an hour
        task = new TimerTask() {
            @Override
            public void run() {
                VivaApplication.getInstance().sendMineBroadCast("viva.reader.pingback_broadcast_final");
            }
        };
        // First run is immediate (delay 0), then every 3,600,000 ms, one hour, on the Timer's own
        // thread; onDestroy cancels the timer.
        timer.schedule(task, 0, 3600000L);
        isFromArticle = false;
        instanceSelfMedia = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        GetAd.instance().dismissPopupWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaced on every resume so event 3 from the subscription interface always reaches this
        // instance, reloading from cache.
        InterfaceFactory.subInterface.setSubEvent(new SubOrUnsubInterface.SubOrUnsub() {
			
			@Override
			public void subOrUnsubEvent(int whatEvent) {
				if(whatEvent==3) {
					reLoad(true);
				}
			}
		});
        // While the order screen is open the list is left as it is; closing it reloads through
        // onOrderCloseMagazineClick.
        if(orderFragment!=null) return;
        TabHome.show();
        // 1000*60*20 is 1,200,000 ms. Example: left at t and resumed at t+1,300,000 ms clears the
        // map, so every page reloads when next shown. A lastLeaveTime of 0 skips the check.
        if(VivaApplication.lastLeaveTime > 0 && System.currentTimeMillis() - VivaApplication.lastLeaveTime > 1000*60*20){
            firstLoadMap.clear();
        }
        int uid = VivaApplication.getUser(this).getUid();
        // A changed user rebuilds the adapter from scratch; the same user keeps the adapter and
        // only refreshes it.
        if(uid!=lastuid){
            MediaDiscoverFragment.resetItem();
            reLoad(false);
        }else {
            reLoad(true);
        }
        lastuid = uid;
        VivaApplication.lastLeaveTime=  0;
        // A pending jump is run through a zero-delay post, so it happens after the reLoad work
        // queued above; otherwise any stale jump request is cleared.
        if(VivaApplication.config.toWhereIndexTag!=-1 && VivaApplication.config.jumpDownSelfMedia==false){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    skipRightPage();
                }
            }, 0);
        }else{
            VivaApplication.config.jumpDownSelfMedia = false;
            VivaApplication.config.toWhereIndexTag = -1;
        }
    }


    /**
     * Moves to page 1 or page 0 as toWhereIndexTag asks, checks the matching button and clears the
     * request. The request stays set when the pager is already on the asked page.
     */
    public void skipRightPage(){
        if(mViewPager.getCurrentItem()!=1 && VivaApplication.config.toWhereIndexTag==1 && mRadioGroup.getChildCount()>1){
            mViewPager.setCurrentItem(1);
            mRadioGroup.clearCheck();
            ((RadioButton) mRadioGroup.getChildAt(1)).setChecked(true);
            VivaApplication.config.toWhereIndexTag = -1;
        }else if(mViewPager.getCurrentItem()!=0 && VivaApplication.config.toWhereIndexTag==0) {
            mViewPager.setCurrentItem(0);
            mRadioGroup.clearCheck();
            ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
            VivaApplication.config.toWhereIndexTag = -1;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the download and pingback services and commits the user's subscriptions before the
        // timer is cancelled.
        DownloadService.stopService(this);
        PBackService.stop(this);
        Login.commitUserSubWithTask();
        if(orderFragment!=null)orderFragment.exit();
        timer.cancel();
        if (instanceSelfMedia == this) instanceSelfMedia = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Opens the order screen and sends a pingback for the click.
            case R.id.activity_homepage_maincontains_openorder_button:
                showFragment();
                PingBackUtil.JsonToString(new PingBackBean("011070005","01107","01107","01108"),this);
                break;
            // Both parts of the network error view retry with a cached reload.
            case R.id.discover_net_error_image:
                reLoad(true);
                break;
            case R.id.discover_net_error_flush_text:
                reLoad(true);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when less than 800 ms have passed since the last accepted click. lastClickTime
     * moves only on accepted clicks: accepted at 1000, a click at 1500 (500 ms) is rejected, one
     * at 1900 (900 ms) is accepted and becomes the new mark. A zero or negative gap counts as
     * accepted.
     */
    private boolean isFastDoubleClick(){
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD <  800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Rebuilds the list (a full rebuild if the order screen edited it), highlights the picked tab,
     * switches to it after 80 ms and sends pingback message 4 with the picked name, id and type.
     */
    private void refreshFromInterest(final Subscription itemModel, final int postion) {
        if (InterestConfig.isEdited) {
            reLoad(false);
        } else {
            reLoad(true);
        }

        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(postion);
        if (radioButton == null) {
            return;
        }

        selectTab(postion);

        // Runs after reLoad's own 20 ms selectTab post, so the picked position replaces the one
        // chosen by checkTagButton inside reLoad.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onItemClickLogic(itemModel, postion);
            }
        }, 80);
        
        Message msg = Message.obtain();
		msg.what = 4;
        msg.obj = itemModel.getName();
        msg.arg1 = itemModel.getId();
        msg.arg2 = itemModel.getType();
        PingBackConfig.mPingBackHandler.sendMessage(msg);
    }
    /**
     * Scrolls so the tab's centre lands at the screen centre: scrollX = left + width/2 -
     * screenWidth/2. Example: left 300, width 100, screen 720 gives 300 + 50 - 360 = -10, which
     * the scroll view clamps to its start. Then only that child is marked selected.
     */
    private void selectTab(final int postion) {
        View selecView;
        mRadioGroup.clearCheck();
        int childCount = mRadioGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            selecView = mRadioGroup.getChildAt(postion);
            int measuredWidth = selecView.getMeasuredWidth();
            int scrollX = selecView.getLeft() + measuredWidth / 2
                    - VivaApplication.config.getWidth() / 2;
            mMenuScroll.smoothScrollTo(scrollX, 0);
        }
        int childCount1 = mRadioGroup.getChildCount();
        for (int i = 0; i < childCount1; i++) {
            mRadioGroup.getChildAt(i).setSelected(i == postion);
        }


    }

    /**
     * Starts with the error view, the open button, the tab scroller and the radio group hidden;
     * the pager keeps one page on each side alive.
     */
    private void initView() {

        netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
        netFailedLayout.setVisibility(View.GONE);

        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);

        mLayout = (RelativeLayout) findViewById(R.id.acitivty_homepage_root);

        mOpenMoreView = findViewById(R.id.activity_homepage_maincontains_openorder_button);
        mOpenMoreView.setOnClickListener(this);
        mOpenMoreView.setVisibility(View.GONE);


        mMenuScroll = (HorizontalScrollView) findViewById(R.id.activity_homepage_scroller);
        mMenuScroll.setVisibility(View.GONE);

        mRadioGroup = (RadioGroup) findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
        mRadioGroup.setVisibility(View.GONE);


        mViewPager = (ViewPager) findViewById(R.id.activity_homepage_container);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(1);


        mTagModeList = new ArrayList<Subscription>();

        progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
        loadInfoTv = (TextView) findViewById(R.id.interest_page_loadinfo);
    }

    /**
     * Finds the entry with the same id and type as mTagModel, or 0 when none matches, moves the
     * pager there and checks that button. Needs at least one button in the group.
     */
    private  int checkTagButton() {
		int tempId = 0;
		for (int i = 0; i < mTagModeList.size(); i++) {
			if (mTagModel.getId() == mTagModeList.get(i).getId() && mTagModel.getType() == mTagModeList.get(i).getType()) {
				tempId = i;
				break;
			} else {
				tempId = 0;
			}
		}
		mViewPager.setCurrentItem(tempId);
		mRadioGroup.clearCheck();
		((RadioButton) mRadioGroup.getChildAt(tempId)).setChecked(true);
        return tempId;
	}

    /**
     * Hides the error and progress views, rebuilds mTagModeList, pins and reorders entries,
     * rebuilds the buttons and either reuses or replaces the adapter, then selects the tab for
     * mTagModel and schedules its first-load check.
     */
    private void reLoad(boolean isFromCache) {
        netFailedLayout.setVisibility(View.GONE);
        progressBar.stopSpinning();
        progressBar.setVisibility(View.GONE);
        loadInfoTv.setVisibility(View.GONE);
        loadInfoTv.setText(R.string.homepage_loading);

        ArrayList<Subscription> temmodelList = new ArrayList<Subscription>();
        int uid = VivaApplication.getUser(this).getUid();
        ArrayList<Subscription> userSublists = null;
        userSublists = VivaApplication.getUser(this).getmSubScription();
        // With no saved self-media list for this uid, one is built from the saved key list and the
        // user's subscriptions, filtered by dataHandle and saved. Otherwise the user's
        // subscriptions are used; if the user has none, mTagModeList keeps its previous contents.
        if(!SharedPreferencesUtil.hasSelfMediaInfo(this, uid)){
            mTagModeList = VivaApplication.updateCustomSubscriptions(SharedPreferencesUtil.getSelfMediaListKeyByUid(this,uid),userSublists);
            dataHandle(uid,temmodelList,mTagModeList);
        }else{
            if (userSublists != null && userSublists.size() > 0) {
                boolean flag = false;
                // Keeps type-10 subscriptions without duplicate ids: the first is always added,
                // later ones only when no kept entry has the same id. Example: ids 5, 7, 5 give 5,
                // 7.
                for(Subscription model:userSublists){
                    if(model.getType() == 10){
                        if(temmodelList.size()>0){
                              flag = true;
                              for(int i = 0; i< temmodelList.size(); i++){
                                  if(temmodelList.get(i).getId() == model.getId()){
                                      flag = false;
                                  }
                              }
                        }else{
                            temmodelList.add(model);
                            flag = false;
                        }
                        if(flag){
                            temmodelList.add(model);
                        }
                    }
                }
                mTagModeList = temmodelList;

            }
        }

        // Inserts the fixed entry with id 144 at the front, then removes every later entry with
        // that id; i-- re-checks the element that shifted into the removed slot. Example: [144, 3,
        // 144, 144, 9] becomes [144, 3, 9].
        Subscription truyIntem = new Subscription(uid,"自媒体",144);
        mTagModeList.add(0, truyIntem);
        if (mTagModeList.size() > 1) {
            for (int i = 1; i< mTagModeList.size(); i++) {
                if(mTagModeList.get(i).getId()==144&&i>=1){
                    mTagModeList.remove(i);
                    i--;
                }
            }
        }
       
        reorder(mTagModeList);


        if(mTagModeList!=null && mTagModeList.size()>0){
            historyTagIndex = findSelTagIndexByObj();
            mTagModel = selectTagObject(historyTagIndex);
            initRadioGroup(mTagModeList);
            // The adapter is kept only for a cached reload where mTagModel is still in the list;
            // otherwise a new adapter replaces it and the pager starts at page 0.
            if (isFromCache && historyTagIndex!=-1) {
                if (mAdapter == null) {
                    mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
                    mViewPager.removeAllViews();
                    mViewPager.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
                mViewPager.setAdapter(mAdapter);
                mViewPager.setCurrentItem(0);
            }
            // selectTab is posted 20 ms later so it runs after the forced layout at the end of
            // this method, when the new buttons have widths and positions.
            final int toIndex = checkTagButton();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectTab(toIndex);
                }
            },20);
            postCheckFirstLoad(mTagModel.getId(),toIndex);
            currTagIndex = toIndex;
        }



        // measure(0, 0) passes UNSPECIFIED for both sides, and layout then places the root at its
        // measured size right away instead of waiting for the next layout pass.
        mLayout.measure(0, 0);
        mLayout.layout(0, 0, mLayout.getMeasuredWidth(),
                mLayout.getMeasuredHeight());
    }

    // Moves subscriptions that carry a fixed slot (specialIndex) to that slot.
    private void reorder(ArrayList<Subscription> mTagModeList) {
        ArrayList<Subscription> tmpList = new ArrayList<Subscription>();
        if(mTagModeList!=null && mTagModeList.size()>0){
            for(int i=0; i<mTagModeList.size();i++){
                Subscription subs = mTagModeList.get(i);
                int specialIndex = subs.getSpecialIndex();
                if(specialIndex>0 && specialIndex<=mTagModeList.size()) {
                    tmpList.add(subs);
                }
            }
            if(tmpList.size()>0){
                mTagModeList.removeAll(tmpList);
                noSwapCount = tmpList.size()-1;
            }

            if(tmpList.size()>1){
                VivaApplication.config.sort(tmpList);
            }
            for(int i=0;i<tmpList.size();i++){
                Subscription subs = tmpList.get(i);
                int mod = subs.getSpecialIndex();
                if(mod>0)mod--;
                mTagModeList.add(mod,subs);
            }
            tmpList.clear();
        }
    }

    /**
     * Keeps type-10 entries except id 30004, makes the result the activity's list and saves it
     * under this uid, so the next reLoad takes the saved-list branch.
     */
    private void dataHandle(int uid,ArrayList<Subscription> tmpList,ArrayList<Subscription> mTagModeList) {
        for(Subscription modelItem :mTagModeList){
            if(modelItem.getType() == 10 && modelItem.getId() != 30004){
                tmpList.add(modelItem);
            }
        }
        this.mTagModeList = tmpList;
        SharedPreferencesUtil.saveSelfMediaListKey(SelfMediaActivity.this, uid, this.mTagModeList);
    }

    /**
     * A negative index falls back to the first entry; either way mTagModel is updated as well as
     * returned.
     */
    private Subscription selectTagObject(int index) {
        if (index < 0) {
            mTagModel = mTagModeList.get(0);
        } else {
            mTagModel = mTagModeList.get(index);
        }
        return mTagModel;
    }
    /**
     * Matches on both id and type; returns -1 when mTagModel is null or not in the list.
     */
    private int findSelTagIndexByObj() {
        if(mTagModel!=null) {
            for (int i = 0; i < mTagModeList.size(); i++) {
                if (mTagModel.getId() == mTagModeList.get(i).getId() && mTagModel.getType() == mTagModeList.get(i).getType()) {
                    return i;
                }
            }
        }
        return -1;
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mTagModel = (Subscription) savedInstanceState.getSerializable("saveSub");
            VivaApplication.getInstance().mSelfMediaTagModel = mTagModel;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("saveSub", mTagModel);
        outState.putBoolean("forceload", true);
        VivaApplication.getInstance().mSelfMediaTagModel = mTagModel;
        super.onSaveInstanceState(outState);
    }

    /**
     * Each button's view id is its list index, which lets mRadioGroup.check(index) and
     * getChildAt(index) address the same tab. A null entry gets no button.
     */
    private void initRadioGroup(ArrayList<Subscription> tagModels) {
        if (tagModels == null) {
            return;
        }
        mRadioGroup.removeAllViews();
        int tagSize = tagModels.size();
        for (int i = 0; i < tagSize; i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.homepage_radio_button, mRadioGroup, false);
            Subscription tagModel = tagModels.get(i);
            if (tagModel != null) {
                radioButton.setId(i);
                radioButton.setText(tagModel.getName());
                radioButton.setTag(tagModel);
                radioButton.setOnClickListener(getOnItemClickListener(i));
                mRadioGroup.addView(radioButton);
            }
        }
    }

    /**
     * An entry of type -1 goes first and any other is appended; the buttons are rebuilt but the
     * adapter is only refreshed by its next notify.
     */
    public void replaceChannel(Subscription tagModel) {
        if (mTagModeList != null) {
            if (tagModel.getType() == -1) {
                mTagModeList.add(0, tagModel);
            } else {
                mTagModeList.add(tagModel);
            }
            initRadioGroup(mTagModeList);
        }
    }

    /**
     * Each button's listener carries its list index; closeState is also called when the config's
     * device check returns true.
     */
    private View.OnClickListener getOnItemClickListener(final int selectId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioGroupClicked = true;
                onTagCheckChanged(selectId);
                if(VivaApplication.config.devicesNeedRecevierTouchEvent()){
                    closeState();
                }
            }
        };
    }
    /**
     * Clicking the tab that is already current only refreshes the adapter; any other tab switches
     * the page.
     */
    private void onTagCheckChanged(final int index) {
        final Subscription itemModel = mTagModeList.get(index);
        if(itemModel.getId() == mTagModel.getId() && itemModel.getType() == mTagModel.getType()){
            mAdapter.notifyDataSetChanged();
            return;
        }
        onItemClickLogic(itemModel,index);
    }

    /**
     * setCurrentItem fires onPageSelected, which updates currTagIndex, the checked button and the
     * first-load check.
     */
    private void onItemClickLogic(Subscription clickModel,int clickIndex) {
        mViewPager.setCurrentItem(clickIndex);
        mTagModel = clickModel;
    }

    /**
     * Builds the order screen over the current adapter and list, replaces the root layout with it
     * and adds it to the back stack. The open button is disabled for 100 ms against repeated
     * opens; commitAllowingStateLoss lets the commit run even after state has been saved.
     */
    private void showFragment() {
        if (mTagModel == null) {
            return;
        }
        VivaApplication.getInstance().tagModel = mTagModel.getName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.up_to_down_in,R.anim.up_to_down_in,0,0);
        orderFragment = new NewInterestFragment_mag(103,mAdapter,mTagModeList);
        orderFragment.selfNoSwap =  noSwapCount;
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("intrest_data_key",mTagModeList);
        orderFragment.setArguments(mBundle);
        ft.replace(R.id.acitivty_homepage_root, orderFragment);
        ft.addToBackStack(null);
        mOpenMoreView.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOpenMoreView.setClickable(true);
            }
        },100);
        ft.commitAllowingStateLoss();
        isRepead = true;
    }



    /**
     * Sends message 4 to InterestConfig's handler while the order screen is set, then re-enables
     * the open button and forgets the screen.
     */
    private void hidenFragment() {
        if(orderFragment!=null && InterestConfig.mHandler!=null) {
            InterestConfig.mHandler.sendEmptyMessage(4);
        }
        mOpenMoreView.setClickable(true);
        orderFragment = null;
    }

    class HeadChangeBroadCast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("viva.reader.three_view_header_broadcast_final"))
            {
                boolean  isShowThreeViewRedPoint = intent.getBooleanExtra("isNeedShowThreeViewRedPoint", false);
            }else if(intent.getAction().equals("user_header_is_changed")){

            } 
        }
    }

    /**
     * Rebuilds the buttons, re-checks currTagIndex and resets mTagModel, then calls resetOldCount
     * before notifying so the pages are recreated.
     */
    public void resetFragmentContent(){
        initRadioGroup(mTagModeList);
        mRadioGroup.check(currTagIndex);
        mRadioGroup.getChildAt(currTagIndex).setSelected(true);
        selectTagObject(currTagIndex);
        mAdapter.resetOldCount();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGridItemMagazineClick(Subscription tagModel, int position) {
        if(isFastDoubleClick()) return;
        mOpenMoreView.setClickable(true);
        Log.d(TAG, "onGridItemClick");
        hidenFragment();
        if (isRepead) {
            if (tagModel == null) {
                return;
            }
            refreshFromInterest(tagModel, position);
            isRepead = false;
            Fragment fragment = mAdapter.getCacheObject(currTagIndex);
            if(fragment==null)return;
            if ((fragment instanceof MediaDiscoverFragment)) {
                MediaDiscoverFragment df = (MediaDiscoverFragment)fragment;
                df.syncItemState(mTagModeList);
            }
        }
    }

    @Override
    public void onOrderCloseMagazineClick() {
        hidenFragment();
        if(InterestConfig.isEdited) {
            reLoad(false);
        }else{
            reLoad(true);
        }
    }

    /**
     * Creates pages on demand and keeps weak references to them by position, so getCacheObject can
     * find a live page without keeping destroyed ones in memory.
     */
    class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
        FragmentManager fm;
        private Fragment mCurrentView;
        private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();
        private int mOldCount;
        
        /**
         * One page for each entry of mTagModeList, read at every call so a reload that replaces
         * the list shows at once. Requires a non-empty list.
         */
        public ViewPagerAdapter(FragmentManager fm,Activity ctx) {
            super(fm,ctx);
            this.fm = fm;
            mOldCount = 0;
        }

        @Override
        public Fragment getItem(int position) {
        	// Id 30005 gets a MediaDiscoverFragment; type 8 or 2 gets a BrandFragment under
        	// "subscription_key"; anything else gets a ChannelFragment under "subscription". Both
        	// get isLoadData false, and checkFirstLoad later calls loadData() or init() on them.
        	int flagHomecounts = 30005;
        	int flagBrandCounts = 8;
        	int flagChannelCounts = 2;
            // A position past the end of a shrunken list falls back to the first entry.
            if(position>=mTagModeList.size())position = 0;
            final Subscription subscription = mTagModeList.get(position);
            Fragment objFragment = null;
        	if(subscription.getId() == flagHomecounts) {
        		objFragment = new MediaDiscoverFragment();
        	} else if(subscription.getType() == flagBrandCounts || subscription.getType() == flagChannelCounts) {
        		objFragment = new BrandFragment();
        		Bundle data = new Bundle();
                data.putSerializable("subscription_key", subscription);
                data.putSerializable("isLoadData", false);
                objFragment.setArguments(data);
        	} else {
        		objFragment = new ChannelFragment();
        		Bundle data = new Bundle();
                data.putSerializable("subscription", subscription);
                data.putSerializable("isLoadData", false);
                objFragment.setArguments(data);
        	}
            // Each new page replaces the cache entry for its position.
            mFragmentCacheMap.put(position, new WeakReference<Fragment>(objFragment));
            return objFragment;
        }

        public Fragment getCacheObject(int index) {
            WeakReference<Fragment> weakReference = mFragmentCacheMap.get(index);
            if (weakReference == null) {
                return null;
            }
            Fragment fragment = weakReference.get();
            return fragment;
        }

        public void clearCacheObj() {
            mFragmentCacheMap.clear();
        }

        @Override
        public int getCount() {
            return mTagModeList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            final Fragment fragment = (Fragment) object;
            final FragmentTransaction trans = fm.beginTransaction();
            trans.detach(fragment);
            trans.commitAllowingStateLoss();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentView = (Fragment) object;
        }
        public Fragment getPrimaryItem() {
            return mCurrentView;
        }

        // After resetOldCount() the next few lookups force the pages to be recreated
        @Override
        public int getItemPosition(Object object){
            if (mOldCount > 0 && !isFromArticle) {
                mOldCount--;
                return POSITION_NONE;
            }else{
                isFromArticle = false;
            }
            return POSITION_UNCHANGED;
        }

        public void resetOldCount() {
            mOldCount = 5;
        }

    }


    /**
     * Compares by identity with the cached page at currTagIndex; a page that was never cached or
     * was collected never matches.
     */
    public boolean isCurrPageFragment(Fragment fragment){
        if(fragment == mAdapter.getCacheObject(currTagIndex)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (VideoHelper.isFeedFullScreen && mAdapter != null && mViewPager !=null){
                Fragment fragment = mAdapter.getCacheObject(currTagIndex);
                if(fragment!= null && fragment instanceof ChannelFragment){
                    ((ChannelFragment)fragment).zoomIn();
                    return true;
                }
            }

            if (orderFragment != null) {
                if (orderFragment.onKeyDown(keyCode, event)) {
                    orderFragment = null;
                } else {
                    return true;
                }
            }
            backPressLogic();
            return true;
        }
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With the sliding layout showing, back sends refresh event 1002. Otherwise an empty back
     * stack exits through the double-press check unless an "update" fragment is present, and a
     * non-empty one is popped.
     */
    private void backPressLogic() {
        if (TabHome.tabHomeInstance.isShowingWithSlidingLayout()) {
        	InterfaceFactory.meReflushInterface.getEvent().reflushMe(1002);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                if(fm.findFragmentByTag("update") !=null)return;
                TabHome.tabHomeInstance.exitBy2Click(this,"01107");
            } else {
                fm.popBackStack();
            }

        }
    }

    public Subscription getTagModel() {
        return mTagModel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==TO_ORDER_CODE && FROM_ORDER_CODE==resultCode){
            Bundle bundle = data.getExtras();
            if(bundle!=null){
                Subscription tempTag =(Subscription)bundle.get("clickItem");
                if(tempTag!=null){
                    this.mTagModel =tempTag;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The outer post waits for already queued work, then a further 100 ms, giving the pager time
     * to create the page; if no page is cached by then, checkFirstLoad does nothing.
     */
    private void postCheckFirstLoad(final int tagId,final int index) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkFirstLoad(tagId, index);
                    }
                },100);
            }
        });
    }

    /**
     * Tells every cached channel page that the selected tab changed; always returns true.
     */
    public boolean onPageChanged(){
        for(int i=0; i<mTagModeList.size(); i++){
            Fragment fragment = mAdapter.getCacheObject(i);
            if(fragment instanceof ChannelFragment){
                ((ChannelFragment)fragment).onParentTagChanged();
            }
        }
        return true;
    }
    /**
     * Loads a brand or channel page when its id has no entry in firstLoadMap or when it reports no
     * data, then marks the id as loaded. Example: a second visit to a channel with data does
     * nothing; one whose list is empty calls init() again. The discover page is never loaded here.
     */
    private void checkFirstLoad(int tagId,int tagIndex) {
    	if(mAdapter == null) return;
    	Fragment fragment = mAdapter.getCacheObject(tagIndex);

    	if(fragment == null)return;

        boolean firstLoad = true;
        Boolean b = firstLoadMap.get(tagId);
        if(b!=null)firstLoad =b;
        boolean hasData = true;
        if(!(fragment instanceof MediaDiscoverFragment)){
        	hasData = (fragment instanceof ChannelFragment)?((ChannelFragment)fragment).isHasData(tagIndex):((BrandFragment)fragment).isHasData();            
        }
        if((firstLoad || !hasData) && !(fragment instanceof MediaDiscoverFragment)){
        	if(fragment instanceof ChannelFragment){
        		((ChannelFragment)fragment).init();
        	} else {
        		 ((BrandFragment)fragment).loadData();
        	}
        }
        firstLoadMap.put(tagId, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        currTagIndex = index;
        mRadioGroup.check(index);
        mTagModel = mTagModeList.get(index);
        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(index);
        if (radioButton == null) {
            return;
        }
        selectTab(index);
        Subscription tempSub = mTagModeList.get(index);
        postCheckFirstLoad(tempSub.getId(),index);
        // When set, the cached channel pages are not told about the change.
        if(isFirstStartDiscover) {
        	return;
        }
        onPageChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void registerBroadcast() {
    }
    
    /**
     * Page 1 is the page after the pinned first entry.
     */
    public void setDiscoverItem() {
    	mViewPager.setCurrentItem(1);
    }
    
    /**
     * Stores the edit flag where reLoad's callers read it, rebuilds accordingly and then forces
     * the pages to be recreated.
     */
    public void reloadData(boolean isEdited) {
        InterestConfig.isEdited = isEdited;
        if(InterestConfig.isEdited) {
            reLoad(false);
        }else{
            reLoad(true);
        }
        mAdapter.resetOldCount();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Lets another class keep the current pages through the next adapter refresh.
     */
    public static void setArticleFlag(boolean flag){
        isFromArticle = flag;
    }
}
