/*
 * Reads the chapter id, type, tag, comic and list position from the extras that invoke writes,
 * then fetches the chapter detail in HttpTask when the network is up. The pager shows one
 * ComicPicturePageFragment per chapter item, plus a final page holding the end fragment, which
 * HttpTask builds from the same detail. mChapter stays null until that load succeeds, and
 * commenting, opening comments and sharing all check it first. The comment bar posts through
 * CommitTask, and a single tap toggles the top bar and the comment bar together.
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
import viva.reader.fragment.comic.ComicArticleMoreFragment;
import viva.reader.fragment.comic.ComicPicturePageFragment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.comic.ChapterDetail;
import viva.reader.meta.comic.ChapterItem;
import viva.reader.meta.comic.Comic;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5;
import viva.reader.util.ScreenManager;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.ToastUtils;
import viva.reader.zoom.ImageViewTouch;

/**
 * Reads one comic chapter page by page; after the last page comes the chapter's end page
 * (ComicArticleMoreFragment) with heat, comments, the newest comics and the way to the previous or
 * next chapter. Comments on the chapter are kept under the chapter id.
 */
public class ComicPictureActivity extends BaseFragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ImageViewTouch.OnImageViewTouchSingleTapListener {
	public static final String TAG = "ComicPictureActivity";

	public CommentListNewModel newModel = new CommentListNewModel();
	/**
	 * Created by HttpTask once the chapter loads and returned by the pager for its last page; it
	 * is null before that.
	 */
	public ComicArticleMoreFragment mArticleMoreFragment;
	private String mChapterId;
	private String mType;
	private String mTagId;
	private String mComicId;
	private Comic mComic;
	private int mPosition;
	private String mTagType;
	private boolean isFromZQ;
	private ChapterDetail mChapter;
	/**
	 * Starts empty so the pager count and page label work before loading; HttpTask replaces it
	 * with the chapter's items.
	 */
	private ArrayList<ChapterItem> mItems = new ArrayList<ChapterItem>();
	private boolean mBarsShown = true;

	private ViewPager mViewPager;
	private View mTopBar;
	private TextView mPageIndex;
	private View mProgressView;
	private ArticleCommentBar mCommentBar;
	private LinearLayout mAniGold;
	private LinearLayout mAniExp;

	/**
	 * position is the chapter's place in the comic's chapter list (VivaApplication.listChapter).
	 */
	public static void invoke(Context context, String chapterId, String type, boolean isArtificial, String tagId,
			String comicId, Comic comic, int position, String tagType, boolean isFromZQ) {
		// Every value travels as an intent extra that onCreate reads back; the comic is read with
		// getSerializableExtra.
		Intent intent = new Intent(context, ComicPictureActivity.class);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("type", type);
		intent.putExtra("tagId", tagId);
		intent.putExtra("comicId", comicId);
		intent.putExtra("comic", comic);
		intent.putExtra("position", position);
		intent.putExtra("tagType", tagType);
		intent.putExtra("isFromZQ", isFromZQ);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		ScreenManager.addActivityPic(this);
		Intent intent = getIntent();
		mChapterId = intent.getStringExtra("chapterId");
		mType = intent.getStringExtra("type");
		mTagId = intent.getStringExtra("tagId");
		mComicId = intent.getStringExtra("comicId");
		mComic = (Comic) intent.getSerializableExtra("comic");
		// Without the extra, the position defaults to 0, the first chapter.
		mPosition = intent.getIntExtra("position", 0);
		mTagType = intent.getStringExtra("tagType");
		isFromZQ = intent.getBooleanExtra("isFromZQ", false);

		mViewPager = (ViewPager) findViewById(R.id.picture_pager);
		mViewPager.setOnPageChangeListener(this);
		mTopBar = findViewById(R.id.picture_top_bar);
		mPageIndex = (TextView) findViewById(R.id.picture_page_index);
		mProgressView = findViewById(R.id.sign_progressbar);
		mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
		findViewById(R.id.picture_desc).setVisibility(View.GONE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);

		mCommentBar = (ArticleCommentBar) getLayoutInflater().inflate(R.layout.article_comment_menu, null, false);
		((LinearLayout) findViewById(R.id.comment_bar_container)).addView(mCommentBar);
		mCommentBar.setData(true, SharedPreferencesUtil.getBlackBackgound(this), mChapterId, 0, this,
				CommonUtils.getArticleMenuThemeBackGroundColor(this));
		mCommentBar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {
			public void setCommentOnClickListener(int viewId) {
				// A blank or whitespace-only comment only shows a toast. A real comment is posted
				// only once the chapter has loaded, because CommitTask reads the chapter name;
				// before that, the tap does nothing.
				if (viewId == R.id.comment_menu_commit) {
					String content = mCommentBar.getContent();
					if (TextUtils.isEmpty(content.trim())) {
						ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
					} else if (mChapter != null) {
						AppUtil.startTask(new CommitTask(), content);
					}
				} else if (viewId == R.id.comment_menu_commit_num_l) {
					intentToComment(false);
					mCommentBar.HideInputManager();
				}
			}
		});

		// Offline, no load starts: the spinner is hidden and the pager stays without an adapter.
		if (NetworkUtil.isNetConnected(this)) {
			AppUtil.startTask(new HttpTask());
		} else {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			mProgressView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		ScreenManager.removeActivity(this);
		super.onDestroy();
	}

	public String getArticleId() {
		return mChapterId;
	}

	public String getArticleType() {
		return mType;
	}

	public void setCommentCount(int count) {
		mCommentBar.setCount(count);
	}

	public boolean showPicAnimation(CommonUtils.CommonAction action) {
		return CommonUtils.getCommonInstance().aniCommonAction(this, action, mAniGold, mAniExp);
	}

	/**
	 * Before the chapter loads, this only asks the user to wait. isRefresh goes on to
	 * CommentActivity and is true after a comment is posted.
	 */
	public void intentToComment(boolean isRefresh) {
		if (mChapter == null) {
			ToastUtils.instance().showTextToast(R.string.wait_loading_content);
			return;
		}
		CommentActivity.invoke(this, mChapterId, mType, mChapter.getName(), "", "", "", isRefresh, mTagId, newModel,
				4, false, null);
	}

	/**
	 * Shares the chapter with the page on screen (the first one from the end page).
	 * fromThreeButton shares straight to the channel of button id, otherwise the share menu opens.
	 */
	public void intentToShare(boolean fromThreeButton, int id) {
		// Nothing is shared before the chapter loads or when it has no pages, which also keeps the
		// index below from going negative.
		if (mChapter == null || mItems.isEmpty()) {
			return;
		}
		// The end page sits one past the last item, so the index is clamped: with 8 items,
		// position 8 (the end page) shares item 7's image.
		String imageUrl = mItems.get(Math.min(mViewPager.getCurrentItem(), mItems.size() - 1)).getImg();
		ShareModel shareModel = new ShareModel(ShareModel.SHARE_TYPE_PICTURE);
		shareModel.setId(mChapterId);
		shareModel.setType(mType);
		// The title is the comic name and chapter name joined by a space, or just the chapter name
		// when no comic came in the extras.
		shareModel.title = mComic == null ? mChapter.getName() : mComic.getName() + " " + mChapter.getName();
		shareModel.content = AppConfig.getCurrentShareContent();
		shareModel.imageUrl = imageUrl;
		// The cached file is looked up in the news image directory under the MD5 of the image URL;
		// picPath stays empty when no such file exists.
		File picture = new File(FileUtil.instance().getNewsImgDir(), MD5.md5(imageUrl));
		shareModel.picPath = picture.exists() ? picture.getAbsolutePath() : "";
		shareModel.link = mChapter.getShareUrl();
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
		mTopBar.setVisibility(mBarsShown ? View.VISIBLE : View.GONE);
		mCommentBar.setVisibility(mBarsShown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageSelected(int position) {
		// Positions past the items, i.e. the end page, clear the label. For example, 8 items give
		// 1/8 through 8/8, then an empty label.
		mPageIndex.setText(position < mItems.size() ? (position + 1) + "/" + mItems.size() : "");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class ChapterPagerAdapter extends FragmentStatePagerAdapter {
		ChapterPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// Positions below the item count get a new page fragment; the one extra position
			// returns the shared end fragment.
			if (position < mItems.size()) {
				return ComicPicturePageFragment.newInstance(mItems.get(position), true);
			}
			return mArticleMoreFragment;
		}

		@Override
		public int getCount() {
			// One more than the item count, for the end page; with no items, the pager holds only
			// the end page.
			return mItems.size() + 1;
		}
	}

	private class HttpTask extends AsyncTask<Void, Void, Result<ChapterDetail>> {
		@Override
		protected Result<ChapterDetail> doInBackground(Void... params) {
			return new HttpHelper().getChapterDetail(mComicId, mChapterId);
		}

		@Override
		protected void onPostExecute(Result<ChapterDetail> result) {
			if (isFinishing()) {
				return;
			}
			mProgressView.setVisibility(View.GONE);
			// Any non-null result with data counts as success here.
			if (result != null && result.getData() != null) {
				mChapter = result.getData();
				mItems = mChapter.getItems();
				mArticleMoreFragment = ComicArticleMoreFragment.newInstance(mChapter, false, TAG, mChapter.getName(), "",
						mTagId, mPosition, mComic, mTagType, isFromZQ);
				// The adapter is set only after mItems and the end fragment exist, since it reads
				// both. onPageSelected(0) fills the label because the pager does not report its
				// first page as a selection.
				mViewPager.setAdapter(new ChapterPagerAdapter());
				onPageSelected(0);
			} else {
				ToastUtils.instance().showTextToast(R.string.content_error);
			}
		}
	}

	/**
	 * Sends a comment on the chapter under the nickname stored for the logged-in user, then opens
	 * the comments.
	 */
	private class CommitTask extends AsyncTask<String, Void, Result<String>> {
		private DialogFragment dialog;

		@Override
		protected void onPreExecute() {
			// The loading dialog is shown on the UI thread before the post and dismissed in
			// onPostExecute whatever the outcome.
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(String... params) {
			// Looks up the logged-in user's nickname in the local user table by user id; with no
			// cursor or no matching row, it stays null and is passed on as null.
			String nickName = null;
			Cursor cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
					new String[] { "" + Login.getLoginId(VivaApplication.getAppContext()) }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					nickName = cursor.getString(cursor.getColumnIndex("nickname"));
				}
				cursor.close();
			}
			return new HttpHelper().commitComment(mChapterId, mType, nickName, params[0], mChapter.getName(), "", "",
					"", 1, mTagId, 0, "", "");
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			if (dialog != null) {
				// dismissAllowingStateLoss avoids an exception if the activity state was saved
				// while the post was running.
				dialog.dismissAllowingStateLoss();
			}
			// A null result or a non-zero code counts as failure and keeps the typed text for
			// another try.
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
