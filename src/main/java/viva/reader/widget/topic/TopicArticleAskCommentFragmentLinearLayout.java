/*
 * Renders one community Q&A comment as a list row: the asker's avatar with a level ring, nickname,
 * time, stamp and question, an optional answer block, a like bar, and nested reply rows.
 * onFinishInflate caches an inflater and binds the child views, and the list then calls the
 * eight-argument getData with the model item, comment bar and list view to fill the row. Clicks
 * either start activities or are forwarded with a grade and position to the listener set through
 * setonAskCommentButtonListener. Pressing like runs a network call on a background thread;
 * mHanlder brings the result back to the view's thread, where setLikeImg updates the shared model
 * and rebuilds the like bar with an animation.
 */
package viva.reader.widget.topic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommentReplyCommentVo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.CircularImage;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * 社区-广场-评论类型-问答-评论
 */
public class TopicArticleAskCommentFragmentLinearLayout extends LinearLayout implements View.OnClickListener,
        TopicFragmentData {

    private RelativeLayout fragment_topic_article_ask_comment_head_layout;//头布局
    private CircleProgressBar fragment_topic_article_ask_comment_experience;//经验条
    private CircularImage fragment_topic_article_ask_comment_icon;//头像
    private MasterTextView fragment_topic_article_ask_comment_mastertextview;//等级
    private FrameLayout fragment_topic_article_ask_comment_framelayout_gooods;//加精
    private ImageView fragment_topic_article_ask_comment_upper_miter;//加精--上
    private ImageView fragment_topic_article_ask_comment_middle_milter;//加精--下

    private RelativeLayout fragment_topic_article_ask_comment_relativelayout;//标题 时间等主要内容
    private TextView fragment_topic_article_ask_comment_title;//人昵
    private ImageView fragment_topic_article_ask_comment_hint;//用户等级标记imgview
    private TextView fragment_topic_article_ask_comment_time;//评论时间
    private ImageView fragment_topic_article_ask_comment_img;//加精--底部
    private TextView fragment_topic_article_ask_comment_content;//问内容
    private LinearLayout fragment_topic_article_ask_comment_linearlayout_da;//答所在布局
    private CircularImage fragment_topic_article_ask_comment_icon_da;//答头像
    private RelativeLayout fragment_topic_article_ask_comment_relativelayout_da;//答右侧区域
    private TextView fragment_topic_article_ask_comment_title_da;//答姓名
    private ImageView fragment_topic_article_ask_comment_hint_da;//答用户等级标记imgview
    private TextView fragment_topic_article_ask_comment_time_da;//答评论时间
    private TextView fragment_topic_article_ask_comment_content_da;//答内容
    private FrameLayout fragment_topic_aticle_ask_comment_zan;//赞容器
    private ImageView fragment_topic_ask_wenda_imgview_line;//小红线
    private RelativeLayout community_square_tacomment_layout;
    private ImageView fragment_topic_article_ask_linestyle;//分割线--虚线、实线
    private View fragment_topic_article_ask_linestyle_view;//分割线--虚线、实线
    private View fragment_topic_article_ask_linestyle_view_gone;//分割线--虚线、实线

    private LinearLayout fragment_topic_article_ask_comment_radiogroup;
    private TextView fragment_topic_article_radiobutton_nicknameone;

    /**
     * Static, so all rows share it; it holds the last vertical offset computed when a comment
     * button was tapped.
     */
    static int scrollAskY = 0;
    /**
     * Starts at 200 and is replaced in autoLoad_fragment_topic_article_ask_comment. getData uses
     * it as the row width for top-level grade-17 rows.
     */
    int screen_width = 200;

    /**
     * Copied from mData.getPosition() just before each listener call and passed along as the
     * item's index in the outer list.
     */
    private int mPosition;

    public TopicArticleAskCommentFragmentLinearLayout(Context context) {
        super(context);
    }

    public TopicArticleAskCommentFragmentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds every child view by id, so it has to run after the row's layout has been inflated;
     * onFinishInflate calls it. Later methods dereference these fields without null checks.
     */
    public void autoLoad_fragment_topic_article_ask_comment() {
        fragment_topic_article_ask_comment_head_layout = (RelativeLayout) findViewById(R.id.fragment_topic_article_ask_comment_head_layout);
        fragment_topic_article_ask_comment_experience = (CircleProgressBar) findViewById(R.id.fragment_topic_article_ask_comment_experience);
        fragment_topic_article_ask_comment_icon = (CircularImage) findViewById(R.id.fragment_topic_article_ask_comment_icon);
        fragment_topic_article_ask_comment_mastertextview = (MasterTextView) findViewById(R.id.fragment_topic_article_ask_comment_mastertextview);
        fragment_topic_article_ask_comment_framelayout_gooods = (FrameLayout) findViewById(R.id.fragment_topic_article_ask_comment_framelayout_gooods);
        fragment_topic_article_ask_comment_upper_miter = (ImageView) findViewById(R.id.fragment_topic_article_ask_comment_upper_miter);
        fragment_topic_article_ask_comment_middle_milter = (ImageView) findViewById(R.id.fragment_topic_article_ask_comment_middle_milter);

        fragment_topic_article_ask_comment_relativelayout = (RelativeLayout) findViewById(R.id.fragment_topic_article_ask_comment_relativelayout);
        fragment_topic_article_ask_comment_title = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_title);
        fragment_topic_article_ask_comment_hint = (ImageView) findViewById(R.id.fragment_topic_article_ask_comment_hint);
        fragment_topic_article_ask_comment_time = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_time);
        fragment_topic_article_ask_comment_img = (ImageView) findViewById(R.id.fragment_topic_article_ask_comment_img);
        fragment_topic_article_ask_comment_content = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_content);

        fragment_topic_article_ask_comment_linearlayout_da = (LinearLayout) findViewById(R.id.fragment_topic_article_ask_comment_linearlayout_da);
        fragment_topic_article_ask_comment_icon_da = (CircularImage) findViewById(R.id.fragment_topic_article_ask_comment_icon_da);
        fragment_topic_article_ask_comment_relativelayout_da = (RelativeLayout) findViewById(R.id.fragment_topic_article_ask_comment_relativelayout_da);
        fragment_topic_article_ask_comment_title_da = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_title_da);
        fragment_topic_article_ask_comment_hint_da = (ImageView) findViewById(R.id.fragment_topic_article_ask_comment_hint_da);
        fragment_topic_article_ask_comment_time_da = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_time_da);
        fragment_topic_article_ask_comment_content_da = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_content_da);
        fragment_topic_aticle_ask_comment_zan = (FrameLayout) findViewById(R.id.fragment_topic_aticle_ask_comment_zan);

        fragment_topic_ask_wenda_imgview_line = (ImageView) findViewById(R.id.fragment_topic_ask_wenda_imgview_line);

        fragment_topic_article_ask_linestyle = (ImageView) findViewById(R.id.fragment_topic_article_ask_linestyle);
        fragment_topic_article_ask_linestyle_view = findViewById(R.id.fragment_topic_article_ask_linestyle_view);
        fragment_topic_article_ask_linestyle_view_gone = findViewById(R.id.fragment_topic_article_ask_linestyle_view_gone);
        fragment_topic_article_ask_comment_radiogroup = (LinearLayout) findViewById(R.id.fragment_topic_article_ask_comment_radiogroup);

        // Clears the container's own padding so that reply rows and the footer added later line up
        // with the rest of the row.
        fragment_topic_article_ask_comment_radiogroup.setPadding(0, 0, 0, 0);
        fragment_topic_article_ask_comment_head_layout.setOnClickListener(this);
        // Row width is the configured screen width minus 30dp of margins. For example, a 1080px
        // screen at density 3 gives 1080 - 90 = 990px.
        screen_width = (int) (VivaApplication.config.getWidth() - AndroidUtil.dip2px(getContext(), 30f));
    }

    @Override
    protected void onDetachedFromWindow() {

        // The inflated reply rows and like bar are detached from their containers before the base
        // class detaches. The fields still reference the emptied containers.
        if (fragment_topic_article_ask_comment_radiogroup != null) {
            fragment_topic_article_ask_comment_radiogroup.removeAllViews();
        }

        if (fragment_topic_aticle_ask_comment_zan != null) {
            fragment_topic_aticle_ask_comment_zan.removeAllViews();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview there is no inflater and no app config, so binding is
        // skipped.
        if (isInEditMode())
            return;

        // initAskZan and addComment return early while this is null, so it must be set before
        // getData is called.
        inflayout = LayoutInflater.from(getContext());
        autoLoad_fragment_topic_article_ask_comment();
    }

    /**
     * Rebuilds the like bar from scratch on every call. When isAnim is true the like button is
     * disabled and plays its animation, which is the path after a successful like. Otherwise the
     * button is disabled only if the model says the user already liked the comment.
     */
    private void initAskZan(final LikeInfo model, boolean isAnim) {
        // Clears the previous bar first so that repeated calls, such as a rebind or a like, never
        // stack two bars in the container.
        fragment_topic_aticle_ask_comment_zan.removeAllViews();
        if (inflayout == null) {
            return;
        }

        View llView = inflayout.inflate(R.layout.fragment_topic_article_zan, null, false);
        CircularImage fragment_topic_article_zan_imgone = (CircularImage) llView.findViewById(R.id.fragment_topic_article_zan_imgone);
        CircularImage fragment_topic_article_zan_imgtwo = (CircularImage) llView.findViewById(R.id.fragment_topic_article_zan_imgtwo);
        CircularImage fragment_topic_article_zan_imgthree = (CircularImage) llView.findViewById(R.id.fragment_topic_article_zan_imgthree);
        fragment_topic_article_zan_imgone.setOnClickListener(this);
        fragment_topic_article_zan_imgtwo.setOnClickListener(this);
        fragment_topic_article_zan_imgthree.setOnClickListener(this);

        ImageView fragment_topic_article_zan_button = (ImageView) llView.findViewById(R.id.fragment_topic_article_zan_button);
        TextView fragment_topic_article_zan_text = (TextView) llView.findViewById(R.id.fragment_topic_article_zan_text);
        ImageView fragment_topic_article_zan_comment_button = (ImageView) llView.findViewById(R.id.fragment_topic_article_zan_comment_button);

        fragment_topic_article_zan_button.setOnClickListener(this);
        fragment_topic_article_zan_comment_button.setOnClickListener(this);
        fragment_topic_article_zan_text.setOnClickListener(this);

        fragment_topic_aticle_ask_comment_zan.addView(llView);

        // With a null model the bar is still added, but its count, button state and avatars keep
        // their layout defaults.
        if (model != null && getContext() != null) {
            if (isAnim) {
                fragment_topic_article_zan_button.setEnabled(false);
                fragment_topic_article_zan_button.setBackgroundResource(R.drawable.comment_zan_button);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.comment_zan_button);
                anim.setFillBefore(true);
                fragment_topic_article_zan_button.setAnimation(anim);
                anim.start();
            } else if (model.getLiked()) {
                fragment_topic_article_zan_button.setEnabled(false);
                fragment_topic_article_zan_button.setBackgroundResource(R.drawable.comment_zan_button);
            }

            // A count of zero hides the text, and with it the tap target that opens the likers
            // list.
            if (model.getLikeCount() == 0) {
                fragment_topic_article_zan_text.setVisibility(View.GONE);
            } else {
                // Likes of 10000 or more are shown in units of 万 with one decimal. The decimal is
                // the remainder in thousands rounded up, and a remainder of 9000 or more
                // always shows .9. For example, 12345 shows as "1.3万" and 19500 as "1.9万".
                int count = model.getLikeCount();
                String countStr = "";
                if (count < 10000) {
                    countStr = count + "";
                } else if (count >= 10000) {
                    int remainder = count % 10000;
                    if (remainder >= 9000) {
                        countStr = (count / 10000) + ".9万";
                    } else {
                        // A remainder of 0 still gives one digit, so 10000 shows as "1.0万". A
                        // remainder of 8001 gives (8001 + 999) / 1000 = 9, or "1.9万" for 18001.
                        countStr = (count / 10000) + "." + ((remainder + 999) / 1000) + "万";
                    }
                }
                fragment_topic_article_zan_text.setText(countStr + "人赞过");
            }

            List<LikeUser> list = model.getLikeUser();
            // Only the first three likers are drawn. Each case sets the visibility of all three
            // avatars, so the last index reached decides the result: a list of two shows the first
            // two avatars and hides the third. An empty list enters no case and leaves the avatars
            // as the layout sets them.
            if (list != null)
                for (int i = 0; i < list.size(); i++) {
                    switch (i) {
                        case 0:
                            if (getContext() != null) {
                                // A status of 1 or less loads an empty URL, so the not-logged-in
                                // placeholder is shown. The same rule applies to the asker's
                                // avatar in getData and in setCircleProgress.
                                if (list.get(i).getStatus() <= 1) {
                                    VivaGeneralUtil.downloadImageStet(getContext(), fragment_topic_article_zan_imgone, "", R.drawable.me_default_img_unlogin, true, 0, null);
                                } else {
                                    VivaGeneralUtil.downloadImageStet(getContext(), fragment_topic_article_zan_imgone, list.get(i).getHeadIcon().toString(), R.drawable.me_default_img_login, true, 0, null);
                                }
                                fragment_topic_article_zan_imgone.setVisibility(View.VISIBLE);
                                fragment_topic_article_zan_imgtwo.setVisibility(View.GONE);
                                fragment_topic_article_zan_imgthree.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            if (getContext() != null) {
                                if (list.get(i).getStatus() <= 1) {
                                    VivaGeneralUtil.downloadImageStet(getContext(), fragment_topic_article_zan_imgtwo, "", R.drawable.me_default_img_unlogin, true, 0, null);
                                } else {
                                    VivaGeneralUtil.downloadImageStet(getContext(), fragment_topic_article_zan_imgtwo, list.get(i).getHeadIcon().toString(), R.drawable.me_default_img_login, true, 0, null);
                                }
                                fragment_topic_article_zan_imgone.setVisibility(View.VISIBLE);
                                fragment_topic_article_zan_imgtwo.setVisibility(View.VISIBLE);
                                fragment_topic_article_zan_imgthree.setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            if (getContext() != null) {
                                if (list.get(i).getStatus() <= 1) {
                                    VivaGeneralUtil.downloadImageStet(getContext(), fragment_topic_article_zan_imgthree, "", R.drawable.me_default_img_unlogin, true, 0, null);
                                } else {
                                    VivaGeneralUtil.downloadImageStet(getContext(), fragment_topic_article_zan_imgthree, list.get(i).getHeadIcon().toString(), R.drawable.me_default_img_login, true, 0, null);
                                }
                                fragment_topic_article_zan_imgone.setVisibility(View.VISIBLE);
                                fragment_topic_article_zan_imgtwo.setVisibility(View.VISIBLE);
                                fragment_topic_article_zan_imgthree.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            else {
                // A null liker list hides all three avatar slots.
                fragment_topic_article_zan_imgone.setVisibility(View.GONE);
                fragment_topic_article_zan_imgtwo.setVisibility(View.GONE);
                fragment_topic_article_zan_imgthree.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Inflates one reply row, binds it to this item's reply list with grade type 17 and its index,
     * and appends it to the reply container. The count parameter is passed in by getData, which
     * supplies the total comment count.
     */
    private void addComment(final CommentList item, final int count, final int position) {
        if (getContext() == null || inflayout == null) {
            return;
        }

        CommentLineLayout item_line = (CommentLineLayout) inflayout.inflate(R.layout.community_square_listview_three, null);
        // The row receives the whole reply list as well as its own item, so its position index
        // refers to that list.
        item_line.setCommentList(mData.getCommunityCommentInfo().getCommentList());
        item_line.setCommentListNewModelItem(mData);
        item_line.getData(item, 17, position);

        community_square_tacomment_layout = (RelativeLayout) item_line.findViewById(R.id.community_square_tacomment_layout);

        // Clears the reply row's own background and hides its divider so that the row blends into
        // the surrounding card.
        community_square_tacomment_layout.setBackgroundResource(0);
        View view = item_line.findViewById(R.id.community_square_tacomment_view);
        view.setVisibility(View.GONE);

        community_square_tacomment_layout.setOnClickListener(this);
        // A view keeps one click listener, so this anonymous listener replaces the one set on the
        // line above. A tap forwards grade 3, the row's index and the nickname from the reply at
        // that index, but only once getData has stored a comment bar.
        community_square_tacomment_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                if (mBar != null) {
                    if (onCommentButton != null) {
                        String nickname = mData.getCommunityCommentInfo().getCommentList().get(position).getNickName();
                        mPosition = mData.getPosition();

                        onCommentButton.CommentButtonListener(v.getId(), mData, 3, fragment_topic_article_ask_comment_radiogroup, position, nickname, mPosition);
                    }

                }
            }
        });

        fragment_topic_article_ask_comment_radiogroup.addView(item_line);
    }


    /**
     * Fills the answer block from the reply object and makes it visible. A null reply returns
     * before touching any view, so the caller hides the block itself.
     */
    private void addWenDaComment(final CommentReplyCommentVo item) {
        if (item == null) {
            return;
        }

        fragment_topic_article_ask_comment_linearlayout_da.setVisibility(View.VISIBLE);

        // Unlike the asker's avatar, the answer avatar always loads the URL and uses the logged-in
        // placeholder, whatever the user's status.
        VivaGeneralUtil.downloadImageStet(getContext(), fragment_topic_article_ask_comment_icon_da, item.getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);

        if (!TextUtils.isEmpty(item.getNickName())) {
            fragment_topic_article_ask_comment_title_da.setText(item.getNickName());
            fragment_topic_article_ask_comment_hint_da.setBackgroundResource(R.drawable.comment_answer_img);
        } else {
            fragment_topic_article_ask_comment_title_da.setText("");
            fragment_topic_article_ask_comment_hint_da.setBackgroundResource(0);
        }

        // When the relative time is empty, the view keeps whatever text it showed before, which
        // can be a previous item's time in a reused row.
        if (!TextUtils.isEmpty(DateUtil.getDistanceTime(item.getCreatedAt()))) {
            fragment_topic_article_ask_comment_time_da.setText(DateUtil.getDistanceTime(item.getCreatedAt()));
        }

        if (!TextUtils.isEmpty(item.getCommentContent())) {
            fragment_topic_article_ask_comment_content_da.setText(item.getCommentContent());

            // Tapping the answer text starts a grade-2 comment on this item. It acts only when a
            // comment bar is set and the row sits inside TopicContentActivity; the bar's current
            // text is saved into content first.
            fragment_topic_article_ask_comment_content_da.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mBar != null) {
                        if (getContext() != null && getContext() instanceof TopicContentActivity) {
                            commentId = mData.getId();
                            content = mBar.getContent();
                            grade = 2;
                            mPosition = mData.getPosition();
                            if (onCommentButton != null) {
                                onCommentButton.CommentButtonListener(v.getId(), mData, grade, fragment_topic_article_ask_comment_radiogroup, -1, item.getNickName(), mPosition);
                            }
                        }
                    }
                }
            });

        } else {
            // Empty answer text clears the view but keeps any click listener attached by an
            // earlier bind.
            fragment_topic_article_ask_comment_content_da.setText("");
        }
    }

    /**
     * mBar and mScrollview are replaced only by non-null arguments to getData, so a row reused
     * with null arguments keeps the earlier ones. The comment-button path needs both.
     */
    private ArticleCommentBar mBar = null;
    private XListView mScrollview = null;
    private int mListSize = 0;

    @Override
    @SuppressLint("ResourceType")
    public void getData(Object obj, ArticleCommentBar bar, XListView data, int listSize, int gradeType, boolean isSubComment, int option, int position) {
        // A null argument or one of another type leaves mData unchanged, so the row renders its
        // previous item again. It returns only if there has never been an item.
        if (null != obj && obj instanceof CommentListNewModel.CommentListNewModelItem) {
            mData = (CommentListNewModel.CommentListNewModelItem) obj;
        }

        if (mData == null) {
            return;
        }

        // Grade type 17 marks a top-level row in the community list. The row then gets a fixed
        // width of screen_width and the theme's menu background.
        if (gradeType == 17 && !isSubComment) {
            setLayoutParams(new AbsListView.LayoutParams(screen_width, AbsListView.LayoutParams.WRAP_CONTENT));
            setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
        }


        // Sub-comment rows swap the dotted or solid separator for a plain line and pick its color
        // from night mode. They also skip the like bar and reply list further down.
        if (isSubComment) {
            fragment_topic_article_ask_linestyle.setVisibility(View.GONE);
            fragment_topic_article_ask_linestyle_view.setVisibility(View.GONE);
            fragment_topic_article_ask_linestyle_view_gone.setVisibility(View.VISIBLE);
            if (VivaApplication.config.isNightMode()) {
                fragment_topic_article_ask_linestyle_view_gone.setBackgroundColor(Color.parseColor("#464646"));
            } else {
                fragment_topic_article_ask_linestyle_view_gone.setBackgroundColor(Color.parseColor("#dcdcdc"));
            }

        }

        mListSize = listSize;
        if (bar != null) {
            mBar = bar;
        }

        if (data != null) {
            mScrollview = data;
        }

        // communityUser is dereferenced without a check, so every item must carry a user.
        final CommunityUserModel communityUser = mData.getCommunityUser();
        if (getContext() != null) {
            if (communityUser.getStatus() <= 1) {
                VivaGeneralUtil.downloadImageStet(getContext(), fragment_topic_article_ask_comment_icon, "", R.drawable.me_default_img_unlogin, true, 0, null);
            } else {
                VivaGeneralUtil.downloadImageStet(getContext(), fragment_topic_article_ask_comment_icon, communityUser.getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
            }
        }


        setCircleProgress(fragment_topic_article_ask_comment_mastertextview, fragment_topic_article_ask_comment_experience, communityUser);

        if (!TextUtils.isEmpty(communityUser.getNickName())) {
            fragment_topic_article_ask_comment_title.setText(communityUser.getNickName());
            fragment_topic_article_ask_comment_title.setOnClickListener(TopicArticleAskCommentFragmentLinearLayout.this);
            fragment_topic_article_ask_comment_hint.setBackgroundResource(R.drawable.comment_ask_img);
        } else {
            fragment_topic_article_ask_comment_title.setText("");
            fragment_topic_article_ask_comment_hint.setBackgroundResource(0);
        }

        // setCommentStamp maps the stamp to a drawable resource, with 0 meaning no stamp, and the
        // stamp image is then hidden.
        if (CommonUtils.setCommentStamp(mData.getStamp()) != 0) {
            if (!fragment_topic_article_ask_comment_img.isShown()) {
                fragment_topic_article_ask_comment_img.setVisibility(View.VISIBLE);
            }
            fragment_topic_article_ask_comment_img.setBackgroundResource(CommonUtils.setCommentStamp(mData.getStamp()));
        } else {
            fragment_topic_article_ask_comment_img.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(DateUtil.getDistanceTime(mData.getCreatedAt()))) {
            fragment_topic_article_ask_comment_time.setText(DateUtil.getDistanceTime(mData.getCreatedAt()));
        }

        // The content listener is attached only when there is text. An empty value leaves the
        // previous text and listener in place.
        if (!TextUtils.isEmpty(mData.getContent())) {
            fragment_topic_article_ask_comment_content.setText(mData.getContent());
            fragment_topic_article_ask_comment_content.setOnClickListener(this);
        }


        // Top-level rows rebuild the like bar from the item's LikeInfo. Sub-comment rows hide the
        // whole container.
        if (!isSubComment)
            initAskZan(mData.getLikeInfo(), false);
        else {
            fragment_topic_aticle_ask_comment_zan.setVisibility(View.GONE);
        }

        if (mData.getCommentVo() != null) {
            addWenDaComment(mData.getCommentVo());
        } else {
            fragment_topic_article_ask_comment_linearlayout_da.setVisibility(View.GONE);
        }

        // The reply section appears only for top-level rows with a non-empty reply list. Otherwise
        // both the red line and the container are hidden.
        if (mData.getCommunityCommentInfo() != null && mData.getCommunityCommentInfo().getCommentList() != null && mData.getCommunityCommentInfo().getCommentList().size() > 0 && !isSubComment) {
            fragment_topic_ask_wenda_imgview_line.setVisibility(View.VISIBLE);
            fragment_topic_article_ask_comment_radiogroup.setVisibility(View.VISIBLE);
            // Clears rows from an earlier bind before appending, so a recycled row never shows
            // another item's replies.
            fragment_topic_article_ask_comment_radiogroup.removeAllViews();

            List<CommentList> list = mData.getCommunityCommentInfo().getCommentList();
            int count = list.size();
            // This is the server's total comment count, which can exceed the number of replies in
            // the list, and it decides whether the footer is added.
            int tatalCount = mData.getCommunityCommentInfo().getCommentCount();

            for (int i = 0; i < count; i++) {
                addComment(list.get(i), tatalCount, i);
            }

            // The "view all" footer appears only when the total exceeds 10. For example, a total
            // of 25 appends a row reading "查看25条评论" after the replies.
            if (tatalCount > 10) {
                if (fragment_topic_article_ask_comment_radiogroup != null) {
                    final View view = LayoutInflater.from(getContext()).inflate(R.layout.community_square_listview_five, null, false);
                    RelativeLayout.LayoutParams all_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    all_params.setMargins(0, 0, 0, 0);
                    view.setBackgroundResource(0);
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout_all);
                    linearLayout.setPadding(0, 0, 0, 0);
                    linearLayout.setLayoutParams(all_params);
                    linearLayout.setBackgroundResource(0);
                    TextView all_comment = (TextView) view.findViewById(R.id.textView_all);
                    all_comment.setText("查看" + tatalCount + "条评论");
                    // The footer's click forwards v.getId() as the first listener argument, so
                    // this id of 1 is what the listener receives for it.
                    view.setId(1);
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (onCommentButton != null) {
                                // This passes the grade field as it stands, which stays 0 until
                                // one of the comment clicks sets it to 2.
                                onCommentButton.CommentButtonListener(v.getId(), mData, grade, fragment_topic_article_ask_comment_radiogroup, -1, null, mPosition);
                            }
                        }
                    });
                    fragment_topic_article_ask_comment_radiogroup.addView(view);
                }
            }
        } else {
            fragment_topic_ask_wenda_imgview_line.setVisibility(View.GONE);
            fragment_topic_article_ask_comment_radiogroup.setVisibility(View.GONE);

        }

    }


    /**
     * Re-applies the theme background to the row and to each reply child. CommentLineLayout
     * children get the color through their own method, and RelativeLayout children get it
     * directly.
     */
    public void setBackGround() {
        setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
        if (fragment_topic_article_ask_comment_radiogroup != null && fragment_topic_article_ask_comment_radiogroup.getChildCount() > 0) {
            for (int i = 0; i < fragment_topic_article_ask_comment_radiogroup.getChildCount(); i++) {
                View view = fragment_topic_article_ask_comment_radiogroup.getChildAt(i);

                if (view != null && view instanceof CommentLineLayout) {
                    ((CommentLineLayout) view).setBackGround(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
                } else if (view != null && view instanceof RelativeLayout) {
                    ((RelativeLayout) view).setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
                }
            }

        }
    }

    /**
     * Reply level passed to the listener. The comment-button, content and answer clicks set it to
     * 2, and it keeps that value across later binds.
     */
    int grade;
    private CommentListNewModel.CommentListNewModelItem mData = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar area or the nickname opens the asker's community page, with their
            // uid in a bundle under "id". CLEAR_TOP reuses an existing instance of that page in
            // the back stack.
            case R.id.fragment_topic_article_ask_comment_head_layout:
            case R.id.fragment_topic_article_ask_comment_title:
                if (getContext() == null)
                    return;
                Intent intent = new Intent(getContext(), TaCommunityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putInt("id", mData.getCommunityUser().getUid());
                intent.putExtra("bundle", bundle);
                getContext().startActivity(intent);
                break;
            // Any liker avatar or the like count opens the list of users who liked this comment,
            // keyed by the comment id.
            case R.id.fragment_topic_article_zan_imgone:
            case R.id.fragment_topic_article_zan_imgtwo:
            case R.id.fragment_topic_article_zan_imgthree:
            case R.id.fragment_topic_article_zan_text:
                if (getContext() == null)
                    return;

                UserListActivity.invoke(getContext(), UserListActivity.TYPE_LIKE, mData.getId());
                break;
            case R.id.fragment_topic_article_zan_button:
                // The like request is made only when online and only if the item is not yet liked,
                // which together with the disabled button keeps a user from liking twice.
                if (!NetworkUtil.isNetConnected(getContext())) {
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available));
                    return;
                }

                LikeInfo likeInfo = mData.getLikeInfo();
                if (likeInfo != null && !likeInfo.getLiked()) {
                    topicLike();
                }

                break;
            case R.id.fragment_topic_article_zan_comment_button:
                // Needs the comment bar, the list and an item. It records the target and notifies
                // the listener first, then scrolls so the tapped row stays visible above the input
                // area.
                if (mBar != null && mScrollview != null && mData != null) {
                    commentId = mData.getId();
                    nickName = mData.getCommunityUser().getNickName();
                    content = mBar.getContent();
                    grade = 2;
                    mPosition = mData.getPosition();
                    if (onCommentButton != null) {
                        onCommentButton.CommentButtonListener(v.getId(), mData, grade, fragment_topic_article_ask_comment_radiogroup, -1, nickName, mPosition);
                    }

                    int[] l = new int[2];
                    v.getLocationOnScreen(l);
                    // Vertical distance of the button below the screen's middle. For example, a
                    // button at y = 1500 on a 1920px screen gives 1500 - 960 = 540.
                    scrollAskY = l[1] - VivaApplication.config.getHeight() / 2;

                    // The list scrolls only when the button sits below the middle. Continuing the
                    // example at density 3, 52dp is 156px, so item mPosition + 2 is placed 540 -
                    // 156 = 384px from the top of the list.
                    if (scrollAskY > 0) {
                        mScrollview.setSelectionFromTop(mPosition + 2, (int) (scrollAskY - AndroidUtil.dip2px(getContext(), 52f)));
                    }
                }
                break;
            case R.id.fragment_topic_article_ask_comment_content:
                // Tapping the question text forwards a grade-2 comment addressed to the asker's
                // nickname.
                grade = 2;
                mPosition = mData.getPosition();
                if (onCommentButton != null) {
                    onCommentButton.CommentButtonListener(v.getId(), mData, grade, fragment_topic_article_ask_comment_radiogroup, -1, mData.getCommunityUser().getNickName(), mPosition);
                }
                break;

        }

    }


    /**
     * topicLike-点赞方法<br>
     */

    private void topicLike() {
        // The like request blocks, so it runs on a new thread. Its result code travels in
        // message.what with the action tag "zan", and the handler makes all view changes on the
        // view's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (mData != null) {
                    HttpHelper httpHelper = new HttpHelper();
                    // result is dereferenced directly, so subLike must return a non-null Result.
                    Result<Boolean> result = httpHelper.subLike(mData.getId());
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("actionName", "zan");
                    message.setData(bundle);
                    message.what = result.getCode();
                    mHanlder.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Created during construction, this Handler is bound to the constructing thread's Looper. Only
     * code 0 with the "zan" tag is acted on, and any other code leaves the model and the bar
     * unchanged.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mData != null) {
                    String actionName = null;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        actionName = bundle.getString("actionName");
                        if (!TextUtils.isEmpty(actionName) && actionName.equals("zan")) {
                            LikeInfo likeInfo = mData.getLikeInfo();
                            setLikeImg(likeInfo);
                        }
                    }
                }
            }

            super.handleMessage(msg);
        }
    };

    private LayoutInflater inflayout = null;
    /**
     * Read once when the row is constructed, so it does not follow later changes to night mode.
     */
    boolean isNight = VivaApplication.config.isNightMode();

    /**
     * setLikeImg-赞成功后处理方法<br>
     */

    private void setLikeImg(LikeInfo likeInfo) {
        // Only an item not yet liked is updated. Without a stored record for the logged-in user
        // nothing changes, even after the server accepted the like.
        if (likeInfo != null && !likeInfo.getLiked() && getContext() != null) {
            int uid = Login.getLoginId(getContext());
            UserInfoModel entity = DAOFactory.getUserDAO().getUser(uid);
            if (entity != null) {
                if (!TextUtils.isEmpty(entity.getUser_image())) {
                    // The count and liked flag change in the shared model, so later binds of this
                    // item show the new state without refetching. The user is inserted at index 0
                    // so they fill the first avatar slot.
                    likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
                    likeInfo.setLiked(true);
                    LikeUser likeUser = new LikeUser();
                    likeUser.setHeadIcon(entity.getUser_image());
                    likeUser.setUid(uid);
                    likeUser.setStatus(entity.getUser_type());
                    likeInfo.getLikeUser().add(0, likeUser);
                    initAskZan(mData.getLikeInfo(), true);
                } else {
                    likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
                    likeInfo.setLiked(true);
                    LikeUser likeUser = new LikeUser();
                    likeUser.setHeadIcon("");
                    likeUser.setUid(uid);
                    // A user with no image is given status 1, which makes initAskZan show the
                    // not-logged-in placeholder for them.
                    likeUser.setStatus(1);
                    likeInfo.getLikeUser().add(0, likeUser);
                    initAskZan(mData.getLikeInfo(), true);
                }

            }
        }
    }

    /**
     * setCircleProgress-设置用户经验值圆弧进度条<br>
     *
     * @param mMasterTextView 经验等级文本
     * @param mCircleProgressBar 圆弧进度条
     * @param note 用户信息
     */

    private void setCircleProgress(MasterTextView mMasterTextView, CircleProgressBar mCircleProgressBar, CommunityUserModel note) {
        // Sets the level title, then chooses between a fixed half ring for users with status 1 or
        // less and a single color for the user's level.
        mMasterTextView.setText(note.getTitle());
        if (note.getStatus() <= 1) {
            // Users with status 1 or less get a ring at 50 and -1 on the text view instead of a
            // level color.
            mCircleProgressBar.setCircleProgress(50, true);
            mMasterTextView.setProgressNotUi(-1);
        } else {
            mCircleProgressBar.setSignleColor(CommonUtils.getCurColor(note.getLvl()), false);
            mMasterTextView.setProgressNotUi(CommonUtils.getCurColor(note.getLvl()));
        }

    }

    /**
     * This overload of the interface has an empty body; only the eight-argument getData fills the
     * row.
     */
    @Override
    public void getData(Object obj, int gradeType, int option) {


    }


    /**
     * Receives every forwarded click. While it is null, the comment clicks still update fields but
     * notify no one.
     */
    private TopicArticleCommentFragmentLinerLayout.onCommentButtonListener onCommentButton;
    /**
     * commentId, nickName and content keep the values recorded at the last comment click. They are
     * not passed to the listener.
     */
    String commentId = "";
    String nickName = "";
    String content = "";

    /**
     * Should be set before the user can tap, since each click path reads the listener at that
     * moment.
     */
    public void setonAskCommentButtonListener(TopicArticleCommentFragmentLinerLayout.onCommentButtonListener commentOnClick) {
        this.onCommentButton = commentOnClick;
    }


}
