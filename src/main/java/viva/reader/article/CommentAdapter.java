/*
 * Backs an expandable comment list. Each group row is one top-level comment from the shared list
 * allsa. Its children are that comment's loaded replies, plus one extra row when the reply count
 * exceeds 10. getGroupView binds the author, badges, level ring, liker avatars and formatted like
 * count. Outside article mode it also adds the section headings and wires the like and reply
 * buttons. getChildView builds each reply line from clickable spans. A like tap disables the
 * button and starts a HotTask, which sends the request off the UI thread. On success it prepends
 * the current user to the like list, raises the count and mirrors the change into the matching
 * entry in the other section and into the host screens' lists before refreshing.
 */
package viva.reader.article;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.CommentActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommentMClickableSpan;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.ShuoMClickableSpan;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

/**
 * Positions 0 to hot_size - 1 of allsa form the hot section and the rest form the latest section.
 * The heading logic in getGroupView and the sync logic in HotTask both rely on that split.
 */
public class CommentAdapter extends BaseExpandableListAdapter {
    /**
     * Null when the three-argument constructor is used. The pingback code checks for null before
     * reading fromActivity.
     */
    private CommentActivity activity = null;
    private Context context;
    /**
     * Set through setArticleFlag. Group rows take mColor as their background, the section headings
     * are skipped, and the like and reply buttons are hidden.
     */
    private boolean isFromArticle = false;
    /**
     * Only changes colors. Together with article mode it forces the night divider; on its own it
     * gives the content text a fixed color.
     */
    private boolean isFromPicture = false;
    /**
     * Group background in article mode; it stays 0 until setArticleColor is called.
     */
    private int mColor = 0;
    /**
     * Held by reference, not copied, so HotTask's edits to the items' like info are seen on the
     * next redraw and by any other holder of the same item objects.
     */
    List<CommentListNewModel.CommentListNewModelItem> allsa;
    /**
     * Scratch field. The name and avatar click handlers write the tapped author's uid here just
     * before putting it in the bundle.
     */
    int gouupId = 0;
    /**
     * Current user's name from the constructor. It goes to the reply spans and the copy handler,
     * unlike the per-row nickname locals in getChildView.
     */
    String nikename = "";
    /**
     * Filled in HotTask.onPostExecute from the user DAO, to build the LikeUser entry that gets
     * prepended.
     */
    UserInfoModel userInfo;
    /**
     * Reassigned to each group's like-user list while that row binds, so it always holds the list
     * of the row bound last.
     */
    List<LikeUser> all_Huos = new ArrayList<LikeUser>();
    /**
     * Reassigned to the reply list of the group whose reply row is being bound.
     */
    List<CommentList> all_Pingluns = new ArrayList<CommentList>();
    /**
     * Passed through unchanged to AllCommentFragement.invoke.
     */
    String mObjectType;
    /**
     * 当前登录的用户id
     */
    int meUserId;

    /**
     * Count of hot comments at the front of allsa. The group at this index shows the second
     * heading, and HotTask compares the liked position with it to decide which section to sync.
     * Left at 0 by the three-argument constructor.
     */
    int hot_size = 0;
    /**
     * Stays -1 unless the full constructor sets it. It is handed to the nickname spans and to the
     * all-comments view.
     */
    int mFromId = -1;
    /**
     * Boxed, and unboxed in every click handler, so the full constructor must receive a non-null
     * value. When true, the self-media page code replaces the one derived from the host activity.
     */
    Boolean isFromSelfMedia = false;
    /**
     * Shared by all HotTask instances. It holds the position whose like request is in flight, or
     * -1 when none is. It is written in doInBackground and cleared in onPostExecute.
     */
    int defaultmHotPos = -1;

    /**
     * Constructor used by the comment screen. It keeps the host activity, which the click handlers
     * and HotTask call back into. meUserId is compared with comment uids to tell those handlers
     * whether a comment belongs to the current user.
     */
    public CommentAdapter(CommentActivity activity, Context context, List<CommentListNewModel.CommentListNewModelItem> allss, String username, int meUserId, int hot_size, int mFromId, Boolean isFromSelfMedia, String mObjectType) {
        this.activity = activity;
        this.context = context;
        this.allsa = allss;
        this.nikename = username;
        this.mObjectType = mObjectType;
        this.meUserId = meUserId;
        this.hot_size = hot_size;
        this.mFromId = mFromId;
        this.isFromSelfMedia = isFromSelfMedia;
    }

    /**
     * Constructor without a host. activity stays null, hot_size stays 0, mFromId stays -1 and
     * meUserId stays 0, so every uid comparison uses 0.
     */
    public CommentAdapter(Context context, List<CommentListNewModel.CommentListNewModelItem> allss, String username) {
        this.context = context;
        this.allsa = allss;
        this.nikename = username;

    }

    /**
     * The color is applied only while rows bind, so the list is refreshed here. It has an effect
     * only when isFromArticle is set.
     */
    public void setArticleColor(int color) {
        mColor = color;
        notifyDataSetChanged();
    }

    /**
     * Unlike setArticleColor this does not refresh. Call it before the list first binds, or follow
     * it with notifyDataSetChanged.
     */
    public void setArticleFlag(boolean isFromArticle) {
        this.isFromArticle = isFromArticle;
    }

    /**
     * Also does not refresh; it is read on the next getGroupView.
     */
    public void setFromPicture(boolean isFromPicture) {
        this.isFromPicture = isFromPicture;
    }

    /**
     * Binds one top-level comment, reusing the holder stored in the view's tag. Views are
     * recycled, so anything set on a row in one case stays on the reused row unless a later bind
     * overwrites it. That is why most views here get an explicit value in every branch.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertview, ViewGroup parent) {
        ViewHolderGroup holder;
        // First use inflates the row and caches every child view in a holder, so later binds skip
        // the findViewById lookups.
        if (convertview == null) {
            convertview = LayoutInflater.from(context).inflate(
                    R.layout.comment_listview_group, parent, false);
            holder = new ViewHolderGroup();

            holder.layout = (LinearLayout) convertview.findViewById(R.id.community_comment_lay);
            holder.head = (RelativeLayout) convertview
                    .findViewById(R.id.comment_list_head);
            holder.title = (TextView) convertview
                    .findViewById(R.id.community_square_title);
            holder.icon = (ImageView) convertview
                    .findViewById(R.id.community_square_icon);
            holder.name = (TextView) convertview
                    .findViewById(R.id.community_square_name);
            holder.time = (TextView) convertview
                    .findViewById(R.id.community_square_time);
            holder.content = (TextView) convertview
                    .findViewById(R.id.community_square_content);
            holder.icon_name = (MasterTextView) convertview
                    .findViewById(R.id.community_square_icon_name);
            holder.bar = (CircleProgressBar) convertview
                    .findViewById(R.id.me_layout_new_header_experience);
            holder.bar2 = (CircleProgressBar) convertview
                    .findViewById(R.id.me_layout_black_circle);
            holder.miter_upper = (ImageView) convertview
                    .findViewById(R.id.me_layout_new_header_upper_miter);
            holder.miter_middle = (ImageView) convertview
                    .findViewById(R.id.me_layout_new_header_middle_milter);
            holder.line = convertview.findViewById(R.id.community_square_line);
            holder.line_bottom = convertview
                    .findViewById(R.id.community_square_line_bottom);
            holder.pinglun = (ImageView) convertview
                    .findViewById(R.id.community_comment);
            holder.huo = (ImageView) convertview
                    .findViewById(R.id.community_hot);
            holder.likesize = (TextView) convertview
                    .findViewById(R.id.community_hot_size);
            holder.like_one = (ImageView) convertview.findViewById(R.id.like_one);
            holder.like_two = (ImageView) convertview.findViewById(R.id.like_two);
            holder.like_three = (ImageView) convertview.findViewById(R.id.like_three);
            holder.comment_stamp = (ImageView) convertview.findViewById(R.id.comment_stamp);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertview.getTag();
        }

        // Article coloring. With the picture flag as well, the night divider is used whatever the
        // night-mode setting; with article mode alone, the divider follows that setting. Both
        // cases narrow the top divider with fixed pixel margins of 25 left and 30 right.
        if (isFromArticle && isFromPicture) {
            holder.layout.setBackgroundColor(mColor);
            holder.line.setBackgroundResource(R.drawable.homepage_list_line_night);
            holder.line_bottom.setBackgroundResource(R.drawable.homepage_list_line_night);
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lay.setMargins(25, 0, 30, 0);
            holder.line.setLayoutParams(lay);
        } else if (isFromArticle) {
            holder.layout.setBackgroundColor(mColor);
            if (VivaApplication.config.isNightMode()) {
                holder.line.setBackgroundResource(R.drawable.homepage_list_line_night);
                holder.line_bottom.setBackgroundResource(R.drawable.homepage_list_line_night);
            } else {
                holder.line.setBackgroundResource(R.drawable.homepage_list_line_day);
                holder.line_bottom.setBackgroundResource(R.drawable.homepage_list_line_day);
            }

            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lay.setMargins(25, 0, 30, 0);
            holder.line.setLayoutParams(lay);
        }

        // Position 0 starts the list. The top divider is always hidden here, and outside article
        // mode the hot-section heading is shown.
        if (groupPosition == 0) {// 第一项
            if (!isFromArticle) {
                holder.line.setVisibility(View.GONE);
                holder.head.setVisibility(View.VISIBLE);
                holder.title.setText("热门评论");
            } else {
                holder.line.setVisibility(View.GONE);
            }
        } else {
            holder.line.setVisibility(View.VISIBLE);
            holder.head.setVisibility(View.GONE);
        }
        // Checked after the position-0 branch. When hot_size is 0, group 0 first gets the hot
        // heading text and then has it replaced by the latest heading here. Example: hot_size 2
        // puts the second heading on group 2, which the else branch above had just hidden.
        if (hot_size == groupPosition && !isFromArticle) {
            holder.head.setVisibility(View.VISIBLE);
            holder.title.setText("最新评论");

        }

        // The second ring always gets the same fixed single color, whatever the user's status.
        holder.bar2.setSignleColor(true, 0x333333);

        // Badge images. A good of type 1 fills the upper slot and type 2 fills the middle slot. A
        // null list, an empty list or an unknown type loads the default drawable into the affected
        // slot.
        if (allsa.get(groupPosition).getCommunityUser().getGoods() != null) {

            if (allsa.get(groupPosition).getCommunityUser().getGoods().size() > 0) {
                // With several goods each one is applied in list order. An item of another type
                // resets both slots to the default, so a later item can replace an image loaded
                // for an earlier one.
                if (allsa.get(groupPosition).getCommunityUser().getGoods().size() > 1) {

                    for (int k = 0; k < allsa.get(groupPosition).getCommunityUser().getGoods().size(); k++) {
                        if (allsa.get(groupPosition).getCommunityUser().getGoods().get(k).getType() == 1) {
                            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_upper, allsa.get(groupPosition).getCommunityUser().getGoods().get(k).getImg(), R.drawable.community_goods_default, false, 0, null);


                        } else if (allsa.get(groupPosition).getCommunityUser().getGoods().get(k).getType() == 2) {
                            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_middle, allsa.get(groupPosition).getCommunityUser().getGoods().get(k).getImg(), R.drawable.community_goods_default, false, 0, null);

                        } else {
                            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_upper, null, R.drawable.community_goods_default, false, 0, null);
                            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_middle, null, R.drawable.community_goods_default, false, 0, null);

                        }
                    }
                } else if (allsa.get(groupPosition).getCommunityUser().getGoods().get(0).getType() == 1) {
                    // A single good fills its own slot, and the other slot is reset to the default
                    // so a recycled row shows no stale badge.
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_upper, allsa.get(groupPosition).getCommunityUser().getGoods().get(0).getImg(), R.drawable.community_goods_default, false, 0, null);
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
                } else if (allsa.get(groupPosition).getCommunityUser().getGoods().get(0).getType() == 2) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_middle, allsa.get(groupPosition).getCommunityUser().getGoods().get(0).getImg(), R.drawable.community_goods_default, false, 0, null);
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_upper, null, R.drawable.community_goods_default, false, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_upper, null, R.drawable.community_goods_default, false, 0, null);
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_middle, null, R.drawable.community_goods_default, false, 0, null);

                }

            } else if (allsa.get(groupPosition).getCommunityUser().getGoods().size() == 0) {

                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_upper, null, R.drawable.community_goods_default, false, 0, null);
                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_middle, null, R.drawable.community_goods_default, false, 0, null);

            } else {
                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_upper, null, R.drawable.community_goods_default, false, 0, null);
                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
            }


        } else {
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_upper, null, R.drawable.community_goods_default, false, 0, null);
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
        }

        // A status of 1 or below gets the fixed 114 ring with the special flag and -1 for the
        // title view. Otherwise the level picks one of seven fixed values, passed the same way to
        // the title view and the ring. Levels at or below 1 share the first value, and 7 or above
        // share the last.
        if (allsa.get(groupPosition).getCommunityUser().getStatus() <= 1) {

            holder.bar.setSignleColor(114, true);
            holder.icon_name.setProgressNotUi(-1);
        } else {
            if (allsa.get(groupPosition).getCommunityUser().getLvl() <= 1) {
                holder.icon_name.setProgressNotUi(114);
                holder.bar.setSignleColor(114, false);
            } else if (allsa.get(groupPosition).getCommunityUser()
                    .getLvl() == 2) {
                holder.icon_name.setProgressNotUi(399);
                holder.bar.setSignleColor(399, false);
            } else if (allsa.get(groupPosition).getCommunityUser()
                    .getLvl() == 3) {
                holder.icon_name.setProgressNotUi(855);
                holder.bar.setSignleColor(855, false);
            } else if (allsa.get(groupPosition).getCommunityUser()
                    .getLvl() == 4) {
                holder.icon_name.setProgressNotUi(1710);
                holder.bar.setSignleColor(1710, false);
            } else if (allsa.get(groupPosition).getCommunityUser()
                    .getLvl() == 5) {
                holder.icon_name.setProgressNotUi(3420);
                holder.bar.setSignleColor(3420, false);
            } else if (allsa.get(groupPosition).getCommunityUser()
                    .getLvl() == 6) {
                holder.icon_name.setProgressNotUi(5130);
                holder.bar.setSignleColor(5130, false);
            } else if (allsa.get(groupPosition).getCommunityUser()
                    .getLvl() >= 7) {
                holder.icon_name.setProgressNotUi(10374);
                holder.bar.setSignleColor(10374, false);
            }
        }

        // The name color follows night mode on every bind, so it is correct on recycled rows too.
        if (VivaApplication.config.isNightMode()) {
            holder.name.setTextColor(context.getResources().getColor(R.color.community_ta_night));
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.community_ta));
        }

        // Set only with the picture flag. Otherwise the content keeps the color from the layout or
        // from an earlier bind of this view.
        if (isFromPicture) {
            holder.content.setTextColor(context.getResources().getColor(R.color.night_010));
        }
        holder.name.setText(allsa.get(groupPosition).getCommunityUser().getNickName());
        // The leading space separates the time from the name. DateUtil turns the creation value
        // into a relative time string.
        holder.time.setText(" " + DateUtil.getDistanceTime(allsa.get(groupPosition).getCreatedAt()));
        // CommonUtils maps the comment's stamp value to a drawable resource.
        holder.comment_stamp.setImageResource(CommonUtils.setCommentStamp(allsa.get(groupPosition).getStamp()));
        holder.content.setText(allsa.get(groupPosition).getContent());
        // The title shows only when it is non-null and non-empty. Otherwise it is set to GONE, so
        // a reused row drops the previous author's title.
        if (allsa.get(groupPosition).getCommunityUser().getTitle() != null && !allsa.get(groupPosition).getCommunityUser().getTitle().isEmpty()) {
            holder.icon_name.setVisibility(View.VISIBLE);
            holder.icon_name.setText(allsa.get(groupPosition).getCommunityUser().getTitle());
        } else {
            holder.icon_name.setVisibility(View.GONE);
        }

        // The name and avatar both open the author's community page, with the uid under "id" and
        // the group position in the bundle. They differ only in the pingback event code sent
        // afterwards.
        holder.name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gouupId = allsa.get(groupPosition).getCommunityUser().getUid();

                Intent intent = null;
                intent = new Intent(context,
                        TaCommunityActivity.class);
                // If an instance of that activity is already in the task, the activities above it
                // are cleared before it is delivered, rather than another copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putInt("id", gouupId);//发消息的id号
                bundle.putInt("posititon", groupPosition);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);

                // The page code comes from comparing the host's recorded caller with the simple
                // class names of four screens, and stays empty when there is no host or no match.
                // The self-media check runs last and overrides it. Example: a VPlayerActivity
                // caller with isFromSelfMedia true ends as "01168".
                String pageCode = "";
                if (activity != null && activity.fromActivity != null) {
                    if (activity.fromActivity.equals(ArticleActivity.class.getSimpleName())) {
                        pageCode = "01124";
                    } else if (activity.fromActivity.equals(VPlayerActivity.class.getSimpleName())) {
                        pageCode = "01133";
                    } else if (activity.fromActivity.equals(PictureActivity.class.getSimpleName())) {
                        pageCode = "01128";
                    } else if (activity.fromActivity.equals(ComicPictureActivity.class.getSimpleName())) {
                        pageCode = "01177";
                    }
                }
                if (isFromSelfMedia) {
                    pageCode = "01168";
                }
                // Event code for the name tap. The avatar and like taps build the same bean with
                // their own codes.
                PingBackBean bean = new PingBackBean("00050003", "", pageCode, "");
                PingBackUtil.JsonToString(bean, context);
            }
        });
        // Same navigation and page-code choice as the name tap; only the event code sent at the
        // end differs.
        holder.icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gouupId = allsa.get(groupPosition).getCommunityUser().getUid();

                Intent intent = null;
                intent = new Intent(context,
                        TaCommunityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putInt("id", gouupId);//发消息的id号
                bundle.putInt("posititon", groupPosition);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);

                String pageCode = "";
                if (activity != null && activity.fromActivity != null) {
                    if (activity.fromActivity.equals(ArticleActivity.class.getSimpleName())) {
                        pageCode = "01124";
                    } else if (activity.fromActivity.equals(VPlayerActivity.class.getSimpleName())) {
                        pageCode = "01133";
                    } else if (activity.fromActivity.equals(PictureActivity.class.getSimpleName())) {
                        pageCode = "01128";
                    } else if (activity.fromActivity.equals(ComicPictureActivity.class.getSimpleName())) {
                        pageCode = "01177";
                    }
                }
                if (isFromSelfMedia) {
                    pageCode = "01168";
                }
                PingBackBean bean = new PingBackBean("00050002", "", pageCode, "");
                PingBackUtil.JsonToString(bean, context);
            }
        });
        // Only outside article mode does tapping the text pass this group to the host's copy
        // handler, with a flag saying whether the current user wrote it.
        if (!isFromArticle) {
            holder.content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.copyUserComment(groupPosition, (meUserId == allsa.get(groupPosition).getCommunityUser().getUid()));
                }
            });
        }
        // A status of 1 or below gets the logged-out placeholder with an empty URL. Other authors
        // load their head icon over the logged-in placeholder.
        if (allsa.get(groupPosition).getCommunityUser().getStatus() <= 1) {
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.icon, "", R.drawable.me_default_img_unlogin, true, 0, null);
        } else {
            String url = allsa.get(groupPosition).getCommunityUser().getHeadIcon();
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.icon, url, R.drawable.me_default_img_login, true, 0, null);
        }
        // Reads this row's like-user list. HotTask inserts the new liker at index 0 of this same
        // list, so after a successful like the current user appears as the first avatar.
        all_Huos = allsa.get(groupPosition).getLikeInfo().getLikeUser();

        // Up to three avatars. Size 0 hides them and the count; 1 and 2 show that many; any larger
        // size shows the first three. Each avatar follows the same status rule as the author icon,
        // and every case sets all four views so recycled rows are reset.
        switch (all_Huos.size()) {
            case 0:
                holder.like_one.setVisibility(View.GONE);
                holder.like_two.setVisibility(View.GONE);
                holder.like_three.setVisibility(View.GONE);
                holder.likesize.setVisibility(View.GONE);
                break;
            case 1:
                holder.like_one.setVisibility(View.VISIBLE);
                if (all_Huos.get(0).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);
                } else {
                    String url_One = all_Huos.get(0).getHeadIcon();
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_one, url_One, R.drawable.me_default_img_login, true, 0, null);
                }
                holder.like_two.setVisibility(View.GONE);
                holder.like_three.setVisibility(View.GONE);
                holder.likesize.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.like_one.setVisibility(View.VISIBLE);
                holder.like_two.setVisibility(View.VISIBLE);
                holder.like_three.setVisibility(View.GONE);
                holder.likesize.setVisibility(View.VISIBLE);
                if (all_Huos.get(0).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);

                } else {
                    String url_One = all_Huos.get(0).getHeadIcon();
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_one, url_One, R.drawable.me_default_img_login, true, 0, null);
                }

                if (all_Huos.get(1).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_two, "", R.drawable.me_default_img_unlogin, true, 0, null);

                } else {
                    String url_Two = all_Huos.get(1).getHeadIcon();
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_two, url_Two, R.drawable.me_default_img_login, true, 0, null);
                }

                break;
            default:
                holder.like_one.setVisibility(View.VISIBLE);
                holder.like_two.setVisibility(View.VISIBLE);
                holder.like_three.setVisibility(View.VISIBLE);
                holder.likesize.setVisibility(View.VISIBLE);

                if (all_Huos.get(0).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);
                } else {
                    String url_One = all_Huos.get(0).getHeadIcon();
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_one, url_One, R.drawable.me_default_img_login, true, 0, null);
                }
                if (all_Huos.get(1).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_two, "", R.drawable.me_default_img_unlogin, true, 0, null);

                } else {
                    String url_Two = all_Huos.get(1).getHeadIcon();
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_two, url_Two, R.drawable.me_default_img_login, true, 0, null);

                }
                if (all_Huos.get(2).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_three, "", R.drawable.me_default_img_unlogin, true, 0, null);

                } else {
                    String url_Three = all_Huos.get(2).getHeadIcon();
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.like_three, url_Three, R.drawable.me_default_img_login, true, 0, null);

                }
                break;
        }

        // All three avatars and the count text open the like-user list for this comment's id.
        holder.like_one.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getId());
            }
        });
        holder.like_two.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getId());
            }
        });
        holder.like_three.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getId());
            }
        });
        holder.likesize.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getId());
            }
        });

        // Final copy so the anonymous like listener below can reach the holder's button.
        final ViewHolderGroup hodler = holder;
        int countint = 0;
        String huocount = "";
        countint = allsa.get(groupPosition).getLikeInfo().getLikeCount();
        // Counts of 10000 and up are shown in units of 万 with one decimal, and the tenth digit is
        // the remainder in thousands rounded up. Example: 12345 gives 12345 / 10000 = 1 and
        // (2345 + 999) / 1000 = 3, so "1.3万"; exactly 10000 gives "1.0万".
        if (countint >= 10000) {
            String hotc = "";
            // Remainders of 9000 or more are capped at .9, so rounding up never gives a two-digit
            // tenth. Example: 19500 has remainder 9500 and shows "1.9万"; without the cap, (9500 +
            // 999) / 1000 = 10 would give "1.10万".
            if (countint % 10000 >= 9000) {
                hotc = ".9万";
                huocount = (countint / 10000) + hotc;
            } else {
                hotc = "." + ((countint % 10000 + 999) / 1000) + "万";
                huocount = (countint / 10000) + hotc;
            }

        } else if (countint < 10000) {
            // Below 10000 the count is shown unchanged, for example 42 shows "42".
            huocount = countint + "";
        }

        // The likes label is set even when likesize is hidden, so the text is already current if a
        // later bind shows it.
        holder.likesize.setText(huocount + " 人赞过");

        {
            // Outside article mode the like button reflects the liked flag. An already-liked
            // comment disables the button with the filled drawable, so any listener left from a
            // recycled row cannot fire. Otherwise the button is enabled with a day or night
            // drawable and given a listener.
            if (!isFromArticle) {
                if (allsa.get(groupPosition).getLikeInfo().getLiked()) {
                    holder.huo.setEnabled(false);
                    holder.huo.setBackgroundResource(R.drawable.comment_zan_button);

                } else {
                    holder.huo.setEnabled(true);
                    if (VivaApplication.config.isNightMode()) {
                        holder.huo.setBackgroundResource(R.drawable.topic_article_comment_zan_select_night);
                    } else {
                        holder.huo.setBackgroundResource(R.drawable.topic_article_comment_zan_select_day);
                    }
                    holder.huo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {//点赞这块
                            // The host's input method is hidden before anything else, whether or
                            // not the like can be sent.
                            activity.HideInputManager();
                            // Offline, only a toast appears and no state changes. Online, the
                            // button is disabled and switched to the liked drawable before the
                            // request starts, so repeated taps are ignored while it runs.
                            if (NetworkUtil.isNetConnected(context)) {
                                hodler.huo.setEnabled(false);
                                hodler.huo.setBackgroundResource(R.drawable.comment_zan_button);
                                Animation anim = AnimationUtils.loadAnimation(context, R.anim.comment_zan_button);
                                // Fill-before applies the animation's first frame as soon as it is
                                // set, before it starts.
                                anim.setFillBefore(true);
                                hodler.huo.setAnimation(anim);
                                anim.start();
                                // The model is changed only if the task succeeds. If it fails, the
                                // task's final refresh rebinds this row from the unchanged liked
                                // flag, which enables the button again.
                                AppUtil.startTask(new HotTask(groupPosition));
                            } else {
                                ToastUtils.instance().showTextToast(R.string.network_not_available);
                            }

                            // The like pingback is sent whether or not the network was available.
                            String pageCode = "";
                            if (activity != null && activity.fromActivity != null) {
                                if (activity.fromActivity.equals(ArticleActivity.class.getSimpleName())) {
                                    pageCode = "01124";
                                } else if (activity.fromActivity.equals(VPlayerActivity.class.getSimpleName())) {
                                    pageCode = "01133";
                                } else if (activity.fromActivity.equals(PictureActivity.class.getSimpleName())) {
                                    pageCode = "01128";
                                } else if (activity.fromActivity.equals(ComicPictureActivity.class.getSimpleName())) {
                                    pageCode = "01177";
                                }
                            }
                            if (isFromSelfMedia) {
                                pageCode = "01168";
                            }
                            PingBackBean bean = new PingBackBean("00050001", "", pageCode, "");
                            PingBackUtil.JsonToString(bean, context);
                        }
                    });
                }

                // Opens the host's input for replying to this comment. It passes the group
                // position, the comment id, the author's uid as a string and the author's
                // nickname.
                holder.pinglun.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.showInput(groupPosition,
                                allsa.get(groupPosition).getId(),
                                allsa.get(groupPosition)
                                        .getCommunityUser().getUid()
                                        + "",
                                allsa.get(groupPosition)
                                        .getCommunityUser().getNickName());

                    }
                });
            } else {
                // Article mode hides both buttons and attaches no listeners to them.
                holder.huo.setVisibility(View.GONE);
                holder.pinglun.setVisibility(View.GONE);
            }

            // Shown only on the last group when it has no child rows; when it has children, the
            // last child shows its own bottom divider instead.
            if (groupPosition == getGroupCount() - 1 && getChildrenCount(groupPosition) == 0)
            {
                holder.line_bottom.setVisibility(View.VISIBLE);
                if (isFromArticle) {
                    LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // In article mode the bottom divider gets symmetric 25-pixel side margins.
                    lay.setMargins(25, 0, 25, 0);
                    holder.line_bottom.setLayoutParams(lay);
                }
            } else {
                holder.line_bottom.setVisibility(View.GONE);
            }
        }

        return convertview;
    }

    /**
     * The children are the loaded replies; when the server's count exceeds 10, one more child is
     * added for the view-all row. Example: a count of 15 with 3 loaded replies gives 4 children,
     * the last one being the link; a count of 10 with 10 loaded gives exactly 10.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() > 10) {
            return allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().size() + 1;
        }
        return allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().size();

    }

    /**
     * Returns the list item itself, not a copy.
     */
    @Override
    public Object getGroup(int groupPosition) {//取评论
        return allsa.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return allsa.size();
    }

    /**
     * Ids are simply positions, and hasStableIds returns false, so the list view does not match
     * rows by id across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds one reply row, or the view-all row for the extra last child that getChildrenCount
     * adds.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertview, ViewGroup parent) {
        // mFromId is copied to a final local for the span constructors.
        final int mFromIds = mFromId;
        ViewHolderChild holder;
        if (convertview == null) {
            convertview = LayoutInflater.from(context).inflate(
                    R.layout.community_square_listview_three, parent, false);
            holder = new ViewHolderChild();
            holder.comment_layout = (RelativeLayout) convertview
                    .findViewById(R.id.community_square_tacomment_layout);
            holder.comment_contents = (TextView) convertview
                    .findViewById(R.id.community_square_tacomment_name);
            holder.comment_allcomments = (TextView) convertview
                    .findViewById(R.id.community_square_allcomments);
            holder.vie = convertview
                    .findViewById(R.id.community_square_tacomment_view);
            holder.line_bottom = (RelativeLayout) convertview
                    .findViewById(R.id.community_square_tacomment_line_bottom);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertview.getTag();
        }

        if (allsa.get(groupPosition).getCommunityCommentInfo().getCommentList() == null) {
            return null;
        }
        // This is the extra child. It hides the reply text, shows a link with the total count, and
        // makes the container non-clickable so only the link responds. Example: a count of 15 with
        // 3 loaded replies makes child 3 this row.
        if (allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() > 10 && childPosition == getChildrenCount(groupPosition) - 1) {
            holder.comment_contents.setVisibility(View.GONE);
            holder.comment_allcomments.setVisibility(View.VISIBLE);
            holder.comment_allcomments.setText("查看" + allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() + "条评论");
            {
                holder.comment_allcomments.setTextColor(context.getResources().getColor(R.color.jingxuan_more_xingqu_title_color));
            }
            holder.comment_allcomments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//查看全部评论
                    // Opens the full reply view for this comment, passing the same host, origin
                    // id, self-media flag and object type this adapter was given.
                    AllCommentFragement.invoke(activity, context, groupPosition, allsa.get(groupPosition), mFromId, isFromSelfMedia, mObjectType);
                }
            });
            holder.comment_layout.setClickable(false);
        } else {
            // Reply rows re-enable the container and swap the link back for the text, undoing the
            // view-all state on a recycled row.
            holder.comment_layout.setClickable(true);
            holder.comment_contents.setVisibility(View.VISIBLE);
            holder.comment_allcomments.setVisibility(View.GONE);
            if (VivaApplication.config.isNightMode()) {
                holder.comment_contents.setTextColor(context.getResources().getColor(R.color.night_010));
            } else {
                holder.comment_contents.setTextColor(context.getResources().getColor(R.color.day_010));
            }

            all_Pingluns = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList();
            // The reply author's uid. It is given to the nickname span and, compared with
            // meUserId, tells the handlers whether the current user wrote the reply.
            final int uid = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getUid();
            // Appending "" turns a null nickname into the text "null" rather than failing on
            // length().
            final String nickname = all_Pingluns.get(childPosition).getNickName() + "";
            final String LinkTextone = " : "
                    + all_Pingluns.get(childPosition).getCommentContent();
            final String commentcontent = all_Pingluns.get(childPosition).getCommentContent();
            final int grade = all_Pingluns.get(childPosition).getGrade();
            final String reply_nickname = all_Pingluns.get(childPosition)
                    .getReplyName() + "";
            int reply_uid = all_Pingluns.get(childPosition).getReplyUid();
            // Joins the comment id and the reply author's uid by string concatenation, since the
            // id is a String. Example: id "88" and uid 42 give "8842".
            final String istwoID = allsa.get(groupPosition).getId()
                    + allsa.get(groupPosition).getCommunityCommentInfo().getCommentList()
                    .get(childPosition).getUid();
            final String Pinglun_ID = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition)
                    .getCommunityCommentId();

            // Each nickname span carries that user's own uid, so tapping either name opens the
            // right user. The middle word gets the same handler arguments as the content span
            // appended below.
            if (grade == 3)// 回复类评论：昵称 + “回复” + 被回复者昵称
            {
                SpannableString sp_nickname = new SpannableString(nickname);
                {
                    sp_nickname.setSpan(new ShuoMClickableSpan(nickname, context, uid, groupPosition, mFromIds), 0,
                            nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }// 昵称框跳转
                // setText clears whatever the recycled view held; the later spans are only
                // appended.
                holder.comment_contents.setText(sp_nickname);

                SpannableString tv_answer = new SpannableString("回复");
                CommentMClickableSpan mDelete_One = new CommentMClickableSpan("回复", activity, context, childPosition, groupPosition,
                        nikename, nickname, uid, istwoID,
                        allsa.get(groupPosition).getId(),
                        Pinglun_ID, commentcontent,
                        meUserId == uid);
                tv_answer.setSpan(mDelete_One, 0, "回复".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.comment_contents.append(tv_answer);

                SpannableString sp_replynickname = new SpannableString(reply_nickname);
                {
                    sp_replynickname.setSpan(new ShuoMClickableSpan(reply_nickname, context, reply_uid, groupPosition, mFromIds), 0,
                            reply_nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.comment_contents.append(sp_replynickname);
                }// 昵称框跳转	
            } else {
                SpannableString sp_nickname = new SpannableString(nickname);
                {
                    sp_nickname.setSpan(new ShuoMClickableSpan(
                            nickname, context, uid, groupPosition, mFromIds), 0,
                            nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                holder.comment_contents.setText(sp_nickname);
            }//一二级评论相同代码

            // The content is prefixed with " : " and covered by one span. Its handler receives the
            // row's positions, ids and text, and whether the current user wrote the reply.
            SpannableString Linkone = new SpannableString(LinkTextone);
            CommentMClickableSpan mDelete = new CommentMClickableSpan(
                    LinkTextone,
                    activity,
                    context, childPosition,
                    groupPosition, nikename, nickname, uid,
                    istwoID, allsa.get(groupPosition).getId(),
                    Pinglun_ID, commentcontent, meUserId == uid);
            Linkone.setSpan(mDelete, 0, LinkTextone.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.comment_contents.append(Linkone);
            holder.comment_contents.setMovementMethod(LinkMovementMethod
                    .getInstance());//使文字中的可点击部分生效

            // Final copies of the nickname and uid for the anonymous container listener.
            final String mNickName = nickname;
            final int mUid = uid;
            //	监听某条评论点击
            holder.comment_layout
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same arguments as the content span, so tapping the row outside the
                            // text behaves like tapping the text itself.
                            activity.copyUserComment(
                                    childPosition,
                                    groupPosition,
                                    nikename,
                                    mNickName,
                                    mUid, istwoID,
                                    allsa.get(groupPosition).getId(),
                                    Pinglun_ID, commentcontent, meUserId == mUid);
                        }
                    });
            // Returning true marks the long press as handled, so nothing else reacts to it.
            holder.comment_contents
                    .setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });

            final ViewHolderChild hodler = holder;
            // Press feedback. Down and move show the pressed color, and up and cancel restore the
            // normal one, chosen by night mode. Returning false lets the event continue to the
            // click handling.
            holder.comment_layout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (VivaApplication.config.isNightMode()) {
                                hodler.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                            } else {
                                hodler.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (VivaApplication.config.isNightMode()) {
                                hodler.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                            } else {
                                hodler.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (VivaApplication.config.isNightMode()) {
                                hodler.comment_layout.setBackgroundResource(R.color.night_eded2626);
                            } else {
                                hodler.comment_layout.setBackgroundResource(R.color.day_eded2626);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (VivaApplication.config.isNightMode()) {
                                hodler.comment_layout.setBackgroundResource(R.color.night_eded2626);
                            } else {
                                hodler.comment_layout.setBackgroundResource(R.color.day_eded2626);
                            }
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });
            // Touches on the text go to the text view rather than the container, so it repaints
            // the container's background itself.
            holder.comment_contents.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (VivaApplication.config.isNightMode()) {
                                hodler.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                            } else {
                                hodler.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (VivaApplication.config.isNightMode()) {
                                hodler.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
                            } else {
                                hodler.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (VivaApplication.config.isNightMode()) {
                                hodler.comment_layout.setBackgroundResource(R.color.night_eded2626);
                            } else {
                                hodler.comment_layout.setBackgroundResource(R.color.day_eded2626);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (VivaApplication.config.isNightMode()) {
                                hodler.comment_layout.setBackgroundResource(R.color.night_eded2626);
                            } else {
                                hodler.comment_layout.setBackgroundResource(R.color.day_eded2626);
                            }
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });

        }

        // The top piece's background follows night mode on every bind.
        if (VivaApplication.config.isNightMode()) {
            holder.vie
                    .setBackgroundResource(R.drawable.black_comment_container_old);
        } else {
            holder.vie
                    .setBackgroundResource(R.drawable.white_comment_container_one);
        }


        // Only the first child shows the top piece; later children hide it, which also resets
        // recycled rows.
        if (childPosition == 0) {
            holder.vie.setVisibility(View.VISIBLE);
        } else {
            holder.vie.setVisibility(View.GONE);
        }

        // The last child of each group, including the view-all row, gets bottom padding that sets
        // it apart from the next comment.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            convertview.setPadding(0, 0, 0, context.getResources()
                    .getDimensionPixelSize(R.dimen.jingxuan_item_padding_l));
        } else {
            convertview.setPadding(0, 0, 0, 0);
        }

        // On the list's very last child the bottom divider is shown with top padding, and the row
        // padding set just above is removed again.
        if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1)
        {
            holder.line_bottom.setVisibility(View.VISIBLE);
            holder.line_bottom.setPadding(0, context.getResources()
                    .getDimensionPixelSize(R.dimen.jingxuan_item_padding_xl),
                    0, 0);
            convertview.setPadding(0, 0, 0, 0);
        } else {
            holder.line_bottom.setVisibility(View.GONE);
        }

        return convertview;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions are used as ids, like getGroupId.
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the loaded replies directly, so it is valid only for real reply positions, not
        // for the view-all child.
        return allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Reply rows are not selectable; all interaction goes through the click listeners and
        // spans.
        return false;
    }

    /**
     * Views of one reply row, cached in the row's tag.
     */
    private class ViewHolderChild {
        TextView comment_contents;
        RelativeLayout comment_layout;
        TextView comment_allcomments;
        View vie;
        RelativeLayout line_bottom;
    }

    //用于点评论
    private class ViewHolderGroup {
        TextView title, time, content, name, likesize;
        CircleProgressBar bar, bar2;
        /**
         * huo is the button whose click sends the like, pinglun is the one that opens the reply
         * input, and like_one to like_three show liker avatars, as wired in getGroupView.
         */
        ImageView icon, comment_stamp, pinglun, huo, like_one, like_two, like_three, miter_upper, miter_middle;
        MasterTextView icon_name;
        View line;
        RelativeLayout head;
        View line_bottom;
        LinearLayout layout;
    }

    /**
     * Sends one like for the group at mHotPos and applies it to the local model when it succeeds.
     * A null result means no request was sent.
     */
    private class HotTask extends AsyncTask<Void, Void, viva.reader.network.Result<Boolean>> {
        int mHotPos = -1;
        /**
         * True only when this instance sent the request, so only the sender clears the shared
         * marker afterwards.
         */
        boolean mSent = false;

        public HotTask(int pos) {
            mHotPos = pos;
        }

        @Override
        protected viva.reader.network.Result<Boolean> doInBackground(Void... voids) {
            // defaultmHotPos holds the position of the last like request sent. A repeat for the
            // same position returns null without a network call. It goes back to -1 once the sent
            // request has returned, so until then that position sends nothing.
            if (defaultmHotPos != mHotPos) {
                defaultmHotPos = mHotPos;
                mSent = true;
                // Runs off the UI thread; the comment id is read from allsa at send time.
                return (new HttpHelper()).subLike(allsa.get(mHotPos).getId());
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(viva.reader.network.Result<Boolean> result) {
            // The model changes only for a non-null result whose data is true; otherwise only the
            // refresh at the end runs.
            if (result != null && result.getData()) {
                // Cleared first so another like can be sent while the local updates below run.
                defaultmHotPos = -1;

                // The new liker is built from the stored profile of the logged-in user, with its
                // user type as the status and its image as the head icon.
                userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
                LikeUser user = new LikeUser();
                user.setStatus(userInfo.getUser_type());
                user.setHeadIcon(userInfo.getUser_image());
                user.setUid(Login.getLoginId(VivaApplication.getAppContext()));

                // The new ArrayList is replaced at once by the model's own list. The user is
                // inserted into that list in place, and setLikeUser receives the same list object.
                List<LikeUser> all_LikeUser = new ArrayList<LikeUser>();
                all_LikeUser = allsa.get(mHotPos).getLikeInfo().getLikeUser();
                all_LikeUser.add(0, user);

                allsa.get(mHotPos).getLikeInfo().setLikeUser(all_LikeUser);
                allsa.get(mHotPos).getLikeInfo().setLiked(true);
                // Example: a count of 4 becomes 5, and the avatar row now starts with the current
                // user.
                allsa.get(mHotPos).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount() + 1);

                // The hot section, positions 0 to hot_size - 1, is searched for an entry with the
                // same id. That copy gets the same liker list object, the liked flag, and its own
                // count plus one. The host screens' lists are then updated at that hot index.
                if (mHotPos >= hot_size) {// 在最新评论中点赞，同步热门评论中的同一条评论
                    for (int i = 0; i < hot_size; i++) {
                        if (allsa.get(mHotPos).getId().equals(allsa.get(i).getId())) {
                            if (mHotPos != i) {
                                allsa.get(i).getLikeInfo().setLikeUser(all_LikeUser);
                                allsa.get(i).getLikeInfo().setLiked(true);
                                allsa.get(i).getLikeInfo().setLikeCount(allsa.get(i).getLikeInfo().getLikeCount() + 1);
                                // Each host screen is updated only if it is set and its list is
                                // long enough for index i. The article, picture and comic screens
                                // are also refreshed; the video screen's list is updated without a
                                // refresh.
                                if (activity.articleActivity != null && activity.articleActivity.newModel.getListNewModelItems() != null && activity.articleActivity.newModel.getListNewModelItems().size() > i) {
                                    activity.articleActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeUser(all_LikeUser);
                                    activity.articleActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLiked(true);
                                    // Copies the adapter's already increased count instead of
                                    // adding one again. Example: 4 became 5 above, so the host's
                                    // entry is set to 5.
                                    activity.articleActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
                                    activity.articleActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
                                }
                                if (activity.pictureActivity != null && activity.pictureActivity.newModel.getListNewModelItems() != null && activity.pictureActivity.newModel.getListNewModelItems().size() > i) {
                                    activity.pictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeUser(all_LikeUser);
                                    activity.pictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLiked(true);
                                    activity.pictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
                                    if (activity.pictureActivity.mArticleMoreFragment != null && activity.pictureActivity.mArticleMoreFragment.mCommentAdapter != null) {
                                        activity.pictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
                                    }
                                }
                                if (activity.vPlayerActivity != null && activity.vPlayerActivity.newModel.getListNewModelItems() != null && activity.vPlayerActivity.newModel.getListNewModelItems().size() > i) {
                                    activity.vPlayerActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeUser(all_LikeUser);
                                    activity.vPlayerActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLiked(true);
                                    activity.vPlayerActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
                                }

                                if (activity.comicpictureActivity != null && activity.comicpictureActivity.newModel.getListNewModelItems() != null && activity.comicpictureActivity.newModel.getListNewModelItems().size() > i) {
                                    activity.comicpictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeUser(all_LikeUser);
                                    activity.comicpictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLiked(true);
                                    activity.comicpictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
                                    if (activity.comicpictureActivity.mArticleMoreFragment != null && activity.comicpictureActivity.mArticleMoreFragment.mCommentAdapter != null) {
                                        activity.comicpictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The liked row is in the hot section. The scan runs from hot_size - 1 to the
                    // end and updates any other row with the same id. Example: with hot_size 3 and
                    // position 1 liked, a latest entry at 5 with the same id is marked liked and
                    // its count goes up by one.
                    for (int i = hot_size - 1; i < allsa.size(); i++) {
                        if (allsa.get(mHotPos).getId().equals(allsa.get(i).getId())) {
                            if (mHotPos != i) {
                                allsa.get(i).getLikeInfo().setLikeUser(all_LikeUser);
                                allsa.get(i).getLikeInfo().setLiked(true);
                                allsa.get(i).getLikeInfo().setLikeCount(allsa.get(i).getLikeInfo().getLikeCount() + 1);
                            }
                        }
                    }
                    // In this branch the host lists are updated at mHotPos itself, not at the
                    // matching index in the latest section.
                    if (activity.articleActivity != null && activity.articleActivity.newModel.getListNewModelItems() != null && activity.articleActivity.newModel.getListNewModelItems().size() > mHotPos) {
                        activity.articleActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeUser(all_LikeUser);
                        activity.articleActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLiked(true);
                        activity.articleActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
                        activity.articleActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
                    }
                    if (activity.pictureActivity != null && activity.pictureActivity.newModel.getListNewModelItems() != null && activity.pictureActivity.newModel.getListNewModelItems().size() > mHotPos) {
                        activity.pictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeUser(all_LikeUser);
                        activity.pictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLiked(true);
                        activity.pictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
                        if (activity.pictureActivity.mArticleMoreFragment != null) {
                            activity.pictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
                        }
                    }
                    if (activity.vPlayerActivity != null && activity.vPlayerActivity.newModel.getListNewModelItems() != null && activity.vPlayerActivity.newModel.getListNewModelItems().size() > mHotPos) {
                        activity.vPlayerActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeUser(all_LikeUser);
                        activity.vPlayerActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLiked(true);
                        activity.vPlayerActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
                    }

                    if (activity.comicpictureActivity != null && activity.comicpictureActivity.newModel.getListNewModelItems() != null && activity.comicpictureActivity.newModel.getListNewModelItems().size() > mHotPos) {
                        activity.comicpictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeUser(all_LikeUser);
                        activity.comicpictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLiked(true);
                        activity.comicpictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
                        if (activity.comicpictureActivity.mArticleMoreFragment != null) {
                            activity.comicpictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
                        }
                    }
                }


                // Redraws with the updated likes and count.
                notifyDataSetChanged();
            }
            // Runs after success or failure. A task that sent nothing leaves the marker to the
            // task that is still waiting for its own request.
            if (mSent) {
                defaultmHotPos = -1;
            }
            // Always refreshes, so the like button is rebound from the model and becomes enabled
            // again if the like did not go through.
            notifyDataSetChanged();
        }

    }

}
