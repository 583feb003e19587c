/*
 * Shows a pageable list of community posts in an ExpandableListView. Each group is a post from
 * allsa and its expanded children are that post's comments, and the user can reply to a post or to
 * a comment from a bottom input bar. MyHttpTask fetches the first page and rebuilds the adapter,
 * MyLoadMoreHttpTask appends older pages keyed by the ot timestamp, and a broadcast from the host
 * activity restarts the first-page fetch. The two showInput overloads, copyUserComment and
 * replyUserComment fill shared reply fields (commentID, communityID, twoID, mPos, names and ids),
 * which CommitTask reads when it posts and then patches into allsa. Unsent text is saved as a
 * single draft per SharedPreferences file, and keyboard shown/collapsed events from the layout
 * open or close the bar and toggle the host's back handling.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import viva.reader.activity.MagShowCreateActivity;
import viva.reader.activity.ReportActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.adapter.CommunitySquareAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;

/**
 * 社区杂志秀
 */
public class CommunityMagShowFragement extends BaseFragment implements
        View.OnTouchListener, AbsListView.OnScrollListener, View.OnClickListener, ScrollTabHolder,
        Handler.Callback {
    /**
     * Carries a header row added in onCreateView, so list positions count the header as position
     * 0; the adapter behind it is replaced by each successful first-page load.
     */
    public ExpandableListView listView;
    /**
     * Page index handed back to mTabHolder on every scroll so the holder can tell which page
     * moved; set from outside through setPosition.
     */
    private int mPosition;
    View view;
    /**
     * userType and userUid come from the arguments bundle and are sent unchanged with every page
     * request; userType 1 also selects the empty-state variant that has no create button.
     */
    private int userType = 0;
    private int userUid = -1;
    private ScrollTabHolder mTabHolder;
    /**
     * Assigned nowhere in the shown code, so it stays null.
     */
    private LinearLayout netFailedLayout;

    /**
     * errorView, nullView and noView are alternative footers built by MyHttpTask; each successful
     * first load removes all three before choosing a new one.
     */
    private View mProgressView, mFootView, errorView, nullView, noView;
    private TextView netReflushText, mCommentLoad;

    private Context mAppContext;

    /**
     * Spinner inside mFootView, started when a load-more request begins and stopped in every
     * outcome of MyLoadMoreHttpTask.
     */
    private CircularProgress mProgressBar;

    private long loadTime = 0;
    private long ot = 0; // 取old数据ts
    private long nt = 0; // 取new数据ts

    private boolean isFinish = false; // 判断数据是否加载完毕
    private boolean enableLoad = true;// 是否可以加载更多

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it listens only while the
     * view exists.
     */
    RestoreBroadCast restoreBroadCast;

    /**
     * 评论操作弹出框
     */
    private Dialog mPromptDialog;

    /**
     * input_layout is the bottom reply bar; it is made visible by showInput and replyUserComment,
     * and hidden by HideInputManager and by the first keyboard-shown event.
     */
    private RelativeLayout input_layout, mComment_Count_l;
    /**
     * Built with this fragment as callback, but handleMessage consumes nothing, so the handler
     * serves only postDelayed runnables.
     */
    private Handler mHandler;
    // 适配器
    CommunitySquareAdapter ad;

    private ImageView netConnectionFailedImg;

    /**
     * Compared with totcl in onScrollStateChanged: onScroll stores first visible plus visible
     * count, so with 20 rows, first visible 15 and 5 visible it equals 20 and the bottom has been
     * reached.
     */
    private int lastVisibleIndex; // 最后一个显示的条目

    private int totcl; // 所有的条目

    // 回复的内容
    String content = "";
    // 用户评论POSITION
    int mPos;

    // 文章评论灰色底部布局

    KeyboardListenRelativeLayout comment_menu;
    private TextView mComment_Comment;
    private EditText mComment_Edit;
    // 三级说说 社区ID ，用户的昵称
    String communityID, nikeName;

    // 二级评论的ID
    String twoID;

    /**
     * SharedPreferences file holding the draft of a post-level reply, keyed by communityID.
     */
    String MAGSHOW = "COMMUNITYMAGSHOW";

    /**
     * SharedPreferences file holding the draft of a comment-level reply, keyed by twoID.
     */
    String MAGSHOWTWO = "COMMUNITYMAGSHOWTWO";

    // 用户model
    UserInfoModel userInfo;

    /**
     * Backing list of the adapter. MyHttpTask replaces it with the server's list and builds a new
     * adapter on it, while load-more and CommitTask change it in place and then notify the
     * adapter.
     */
    public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>();

    /**
     * True while the reply bar counts as open; the keyboard listener checks it so its show and
     * hide work runs once per transition.
     */
    Boolean mInputShow = false;

    /**
     * Host activity cast in onCreateView; the cast throws ClassCastException if this fragment is
     * attached to any other activity.
     */
    TaCommunityActivity taCommunityActivity = null;

    // 键盘的高度
    int keyboardHeight = 0;

    // 状态栏的高度
    int mTop = 0;

    // 点击二级菜单使用的Tag
    String tagID = "", clickThree = "";

    // 判断那个列表被点击
    String clickTwo = "";

    // 判断是否播第级列表还是用第二级列表评论
    int commentID = 0;

    // 所有的条目数量
    int selNum = 0;

    // 用户被评人昵称
    String userNAME = "";
    /**
     * Object type of the post being replied to, sent as a string with the comment.
     */
    int mObjectType;

    // 用户被评人的ID
    int userID = 0;
    // 被评人昵称
    String userName = "";

    // 判断键盘是否隐藏
    private boolean mIsHideKeyBorad = false;

    // 二级评论的社区ID
    String communityCommentId = "", pooos = "";
    /**
     * When true, afterTextChanged saves no draft. It is set before the field is emptied so the
     * empty text is not stored, and only a keyboard-collapsed event sets it back to false.
     */
    private Boolean mHideInput = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Builds the list, starts the first-page request at once (its result replaces the adapter
        // set below) and wires the reply bar; mAppContext is already set because onAttach runs
        // before this method.
        view = inflater.inflate(R.layout.community_homepage, container, false);
        taCommunityActivity = (TaCommunityActivity) getActivity();
        mHandler = new Handler(this);

        // Listens for the host's notify action; RestoreBroadCast then reloads the first page.
        IntentFilter intentFilter = new IntentFilter(
                TaCommunityActivity.TACOMMUNITY_NOTIFY);
        restoreBroadCast = new RestoreBroadCast();
        getActivity().registerReceiver(restoreBroadCast, intentFilter);
        listView = (ExpandableListView) view
                .findViewById(R.id.community_homepage_ListView);
        // Arguments are optional; without them requests go out with userType 0 and userUid -1.
        Bundle b = getArguments();
        if (b != null) {
            userType = b.getInt("userType");
            userUid = b.getInt("uid");
        }

        { // 网络请求第一页数据
            AppUtil.startTask(new MyHttpTask());
        }
        // The header is added before setAdapter, the order ListView requires on older platform
        // versions.
        listView.addHeaderView(initHeader(0));
        // Load-more footer with its text and spinner; MyHttpTask adds it only when the first page
        // holds eight or more posts.
        mFootView = LayoutInflater.from(mAppContext).inflate(
                R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mFootView
                .findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mFootView
                .findViewById(R.id.comment_footer_progress);

        // No expand/collapse arrow is drawn next to groups.
        listView.setGroupIndicator(null);

        ad = new CommunitySquareAdapter(mAppContext, this, allsa);
        listView.setAdapter(ad);
        // Returning true consumes every group click, so groups stay expanded and tapping a post
        // never hides its comments.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });

        // Any touch on the list goes through onTouch, which closes the reply bar.
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        mProgressView = view.findViewById(R.id.sign_progressbar);

        input_layout = (RelativeLayout) view
                .findViewById(R.id.vcomm_content_input);
        mComment_Count_l = (RelativeLayout) view
                .findViewById(R.id.comment_menu_commit_num_l);
        mComment_Count_l.setVisibility(View.GONE);
        mComment_Comment = (TextView) view
                .findViewById(R.id.comment_menu_commit);
        mComment_Comment.setVisibility(View.VISIBLE);
        mComment_Edit = (EditText) view.findViewById(R.id.comment_menu_edit);
        comment_menu = (KeyboardListenRelativeLayout) view
                .findViewById(R.id.comment_menu_layout);
        mComment_Edit.setLongClickable(true);

        // Installs listeners and the inactive send-button look before the bar is hidden, so
        // everything is in place before the first showInput call.
        setCommentBar();
        input_layout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity serves as context for inflation, system services and preferences throughout
        // the fragment.
        mAppContext = activity;
        // Cached heights from earlier sessions; a value of 0 or less makes getKeyboardHeight
        // measure and store it on the next keyboard collapse.
        keyboardHeight = SharedPreferencesUtil
                .getKeyboardHeight(mAppContext);
        mTop = SharedPreferencesUtil.getTopHeight(mAppContext);
    }

    @Override
    public void onResume() {
        // Re-reads the stored user for the current login id so isLogin reflects the current login
        // state each time the page returns.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(mAppContext));

        // Any reply bar left open is closed when the page resumes.
        HideInputManager();
        super.onResume();

    }

    /**
     * Gives the send button its inactive look, restores a saved draft for the current target, and
     * installs the focus, keyboard-state and text-change listeners that drive the bar.
     */
    private void setCommentBar() {

        mComment_Comment.setOnClickListener(this);

        // Inactive look: night and day mode each get a greyed drawable and text colour;
        // afterTextChanged switches to the active look once text is saved.
        if (VivaApplication.config.isNightMode()) {

            mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
            mComment_Comment.setTextColor(Color.parseColor("#555555"));
        } else {
            mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
            mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
        }
        String a;
        // commentID 2 means a comment-level reply whose draft lives in MAGSHOWTWO under twoID; any
        // other value reads MAGSHOW under communityID.
        if (commentID == 2) {
            a = getActivity()
                    .getSharedPreferences(MAGSHOWTWO, Context.MODE_PRIVATE).getString(twoID,
                            null);
        } else {
            a = getActivity().getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE)
                    .getString(communityID, null);
        }
        if (!TextUtils.isEmpty(a)) {
            mComment_Edit.setText(a);
            mComment_Edit.setSelection(a.length());
        } else {
            mComment_Edit.setSelection(0);
        }

        mComment_Comment.setOnClickListener(this);

        mComment_Edit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus closes the whole reply bar and resets its flags, not just
                        // the keyboard.
                        if (!hasFocus) {
                            HideInputManager();
                        }
                    }
                });

        comment_menu
                .setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

                    @Override
                    public void onKeyboardStateChanged(int state) {
                        switch (state) {
                            case -2: // 键盘弹出
                                // Acts only on the first shown event after the bar was closed:
                                // hides the bar, marks input as shown and stops the host from
                                // handling back.
                                if (!mInputShow) {
                                    input_layout.setVisibility(View.GONE);
                                    mInputShow = true;
                                    taCommunityActivity
                                            .setCanBack(false);
                                }
                                // Cleared so the next showInput or copyUserComment call opens a
                                // target instead of only closing the bar.
                                mIsHideKeyBorad = false;
                                break;
                            case -3: // 键盘收起
                                // On collapse after an open state the bar becomes visible again,
                                // the host may handle back, and heights are captured if none are
                                // cached yet.
                                if (mInputShow) {
                                    input_layout.setVisibility(View.VISIBLE);
                                    mInputShow = false;
                                    getKeyboardHeight();
                                    taCommunityActivity
                                            .setCanBack(true);
                                }
                                // From now on a showInput or copyUserComment call only closes the
                                // bar until HideInputManager resets this flag, and typed text
                                // starts being saved as a draft.
                                mIsHideKeyBorad = true;
                                mHideInput = false;
                                break;
                        }
                    }
                });

        mComment_Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Drafts are written only after a keyboard-collapsed event has cleared mHideInput;
                // the send button switches to its active look at the same moment.
                if (!mHideInput) {

                    if (VivaApplication.config.isNightMode()) {

                        mComment_Comment.setTextColor(Color.BLACK);
                        mComment_Comment
                                .setBackgroundResource(R.drawable.commit_comment_day);
                    } else {
                        mComment_Comment.setTextColor(Color.WHITE);
                        mComment_Comment
                                .setBackgroundResource(R.drawable.commit_comment_day);
                    }

                    if (commentID == 2) {
                        SharedPreferences.Editor preferences = getActivity()
                                .getSharedPreferences(MAGSHOWTWO, Context.MODE_PRIVATE)
                                .edit();
                        // Clearing the file first leaves exactly one draft in it, so writing a
                        // draft for a new target drops the earlier one.
                        preferences.clear();
                        content = mComment_Edit.getText().toString();
                        preferences.putString(twoID, content);
                        preferences.commit();
                    } else {

                        SharedPreferences.Editor preferences = getActivity()
                                .getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE).edit();
                        // Same single-draft rule for post-level replies in MAGSHOW.
                        preferences.clear();
                        content = mComment_Edit.getText().toString();
                        preferences.putString(communityID, content);
                        preferences.commit();
                    }

                }
                // A blank field restores the inactive button look and the reply hint, even if the
                // active look was applied just above.
                if (s.toString().trim().isEmpty()) {

                    if (VivaApplication.config.isNightMode()) {
                        mComment_Comment
                                .setBackgroundResource(R.drawable.comment_send_night_one);
                        mComment_Comment.setTextColor(Color
                                .parseColor("#555555"));
                    } else {
                        mComment_Comment
                                .setBackgroundResource(R.drawable.comment_send_day_one);
                        mComment_Comment.setTextColor(Color
                                .parseColor("#C8C8C8"));
                    }

                    mComment_Edit.setHint("回复" + userNAME + ":");

                }
            }
        });

    }

    /**
     * Runs on keyboard collapse and reads the window's visible frame. Its top is kept as the
     * status-bar offset mTop and its height as keyboardHeight, each saved only when no positive
     * value is cached; e.g. a frame with top 72 and height 2200 stores 72 and 2200. Once both are
     * positive nothing changes.
     */
    private void getKeyboardHeight() {

        int top = 0;
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        if (mTop <= 0) {
            mTop = rect.top;
            SharedPreferencesUtil.setTopHeight(mAppContext, mTop
            );
        }
        if (keyboardHeight <= 0) {
            keyboardHeight = rect.height();
            SharedPreferencesUtil.setKeyboardHeight(mAppContext,
                    keyboardHeight);
            return;
        }
        top = keyboardHeight;
    }

    /**
     * 显示回复用户评论的InputManager
     *
     * @param i         所有的条目数量
     * @param gorup     第几条列表
     * @param replyId   说说的社区ID
     * @param twoNikeId 回复人的昵称
     * @param replyTag  TagId
     * @param copyName  被评人昵称
     * @param mType     类型
     */
    public void showInput(int i, int gorup, String replyId,
            String twoNikeId, String replyTag, String copyName, int mType) {

        // While the keyboard is collapsed with the bar open, a call only closes the bar; see the
        // collapsed case of the keyboard listener.
        if (mIsHideKeyBorad) {
            HideInputManager();
        } else {
            // Stores the post-level reply target in the shared fields CommitTask reads later;
            // commentID 1 marks a post-level reply and clickThree is reset so a comment-level tap
            // opens afresh.
            selNum = i;
            userName = copyName;
            userNAME = copyName;
            clickThree = "";
            communityID = replyId;
            mObjectType = mType;
            tagID = replyTag;
            mPos = gorup;
            nikeName = twoNikeId;
            commentID = 1;

            // clickTwo holds the post whose bar is open, so a second call for the same post takes
            // the else branch and closes the bar.
            if (!clickTwo.equals(communityID)) {

                if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {

                    replyUserComment(gorup, -1);

                } else {
                    // Host back handling is switched off while the bar is open.
                    taCommunityActivity.setCanBack(false);

                    // A count of 0 or less leaves the list alone; the bar and keyboard open
                    // without reselecting or scrolling.
                    if (i <= 0) {

                        input_layout.setVisibility(View.VISIBLE);
                        mComment_Edit.requestFocus();
                        // A saved draft for this post is restored with the cursor at its end;
                        // otherwise the field is emptied with mHideInput set first so the empty
                        // text is not saved.
                        String aString = getActivity()
                                .getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE).getString(
                                        communityID, null);
                        if (!TextUtils.isEmpty(aString)) {

                            mComment_Edit.setText(aString);
                            mComment_Edit.setSelection(aString.length());
                        } else {
                            mComment_Edit.setHint("回复" + userName + ":");
                            mHideInput = true;
                            mComment_Edit.setText("");
                            mComment_Edit.setSelection(0);
                        }
                        if (!mIsHideKeyBorad) {
                            InputMethodManager imm = (InputMethodManager) mAppContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard's current state and is reached
                            // only while mIsHideKeyBorad is false.
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        mInputShow = true;
                        clickTwo = communityID;
                    } else {

                        // Resetting the adapter and re-expanding every group rebuilds the rows
                        // before the post's first child is selected.
                        listView.setAdapter(ad);

                        for (int w = 0; w < ad.getGroupCount(); w++) {
                            listView.expandGroup(w);
                        }

                        listView.setSelectedChild(gorup, 0, true);

                        // Posted so the scroll runs after the new selection is processed. When
                        // mIsHideKeyBorad is false the offset is -keyboardHeight + bar height + 2
                        // × mTop - top bar height, e.g. -800 + 120 + 60 + 60 - 96 = -656, which
                        // scrollVertical negates to 656.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                float h = mAppContext.getResources().getDimension(
                                        R.dimen.top_bar_height);

                                if (!mIsHideKeyBorad) {

                                    scrollVertical(
                                            listView,
                                            getActivity(),
                                            (int) (-keyboardHeight
                                                    + comment_menu.getMeasuredHeight()
                                                    + mTop + mTop - h));

                                } else {
                                    // Otherwise the offset is -keyboardHeight + top bar height,
                                    // e.g. -800 + 96 = -704.
                                    scrollVertical(
                                            listView,
                                            getActivity(),
                                            (int) (-keyboardHeight + h)
                                    );
                                }
                            }
                        });
                        input_layout.setVisibility(View.VISIBLE);
                        mComment_Edit.requestFocus();
                        String aString = getActivity()
                                .getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE).getString(
                                        communityID, null);
                        if (!TextUtils.isEmpty(aString)) {

                            mComment_Edit.setText(aString);
                            mComment_Edit.setSelection(aString.length());
                        } else {
                            mComment_Edit.setHint("回复" + userName + ":");
                            mHideInput = true;
                            mComment_Edit.setText("");
                            mComment_Edit.setSelection(0);
                        }
                        if (!mIsHideKeyBorad) {
                            InputMethodManager imm = (InputMethodManager) mAppContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        mInputShow = true;
                        // Remembers the open post so a repeat tap on it closes the bar.
                        clickTwo = communityID;
                    }
                }

            } else {
                HideInputManager();
            }

        }
    }

    /**
     * 显示回复二级列表的InputManager
     *
     * @param i             二级列表的位置
     * @param gorup         二级列表来自第一级列表的位置
     * @param replyName     回复人的昵称
     * @param copyName      被评人的昵称
     * @param communityID   被评人的ID
     * @param twoNikeId     二级评论的ID
     * @param shareID       说说的社区ID
     * @param communityId   二级评论的社区ID
     * @param magshowObject 类型
     */

    public void showInput(int i, int gorup, String replyName,
            String copyName, int communityID, String twoNikeId,
            String shareID, String communityId, int magshowObject) {

        // Sets up a comment-level reply (commentID 2). selNum becomes the list's row count, so
        // replyUserComment takes its scrolling path whenever the list has rows, and clickTwo is
        // reset so a later post-level tap opens again.
        selNum = listView.getCount();
        commentID = 2;
        clickTwo = "";
        mPos = gorup;
        nikeName = replyName;
        userNAME = copyName;
        mObjectType = magshowObject;
        // The int parameter named communityID is the replied-to user's id and lands in userID,
        // while this.communityID below receives the post id from shareID.
        userID = communityID;
        twoID = twoNikeId;

        this.communityID = shareID;

        communityCommentId = communityId;

        // clickThree holds the comment whose bar is open; a different comment takes this branch.
        if (!clickThree.equals(twoID)) {

            // Position key built by string concatenation, e.g. group 3 and child 1 give "31"; the
            // else-if below uses it to reopen the bar when the same comment id comes from another
            // position.
            pooos = "" + gorup + i;
            // With the keyboard collapsed and text already typed, a prompt asks before moving to
            // the new target; replyUserComment receives i + 1, the same child index selected
            // below.
            if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {

                replyUserComment(gorup, i + 1);

            } else {

                taCommunityActivity.setCanBack(false);
                listView.setAdapter(ad);

                for (int w = 0; w < ad.getGroupCount(); w++) {
                    listView.expandGroup(w);
                }

                // Selects child i + 1 of the group, one past the index the caller passed.
                listView.setSelectedChild(gorup, i + 1, true);

                // Same scroll offsets as in the post-level showInput, computed once the selection
                // is processed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        float h = mAppContext.getResources().getDimension(
                                R.dimen.top_bar_height);

                        if (!mIsHideKeyBorad) {

                            scrollVertical(
                                    listView,
                                    getActivity(),
                                    (int) (-keyboardHeight
                                            + comment_menu.getMeasuredHeight()
                                            + mTop + mTop - h));

                        } else {
                            scrollVertical(listView, getActivity(),
                                    (int) (-keyboardHeight + h));
                        }
                    }
                });
                input_layout.setVisibility(View.VISIBLE);
                mComment_Edit.requestFocus();
                // Comment-level drafts are read from MAGSHOWTWO under twoID.
                String aString = getActivity()
                        .getSharedPreferences(MAGSHOWTWO, Context.MODE_PRIVATE).getString(
                                twoID, null);
                if (!TextUtils.isEmpty(aString)) {

                    mComment_Edit.setText(aString);
                    mComment_Edit.setSelection(aString.length());
                } else {
                    mComment_Edit.setHint("回复" + copyName + ":");
                    mHideInput = true;
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }
                if (!mIsHideKeyBorad) {
                    InputMethodManager imm = (InputMethodManager) mAppContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                mInputShow = true;
                // Remembers the open comment so a repeat tap at the same position closes the bar.
                clickThree = twoID;

            }
        } else if (!pooos.equals("" + gorup + i)) {
            // Same comment id but a new group/child key: the opening steps run again for the new
            // position.
            pooos = "" + gorup + i;
            taCommunityActivity.setCanBack(false);
            listView.setAdapter(ad);

            for (int w = 0; w < ad.getGroupCount(); w++) {
                listView.expandGroup(w);
            }

            listView.setSelectedChild(gorup, i + 1, true);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    float h = mAppContext.getResources().getDimension(
                            R.dimen.top_bar_height);

                    if (!mIsHideKeyBorad) {

                        scrollVertical(
                                listView,
                                getActivity(),
                                (int) (-keyboardHeight
                                        + comment_menu.getMeasuredHeight()
                                        + mTop + mTop - h));

                    } else {
                        scrollVertical(listView, getActivity(),
                                (int) (-keyboardHeight + h));
                    }
                }
            });
            input_layout.setVisibility(View.VISIBLE);
            mComment_Edit.requestFocus();
            String aString = getActivity().getSharedPreferences(MAGSHOWTWO,
                    Context.MODE_PRIVATE).getString(twoID, null);
            if (!TextUtils.isEmpty(aString)) {

                mComment_Edit.setText(aString);
                mComment_Edit.setSelection(aString.length());
            } else {
                mComment_Edit.setHint("回复" + copyName + ":");
                mHideInput = true;
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
            }
            if (!mIsHideKeyBorad) {
                InputMethodManager imm = (InputMethodManager) mAppContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mInputShow = true;
            clickThree = twoID;
        } else {
            // Same comment at the same position: the call closes the bar instead.
            HideInputManager();
        }

    }

    /**
     * 判断是否登录了
     */
    private boolean isLogin() {
        // A null user counts as not logged in; only user types 2, 3, 4 and 5 count as logged in.
        if (userInfo == null) {
            return false;
        } else {
            int utype = userInfo.getUser_type();
            if (utype == 2 || utype == 3 || utype == 4 || utype == 5) {
                return true;
            }
        }
        return false;
    }

    private void loginMethod() {

        // Does nothing for a logged-in user; otherwise opens the login screen, or shows a toast
        // when there is no network.
        if (!isLogin()) {
            if (NetworkUtil.isNetConnected(mAppContext)) {

                UserLoginActivityNew.invoke(getActivity());
            } else {
                ToastUtils.instance()
                        .showTextToast(R.string.network_not_available);
            }
        }

    }

    public void toUp() {
        // Position 0 is the header, so this returns to the very top.
        listView.setSelection(0);
    }

    private View initHeader(int position) {
        View headerView = null;
        // Header height is set from the app config; its touch listener also closes the reply bar.
        headerView = LayoutInflater.from(mAppContext).inflate(
                R.layout.vcomm_list_header, listView, false);

        VivaApplication.config.setNullLayoutHeight(headerView);

        headerView.setOnTouchListener(this);
        return headerView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch still reaches the list for scrolling and clicks.
        HideInputManager();
        return false;
    }

    /**
     * Closes the reply bar and resets every open-state flag, so the next showInput call of either
     * kind opens instead of toggling closed.
     */
    public void HideInputManager() {

        mComment_Edit.clearFocus();

        if (mComment_Edit != null) {
            InputMethodManager imm = (InputMethodManager) mAppContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mComment_Edit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        input_layout.setVisibility(View.GONE);
        mInputShow = false;
        mIsHideKeyBorad = false;
        // mHideInput true stops draft saving until the next keyboard-collapsed event.
        mHideInput = true;
        // Clearing both target markers means neither overload treats the next tap as a repeat.
        clickTwo = "";
        clickThree = "";

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // Forwards each scroll to the tab holder together with this page's index.
        if (mTabHolder != null) {
            mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount, mPosition);
        }

        totcl = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only once scrolling stops with the last row on screen and the first page was
        // long enough (isFinish false).
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                && lastVisibleIndex == totcl && !isFinish) {
            // enableLoad stays false while a request runs, so repeated idle events start no second
            // request.
            if (enableLoad) {
                if (NetworkUtil.isNetConnected(mAppContext)) {
                    mCommentLoad.setText(R.string.dataloading);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.startSpinning();
                    loadMore();
                } else {
                    // Offline: after 100 ms the footer returns to its idle text and a toast
                    // appears; enableLoad is untouched, so the next idle stop at the bottom tries
                    // again.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mProgressBar.stopSpinning();
                            mProgressBar.setVisibility(View.GONE);
                            mCommentLoad.setText(R.string.loadmoretext_comment);
                            ToastUtils.instance().showTextToast(
                                    R.string.network_disable);
                        }
                    }, 100);
                }
            }

        }

    }

    private void loadMore() {
        // Cleared before the task starts; MyLoadMoreHttpTask sets it back in every outcome.
        enableLoad = false;
        AppUtil.startTask(new MyLoadMoreHttpTask());
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setListener(ScrollTabHolder p) {
        mTabHolder = p;
    }

    @Override
    public void adjustScroll(int scrollHeight, boolean immediateAdjustment) {

        // When scrollHeight is 0 and the list is already past the header, the current position is
        // kept.
        if (scrollHeight == 0
                && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = 0;
        View child = listView.getChildAt(0);
        if (child != null) {
            top = child.getTop();
        }
        // Places row 1, the first row after the header, scrollHeight pixels from the top. With
        // immediateAdjustment and a first visible row beyond 1, the previous first row is then
        // restored at its old top, e.g. row 5 at -30.
        listView.setSelectionFromTop(1, scrollHeight);
        if (immediateAdjustment) {
            if (firstVisiblePosition > 1) {
                listView.setSelectionFromTop(firstVisiblePosition, top);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Emptying the field runs afterTextChanged, which may write a draft; the clears below run
        // after it, so no draft in any of the four files outlives the view.
        mComment_Edit.setText("");

        getActivity().getSharedPreferences(MAGSHOWTWO, Context.MODE_PRIVATE).edit()
                .clear().commit();
        getActivity().getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE).edit()
                .clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_MAG", Context.MODE_PRIVATE)
                .edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", Context.MODE_PRIVATE)
                .edit().clear().commit();

        // Pairs with registerReceiver in onCreateView.
        getActivity().unregisterReceiver(restoreBroadCast);
        super.onDestroyView();
    }

    /**
     * ScrollTabHolder callbacks that this page does not act on.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount, int pagePosition) {
    }

    @Override
    public void hideHeader() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.community_friends_to_botton: // 跳去创建杂志秀页面
                if (NetworkUtil.isNetConnected(mAppContext)) {
                    // Logged-in users send a pingback and open the create screen; others go
                    // through loginMethod.
                    if (true == isLogin()) {

                        PingBackUtil
                                .JsonToString(
                                        new PingBackBean("011750001", "",
                                                "01167", "01186"),
                                        mAppContext);

                        startActivity(new Intent(mAppContext,
                                MagShowCreateActivity.class));
                    } else {
                        loginMethod();
                    }

                } else {
                    ToastUtils.instance().showTextToast(
                            R.string.network_not_available);
                }

                break;

            case R.id.comment_menu_commit: // 发送评论的请求

                PingBackUtil.JsonToString(new PingBackBean("011670002", "",
                        "01167", ""), mAppContext);
                // Only non-blank text is sent. CommitTask reads the reply target from the shared
                // fields when it runs, so it posts to whatever showInput last set.
                content = mComment_Edit.getText().toString();
                String l1 = String.valueOf(content);
                if (!TextUtils.isEmpty(content.trim()) && l1 != null) {
                    // Blank input shows a toast and returns without starting a task.
                    AppUtil.startTask(new CommitTask(content));
                } else {
                    ToastUtils.instance().showTextToast(
                            R.string.input_comment_articlecotent);
                    return;
                }

                break;
            // Retry from the error footer: hides it, shows the spinner, refetches page one and
            // asks the host to reload user info.
            case R.id.discover_net_error_flush_text: // 刷新
            case R.id.discover_net_error_image:

                boolean isConnect = NetworkUtil
                        .isNetConnected(getActivity());
                if (isConnect) {
                    errorView.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    AppUtil.startTask(new MyHttpTask());
                    taCommunityActivity.reloadUserInfo();
                } else {
                    ToastUtils.instance().showTextToast(
                            R.string.network_not_available);
                }

                break;

        }
    }

    /**
     * 第一级复制评论文本内容
     *
     * @param childMax    所有的条目数量
     * @param gorup       第几条
     * @param replyTag    回复人的昵称
     * @param mySelfPress 是否是自己评论的
     */
    public void copyUserComment(final int childMax,
            final int gorup, final String replyTag, Boolean mySelfPress) {

        // While the keyboard is collapsed with the bar open, the call only closes the bar and
        // shows no dialog.
        if (mIsHideKeyBorad) {
            HideInputManager();
        } else {
            // Dialog with reply, copy and report actions, 10 pixels narrower than the configured
            // screen width.
            mPromptDialog = new Dialog(mAppContext,
                    R.style.person_info_dialog);
            mPromptDialog.setContentView(R.layout.communitycommentselect);
            WindowManager.LayoutParams params = mPromptDialog.getWindow()
                    .getAttributes();
            params.width = VivaApplication.config.getWidth() - 10;
            mPromptDialog.getWindow().setAttributes(
                    params);
            final TextView mycomment = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentreplyTextView);
            TextView copy = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentcopyTextView);
            TextView report = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentreportTextView);
            // For the user's own comment only copy remains; reply and report are hidden.
            if (mySelfPress) {
                mycomment.setVisibility(View.GONE);
                report.setVisibility(View.GONE);
            }

            if (VivaApplication.config.isNightMode()) {

                mycomment.setTextColor(mAppContext.getResources().getColor(
                        R.color.color_f3f3f3));
                mycomment
                        .setBackgroundResource(R.drawable.me_person_info_night);

                copy.setTextColor(mAppContext.getResources().getColor(
                        R.color.color_f3f3f3));
                copy.setBackgroundResource(R.drawable.me_person_info_night);

                report.setTextColor(mAppContext.getResources().getColor(
                        R.color.color_f3f3f3));
                report.setBackgroundResource(R.drawable.me_person_info_night);

            }

            copy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each action dismisses and drops the dialog first, so mPromptDialog is null
                    // once an action runs.
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }

                    // API 11 and later use the ClipData clipboard; older versions fall back to
                    // android.text.ClipboardManager.
                    if (Build.VERSION.SDK_INT >= 11) {
                        ClipboardManager cmb = (ClipboardManager) mAppContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the text of the post at index gorup in allsa.
                        cmb.setPrimaryClip(ClipData.newPlainText("simple text",
                                allsa.get(gorup).getCommentObject()
                                        .getContent()));
                    } else {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) mAppContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(allsa.get(gorup).getCommentObject()
                                .getContent());
                    }
                    ToastUtils.instance().showTextToast(mAppContext,
                            R.string.copy_line);

                }
            });

            mycomment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    // Replies to the post itself through the post-level showInput, passing its
                    // message id, tag id, author nickname and object type.
                    showInput(childMax, gorup, allsa.get(gorup).getCommentObject()
                                    .getCommunityMessageId(), replyTag,
                            allsa.get(gorup).getCommentObject()
                                    .getTagId(), allsa.get(gorup)
                                    .getCommunityUser().getNickName(),
                            allsa.get(gorup).getCommentObject()
                                    .getObjectType());

                }

            });

            report.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    // Reports the post with an empty second-level id and the post's object id.
                    Bundle params = new Bundle();
                    params.putString("report_comment_id",
                            allsa.get(gorup).getCommentObject()
                                    .getCommunityMessageId());
                    params.putString("report_second_comment_id", "");
                    ReportActivity.invoke(mAppContext, params,
                            allsa.get(gorup).getCommentObject()
                                    .getObjectId());
                }
            });
            mPromptDialog.show();
        }

    }

    /**
     * 第二级复制评论文本内容
     *
     * @param childMax    二级列表的位置
     * @param gorup       第几条
     * @param tag         回复人的昵称
     * @param userNAME    被评人的昵称
     * @param userUID     被评人的ID
     * @param mShareID    二级评论的ID
     * @param mShareId    二级评论的社区ID
     * @param copyString  要复制的文本
     * @param mySelfPress 是否是自己评论的
     */
    public void copyUserComment(final int childMax,
            final int gorup, final String tag, final String userNAME,
            final int userUID, final String mShareID,
            final String mShareId,
            final String copyString, Boolean mySelfPress) {

        // Same early close as the post-level variant.
        if (mIsHideKeyBorad) {
            HideInputManager();
        } else {
            mPromptDialog = new Dialog(mAppContext,
                    R.style.person_info_dialog);
            mPromptDialog.setContentView(R.layout.communitycommentselect);
            WindowManager.LayoutParams params = mPromptDialog.getWindow()
                    .getAttributes();
            params.width = VivaApplication.config.getWidth() - 10;
            mPromptDialog.getWindow().setAttributes(
                    params);
            final TextView mycomment = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentreplyTextView);
            TextView copy = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentcopyTextView);
            TextView report = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentreportTextView);
            if (mySelfPress) {
                mycomment.setVisibility(View.GONE);
                report.setVisibility(View.GONE);
            }

            if (VivaApplication.config.isNightMode()) {

                mycomment.setTextColor(mAppContext.getResources().getColor(
                        R.color.color_f3f3f3));
                mycomment
                        .setBackgroundResource(R.drawable.me_person_info_night);

                copy.setTextColor(mAppContext.getResources().getColor(
                        R.color.color_f3f3f3));
                copy.setBackgroundResource(R.drawable.me_person_info_night);

                report.setTextColor(mAppContext.getResources().getColor(
                        R.color.color_f3f3f3));
                report.setBackgroundResource(R.drawable.me_person_info_night);

            }

            copy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }

                    // Copies copyString, the text the caller supplied, rather than reading it from
                    // allsa.
                    if (Build.VERSION.SDK_INT >= 11) {
                        ClipboardManager cmb = (ClipboardManager) mAppContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("simple text",
                                copyString));
                    } else {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) mAppContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(copyString);
                    }
                    ToastUtils.instance().showTextToast(mAppContext,
                            R.string.copy_line);

                }
            });

            mycomment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }

                    // Routes to the comment-level showInput: tag becomes the replier name,
                    // userNAME the target name, userUID the target id, mShareID the comment id,
                    // and the post's message id the share id.
                    showInput(childMax, gorup, tag,
                            userNAME, userUID, mShareID, allsa.get(gorup)
                                    .getCommentObject()
                                    .getCommunityMessageId(), mShareId,
                            allsa.get(gorup).getCommentObject()
                                    .getObjectType());
                }
            });

            report.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    Bundle params = new Bundle();
                    params.putString("report_comment_id",
                            allsa.get(gorup).getCommentObject()
                                    .getCommunityMessageId());
                    // The second-level id is read from the post's comment list at childMax, so
                    // childMax must be a valid index into that list.
                    params.putString("report_second_comment_id",
                            allsa.get(gorup).getCommunityCommentInfo()
                                    .getCommentList().get(childMax)
                                    .getCommunityCommentId());
                    ReportActivity
                            .invoke(mAppContext, params,
                                    allsa.get(gorup).getCommentObject()
                                            .getObjectId());
                }
            });
            mPromptDialog.show();
        }

    }

    /**
     * Posts the reply in the background behind a loading dialog and, on success, puts the new
     * comment at the top of the target post in allsa. Reply fields such as commentID, communityID,
     * nikeName and userID are read when the task runs, not when it is built.
     */
    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
        long commitTime;
        private String commentContent;
        private DialogFragment dialog;

        public CommitTask(String commentContent) {
            this.commentContent = commentContent;
        }

        @Override
        protected void onPreExecute() {
            commitTime = System.currentTimeMillis();
            // Loading dialog shown through the fragment manager before the request starts.
            dialog = AppUtil.showLoadingDialog(getFragmentManager());
        }

        @Override
        protected Result<String> doInBackground(Void... params) {
            // Comment-level replies pass 3 plus the target user id, name and comment id;
            // post-level replies pass 2 with 0 and empty strings in those places.
            if (commentID == 2) {
                return new HttpHelper().commitComment(communityID, mObjectType + "", nikeName, commentContent, "", "", "", "", 3, communityID, userID, userNAME, communityCommentId);
            }

            return new HttpHelper().commitComment(communityID, mObjectType + "", nikeName, commentContent, "", "", "", "", 2, communityID, 0, "", "");
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            if (dialog != null) {
                // dismissAllowingStateLoss lets the dialog close even after the fragment's state
                // has been saved.
                dialog.dismissAllowingStateLoss();
            }
            // Code 0: the bar closes, the draft file is cleared, and the target post is rebuilt
            // locally instead of being refetched.
            if (result != null && result.getCode() == 0) {
                HideInputManager();

                if (commentID == 2) {
                    getActivity()
                            .getSharedPreferences(MAGSHOWTWO, Context.MODE_PRIVATE).edit().clear()
                            .commit();
                } else {
                    getActivity().getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }

                CommunitySquareAllModel csal = new CommunitySquareAllModel();
                CommunityCommentInfo cci = new CommunityCommentInfo();
                List<CommentList> clist = new ArrayList<CommentList>();
                CommentList cl = new CommentList();
                cl.setNickName(nikeName);
                cl.setCommunityCommentId(communityID);
                // The field still holds the sent text here because it is emptied only at the end
                // of this branch.
                cl.setCommentContent(mComment_Edit.getText().toString());
                cl.setUid(Login.getLoginId(VivaApplication.getAppContext()));
                cl.setReplyName(userNAME);
                cl.setReplyUid(userID);
                // Grade is commentID + 1, so 2 for a post reply and 3 for a comment reply.
                cl.setGrade(commentID + 1);
                clist = allsa.get(mPos).getCommunityCommentInfo()
                        .getCommentList();
                // With more than nine entries the one at index 9 is removed before the new one
                // goes in front, so a list of 10 stays 10, while a list of 4 becomes 5.
                if (clist.size() > 9) {
                    clist.remove(9);
                }
                clist.add(0, cl);
                cci.setCommentList(clist);
                // The count is the old count plus one, independent of how many entries the list
                // keeps.
                cci.setCommentCount(allsa.get(mPos)
                        .getCommunityCommentInfo().getCommentCount() + 1);
                // A fresh model copies the old post, author and like info and takes the new
                // comment info.
                csal.setCommentObject(allsa.get(mPos).getCommentObject());
                csal.setCommunityUser(allsa.get(mPos)
                        .getCommunityUser());
                csal.setLikeInfo(allsa.get(mPos)
                        .getLikeInfo());
                csal.setCommunityCommentInfo(cci);
                // Remove then add at the same index keeps all other posts in order.
                allsa.remove(mPos);
                allsa.add(mPos, csal);
                ad.notifyDataSetChanged();
                // Emptying the field fires afterTextChanged; HideInputManager has set mHideInput,
                // so no empty draft is saved and the button returns to its inactive look.
                mComment_Edit.setText("");

            } else if (result != null && result.getCode() == -1605) {
                // Code -1605 closes the bar, clears the draft file and shows its own message;
                // -1611 and -1609 below do the same with other messages.
                HideInputManager();
                if (commentID == 2) {
                    getActivity()
                            .getSharedPreferences(MAGSHOWTWO, Context.MODE_PRIVATE).edit()
                            .clear().commit();
                } else {
                    getActivity()
                            .getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
                ToastUtils.instance().showTextToast(R.string.commentbanned);

            } else if (result != null && result.getCode() == -1611) {
                HideInputManager();
                if (commentID == 2) {
                    getActivity()
                            .getSharedPreferences(MAGSHOWTWO, Context.MODE_PRIVATE).edit()
                            .clear().commit();
                } else {
                    getActivity()
                            .getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
                ToastUtils.instance().showTextToast(R.string.commentcannot);

            } else if (result != null && result.getCode() == -1609) {
                HideInputManager();
                if (commentID == 2) {
                    getActivity()
                            .getSharedPreferences(MAGSHOWTWO, Context.MODE_PRIVATE).edit()
                            .clear().commit();
                } else {
                    getActivity()
                            .getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
                ToastUtils.instance().showTextToast(R.string.magshow_cannot_fire);

            } else {
                // Any other code or a null result leaves the bar and draft in place, so the text
                // can be sent again.
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }

        }

    }

    public class RestoreBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the load-more footer so the refetch can add it again without a duplicate,
            // then starts page one.
            if (mFootView != null) {
                listView.removeFooterView(mFootView);
            }

            { // 网络请求第一页数据
                AppUtil.startTask(new MyHttpTask());
            }
        }
    }

    /**
     * Fetches posts older than ot and appends them to allsa in place.
     */
    public class MyLoadMoreHttpTask extends
            AsyncTask<Object, Void, Result<CommunityMessageList>> {

        @Override
        protected Result<CommunityMessageList> doInBackground(
                Object... params) {
            // ot comes from the previous response; the second timestamp stays 0 as in the
            // first-page request.
            return new HttpHelper().getCommunityMagShow(ot, 0, userType, userUid);
        }

        @Override
        protected void onPostExecute(
                Result<CommunityMessageList> result) {

            // A success with a nonzero old timestamp and posts appends them and advances ot; an
            // empty list or a zero timestamp only resets the footer; failure also shows a toast.
            if (result != null && result.getData() != null
                    && result.getCode() == 0
                    && result.getData().getOldTimeStamp() != 0) {

                if (result.getData().getCommunitySquareAllModels() != null
                        && result.getData().getCommunitySquareAllModels()
                        .size() > 0) {
                    // 加载成功
                    ot = result.getData().getOldTimeStamp();
                    // Appends to allsa, the list the current adapter was built with, then notifies
                    // it.
                    allsa.addAll(result.getData()
                            .getCommunitySquareAllModels());
                    ad.notifyDataSetChanged();
                    // Newly added groups start collapsed, so every group is expanded again.
                    for (int w = 0; w < ad.getGroupCount(); w++) {
                        listView.expandGroup(w);
                    }
                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);

                } else if (result.getData().getCommunitySquareAllModels() != null
                        && result.getData().getCommunitySquareAllModels()
                        .size() <= 0) {
                    // 加载完毕
                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);
                }
            } else if (result != null && result.getCode() == 0) {
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
            } else {
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(
                        R.string.network_disable);
            }
            // Re-enabled in every branch so the next stop at the bottom can request again.
            enableLoad = true;
        }
    }

    /**
     * Fetches the first page with both timestamps 0 and rebuilds the list and its footer from it;
     * used at start, on retry and on broadcast.
     */
    class MyHttpTask extends
            AsyncTask<String, Void, Result<CommunityMessageList>> {

        @Override
        protected Result<CommunityMessageList> doInBackground(
                String... params) {
            return new HttpHelper().getCommunityMagShow(0, 0, userType, userUid);
        }

        @Override
        protected void onPostExecute(
                Result<CommunityMessageList> result) {
            // mAppContext is null until onAttach has run; in that case the result is dropped.
            if (mAppContext == null) {
                return;
            }
            // 网络请求结束
            if (result != null && result.getData() != null
                    && result.getCode() == 0) {
                // 请求成功
                ot = result.getData().getOldTimeStamp();
                nt = result.getData().getNewTimeStamp();
                mProgressView.setVisibility(View.GONE);
                enableLoad = true;

                // Footers from earlier loads are removed before the right one for this result is
                // chosen.
                if (errorView != null) {
                    listView.removeFooterView(errorView);
                }
                if (nullView != null) {
                    listView.removeFooterView(nullView);
                }
                if (noView != null) {
                    listView.removeFooterView(noView);
                }

                CommunityMessageList cml = new CommunityMessageList();
                cml = result.getData();

                // Empty page: the current list is cleared, noView is shown as footer and the
                // method returns, leaving isFinish and the adapter as they were.
                if (cml.getCommunitySquareAllModels().size() <= 0) {
                    allsa.clear();
                    ad.notifyDataSetChanged();

                    noView = LayoutInflater.from(mAppContext).inflate(
                            R.layout.community_magshow_null_layout,
                            null, false);

                    ImageView null_imag = (ImageView) noView
                            .findViewById(R.id.image_empty);
                    //空内容图片
                    ImageView null_timagtatus = (ImageView) noView.findViewById(R.id.ta_image_empty);
                    //空内容文案
                    TextView null_textview = (TextView) noView
                            .findViewById(R.id.text_empty);

                    //跳转按钮
                    Button community_friends_to_botton = (Button) noView.findViewById(R.id.community_friends_to_botton);

                    // userType 1 shows the variant with its own image and text and no create
                    // button; other types get the create button wired to onClick.
                    if (userType == 1) {

                        null_imag.setVisibility(View.GONE);
                        null_timagtatus.setVisibility(View.VISIBLE);
                        null_textview.setText(R.string.community_tamagshow_null_values);
                        community_friends_to_botton.setVisibility(View.GONE);

                    } else {
                        null_imag.setVisibility(View.VISIBLE);
                        null_timagtatus.setVisibility(View.GONE);
                        null_textview.setText(R.string.community_magshow_null_values);
                        community_friends_to_botton.setVisibility(View.VISIBLE);
                        community_friends_to_botton.setText("立即创建");
                        community_friends_to_botton
                                .setOnClickListener(CommunityMagShowFragement.this);
                    }
                    // Bottom padding stretches the empty view to the screen. E.g. screen height
                    // 1920, view 400, min header 300, density 3: 1920 - 400 - 300 - 60 = 1160.
                    // getResources needs an attached fragment, hence isAdded.
                    if (isAdded()) {
                        noView.measure(0, 0);
                        int viewHeight = noView.getMeasuredHeight(); // noView高度
                        int height = (int) (VivaApplication.config
                                .getHeight() - viewHeight
                                - getResources().getDimension(
                                R.dimen.min_header_height) - 20
                                * VivaApplication.config.getDensity());
                        noView.setPadding(0, 0, 0, height);
                    }
                    listView.addFooterView(noView);
                    return;
                } else {
                    // A nonempty page re-enables load-more detection; a short page sets isFinish
                    // true again below.
                    isFinish = false;

                }

                // The server list becomes allsa with a new adapter; later in-place changes from
                // load-more and CommitTask go to this list.
                allsa = cml.getCommunitySquareAllModels();
                ad = new CommunitySquareAdapter(mAppContext,
                        CommunityMagShowFragement.this, allsa);
                listView.setAdapter(ad);

                for (int w = 0; w < ad.getGroupCount(); w++) {
                    listView.expandGroup(w);
                }

                // Fewer than eight posts: no load-more footer, a padding footer when myHight
                // reports spare screen height, and isFinish set so scrolling never requests more.
                if (allsa.size() > 0 && allsa.size() < 8) {
                    listView.removeFooterView(mFootView); // 删除底部加载更多提醒
                    ad.notifyDataSetChanged();

                    int hight = myHight();
                    if (hight > 0) {

                        // Invisible footer whose bottom padding of hight pixels makes rows, header
                        // and blank space add up to the screen height used in myHight.
                        nullView = LayoutInflater.from(mAppContext).inflate(
                                R.layout.community_tahomepage_null_layout,
                                null, false);
                        nullView.findViewById(
                                R.id.community_homepage_null).setVisibility(
                                View.GONE);

                        nullView.measure(0, 0);
                        nullView.setVisibility(View.INVISIBLE);
                        nullView.setPadding(0, 0, 0, hight);

                        listView.addFooterView(nullView);
                    }

                    isFinish = true;
                } else {
                    // Eight or more posts: the load-more footer is shown and isFinish stays false.
                    listView.addFooterView(mFootView);
                }
                return;

            } else {
                // Failure: the spinner goes away and an existing error footer is shown again.
                mProgressView.setVisibility(View.GONE);
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }

                // Only a failure while enableLoad is true builds and adds an error footer;
                // clearing enableLoad prevents a second one and blocks load-more until a later
                // success.
                if (enableLoad) {
                    enableLoad = false;
                    errorView = LayoutInflater.from(mAppContext).inflate(
                            R.layout.net_connection_failed, null, false);
                    if (isAdded()) {
                        errorView.measure(0, 0);
                        int viewHeight = errorView.getMeasuredHeight(); // errorView高度
                        int height = (int) (VivaApplication.config
                                .getHeight() - viewHeight
                                - getResources().getDimension(
                                R.dimen.min_header_height) - 20
                                * VivaApplication.config.getDensity());
                        errorView.setPadding(0, 0, 0, height);
                    }

                    netConnectionFailedImg = (ImageView) errorView
                            .findViewById(R.id.discover_net_error_image);
                    netReflushText = (TextView) errorView
                            .findViewById(R.id.discover_net_error_flush_text);
                    // The image and the text both retry through onClick.
                    netConnectionFailedImg.setOnClickListener(CommunityMagShowFragement.this);

                    netReflushText.setOnClickListener(CommunityMagShowFragement.this);

                    listView.addFooterView(errorView);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Consumes no message; mHandler is used only for postDelayed runnables.
        return false;
    }

    /**
     * 回复评论的提示框
     *
     * @param gorup 第几条
     * @param i     二级列表的位置，-1表示回复第一级
     */
    private void replyUserComment(final int gorup, final int i) {
        // Asks before moving the bar to a new target when text is already typed. The dialog's copy
        // TextView is relabelled as a reply to userNAME, and tapping it reopens the bar on the
        // target now stored in the shared fields.
        mPromptDialog = new Dialog(taCommunityActivity,
                R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams params = mPromptDialog.getWindow()
                .getAttributes();
        params.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(params);
        TextView mycomment = (TextView) mPromptDialog
                .findViewById(R.id.communitycommentcopyTextView);
        if (VivaApplication.config.isNightMode()) {

            mycomment.setTextColor(getResources().getColor(R.color.color_f3f3f3));
            mycomment.setBackgroundResource(R.drawable.me_person_info_night);
        }

        mycomment.setText("回复" + userNAME + ":");
        mPromptDialog.findViewById(R.id.communitycommentcopyTextView)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mPromptDialog != null) {
                            mPromptDialog.dismiss();
                            mPromptDialog = null;
                        }

                        taCommunityActivity.setCanBack(false);

                        // selNum of 0 or less opens the bar and keyboard without touching the
                        // list, then returns.
                        if (selNum <= 0) {

                            input_layout.setVisibility(View.VISIBLE);
                            mComment_Edit.requestFocus();

                            String aString;
                            // The draft source follows commentID: MAGSHOWTWO by twoID for comment
                            // replies, MAGSHOW by communityID otherwise.
                            if (commentID == 2) {
                                aString = getActivity()
                                        .getSharedPreferences(MAGSHOWTWO, Context.MODE_PRIVATE)
                                        .getString(twoID, null);

                            } else {
                                aString = getActivity()
                                        .getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE)
                                        .getString(communityID, null);
                            }
                            if (!TextUtils.isEmpty(aString)) {

                                mComment_Edit.setText(aString);
                                mComment_Edit.setSelection(aString.length());
                            } else {
                                mComment_Edit.setHint("回复" + userNAME + ":");
                                mHideInput = true;
                                mComment_Edit.setText("");
                                mComment_Edit.setSelection(0);
                            }

                            if (!mIsHideKeyBorad) {
                                InputMethodManager imm = (InputMethodManager) mAppContext
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(
                                        0,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            mInputShow = true;
                            // Records the opened target in clickThree for comment replies or
                            // clickTwo for post replies, so a second tap on it closes the bar.
                            if (commentID == 2) {
                                clickThree = twoID;
                            } else {
                                clickTwo = communityID;
                            }
                            return;
                        }

                        listView.setAdapter(ad);

                        for (int w = 0; w < ad.getGroupCount(); w++) {
                            listView.expandGroup(w);
                        }

                        // -1 selects the post's first child; otherwise child i, which the
                        // comment-level caller has already shifted by one.
                        if (i == -1) {
                            listView.setSelectedChild(gorup, 0, true);
                            // Same scroll offsets as in showInput, computed once the selection is
                            // processed.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    float h = mAppContext.getResources().getDimension(
                                            R.dimen.top_bar_height);

                                    if (!mIsHideKeyBorad) {

                                        scrollVertical(
                                                listView,
                                                getActivity(),
                                                (int) (-keyboardHeight
                                                        + comment_menu.getMeasuredHeight()
                                                        + mTop + mTop - h));

                                    } else {
                                        scrollVertical(listView, getActivity(),
                                                (int) (-keyboardHeight + h));
                                    }
                                }
                            });
                        } else {
                            listView.setSelectedChild(gorup, i, true);

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    float h = mAppContext.getResources().getDimension(R.dimen.top_bar_height);

                                    if (!mIsHideKeyBorad) {

                                        scrollVertical(
                                                listView,
                                                getActivity(),
                                                (int) (-keyboardHeight
                                                        + comment_menu.getMeasuredHeight()
                                                        + mTop + mTop - h));

                                    } else {
                                        scrollVertical(listView, getActivity(),
                                                (int) (-keyboardHeight + h));
                                    }
                                }
                            });
                        }
                        input_layout.setVisibility(View.VISIBLE);
                        mComment_Edit.requestFocus();

                        String aString;
                        if (commentID == 2) {
                            aString = getActivity()
                                    .getSharedPreferences(MAGSHOWTWO, Context.MODE_PRIVATE)
                                    .getString(twoID, null);

                        } else {
                            aString = getActivity()
                                    .getSharedPreferences(MAGSHOW, Context.MODE_PRIVATE)
                                    .getString(communityID, null);
                        }
                        if (!TextUtils.isEmpty(aString)) {

                            mComment_Edit.setText(aString);
                            mComment_Edit.setSelection(aString.length());
                        } else {
                            mComment_Edit.setHint("回复" + userNAME + ":");
                            mComment_Edit.setText("");
                            mComment_Edit.setSelection(0);
                        }
                        if (!mIsHideKeyBorad) {
                            InputMethodManager imm = (InputMethodManager) mAppContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        mInputShow = true;
                        if (commentID == 2) {
                            clickThree = twoID;
                        } else {
                            clickTwo = communityID;
                        }
                    }

                });

        mPromptDialog.show();
    }

    /**
     * 上拉滑动listview
     */
    public void scrollVertical(ListView listView, Activity aty, int i) {
        // Scrolls the list by passing -i as both deltas to AbsListView's non-public
        // trackMotionScroll, e.g. i = -656 passes 656. If the method is not found the call does
        // nothing; invocation errors are printed and ignored.
        if (listView == null) {
            return;
        }
        Method method;
        method = getDeclaredMethod(listView, "trackMotionScroll",
                int.class, int.class);
        if (method == null) {
            return;
        }
        // setAccessible is needed because the target method is not public.
        method.setAccessible(true);
        try {
            method.invoke(listView, -i, -i);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static Method getDeclaredMethod(Object object, String methodName,
            Class<?>... parameterTypes) {
        Method method = null;

        // Walks from the object's class up through its superclasses and returns the first declared
        // method with this name and parameter types, non-public ones included, since
        // getDeclaredMethod ignores inherited members. Object itself is never searched; null when
        // nothing matches.
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz
                .getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                // 这里甚么都不用做！并且特别注意等于Object的时候退出！

            }
        }

        return null;
    }

    /**
     * ListView中空一块聊天区域高度
     *
     * @return
     */
    private int myHight() {

        // Measures every group row and all its children without constraints and returns screen
        // height minus their sum, the min header height and 20 dp. E.g. 1920 - 1200 - 300 - 60 =
        // 360 at density 3. A result of 0 or less means the rows fill the screen and the caller
        // adds no footer.
        int g = ad.getGroupCount(); // 得到父item个数
        int totalHeight = 0;
        for (int i = 0; i < g; i++) { // 计算所有花费评论的高度
            int childHight = 0;
            View childView;
            for (int a = 0; a < ad.getChildrenCount(i); a++) {
                // Rows are built fresh from the adapter without a convertView, only to be
                // measured.
                childView = ad.getChildView(i, a, true, null, listView);
                childView.measure(0, 0);
                childHight += childView.getMeasuredHeight();
            }
            View parentView = ad.getGroupView(i, true, null, listView);
            parentView.measure(0, 0);
            totalHeight += parentView.getMeasuredHeight() + childHight;
        }

        // Resources need an attached fragment; when detached the header height counts as 0.
        float topH = isAdded() ? getResources().getDimension(
                R.dimen.min_header_height) : 0;

        int Hight = (int) (VivaApplication.config.getHeight() - totalHeight
                - topH - 20 * VivaApplication.config.getDensity());

        return Hight;
    }


}
