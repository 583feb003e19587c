/*
 * Implements the bottom comment input bar hosted by screens such as article, picture, comic,
 * video, topic and live-detail activities. Child views are looked up in onFinishInflate, and
 * callers then configure the bar through setData or setTopicData and later setters such as
 * setGrade, setUid and setThreeCommentUid. Focus changes on the edit box drive draft persistence:
 * gaining focus restores a draft through getCommentMessage, and losing focus writes it back
 * through saveCommentMessage. The SharedPreferences file and key are chosen from the hosting
 * Context type, mGrade, whether a TopicArticleAllComment fragment is set, and the stored uids. A
 * keyboard-state listener resets the bar when the soft keyboard hides. Image attachment starts in
 * takePhoto or pickPhoto, whose results the host must forward to onActivityResult, which loads a
 * thumbnail and sets isAddImage.
 */
package viva.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.LoadImgActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.topic.TopicArticleAllComment;
import viva.reader.liveroom.LiveDetailActivity;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.VivaGeneralUtil;

/**
 * 底部的输入框栏
 */
public class ArticleCommentBar extends RelativeLayout implements View.OnClickListener{

    /**
     * Root layout that reports soft-keyboard state changes; the listener installed by
     * setOnKeyboardStateChangedListener treats -2 as hidden and -3 as shown.
     */
    private KeyboardListenRelativeLayout comment_menu;
    /**
     * Shows the comment count, the default text when the count is zero, or the label "发送" on topic
     * screens.
     */
    private TextView mComment_Count;
    /**
     * Container for the count; it is swapped with mComment_Comment, shown while the edit box is
     * unfocused and hidden while it has focus, except on LiveDetailActivity where it stays hidden.
     */
    private RelativeLayout mComment_Count_l;
    private TextView mComment_Comment;
    private ImageView mComment_Add_Image;
    private ImageView mComment_Clear_Image;
    private EditText mComment_Edit;
    private LinearLayout operationMenu;
    private ImageView openPhoto, openCamera;
    /**
     * Draft store for first-level comments. Outside TopicContentActivity the key is mArticleId;
     * inside TopicContentActivity without a fragment the key is the grade string "1". Every save
     * clears the file first, so it holds at most one draft.
     */
    private static final String PREF_EDIT = "article_pref_edit";
    /** 二级评论sp */
    private static final String PREF_TOPIC_TWO_EDIT = "topic_article_two_pref_edit";
    /** 三级评论sp 如果topic为null */
    private static final String PREF_TOPIC_THREE_EDIT = "topic_article_three_pref_edit";
    /** 二级评论sp TopicArticleAllComment */
    private static final String PREF_TOPIC_FRAGMENT_TWO_EDIT = "topic_article_fragment_two_pref_edit";
    /** TopicArticleAllComment三级评论sp*/
    private static final String PREF_TOPIC_FRAGMENT_THREE_EDIT = "topic_article_fragment_three_pref_edit";

    /**
     * True while the soft keyboard is reported shown (set on state -3, cleared on -2).
     * showSoftInput does nothing while it is true, and both hide methods act only while it is
     * true.
     */
    private boolean mIsHideKeyBorad = false;
    /**
     * Initial value read from the global config; setData and setTopicData overwrite it.
     */
    private boolean isNight = VivaApplication.config.isNightMode();
    private String mArticleId;
    private int count;
    /**
     * Index into white_layout and black_layout. It must stay in 0..3 because each array has four
     * entries.
     */
    private int location = 0;
    /**
     * Day and night drawables for the edit box, the count container and the inactive send button,
     * both indexed by location.
     */
    private static final int[] white_layout = { R.drawable.comment_send_day_one,
            R.drawable.comment_send_day_two, R.drawable.comment_send_day_three, R.drawable.comment_send_day_four };
    private static final int[] black_layout = { R.drawable.comment_send_night_one,
            R.drawable.comment_send_night_two, R.drawable.comment_send_night_three, R.drawable.comment_send_night_four };
    private CommentOnClickListener onclickListener;
    private HideInputManagerListener onListener;
    /**
     * Set to true by setImageBitmap once a thumbnail is loaded. While true, the send button takes
     * its active style even when the text is empty.
     */
    private boolean isAddImage = false;
    /** 回复状态提示 */
    private boolean isReply = false;
    /**
     * Either a new file created by takePhoto for the camera to write into, or the path picked from
     * LoadImgActivity; isPickedPhoto tells which.
     */
    private File cameraTempFile = null;
    /** cameraTempFile 指向相册中选取的原图，不可删除 */
    private boolean isPickedPhoto = false;
    /**
     * Request codes passed to startActivityForResult; onActivityResult matches on them, so the
     * host activity must forward its results here.
     */
    private final int SELECT_PIC_BY_TACK_PHOTO = 2001;
    private final int SELECT_PIC_BY_PICK_PHOTO = 2002;
    private Random random = new Random();
    /**
     * Created fresh by pickPhoto and filled in onActivityResult, so a pick result is only handled
     * after pickPhoto has run on this instance.
     */
    private ArrayList<String> list;
    private Context context;
    private EditInputFocusListener editInputFocusListener;
    /**
     * Looked up by id in onFinishInflate and then given match_parent width and wrap_content
     * height.
     */
    private ArticleCommentBar bar;
    /**
     * Set when the keyboard shows. The hide handler runs only while it is true, so repeated hide
     * events after the first are ignored.
     */
    boolean isHide = false;
    /** 评论等级  1为一级2为二级3为三级*/
    int mGrade = -1;
    /** 二级评论判断 记录一级评论uid TopicArticleAllComment*/
    String fragmentUid = "";
    /** 二级评论判断 记录一级评论uid */
    String uid = "";
    /** 三级评论判断 记录二级评论uid TopicArticleAllComment*/
    String threeUid = "";

    /*========= 非-TopicArticleAllComment 属性开始 =========*/
    /** 二级评论判断 记录一级评论uid */
    String oneUid = "";
    /** 三级评论判断 记录一级评论uid */
    String oneCommentUid = "";
    /** 三级评论判断 记录二级评论uid */
    String twoCommentUid = "";
    /*========= 非-TopicArticleAllComment 属性结束 =========*/

    TopicArticleAllComment fragment = null;

    /**
     * Keeps the inflating context so the focus listener can act before setData supplies the
     * hosting context.
     */
    public ArticleCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ArticleCommentBar(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout preview has none of the app's runtime state, so only the base view is drawn
        // there.
        if (isInEditMode()) {
            return;
        }
        bar = (ArticleCommentBar) findViewById(R.id.article_comment_bar);
        mComment_Count = (TextView) findViewById(R.id.comment_menu_commit_num);
        mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
        mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
        mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
        comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
        mComment_Add_Image = (ImageView) findViewById(R.id.comment_add_image);
        mComment_Clear_Image = (ImageView) findViewById(R.id.comment_clear_image);
        bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        operationMenu = (LinearLayout) findViewById(R.id.ll_operation_menu);
        openPhoto = (ImageView) findViewById(R.id.open_photo_button);
        openCamera = (ImageView) findViewById(R.id.open_camera_button);
        openPhoto.setOnClickListener(this);
        openCamera.setOnClickListener(this);

        // Long-click is disabled while unfocused; the keyboard-shown handler turns it back on.
        mComment_Edit.setLongClickable(false);

        versionSDKINT();

        setOnKeyboardStateChangedListener();
        mComment_Add_Image.setImageResource(R.drawable.live_detail_add_pic);
        mComment_Count_l.setOnClickListener(this);
        mComment_Comment.setOnClickListener(this);
        mComment_Add_Image.setOnClickListener(this);
        mComment_Clear_Image.setOnClickListener(this);

        // Recomputes the send-button style after every edit, so it turns active as soon as
        // non-blank text appears.
        mComment_Edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isHaveTextChangeBg(isNight, location, s.toString().trim().isEmpty());
            }
        });

        mComment_Edit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (context == null)
                    return;
                // Both picture screens are told about the focus change by a broadcast with action
                // "eidtext_hasfoucs" and a boolean "hasFocus" extra.
                if (context instanceof PictureActivity) {
                    Intent intent = new Intent();
                    intent.putExtra("hasFocus", hasFocus);
                    intent.setAction("eidtext_hasfoucs");
                    context.sendBroadcast(intent);
                }
                if (context instanceof ComicPictureActivity) {
                    Intent intent = new Intent();
                    intent.putExtra("hasFocus", hasFocus);
                    intent.setAction("eidtext_hasfoucs");
                    context.sendBroadcast(intent);
                }
                // On focus, the send button replaces the count, the stored draft is restored
                // before the style is computed, and the keyboard is requested only if it is not
                // already up.
                if (hasFocus) { //点击输入框
                    mComment_Count_l.setVisibility(View.GONE);
                    mComment_Comment.setVisibility(View.VISIBLE);
                    getCommentMessage(context);
                    if (context instanceof LiveDetailActivity) {
                        // On LiveDetailActivity this requires setEditInputFocusListener to have
                        // been called before the box can gain focus.
                        editInputFocusListener.changeTab();
                        isHaveTextChangeBg(isNight, location, mComment_Edit.getText().toString().trim().isEmpty());
                    } else {
                        isHaveTextChangeBg(isNight, location, mComment_Edit.getText().toString().trim().isEmpty());
                    }
                    if (!mIsHideKeyBorad) {
                        showSoftInput();
                    }
                } else {
                    // The draft is saved first, while the text is still in the box. The
                    // keyboard-hide handler clears focus before emptying the text, which relies on
                    // this order.
                    saveCommentMessage(context);
                    setCommentCount(count, isNight);
                    if (context instanceof LiveDetailActivity) {
                        mComment_Count_l.setVisibility(View.GONE);
                        mComment_Comment.setVisibility(View.VISIBLE);
                        // An image or reply in progress keeps its current hint, so only an idle
                        // bar gets the default live hint back.
                        if (!isAddImage && !isReply) {
                            mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
                        }
                    } else {
                        mComment_Count_l.setVisibility(View.VISIBLE);
                        mComment_Comment.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * 保存评论信息 记录数据
     * @param context
     */
    private void saveCommentMessage(Context context) {

        //一级评论
        if (context instanceof TopicContentActivity == false) {
            // Non-topic path: the file is cleared and the text is stored under the article id. An
            // empty box therefore leaves the file empty. Example: a draft for article A followed
            // by a draft for article B keeps only B.
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE).edit();
            editor.clear();
            String text = mComment_Edit.getText().toString();
            if (TextUtils.isEmpty(text) == false) {
                editor.putString(mArticleId, text);
            }
            editor.commit();

        //TopicArticleAllComment
        } else if (context instanceof TopicContentActivity && mGrade == 2 && fragment != null ) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT, Context.MODE_PRIVATE).edit();
            editor.clear();
            String text = mComment_Edit.getText().toString();
            if (TextUtils.isEmpty(text) == false) {
                editor.putString(mGrade + "", text);
            }
            editor.commit();
        } else if (context instanceof TopicContentActivity && mGrade == 3 && fragment != null && !TextUtils.isEmpty(fragmentUid)){
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT, Context.MODE_PRIVATE).edit();
            editor.clear();
            String text = mComment_Edit.getText().toString();
            if (TextUtils.isEmpty(text) == false) {
                editor.putString(uid, text);
                editor.commit();
            }

        } //非-TopicArticleAllComment
        else if (context instanceof TopicContentActivity && mGrade == 1 && fragment == null ) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE).edit();
            editor.clear();
            String text = mComment_Edit.getText().toString();
            if (TextUtils.isEmpty(text) == false) {
                editor.putString(mGrade + "", text);
            }
            editor.commit();
        } else if (context instanceof TopicContentActivity && mGrade == 2 && fragment == null ) {
            // Grade 2 without a fragment: oneUid names the comment the stored draft belongs to.
            // For a different uid, only non-empty text replaces the draft and takes ownership.
            // Example: a draft was saved for "a", then the user opens a reply to "b" and leaves it
            // blank; the "a" draft survives and oneUid stays "a".
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_TOPIC_TWO_EDIT, Context.MODE_PRIVATE).edit();
            if (!oneUid.equals(uid)) {
                String text = mComment_Edit.getText().toString();
                if (TextUtils.isEmpty(text) == false) {
                    editor.clear();
                    editor.putString(mGrade + "", text);
                    editor.commit();
                    oneUid = uid;
                }
            } else {
                // Same owner: the draft is always overwritten, so clearing the box discards it.
                String text = mComment_Edit.getText().toString();
                editor.clear();
                editor.putString(mGrade + "", text);
                editor.commit();
            }
        } else if (context instanceof TopicContentActivity && mGrade == 3 && fragment == null ) {
            // Grade 3 applies the same rule to the pair (oneCommentUid, twoCommentUid) compared
            // with (uid, threeUid). Ownership moves only when non-empty text is saved for a
            // different pair.
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_TOPIC_THREE_EDIT, Context.MODE_PRIVATE).edit();
            if (!oneCommentUid.equals(uid)) {
                String text = mComment_Edit.getText().toString();
                if (TextUtils.isEmpty(text) == false) {
                    editor.clear();
                    editor.putString(mGrade + "", text);
                    editor.commit();
                    oneCommentUid = uid;
                    twoCommentUid = threeUid;
                }
            } else {
                // First level matches. A matching second level overwrites unconditionally; a
                // different second level replaces the draft only when the text is non-empty.
                if (twoCommentUid.equals(threeUid)) {
                    String text = mComment_Edit.getText().toString();
                    editor.clear();
                    editor.putString(mGrade + "", text);
                    editor.commit();
                } else {
                    String text = mComment_Edit.getText().toString();
                    if (TextUtils.isEmpty(text) == false) {
                        editor.clear();
                        editor.putString(mGrade + "", text);
                        editor.commit();
                        twoCommentUid = threeUid;
                    }
                }
            }
        }
    }

    /**
     * 显示 对应的评论框内容
     * @param context
     */
    private void getCommentMessage(Context context) {
        //一级评论
        if (context instanceof TopicContentActivity == false) {
            SharedPreferences pref = context.getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE);
            // Text is set only for a non-empty draft, so whatever is already in the box otherwise
            // stays. The cursor is placed at the end.
            String text = pref.getString(mArticleId, null);
            if (!TextUtils.isEmpty(text)) {
                mComment_Edit.setText(text);
                mComment_Edit.setSelection(text.length());
            }
            //一级评论（topic）
        } else if (context instanceof TopicContentActivity && mGrade == 1 && fragment == null ) {
            SharedPreferences pref = context.getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE);
            String text = pref.getString(mGrade + "", null);
            if (!TextUtils.isEmpty(text)) {
                mComment_Edit.setText(text);
                mComment_Edit.setSelection(text.length());
            }
          //二级评论（topic）
        } else if (context instanceof TopicContentActivity && mGrade == 2 && fragment == null ) {
            // The stored draft belongs to another first-level comment, so the box is emptied
            // instead of showing it.
            if (!oneUid.equals(uid)) {
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
            } else {
                SharedPreferences pref = context.getSharedPreferences(PREF_TOPIC_TWO_EDIT, Context.MODE_PRIVATE);
                String text = pref.getString(mGrade + "", null);
                if (!TextUtils.isEmpty(text)) {
                    mComment_Edit.setText(text);
                    mComment_Edit.setSelection(text.length());
                }
            }
            //三级评论（topic）
        } else if (context instanceof TopicContentActivity && mGrade == 3 && fragment == null ) {
            // Both stored uids must match the current uid and threeUid before the grade-3 draft is
            // shown; otherwise the box is emptied.
            if (!oneCommentUid.equals(uid)) {
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
            } else {
                if (twoCommentUid.equals(threeUid)) {
                    SharedPreferences pref = context.getSharedPreferences(PREF_TOPIC_THREE_EDIT, Context.MODE_PRIVATE);
                    String text = pref.getString(mGrade + "", null);
                    if (!TextUtils.isEmpty(text)) {
                        mComment_Edit.setText(text);
                        mComment_Edit.setSelection(text.length());
                    }
                } else {
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }
            }
          //二级评论（topic）  TopicArticleAllComment
        } else if (context instanceof TopicContentActivity && mGrade == 2 && fragment != null ) {
            //进入回复时更新数据
            SharedPreferences pref = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT,Context.MODE_PRIVATE);
            // Read back under key "2", matching what saveCommentMessage writes for the fragment's
            // grade 2.
            String text = pref.getString(mGrade + "", null);
            if (!TextUtils.isEmpty(text)) {
                mComment_Edit.setText(text);
                mComment_Edit.setSelection(text.length());
            }
            //三级评论（topic）  TopicArticleAllComment
        } else if (context instanceof TopicContentActivity && mGrade == 3 && fragment != null && !TextUtils.isEmpty(fragmentUid)){
            //进入三级评论回复时  TopicArticleAllComment 更新数据
            SharedPreferences pref = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT,Context.MODE_PRIVATE);
            // Keyed by uid, so each first-level comment in the fragment can have its own grade-3
            // draft.
            String text = pref.getString(uid, null);
            if (!TextUtils.isEmpty(text)) {
                mComment_Edit.setText(text);
                mComment_Edit.setSelection(text.length());
            }
        }
    }

    /**
     * Inactive style (the location drawable with dim text) is used when there is no text and no
     * image; otherwise the active commit_comment_day background is used in both modes, and only
     * the text color follows isNight.
     */
    private void isHaveTextChangeBg(boolean isNight, int location, boolean isEmpty) {
        if (isEmpty && !isAddImage) {
            if (isNight) {
                mComment_Comment.setBackgroundResource(black_layout[location]);
                mComment_Comment.setTextColor(Color.parseColor("#555555"));
            } else {
                mComment_Comment.setBackgroundResource(white_layout[location]);
                mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
            }
        } else {
            if (isNight) {
                mComment_Comment.setTextColor(Color.parseColor("#000000"));
            } else {
                mComment_Comment.setTextColor(Color.parseColor("#ffffff"));
            }
            mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
        }
    }

    /**
     * 禁止输入框长按
     */
    private void versionSDKINT() {
        // setCustomSelectionActionModeCallback requires API 11. Returning false from
        // onCreateActionMode stops the copy/paste action mode from starting.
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
    }

    /**
     * 监听键盘是否隐藏
     */
    private void setOnKeyboardStateChangedListener() {
        comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                // 软键盘隐藏
                if (state == -2 && isHide) {
                    mComment_Edit.setLongClickable(false);
                    versionSDKINT();
                    // clearFocus fires the focus listener, which saves the draft, before the text
                    // is wiped below on non-live screens.
                    mComment_Edit.clearFocus();
                    if (context instanceof LiveDetailActivity) {
                        if (operationMenu.isShown()) {
                            operationMenu.setVisibility(View.GONE);
                        }
                        // On the live screen, text and reply state survive the keyboard closing
                        // whenever an image is attached or text is present.
                        if (isAddImage || !mComment_Edit.getText().toString().trim().isEmpty()) {
                        } else {
                            isReply = false;
                            mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
                        }
                    } else {
                        mComment_Edit.setText("");
                        mComment_Edit.setHint(getResources().getString(R.string.i_say_words));
                    }
                    mIsHideKeyBorad = false;
                    isHide = false;
                    if (onListener != null) {
                        onListener.setHideInputManagerListener(mIsHideKeyBorad);
                    }

                    // Topic screens fall back to the base grade so the next focus restores the
                    // base-level draft: 1 without a fragment, 2 with one.
                    if (context instanceof TopicContentActivity) {
                        if (fragment == null) {
                            mGrade = 1;
                        } else {
                            mGrade = 2;
                        }
                        mComment_Count.setText("发送");
                    }
                    // 软键盘显示
                } else if (state == -3) {
                    // -3 is the shown state: long-click is re-enabled and the state is pushed to
                    // the HideInputManagerListener.
                    mComment_Edit.setLongClickable(true);
                    mIsHideKeyBorad = true;
                    isHide =true;
                    if (onListener != null) {
                        onListener.setHideInputManagerListener(mIsHideKeyBorad);
                    }
                }
            }
        });
    }

    /**
     * 初始化及更改底部背景
     *
     * @param isNight - true：就在夜间模式 false：日间模式
     * @param location
     * @param color
     */
    public void setBackGround(boolean isNight, int location, String color) {
        // location must be 0..3. A null or empty color leaves the bar background unchanged; any
        // other value must be parseable by Color.parseColor.
        if (isNight) {
            mComment_Count_l.setBackgroundResource(black_layout[location]);
            mComment_Edit.setBackgroundResource(black_layout[location]);
        } else {
            mComment_Count_l.setBackgroundResource(white_layout[location]);
            mComment_Edit.setBackgroundResource(white_layout[location]);
        }
        if (!TextUtils.isEmpty(color))
            comment_menu.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * 初始化及刷新评论的条数
     *
     * @param newCount
     * @param isNight ture：当前为夜间模式 false：当前为日间模式
     */
    public void setCommentCount(int newCount, boolean isNight) {
        // Zero shows the default text in the dim style. Values up to 999,999 are shown as digits
        // (12345 gives "12345"); values from 1,000,000 up go through CommonUtils.getCount with "万"
        // appended.
        if (newCount == 0) {
            mComment_Count.setText(R.string.comment_default_text);
            mComment_Count.setTextSize(16);
            if (isNight) {
                mComment_Count.setTextColor(Color.parseColor("#555555"));
            } else {
                mComment_Count.setTextColor(Color.parseColor("#C8C8C8"));
            }
        } else {
            //设置显示
            if (!mComment_Count_l.isShown()) {
                mComment_Count_l.setVisibility(View.VISIBLE);
            }

            //判断是否是万
            if(newCount >= 1000000)
                mComment_Count.setText(CommonUtils.getCount(newCount) + "万");
            else
                mComment_Count.setText(String.valueOf(newCount));
            mComment_Count.setTextSize(17);
            if (isNight) {
                mComment_Count.setTextColor(Color.parseColor("#797979"));
            } else {
                mComment_Count.setTextColor(Color.parseColor("#2D2D2D"));
            }
        }
    }

    /**
     * 初始化
     *
     * @param isNight
     * @param location
     * @param id - 文章Id
     * @param count
     * @param context
     * @param color
     */
    public void setData(boolean isNight, int location, String id, int count, Context context, String color) {
        // Fields are assigned first because setBackGround and setCommentCount are called right
        // after and read them.
        this.isNight = isNight;
        this.location = location;
        this.mArticleId = id;
        this.count = count;
        this.context = context;
        setBackGround(this.isNight, this.location, color);
        setCommentCount(this.count, this.isNight);
        // Both picture screens get the night line and text colors whatever isNight says.
        if (context instanceof PictureActivity) {
            findViewById(R.id.comment_menu_line).setBackgroundResource(R.color.night_line);
            mComment_Edit.setTextColor(context.getResources().getColor(R.color.night_005));
            mComment_Edit.setHintTextColor(context.getResources().getColor(R.color.color_555555));
        }
        if (context instanceof ComicPictureActivity) {
            findViewById(R.id.comment_menu_line).setBackgroundResource(R.color.night_line);
            mComment_Edit.setTextColor(context.getResources().getColor(R.color.night_005));
            mComment_Edit.setHintTextColor(context.getResources().getColor(R.color.color_555555));
        }
        // The live screen always shows the send button instead of the count, and it enables the
        // add-image button.
        if (context instanceof LiveDetailActivity) {
            isHaveTextChangeBg(this.isNight, location, mComment_Edit.getText().toString().trim().isEmpty());
            mComment_Count_l.setVisibility(View.GONE);
            mComment_Comment.setVisibility(View.VISIBLE);
            mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
            mComment_Add_Image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * TopicArticleAllComment中初始化
     *
     * @param isNight
     * @param location
     * @param context
     * @param color
     */
    public void setTopicData(boolean isNight, int location, Context context,
                             int grade, TopicArticleAllComment fragment, String color) {
        // Topic setup does not call setCommentCount; the count label is replaced by "发送" in the
        // dim color for the current mode.
        this.isNight = isNight;
        this.location = location;
        this.context = context;
        this.mGrade = grade;
        this.fragment = fragment;
        setBackGround(this.isNight, this.location, color);
        findViewById(R.id.imageView_comment_icon).setVisibility(View.GONE);
        mComment_Count.setText("发送");
        if (this.isNight){
            mComment_Count.setTextColor(Color.parseColor("#555555"));
        } else {
            mComment_Count.setTextColor(Color.parseColor("#c8c8c8"));
        }
    }

    /**
     * 更新location的值
     *
     * @param location
     */
    public void setLocation(int location) {
        this.location = location;
    }

    /**
     * 更新mGrade的值
     *
     * @param grade
     */
    public void setGrade(int grade) {
        this.mGrade = grade;
    }

    /**
     * 更新fragment的值
     *
     * @param fragment
     */
    public void setFragment(TopicArticleAllComment fragment) {
        this.fragment = fragment;
    }

    /**
     * fragment进入三级评论的一级
     * @param uid
     */
    public void setFragmentThreeCommentUid(String uid) {
        this.fragmentUid = uid;
    }


    /**
     * 更新uid的值
     *
     * @param uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 更新threeUid的值
     *
     * @param uid
     */
    public void setThreeCommentUid(String uid) {
        this.threeUid = uid;
    }

    /**
     * 更新评论的条数
     *
     * @param count
     */
    public void setCount(int count) {
        // Stores the count so the focus listener can redraw it later, then redraws it now.
        this.count = count;
        setCommentCount(this.count, isNight);
    }

    /**
     * 隐藏操作菜单和输入法
     */
    public void HideInputManager() {
        // Hides the live operation menu if open, and closes the keyboard only while it is reported
        // shown.
        if (context instanceof LiveDetailActivity && operationMenu != null && operationMenu.isShown()) {
            operationMenu.setVisibility(View.GONE);
        }
        if (mComment_Edit != null && mIsHideKeyBorad) {
            AndroidUtil.hideSoftInput(context, mComment_Edit);
        }
    }

    /**
     * 隐藏输入法
     */
    public void HideInputManagerTwo() {

        // Uses toggleSoftInput. isShowInput, set by showInput, allows the toggle even when the
        // manager does not report the box as active, and is cleared so only one toggle is forced.
        if (mComment_Edit != null && mIsHideKeyBorad) {
            InputMethodManager mInputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mInputMethodManager.isActive(mComment_Edit) || isShowInput) {
                isShowInput = false;
                mInputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        }
    }

    public void showSoftInput() {
        // Only article, video and topic activities request the keyboard here; picture screens and
        // any other host do nothing.
        if (mComment_Edit != null && !mIsHideKeyBorad) {
            if (context instanceof ArticleActivity) {
                mComment_Edit.requestFocus();
                AndroidUtil.showSoftInput((ArticleActivity)context, mComment_Edit);
            } else if (context instanceof VPlayerActivity) {
                mComment_Edit.requestFocus();
                AndroidUtil.showSoftInput((VPlayerActivity)context, mComment_Edit);
            } else if (context instanceof PictureActivity) {

            } else if(context instanceof TopicContentActivity){
                mComment_Edit.requestFocus();
                AndroidUtil.showSoftInput((TopicContentActivity)context, mComment_Edit);
            }
        }
    }

    private boolean isShowInput = false;
    /**
     * Unlike showSoftInput, this ignores the host type and the current keyboard state, and it
     * marks isShowInput for HideInputManagerTwo.
     */
    public void showInput() {
        isShowInput = true;
        mComment_Edit.requestFocus();
        AndroidUtil.showSoftInput(context);
    }

    public EditText getEditText() {
        // Null before inflation; clearPreviewAndComment calls setText on the result without
        // checking.
        if (mComment_Edit != null) {
            return mComment_Edit;
        }
        return null;
    }

    public String getContent() {
        if (mComment_Edit != null) {
            return mComment_Edit.getText().toString();
        }
        return null;
    }

    /**
     * 初始化保存的内容
     */
    public void clearText() {
        // Drops all uid ownership and clears the three non-fragment draft files. The fragment
        // files are cleared only by clearTopicAllFragmetText or clearText(int).
        if (context == null)
           return;

        uid = "";
        threeUid = "";
        oneCommentUid = "";
        twoCommentUid = "";
        oneUid = "";
        isShowInput = false;

        context.getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(PREF_TOPIC_TWO_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(PREF_TOPIC_THREE_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public void clearText(int type) {
        if (context == null)
            return;

        // Type 1 clears PREF_EDIT; types 2 and 3 clear the fragment or non-fragment file of that
        // grade depending on whether a fragment is set; any other type does nothing.
        if (type == 1) {
            context.getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
        } else if (type == 2) {
            //topic
            if (fragment != null) {
                context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
            } else {
                context.getSharedPreferences(PREF_TOPIC_TWO_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
            }
        } else if (type == 3) {
            //topic
            if (fragment != null) {
                context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
            } else {
                context.getSharedPreferences(PREF_TOPIC_THREE_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
    }

    /**
     * 初始化保存的内容  TopicArticleAllComment
     */
    public void clearTopicAllFragmetText() {
        if (context == null)
            return;

        // Resets fragmentUid, which turns off the fragment grade-3 branches until
        // setFragmentThreeCommentUid is called again.
        isShowInput = false;
        fragmentUid = "";
        context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Override
    public void onClick(View v) {
        // The commit button and the count container only forward their id to the
        // CommentOnClickListener; sending is left to the listener.
        if (v.getId() == R.id.comment_menu_commit) {
            if (onclickListener != null)
                onclickListener.setCommentOnClickListener(R.id.comment_menu_commit);

        } else if (v.getId() == R.id.comment_menu_commit_num_l) {
            if (onclickListener != null)
                onclickListener.setCommentOnClickListener(R.id.comment_menu_commit_num_l);

        } else if (v.getId() == R.id.comment_clear_image) {
            // Removing the image also drops the reply state and restores the live hint when the
            // box is empty. deletePreviewFile expects cameraTempFile to be set here.
            isAddImage = false;
            if (mComment_Edit.getText().toString().trim().isEmpty()) {
                isReply = false;
                mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
            }
            deletePreviewFile();
            updateAddOrClearImageButton();

        } else if (v.getId() == R.id.open_photo_button) {
            operationMenu.setVisibility(View.GONE);
            if (context instanceof Activity) {
                pickPhoto((Activity)context);
            }
        }
        else if (v.getId() == R.id.open_camera_button) {
            operationMenu.setVisibility(View.GONE);
            if (context instanceof Activity) {
                takePhoto((Activity)context);
            }
        }
        else if (v.getId() == R.id.comment_add_image) {
            // With no image attached, a tap toggles the photo/camera menu; with an image attached,
            // it detaches it without deleting the file or changing the hint.
            if (!isAddImage) {
                if (operationMenu.isShown()) {
                    operationMenu.setVisibility(View.GONE);
                } else {
                    operationMenu.setVisibility(View.VISIBLE);
                }
                if (onclickListener != null)
                    onclickListener.setCommentOnClickListener(R.id.comment_add_image);
            } else {
                isAddImage = false;
                if (mComment_Edit.getText().toString().trim().isEmpty()) {
                    isReply = false;
                }
                updateAddOrClearImageButton();
            }
            // A pingback event with fixed codes is reported on every tap of the add-image button.
            PingBackUtil.JsonToString(new PingBackBean("011730009", "", "01198", ""), context);
        }
    }

    public void setCommentOnClickListener(CommentOnClickListener onclickListener) {
        this.onclickListener = onclickListener;
    }

    public interface CommentOnClickListener {
        void setCommentOnClickListener(int id);
    }

    public void setHideInputManagerListener(HideInputManagerListener onListener) {
        this.onListener = onListener;
    }

    public interface HideInputManagerListener {
        void setHideInputManagerListener(boolean isHide);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drawable backgrounds are released on detach, so a bar reattached later needs
        // setBackGround to be called again.
        DestoryView();
    }

    /** 手动释放空间 */
    private void DestoryView() {
        mComment_Count_l.setBackgroundResource(0);
        mComment_Edit.setBackgroundResource(0);
        mComment_Comment.setBackgroundResource(0);
    }

    /**
     * 输入框是否隐藏
     * @return
     */
    public Boolean isHide() {
        return mIsHideKeyBorad;
    }

    /**
     * 更新”添加或清除图片“按钮
     */
    public void updateAddOrClearImageButton() {
        // With an image attached, the thumbnail loaded by setImageBitmap stays in place and the
        // clear button is shown; without one, the add icon is restored.
        if (isAddImage) {
            mComment_Add_Image.invalidate();
            mComment_Clear_Image.setVisibility(View.VISIBLE);
        } else {
            mComment_Add_Image.setImageResource(R.drawable.live_detail_add_pic);
            mComment_Clear_Image.setVisibility(View.GONE);
        }
        isHaveTextChangeBg(isNight, location, mComment_Edit.getText().toString().trim().isEmpty());
    }

    /**
     * 清空预览与评论
     */
    public void clearPreviewAndComment() {
        // The image flag is cleared before updateAddOrClearImageButton so the button and send
        // style return to their idle state.
        setAddedImage(false);
        getEditText().setText("");
        getEditText().setHint(getResources().getString(R.string.live_say_words));
        updateAddOrClearImageButton();  // 更新”添加或清除图片“按钮
        if (isReply) {
            setReply(false);
        }
    }

    /**
     * 删除本地预览文件
     */
    public void deletePreviewFile() {
        // A picked photo belongs to the gallery, so only the reference is dropped; a camera
        // capture file is deleted. If the file no longer exists, the reference is kept.
        if (cameraTempFile.exists()) {
            if (!isPickedPhoto) {
                FileUtil.deleteFileTree(cameraTempFile);
            }
            cameraTempFile = null;
        }
    }

    /**
     * 查看是否已附加图片
     * @return
     */
    public boolean isAddedImage() {
        return isAddImage;
    }

    public void setAddedImage(boolean isAddImage) {
        this.isAddImage = isAddImage;
    }

    public void setEditInputFocusListener(EditInputFocusListener editInputFocusListener) {
        this.editInputFocusListener = editInputFocusListener;
    }

    public interface EditInputFocusListener {
        void changeTab();
    }

    /**
     * 查看是否正在回复
     * @return
     */
    public boolean isReply() {
        return isReply;
    }

    /**
     * 设置回复状态
     * @param isReply
     */
    public void setReply(boolean isReply) {
        this.isReply = isReply;
    }

    /**
     * 拍照获取图片
     *
     * @param activity
     */
    private void takePhoto(Activity activity) {

        // Each capture gets a new name from a random int in the photo directory. The file is
        // created up front so the camera app can write to its Uri; if creation fails, the error is
        // printed and the camera is launched anyway.
        isPickedPhoto = false;
        cameraTempFile = new File(FileUtil.instance().getSavePhotoDir()
                .getAbsolutePath() + "/viva_comment_icon" + random.nextInt() + ".png");
        if (!cameraTempFile.exists()) {
            try {
                cameraTempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraTempFile));
        i.putExtra("orientation", 0);
        activity.startActivityForResult(i, SELECT_PIC_BY_TACK_PHOTO);
    }

    /**
     * 从相册选取图片
     *
     * @param activity
     */
    private void pickPhoto(Activity activity) {
        // LoadImgActivity is limited to one pick and receives an empty list; the chosen path comes
        // back in the "photo_list" extra.
        list = new ArrayList<String>();
        Intent intent = new Intent();
        intent.setClass(context, LoadImgActivity.class);
        intent.putExtra("max_pick_num", 1);
        intent.putStringArrayListExtra("photo_list", list);
        activity.startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results are used only on RESULT_OK and when the capture file exists as a regular
        // file.
        if (requestCode == SELECT_PIC_BY_TACK_PHOTO && resultCode == Activity.RESULT_OK) {
            if (cameraTempFile == null) {
                return;
            }
            if (!cameraTempFile.isFile()) {
                return;
            }
            setImageBitmap(cameraTempFile.getAbsolutePath());
        } else if (requestCode == SELECT_PIC_BY_PICK_PHOTO && data != null && data.hasExtra("photo_list")) {
            list.addAll(data.getStringArrayListExtra("photo_list"));
            cameraTempFile = new File(list.get(0));
            isPickedPhoto = true;
            VivaApplication.config.mPhotoPathList.clear();
            setImageBitmap(list.get(0));
        }
    }

    public void savePic(File file) {
        Uri uri = Uri.fromFile(file);
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            InputStream boundsIn = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(boundsIn, null, op);
            } finally {
                boundsIn.close();
            }

            // ww holds the height and hh the width, so the sample size comes from height against
            // 1920. Example: a 4000-pixel-high image gives ceil(2.08) = 3 as inSampleSize.
            int ww = op.outHeight;
            int hh = op.outWidth;
            double be1 = Math.ceil(ww/1920.0f);
            double be2 = Math.ceil(hh/1080.0f);
            int be = (int)be1;
            op.inSampleSize = be;//设置采样率
            op.inJustDecodeBounds = false;
            Bitmap afterBm;
            InputStream decodeIn = context.getContentResolver().openInputStream(uri);
            try {
                afterBm = BitmapFactory.decodeStream(decodeIn, null, op);
            } finally {
                decodeIn.close();
            }
            // Output always goes to the fixed name viva.png in the photo directory, replacing any
            // earlier file there.
            File destDir = new File(FileUtil.instance().getSavePhotoDir().getAbsolutePath() + "/viva.png");
            if (destDir.exists()) {
                destDir.delete();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(destDir);
                afterBm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void setImageBitmap(String absolutePath) {
        // The thumbnail is loaded at 70dp square, with a placeholder that follows the night-mode
        // setting.
        int targetSize = Utils.dip2px(context, 70);
        int res = 0;
        if (true == VivaApplication.config.isNightMode()) {
            res = R.drawable.night_default_loading_internest;
        }else {
            res = R.drawable.day_default_loading_internest;
        }
        // Any path containing "http" is downloaded; everything else is loaded as a local file.
        if (absolutePath.contains("http")) {
            VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), mComment_Add_Image,absolutePath, res, false);
        } else {
            VivaGeneralUtil.loadLocalImage(VivaApplication.getAppContext(), mComment_Add_Image,absolutePath, res, false, targetSize, targetSize);
        }
        // The flag is set before updateAddOrClearImageButton so the clear button appears and the
        // send button turns active.
        isAddImage = true;
        updateAddOrClearImageButton();
    }

    public File getCameraTempFile() {
        return cameraTempFile;
    }

    /**
     * Decodes the file in two passes, first bounds only, then with a sample rate chosen from the
     * longer side against 480x800. It returns the image re-encoded as PNG in memory, or null if
     * decoding fails.
     */
    public InputStream getBitmap(File file) {
        Bitmap bitmap = null;
        String srcFileStr = file.getAbsolutePath();

        int maxWidth = 480;
        int maxHeight = 800; //限定图片的宽高 单位 像素

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeSaveFile(srcFileStr, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        int rate1 = outWidth / maxWidth;
        float rate = 0;

        // Landscape uses width against 480 and portrait uses height against 800, rounded to the
        // nearest integer. Example: 1920x1080 gives (int)(4.0 + 0.5) = 4; 1080x2400 gives
        // (int)(3.0 + 0.5) = 3.
        if (outWidth > outHeight) {
            rate = (int) ((outWidth * 1.0f / maxWidth) + 0.5f);
        } else if (outWidth < outHeight) {
            rate = (int) ((outHeight * 1.0f / maxHeight) + 0.5f);
        } else {
            // For square images the cast truncates before the integer division by 2. For example,
            // 960 square gives (int)(2 + 1.2 + 0.5) = 3, then 3 / 2 = 1.
            rate = (int) (((outWidth * 1.0f / maxWidth) + (outHeight * 1.0f / maxHeight)) + 0.5f) / 2;
        }

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Only rates above 1 subsample. Example: 400x600 gives (int)(0.75 + 0.5) = 1, so it is
        // decoded at full size with the purgeable options and a 16 KB temp buffer instead.
        if (rate > 1.0f) {
            options.inSampleSize = (int)rate;
        } else {
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];
        }

        bitmap = decodeSaveFile(srcFileStr,options);
        if (bitmap == null){
            return null;
        }

        // An identity matrix, so createBitmap below only copies the decoded bitmap.
        Matrix matrix= new Matrix();

        InputStream is = null;
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
            baos.flush();
            is = new ByteArrayInputStream(baos.toByteArray());
            baos.close();

            // The copy is recycled once its bytes are in the stream. If an exception occurs before
            // the stream is built, null is returned.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Exceptions and OutOfMemoryError both become null, so callers check for null. In the
     * bounds-only pass the result is null anyway, and only the filled options are used.
     */
    private Bitmap decodeSaveFile(String srcPath,BitmapFactory.Options op) {
        try {
            return BitmapFactory.decodeFile(srcPath, op);
        } catch (Exception e) {
            return null;
        } catch(OutOfMemoryError e) {
            return null;
        }
    }
}
