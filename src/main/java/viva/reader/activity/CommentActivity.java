/*
 * Shows the comment thread for one article in an expandable list and lets the user post a
 * top-level comment, a reply to a comment, or a reply to a reply, all from one shared input bar.
 * onCreate reads the extras written by the two invoke methods, and HttpTask fetches the first
 * page. onSucceed puts any hot comments from the intent ahead of that page and builds the
 * CommentAdapter; scrolling to the end fetches further pages through load and the handler. The
 * commentID field (0, 1 or 2) holds the bar's reply level: showInput, replyUserComment and
 * HideInputManager set it, while CommitTask, onCommitFinish and afterTextChanged read it to choose
 * the request and the draft store. A successful commit patches the local list, and sometimes the
 * launching screen's hot list, instead of reloading.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.Goods;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DeviceUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.TouchObserver;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.ToastUtils;

/**
 * Serves as its own click, scroll, text-change and touch listener, and receives swipe callbacks
 * from TouchObserver; of those callbacks only leftToRight does anything.
 */
public class CommentActivity extends BaseFragmentActivity implements OnClickListener, OnScrollListener, TextWatcher, TouchObserver.TouchMoveEvent,OnTouchListener {

    private static final String TAG = "CommentActivity";
    /**
     * Name of the preferences file holding the top-level comment draft, keyed by article id;
     * afterTextChanged clears the file before each write, so it holds at most one entry.
     */
    private static final String PREF_EDIT = "pref_edit";
    /**
     * Intent extra keys shared by the invoke methods and onCreate; a value changed on one side
     * only would make onCreate read null or defaults.
     */
    public static final String KEY_ARTICLE_ID = "article_id";
    public static final String KEY_ARTICLE_TYPE = "article_type";
    public static final String KEY_PAGE_ID = "page_id";
    public static final String KEY__MAG_TAGID = "tagId";
    public static final String KEY_FROM_ACTIVITY = "from_activity";
    public static final String KEY_ARTICLE_TITLE = "artilce_title";
    public static final String KEY_MAG_ID = "mag_id";
    public static final String LEY_MAG_PAGE = "mag_page";
    public static final String KEY_ARTICLE_SOURCE = "source";
    public static final String KEY_HOT_COMMENTS = "hot_comments";

    /**
     * Backing list handed to CommentAdapter, so changes here show after notifyDataSetChanged. It
     * holds the hot comments first (hot_comments_size of them), then server pages in the order
     * they arrive; new top-level comments are inserted right after the hot block.
     */
    public List<CommentListNewModel.CommentListNewModelItem> commentListNewModelItems = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
    private ExpandableListView mListView;
    /**
     * Footer row with the load-more label and spinner; onSucceed adds it only when the first page
     * has at least 20 items, and message 1 of the handler removes it.
     */
    private View mView;
    private TextView mCommentLoad;
    private CircularProgress mProgressBar;
    private RelativeLayout null_layout;
    private RelativeLayout failed_layout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private TextView noMessage;

    private String mArticleId;
    public String mArticleType;
    public String fromActivity;
    private String mNickName;
    String tagId="";
    private String title;
    /**
     * Magazine id, page and source name; onCreate overwrites these empty defaults with null when
     * the extras are absent, so CommitTask turns null or empty values back into empty strings
     * before sending.
     */
    private String magId="";
    private String pageNo="";
    private String sName="";
    /**
     * Both values are refreshed in onScroll; when lastVisibleIndex equals totcl, the last row,
     * footer included, is on screen, and onScrollStateChanged may then start a page load.
     */
    private int lastVisibleIndex;
    private RelativeLayout mComment_Count_l;
    private EditText mComment_Edit;
    private TextView mComment_Comment;
    /**
     * Paging arguments for getCommentList: the first fetch sends 0 and 20; later loads recompute
     * the start from the list size while the second value stays 20.
     */
    private int startCount = 0;
    private int endCount = 20;
    private int totcl;
    /**
     * Turned off when the first page has fewer than 20 items or a later page comes back empty;
     * once false, scrolling never starts another load.
     */
    private boolean canLoadMore = true;
    private TouchObserver touchObserver;
    public CommentAdapter mAdapter;
    private boolean isNight;
    /**
     * Makes the empty-page branch of the handler run once, so the footer is removed and paging
     * stopped only the first time message 1 arrives.
     */
    private boolean mIsFinish = true;
    /**
     * Blocks a second page load while one is running; message 0, message 2 and the offline timeout
     * reset it.
     */
    private boolean isLoading;
    /**
     * Set from the ISSHOW extra; when true, onCreate plays the gold and experience animation as
     * the screen opens.
     */
    private Boolean isShow = false;
    LinearLayout mAniGold, mAniExp;
    /**
     * The action dialog on screen, if any; each builder replaces it, and each button dismisses it
     * and sets it back to null before acting.
     */
    private Dialog mPromptDialog;
    KeyboardListenRelativeLayout comment_menu;

    /**
     * When true, clickCommit replaces the pingback key and page chosen from fromActivity, and the
     * value is also passed to the adapter.
     */
    public Boolean isFromSelfMedia = false;

    /**
     * Starts the screen for an article that has magazine and source data. The topic item and the
     * caller context go into static fields rather than the intent: onDestroy clears the context
     * and finish clears the topic. ACTIVITYTAG tells onCreate which screen class to cast the
     * stored context to, so it must match the class of context or the cast throws.
     */
    public static void invoke(Context context, String articleId, String articleType, String articleTitle, String magId, String magPage, String sourceName, Boolean isShow, String tagID, CommentListNewModel hot_comments,int ACTIVITYTAG, Boolean isSelfMedia, TopicItem topicItem) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, articleId);
        intent.putExtra(KEY_ARTICLE_TYPE, articleType);
        intent.putExtra(KEY_FROM_ACTIVITY, context.getClass().getSimpleName());
        intent.putExtra(KEY_ARTICLE_TITLE, articleTitle);
        intent.putExtra(KEY_MAG_ID, magId);
        intent.putExtra(LEY_MAG_PAGE, magPage);
        intent.putExtra(KEY_ARTICLE_SOURCE, sourceName);
        intent.putExtra(KEY__MAG_TAGID, tagID);
        intent.putExtra(KEY_HOT_COMMENTS, hot_comments);
        intent.putExtra("ISSHOW", isShow);
        intent.putExtra("ACTIVITYTAG", ACTIVITYTAG);
        intent.putExtra("ISFROMSELFMEDIA",isSelfMedia);
        // A null topic leaves any topic stored by an earlier launch in the static field.
        if (topicItem != null) {
            mTopicItem = topicItem;
        }
        CommentActivity.mContext = context;
        context.startActivity(intent);
    }

    /**
     * Variant for callers that have a page id instead of magazine data; it never touches the
     * static topic item and always marks the launch as not self-media.
     */
    public static void invoke(Context context, String articleId, String articleType, String pageID, String articleTitle, String tagID, CommentListNewModel hot_comments, int ACTIVITYTAG,Boolean isShow) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, articleId);
        intent.putExtra(KEY_ARTICLE_TYPE, articleType);
        intent.putExtra(KEY_FROM_ACTIVITY, context.getClass().getSimpleName());
        intent.putExtra(KEY_PAGE_ID, pageID);
        intent.putExtra(KEY_ARTICLE_TITLE, articleTitle);
        intent.putExtra(KEY__MAG_TAGID, tagID);
        intent.putExtra(KEY_HOT_COMMENTS, hot_comments);
        intent.putExtra("ISSHOW", isShow);
        intent.putExtra("ACTIVITYTAG", ACTIVITYTAG);
        intent.putExtra("ISFROMSELFMEDIA",false);
        CommentActivity.mContext = context;
        context.startActivity(intent);
    }

    /**
     * Hot comments passed in the intent; null when the caller sent none, in which case
     * hot_comments_size stays 0.
     */
    private CommentListNewModel listNewModel;
    /**
     * mTop holds the window frame's top and keyboardHeight the visible frame's height. onCreate
     * loads both from preferences, getKeyboardHeight measures them when the stored value is not
     * positive, and the showInput paths use both to work out scroll offsets.
     */
    int mTop = 0;
    int keyboardHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comment_main);
        touchObserver = new TouchObserver(DeviceUtil.getScreenWidth(this), DeviceUtil.getScreenHeight(this));
        Intent intent = getIntent();
        mArticleId = intent.getStringExtra(KEY_ARTICLE_ID);
        mArticleType = intent.getStringExtra(KEY_ARTICLE_TYPE);
        pageID = intent.getStringExtra(KEY_PAGE_ID);
        fromActivity = intent.getStringExtra(KEY_FROM_ACTIVITY);
        title = intent.getStringExtra(KEY_ARTICLE_TITLE);
        magId = intent.getStringExtra(KEY_MAG_ID);
        pageNo = intent.getStringExtra(LEY_MAG_PAGE);
        sName = intent.getStringExtra(KEY_ARTICLE_SOURCE);
        tagId = intent.getStringExtra(KEY__MAG_TAGID);
        isShow = intent.getBooleanExtra("ISSHOW", false);
        activityTag = intent.getIntExtra("ACTIVITYTAG", 0);
        isFromSelfMedia = intent.getBooleanExtra("ISFROMSELFMEDIA",false);
        // The hot comments arrive as a Serializable extra, so the list here is a separate copy of
        // the caller's model, not the caller's own list.
        listNewModel = (CommentListNewModel) intent.getSerializableExtra(KEY_HOT_COMMENTS);
        isNight = VivaApplication.config.isNightMode();
        // Looks up the logged-in user's nickname in the user content provider; if there is no
        // matching row or the query throws, mNickName stays null. The finally block closes the
        // cursor whenever the query returned one.
        Cursor cursor = null;
        try {
            // The login id is concatenated into a String because the selection argument for
            // user_id must be a String.
            String userid = "" + Login.getLoginId(VivaApplication.getAppContext());
            String selection = "user_id =?";
            cursor = getContentResolver().query(VivaDBContract.USER_URI, null, selection, new String[]{userid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                mNickName = cursor.getString(cursor.getColumnIndex("nickname"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        noMessage = (TextView) findViewById(R.id.comment_nomessage);
        findViewById(R.id.back).setOnClickListener(this);
        mListView = (ExpandableListView) findViewById(R.id.comment_list);
        // The footer is inflated without a parent; onSucceed decides whether to attach it to the
        // list.
        mView = LayoutInflater.from(this).inflate(R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mView.findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mView.findViewById(R.id.comment_footer_progress);
        mListView.setOnScrollListener(this);
        // The list's touch listener is this activity, so every touch on the list first resets the
        // input bar in onTouch.
        mListView.setOnTouchListener(this);
        null_layout = (RelativeLayout) findViewById(R.id.comment_main_null);
        null_layout.setOnClickListener(this);
        failed_layout = (RelativeLayout) findViewById(R.id.comment_main_failed);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);

        mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
        // The comment-count label is hidden and the send button shown, so the bar here works only
        // as an input.
        mComment_Count_l.setVisibility(View.GONE);
        mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
        mComment_Comment.setVisibility(View.VISIBLE);
        mComment_Comment.setOnClickListener(this);
        mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
        comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
        // 评论输入栏
        setCommentBar();
        // Night and day colors for the edit field, the send button and the bar; onTextChanged
        // later changes the send button's look again as text comes and goes.
        if (VivaApplication.config.isNightMode()) {
            mComment_Edit.setBackgroundResource(R.drawable.comment_send_night_one);
            mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
            mComment_Comment.setTextColor(Color.parseColor("#555555"));
            comment_menu.setBackgroundColor(Color.parseColor("#2B2B2B"));
        } else {
            mComment_Edit.setBackgroundResource(R.drawable.comment_send_day_one);
            mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
            mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
            comment_menu.setBackgroundColor(Color.parseColor("#F0F0F0"));
        }
        // Fetches the first page with start 0 and end 20; the result reaches
        // HttpTask.onPostExecute on the main thread.
        AppUtil.startTask(new HttpTask());
        if (isShow) {
            CommonUtils.getCommonInstance().aniCommonAction(this, CommonUtils.CommonAction.common_comment, mAniGold, mAniExp);
        }
        // Cached measurements from earlier launches; 0 or less means getKeyboardHeight still has
        // to measure them.
        keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(this);
        mTop = SharedPreferencesUtil.getTopHeight(this);

        //判断文章类型
        switch (activityTag){
            case 1:
                articleActivity = (ArticleActivity) mContext;
                break;
            case 2:
                pictureActivity = (PictureActivity) mContext;
                break;
            case 3:
                vPlayerActivity = (VPlayerActivity) mContext;
                break;
            case 4:
                comicpictureActivity = (ComicPictureActivity) mContext;
                break;
        }

    }

    /**
     * Value of the ACTIVITYTAG extra: 1 ArticleActivity, 2 PictureActivity, 3 VPlayerActivity, 4
     * ComicPictureActivity, as cast in onCreate; 0 when the extra is missing.
     */
    int activityTag = 0;
    /**
     * 图文，漫画，视频页面对象。因为下面直接用其中的对象
     */
    public ArticleActivity articleActivity = null;
    public VPlayerActivity vPlayerActivity = null;
    public PictureActivity pictureActivity = null;
    public ComicPictureActivity comicpictureActivity = null;

    /**
     * Wires the input bar: focus restores the top-level draft, the text-selection menu is
     * suppressed, keyboard state changes switch long press and reply mode, and this activity
     * watches the text.
     */
    public void setCommentBar() {
        mComment_Edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only top-level mode restores its draft on focus; the reply levels load their
                // drafts in showInput or replyUserComment instead.
                if (hasFocus) {
                    if (commentID == 0) {
                        // Reads the draft stored under this article's id; because the file keeps
                        // one entry, a draft left from another article is not found and the hint
                        // is shown.
                        String strStore = getSharedPreferences(PREF_EDIT, MODE_PRIVATE).getString(mArticleId, null);
                        if (!TextUtils.isEmpty(strStore)) {
                            mComment_Edit.setText(strStore);
                            mComment_Edit.setSelection(strStore.length());
                        } else {
                            mComment_Edit.setHint(R.string.i_say_words);
                            mComment_Edit.setText("");
                            mComment_Edit.setSelection(0);
                        }
                        mComment_Edit.requestFocus();
                        // toggleSoftInput flips the keyboard, so it runs only while
                        // mIsHideKeyBorad is false; the keyboard listener sets that flag in its -3
                        // branch and clears it in its -2 branch.
                        if (!mIsHideKeyBorad) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            }
        });
        // Long press is off and, from API 11, returning false from onCreateActionMode stops the
        // cut, copy and paste bar from appearing; only the -3 keyboard state turns long press back
        // on.
        mComment_Edit.setLongClickable(false);
        if (Build.VERSION.SDK_INT >= 11) {
            mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        }
        comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    // The -2 branch blocks text selection again and, if a reply box was open,
                    // empties the field, restores the default hint and forgets the last tapped
                    // comment and reply, so tapping the same comment opens it again.
                    case -2:
                        mComment_Edit.setLongClickable(false);
                        if (Build.VERSION.SDK_INT >= 11) {
                            mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                                @Override
                                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                    return false;
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode mode) {
                                }

                                @Override
                                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                    return false;
                                }

                                @Override
                                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                    return false;
                                }
                            });
                        }
                        if (mInputShow) {
                            mInputShow = false;
                            // mHideInput is raised before setText("") so that afterTextChanged
                            // does not save the emptied field over the stored reply draft.
                            mHideInput = true;
                            mComment_Edit.setText("");
                            mComment_Edit.setHint(R.string.i_say_words);
                            mComment_Edit.clearFocus();
                            clickTwo = "";
                            clickThree = "";
                        }
                        mIsHideKeyBorad = false;
                        break;
                    // The -3 branch enables long press, clears mHideInput so afterTextChanged
                    // starts saving drafts, measures the window once through getKeyboardHeight,
                    // and sets mIsHideKeyBorad, which makes the next tap on a comment close the
                    // bar.
                    case -3:
                        mHideInput = false;
                        if (!mInputShow) {
                            mInputShow = true;
                        }
                        mComment_Edit.setLongClickable(true);
                        getKeyboardHeight();
                        mIsHideKeyBorad = true;
                        break;
                    default:
                        break;
                }

            }
        });
        mComment_Edit.addTextChangedListener(this);
    }

    /**
     * Touches that no child view consumed go to the swipe detector, which reports back through the
     * TouchMoveEvent callbacks at the end of the class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchObserver.ontouchEvent(event, this);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stops and hides both reward animation views so they do not stay on screen in mid-animation
     * when the user comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mAniGold.clearAnimation();
        mAniGold.setVisibility(View.INVISIBLE);
        mAniExp.clearAnimation();
        mAniExp.setVisibility(View.INVISIBLE);
    }

    /**
     * Topic whose comment count CommitTask raises by one after each successful post; it is static,
     * so it outlives the instance until finish clears it.
     */
    private static TopicItem mTopicItem;

    /**
     * The shared task prompt dialog is closed before the screen stops, so it is not left on top of
     * the next screen.
     */
    @Override
    protected void onStop() {
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();

    }

    /**
     * Files holding the draft reply to a comment (keyed by communityID) and the draft reply to a
     * reply (keyed by twoID); like PREF_EDIT, each is cleared before every write.
     */
    static String COMMUNTTWO = "COMMUNTTWO";
    static String COMMUNTTHREE = "COMMUNTTHREE";

    /**
     * Wipes every draft file, including two community comment files that this class never writes;
     * it is static, so other screens can call it without an instance.
     */
    public static void clearUserInput(Context context) {
        context.getSharedPreferences(PREF_EDIT, MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(COMMUNTTWO, MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(COMMUNTTHREE, MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", MODE_PRIVATE).edit().clear().commit();
    }

    @Override
    protected void onDestroy() {
        // Dropping the static caller context here means this class no longer holds the launching
        // screen once this one is destroyed.
        if (mContext != null) {
            mContext = null;
        }
        super.onDestroy();
    }

    private static Context mContext;

    /**
     * Builds the list from the first page. It reads the user's nickname and id for the adapter,
     * places the hot comments first and the page after them, decides whether paging can continue,
     * then attaches a new adapter with every group expanded.
     */
    private void onSucceed(Result<CommentListNewModel> result) {
        Cursor cursor = null;
        try {
            String userid = "" + Login.getLoginId(VivaApplication.getAppContext());
            String selection = "user_id =?";
            cursor = getContentResolver().query(VivaDBContract.USER_URI, null, selection, new String[]{userid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // This fills nikename and useriid, which go to the adapter; mNickName from
                // onCreate is the one used when posting.
                nikename = cursor.getString(cursor.getColumnIndex("nickname"));
                useriid = cursor.getInt(cursor.getColumnIndex("user_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Hot comments go first, so hot_comments_size marks both where new top-level comments are
        // inserted and how much to subtract from the list size when working out the next page's
        // start.
        if (listNewModel != null && listNewModel.getListNewModelItems() != null) {
            hot_comments_size = listNewModel.getListNewModelItems().size();
            commentListNewModelItems.addAll(listNewModel.getListNewModelItems());
        }
        CommentListNewModel commentListNewModel = new CommentListNewModel();
        // The page's item list is read without a null check, so a success result must carry a
        // non-null model with a non-null list.
        commentListNewModel = result.getData();
        if (!mListView.isShown()) {
            mListView.setVisibility(View.VISIBLE);
            noMessage.setVisibility(View.GONE);
            null_layout.setVisibility(View.GONE);
        }
        // Example: a 20-item page attaches the load-more footer; a 7-item page sets canLoadMore
        // false with no footer; an empty page shows the empty layout and hides the list, even if
        // hot comments were added above.
        if (commentListNewModel.getListNewModelItems().size() > 0) {
            if (commentListNewModel.getListNewModelItems().size() >= 20) {
                mListView.addFooterView(mView);
            } else {
                canLoadMore = false;
            }
        } else {
            null_layout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            noMessage.setVisibility(View.GONE);
            mListView.removeFooterView(mView);
        }
        commentListNewModelItems.addAll(commentListNewModel.getListNewModelItems());
        // Maps the caller's class name to the adapter's screen code: ArticleActivity 1,
        // VPlayerActivity 2, PictureActivity 3, ComicPictureActivity 4, and -1 for any other
        // caller or a null name.
        int ActivityTag = -1;
        if(fromActivity != null){
            if (fromActivity.equals(ArticleActivity.class.getSimpleName())) {
                ActivityTag = 1;
            }else if(fromActivity.equals(VPlayerActivity.class.getSimpleName())){
                ActivityTag = 2;
            }else if(fromActivity.equals(PictureActivity.class.getSimpleName())){
                ActivityTag = 3;
            }else if(fromActivity.equals(ComicPictureActivity.class.getSimpleName())){
                ActivityTag = 4;
            }
        }
        mAdapter = new CommentAdapter(this, this, commentListNewModelItems, nikename, useriid, hot_comments_size, ActivityTag,isFromSelfMedia,mArticleType);
        mListView.setAdapter(mAdapter);
        // Returning true consumes group clicks so a tap never collapses a comment's replies; the
        // loop below then expands every group so all replies show.
        mListView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    private void onError() {
        // The failure layout's image and text are click targets; onClick hides the layout and
        // starts HttpTask again.
        failed_layout.setVisibility(View.VISIBLE);
        ToastUtils.instance().showTextToast(R.string.error_phone_signal);
    }

    /**
     * Measures the window's visible frame. r.top becomes mTop and r.height() becomes
     * keyboardHeight, each only while the stored value is 0 or less, and both are saved to
     * preferences. Example: a frame from 60 to 1100 stores mTop 60 and keyboardHeight 1040, and
     * those values are reused on later launches.
     */
    private void getKeyboardHeight() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (mTop <= 0) {
            mTop = r.top;
            SharedPreferencesUtil.setTopHeight(this, mTop);
        }
        if (keyboardHeight <= 0) {
            keyboardHeight = r.height();
            SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
        } else {
            int m = keyboardHeight;
        }
    }

    /**
     * While true, afterTextChanged saves no drafts; it is raised before the field is emptied in
     * code and cleared by the -3 keyboard state.
     */
    private Boolean mHideInput = true;
    /**
     * Id of the comment (clickTwo) or reply (clickThree) whose reply box was opened last; tapping
     * the same id again closes the bar instead of reopening it.
     */
    String clickTwo = "";
    String clickThree = "";
    String content="";
    String nikename = "";
    Boolean mInputShow = false;
    /**
     * Reply level of the bar: 0 top-level comment, 1 reply to a comment, 2 reply to a reply. It
     * picks the request in CommitTask, the draft file in afterTextChanged and onCommitFinish, and
     * the hint text.
     */
    int commentID = 0;
    /**
     * Group position of the comment being replied to; CommitTask rebuilds the item at this index
     * after a reply succeeds.
     */
    int mPos = 0;
    /**
     * Id of the comment that replies are sent to, and the key for drafts in COMMUNTTWO.
     */
    String communityID = "";
    String tagID = "";
    /**
     * Id of the reply being answered and the key for drafts in COMMUNTTHREE.
     */
    String twoID = "";
    String communityCommentId = "";
    String userNAME = "";
    int userID = 0;
    /**
     * Group and child positions joined as text, used to tell apart taps on different rows that
     * share one twoID; for example, group 3 with child 12 gives "312".
     */
    String pooos = "";
    private boolean mIsHideKeyBorad = false;

    /**
     * Opens a reply to the top-level comment at groupPosition. While mIsHideKeyBorad is set, or
     * when the same comment was tapped last, it only resets the bar. Otherwise it refreshes and
     * expands the list, scrolls the comment into view, loads the saved draft or shows a reply
     * hint, focuses the field and opens the keyboard.
     */
    public void showInput(int groupPosition, String tag, String tagId, String userName) {
        if (mIsHideKeyBorad) {
            HideInputManager();
        } else {
            userNAME = userName;
            clickThree = "";
            communityID = tag;
            tagID = tagId;
            mPos = groupPosition;
            // Switching to level 1 here clears the reply-to-reply target, so a later tap on a
            // reply opens a new box.
            commentID = 1;
            if (!clickTwo.equals(communityID)) {
                if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
                    replyUserComment(groupPosition,0,1);
                } else {
                    mAdapter.notifyDataSetChanged();
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        mListView.expandGroup(i);
                    }
                    // Selecting and scrolling happen only past the first group and only when there
                    // are more than three groups; for shorter lists the view stays where it is.
                    if(groupPosition >= 1 && mAdapter.getGroupCount() > 3){
                        mListView.setSelectedChild(groupPosition,0,true);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsHideKeyBorad) {
                                    // Example offset: keyboardHeight 1040, a 100-pixel bar and
                                    // mTop 60 give -1040 + 100 + 60 + 60 = -820, and
                                    // scrollVertical passes 820 to trackMotionScroll for both
                                    // arguments. The post lets this run after the selection change
                                    // above.
                                    scrollVertical(mListView, CommentActivity.this, -keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop);
                                } else {
                                    scrollVertical(mListView, CommentActivity.this, -keyboardHeight);
                                }
                            }
                        });
                    }
                    //已保存的二级评论输入框内容
                    String strStore = getSharedPreferences(COMMUNTTWO, MODE_PRIVATE).getString(communityID, null);
                    if (!TextUtils.isEmpty(strStore)) {
                        mComment_Edit.setText(strStore);
                        mComment_Edit.setSelection(strStore.length());
                    } else {
                        mComment_Edit.setHint("回复" + userNAME + ":");
                        mHideInput = true;
                        mComment_Edit.setText("");
                        mComment_Edit.setSelection(0);
                    }
                    mComment_Edit.requestFocus();
                    // Opening the keyboard is posted so that it runs after requestFocus has been
                    // handled.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mIsHideKeyBorad) {
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    });
                    mInputShow = true;
                    // Remembering this comment's id makes the next tap on it close the bar through
                    // the else branch.
                    clickTwo = communityID;
                }
            } else {
                HideInputManager();
            }
        }
    }

    /**
     * Opens a reply to a reply: pos is the reply's index within group mPos, and the list row
     * selected is child pos + 1. A new twoID opens the box; the same twoID at a different position
     * reopens it; the same twoID at the same position closes the bar.
     */
    public void showInput(int pos, int mPos, String tag, String userName, int useriid, String twoid, String communtID, String communityCommentId) {
        // Level 2 is set first and clickTwo cleared, so tapping the parent comment afterwards
        // reopens a level-1 box.
        commentID = 2;
        clickTwo = "";
        this.mPos = mPos;
        this.userNAME = userName;
        this.userID = useriid;
        this.twoID = twoid;
        this.communityID = communtID;
        this.communityCommentId = communityCommentId;
        if (!clickThree.equals(twoID)) {
            // Records the position pair; example: group 2, reply 5 gives "25", which the else
            // branch compares on the next tap.
            pooos = "" + mPos + pos;
            if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
                replyUserComment(mPos,pos+1,2);
            } else {
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                mListView.setSelectedChild(mPos, pos + 1, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsHideKeyBorad) {
                            scrollVertical(mListView, CommentActivity.this, -keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop);
                        } else {
                            scrollVertical(mListView, CommentActivity.this, -keyboardHeight);
                        }
                    }
                });
                //已保存的三级评论输入框内容
                String strStore = getSharedPreferences(COMMUNTTHREE, MODE_PRIVATE).getString(twoID, null);
                if (!TextUtils.isEmpty(strStore)) {
                    mComment_Edit.setText(strStore);
                    mComment_Edit.setSelection(strStore.length());
                } else {
                    mComment_Edit.setHint("回复" + userNAME + ":");
                    mHideInput = true;
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }
                mComment_Edit.requestFocus();
                // Here the keyboard opens after a 200 ms delay, while the repeat-tap branch below
                // toggles it right away.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsHideKeyBorad) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }, 200);
                mInputShow = true;
                clickThree = twoID;
            }
        } else {
            // Same reply id tapped again: the box opens again only when the position pair differs
            // from the last tap; otherwise the bar is reset.
            if (!pooos.equals("" + mPos + pos)) {
                pooos = "" + mPos + pos;
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                mListView.setSelectedChild(mPos,pos+1,true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsHideKeyBorad) {
                            scrollVertical(mListView, CommentActivity.this, -keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop);
                        } else {
                            scrollVertical(mListView, CommentActivity.this, -keyboardHeight);
                        }
                    }
                });
                //已保存的三级评论输入框内容
                String strStore = getSharedPreferences(COMMUNTTHREE, MODE_PRIVATE).getString(twoID, null);
                if (!TextUtils.isEmpty(strStore)) {
                    mComment_Edit.setText(strStore);
                    mComment_Edit.setSelection(strStore.length());
                } else {
                    mComment_Edit.setHint("回复" + userNAME + ":");
                    mHideInput = true;
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }
                mComment_Edit.requestFocus();
                if (!mIsHideKeyBorad) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                mInputShow = true;
                clickThree = twoID;
            } else {
                HideInputManager();
            }
        }

    }

    /**
     * Shows a dialog whose only active button carries a "reply to" label; tapping it does the same
     * opening steps as showInput for level commentID (1 or 2), selecting child pos in
     * groupPosition. The parameter hides the field of the same name, so the field is set
     * explicitly as the last step.
     */
    private void replyUserComment(int groupPosition, int pos, int commentID){
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        Window window = mPromptDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog spans the configured screen width minus 10 pixels.
        lp.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(lp);
        // Only the copy text view gets text and a listener here; it carries the reply label.
        TextView textView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        if(VivaApplication.config.isNightMode()){
            textView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
            textView.setBackgroundResource(R.drawable.me_person_info_night);
        }
        textView.setText("回复" + userNAME + ":");
        mPromptDialog.findViewById(R.id.communitycommentcopyTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                mListView.setSelectedChild(groupPosition, pos, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsHideKeyBorad) {
                            scrollVertical(mListView, CommentActivity.this, -keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop);
                        } else {
                            scrollVertical(mListView, CommentActivity.this, -keyboardHeight);
                        }
                    }
                });
                String strStore ="";
                // Level 1 loads the comment draft keyed by communityID and level 2 the reply draft
                // keyed by twoID; any other value leaves strStore empty and shows the hint.
                switch (commentID){
                    case 1:
                        //已保存的二级评论输入框内容
                        strStore = getSharedPreferences(COMMUNTTWO, MODE_PRIVATE).getString(communityID, null);
                        break;
                    case 2:
                        //已保存的三级评论输入框内容
                        strStore = getSharedPreferences(COMMUNTTHREE, MODE_PRIVATE).getString(twoID, null);
                        break;
                    default:
                        break;
                }

                if (!TextUtils.isEmpty(strStore)) {
                    mComment_Edit.setText(strStore);
                    mComment_Edit.setSelection(strStore.length());
                } else {
                    mComment_Edit.setHint("回复" + userNAME + ":");
                    mHideInput = true;
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }
                mComment_Edit.requestFocus();

                switch (commentID){
                    case 1:
                        clickTwo = communityID;
                        break;
                    case 2:
                        clickThree = twoID;
                        break;
                    default:
                        break;
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsHideKeyBorad) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }, 200);
                // Written only when the button is tapped, so dismissing the dialog another way
                // leaves the bar's level unchanged.
                CommentActivity.this.commentID = commentID;
                mInputShow = true;
            }
        });
        mPromptDialog.show();
    }

    /**
     * Long-press menu for the top-level comment at list index position: copy puts its text on the
     * clipboard, reply opens showInput for it, and report starts ReportActivity with its id and an
     * empty second id. isZone hides reply and report, leaving only copy.
     */
    public void copyUserComment(int position, Boolean isZone) {
        if (mIsHideKeyBorad) {
            HideInputManager();
        } else {
            mPromptDialog = new Dialog(this, R.style.person_info_dialog);
            mPromptDialog.setContentView(R.layout.communitycommentselect);
            Window window = mPromptDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = VivaApplication.config.getWidth() - 10;
            mPromptDialog.getWindow().setAttributes(lp);
            TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
            TextView copy = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
            TextView reportTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
            if (isZone) {
                reply.setVisibility(View.GONE);
                reportTextView.setVisibility(View.GONE);
            }
            if (VivaApplication.config.isNightMode()) {
                reply.setTextColor(getResources().getColor(R.color.color_f3f3f3));
                reply.setBackgroundResource(R.drawable.me_person_info_night);
                copy.setTextColor(getResources().getColor(R.color.color_f3f3f3));
                copy.setBackgroundResource(R.drawable.me_person_info_night);
                reportTextView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
                reportTextView.setBackgroundResource(R.drawable.me_person_info_night);
            }
            copy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    // From Honeycomb the clipboard takes a ClipData; older platforms use the
                    // text-only android.text.ClipboardManager.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager c = (ClipboardManager) CommentActivity.this.getSystemService(CommentActivity.this.CLIPBOARD_SERVICE);
                        c.setPrimaryClip(ClipData.newPlainText("simple text", commentListNewModelItems.get(position).getContent()));
                    } else {
                        android.text.ClipboardManager c = (android.text.ClipboardManager) CommentActivity.this.getSystemService(CommentActivity.this.CLIPBOARD_SERVICE);
                        c.setText(commentListNewModelItems.get(position).getContent());
                    }
                    ToastUtils.instance().showTextToast(CommentActivity.this, R.string.copy_line);
                }
            });

            reply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    // The comment's position serves as its group index, and the author's uid
                    // becomes the tagId argument.
                    showInput(position, commentListNewModelItems.get(position).getId(), commentListNewModelItems.get(position).getCommunityUser().getUid() + "", commentListNewModelItems.get(position).getCommunityUser().getNickName());
                }
            });
            reportTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("report_comment_id", commentListNewModelItems.get(position).getId());
                    bundle.putString("report_second_comment_id", "");
                    ReportActivity.invoke(CommentActivity.this, bundle, mArticleId);
                }
            });
            mPromptDialog.show();
        }
    }

    /**
     * Same menu for a reply inside the comment at list index position: copy uses the concents
     * text, reply forwards every id to the reply-to-reply showInput, and report sends the parent
     * comment id together with the id of reply pos in that comment's list.
     */
    public void copyUserComment(int pos, int position, String spanDuihua, String userName, int useriid, String twoid, String communntId, String commentId, String concents, Boolean isZone) {
        if (mIsHideKeyBorad) {
            HideInputManager();
        } else {
            mPromptDialog = new Dialog(this, R.style.person_info_dialog);
            mPromptDialog.setContentView(R.layout.communitycommentselect);
            Window window = mPromptDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = VivaApplication.config.getWidth() - 10;
            mPromptDialog.getWindow().setAttributes(lp);
            TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
            TextView copy = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
            TextView reportTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
            if (isZone) {
                reply.setVisibility(View.GONE);
                reportTextView.setVisibility(View.GONE);
            }
            if (VivaApplication.config.isNightMode()) {
                reply.setTextColor(getResources().getColor(R.color.color_f3f3f3));
                reply.setBackgroundResource(R.drawable.me_person_info_night);
                copy.setTextColor(getResources().getColor(R.color.color_f3f3f3));
                copy.setBackgroundResource(R.drawable.me_person_info_night);
                reportTextView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
                reportTextView.setBackgroundResource(R.drawable.me_person_info_night);
            }
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager c = (ClipboardManager) CommentActivity.this.getSystemService(CommentActivity.this.CLIPBOARD_SERVICE);
                        c.setPrimaryClip(ClipData.newPlainText("simple text", concents));
                    } else {
                        android.text.ClipboardManager c = (android.text.ClipboardManager) CommentActivity.this.getSystemService(CommentActivity.this.CLIPBOARD_SERVICE);
                        c.setText(concents);
                    }
                    ToastUtils.instance().showTextToast(CommentActivity.this, R.string.copy_line);
                }
            });

            reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    showInput(pos, position, spanDuihua, userName, useriid, twoid, communntId, commentId);
                }
            });

            reportTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("report_comment_id", commentListNewModelItems.get(position).getId());
                    bundle.putString("report_second_comment_id", commentListNewModelItems.get(position).getCommunityCommentInfo().getCommentList().get(pos).getCommunityCommentId());
                    ReportActivity.invoke(CommentActivity.this, bundle, mArticleId);
                }
            });
            mPromptDialog.show();
        }
    }

    /**
     * Current user's id read in onSucceed and passed to the adapter; it stays 0 when no user row
     * is found.
     */
    int useriid;

    /**
     * Scrolls the list by calling AbsListView's private trackMotionScroll through reflection, with
     * -scroll for both deltas, so a negative scroll argument becomes a positive delta. When the
     * method is not found nothing happens, and errors from the call are only printed.
     */
    public void scrollVertical(ListView listView, Activity activity, int scroll) {
        if (listView == null) {
            return;
        }
        Method method = getDeclaredMethod(listView, "trackMotionScroll", int.class, int.class);
        if (method == null) {
            return;
        }
        method.setAccessible(true);
        try {
            method.invoke(listView, -scroll, -scroll);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 循环向上转型,获取对象的DeclaredMethod
     */
    public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        // The search stops before Object and also finds private methods, since getDeclaredMethod
        // on each class ignores visibility; it returns null when no class in the chain declares a
        // match.
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                // 在父类中继续查找
            }

        }
        return null;
    }

    /**
     * Puts the bar back in top-level mode: raises mHideInput before emptying the field so the
     * empty text is not saved as a draft, forgets the last tapped ids, drops focus and hides the
     * keyboard. It runs on resume, on back, on touches on the list, and after a commit the server
     * accepted or refused.
     */
    public void HideInputManager() {
        mHideInput = true;
        clickTwo = "";
        clickThree = "";
        commentID = 0;
        mInputShow = false;
        mComment_Edit.setText("");
        mComment_Edit.setHint(R.string.i_say_words);
        mComment_Edit.clearFocus();
        if (mComment_Edit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    long lastClickTime = 0L;

    /**
     * Returns true for a click less than 500 ms after the last accepted one; only accepted clicks
     * move lastClickTime. Example: taps at 0, 300 and 600 ms are accepted, rejected, then
     * accepted. A difference of exactly 0 counts as a new click.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                // The bar is reset before finishing so that the keyboard is hidden as the screen
                // closes.
                HideInputManager();
                finish();
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry after a failed first load: the failure layout is hidden and the first-page
                // fetch starts again with the current startCount and endCount.
                failed_layout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                AppUtil.startTask(new HttpTask());
                break;
            case R.id.comment_menu_commit:
                clickCommit();
                break;
            case R.id.commit:
                // This commit button passes through the 500 ms double-click guard; the input bar's
                // send button above does not.
                if (!isFastDoubleClick()) {
                    clickCommit();
                }
                break;
            case R.id.comment_empty_view:
                HideInputManager();
                break;
            case R.id.comment_main_null:
                HideInputManager();
                break;
        }
    }

    @Override
    public void finish() {
        // Clears the static topic so the next launch without a topic does not increment a stale
        // count.
        if (mTopicItem != null) {
            mTopicItem = null;
        }
        super.finish();

    }

    @Override
    protected void onResume() {
        // Each time the screen returns to the front, the bar starts in top-level mode with the
        // keyboard hidden.
        HideInputManager();
        super.onResume();
    }

    /**
     * Chooses the pingback key and page from the calling screen, with self-media taking
     * precedence; rejects whitespace-only text with a toast; then starts CommitTask with the
     * untrimmed text. The reward animation plays only for top-level comments.
     */
    private void clickCommit() {
        String content = mComment_Edit.getText().toString();
        String value = String.valueOf(content);
        String key = "";
        String page = "";
        if(fromActivity != null){
            if (fromActivity.equals(ArticleActivity.class.getSimpleName())) {
                key = "011730001";
                page = "01124";
            }else if(fromActivity.equals(VPlayerActivity.class.getSimpleName())){
                key = "011730004";
                page = "01133";
            }else if(fromActivity.equals(PictureActivity.class.getSimpleName())){
                key = "011730002";
                page=  "01128";
            }else if(fromActivity.equals(ComicPictureActivity.class.getSimpleName())){
                key = "011730006";
                page=  "01177";
            }
        }
        if(isFromSelfMedia){
            key = "011730003";
            page = "01168";
        }
        PingBackBean pingBackItem = new PingBackBean(key, "", page, "");

        if (TextUtils.isEmpty(content.trim()) || value == null) {
            ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
            return;
        }
        // The commit runs in the background; the field is cleared only later, when onCommitFinish
        // runs after the server answers.
        AppUtil.startTask(new CommitTask(content));

        String data =  PingBackUtil.JsonToString(pingBackItem, this);
        if (commentID == 0) {
            CommonUtils.getCommonInstance().aniCommonAction(this, CommonUtils.CommonAction.common_comment, mAniGold, mAniExp);
        }
    }


    /**
     * Posts the text on a background thread behind a loading dialog and, on success, updates the
     * local list in place instead of fetching it again.
     */
    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {

        DialogFragment dialog;
        String content;
        long commitTime;

        public CommitTask(String content) {
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            // The time taken before sending becomes the creation time of the locally built
            // comment.
            commitTime = System.currentTimeMillis();
            dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
        }

        @Override
        protected Result<String> doInBackground(Void... params) {
            // Null or empty values become empty strings so the request always carries these three
            // fields.
            if(TextUtils.isEmpty(pageNo)){
                pageNo = "";
            }
            if(TextUtils.isEmpty(magId)){
                magId = "";
            }
            if(TextUtils.isEmpty(sName)){
                sName = "";
            }
            // commentID is read here on the worker thread. Level 0 posts to the article with level
            // argument 1 and tagId; level 1 posts to communityID with argument 2; level 2 posts to
            // communityID with argument 3 and adds the target user's id and name and the community
            // comment id.
            if (commentID == 0) {

                return new HttpHelper().commitComment(mArticleId, mArticleType, mNickName, content, title, magId,pageNo,sName, 1, tagId, 0, "", "");

            } else if (commentID == 1) {
                return new HttpHelper().commitComment(communityID, mArticleType, mNickName, content, title, magId,pageNo,sName, 2, communityID, 0, "", "");
            } else {
                return new HttpHelper().commitComment(communityID, mArticleType, mNickName, content, title, magId,pageNo,sName, 3, communityID, userID, userNAME, communityCommentId);
            }
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            if (dialog != null) {
                // dismissAllowingStateLoss lets the dialog close even if the activity has already
                // saved its state.
                dialog.dismissAllowingStateLoss();
            }
            if (result != null && result.getCode() == 0) {
                if (!mListView.isShown()) {
                    mListView.setVisibility(View.VISIBLE);
                    noMessage.setVisibility(View.GONE);
                    null_layout.setVisibility(View.GONE);
                }
                if (mTopicItem != null) {
                    // Keeps the caller's topic in step: one more comment on each successful post,
                    // whatever the level.
                    mTopicItem.setCommentCount(mTopicItem.getCommentCount() + 1);
                }
                CommentListNewModel.CommentListNewModelItem model1 = new CommentListNewModel.CommentListNewModelItem();

                // A new top-level comment is built from the locally stored profile, with the
                // returned data as its id, no likes and no replies, and is inserted at index
                // hot_comments_size. Example: with 3 hot comments it lands at index 3, the first
                // place after them.
                if (commentID == 0) {
                    MeUserInfo info = new MeUserInfo();
                    CommonUtils.getCommonInstance().getDbUserInfo(info);
                    model1.setId(result.getData());
                    model1.setContent(content);
                    model1.setCreatedAt(commitTime);
                    CommunityUserModel communityUser = new CommunityUserModel();
                    communityUser.setUid(0);
                    communityUser.setNickName(mNickName);
                    communityUser.setLvl(info.mLevel);
                    communityUser.setHeadIcon(info.mImgUrl);

                    List<Goods> lists = new ArrayList<Goods>();
                    // Profile goods: when the stored type is 0, the middle item gets type 2 and
                    // the upper item gets type 1; other types are copied as they are.
                    if (info.mMiddle != null) {
                        Goods goods = new Goods();
                        goods.setImg(info.mMiddle.mImageUrl);
                        goods.setId(0);
                        if (info.mMiddle.mType == 0) {
                            goods.setType(2);
                        } else {
                            goods.setType(info.mMiddle.mType);
                        }
                        goods.setStatus(0);
                        lists.add(goods);
                    }

                    if (info.mUpper != null) {
                        Goods goods = new Goods();
                        goods.setImg(info.mUpper.mImageUrl);
                        goods.setId(0);
                        if (info.mUpper.mType == 0) {
                            goods.setType(1);
                        } else {
                            goods.setType(info.mUpper.mType);
                        }
                        goods.setStatus(0);
                        lists.add(goods);
                    }
                    communityUser.setGoods(lists);
                    communityUser.setTitle(info.mTitle);
                    communityUser.setStatus(info.mType);
                    model1.setCommunityUser(communityUser);

                    LikeInfo likeInfo = new LikeInfo();
                    likeInfo.setLikeCount(0);
                    likeInfo.setLiked(false);
                    likeInfo.setLikeUser(new ArrayList<>());
                    model1.setLikeInfo(likeInfo);

                    CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
                    communityCommentInfo.setCommentCount(0);
                    List<CommentList> commentList = new ArrayList<CommentList>();
                    communityCommentInfo.setCommentList(commentList);
                    model1.setCommunityCommentInfo(communityCommentInfo);
                    commentListNewModelItems.add(hot_comments_size, model1);
                } else {
                    String editID = commentListNewModelItems.get(mPos).getId();
                    CommunityCommentInfo comment = new CommunityCommentInfo();
                    List<CommentList> commentLists = new ArrayList<CommentList>();
                    CommentList list = new CommentList();
                    list.setNickName(mNickName);
                    // The reply's uid comes from the user DAO for the logged-in id, so a missing
                    // user record would throw here.
                    list.setUid(DAOFactory.getUserDAO().getUser(Login.getLoginId(CommentActivity.this)).getId());
                    list.setCommentContent(content);
                    list.setReplyName(userNAME);
                    list.setReplyUid(userID);
                    list.setCommunityCommentId(communityID);
                    if (commentID == 1) {
                        list.setGrade(2);
                    } else {
                        list.setGrade(3);
                    }
                    // This is the parent item's own reply list, changed in place, so the old item
                    // and the rebuilt one share it.
                    commentLists = commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentList();
                    if (commentLists.size() > 9) {
                        commentLists.remove(9);
                    }
                    commentLists.add(0, list);
                    comment.setCommentList(commentLists);
                    comment.setCommentCount(commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentCount() + 1);
                    model1.setCommunityCommentInfo(comment);
                    // Every other field is copied from the old item so that only the reply data
                    // changes.
                    model1.setCommunityUser(commentListNewModelItems.get(mPos).getCommunityUser());
                    model1.setLikeInfo(commentListNewModelItems.get(mPos).getLikeInfo());
                    model1.setContent(commentListNewModelItems.get(mPos).getContent());
                    model1.setCreatedAt(commentListNewModelItems.get(mPos).getCreatedAt());
                    model1.setId(commentListNewModelItems.get(mPos).getId());
                    model1.setStamp(commentListNewModelItems.get(mPos).getStamp());
                    commentListNewModelItems.remove(mPos);
                    commentListNewModelItems.add(mPos, model1);
                    // The same comment can appear twice, among the hot comments and in a page, so
                    // every other entry with the parent's id is replaced by the rebuilt item as
                    // well.
                    for (int i = 0; i < commentListNewModelItems.size(); i++) {
                        if ((editID.equals(commentListNewModelItems.get(i).getId())) && mPos != i) {
                            commentListNewModelItems.remove(i);
                            commentListNewModelItems.add(i, model1);
                        }
                    }

                    // When hot comments were passed in, the matching entries in the caller
                    // screen's newModel list are replaced too, so that screen shows the reply on
                    // return; only tags 1 to 3 are handled.
                    if(hot_comments_size>0){
                        switch (activityTag){
                            case 1:
                                if((articleActivity !=null)){
                                    for (int i = 0; i < articleActivity.newModel.getListNewModelItems().size(); i++) {
                                        if ((editID.equals(articleActivity.newModel.getListNewModelItems().get(i).getId()))) {
                                            articleActivity.newModel.getListNewModelItems().remove(i);
                                            articleActivity.newModel.getListNewModelItems().add(i, model1);
                                        }
                                    }
                                }
                                break;
                            case 2:
                                if(pictureActivity !=null ){
                                    for (int i = 0; i < pictureActivity.newModel.getListNewModelItems().size(); i++) {
                                        if ((editID.equals(pictureActivity.newModel.getListNewModelItems().get(i).getId()))) {
                                            pictureActivity.newModel.getListNewModelItems().remove(i);
                                            pictureActivity.newModel.getListNewModelItems().add(i, model1);
                                        }
                                    }
                                }
                                break;
                            case 3:
                                if(vPlayerActivity !=null){
                                    for (int i = 0; i < vPlayerActivity.newModel.getListNewModelItems().size(); i++) {
                                        if ((editID.equals(vPlayerActivity.newModel.getListNewModelItems().get(i).getId()))) {
                                            vPlayerActivity.newModel.getListNewModelItems().remove(i);
                                            vPlayerActivity.newModel.getListNewModelItems().add(i, model1);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
                // Drafts are cleared and the bar reset before the redraw, so the new item appears
                // with an empty input.
                onCommitFinish();
                // The adapter is null when the first page never loaded; the post still counted,
                // but there is no list to refresh.
                if(mAdapter == null){
                    return;
                }
                mAdapter.notifyDataSetChanged();
                mListView.setOnGroupClickListener(new OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;
                    }
                });

                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
            } else if (result != null && (result.getCode() == -1605)) {
                onCommitFinish();
                if (CommentActivity.this.getApplicationContext() != null) {
                    ToastUtils.instance().showTextToast(R.string.commentbanned);
                }
            } else if (result != null && (result.getCode() == -1611)) {
                onCommitFinish();
                if (CommentActivity.this.getApplicationContext() != null) {
                    ToastUtils.instance().showTextToast(R.string.commentcannot);
                }
            } else {
                if (CommentActivity.this.getApplicationContext() != null) {
                    ToastUtils.instance().showTextToast(R.string.commentfail);
                }
            }
        }

    }

    /**
     * Clears the draft file of the current level and then resets the bar. Each file holds at most
     * one entry, so clearing it removes exactly that draft.
     */
    private void onCommitFinish() {
        SharedPreferences.Editor editor = null;
        switch (commentID) {
            case 0:
                //清除评论框在本地存储的内容
                editor = getSharedPreferences(PREF_EDIT, MODE_PRIVATE).edit();
                break;
            case 1:
                //清除二级回复框在本地存储的内容
                editor = getSharedPreferences(COMMUNTTWO, MODE_PRIVATE).edit();
                break;
            case 2:
                //清除三级回复框在本地存储的内容
                editor = getSharedPreferences(COMMUNTTHREE, MODE_PRIVATE).edit();
                break;
        }
        editor.clear();
        editor.commit();
        HideInputManager();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when scrolling has stopped, the last row is visible, more pages may
        // exist and no load is running.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totcl && canLoadMore && !isLoading) {
            isLoading = true;
            // Offline, the spinner shows for 100 ms, then the footer is restored, a network toast
            // appears and isLoading is released so the user can try again.
            if (!NetworkUtil.isNetConnected(this)) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                mCommentLoad.setText(R.string.dataloading);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                        mCommentLoad.setText(R.string.loadmoretext_comment);
                        ToastUtils.instance().showTextToast(R.string.network_disable);
                        isLoading = false;
                    }
                }, 100);
                return;
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                mCommentLoad.setText(R.string.dataloading);
                // The next start is the number of server items already held. Example: 3 hot
                // comments plus 20 loaded gives 23 - 3 = 20. A count of exactly 1 is raised to 2.
                startCount = commentListNewModelItems.size() - hot_comments_size;
                if (startCount == 1) {
                    startCount = 2;
                }
                load(startCount, endCount);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastVisibleIndex equals totcl only when the last row, footer included, is visible.
        this.totcl = totalItemCount;
        this.lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    private void load(final int start, final int end) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a plain thread, so the UI is touched only through handler messages.
                Result<CommentListNewModel> result = new HttpHelper().getCommentList(mArticleId, mArticleType, start + "", end + "", 4);
                // A failed or empty response sends message 2, which resets the footer so loading
                // can be tried again. A null item list sends nothing.
                if (result == null || result.getData() == null) {
                    handler.sendEmptyMessage(2);
                    return;
                }
                CommentListNewModel commentList = result.getData();
                Message msg = new Message();
                // A non-empty page is sent as message 0 with the model in a Bundle; an empty page
                // is sent as message 1.
                if (commentList.getListNewModelItems() != null) {
                    if (commentList.getListNewModelItems().size() > 0) {
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CommentListNewModel", commentList);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor on the main thread, so messages from load are handled
     * there. Message 0 appends a page and expands the groups, 1 removes the footer once and stops
     * paging, 2 resets the footer after a failed load, and 3 disables send and resets the bar.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                CommentListNewModel listNewModel = (CommentListNewModel) msg.getData().getSerializable("CommentListNewModel");
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                // The page goes to the end of the list, after any comments inserted locally since
                // the last load.
                commentListNewModelItems.addAll(listNewModel.getListNewModelItems());
                mAdapter.notifyDataSetChanged();

                // The listener is set again and every group expanded, so replies on the new rows
                // are shown as well.
                mListView.setOnGroupClickListener(new OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;
                    }
                });

                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                isLoading = false;
            } else if (msg.what == 1) {
                // isLoading stays true in this branch, but canLoadMore is false, so no further
                // load can start.
                if (mIsFinish) {
                    mIsFinish = false;
                    mListView.removeFooterView(mView);
                    canLoadMore = false;
                }
            } else if (msg.what == 2) {
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                isLoading = false;
            } else if (msg.what == 3) {
                if (mComment_Comment.isEnabled()) {
                    mComment_Comment.setEnabled(false);
                }
                HideInputManager();
            }
        }
    };

    class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
        /**
         * The loading dialog comes from LoadingDialogFragment's factory and is shown under the tag
         * "loading" until the first page returns.
         */
        LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();

        @Override
        protected void onPreExecute() {
            dia.show(getSupportFragmentManager(), "loading");
            super.onPreExecute();
        }

        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            return new HttpHelper().getCommentList(mArticleId, mArticleType, startCount + "", endCount + "", 4);
        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {
            if (dia != null) {
                dia.dismissAllowingStateLoss1();
            }
            // Only code 0 counts as success; a null result or any other code shows the failure
            // layout through onError.
            if (result != null && (result.getCode() == 0)) {
                onSucceed(result);
            } else {
                onError();
            }
        }
    }

    /**
     * A left-to-right swipe closes the screen with a slide animation; the other three directions
     * do nothing.
     */
    @Override
    public void leftToRight() {
        finish();
        overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out);
    }

    @Override
    public void rightToLeft() {

    }

    @Override
    public void bottomToTop() {

    }

    @Override
    public void topToBottom() {

    }

    /**
     * Enables the send button only when the text has non-whitespace content and restyles it for
     * night or day mode; blank text disables it and restores the send label and its idle look.
     */
    @Override
    public void onTextChanged(CharSequence str, int start, int before, int count) {
        String s = String.valueOf(str);
        String str1 = s.trim();
        if (str1 == null || TextUtils.isEmpty(str1)) {
            mComment_Comment.setEnabled(false);
            if (isNight) {
                mComment_Comment.setText(R.string.menu_send);
                mComment_Comment.setBackgroundResource(R.drawable.night_input_editext_bg);
                mComment_Comment.setTextColor(Color.parseColor("#555555"));
            } else {
                mComment_Comment.setText(R.string.menu_send);
                mComment_Comment.setBackgroundResource(R.drawable.input_editext_bg);
                mComment_Comment.setTextColor(Color.parseColor("#c8c8c8"));
            }
        } else {
            mComment_Comment.setEnabled(true);
            if (isNight) {
                mComment_Comment.setTextColor(Color.BLACK);
            } else {
                mComment_Comment.setTextColor(Color.WHITE);
            }
            mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
        }
    }

    /**
     * Number of hot comments at the head of commentListNewModelItems; it stays 0 when the intent
     * carried none.
     */
    int hot_comments_size = 0;

    @Override
    public void beforeTextChanged(CharSequence str, int start, int before, int count) {

    }

    /**
     * Unless mHideInput is raised, saves the current text as the draft for the current level,
     * clearing the file first so it holds only the latest draft.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!mHideInput) {
            switch (commentID) {
                case 0:
                    // At the top level, empty text leaves the file empty after the clear, while
                    // the reply levels below store even an empty string under their key.
                    SharedPreferences.Editor editor = getSharedPreferences(PREF_EDIT, MODE_PRIVATE).edit().clear();
                    content = mComment_Edit.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        editor.putString(mArticleId, content);
                    }

                    editor.commit();
                    break;
                case 1:
                    SharedPreferences.Editor editorOne = getSharedPreferences(COMMUNTTWO, MODE_PRIVATE).edit();
                    editorOne.clear();
                    content = mComment_Edit.getText().toString();
                    editorOne.putString(communityID, content);
                    editorOne.commit();
                    break;
                case 2:
                    SharedPreferences.Editor editorTwo = getSharedPreferences(COMMUNTTHREE, MODE_PRIVATE).edit();
                    editorTwo.clear();
                    content = mComment_Edit.getText().toString();
                    editorTwo.putString(twoID, content);
                    editorTwo.commit();
                    break;
            }
        }
        // Blank text brings back the hint for the current level: the default prompt at level 0 and
        // a reply hint naming userNAME at levels 1 and 2.
        if (s.toString().trim().isEmpty()) {
            switch (commentID) {
                case 0:
                    mComment_Edit.setHint(R.string.i_say_words);
                    break;
                case 1:
                    mComment_Edit.setHint("回复" + userNAME + ":");
                    break;
                case 2:
                    mComment_Edit.setHint("回复" + userNAME + ":");
                    break;
            }
        }
    }

    /**
     * Any touch on the list, scrolling included, first closes the input bar; the event then goes
     * to the swipe detector, and its return value tells the list whether the event was consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        HideInputManager();
        if (touchObserver != null) {
            return touchObserver.ontouchEvent(event, this);
        } else {
            return false;
        }
    }
}
