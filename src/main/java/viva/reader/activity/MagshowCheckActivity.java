/*
 * Shows a finished magshow as swipeable pages: it gets an XML description, parses it into a
 * MagzineContent and turns that into a list of page fragments for a ViewPager. There are two ways
 * in. An intent with a serialized MagshowMagzineItem supplies the XML path and the share data
 * directly. The community path started by invoke carries only an id, title and image, so
 * MagShowDetailsTask fetches the details first and then calls getXmlData with the returned path.
 * Both paths end in DownloadXmlDataTask, whose onPostExecute builds the pages, the page counter
 * and the first-visit swipe tip; network failures show a retry layout that reruns whichever path
 * was used.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import viva.reader.R;
import viva.reader.adapter.MagshowMakeAdapter;
import viva.reader.app.AppConfig;
import viva.reader.bean.magshow.MagShowDetails;
import viva.reader.bean.magshow.MagshowMagzineItem;
import viva.reader.bean.magshow.MagshowPage;
import viva.reader.bean.magshow.MagzineContent;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.magshow.MagshowBackCoverFragment;
import viva.reader.fragment.magshow.MagshowCoverFragment;
import viva.reader.fragment.magshow.template.MagshowTemp01;
import viva.reader.fragment.magshow.template.MagshowTemp02;
import viva.reader.fragment.magshow.template.MagshowTemp03;
import viva.reader.fragment.magshow.template.MagshowTemp04;
import viva.reader.fragment.magshow.template.MagshowTemp05;
import viva.reader.fragment.magshow.template.MagshowTemp06;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.XmlUtil;
import viva.reader.widget.ToastUtils;

/**
 * Acts as its own page-change listener, for the page counter and swipes past either end, and as
 * click listener for the top bar, the tip overlay and both retry views.
 */
public class MagshowCheckActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

  public static final String TAG = "MagshowCheckActivity";

  /**
   * Static handle to the most recently created instance; onDestroy clears it only while it still
   * points at this activity, so an older instance being destroyed does not clear a newer one.
   */
  public static MagshowCheckActivity instance = null;

  private ViewPager mCheckViewPager;

  /**
   * Kept so getXmlData can cancel a download still in flight before starting another, for example
   * after repeated retry taps.
   */
  private DownloadXmlDataTask mDownloadXmlDatatask;

  private LinearLayout mDefaultView;

  /**
   * Pages in reading order as given to the adapter: the optional cover, then the template pages,
   * then the back cover last; the page counter and the last-page swipe check both use its size.
   */
  private ArrayList<Fragment> mList = new ArrayList<Fragment>();

  private MagzineContent mMagContent;

  private MagshowMakeAdapter mAdapter;

  /**
   * Scroll state from the previous onPageScrollStateChanged call, used to spot a drag that turns
   * straight to idle.
   */
  private int mPreState;

  // 初进功能展示模板滑动提示
  private RelativeLayout mFirstCheckTipsView;

  /**
   * True while the first-visit tip overlay is showing; set from the overlay's visibility in
   * autoHideCheckTips and cleared when the tip is tapped.
   */
  private boolean mIsShown;

  TextView mBtnBack;

  TextView mBtnShare;

  TextView magPageNum;

  public RelativeLayout top_bar;

  UserInfoModel userInfo;

  private View mProgressView;

  private RelativeLayout failed_layout;

  private TextView default_view_text;

  private ImageView netConnectionFailedImg;

  private TextView netReflushText;

  String magShowId = "";  //Community跳转使用

  String magShowTitle = "";  //Community跳转使用

  String magShowImg = "";  //Community跳转使用

  Boolean isFromCommunity = false; //判断是否是当community跳转过来

  private LinearLayout magPageNumLay;

  /**
   * XML path taken from the serialized item, kept so the retry buttons can rerun getXmlData on the
   * non-community path.
   */
  String url = "";

  MagshowMagzineItem magzineItem = new MagshowMagzineItem();

  /**
   * Filled in onCreate from the item or in MagShowDetailsTask from the fetched details; the share
   * button passes it on as it stands at that moment.
   */
  ShareModel shareModel = new ShareModel(1);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_magshow_check);
    instance = this;
    // Logged-in user record, compared later with a magshow's creator uid to decide whether a
    // blocked magshow may still be opened.
    userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
    magPageNum = (TextView) findViewById(R.id.mag_page_num);
    magPageNumLay = (LinearLayout) findViewById(R.id.mag_page_num_lay);
    mBtnBack = (TextView) findViewById(R.id.back);
    mBtnShare = (TextView) findViewById(R.id.share);
    top_bar = (RelativeLayout) findViewById(R.id.top_bar);
    // Alpha 175 out of 255 leaves the bar background about 69% opaque, so pages show through it.
    top_bar.getBackground().setAlpha(175);

    mBtnBack.setOnClickListener(this);
    mBtnShare.setOnClickListener(this);

    mProgressView = findViewById(R.id.sign_progressbar);

    mDefaultView = (LinearLayout) findViewById(R.id.activity_magshowcheck_default_view);
    default_view_text = (TextView) findViewById(R.id.activity_magshowcheck_default_view_text);
    failed_layout = (RelativeLayout) findViewById(R.id.activity_magshowcheck_failed);
    netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
    netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
    netConnectionFailedImg.setOnClickListener(this);
    netReflushText.setOnClickListener(this);

    mCheckViewPager = (ViewPager) findViewById(R.id.magshow_make_viewpager);

    // This flag picks the loading path; invoke sets it to true, and intents without the extra get
    // false.
    isFromCommunity = getIntent().getBooleanExtra("FROMCOMMUNITY", false);

    if(isFromCommunity){
      magShowId = getIntent().getStringExtra("magShowId");
      magShowTitle = getIntent().getStringExtra("magShowTitle");
      magShowImg = getIntent().getStringExtra("magShowImg");
      // Details are requested only when online; otherwise the retry layout shows at once, and
      // tapping it checks the network again.
      if(NetworkUtil.isNetConnected(this)){
        AppUtil.startTask(new MagShowDetailsTask(magShowId));
      } else{
        mCheckViewPager.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        failed_layout.setVisibility(View.VISIBLE);
      }
    } else{
      // With no item extra, no download starts here.
      magzineItem = (MagshowMagzineItem) getIntent().getSerializableExtra("MagshowMagzineItem");
      if (magzineItem != null) {
        url = magzineItem.getmXmlPath();
        shareModel.setId(magzineItem.getId() + "");
        shareModel.setType(magzineItem.getType() + "");
        shareModel.title = magzineItem.getmMagTitle();
        shareModel.content = AppConfig.getCurrentShareContent();
        shareModel.picPath = "";  //可以不设置
        shareModel.link = magzineItem.getmSharePath();
        shareModel.imageUrl = magzineItem.getmLogoUrl();
        getXmlData(url);
      }
    }
    // Looked up last, which is enough because it is only used once a download result arrives,
    // after onCreate has returned.
    mFirstCheckTipsView = (RelativeLayout) findViewById(R.id.first_enter_cover_tip);
  }

  /**
   * 5s后自动隐藏帮助界面
   */
  private void autoHideCheckTips() {
    // mIsShown follows the overlay's visibility; an INVISIBLE overlay leaves the flag as it was.
    if (mFirstCheckTipsView.getVisibility() == View.VISIBLE) {
      mIsShown = true;
    } else if (mFirstCheckTipsView.getVisibility() == View.GONE) {
      mIsShown = false;
    }

    if (mIsShown == true) {
      // Hides the overlay after 5000 ms. The seen flag is written at once, not when the timer
      // fires, so later opens skip the tip even if this screen closes before the five seconds
      // pass.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          mFirstCheckTipsView.setVisibility(View.GONE);
        }
      }, 5000);
      SharedPreferencesUtil.setIsFirstCheckMagshow(MagshowCheckActivity.this);
    }
  }

  /**
   * Starts the community path: the extras carry the id, title and cover image, and FROMCOMMUNITY
   * set to true makes onCreate fetch details before the XML.
   */
  public static void invoke(Context context, String magShowId, String magShowTitle, String magShowImg) {
    Intent i = new Intent(context, MagshowCheckActivity.class);
    i.putExtra("magShowId", magShowId);
    i.putExtra("magShowTitle",magShowTitle);
    i.putExtra("magShowImg",magShowImg);
    i.putExtra("FROMCOMMUNITY",true);
    context.startActivity(i);
  }



  /**
   * Online, cancels any earlier download and starts a fresh DownloadXmlDataTask for the path;
   * offline, it hides the pager and spinner and shows the retry layout instead.
   */
  private void getXmlData(String mXmlPath) {
    if(NetworkUtil.isNetConnected(this)) {
      if (mDownloadXmlDatatask != null) {
        mDownloadXmlDatatask.cancel(true);
      }
      mDownloadXmlDatatask = new DownloadXmlDataTask();
      AppUtil.startTask(mDownloadXmlDatatask, mXmlPath);
    } else{
      mCheckViewPager.setVisibility(View.GONE);
      mProgressView.setVisibility(View.GONE);
      failed_layout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Appends pages to mList in reading order. A null or empty page list still yields the back
   * cover, so after this call mList has at least one entry and the counter never reads "1/0".
   */
  private void initFragmentData(int cover_type, List<MagshowPage> list) {

    if (list == null) {
      list = new ArrayList<MagshowPage>();
    }
    // 添加封面 默认不空 且为第一页
    if (!TextUtils.isEmpty(mMagContent.getCover().getBackground())) {
      mList.add(MagshowCoverFragment.getInstance(mMagContent.getCover()));
    }

    for (int i = 0; i < list.size(); i++) {
      MagshowPage page = list.get(i);
      // Template numbers 1 to 6 map to MagshowTemp01 to MagshowTemp06; any other value adds no
      // page, so a page with template 7 does not appear.
      switch (Integer.valueOf(page.getTemplate())) {
        case 1:
          mList.add(MagshowTemp01.getInstance(page));
          break;
        case 2:
          mList.add(MagshowTemp02.getInstance(page));
          break;
        case 3:
          mList.add(MagshowTemp03.getInstance(page));
          break;
        case 4:
          mList.add(MagshowTemp04.getInstance(page));
          break;
        case 5:
          mList.add(MagshowTemp05.getInstance(page));
          break;
        case 6:
          mList.add(MagshowTemp06.getInstance(page));
          break;
      }
    }
    // 添加封底 默认 且末尾页
    mList.add(MagshowBackCoverFragment.getInstance());
  }

  private void initView() {
    mCheckViewPager.setOnPageChangeListener(this);
    mAdapter = new MagshowMakeAdapter(getSupportFragmentManager());
    mAdapter.setDataList(mList);
    mCheckViewPager.setAdapter(mAdapter);
    // The counter is the current index plus one over the page count, e.g. "1/5" for a cover, three
    // template pages and the back cover.
    magPageNum.setText(mCheckViewPager.getCurrentItem() + 1 + "/" + mList.size());
  }

  private class DownloadXmlDataTask extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... params) {
      // Fetches the XML with a blocking GET. Only a 200 response yields text; any other status or
      // any exception returns null. The connection manager is shut down in every case.
      String path = params[0];
      String xml = null;
      if (!TextUtils.isEmpty(path)) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {

          HttpGet httpget = new HttpGet(path);
          HttpResponse response = httpclient.execute(httpget);

          int statusCode = response.getStatusLine().getStatusCode();
          if (statusCode == 200) {
            byte[] xmlbyte = EntityUtils.toByteArray(response.getEntity());
            // Bytes are decoded with the platform default charset.
            xml = new String(xmlbyte);
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          httpclient.getConnectionManager().shutdown();
        }
      }
      return xml;
    }

    @Override
    protected void onPostExecute(String xml) {
      // Runs on the UI thread. The spinner is hidden on every outcome, and each failure branch
      // swaps the pager for the retry layout.
      mProgressView.setVisibility(View.GONE);
      if (!TextUtils.isEmpty(xml)) {
        try {
          mMagContent = XmlUtil.toBean(xml, MagzineContent.class);
        } catch (Exception e) {  //封面解析失败
          mCheckViewPager.setVisibility(View.GONE);
          failed_layout.setVisibility(View.VISIBLE);
        }
        if (mMagContent != null) {  //xml解析成功
          magPageNumLay.setVisibility(View.VISIBLE);
          mCheckViewPager.setVisibility(View.VISIBLE);
          failed_layout.setVisibility(View.GONE);
          int cover_type = Integer.valueOf(mMagContent.getCover().getType());
          List<MagshowPage> temp_list = mMagContent.getPagelist().getPage();
          initFragmentData(cover_type, temp_list);
          initView();
          // 首次进入显示提示，渐隐指引
          if (!SharedPreferencesUtil.getIsFirstCheckMagshow(MagshowCheckActivity.this)) {
            mFirstCheckTipsView.setVisibility(View.VISIBLE);
            mIsShown = true;
          }
          // The click listener is set on every successful load, so a tip that is showing can be
          // dismissed by tapping it.
          mFirstCheckTipsView.setOnClickListener(MagshowCheckActivity.this);
          autoHideCheckTips();// 默认显示5s帮助
        } else {  //xml 解析为null
          mCheckViewPager.setVisibility(View.GONE);
          failed_layout.setVisibility(View.VISIBLE);
        }
      } else { //xml 没获取到
        mCheckViewPager.setVisibility(View.GONE);
        failed_layout.setVisibility(View.VISIBLE);
      }

    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // Positions start at zero, so position 0 of five pages reads "1/5".
    magPageNum.setText(position + 1 + "/" + mList.size());
  }

  @Override
  public void onPageScrollStateChanged(int scrollState) {

    // A drag that goes straight to idle, with no settling in between, means the pager did not
    // move. On page 0 that is a backward swipe past the first page, which closes the viewer and
    // counts the tip as seen.
    if (mPreState == ViewPager.SCROLL_STATE_DRAGGING && scrollState == ViewPager.SCROLL_STATE_IDLE && mCheckViewPager.getCurrentItem() == 0)// 在第一页继续向前滑动，退出
    {
      finish();
      // 记录已看过提示
      SharedPreferencesUtil.setIsFirstCheckMagshow(MagshowCheckActivity.this);
      mFirstCheckTipsView.setVisibility(View.GONE);
    }

    // The same drag-then-idle pattern on the last page, the back cover, only dismisses the tip and
    // records it as seen; the viewer stays open.
    if (mPreState == ViewPager.SCROLL_STATE_DRAGGING && scrollState == ViewPager.SCROLL_STATE_IDLE && mCheckViewPager.getCurrentItem() == mList.size() - 1)// 在封底继续向后滑动
    {
      // 记录已看过提示
      SharedPreferencesUtil.setIsFirstCheckMagshow(MagshowCheckActivity.this);
      mFirstCheckTipsView.setVisibility(View.GONE);
    }

    // Stored only after both checks, so each check compares the new state with the one before it.
    mPreState = scrollState;
  }

  @Override
  protected void onResume() {
    // Hides any soft keyboard left open for the focused view. It is skipped when no view holds
    // focus, because a window token is needed.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    if (instance == this) {
      instance = null;
    }
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.back:
        finish();
        break;

      case R.id.share:
        // Opens the share menu with whatever shareModel holds now, tagged with this activity's
        // TAG.
        ShareMenuFragment.newInstance(shareModel, TAG).show(getSupportFragmentManager());
        break;
      // Tapping the tip dismisses it before the timer does and records it as seen.
      case R.id.first_enter_cover_tip:
        mFirstCheckTipsView.setVisibility(View.GONE);
        mIsShown = false;
        SharedPreferencesUtil.setIsFirstCheckMagshow(this);
        break;
      case R.id.discover_net_error_image:
      // Both retry views rerun the path that was used to open this screen. Online, the spinner
      // replaces the retry layout first; offline, only a toast appears and the retry layout stays.
      case R.id.discover_net_error_flush_text: {
        if(NetworkUtil.isNetConnected(this)){
          failed_layout.setVisibility(View.GONE);
          mProgressView.setVisibility(View.VISIBLE);
          if(isFromCommunity){  //community跳转
            if(NetworkUtil.isNetConnected(this)){
              AppUtil.startTask(new MagShowDetailsTask(magShowId));
            } else{
              mCheckViewPager.setVisibility(View.GONE);
              mProgressView.setVisibility(View.GONE);
              failed_layout.setVisibility(View.VISIBLE);
            }
          } else{
            getXmlData(url);
          }
        } else{
          ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
      }
      break;
      default:
        break;
    }
  }

  /**
   * Fetches magshow details by id for the community path, then starts the XML download or shows a
   * message in the default view.
   */
  private class MagShowDetailsTask extends AsyncTask<Void, Void, Result<MagShowDetails>> {

    String mMagShowId = "";

    public MagShowDetailsTask(String magShowId){
      mMagShowId = magShowId;
    }

    @Override
    protected Result<MagShowDetails> doInBackground(Void... params) {
      Result<MagShowDetails> result = new HttpHelper().getMagshowListDetails(mMagShowId);
      return result;
    }

    @Override
    protected void onPostExecute(Result<MagShowDetails> result) {
      // A null result or a non-zero code shows the retry layout. A zero code with null data shows
      // the cannot-open text in the default view instead, which has no retry button.
      if (result != null && result.getCode() == 0) {
        if(result.getData() != null){
          MagShowDetails details = new MagShowDetails();
          details = result.getData();
          // Only types 1 to 4 open; for example, type 5 shows the type-not-found text.
          if ((details.getType() == 1
                  || details.getType() == 2
                  || details.getType() == 3
                  || details.getType() == 4)) {
            // The creator can open the magshow whatever its status; other users are blocked only
            // when the status is 1.
            if(details.getStatus() == 1 && details.getCreatorUid() != userInfo.getId()){
              //下线 且自己不是创建者， 过滤杂志
              mProgressView.setVisibility(View.GONE);
              mDefaultView.setVisibility(View.VISIBLE);
              default_view_text.setText(R.string.magshow_cannot_open);
            } else {
              // The share fields use the id, title and image passed in through invoke, with the
              // type and link from the fetched details.
              getXmlData(details.getmXmlPath());
              shareModel.setId(mMagShowId);
              shareModel.setType(details.getType() + "");
              shareModel.title = magShowTitle;
              shareModel.content = AppConfig.getCurrentShareContent();
              shareModel.picPath = "";  //可以不设置
              shareModel.link = details.getSharePath();
              shareModel.imageUrl = magShowImg;
            }
          } else {
            mProgressView.setVisibility(View.GONE);
            mDefaultView.setVisibility(View.VISIBLE);
            default_view_text.setText(R.string.click_type_not_find);
          }
        } else {  //Result 的 data 解析为 null
          mProgressView.setVisibility(View.GONE);
          mDefaultView.setVisibility(View.VISIBLE);
          default_view_text.setText(R.string.magshow_cannot_open);
        }
      } else {  //Result 解析为 null
        mProgressView.setVisibility(View.GONE);
        mCheckViewPager.setVisibility(View.GONE);
        failed_layout.setVisibility(View.VISIBLE);
      }
    }
  }
}
