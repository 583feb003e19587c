/*
 * Loads one gallery article and shows its pictures in a ViewPager, with one extra end page held by
 * ArticleMoreFragment. onCreate reads the id, type, tag id and source flags from the intent,
 * reports the read and starts HttpTask. onSucceed stores the NewsModel, records the gallery in
 * history, builds the end page and the adapter, and selects page 0. Commenting and sharing do
 * nothing, or show a toast, until mNewsModel is set. The static sOrgItem passed to invoke is
 * shared with finish, which writes the heat and comment count back to it and then clears it.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleMoreFragment;
import viva.reader.fragment.article.PicturePageFragment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.GalleryListItem;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.ToastUtils;
import viva.reader.zoom.ImageViewTouch;

/**
 * A gallery (组图): its pictures one per page with their captions, and after the last one the
 * gallery's heat, related reading and hot comments (ArticleMoreFragment). A tap on a picture
 * hides or shows the bars.
 */
public class PictureActivity extends BaseFragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ImageViewTouch.OnImageViewTouchSingleTapListener {
	public static final String TAG = "PictureActivity";
	private static final String KEY_ID = "picture_id";
	private static final String KEY_TYPE = "picture_type";
	private static final String KEY_ARTIFICIAL = "picture_isArtificial";
	private static final String KEY_TAGID = "picture_tagid";
	private static final String KEY_FROM_ZQ = "picture_fromZQ";

	/**
	 * Static so invoke can hand the caller's item to the instance it starts. A second invoke
	 * before finish overwrites it, and finish sets it back to null.
	 */
	private static TopicItem sOrgItem;

	/**
	 * Passed to CommentActivity on each intentToComment.
	 */
	public CommentListNewModel newModel = new CommentListNewModel();
	private String mArticleId;
	private String mArticleType;
	private String mTagId;
	private boolean isFromZQ;
	private boolean isFromPush;
	private NewsModel mNewsModel;
	/**
	 * Empty until onSucceed replaces it with the gallery list. The page index, the captions, the
	 * adapter's page count and share all read it.
	 */
	private ArrayList<GalleryListItem> mItems = new ArrayList<GalleryListItem>();
	public ArticleMoreFragment mArticleMoreFragment;
	/**
	 * -1 means no count has been set, and finish then leaves the item's comment count alone.
	 */
	private int mCommentCount = -1;
	/**
	 * Holds the bars' visibility across taps and page changes, so a new page's caption follows the
	 * last tap.
	 */
	private boolean mBarsShown = true;

	private ViewPager mViewPager;
	private View mTopBar;
	private TextView mPageIndex;
	private TextView mDesc;
	private View mProgressView;
	private ArticleCommentBar mCommentBar;
	private LinearLayout mAniGold;
	private LinearLayout mAniExp;

	public static void invoke(Context context, String id, String type, boolean isArtificial, String tagId) {
		invoke(context, id, type, isArtificial, tagId, null, false, "");
	}

	/**
	 * item, when given, is updated with the heat and comment count when the gallery closes.
	 * topicArticleUrl is not needed for galleries.
	 */
	public static void invoke(Context context, String id, String type, boolean isArtificial, String tagId,
			TopicItem item, boolean isFromZQ, String topicArticleUrl) {
		Intent intent = genIntent(context, id, type, isArtificial, tagId);
		intent.putExtra(KEY_FROM_ZQ, isFromZQ);
		// Set before startActivity and read in finish of the started instance.
		sOrgItem = item;
		context.startActivity(intent);
	}

	/**
	 * This intent carries neither the ZQ flag nor an item, so onCreate reads isFromZQ as false.
	 */
	public static Intent genIntent(Context context, String id, String type, boolean isArtificial, String tagId) {
		Intent intent = new Intent(context, PictureActivity.class);
		intent.putExtra(KEY_ID, id);
		intent.putExtra(KEY_TYPE, type);
		intent.putExtra(KEY_ARTIFICIAL, isArtificial);
		intent.putExtra(KEY_TAGID, tagId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		Intent intent = getIntent();
		mArticleId = intent.getStringExtra(KEY_ID);
		mArticleType = intent.getStringExtra(KEY_TYPE);
		mTagId = intent.getStringExtra(KEY_TAGID);
		isFromZQ = intent.getBooleanExtra(KEY_FROM_ZQ, false);
		// Passed to the news request in HttpTask.
		isFromPush = intent.getBooleanExtra("content_open_from_push", false);

		mViewPager = (ViewPager) findViewById(R.id.picture_pager);
		mViewPager.setOnPageChangeListener(this);
		mTopBar = findViewById(R.id.picture_top_bar);
		mPageIndex = (TextView) findViewById(R.id.picture_page_index);
		mDesc = (TextView) findViewById(R.id.picture_desc);
		mProgressView = findViewById(R.id.sign_progressbar);
		mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);

		// The comment bar is inflated on its own and added into its container. Its commit handler
		// rejects text that is empty after trimming and sends nothing before the news has loaded.
		mCommentBar = (ArticleCommentBar) getLayoutInflater().inflate(R.layout.article_comment_menu, null, false);
		((LinearLayout) findViewById(R.id.comment_bar_container)).addView(mCommentBar);
		mCommentBar.setData(true, SharedPreferencesUtil.getBlackBackgound(this), mArticleId, 0, this,
				CommonUtils.getArticleMenuThemeBackGroundColor(this));
		mCommentBar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {
			public void setCommentOnClickListener(int viewId) {
				if (viewId == R.id.comment_menu_commit) {
					String content = mCommentBar.getContent();
					if (TextUtils.isEmpty(content.trim())) {
						ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
					} else if (mNewsModel != null) {
						AppUtil.startTask(new CommitTask(), content);
					}
				} else if (viewId == R.id.comment_menu_commit_num_l) {
					intentToComment(false);
					mCommentBar.HideInputManager();
				}
			}
		});

		// Without a network the load is not tried and the spinner is hidden, leaving an empty
		// pager. The read report below is sent either way.
		if (NetworkUtil.isNetConnected(this)) {
			AppUtil.startTask(new HttpTask());
		} else {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			mProgressView.setVisibility(View.GONE);
		}
		new HttpHelper().reportRead(mArticleId, mArticleType);
	}

	private void onSucceed(NewsModel model) {
		mNewsModel = model;
		mItems = model.getGalleryList();
		// The history entry stores the article id as its url and uses action 102, the same action
		// the share link carries.
		TopicItem item = new TopicItem();
		item.setUrl(mArticleId);
		item.setTitle(model.getNewsMeta().getTitle());
		item.setAction(102);
		item.setStypeid(Integer.parseInt(mArticleType));
		item.setExt(mTagId);
		FileUtil.instance().saveHistory(item);
		// Built before the adapter, whose last page returns this fragment.
		mArticleMoreFragment = ArticleMoreFragment.newInstance(model, false, TAG, model.getNewsMeta().getTitle(), "", mTagId, 0, isFromZQ);
		mViewPager.setAdapter(new PicturePagerAdapter());
		// Called by hand so the first caption and the 1/N index show, since the page listener is
		// not called for the initial page when the adapter is set.
		onPageSelected(0);
	}

	public String getArticleId() {
		return mArticleId;
	}

	public String getArticleType() {
		return mArticleType;
	}

	/**
	 * Also kept for finish to copy into the caller's item.
	 */
	public void setCommentCount(int count) {
		mCommentCount = count;
		mCommentBar.setCount(count);
	}

	public boolean showPicAnimation(CommonUtils.CommonAction action) {
		return CommonUtils.getCommonInstance().aniCommonAction(this, action, mAniGold, mAniExp);
	}

	public void intentToComment(boolean isRefresh) {
		if (mNewsModel == null) {
			ToastUtils.instance().showTextToast(R.string.wait_loading_content);
			return;
		}
		CommentActivity.invoke(this, mArticleId, mArticleType, mNewsModel.getNewsMeta().getTitle(), "", "", "",
				isRefresh, mTagId, newModel, 2, false, null);
	}

	/**
	 * Shares the gallery with the picture on screen (the first one from the end page).
	 * fromThreeButton shares straight to the channel of button id, otherwise the share menu opens.
	 */
	public void intentToShare(boolean fromThreeButton, int id) {
		if (mNewsModel == null || mItems.isEmpty()) {
			return;
		}
		// Clamps the pager position to the last picture. In a 5-picture gallery the end page is
		// position 5, so min(5, 4) shares picture 4.
		String imageUrl = mItems.get(Math.min(mViewPager.getCurrentItem(), mItems.size() - 1)).getImg();
		ShareModel shareModel = new ShareModel(ShareModel.SHARE_TYPE_PICTURE);
		shareModel.setId(mArticleId);
		shareModel.setType(mArticleType);
		shareModel.title = mNewsModel.getNewsMeta().getTitle();
		shareModel.content = AppConfig.getCurrentShareContent();
		shareModel.imageUrl = imageUrl;
		// If the picture is cached in the news image folder under the MD5 of its url, its local
		// path is shared; otherwise picPath is empty.
		File picture = new File(FileUtil.instance().getNewsImgDir(), MD5.md5(imageUrl));
		shareModel.picPath = picture.exists() ? picture.getAbsolutePath() : "";
		// The share link is the article url with share, version, type and action 102 parameters
		// appended.
		shareModel.link = mNewsModel.getNewsMeta().getUrl() + ".share&installversion=" + VivaApplication.sVersion
				+ "&type=" + mArticleType + "&action=102&share=true";
		if (fromThreeButton) {
			CommonUtils.share(shareModel, this, id);
		} else {
			ShareMenuFragment.newInstance(shareModel, TAG).show(getSupportFragmentManager());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.share) {
			intentToShare(false, 0);
		}
	}

	@Override
	public void onSingleTapConfirmed() {
		mBarsShown = !mBarsShown;
		int visibility = mBarsShown ? View.VISIBLE : View.GONE;
		mTopBar.setVisibility(visibility);
		mCommentBar.setVisibility(visibility);
		// The caption shows only on picture pages. On the end page, where the position equals
		// mItems.size(), it stays hidden even when the bars come back.
		mDesc.setVisibility(mBarsShown && mViewPager.getCurrentItem() < mItems.size() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageSelected(int position) {
		// Closes any open keyboard on each page change.
		mCommentBar.HideInputManager();
		// For a 5-picture gallery, positions 0 to 4 show 1/5 to 5/5 with their caption. Position 5
		// is the end page and clears the index.
		if (position < mItems.size()) {
			mPageIndex.setText((position + 1) + "/" + mItems.size());
			mDesc.setText(mItems.get(position).getDesc());
			mDesc.setVisibility(mBarsShown ? View.VISIBLE : View.GONE);
		} else {
			mPageIndex.setText("");
			mDesc.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void finish() {
		// Writes back only what was learned: the heat when the end page fragment exists, and the
		// comment count when one was set. It then drops the static reference so it does not carry
		// over to the next gallery.
		if (sOrgItem != null) {
			if (mArticleMoreFragment != null) {
				sOrgItem.setHot(mArticleMoreFragment.getHeatNumber());
			}
			if (mCommentCount >= 0) {
				sOrgItem.setCommentCount(mCommentCount);
			}
			sOrgItem = null;
		}
		super.finish();
	}

	/** The pictures, then the end page. */
	private class PicturePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * This is a state adapter over the activity's fragment manager, so picture pages far from
		 * the current one are destroyed and rebuilt with their state.
		 */
		PicturePagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			if (position < mItems.size()) {
				return PicturePageFragment.newInstance(mItems.get(position), true);
			}
			return mArticleMoreFragment;
		}

		@Override
		public int getCount() {
			// One page more than the pictures, for the end page.
			return mItems.size() + 1;
		}
	}

	private class HttpTask extends AsyncTask<Void, Void, Result<NewsModel>> {
		@Override
		protected Result<NewsModel> doInBackground(Void... params) {
			// A null tag id is sent as an empty string.
			return new HttpHelper().getNews(mArticleId, mArticleType, mTagId == null ? "" : mTagId, isFromPush);
		}

		@Override
		protected void onPostExecute(Result<NewsModel> result) {
			// Drops the answer when the activity is closing, so no views or fragments are touched
			// after finish.
			if (isFinishing()) {
				return;
			}
			mProgressView.setVisibility(View.GONE);
			// A null result, or one without data, leaves the pager empty and shows an error toast.
			if (result != null && result.getData() != null) {
				onSucceed(result.getData());
			} else {
				ToastUtils.instance().showTextToast(R.string.content_error);
			}
		}
	}

	/**
	 * Sends a comment under the nickname stored for the logged-in user, then opens the comments.
	 */
	private class CommitTask extends AsyncTask<String, Void, Result<String>> {
		private DialogFragment dialog;
		private String content;

		@Override
		protected void onPreExecute() {
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(String... params) {
			content = params[0];
			String nickName = null;
			// Looks up the logged-in user's nickname in the local user table. It stays null if no
			// row matches.
			Cursor cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
					new String[] { "" + Login.getLoginId(VivaApplication.getAppContext()) }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					nickName = cursor.getString(cursor.getColumnIndex("nickname"));
				}
				cursor.close();
			}
			// mNewsModel is set here, because the commit handler starts this task only when it is
			// not null.
			return new HttpHelper().commitComment(mArticleId, mArticleType, nickName, content,
					mNewsModel.getNewsMeta().getTitle(), "", "", "", 1, mTagId, 0, "", "");
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}
			// Any code other than 0 counts as failure and keeps the typed text. On success the
			// input is cleared and the comment list opens with refresh true.
			if (result == null || result.getCode() != 0) {
				ToastUtils.instance().showTextToast(R.string.commentfail);
				return;
			}
			mCommentBar.HideInputManager();
			mCommentBar.clearText();
			intentToComment(true);
		}
	}
}
