/*
 * Binds a list of community posts to an expandable list: each group row is one post with its
 * author, badges, linked object, like avatars and like and comment buttons, and each child row is
 * one comment under that post. A post with more than ten comments gets one extra child row at the
 * end that opens the full comment page. One of four constructors ties the adapter to a host
 * fragment and records which one in from, and every click handler switches on that value to call
 * the matching fragment's keyboard, input, copy or comment-page method. Liking runs HotTask off
 * the main thread; it uses defaultmHotPos to skip a repeat request for the same group, then
 * updates that post's like data in the shared list and refreshes the rows.
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityHomepPageFragement;
import viva.reader.fragment.community.CommunityMagShowFragement;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommentObjectModel;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommentMClickableSpan;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.ShuoMClickableSpan;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

/**
 * Group count follows allsa, and getChildrenCount decides how many child rows each post has.
 * getChildView then uses that same count to choose between a comment row and the trailing "view
 * all" row, so the two methods must agree on the rule.
 */
public class CommunitySquareAdapter extends BaseExpandableListAdapter {
    private CommunitySquareFragement communitySquareFragement;
    private CommunityFriendsFragement communityFriendsFragement;
    private CommunityHomepPageFragement communityHomepPageFragement;
    private CommunityMagShowFragement communityMagShowFragement;
    /**
     * Every switch in this class reads this to pick the one fragment field that is set. The
     * constructor that ran sets that field; the other three fragment fields stay null.
     */
    int from = 0;//1广场，2朋友，3主页，4杂志秀
    private Context context;
    private ImageDownloader mImageDownloader;
    /**
     * Written by the name and avatar click handlers just before it goes into the intent, so it
     * holds the uid of the author tapped most recently.
     */
    int gouupId = 0;
    String img = "";
    String nikename = "";
    /**
     * The list is kept by reference, so HotTask's like updates land in the same objects the host
     * fragment passed in. The click handlers separately read the host fragment's own allsa field
     * for their size check.
     */
    List<CommunitySquareAllModel> allsa;
    /**
     * Reassigned each time getGroupView binds a group, so it only reflects the group bound last.
     * The avatar switch further down must run after that assignment.
     */
    List<LikeUser> all_Huos = new ArrayList<LikeUser>();
    /**
     * getChildView sets this before it calls comment(), and comment() reads comments from it by
     * childPosition. Calling comment() without that step would read the comments of whichever
     * group was bound before.
     */
    List<CommentList> all_Pingluns = new ArrayList<CommentList>();
    // 正在点赞的分组位置，防止重复提交
    int defaultmHotPos = -1;


    /**
     * Each constructor stores one host fragment and its from code, then reads the logged-in user
     * from the user DAO. The nickname and id it keeps are passed to the fragments and are compared
     * with author uids to mark the user's own posts and comments. This constructor sets from to 1.
     */
    public CommunitySquareAdapter(Context context, CommunitySquareFragement communitySquareFragement, List<CommunitySquareAllModel> allsa) {
        this.communitySquareFragement = communitySquareFragement;
        this.context = context;
        this.allsa = allsa;
        from = 1;
        mImageDownloader = ImageDownloader.instance();
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        img = user.getUser_image();
        nikename = user.getNickName();
        myUserId = user.getId();
    }

    /**
     * Same setup as the first constructor, with from set to 2, so every switch routes to the
     * friends fragment.
     */
    public CommunitySquareAdapter(Context context, CommunityFriendsFragement communityFriendsFragement, List<CommunitySquareAllModel> allsa) {
        this.communityFriendsFragement = communityFriendsFragement;
        this.context = context;
        this.allsa = allsa;
        from = 2;
        mImageDownloader = ImageDownloader.instance();
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        img = user.getUser_image();
        nikename = user.getNickName();
        myUserId = user.getId();
    }

    /**
     * Same setup as the first constructor, with from set to 3, so every switch routes to the home
     * page fragment.
     */
    public CommunitySquareAdapter(Context context, CommunityHomepPageFragement communityHomepPageFragement, List<CommunitySquareAllModel> allsa) {
        this.communityHomepPageFragement = communityHomepPageFragement;
        this.context = context;
        this.allsa = allsa;
        from = 3;
        mImageDownloader = ImageDownloader.instance();
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        img = user.getUser_image();
        nikename = user.getNickName();
        myUserId = user.getId();
    }

    /**
     * Same setup as the first constructor, with from set to 4, so every switch routes to the
     * magazine show fragment.
     */
    public CommunitySquareAdapter(Context context, CommunityMagShowFragement communityMagShowFragement, List<CommunitySquareAllModel> allsa) {
        this.communityMagShowFragement = communityMagShowFragement;
        this.context = context;
        this.allsa = allsa;
        from = 4;
        mImageDownloader = ImageDownloader.instance();
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        img = user.getUser_image();
        nikename = user.getNickName();
        myUserId = user.getId();
    }

    /**
     * Filled by the constructors. Click handlers compare it with an author's uid and pass the
     * result as the "is mine" flag.
     */
    int myUserId;

    /**
     * Binds one post row and sets up its click handlers. A recycled view keeps its holder in the
     * tag, so every field that varies by post is set again on each call. The row is built in this
     * order: header, badges, level ring, text, linked object block, like avatars, like count, like
     * button, then comment button.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View converView, ViewGroup parent) {
        ViewHolderSquare holderSquare = null;
        // A new row is inflated and its views are looked up only once. A recycled row gets the
        // same holder back from its tag.
        if (converView == null) {
            holderSquare = new ViewHolderSquare();
            converView = LayoutInflater.from(context).inflate(R.layout.community_comment_header, parent, false);
            holderSquare.icon = (ImageView) converView.findViewById(R.id.community_square_icon);
            holderSquare.name = (TextView) converView.findViewById(R.id.community_square_name);
            holderSquare.time = (TextView) converView.findViewById(R.id.community_square_time);
            holderSquare.content = (TextView) converView.findViewById(R.id.community_square_content);
            holderSquare.icon_name = (MasterTextView) converView.findViewById(R.id.community_square_icon_name);
            holderSquare.bar = (CircleProgressBar) converView.findViewById(R.id.me_layout_new_header_experience);
            holderSquare.bar2 = (CircleProgressBar) converView.findViewById(R.id.me_layout_black_circle);
            holderSquare.miter_upper = (ImageView) converView.findViewById(R.id.me_layout_new_header_upper_miter);
            holderSquare.miter_middle = (ImageView) converView.findViewById(R.id.me_layout_new_header_middle_milter);
            holderSquare.line = converView.findViewById(R.id.community_square_line);
            holderSquare.contact_contact = (TextView) converView.findViewById(R.id.contact_contact);
            holderSquare.contact_icon = (ImageView) converView.findViewById(R.id.contact_icon);
            holderSquare.contact_video_lay = (RelativeLayout) converView.findViewById(R.id.contact_video_lay);
            holderSquare.contact_video_duration = (TextView) converView.findViewById(R.id.contact_video_duration);
            holderSquare.contact_video = (ImageView) converView.findViewById(R.id.contact_video_icon);
            holderSquare.lay = (RelativeLayout) converView.findViewById(R.id.community_content_lay);
            holderSquare.magshow_lay = (RelativeLayout) converView.findViewById(R.id.community_magshow_lay);
            holderSquare.magshow_icon = (ImageView) converView.findViewById(R.id.magshow_icon);
            holderSquare.magshow_title = (TextView) converView.findViewById(R.id.magshow_title);
            holderSquare.magshow_time = (TextView) converView.findViewById(R.id.magshow_time);
            holderSquare.magshow_from = (TextView) converView.findViewById(R.id.magshow_from);
            holderSquare.pinglun = (ImageView) converView.findViewById(R.id.community_comment);
            holderSquare.huo = (ImageView) converView.findViewById(R.id.community_hot);
            holderSquare.like_one = (ImageView) converView.findViewById(R.id.like_one);
            holderSquare.like_two = (ImageView) converView.findViewById(R.id.like_two);
            holderSquare.like_three = (ImageView) converView.findViewById(R.id.like_three);
            holderSquare.likesize = (TextView) converView.findViewById(R.id.community_hot_size);
            holderSquare.comment_stamp = (ImageView) converView.findViewById(R.id.community_comment_stamp);
            converView.setTag(holderSquare);
        } else {
            holderSquare = (ViewHolderSquare) converView.getTag();
        }
        // The divider line is hidden above the first post only.
        if (groupPosition == 0) {
            holderSquare.line.setVisibility(View.GONE);
        } else {
            holderSquare.line.setVisibility(View.VISIBLE);
        }
        holderSquare.bar2.setSignleColor(true, 0x333333);

        final CommunityUserModel userModel = allsa.get(groupPosition).getCommunityUser();
        //徽章
        if (userModel.getGoods() != null) {
            if (userModel.getGoods().size() > 0) {
                // With two or more goods, type 1 images go to the upper slot and all other types
                // go to the middle slot. A later item of the same kind overwrites an earlier one.
                // For example, types [1, 2, 2] leave item 0 in the upper slot and item 2 in the
                // middle slot.
                if (userModel.getGoods().size() > 1) {
                    for (int i = 0; i < userModel.getGoods().size(); i++) {
                        if (userModel.getGoods().get(i).getType() == 1) {
                            VivaGeneralUtil.downloadImageStet(context, holderSquare.miter_upper, userModel.getGoods().get(i).getImg(), R.drawable.community_goods_default, false, 0, null);
                        } else {
                            VivaGeneralUtil.downloadImageStet(context, holderSquare.miter_middle, userModel.getGoods().get(i).getImg(), R.drawable.community_goods_default, false, 0, null);
                        }
                    }
                } else {
                    // With exactly one item, both branches put its image in the upper slot
                    // whatever its type, and both reset the middle slot to the default.
                    if (userModel.getGoods().get(0).getType() == 1) {
                        VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.miter_upper, userModel.getGoods().get(0).getImg(), R.drawable.community_goods_default, false, 0, null);
                        VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
                    } else {
                        VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.miter_upper, userModel.getGoods().get(0).getImg(), R.drawable.community_goods_default, false, 0, null);
                        VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
                    }
                }
            } else if (userModel.getGoods().size() == 0) {
                // An empty goods list resets both badge slots to the default image.
                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.miter_upper, null, R.drawable.community_goods_default, false, 0, null);
                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
            } else {
                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.miter_upper, null, R.drawable.community_goods_default, false, 0, null);
                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
            }
        }
        //圆圈
        if (userModel.getStatus() <= 1) {
            holderSquare.bar.setSignleColor(114.0F, true);
            holderSquare.icon_name.setProgressNotUi(0xffffffff);
        } else {
            int color = CommonUtils.getCurColor(userModel.getLvl());
            holderSquare.bar.setSignleColor(color, false);
            holderSquare.icon_name.setProgressNotUi(color);
        }

        if (VivaApplication.config.isNightMode()) {
            holderSquare.name.setTextColor(context.getResources().getColor(R.color.community_ta_night));
        } else {
            holderSquare.name.setTextColor(context.getResources().getColor(R.color.community_ta));
        }

        holderSquare.name.setText(userModel.getNickName());
        // The elapsed time since the issue time is shown with one leading space.
        holderSquare.time.setText(" " + DateUtil.getDistanceTime(allsa.get(groupPosition).getCommentObject().getIssueTime()));
        holderSquare.comment_stamp.setImageResource(CommonUtils.setCommentStamp(allsa.get(groupPosition).getCommentObject().getStamp()));
        holderSquare.content.setText(allsa.get(groupPosition).getCommentObject().getContent());
        // Tapping the post text passes the fragment a flat row index: each earlier group counts as
        // its header plus its children. For example, if group 0 has 3 child rows and group 1 has
        // none, group 2 gets (3+1)+(0+1) = 5. The last argument tells the fragment whether the
        // author is the current user.
        holderSquare.content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (from) {
                    case 1:
                        int position = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            position += getChildrenCount(i) + 1;
                        }
                        // When the fragment's own list holds fewer than 8 posts, the index sent is
                        // 0 instead of the summed value.
                        if (communitySquareFragement.allsa.size() < 8) {
                            position = 0;
                        }
                        communitySquareFragement.copyUserComment(position, groupPosition, nikename, userModel.getUid() == myUserId ? true : false);
                        break;
                    case 2:
                        int position2 = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            position2 += getChildrenCount(i) + 1;
                        }
                        if (communityFriendsFragement.allsa.size() < 8) {
                            position2 = 0;
                        }
                        communityFriendsFragement.copyUserComment(position2, groupPosition, nikename, userModel.getUid() == myUserId ? true : false);
                        break;
                    case 3:
                        int position3 = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            position3 += getChildrenCount(i) + 1;
                        }
                        if (communityHomepPageFragement.allsa.size() < 8) {
                            position3 = 0;
                        }
                        communityHomepPageFragement.copyUserComment(position3, groupPosition, nikename, userModel.getUid() == myUserId ? true : false);
                        break;
                    case 4:
                        int position4 = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            position4 += getChildrenCount(i) + 1;
                        }
                        if (communityMagShowFragement.allsa.size() < 8) {
                            position4 = 0;
                        }
                        communityMagShowFragement.copyUserComment(position4, groupPosition, nikename, userModel.getUid() == myUserId ? true : false);
                        break;
                }

            }
        });
        
        // The title badge is hidden when the title is null or empty; otherwise it shows the title
        // text.
        if ((userModel.getTitle() == null || userModel.getTitle().isEmpty())) {
            holderSquare.icon_name.setVisibility(View.GONE);
        } else {
            holderSquare.icon_name.setVisibility(View.VISIBLE);
            holderSquare.icon_name.setText(allsa.get(groupPosition).getCommunityUser().getTitle());
        }

        // The name and the avatar both open the author's page with CLEAR_TOP. The bundle carries
        // the author's uid and the group position, under the key "posititon" as spelled here,
        // which the receiving activity must match.
        holderSquare.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gouupId = userModel.getUid();
                Intent intent = new Intent(context, TaCommunityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putInt("id", gouupId);
                bundle.putInt("posititon", groupPosition);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
                PingBackUtil.JsonToString(new PingBackBean("00050003", "", "01167", ""), context);
            }
        });
        holderSquare.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingBackUtil.JsonToString(new PingBackBean("00050002", "", "01167", ""), context);
                gouupId = userModel.getUid();
                Intent intent = new Intent(context, TaCommunityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putInt("id", gouupId);
                bundle.putInt("posititon", groupPosition);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }
        });

        //头像下载
        if (userModel.getStatus() <= 1) {
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.icon, "", R.drawable.me_default_img_unlogin, true, 0, null);
        } else {
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.icon, userModel.getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
        }
        // This assignment must happen before the avatar switch below, which reads all_Huos.
        all_Huos = allsa.get(groupPosition).getLikeInfo().getLikeUser();
        // Template 141 shows the magazine block and hides the normal content block. The other
        // templates show the content block with an optional image and video overlay.
        if (allsa.get(groupPosition).getCommentObject().getTemplate() == 141) {
            holderSquare.magshow_lay.setVisibility(View.VISIBLE);
            holderSquare.lay.setVisibility(View.GONE);
            // The placeholder for the magazine cover follows the night-mode setting.
            int defaultHead = VivaApplication.config.isNightMode()?R.drawable.night_default_loading_internest:R.drawable.day_default_loading_internest;
			VivaGeneralUtil.downloadImageWithScaleType(VivaApplication.getAppContext(), holderSquare.magshow_icon,allsa.get(groupPosition).getCommentObject().getObjectImg(),defaultHead,false,true);
			holderSquare.magshow_title.setText(allsa.get(groupPosition).getCommentObject().getObjectTitle());
			// The create time is shown as a month and day followed by 刊.
			holderSquare.magshow_time.setText(DateUtil.parserFeedBackTimeLongToMD(allsa.get(groupPosition).getCommentObject().getCreateTime())+"刊");

            // Tapping the magazine block first hides the host fragment's soft keyboard, then opens
            // the magazine check screen with the object id, title and image.
            holderSquare.magshow_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (from){
                        case 1:communitySquareFragement.HideInputManager();
                            break;
                        case 2:communityFriendsFragement.HideInputManager();
                            break;
                        case 3:communityHomepPageFragement.HideInputManager();
                            break;
                        case 4: communityMagShowFragement.HideInputManager();
                            break;
                    }

                    MagshowCheckActivity.invoke(context,allsa.get(groupPosition).getCommentObject().getObjectId(),allsa.get(groupPosition).getCommentObject().getObjectTitle(),
                            allsa.get(groupPosition).getCommentObject().getObjectImg());
                }
            });
        } else {
            // From here the normal content block is bound. The magazine block's listener from an
            // earlier bind stays on the view, but that block is hidden.
            holderSquare.magshow_lay.setVisibility(View.GONE);
            holderSquare.lay.setVisibility(View.VISIBLE);

        //图片载入
        if (allsa.get(groupPosition).getCommentObject().getTemplate() == 139) {
            holderSquare.contact_icon.setVisibility(View.VISIBLE);
            mImageDownloader.download(allsa.get(groupPosition).getCommentObject().getObjectImg(), holderSquare.contact_icon, null, context);
            holderSquare.contact_video_lay.setVisibility(View.GONE);
        } else {
            holderSquare.contact_icon.setVisibility(View.GONE);
            holderSquare.contact_video_lay.setVisibility(View.GONE);
        }

        //视频时长
        if (allsa.get(groupPosition).getCommentObject().getObjectType() == 4) {
            holderSquare.contact_icon.setVisibility(View.VISIBLE);
            mImageDownloader.download(allsa.get(groupPosition).getCommentObject().getObjectImg(), holderSquare.contact_icon, null, context);
            holderSquare.contact_video_lay.setVisibility(View.VISIBLE);
            holderSquare.contact_video_duration.setText("" + DateUtil.parserTimeLongToHMS(allsa.get(groupPosition).getCommentObject().getVideoDuration()));
        }

        holderSquare.contact_contact.setText(allsa.get(groupPosition).getCommentObject().getObjectTitle());

        // Each bind creates a new listener with its own TopicItem. Clicks on the same row reuse
        // that one item.
        holderSquare.lay.setOnClickListener(new View.OnClickListener() {
            private TopicItem history = new TopicItem();

            @Override
            public void onClick(View v) {
                switch (from) {
                    case 1:
                        communitySquareFragement.HideInputManager();
                        break;
                    case 2:
                        communityFriendsFragement.HideInputManager();
                        break;
                    case 3:
                        communityHomepPageFragement.HideInputManager();
                        break;
                    case 4:
                        communityMagShowFragement.HideInputManager();
                        break;
                }

                final CommentObjectModel commentObjectModel = allsa.get(groupPosition).getCommentObject();
                // The object type picks the screen to open. Types 1 and 10 open an article, 2 the
                // player, 3 pictures, 6 a refresh list, 15 a comic, 16 and 17 a topic, and 4 a
                // video article. Any other type shows a toast. Each opened type except 4 also
                // fills the history item with a url, title and action code.
                if (commentObjectModel.getObjectType() == 1 || commentObjectModel.getObjectType() == 10) {
                    ArticleActivity.invoke(context, commentObjectModel.getObjectId(), commentObjectModel.getObjectType(), false, "", commentObjectModel.getTagId(), String.valueOf(commentObjectModel.getObjectType()));
                    history.setUrl(commentObjectModel.getObjectId());
                    history.setTitle(commentObjectModel.getObjectTitle());
                    history.setAction(101);
                } else if (commentObjectModel.getObjectType() == 2) {
                    // The player gets the magazine id and page number joined by a colon; for
                    // example, 12 and 5 give "12:5". The context is cast to FragmentActivity, so
                    // for this type the adapter must have been built with one.
                    VPlayerActivity.invokeOnline((FragmentActivity) context, commentObjectModel.getMagId() + ":" +commentObjectModel.getPageNum(), commentObjectModel.getTagId(),false);
                    history.setUrl(commentObjectModel.getMagId()+"");
                    history.setTitle(commentObjectModel.getObjectTitle());
                    history.setAction(0);
                } else if (commentObjectModel.getObjectType() == 3) {
                    PictureActivity.invoke(context, commentObjectModel.getObjectId(), String.valueOf(commentObjectModel.getObjectType()), true, commentObjectModel.getTagId());
                    history.setUrl(commentObjectModel.getObjectId());
                    history.setTitle(commentObjectModel.getObjectTitle());
                    history.setAction(102);
                } else if (commentObjectModel.getObjectType() == 6) {
                    ReflashListActivity.invoke(context, 105, String.valueOf(commentObjectModel.getObjectId()), false, commentObjectModel.getObjectTitle());
                    history.setUrl(commentObjectModel.getObjectId());
                    history.setTitle(commentObjectModel.getObjectTitle());
                    history.setAction(105);
                } else if (commentObjectModel.getObjectType() == 15) {
                    Intent intent = new Intent(context, ComicPageActivity.class);
                    intent.putExtra("comicId", commentObjectModel.getLinkId());
                    intent.putExtra("tagId", commentObjectModel.getTagId());
                    context.startActivity(intent);
                    history.setUrl("" + commentObjectModel.getLinkId());
                    history.setTitle(commentObjectModel.getObjectTitle());
                    history.setAction(111);
                } else if (commentObjectModel.getObjectType() == 16 || commentObjectModel.getObjectType() == 17) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", commentObjectModel.getObjectType());
                    bundle.putString("title", commentObjectModel.getObjectTitle());
                    bundle.putString("topicId", commentObjectModel.getObjectId());
                    bundle.putString("topicArticleUrl", null);
                    TopicContentActivity.invoke(context, bundle, 0);
                    history.setUrl(commentObjectModel.getObjectId());
                    history.setTitle(commentObjectModel.getObjectTitle());
                    history.setAction(commentObjectModel.getObjectType());
                    history.setId(userModel.getUid());
                } else if (commentObjectModel.getObjectType() == 4) {
                    // For type 4, a video model is built from the object's title, video id, cover
                    // and formatted duration, and passed to the article screen.
                    VivaVideo vivavideo = new VivaVideo();
                    vivavideo.videoTitle = commentObjectModel.getObjectTitle();
                    vivavideo.videoSource = commentObjectModel.getVideoId();
                    vivavideo.videoCoverUrl = commentObjectModel.getObjectImg();
                    vivavideo.videoDuration = DateUtil.parserTimeLongToHMS(commentObjectModel.getVideoDuration());
                    ArticleActivity.invoke(context, commentObjectModel.getObjectId(), commentObjectModel.getObjectType(), false, "", commentObjectModel.getTagId(), vivavideo, "", false, null, false, String.valueOf(commentObjectModel.getObjectType()));
                } else
                    ToastUtils.instance().showTextToast(R.string.click_type_not_find);
                // saveHistory runs for every type. For type 4 and for unmatched types, no history
                // field is set during this click.
                FileUtil.instance().saveHistory(history);
            }
        });
    	}

        // Up to three liker avatars are shown. For 0 likers, the avatars and the count are all
        // hidden. For 1 or 2, only those slots are shown. For 3 or more, only the first three
        // users are drawn.
        switch (all_Huos.size()) {
            case 0:
                holderSquare.like_one.setVisibility(View.GONE);
                holderSquare.like_two.setVisibility(View.GONE);
                holderSquare.like_three.setVisibility(View.GONE);
                holderSquare.likesize.setVisibility(View.GONE);
                break;
            case 1:
                // A liker with status 1 or lower gets the unlogged-in placeholder and no URL, the
                // same rule used for the author's avatar.
                if (all_Huos.get(0).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_one, all_Huos.get(0).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
                }
                holderSquare.like_one.setVisibility(View.VISIBLE);
                holderSquare.like_two.setVisibility(View.GONE);
                holderSquare.like_three.setVisibility(View.GONE);
                holderSquare.likesize.setVisibility(View.VISIBLE);
                break;
            case 2:
                holderSquare.like_one.setVisibility(View.VISIBLE);
                holderSquare.like_two.setVisibility(View.VISIBLE);
                holderSquare.like_three.setVisibility(View.GONE);
                holderSquare.likesize.setVisibility(View.VISIBLE);
                if (all_Huos.get(0).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_one, all_Huos.get(0).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
                }
                if (all_Huos.get(1).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_two, "", R.drawable.me_default_img_unlogin, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_two, all_Huos.get(1).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
                }
                break;
            default:
                holderSquare.like_one.setVisibility(View.VISIBLE);
                holderSquare.like_two.setVisibility(View.VISIBLE);
                holderSquare.like_three.setVisibility(View.VISIBLE);
                holderSquare.likesize.setVisibility(View.VISIBLE);
                if (all_Huos.get(0).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_one, all_Huos.get(0).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
                }
                if (all_Huos.get(1).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_two, "", R.drawable.me_default_img_unlogin, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_two, all_Huos.get(1).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
                }
                if (all_Huos.get(2).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_three, "", R.drawable.me_default_img_unlogin, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holderSquare.like_three, all_Huos.get(2).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
                }
                break;
        }
        // Each avatar slot and the count text open the same liker list, keyed by the post's
        // message id.
        holderSquare.like_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getCommentObject().getCommunityMessageId()); 
            }
        });
        holderSquare.like_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getCommentObject().getCommunityMessageId());
            }
        });
        holderSquare.like_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getCommentObject().getCommunityMessageId());
            }
        });
        holderSquare.likesize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getCommentObject().getCommunityMessageId());
            }
        });
        String likeCountStr = "";
        int likeCount = allsa.get(groupPosition).getLikeInfo().getLikeCount();
        // Counts of 10000 and up show one decimal of 万: the remainder in thousands rounded up,
        // capped at 9, so the shown value is never below the real one. For example, 12345 gives 1
        // and (2345+999)/1000 = 3, so "1.3万". 19500 has a remainder of 9500, so "1.9万". 10000
        // gives "1.0万". Anything lower is shown as the plain number.
        if (likeCount >= 10000) {            
            if (likeCount % 10000 >= 9000){
                likeCountStr = likeCount / 10000 + ".9万";
            }else{
                likeCountStr = likeCount / 10000 + "." + ((likeCount % 10000 + 999) / 1000) + "万";
            }
        } else if (likeCount < 10000) {
            likeCountStr = likeCount + "";
        }
        // The count is followed by a fixed suffix, and the count text is visible whenever there is
        // at least one liker.
        holderSquare.likesize.setText(likeCountStr + " 人赞过");

        //点赞、点赞功能
        if (allsa.get(groupPosition).getLikeInfo().getLiked()) {
            // A liked post has its button disabled and shown in the liked style. Its old listener
            // is not replaced here, but a disabled view does not deliver clicks.
            holderSquare.huo.setEnabled(false);
            holderSquare.huo.setBackgroundResource(R.drawable.comment_zan_button);
        } else {
            holderSquare.huo.setEnabled(true);
            if (VivaApplication.config.isNightMode()) {
                holderSquare.huo.setBackgroundResource(R.drawable.topic_article_comment_zan_select_night);
            } else {
                holderSquare.huo.setBackgroundResource(R.drawable.topic_article_comment_zan_select_day);
            }
            // This final copy lets the listener reach this row's holder after getGroupView has
            // returned.
            final ViewHolderSquare hodler = holderSquare;
            holderSquare.huo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pingback is sent and the keyboard is hidden before the network check, so
                    // both happen even when offline.
                    PingBackUtil.JsonToString(new PingBackBean("00050001", "", "01167", ""), context);
                    switch (from) {
                        case 1:
                            communitySquareFragement.HideInputManager();
                            break;
                        case 2:
                            communityFriendsFragement.HideInputManager();
                            break;
                        case 3:
                            communityHomepPageFragement.HideInputManager();
                            break;
                        case 4:
                            communityMagShowFragement.HideInputManager();
                            break;
                    }
                    // When online, the button is disabled and restyled at once, before the request
                    // finishes, so a second tap cannot start another task. The scale animation
                    // plays on the button. HotTask then receives the group position to like.
                    if (NetworkUtil.isNetConnected(context)) {
                        hodler.huo.setEnabled(false);
                        hodler.huo.setBackgroundResource(R.drawable.comment_zan_button);
                        Animation animScale = AnimationUtils.loadAnimation(context, R.anim.comment_zan_button);
                        animScale.setFillBefore(true);
                        hodler.huo.setAnimation(animScale);
                        animScale.start();
                        AppUtil.startTask(new HotTask(groupPosition));
                    } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                }
            });
        }
        // The comment button opens the host's input box with the same flat row index rule as a tap
        // on the post text. It also passes the message id, the current user's nickname, the tag
        // id, the author's nickname and the object type.
        holderSquare.pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (from) {
                    case 1:
                        int position = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            position += getChildrenCount(i) + 1;
                        }
                        if (communitySquareFragement.allsa.size() < 8) {
                            position = 0;
                        }
                        communitySquareFragement.showInput(position, groupPosition, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(),
                                nikename, allsa.get(groupPosition).getCommentObject().getTagId(), userModel.getNickName(), allsa.get(groupPosition).getCommentObject().getObjectType());
                        break;
                    case 2:
                        int position2 = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            position2 += getChildrenCount(i) + 1;
                        }
                        if (communityFriendsFragement.allsa.size() < 8) {
                            position2 = 0;
                        }
                        communityFriendsFragement.showInput(position2, groupPosition, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(),
                                nikename, allsa.get(groupPosition).getCommentObject().getTagId(), userModel.getNickName(), allsa.get(groupPosition).getCommentObject().getObjectType());
                        break;
                    case 3:
                        int position3 = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            position3 += getChildrenCount(i) + 1;
                        }
                        if (communityHomepPageFragement.allsa.size() < 8) {
                            position3 = 0;
                        }
                        communityHomepPageFragement.showInput(position3, groupPosition, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(),
                                nikename, allsa.get(groupPosition).getCommentObject().getTagId(), userModel.getNickName(), allsa.get(groupPosition).getCommentObject().getObjectType());
                        break;
                    case 4:
                        int position4 = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            position4 += getChildrenCount(i) + 1;
                        }
                        if (communityMagShowFragement.allsa.size() < 8) {
                            position4 = 0;
                        }
                        communityMagShowFragement.showInput(position4, groupPosition, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(),
                                nikename, allsa.get(groupPosition).getCommentObject().getTagId(), userModel.getNickName(), allsa.get(groupPosition).getCommentObject().getObjectType());
                        break;
                }
            }
        });

        return converView;
    }

    @Override
    public int getGroupCount() {
        return allsa.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return allsa.get(groupPosition);
    }

    /**
     * Ids are not used: every group and child reports 0, and hasStableIds returns false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * No comment info means no child rows. Up to 10 comments in total gives one row per listed
     * comment. More than 10 adds one row for the "view all" link. For example, a count of 25 with
     * 3 listed comments gives 4 rows, and the last one is the link.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        CommunityCommentInfo communityCommentInfo = allsa.get(groupPosition).getCommunityCommentInfo();
        if (communityCommentInfo != null) {
            if (communityCommentInfo.getCommentCount() <= 10) {
                return communityCommentInfo.getCommentList().size();
            } else {
                return communityCommentInfo.getCommentList().size() + 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View converView, ViewGroup parent) {
        if (allsa.get(groupPosition) == null) {
            return null;
        }
        // This must happen before comment() is called, because comment() reads from all_Pingluns.
        all_Pingluns = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList();
        int count = getChildrenCount(groupPosition);
        View view = null;
        // The last row is the "view all" link only when the count exceeds 10 and this is the last
        // position. For example, with 4 rows and a count of 25, childPosition 3 gives pos 4, which
        // matches the count, so more() is used.
        int pos = childPosition + 1;
        if (allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() <= 10 || count != pos) {
            view = comment(groupPosition, childPosition, isLastChild, converView, parent);
        } else {
            view = more(groupPosition, childPosition, isLastChild, converView, parent);
        }
        // The last child of each group gets extra bottom padding from a dimension resource; every
        // other child gets zero padding, which clears padding left from a recycled view.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            view.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_xl));
        } else {
            view.setPadding(0, 0, 0, 0);
        }
        return view;
    }

    /**
     * 全部评论
     */
    private View more(final int groupPosition, final int childPosition, boolean isLastChild, View converView, ViewGroup parent) {
        ViewHolderMore holderMore = null;
        if (converView != null && converView.getId() == R.id.community_more) {
            holderMore = (ViewHolderMore) converView.getTag();
        } else {
            holderMore = new ViewHolderMore();
            converView = LayoutInflater.from(context).inflate(R.layout.community_square_listview_five, parent, false);
            holderMore.tText = (TextView) converView.findViewById(R.id.textView_all);
            converView.setTag(holderMore);
        }
        // The label shows the full comment count from the server, not the number of listed
        // comments.
        holderMore.tText.setText("查看" + allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() + "条评论");
        holderMore.tText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click hides the host's keyboard, then opens the comment page. It passes the
                // host fragment, the from code, the group position and the whole post model.
                switch (from) {
                    case 1:
                        communitySquareFragement.HideInputManager();
                        CommunityCommentFragement.invoke(communitySquareFragement, context,from, groupPosition, allsa.get(groupPosition));
                        break;
                    case 2:
                        communityFriendsFragement.HideInputManager();
                        CommunityCommentFragement.invoke(communityFriendsFragement, context,from, groupPosition, allsa.get(groupPosition));
                        break;
                    case 3:
                        communityHomepPageFragement.HideInputManager();
                        CommunityCommentFragement.invoke(communityHomepPageFragement, context,from, groupPosition, allsa.get(groupPosition));
                        break;
                    case 4:
                        communityMagShowFragement.HideInputManager();
                        CommunityCommentFragement.invoke(communityMagShowFragement, context,from, groupPosition, allsa.get(groupPosition));
                        break;
                }
            }
        });
        return converView;
    }


    /**
     * 评论页面
     */
    private View comment(final int groupPosition, final int childPosition, boolean isLastChild, View converView, ViewGroup parent) {
        View view = null;
        final ViewHolderComment holder;
        // A recycled view is reused only when its id is community_commen. Any other view, such as
        // a "view all" row, causes a new inflate.
        if (converView != null && converView.getId() == R.id.community_commen) {
            view = converView;
            holder = (ViewHolderComment) view.getTag();
        } else {
            holder = new ViewHolderComment();
            view = LayoutInflater.from(context).inflate(R.layout.community_square_listview_three, parent, false);
            holder.comment_layout = (RelativeLayout) view.findViewById(R.id.community_square_tacomment_layout);
            holder.vie = view.findViewById(R.id.community_square_tacomment_view);
            holder.pin_name = (TextView) view.findViewById(R.id.community_square_tacomment_name);
            view.setTag(holder);
        }

        final String userName = "" + all_Pingluns.get(childPosition).getNickName();
        final int userId = all_Pingluns.get(childPosition).getUid();
        String content = " : " + all_Pingluns.get(childPosition).getCommentContent();
        final String commentContent = all_Pingluns.get(childPosition).getCommentContent();
        // The message id and the commenter's uid are joined as text. For example, "m7" and 35 give
        // "m735".
        final String twoID = allsa.get(groupPosition).getCommentObject().getCommunityMessageId() + allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getUid();
        int type = all_Pingluns.get(childPosition).getGrade();
        String replyName = all_Pingluns.get(childPosition).getReplyName();
        final int replyUid = all_Pingluns.get(childPosition).getReplyUid();
        final String communityCommentId = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getCommunityCommentId();

        // Grade 3 marks a reply. setText starts the name span fresh, and the "回复" span and the
        // replied user's name are then appended after it. Other grades show only the commenter's
        // name.
        if (type == 3) {
            SpannableString userNameSpan = new SpannableString(userName);
            userNameSpan.setSpan(new ShuoMClickableSpan(userName, context, userId, groupPosition, 0), 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.pin_name.setText(userNameSpan);

            // The "回复" word carries the same comment span as the content, built for the host
            // picked by from.
            SpannableString replyContext = new SpannableString("回复");
            CommentMClickableSpan spannable = null;
            switch (from) {
                case 1:
                    spannable = new CommentMClickableSpan(childPosition, "回复", communitySquareFragement, context, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent, myUserId == userId ? true : false);
                    break;
                case 2:
                    spannable = new CommentMClickableSpan(childPosition, "回复", communityFriendsFragement, context, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent, myUserId == userId ? true : false);
                    break;
                case 3:
                    spannable = new CommentMClickableSpan(childPosition, "回复", communityHomepPageFragement, context, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent, myUserId == userId ? true : false);
                    break;
                case 4:
                    spannable = new CommentMClickableSpan(childPosition, "回复", communityMagShowFragement, context, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent, myUserId == userId ? true : false);
                    break;
            }
            replyContext.setSpan(spannable, 0, "回复".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.pin_name.append(replyContext);

            SpannableString replyUser = new SpannableString(replyName);
            replyUser.setSpan(new ShuoMClickableSpan(replyName, context, replyUid, groupPosition, 0), 0, replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.pin_name.append(replyUser);
        } else {
            SpannableString userNameSpan = new SpannableString(userName);
            userNameSpan.setSpan(new ShuoMClickableSpan(userName, context, userId, groupPosition, 0), 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.pin_name.setText(userNameSpan);
        }

        // This local is named context and hides the adapter's field, which is why the spans below
        // reach the field through CommunitySquareAdapter.this.context.
        SpannableString context = new SpannableString(content);
        CommentMClickableSpan spannable = null;
        switch (from) {
            case 1:
                spannable = new CommentMClickableSpan(childPosition, content, communitySquareFragement, CommunitySquareAdapter.this.context, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent, myUserId == userId ? true : false);
                break;
            case 2:
                spannable = new CommentMClickableSpan(childPosition, content, communityFriendsFragement, CommunitySquareAdapter.this.context, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent, myUserId == userId ? true : false);
                break;
            case 3:
                spannable = new CommentMClickableSpan(childPosition, content, communityHomepPageFragement, CommunitySquareAdapter.this.context, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent, myUserId == userId ? true : false);
                break;
            case 4:
                spannable = new CommentMClickableSpan(childPosition, content, communityMagShowFragement, CommunitySquareAdapter.this.context, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent, myUserId == userId ? true : false);
                break;
        }
        // The whole " : content" string, including the leading separator, is the clickable span.
        context.setSpan(spannable, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.pin_name.append(context);
        // LinkMovementMethod is what lets the TextView deliver taps to the clickable spans;
        // without it the spans would not react.
        holder.pin_name.setMovementMethod(LinkMovementMethod.getInstance());

        // Tapping the row outside the spans asks the host to show copy options for this comment.
        // It passes the child and group positions, the names and ids, and whether the commenter is
        // the current user.
        holder.comment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (from) {
                    case 1:
                        communitySquareFragement.copyUserComment(childPosition, groupPosition, nikename, userName, userId, twoID, communityCommentId, commentContent, myUserId == userId ? true : false);
                        break;
                    case 2:
                        communityFriendsFragement.copyUserComment(childPosition, groupPosition, nikename, userName, userId, twoID,communityCommentId, commentContent, myUserId == userId ? true : false);
                        break;
                    case 3:
                        communityHomepPageFragement.copyUserComment(childPosition, groupPosition, nikename, userName, userId, twoID,communityCommentId, commentContent, myUserId == userId ? true : false);
                        break;
                    case 4:
                        communityMagShowFragement.copyUserComment(childPosition, groupPosition, nikename, userName, userId, twoID,communityCommentId, commentContent, myUserId == userId ? true : false);
                        break;
                }
            }

        });
        // The pressed background is set on down and move and restored on up and cancel, in the
        // colours for the current day or night mode. Returning false leaves the event unconsumed,
        // so the click listener still fires.
        holder.comment_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下
                        if (VivaApplication.config.isNightMode()) {
                            holder.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                        } else {
                            holder.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                        }
                        break;
                    case MotionEvent.ACTION_UP: // 抬起
                        if (VivaApplication.config.isNightMode()) {
                            holder.comment_layout.setBackgroundResource(R.color.night_eded2626);
                        } else {
                            holder.comment_layout.setBackgroundResource(R.color.day_eded2626);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE: // 移动
                        if (VivaApplication.config.isNightMode()) {
                            holder.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                        } else {
                            holder.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL: // 取消
                        if (VivaApplication.config.isNightMode()) {
                            holder.comment_layout.setBackgroundResource(R.color.night_eded2626);
                        } else {
                            holder.comment_layout.setBackgroundResource(R.color.day_eded2626);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Touches on the text change the row background too, so a press on a span looks the same
        // as a press on the row. Returning false lets LinkMovementMethod still handle the touch.
        holder.pin_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下
                        if (VivaApplication.config.isNightMode()) {
                            holder.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                        } else {
                            holder.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                        }
                        break;
                    case MotionEvent.ACTION_UP: // 抬起
                        if (VivaApplication.config.isNightMode()) {
                            holder.comment_layout.setBackgroundResource(R.color.night_eded2626);
                        } else {
                            holder.comment_layout.setBackgroundResource(R.color.day_eded2626);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: // 移动
                        if (VivaApplication.config.isNightMode()) {
                            holder.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                        } else {
                            holder.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL: // 取消
                        if (VivaApplication.config.isNightMode()) {
                            holder.comment_layout.setBackgroundResource(R.color.night_eded2626);
                        } else {
                            holder.comment_layout.setBackgroundResource(R.color.day_eded2626);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The container background follows night mode, and is visible only on the first comment of
        // a group.
        if (VivaApplication.config.isNightMode()){
            holder.vie.setBackgroundResource(R.drawable.black_comment_container_old);
        }else {
            holder.vie.setBackgroundResource(R.drawable.white_comment_container_one);
        }
        if (childPosition == 0) {
            holder.vie.setVisibility(View.VISIBLE);
        } else {
            holder.vie.setVisibility(View.GONE);
        }

        // The last comment row gets extra top and bottom padding; the others get none vertically.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.comment_layout.setPadding(2, 2, 8, 4);
        } else {
            holder.comment_layout.setPadding(2, 0, 8, 0);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Sends one like request for the group position given to the constructor, then updates that
     * post's like data on the main thread.
     */
    private class HotTask extends AsyncTask<Void, Void, Result<Boolean>> {
        int mHotPos = -1;

        public HotTask(int hotpos) {
            mHotPos = hotpos;
        }

        @Override
        protected Result<Boolean> doInBackground(Void... params) {
            if (defaultmHotPos != mHotPos) {
                defaultmHotPos = mHotPos;
                HttpHelper mLoginHelper = new HttpHelper();
                Result<Boolean> result = mLoginHelper.subLike(allsa.get(mHotPos).getCommentObject().getCommunityMessageId());
                return result;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Result<Boolean> result) {
            // Success needs data true and code 0. The current user is then put at index 0 of the
            // like list, so the first avatar slot shows them. Liked is set, so the next bind
            // disables the button, and the count rises by one. For example, a count of 9999
            // becomes 10000 and then reads "1.0万".
            if (result != null && result.getData() && result.getCode() == 0) {
                // The new liker is built from the logged-in user's type, image and login id.
                UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
                LikeUser likeUser = new LikeUser();
                likeUser.setStatus(user.getUser_type());
                likeUser.setHeadIcon(user.getUser_image());
                likeUser.setUid(Login.getLoginId(VivaApplication.getAppContext()));


                // The list that gets the new liker is the post's own like list: it is changed in
                // place and then set back on the model.
                List<LikeUser> allsas = new ArrayList<LikeUser>();
                allsas = allsa.get(mHotPos).getLikeInfo().getLikeUser();

                allsas.add(0, likeUser);
                allsa.get(mHotPos).getLikeInfo().setLikeUser(allsas);

                allsa.get(mHotPos).getLikeInfo().setLiked(true);
                allsa.get(mHotPos).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount() + 1);
                CommunitySquareAdapter.this.notifyDataSetChanged();
            } else if (result != null && result.getCode() == -8603) {
                defaultmHotPos = -1;
                ToastUtils.instance().showTextToast(R.string.magshow_cannot_fire);
            } else {
                defaultmHotPos = -1;
            }
            CommunitySquareAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Holder for the "view all" row.
     */
    class ViewHolderMore {
        TextView tText;
    }

    /**
     * Holder for a comment row: the span text, the row layout and the container shown on the first
     * comment only.
     */
    class ViewHolderComment {
        TextView pin_name;
        RelativeLayout comment_layout;
        View vie;
    }

    /**
     * Holder for a post row, kept in the row's tag so recycled views skip the lookups.
     */
    private class ViewHolderSquare {
        ImageView icon;
        TextView name;
        MasterTextView icon_name;
        TextView time;
        TextView content;
        CircleProgressBar bar;
        CircleProgressBar bar2;
        ImageView miter_upper;
        ImageView miter_middle;
        View line;

        TextView contact_contact;
        ImageView contact_icon;

        RelativeLayout contact_video_lay;
        TextView contact_video_duration;
        ImageView contact_video;

        RelativeLayout lay;
        RelativeLayout magshow_lay;
        ImageView magshow_icon;
        TextView magshow_title;
        TextView magshow_time;
        TextView magshow_from;
        ImageView pinglun;
        ImageView huo;
        ImageView like_one;
        ImageView like_two;
        ImageView like_three;
        TextView likesize;
        ImageView comment_stamp;

    }
}
