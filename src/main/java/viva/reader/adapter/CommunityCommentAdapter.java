/*
 * Builds the list rows for a comment list, where each comment is one TextView of clickable spans:
 * author, an optional "回复" link with the reply target, then the content. Three constructors decide
 * which fragment receives the clicks, and every callback goes to whichever fragment reference is
 * non-null. For topic type 17 inside the all-topic fragment, row 0 is a like row built by initZan
 * instead of a comment. Its like button calls topicLike on a worker thread, which posts the result
 * to mHandler. On code 0 the handler runs setLikeImg, which updates the shared LikeInfo locally
 * and refreshes the list so initZan redraws the row.
 */
package viva.reader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.TopicContentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.article.AllCommentFragement;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.topic.TopicArticleAllComment;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CommentMClickableSpan;
import viva.reader.util.ShuoMClickableSpan;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircularImage;

public class CommunityCommentAdapter extends BaseAdapter {
    /**
     * All three constructors use this context to look up the logged-in user and to inflate rows;
     * initZan and setLikeImg also check it for null before drawing or updating likes.
     */
    private Context context;
    /**
     * The caller's list is held directly, so changes made here, such as the type 17 placeholder,
     * are seen by the caller, and the caller's later changes show up after notifyDataSetChanged.
     */
    private List<CommentList> commentLists;
    AllCommentFragement allCommentFragement;
    CommunityCommentFragement communityCommentFragement;
    UserInfoModel userInfo;
    /**
     * Nickname and id of the logged-in user, filled by each constructor and passed to the comment
     * spans; comparing meUserId with a comment's uid tells the spans and copy handlers whether the
     * comment is the user's own.
     */
    String nikename = "";
    int meUserId;
    /**
     * Passed unchanged to every ShuoMClickableSpan; stays -1 only if a caller passes -1.
     */
    int mFromId = -1;

    private CommentListNewModel.CommentListNewModelItem modelItem;
    private boolean isAllTopicFragment = false;
    /**
     * Only the value 17 has a meaning here: it adds the placeholder row in the constructor and,
     * together with isAllTopicFragment, selects the like row in getView.
     */
    private int isTopictype = -1;
    TopicArticleAllComment allTopicFragment;
    /**
     * Handler() with no Looper binds to the thread that creates the adapter, so handleMessage can
     * touch views even though topicLike sends from a worker thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // msg.what holds the server result code set in topicLike, so only code 0 updates the
            // like state; any other code leaves the row unchanged.
            case 0:
                if (modelItem != null) {
                    Bundle data1 = msg.getData();
                    if (data1 != null) {
                        String status = data1.getString("actionName");
                        // The "actionName" check ignores messages from any other source;
                        // setLikeImg then works on the same LikeInfo object that initZan reads.
                        if (!TextUtils.isEmpty(status) && status.equals("zan")) {
                            LikeInfo zanInfo = modelItem.getLikeInfo();
                            setLikeImg(zanInfo);
                        }
                    }
                }
                break;
            }
            super.handleMessage(msg);
        };
    };

    public CommunityCommentAdapter(Context context, AllCommentFragement allCommentFragement, List<CommentList> commentLists, int mFromId) {
        this.context = context;
        this.allCommentFragement = allCommentFragement;
        this.commentLists = commentLists;
        this.mFromId = mFromId;
        // Reads the user record for the current login id, then uses its nickname and id at once;
        // the two constructors below repeat the same lookup.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this.context));
        this.nikename = userInfo.getNickName();
        this.meUserId = userInfo.getId();
    }

    /**
     * Same setup as the constructor above, but comment clicks and copy actions go to a
     * CommunityCommentFragement.
     */
    public CommunityCommentAdapter(Context context, CommunityCommentFragement communityCommentFragement, List<CommentList> commentLists, int mFromId) {
        this.context = context;
        this.communityCommentFragement = communityCommentFragement;
        this.commentLists = commentLists;
        this.mFromId = mFromId;
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this.context));
        this.nikename = userInfo.getNickName();
        this.meUserId = userInfo.getId();
    }

    /**
     * Used for topic article comments: clicks go to TopicArticleAllComment, and modelIte supplies
     * the like data for the like row.
     */
    public CommunityCommentAdapter(Context context, TopicArticleAllComment allTopicFragment, List<CommentList> commentLists, int mFromId, CommentListNewModel.CommentListNewModelItem modelIte, boolean isAllTopicFragment, int isTopictype) {
        this.context = context;
        this.commentLists = commentLists;
        this.mFromId = mFromId;
        this.allTopicFragment = allTopicFragment;
        this.modelItem = modelIte;
        this.isAllTopicFragment = isAllTopicFragment;
        this.isTopictype = isTopictype;
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this.context));
        this.nikename = userInfo.getNickName();
        this.meUserId = userInfo.getId();
        // Adds an empty CommentList at index 0 of the caller's list, so getCount includes the like
        // row and real comment i moves to position i + 1; for example, 4 comments give a count of
        // 5.
        if (isTopictype == 17) {
            // placeholder item for the like row shown at position 0
            commentLists.add(0, new CommentList());
        }
    }

    @Override
    public int getCount() {
        return commentLists == null ? 0 : commentLists.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position disables the rows as list items, so all interaction
        // comes from the listeners and spans set inside each row.
        return false;
    }

    @Override
    public Object getItem(int position) {
        // position + 1 > size is the same test as position >= size: with 3 items, position 3
        // returns null instead of throwing.
        return commentLists == null ? null : position + 1 > commentLists.size() ? null : commentLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // All three conditions must hold for the like row; in any other case position 0 is drawn
        // as an ordinary comment, even the type 17 placeholder.
        if (isAllTopicFragment && position == 0 && isTopictype == 17) {
            return initZan(modelItem, false, convertView, parent);
        } else {
            ViewHolder hodler = null;

            View view = null;
            // The root id check keeps a recycled like row from being reused as a comment row,
            // since its tag is a ZanHolder and casting it to ViewHolder would fail.
            if (convertView != null && convertView.getId() == R.id.community_comment_layout) {
                view = convertView;
                hodler = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.community_comment_layout, parent, false);
                hodler = new ViewHolder();
                hodler.allContent = (TextView) view.findViewById(R.id.community_comment_all_content);
                hodler.comment_layout = (RelativeLayout) view.findViewById(R.id.community_square_tacomment_layout);
                view.setTag(hodler);
            }
            final int uid = commentLists.get(position).getUid();
            // Concatenating with "" turns a null nickname into the text "null", so the length()
            // calls on the spans below always get a String.
            final String mNickName = "" +commentLists.get(position).getNickName();
            final String commentId = commentLists.get(position).getCommunityCommentId();
            String mNickNameTxt = " : " + commentLists.get(position).getCommentContent();
            final String content = commentLists.get(position).getCommentContent();

            final int grade = commentLists.get(position).getGrade();
            String replyName = commentLists.get(position).getReplyName();
            final int replyUid = commentLists.get(position).getReplyUid();

            // Grade 3 is a reply: the text reads author, then "回复", then the reply target, and the
            // content is appended after the if/else; every other grade shows only the author
            // before the content.
            if (grade == 3) { // 回复
                SpannableString username = new SpannableString(mNickName);
                username.setSpan(new ShuoMClickableSpan(mNickName, context, uid, position, mFromId), 0, mNickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                hodler.allContent.setText(username);

                SpannableString commentSpan = new SpannableString("回复");
                CommentMClickableSpan commentClick = null;
                // When both list fragments are set, the second assignment wins; this span takes
                // the same arguments as the content span below, so tapping "回复" acts like tapping
                // the content.
                if (allCommentFragement != null) {
                    commentClick = new CommentMClickableSpan("回复", allCommentFragement, context, position, nikename, mNickName, uid, commentId, content, meUserId == uid ? true
                            : false);
                }
                if (communityCommentFragement != null) {
                    commentClick = new CommentMClickableSpan("回复", communityCommentFragement, context, position, nikename, mNickName, uid, commentId, content, meUserId == uid ? true
                            : false);
                }
                commentSpan.setSpan(commentClick, 0, ("回复").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                hodler.allContent.append(commentSpan);

                SpannableString replyNameSpan = new SpannableString(replyName);
                // The reply target's name links to replyUid, so tapping it opens that user and not
                // the comment author.
                replyNameSpan.setSpan(new ShuoMClickableSpan(mNickName, context, replyUid, position, mFromId), 0, replyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                hodler.allContent.append(replyNameSpan);
            } else {
                SpannableString username = new SpannableString(mNickName);
                username.setSpan(new ShuoMClickableSpan(mNickName, context, uid, position, mFromId), 0, mNickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                hodler.allContent.setText(username);
            }
            // mNickNameTxt is " : " followed by the content, so the tap area of the content span
            // includes the separator; for content "hi" the span covers all 5 characters of " :
            // hi".
            SpannableString nickNametext = new SpannableString(mNickNameTxt);
            CommentMClickableSpan clickableSpan = null;
            if (allCommentFragement != null) {
                clickableSpan = new CommentMClickableSpan(mNickNameTxt, allCommentFragement, context, position, nikename, mNickName, uid, commentId, content, meUserId == uid ? true
                        : false);
            }
            if (communityCommentFragement != null) {
                clickableSpan = new CommentMClickableSpan(mNickNameTxt, communityCommentFragement, context, position, nikename, mNickName, uid, commentId, content, meUserId == uid ? true
                        : false);
            }
            // The topic fragment uses the shorter constructor without content or the own-comment
            // flag; since it is checked last, it wins when set.
            if (allTopicFragment != null) {
                clickableSpan = new CommentMClickableSpan(mNickNameTxt, allTopicFragment, context, position, nikename, mNickName, uid, commentId);
            }
            // 为内容设置点击监听器
            nickNametext.setSpan(clickableSpan, 0, mNickNameTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            hodler.allContent.append(nickNametext);

            // 开始响应点击事件

            hodler.allContent.setMovementMethod(LinkMovementMethod.getInstance());

            // A final copy of the holder is needed because the anonymous touch listeners below
            // capture it.
            ViewHolder finalHodler = hodler;
            // Taps on the row outside the spans send the comment to whichever fragment is set, for
            // copying or replying; a new listener replaces the old one on every bind, so recycled
            // rows always carry the current position.
            hodler.comment_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (allCommentFragement != null) {
                        allCommentFragement.copyUserComment(position, mNickName, uid, commentId, content, meUserId == uid ? true
                                : false);
                    }

                    if (communityCommentFragement != null) {
                        communityCommentFragement.copyUserComment(position, mNickName, uid, commentId, content, meUserId == uid ? true
                                : false);
                    }

                    if (allTopicFragment != null) {
                        // The topic path re-reads the item through getItem so a position past the
                        // end returns null, and only a TopicContentActivity context can receive
                        // the copy request.
                        if (context != null && context instanceof TopicContentActivity) {
                            Object object = getItem(position);
                            if (object != null && object instanceof CommentList) {
                                CommentList commentListItem = (CommentList) object;
                                String commentContent = commentListItem.getCommentContent();
                                String nickName = commentListItem.getNickName();
                                // Despite its name, replyUid here holds the comment author's uid;
                                // it is passed with the constant 3, which matches the reply grade
                                // tested in getView.
                                int replyUid = commentListItem.getUid();
                                ((TopicContentActivity) context).copyUserComment(commentContent, allTopicFragment.getCommentBar(), nickName, replyUid, 3, position, commentLists, modelItem);
                            }
                        }
                    }
                }
            });
            
            // Gives pressed feedback: down and move switch to the "_press" colour, while up and
            // cancel restore the normal night or day colour. Returning false lets the click
            // listener still receive the event.
            finalHodler.comment_layout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 按下
                        if (VivaApplication.config.isNightMode()) {
                            finalHodler.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                        } else {
                            finalHodler.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:// 移动
                        if (VivaApplication.config.isNightMode()) {
                            finalHodler.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                        } else {
                            finalHodler.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                        }
                        break;
                    case MotionEvent.ACTION_UP:// 抬起

                        if (VivaApplication.config.isNightMode()) {
                            finalHodler.comment_layout.setBackgroundResource(R.color.night_eded2626);
                        } else {
                            finalHodler.comment_layout.setBackgroundResource(R.color.day_eded2626);
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:// 取消

                        if (VivaApplication.config.isNightMode()) {
                            finalHodler.comment_layout.setBackgroundResource(R.color.night_eded2626);
                        } else {
                            finalHodler.comment_layout.setBackgroundResource(R.color.day_eded2626);
                        }
                        break;

                    }

                    return false;
                }
            });

            // The TextView covers most of the row and handles its own spans, so it needs the same
            // highlight logic, but it changes comment_layout's background so the whole row lights
            // up. Returning false keeps LinkMovementMethod working.
            finalHodler.allContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:// 按下
                            if (VivaApplication.config.isNightMode()) {
                                finalHodler.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                            } else {
                                finalHodler.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:// 移动
                            if (VivaApplication.config.isNightMode()) {
                                finalHodler.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                            } else {
                                finalHodler.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                            }
                            break;
                        case MotionEvent.ACTION_UP:// 抬起

                            if (VivaApplication.config.isNightMode()) {
                                finalHodler.comment_layout.setBackgroundResource(R.color.night_eded2626);
                            } else {
                                finalHodler.comment_layout.setBackgroundResource(R.color.day_eded2626);
                            }

                            break;
                        case MotionEvent.ACTION_CANCEL:// 取消

                            if (VivaApplication.config.isNightMode()) {
                                finalHodler.comment_layout.setBackgroundResource(R.color.night_eded2626);
                            } else {
                                finalHodler.comment_layout.setBackgroundResource(R.color.day_eded2626);
                            }
                            break;

                    }

                    return false;
                }
            });

            return view;
        }
    }

    /**
     * Caches the two views of a comment row in the root view's tag, so a recycled view skips
     * findViewById.
     */
    private class ViewHolder {
        TextView allContent;
        RelativeLayout comment_layout;
    }

    /**
     * Draws the like row from modelItem.getLikeInfo(); isanim chooses between playing the like
     * animation and showing the saved liked state, and the one call in getView passes false.
     */
    private View initZan(final CommentListNewModel.CommentListNewModelItem modelItem, boolean isanim, View convertView, ViewGroup parent) {
        ZanHolder hodler;
        View view = null;
        // Recycling accepts only a root whose id is the like layout, which keeps comment rows from
        // being cast to ZanHolder.
        if (convertView != null && convertView.getId() == R.id.fragment_topic_article_zan) {
            view = convertView;
            hodler = (ZanHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_topic_article_zan, parent, false);
            hodler = new ZanHolder();
            hodler.imgOne = (CircularImage) view.findViewById(R.id.fragment_topic_article_zan_imgone);
            hodler.imgTwo = (CircularImage) view.findViewById(R.id.fragment_topic_article_zan_imgtwo);
            hodler.imgThree = (CircularImage) view.findViewById(R.id.fragment_topic_article_zan_imgthree);
            hodler.zanImg = (ImageView) view.findViewById(R.id.fragment_topic_article_zan_button);
            hodler.zanCount = (TextView) view.findViewById(R.id.fragment_topic_article_zan_text);
            hodler.zanComment = (ImageView) view.findViewById(R.id.fragment_topic_article_zan_comment_button);
            // Padding (15dp, 8dp, 15dp, 0) and the night or day background are set only when the
            // view is inflated, so a reused view keeps the colour it was created with.
            view.setPadding((int) AndroidUtil.dip2px(context, 15), (int) AndroidUtil.dip2px(context, 8), (int) AndroidUtil.dip2px(context, 15), 0);
            if (VivaApplication.config.isNightMode()) {
                view.setBackgroundColor(context.getResources().getColor(R.color.night_eded2626));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.day_eded2626));
            }
            view.setTag(hodler);
        }
        // With no model item the row stays without data or click listeners.
        if (modelItem == null) {
            return view;
        }
        hodler.zanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls topicLike each time the button is tapped; after a like, initZan disables
                // the button once the like state shows as liked.
                topicLike(modelItem.getId());
            }

        });

        hodler.zanComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allTopicFragment != null) {
                    allTopicFragment.getCommentBar().showSoftInput();
                }
            }

        });

        LikeInfo zanInfo = modelItem.getLikeInfo();

        if (zanInfo != null && context != null) {
            if (isanim) {
                hodler.zanImg.setEnabled(false);
                hodler.zanImg.setBackgroundResource(R.drawable.comment_zan_button);
                Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.comment_zan_button);
                operatingAnim.setFillBefore(true);
                hodler.zanImg.setAnimation(operatingAnim);
                operatingAnim.start();
            } else {
                // Only an already-liked state disables the button and swaps its background.
                if (zanInfo.getLiked()) {
                    hodler.zanImg.setEnabled(false);
                    hodler.zanImg.setBackgroundResource(R.drawable.comment_zan_button);

                }
            }

            // A count of 0 hides the label; otherwise it shows, for example, "5人赞过" for a count of
            // 5.
            if (zanInfo.getLikeCount() == 0) {
                hodler.zanCount.setVisibility(View.GONE);
            } else {
                hodler.zanCount.setVisibility(View.VISIBLE);
                hodler.zanCount.setText(zanInfo.getLikeCount() + "人赞过");
            }

            List<LikeUser> likelist = zanInfo.getLikeUser();
            if (likelist != null) {
                // The switch uses only indexes 0 to 2, so at most three avatars appear. Each case
                // also sets all three visibilities, so the last index reached decides how many
                // show: 2 likers show imgOne and imgTwo, 5 likers show all three.
                for (int i = 0; i < likelist.size(); i++) {
                    switch (i) {
                    case 0:
                        if (context != null) {
                            // A status of 1 or lower shows the default logged-out avatar with an
                            // empty URL; higher statuses load the user's head icon with the
                            // logged-in default.
                            if (likelist.get(i).getStatus() <= 1) {
                                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),hodler.imgOne, "", R.drawable.me_default_img_unlogin, true, 0, null);
                            } else {
                                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),hodler.imgOne, likelist.get(i).getHeadIcon().toString(), R.drawable.me_default_img_login, true, 0, null);
                            }
                            hodler.imgOne.setVisibility(View.VISIBLE);
                            hodler.imgTwo.setVisibility(View.GONE);
                            hodler.imgThree.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (context != null) {
                            if (likelist.get(i).getStatus() <= 1) {
                                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),hodler.imgTwo, "", R.drawable.me_default_img_unlogin, true, 0, null);
                            } else {
                                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),hodler.imgTwo, likelist.get(i).getHeadIcon().toString(), R.drawable.me_default_img_login, true, 0, null);
                            }
                            hodler.imgOne.setVisibility(View.VISIBLE);
                            hodler.imgTwo.setVisibility(View.VISIBLE);
                            hodler.imgThree.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (context != null) {

                            if (likelist.get(i).getStatus() <= 1) {
                                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),hodler.imgThree, "", R.drawable.me_default_img_unlogin, true, 0, null);
                            } else {
                                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),hodler.imgThree, likelist.get(i).getHeadIcon().toString(), R.drawable.me_default_img_login, true, 0, null);
                            }

                            hodler.imgOne.setVisibility(View.VISIBLE);
                            hodler.imgTwo.setVisibility(View.VISIBLE);
                            hodler.imgThree.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            } else {
                hodler.imgOne.setVisibility(View.GONE);
                hodler.imgTwo.setVisibility(View.GONE);
                hodler.imgThree.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Holds the like row's three avatars, like button, count label and comment button, and is
     * stored as the like row view's tag.
     */
    private class ZanHolder {
        private CircularImage imgOne;
        private CircularImage imgTwo;
        private CircularImage imgThree;
        private ImageView zanImg;
        private TextView zanCount;
        private ImageView zanComment;
    }
    
    /**
     * Runs the HttpHelper.subLike network call off the calling thread and passes only the result
     * code back to mHandler.
     */
    private void topicLike(final String id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpHelper httpHelper = new HttpHelper();
                Result<Boolean> result = httpHelper.subLike(id);
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString("actionName", "zan");
                msg.setData(data);
                // The server result code becomes msg.what, which the handler's switch compares
                // with 0.
                msg.what = result.getCode();// 获取返回码
                mHandler.sendMessage(msg);
            }

        });
        thread.start();
    }

    /**
     * Applies a successful like locally instead of reloading from the server. It does nothing if
     * there is no LikeInfo or it is already liked, so a second success message does not count
     * twice.
     */
    private void setLikeImg(LikeInfo likeInfo) {
        if (likeInfo == null || likeInfo.getLiked()) {
            return;
        }

        if (context == null) {
            return;
        }
        // This local meUserId hides the field and reads the current login id again, so it reflects
        // the user logged in when the reply arrives.
        int meUserId = Login.getLoginId(context);
        UserInfoModel userInfo1 = DAOFactory.getUserDAO().getUser(meUserId);
        if (userInfo1 != null) {
            if (!TextUtils.isEmpty(userInfo1.getUser_image())) {
                // Example: count 4 with likers [A, B, C] becomes count 5 with [me, A, B, C], and
                // after the refresh the row shows me, A and B.
                likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
                likeInfo.setLiked(true);
                LikeUser like = new LikeUser();
                like.setHeadIcon(userInfo1.getUser_image());
                like.setUid(meUserId);
                like.setStatus(userInfo1.getUser_type());
                if (likeInfo.getLikeUser() != null) {
                    likeInfo.getLikeUser().add(0, like);
                }

            } else {
                likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
                likeInfo.setLiked(true);
                LikeUser like = new LikeUser();
                like.setHeadIcon("");
                like.setUid(meUserId);
                // With no user image, status 1 makes initZan show the logged-out default avatar
                // for this entry.
                like.setStatus(1);
                if (likeInfo.getLikeUser() != null) {
                    likeInfo.getLikeUser().add(0, like);
                }
            }
        }
        // Called even when the user record is missing; getView then calls initZan again with the
        // changed LikeInfo, which redraws the count, avatars and button state.
        notifyDataSetChanged();
    }
}
