/*
 * Shows one community post with its full reply list and lets the user like the post, reply to it
 * or to one of its replies, and copy or report any entry. invoke() keeps the calling
 * CommentActivity in a static field and passes the post through the Intent. onCreate starts
 * AllCommentsTask, and only its onPostExecute sets the adapter and calls init() to build the
 * header and the reply bar. HotTask and CommitTask send a like or a comment and then patch both
 * this screen's data and, when opened from CommentActivity, that activity's row at mPos.
 * commentID, clickTwo, clickThree and tagiid together hold the current reply target, and unsent
 * text is kept as drafts in two SharedPreferences files.
 */
package viva.reader.article;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.CommentActivity;
import viva.reader.activity.ReportActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.adapter.CommunityCommentAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

/**
 * Activity that owns the header views, the reply bar and the reply-target state, and that the
 * adapter calls back into through showInput(int, ...) and copyUserComment(int, ...) for individual
 * reply rows.
 */
public class AllCommentFragement extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {

	Button community_comment_back;
	private ListView commentListView;

	View mHeaderView;

	/**
	 * Users who liked the post, taken from allModel in init(); HotTask inserts the current user at
	 * index 0 and re-renders the three avatar slots from this list.
	 */
	List<LikeUser> all_Huos;
	ImageView like_one, like_two, like_three, huo;
	TextView likesize;

	/**
	 * Set by invoke() before the activity starts and read by HotTask and CommitTask when
	 * isFromComment is true, to update that activity's list and adapter.
	 */
	static CommentActivity commentActivity;

	/**
	 * Index of this post in commentActivity.commentListNewModelItems; it is also sent in the
	 * Bundle that opens the author's profile.
	 */
	int mPos;

	private ImageView netConnectionFailedImg; // 网络连接失败提示按钮
	private TextView netReflushText; // 加载失败

	CommentListNewModel.CommentListNewModelItem allModel = new CommentListNewModel.CommentListNewModelItem();

	private String mObjectType;

	/**
	 * Reply rows backing commentAdapter; CommitTask prepends each sent comment here so it shows
	 * before the server list is fetched again.
	 */
	List<CommentList> commentLists = new ArrayList<CommentList>();

	CommunityCommentAdapter commentAdapter;

	KeyboardListenRelativeLayout comment_menu;
	private RelativeLayout mComment_Count_l;
	private TextView mComment_Comment;
	private EditText mComment_Edit;

	/**
	 * img holds the logged-in user's avatar URL, used for that user's entry when a like succeeds;
	 * content is the text last read from the edit box on send.
	 */
	String img = "", content = "";

	/**
	 * True while the soft keyboard is shown, set from the keyboard-state listener in
	 * setCommentBar(); most handlers first hide the keyboard when this is set instead of acting.
	 */
	private boolean mIsHideKeyBorad = false;

	/**
	 * communityID and tagID both start as the post id. tagiid is the target user's id as text and
	 * keys the reply draft. clickTwo equals communityID while the post itself is the reply target,
	 * and clickThree equals tagiid while a reply is the target; a second tap on the same target
	 * uses these to close the input.
	 */
	String communityID = "", tagiid = "", tagID = "", clickTwo = "", clickThree = "";
	/**
	 * 1 means the next comment replies to the post, 2 means it replies to another reply; it
	 * selects the draft file, the hint and the request type in CommitTask.
	 */
	int commentID = 1;
	/**
	 * Name shown in the "回复…:" hint and sent as the reply name; HideInputManager() resets it to
	 * the post author's nickname.
	 */
	String userNAME = "";

	UserInfoModel userInfo;

	/**
	 * Uid of the reply target, sent with type-3 comments and stored on the locally built
	 * CommentList.
	 */
	int userID = 0;

	/**
	 * isFromComment is true when started through invoke(), which turns on the CommentActivity
	 * updates; isFinish turns true after the first successful load so onResume knows the bar
	 * exists.
	 */
	Boolean isFromComment = false, isFinish = false;

	/**
	 * Entry-point code, 1 to 5 for the pingback switches; isFromSelfMedia forces it to 5 and the
	 * adapter receives it plus 6.
	 */
	private int mFromId;

	/**
	 * While true, text changes in the edit box are not saved as drafts; this lets code clear or
	 * refill the box without overwriting the stored draft.
	 */
	private Boolean mHideInput = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communitycomment);
		mProgressView = findViewById(R.id.sign_progressbar);
		failed_layout = (RelativeLayout)findViewById(R.id.community_comment_failed);
		netConnectionFailedImg = (ImageView)findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView)findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		Intent intent = getIntent();
		// The post model is required: the lines below read its id right away, so starting this
		// activity without "allModel" ends in a failure here.
		allModel = (CommentListNewModel.CommentListNewModelItem)intent.getSerializableExtra("allModel");
		mObjectType = intent.getStringExtra("ObjectType") ;
		mPos = intent.getIntExtra("pos", 0);
		mFromId = intent.getIntExtra("mFromId",-1);
		// isFromSelfMedia is static and set only by invoke(), so this reads the value from the
		// most recent invoke() call.
		if(isFromSelfMedia){
			mFromId = 5;
		}
		communityID = allModel.getId();
		tagID = allModel.getId();
		isFromComment = intent.getBooleanExtra("ISFROMMECOMMENT", false);
		community_comment_back = (Button)findViewById(R.id.community_comment_back);
		// The post is drawn as a list header so it scrolls with the replies; its views are filled
		// in init() once the replies arrive.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.community_comment_header, null, false);
		community_comment_back.setOnClickListener(this);
		commentListView = (ListView)findViewById(R.id.community_comment_listView);
		if (VivaApplication.config.isNightMode()) {
			commentListView.setBackgroundColor(Color.parseColor("#303030"));
		} else {
			commentListView.setBackgroundColor(Color.parseColor("#ededed"));
		}
		commentListView.addHeaderView(mHeaderView);
		// Any touch on the list goes through onTouch(), which hides the reply input.
		commentListView.setOnTouchListener(this);
		// Loads the logged-in user's record; its id decides in copyUserComment() whether the post
		// is the user's own, and its type and avatar are used for the like entry.
		userInfo = DAOFactory.getUserDAO().getUser(viva.reader.meta.Login.getLoginId(this));
		img = userInfo.getUser_image();
		// Nothing else is built here: the reply bar and header contents are created only after
		// this task succeeds, so until then the bar fields are null.
		AppUtil.startTask(new AllCommentsTask());
	}

	@SuppressWarnings("deprecation")
	public void init() {
		mComment_Count_l = (RelativeLayout)findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment = (TextView)findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText)findViewById(R.id.comment_menu_edit);
		comment_menu = (KeyboardListenRelativeLayout)findViewById(R.id.comment_menu_layout);
		setCommentBar();
		mHeaderView.findViewById(R.id.community_square_line).setVisibility(View.GONE);
		final ImageView head_icon = (ImageView)mHeaderView.findViewById(R.id.community_square_icon);

		TextView head_name = (TextView)mHeaderView.findViewById(R.id.community_square_name);
		TextView head_time = (TextView)mHeaderView.findViewById(R.id.community_square_time);
		TextView head_content = (TextView)mHeaderView.findViewById(R.id.community_square_content);
		MasterTextView community_square_icon_name = (MasterTextView)mHeaderView.findViewById(R.id.community_square_icon_name);

		CircleProgressBar me_layout_new_header_experience =

		(CircleProgressBar)mHeaderView.findViewById(R.id.me_layout_new_header_experience);

		CircleProgressBar me_layout_black_circle = (CircleProgressBar)mHeaderView.findViewById(R.id.me_layout_black_circle);

		ImageView me_layout_new_header_upper_miter = (ImageView)mHeaderView.findViewById(R.id.me_layout_new_header_upper_miter);

		ImageView me_layout_new_header_middle_milter = (ImageView)mHeaderView.findViewById(R.id.me_layout_new_header_middle_milter);

		RelativeLayout community_content_lay = (RelativeLayout)mHeaderView.findViewById(R.id.community_content_lay);

		TextView contact_contact = (TextView)mHeaderView.findViewById(R.id.contact_contact);

		ImageView contact_icon = (ImageView)mHeaderView.findViewById(R.id.contact_icon);

		ImageView community_comment = (ImageView)mHeaderView.findViewById(R.id.community_comment);

		ImageView community_comment_stamp = (ImageView)mHeaderView.findViewById(R.id.community_comment_stamp);

		huo = (ImageView)mHeaderView.findViewById(R.id.community_hot);

		likesize = (TextView)mHeaderView.findViewById(R.id.community_hot_size);

		like_one = (ImageView)mHeaderView.findViewById(R.id.like_one);
		like_two = (ImageView)mHeaderView.findViewById(R.id.like_two);
		like_three = (ImageView)mHeaderView.findViewById(R.id.like_three);

		// Author status 1 or lower gets the logged-out default avatar with an empty URL instead of
		// the author's own icon.
		if (allModel.getCommunityUser().getStatus() <= 1) {
			VivaGeneralUtil.downloadImageStet(this, head_icon, "", R.drawable.me_default_img_unlogin, true, 0, null);
		} else {
			VivaGeneralUtil.downloadImageStet(this, head_icon, allModel.getCommunityUser().getHeadIcon(),
					R.drawable.me_default_img_login, true, 0, null);
		}
		// Tapping the author's avatar opens their profile with CLEAR_TOP and logs a pingback whose
		// item id depends on mFromId; values outside 1 to 5 send an empty item id.
		head_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> clz = TaCommunityActivity.class;
				Intent i = new Intent(AllCommentFragement.this, clz);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putInt("id", allModel.getCommunityUser().getUid());
                bundle.putInt("posititon", mPos);
                i.putExtra("bundle", bundle);
				startActivity(i);
				String pingBackParamItemId = "";
				switch (mFromId) {
				case 1:
					pingBackParamItemId = "01178";
					break;
				case 2:
					pingBackParamItemId = "01181";
					break;
				case 3:
					pingBackParamItemId = "01179";
					break;
				case 4:
					pingBackParamItemId = "01183";
					break;
				case 5:
					pingBackParamItemId = "01180";
					break;
				default:
					break;
				}
				PingBackBean mPingBackBean = new PingBackBean("00050002","",pingBackParamItemId,"");
				PingBackUtil.JsonToString(mPingBackBean, AllCommentFragement.this);
			}

		});

		community_content_lay.setVisibility(View.GONE);
		me_layout_black_circle.setSignleColor(true, 0x00333333);
		// Two decoration slots are filled from the author's goods. With several goods each one
		// goes to the upper slot if its type is 1, otherwise to the middle slot, so later goods of
		// the same type replace earlier ones. With exactly one good it goes to the upper slot
		// whatever its type and the middle slot gets the default drawable. With none, both slots
		// get the default.
		if (allModel.getCommunityUser().getGoods() != null) {
			if (allModel.getCommunityUser().getGoods().size() > 0) {

				if (allModel.getCommunityUser().getGoods().size() > 1) {
					for (int i = 0; i < allModel.getCommunityUser().getGoods().size(); i++) {
						if (allModel.getCommunityUser().getGoods().get(i).getType() == 1) {
							VivaGeneralUtil.downloadImageStet(this, me_layout_new_header_upper_miter, allModel
									.getCommunityUser().getGoods().get(i).getImg(), R.drawable.community_goods_default, false,
									0, null);

						} else {
							VivaGeneralUtil.downloadImageStet(this, me_layout_new_header_middle_milter, allModel
									.getCommunityUser().getGoods().get(i).getImg(), R.drawable.community_goods_default, false,
									0, null);

						}
					}
				} else {

					if (allModel.getCommunityUser().getGoods().get(0).getType() == 1) {

						VivaGeneralUtil.downloadImageStet(this, me_layout_new_header_upper_miter, allModel.getCommunityUser()
								.getGoods().get(0).getImg(), R.drawable.community_goods_default, false, 0, null);

						VivaGeneralUtil.downloadImageStet(this, me_layout_new_header_middle_milter, null,
								R.drawable.community_goods_default, false, 0, null);
					} else {
						VivaGeneralUtil.downloadImageStet(this, me_layout_new_header_upper_miter, allModel.getCommunityUser()
								.getGoods().get(0).getImg(), R.drawable.community_goods_default, false, 0, null);

						VivaGeneralUtil.downloadImageStet(this, me_layout_new_header_middle_milter, null,
								R.drawable.community_goods_default, false, 0, null);
					}
				}

			} else if (allModel.getCommunityUser().getGoods().size() == 0) {

				VivaGeneralUtil.downloadImageStet(this, me_layout_new_header_upper_miter, null,
						R.drawable.community_goods_default, false, 0, null);

				VivaGeneralUtil.downloadImageStet(this, me_layout_new_header_middle_milter, null,
						R.drawable.community_goods_default, false, 0, null);
			} else {

				VivaGeneralUtil.downloadImageStet(this, me_layout_new_header_upper_miter, null,
						R.drawable.community_goods_default, false, 0, null);

				VivaGeneralUtil.downloadImageStet(this, me_layout_new_header_middle_milter, null,
						R.drawable.community_goods_default, false, 0, null);
			}
		}

		// Each level maps to a fixed value given to both the experience ring and the title view:
		// level 1 or below gives 114, level 7 and above gives 10374, and levels 2 to 6 each have
		// their own value.
		if (allModel.getCommunityUser().getLvl() <= 1) {
			me_layout_new_header_experience.setSignleColor(114.0f, false);
			community_square_icon_name.setProgressNotUi(114);

		} else if (allModel.getCommunityUser().getLvl() == 2) {
			me_layout_new_header_experience.setSignleColor(399, false);
			community_square_icon_name.setProgressNotUi(399);

		} else if (allModel.getCommunityUser().getLvl() == 3) {
			me_layout_new_header_experience.setSignleColor(855, false);
			community_square_icon_name.setProgressNotUi(855);
		} else if (allModel.getCommunityUser().getLvl() == 4) {
			me_layout_new_header_experience.setSignleColor(1710, false);
			community_square_icon_name.setProgressNotUi(1710);
		} else if (allModel.getCommunityUser().getLvl() == 5) {
			me_layout_new_header_experience.setSignleColor(3420, false);
			community_square_icon_name.setProgressNotUi(3420);
		} else if (allModel.getCommunityUser().getLvl() == 6) {
			me_layout_new_header_experience.setSignleColor(5130, false);
			community_square_icon_name.setProgressNotUi(5130);
		} else if (allModel.getCommunityUser().getLvl() >= 7) {
			me_layout_new_header_experience.setSignleColor(10374, false);
			community_square_icon_name.setProgressNotUi(10374);
		}

		if (VivaApplication.config.isNightMode()) {
			head_name.setTextColor(getResources().getColor(R.color.community_ta_night));
		} else {
			head_name.setTextColor(getResources().getColor(R.color.community_ta));
		}

		userNAME = allModel.getCommunityUser().getNickName();

		head_name.setText((allModel.getCommunityUser().getNickName()));

		head_time.setText(" " + DateUtil.getDistanceTime(allModel.getCreatedAt()));

		community_comment_stamp.setImageResource(CommonUtils.setCommentStamp(allModel.getStamp()));

		head_content.setText(allModel.getContent());

		head_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				copyUserComment();
			}
		});

		// The author's title label is shown only when the title is non-null and non-empty.
		if (allModel.getCommunityUser().getTitle() != null && !allModel.getCommunityUser().getTitle().isEmpty()) {
			community_square_icon_name.setVisibility(View.VISIBLE);
			community_square_icon_name.setText(allModel.getCommunityUser().getTitle());
		} else {
			community_square_icon_name.setVisibility(View.GONE);
		}

		// Shows up to three liker avatars in list order; with none, the avatars and the count
		// label are hidden, and with four or more only the first three appear.
		all_Huos = allModel.getLikeInfo().getLikeUser();

		switch (all_Huos.size()) {
		case 0:
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			likesize.setVisibility(View.GONE);
			break;
		case 1:
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(this, like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(this, like_one, all_Huos.get(0).getHeadIcon(),
						R.drawable.me_default_img_login, true, 0, null);
			}
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			break;
		case 2:
			like_three.setVisibility(View.GONE);

			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(this, like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(this, like_one, all_Huos.get(0).getHeadIcon(),
						R.drawable.me_default_img_login, true, 0, null);
			}
			if (all_Huos.get(1).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(this, like_two, "", R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(this, like_two, all_Huos.get(1).getHeadIcon(),
						R.drawable.me_default_img_login, true, 0, null);
			}
			break;

		default:
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(this, like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(this, like_one, all_Huos.get(0).getHeadIcon(),
						R.drawable.me_default_img_login, true, 0, null);
			}
			if (all_Huos.get(1).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(this, like_two, "", R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(this, like_two, all_Huos.get(1).getHeadIcon(),
						R.drawable.me_default_img_login, true, 0, null);
			}
			if (all_Huos.get(2).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(this, like_three, "", R.drawable.me_default_img_unlogin, true, 0,
						null);
			} else {
				VivaGeneralUtil.downloadImageStet(this, like_three, all_Huos.get(2).getHeadIcon(),
						R.drawable.me_default_img_login, true, 0, null);
			}
			break;
		}
		// All three avatars and the count label open the same list of users who liked this post.
		like_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getId());
			}
		});
		like_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getId());
			}
		});
		like_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getId());
			}
		});
		likesize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getId());
			}
		});

		// Counts of 10000 and up are shown in 万 with one decimal digit that always rounds up, so
		// 12345 gives 1.3万. The 9000 check caps that digit at 9: for 19500, (last + 999) / 1000
		// would be 10 and print 1.10万 instead of 1.9万.
		int mH = allModel.getLikeInfo().getLikeCount();

		String Count = "";

		if (mH >= 10000) {
			int last = mH % 10000;
			if (last >= 9000) {
				Count = mH / 10000 + ".9" + "万";
			} else {
				Count = mH / 10000 + "." + ((last + 999) / 1000) + "万";
			}

		} else if (mH < 10000) {
			Count = mH + "";
		}

		likesize.setText(Count + " " + "人赞过");

		// The like button gets a click handler only when the user has not liked yet; otherwise it
		// is disabled and shown in its liked state from the start.
		if (!allModel.getLikeInfo().getLiked()) {
			huo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PingBackBean mPingBackBean = new PingBackBean("00050001",
							"",
							"01182",
							"");
					PingBackUtil.JsonToString(mPingBackBean, AllCommentFragement.this);
					// The reply input is closed first so the keyboard state does not interfere
					// with the like animation.
					HideInputManager();

					if (NetworkUtil.isNetConnected(AllCommentFragement.this)) {
						// The button is disabled before the request so a second tap cannot send a
						// second like; HotTask enables it again only if the like fails.
						huo.setEnabled(false);
						huo.setBackgroundResource(R.drawable.comment_zan_button);
						Animation shake = AnimationUtils.loadAnimation(AllCommentFragement.this,
								R.anim.comment_zan_button);// 加载动画资源文件
						shake.setFillBefore(true);
						huo.setAnimation(shake);
						shake.start();
						AppUtil.startTask(new HotTask());
					} else {
						ToastUtils.instance().showTextToast(R.string.network_not_available);
					}
				}
			});
		} else {
			huo.setEnabled(false);
			huo.setBackgroundResource(R.drawable.comment_zan_button);
		}

		community_comment.setOnClickListener(AllCommentFragement.this);

	}

	/**
	 * Colors the send button and bar for day or night mode, restores the post-level draft and
	 * installs the focus, keyboard and text listeners that keep the drafts and the reply target in
	 * sync.
	 */
	private void setCommentBar() {

		if (VivaApplication.config.isNightMode()) {
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
			mComment_Comment.setTextColor(Color.parseColor("#555555"));
			comment_menu.setBackgroundColor(Color.parseColor("#2B2B2B"));
		} else {
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
			mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
			comment_menu.setBackgroundColor(Color.parseColor("#F0F0F0"));
		}

		// Post-level drafts live in this file under the post id; reply drafts live in a second
		// file under the target user's id.
		SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE);

		String mContent = sh.getString(communityID, null);

		if (!TextUtils.isEmpty(mContent)) {
			mComment_Edit.setText(mContent);
			mComment_Edit.setSelection(mContent.length());
		} else {
			mComment_Edit.setHint(R.string.i_say_words);
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}
		
		mComment_Comment.setOnClickListener(this);
		// Long-press and the selection action mode are both turned off while the keyboard is
		// hidden, so no copy/paste menu can open on the collapsed bar; the keyboard-shown state
		// turns long-press back on.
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
		// When the box gains focus while the post is the target, clickTwo is set so a later tap on
		// the comment icon closes the input, and the post draft or the reply hint is loaded.
		mComment_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					if (commentID == 1) {
						clickTwo = communityID;
						SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE);
						String mContent = sh.getString(communityID, null);
						if (!TextUtils.isEmpty(mContent)) {
							mComment_Edit.setText(mContent);
							mComment_Edit.setSelection(mContent.length());
						} else {
							mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
							mComment_Edit.setText("");
							mComment_Edit.setSelection(0);
						}
						mComment_Edit.requestFocus();
					}
				}
			}
		});
		// The bar's layout reports the keyboard state: -3 when shown, -2 when hidden. Hiding
		// resets the box, the hint and both target markers, so the next tap starts a new reply.
		comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case -3:// 键盘显示
					mComment_Edit.setLongClickable(true);
					mHideInput = false;
					// Measures the keyboard height only the first time the keyboard opens; later
					// openings reuse the stored value.
					getKeyboardHeight();
					mIsHideKeyBorad = true;
					break;
				case -2:// 键盘隐藏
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
					// mHideInput is set before setText("") so clearing the box on hide does not
					// overwrite the saved draft.
					mHideInput = true;
					mIsHideKeyBorad = false;
					mComment_Edit.setText("");
					mComment_Edit.setHint(R.string.i_say_words);
					mComment_Edit.clearFocus();
					clickTwo = "";
					clickThree = "";
					break;
				}
			}
		});


		mComment_Edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@SuppressWarnings("deprecation")
			@Override
			public void afterTextChanged(Editable s) {

				// Drafts are saved only while the keyboard is up. Each save clears the whole file
				// first, so each file holds at most one draft: typing a reply to user A and then
				// to user B keeps only B's text.
				if (!mHideInput) {
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setTextColor(Color.BLACK);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					} else {
						mComment_Comment.setTextColor(Color.WHITE);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}

					String mContent = mComment_Edit.getText().toString();

					SharedPreferences sh;
					SharedPreferences.Editor et;

					if (commentID == 1) {
						sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE);
						et = sh.edit();
						et.clear();

						if (!TextUtils.isEmpty(mContent)) {
							et.putString(communityID, mContent);
						}
					} else {
						sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE);
						et = sh.edit();
						et.clear();

						if (!TextUtils.isEmpty(mContent)) {
							et.putString(tagiid, mContent);
						}
					}
					et.commit();
				}

				// With only whitespace the send button goes back to its greyed style and the hint
				// names the current target: the post author when commentID is 1, otherwise
				// userNAME.
				if (s.toString().trim().isEmpty()) {
					
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);

						mComment_Comment.setTextColor(Color.parseColor("#555555"));

					} else {
						mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);

						mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
					}
					if (commentID == 1) {
						mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
					} else {
						mComment_Edit.setHint("回复" + userNAME + ":");
					}
				} else {
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setTextColor(Color.BLACK);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					} else {
						mComment_Comment.setTextColor(Color.WHITE);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}
				}
			}
		});

	}

	/**
	 * Entry point from CommentActivity. The activity and isFromSelfMedia are kept in static
	 * fields, not in the Intent, so they have to be set here before the new activity reads them.
	 */
	public static void invoke(CommentActivity activity, Context context, int pos,
			CommentListNewModel.CommentListNewModelItem allModel, int mFromId, Boolean mIsFromSelfMedia,
			String ObjectType) {
		AllCommentFragement.commentActivity = activity;
		Intent i = new Intent(context, AllCommentFragement.class);
		i.putExtra("ISFROMMECOMMENT", true);
		i.putExtra("ObjectType", ObjectType);
		i.putExtra("pos", pos);
		i.putExtra("allModel", allModel);
		i.putExtra("mFromId", mFromId);
		isFromSelfMedia = mIsFromSelfMedia;
		context.startActivity(i);
	}

	/**
	 * Handles a tap on the comment icon or "reply" in the post's menu. If the keyboard is up it
	 * only closes the input; if the post is already the target (clickTwo equals communityID) it
	 * clears the target and closes; otherwise it makes the post the target, loads its draft and
	 * opens the keyboard.
	 */
	private void showInput() {

		if (mIsHideKeyBorad) {
			HideInputManager();
		} else {
			commentID = 1;

			clickThree = "";
			userNAME = allModel.getCommunityUser().getNickName();

			if (clickTwo.equals(communityID)) {
				clickTwo = "";
				HideInputManager();

			} else {
				if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
					replyUserComment(0, 1);
					return;
				}

				clickTwo = communityID;

				SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE);

				String mContent = sh.getString(communityID, null);

				if (!TextUtils.isEmpty(mContent)) {
					mComment_Edit.setText(mContent);
					mComment_Edit.setSelection(mContent.length());
				} else {
					mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}

				mComment_Edit.requestFocus();

				if (!mIsHideKeyBorad) {
					InputMethodManager inputMethodManager;
					inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard state, so it is called only when
					// mIsHideKeyBorad says the keyboard is hidden.
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks from the error view, back button, comment icon and send button; the
		// adapter's row clicks come in through the public showInput and copyUserComment overloads.
		switch (v.getId()) {
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retry from the error view hides the error, shows the progress view and reloads the
			// replies, which runs init() again on success.
			if (NetworkUtil.isNetConnected(this)) {
				failed_layout.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				AppUtil.startTask(new AllCommentsTask());
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		case R.id.community_comment_back:
			finish();
			break;
		case R.id.community_comment:
			showInput();
			break;
		// The send click first logs a pingback whose event and item ids come from mFromId; values
		// outside 1 to 5 leave both ids empty.
		case R.id.comment_menu_commit: {
			String pingbackEventId = "";
			String pingbackParamItemId = "";
			switch (mFromId) {
			case 1:
				pingbackEventId = "011730001";
				pingbackParamItemId = "01178";
				break;
			case 2:
				pingbackEventId = "011730004";
				pingbackParamItemId = "01181";
				break;
			case 3:
				pingbackEventId = "011730002";
				pingbackParamItemId = "01179";
				break;
			case 4:
				pingbackEventId = "011730006";
				pingbackParamItemId = "01183";
				break;
			case 5:
				pingbackEventId = "011730003";
				pingbackParamItemId = "01180";
				break;
			default:
				break;
			}
			PingBackBean mPingBackBean = new PingBackBean(pingbackEventId,"",pingbackParamItemId,"");
			PingBackUtil.JsonToString(mPingBackBean, this);
			content = mComment_Edit.getText().toString();
			String flag = String.valueOf(content);
			// Whitespace-only text shows a prompt and sends nothing; other text, untrimmed, goes
			// to CommitTask, which reads commentID on its worker thread to decide the request
			// type.
			if (TextUtils.isEmpty(content.trim()) || flag == null) {
				ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
			} else {
				AppUtil.startTask(new CommitTask(content));
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Zero until measured or loaded. AllCommentsTask loads the stored value after init(), and
	 * getKeyboardHeight() measures only while this is 0 or less.
	 */
	int keyboardHeight = 0;

	/**
	 * Stores the height of the visible window frame, read while the keyboard is open, both here
	 * and in SharedPreferencesUtil for later screens.
	 */
	private void getKeyboardHeight() {

		if (keyboardHeight <= 0) {
			Rect rect = new Rect();
			// 获取根视图在屏幕上的显示大小
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int visibleHeight = rect.height();// 获取可视部分高度
			keyboardHeight = visibleHeight;
			SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
		}
		int mH = keyboardHeight;
	}

	/**
	 * Top of the visible window frame, which is the height taken by the status bar area above the
	 * content.
	 */
	private int getTopHeight() {
		Rect rect = new Rect();
		// 获取根视图在屏幕上的显示大小
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	/**
	 * The result simplifies to 2·top + keyboardHeight − bar height. With screen height 1920, top
	 * 60, stored height 1100 and a 120-pixel bar: keyboard = 1920 − 60 − 1100 = 760, offset = 1920
	 * − 760 − 120 + 60 = 1100.
	 */
	public int getListOffset() {
		int top = getTopHeight();
		// keyboardHeight holds the visible frame's height, as every comment screen stores it; the
		// keyboard takes the window below that frame.
		int keyboard = VivaApplication.config.getHeight() - top - keyboardHeight;
		int mOffset = VivaApplication.config.getHeight() - keyboard - comment_menu.getMeasuredHeight() + top;
		return mOffset;
	}

	/**
	 * Row position of the reply last chosen as target; -1 until one is chosen. Along with
	 * clickThree it tells a repeat tap on the same row from a tap on another reply by the same
	 * user.
	 */
	int pooos = -1;

	/**
	 * Called by the adapter to reply to the reply at row pos. It makes that reply's author the
	 * target (commentID 2). A tap on the same user in the same row closes the input, and the same
	 * user in another row scrolls to it and reopens. A new target while text is typed and the
	 * keyboard is up asks first through replyUserComment(); otherwise the row is scrolled above
	 * the bar and the user's draft is loaded.
	 */
	public void showInput(int pos, String userName, int userId, String commentId) {
		mCommunityCommentId = commentId;
		commentID = 2;
		tagiid = "" + userId;
		clickTwo = "";
		userNAME = userName;
		userID = userId;
		// Sets communityID back to the post id on every call, because CommitTask and the
		// post-level draft key read it.
		communityID = allModel.getId();

		if (clickThree.equals(tagiid)) {
			if (pos != pooos) {
				pooos = pos;
				clickThree = tagiid;
				// ListView index 0 is the header view, so the row is addressed as pos + 2 and
				// placed at the offset from getListOffset(), just above the reply bar.
				commentListView.setSelectionFromTop(pos + 2, getListOffset());

				SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE);

				String mContent = sh.getString(tagiid, null);

				if (!TextUtils.isEmpty(mContent)) {
					mComment_Edit.setText(mContent);
					mComment_Edit.setSelection(mContent.length());
				} else {
					mComment_Edit.setHint("回复" + userName + ":");
					// mHideInput goes true before the box is cleared so the previous target's
					// draft is not erased by the text listener.
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}

				mComment_Edit.requestFocus();

				if (!mIsHideKeyBorad) {
					InputMethodManager inputMethodManager;
					inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				clickThree = "";
				HideInputManager();
			}
		} else {
			pooos = pos;
			// Text is present and the keyboard is open, so the switch to another user is confirmed
			// in a dialog instead of silently swapping drafts.
			if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
				replyUserComment(pos, 2);
				return;
			}
			clickThree = tagiid;
			commentListView.setSelectionFromTop(pos + 2, getListOffset());

			SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE);

			String mContent = sh.getString(tagiid, null);

			if (!TextUtils.isEmpty(mContent)) {
				mComment_Edit.setText(mContent);
				mComment_Edit.setSelection(mContent.length());
			} else {
				mComment_Edit.setHint("回复" + userName + ":");
				mHideInput = true;
				mComment_Edit.setText("");
				mComment_Edit.setSelection(0);
			}

			mComment_Edit.requestFocus();

			if (!mIsHideKeyBorad) {
				InputMethodManager inputMethodManager;
				inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * The single open menu or confirm dialog; every option dismisses it and sets it to null before
	 * acting.
	 */
	private Dialog mPromptDialog;
	/**
	 * Id of the reply being answered, sent as the last argument of a type-3 comment.
	 */
	String mCommunityCommentId = "";

	/**
	 * Confirm dialog used before switching the reply target. It reuses the select layout, but only
	 * the copy entry is relabeled "回复 name:" and wired. Tapping it makes the post (iid 1) or the
	 * reply at pos (iid 2) the target, loads that target's draft and focuses the box.
	 */
	private void replyUserComment(final int pos, final int iid) {

		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);

		WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
		params.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(params);
		TextView contents_copy = (TextView)mPromptDialog.findViewById(R.id.communitycommentcopyTextView);

		if (VivaApplication.config.isNightMode()) {
			contents_copy.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			contents_copy.setBackgroundResource(R.drawable.me_person_info_night);
		}

		contents_copy.setText("回复" + userNAME + ":");

		mPromptDialog.findViewById(R.id.communitycommentcopyTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				if (iid == 1) {
					commentID = 1;
					clickTwo = communityID;
					SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE);
					String mContent = sh.getString(communityID, null);
					if (!TextUtils.isEmpty(mContent)) {
						mComment_Edit.setText(mContent);
						mComment_Edit.setSelection(mContent.length());
					} else {
						mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}

					mComment_Edit.requestFocus();

					if (!mIsHideKeyBorad) {
						InputMethodManager inputMethodManager;
						inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else {
					commentID = 2;
					clickThree = tagiid;
					commentListView.setSelectionFromTop(pos + 2, getListOffset());
					SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO",
							Context.MODE_PRIVATE);
					String mContent = sh.getString(tagiid, null);
					if (!TextUtils.isEmpty(mContent)) {
						mComment_Edit.setText(mContent);
						mComment_Edit.setSelection(mContent.length());
					} else {
						mComment_Edit.setHint("回复" + userNAME + ":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}

					mComment_Edit.requestFocus();
					if (!mIsHideKeyBorad) {
						InputMethodManager inputMethodManager;
						inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});
		mPromptDialog.show();
		if (!mIsHideKeyBorad) {
			InputMethodManager inputMethodManager;
			inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Post-level menu opened by tapping the post text. With the keyboard up it only hides the
	 * input; otherwise it offers copy, reply and report, and reply and report are hidden when the
	 * post's author uid equals the logged-in user's id.
	 */
	public void copyUserComment() {

		if (mIsHideKeyBorad) {
			HideInputManager();
		} else {
			mPromptDialog = new Dialog(this, R.style.person_info_dialog);
			mPromptDialog.setContentView(R.layout.communitycommentselect);

			WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
			params.width = VivaApplication.config.getWidth() - 10;
			mPromptDialog.getWindow().setAttributes(params);
			TextView contents_reply = (TextView)mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
			TextView contents_copy = (TextView)mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
			TextView contents_report = (TextView)mPromptDialog.findViewById(R.id.communitycommentreportTextView);
			if (allModel.getCommunityUser().getUid() == userInfo.getId()) {
				contents_reply.setVisibility(View.GONE);
				contents_report.setVisibility(View.GONE);
			}

			if (VivaApplication.config.isNightMode()) {
				contents_reply.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				contents_reply.setBackgroundResource(R.drawable.me_person_info_night);

				contents_copy.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				contents_copy.setBackgroundResource(R.drawable.me_person_info_night);

				contents_report.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				contents_report.setBackgroundResource(R.drawable.me_person_info_night);
			}

			contents_copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					// From Honeycomb on the content ClipboardManager with a plain-text ClipData is
					// used; older versions fall back to the deprecated text ClipboardManager.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						android.content.ClipboardManager cmb = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText("simple text", allModel.getContent()));
					} else {
						android.text.ClipboardManager cmb = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(allModel.getContent());
					}
					ToastUtils.instance().showTextToast(AllCommentFragement.this, R.string.copy_line);

				}
			});

			contents_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					showInput();
				}
			});

			contents_report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}

					// A post-level report sends the post id with an empty second-level id.
					Bundle bundle = new Bundle();

					bundle.putString("report_comment_id", allModel.getId());

					bundle.putString("report_second_comment_id", "");

					ReportActivity.invoke(AllCommentFragement.this, bundle, "");

				}
			});

			mPromptDialog.show();
		}
	}

	/**
	 * Same menu for one reply row, called by the adapter with that row's data. isSelf, worked out
	 * by the caller, hides reply and report; reply goes to showInput(pos, ...) for that row.
	 */
	public void copyUserComment(final int pos, final String userName, final int userId, final String commentId,
			final String concents, final Boolean isSelf) {

		if (mIsHideKeyBorad) {
			HideInputManager();
		} else {
			mPromptDialog = new Dialog(this, R.style.person_info_dialog);
			mPromptDialog.setContentView(R.layout.communitycommentselect);

			WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
			params.width = VivaApplication.config.getWidth() - 10;
			mPromptDialog.getWindow().setAttributes(params);
			TextView contents_reply = (TextView)mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
			TextView contents_copy = (TextView)mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
			TextView contents_report = (TextView)mPromptDialog.findViewById(R.id.communitycommentreportTextView);

			if (isSelf) {
				contents_reply.setVisibility(View.GONE);
				contents_report.setVisibility(View.GONE);
			}

			if (VivaApplication.config.isNightMode()) {
				contents_reply.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				contents_reply.setBackgroundResource(R.drawable.me_person_info_night);

				contents_copy.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				contents_copy.setBackgroundResource(R.drawable.me_person_info_night);

				contents_report.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				contents_report.setBackgroundResource(R.drawable.me_person_info_night);
			}

			contents_copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						android.content.ClipboardManager cmb = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText("simple text", concents));
					} else {
						android.text.ClipboardManager cmb = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(concents);
					}
					ToastUtils.instance().showTextToast(AllCommentFragement.this, R.string.copy_line);

				}
			});

			contents_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					showInput(pos, userName, userId, commentId);
				}
			});

			contents_report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}

					Bundle bundle = new Bundle();

					bundle.putString("report_comment_id", allModel.getId());

					// The reported reply is identified by the commentId passed for this row.
					bundle.putString("report_second_comment_id", commentId);

					ReportActivity.invoke(AllCommentFragement.this, bundle, "");

				}
			});

			mPromptDialog.show();
		}
	}

	/**
	 * After the first load, coming back to the screen resets the reply bar so no half-open reply
	 * state is left from before.
	 */
	@Override
	protected void onResume() {
		if (isFinish) {
			HideInputManager();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Returns false so the list still scrolls and handles clicks after the input is hidden.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HideInputManager();
		return false;
	}

	/**
	 * Resets the reply target to the post author and clears both click markers. The state fields
	 * are reset before the null check because this can run before init() has built the bar; the
	 * keyboard is asked to hide only when it is showing.
	 */
	public void HideInputManager() {
		userNAME = allModel.getCommunityUser().getNickName();
		mHideInput = true;
		commentID = 1;
		clickTwo = "";
		clickThree = "";
		// the comment bar exists only once the comments have been loaded
		if (mComment_Edit == null) {
			return;
		}
		mComment_Edit.setText("");
		mComment_Edit.setHint(R.string.i_say_words);
		mComment_Edit.clearFocus();

		if (mComment_Edit != null && mIsHideKeyBorad) {
			InputMethodManager manager = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Loads the post's replies. A null result or null data shows the error view with retry;
	 * success installs the adapter, builds the header and bar through init(), then loads the
	 * stored keyboard height.
	 */
	private class AllCommentsTask extends AsyncTask<Void, Void, Result<CommunityCommentInfo>> {
		public AllCommentsTask() {
		}

		@Override
		protected Result<CommunityCommentInfo> doInBackground(Void... params) {
			return new HttpHelper().getComments(allModel.getId());
		}

		@Override
		protected void onPostExecute(Result<CommunityCommentInfo> result) {
			if ((result == null) || (result.getData() == null)) {
				mProgressView.setVisibility(View.GONE);
				failed_layout.setVisibility(View.VISIBLE);
				ToastUtils.instance().showTextToast(R.string.not_net);
				return;
			}
			mProgressView.setVisibility(View.GONE);

			CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
			communityCommentInfo = result.getData();

			commentLists = communityCommentInfo.getCommentList();
			// A null comment list is replaced by an empty one, so the list always gets an adapter
			// and init() builds the header and the bar.
			if (commentLists == null) {
				commentLists = new ArrayList<CommentList>();
			}
			if (commentLists != null) {
				commentAdapter = new CommunityCommentAdapter(AllCommentFragement.this, AllCommentFragement.this,
						commentLists, mFromId + 6);
				commentListView.setAdapter(commentAdapter);
			}
			init();
			// Runs after init(), so a stored height replaces any value measured during the first
			// keyboard opening; once positive, getKeyboardHeight() does not measure again.
			keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(AllCommentFragement.this);
			isFinish = true;
		}
	}


	/**
	 * Sends the like. Any result other than data TRUE enables the button again with a failure
	 * toast; success updates the avatars and count on this screen and, if opened from
	 * CommentActivity, replaces that activity's row.
	 */
	private class HotTask extends AsyncTask<Void, Void, Result<Boolean>> {
		@Override
		protected Result<Boolean> doInBackground(Void... params) {
			return new HttpHelper().subLike(allModel.getId());
		}

		@Override
		protected void onPostExecute(Result<Boolean> result) {
			if ((result == null) || !Boolean.TRUE.equals(result.getData())) {
				huo.setEnabled(true);
				ToastUtils.instance().showTextToast(R.string.commentfail);
				return;
			}

			LikeUser myUser = new LikeUser();
			myUser.setStatus(userInfo.getUser_type());
			myUser.setHeadIcon(img);
			myUser.setUid(viva.reader.meta.Login.getLoginId(VivaApplication.getAppContext()));
			// The current user is inserted first, so the first avatar slot shows them after a
			// like.
			all_Huos.add(0, myUser);

			int count = allModel.getLikeInfo().getLikeCount();

			allModel.getLikeInfo().setLikeCount(count + 1);

			// Unlike init(), each case sets visibility explicitly, so slots hidden while the list
			// was shorter become visible again; after the insert above the list holds at least one
			// entry.
			switch (all_Huos.size()) {
			case 0:
				like_one.setVisibility(View.GONE);
				like_two.setVisibility(View.GONE);
				like_three.setVisibility(View.GONE);
				likesize.setVisibility(View.GONE);
				break;
			case 1:

				if (all_Huos.get(0).getStatus() <= 1) {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_one, "",
							R.drawable.me_default_img_unlogin, true, 0, null);
				} else {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),
							R.drawable.me_default_img_login, true, 0, null);
				}

				like_one.setVisibility(View.VISIBLE);
				like_two.setVisibility(View.GONE);
				like_three.setVisibility(View.GONE);
				break;
			case 2:
				like_one.setVisibility(View.VISIBLE);
				like_two.setVisibility(View.VISIBLE);
				like_three.setVisibility(View.GONE);

				if (all_Huos.get(0).getStatus() <= 1) {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_one, "",
							R.drawable.me_default_img_unlogin, true, 0, null);
				} else {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),
							R.drawable.me_default_img_login, true, 0, null);
				}
				if (all_Huos.get(1).getStatus() <= 1) {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_two, "",
							R.drawable.me_default_img_unlogin, true, 0, null);
				} else {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_two, all_Huos.get(1).getHeadIcon(),
							R.drawable.me_default_img_login, true, 0, null);
				}
				break;

			default:
				like_one.setVisibility(View.VISIBLE);
				like_two.setVisibility(View.VISIBLE);
				like_three.setVisibility(View.VISIBLE);

				if (all_Huos.get(0).getStatus() <= 1) {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_one, "",
							R.drawable.me_default_img_unlogin, true, 0, null);
				} else {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),
							R.drawable.me_default_img_login, true, 0, null);
				}
				if (all_Huos.get(1).getStatus() <= 1) {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_two, "",
							R.drawable.me_default_img_unlogin, true, 0, null);
				} else {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_two, all_Huos.get(1).getHeadIcon(),
							R.drawable.me_default_img_login, true, 0, null);
				}
				if (all_Huos.get(2).getStatus() <= 1) {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_three, "",
							R.drawable.me_default_img_unlogin, true, 0, null);
				} else {
					VivaGeneralUtil.downloadImageStet(AllCommentFragement.this, like_three,
							all_Huos.get(2).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
				}
				break;
			}

			int mH = allModel.getLikeInfo().getLikeCount();

			String Count = "";

			// Same rounding as in init(): for 10001 the remainder is 1, (1 + 999) / 1000 = 1, so
			// the label reads 1.1万; exactly 10000 gives 1.0万.
			if (mH >= 10000) {
				int last = mH % 10000;
				if (last >= 9000) {
					Count = mH / 10000 + ".9" + "万";
				} else {
					Count = mH / 10000 + "." + ((last + 999) / 1000) + "万";
				}

			} else if (mH < 10000) {
				Count = mH + "";
			}

			// The count label after a like uses a different suffix from the one init() sets.
			likesize.setText(Count + " " + "V星人留爪");

			// CommentActivity's row is rebuilt as a new item with the same content, author and
			// comments, but with a LikeInfo marked liked and with the count plus one, then put
			// back at mPos and the adapter refreshed.
			if (isFromComment) {

				CommentListNewModel.CommentListNewModelItem mAllModel = new CommentListNewModel.CommentListNewModelItem();

				List<CommentList> mcommentLists = new ArrayList<CommentList>();

				LikeInfo mLikeInfo = new LikeInfo();

				// This local list is the CommentActivity item's own liker list, not the field, and
				// here the user is appended at the end rather than inserted first.
				List<LikeUser> all_Huos = commentActivity.commentListNewModelItems.get(mPos).getLikeInfo().getLikeUser();

				all_Huos.add(myUser);

				mLikeInfo.setLikeUser(all_Huos);
				mLikeInfo.setLiked(true);
				mLikeInfo.setLikeCount(commentActivity.commentListNewModelItems.get(mPos).getLikeInfo().getLikeCount() + 1);

				mAllModel.setContent(commentActivity.commentListNewModelItems.get(mPos).getContent());
				mAllModel.setCreatedAt(commentActivity.commentListNewModelItems.get(mPos).getCreatedAt());

				mAllModel.setId(commentActivity.commentListNewModelItems.get(mPos).getId());
				mAllModel.setCommunityUser(commentActivity.commentListNewModelItems.get(mPos).getCommunityUser());
				mAllModel.setCommunityCommentInfo(commentActivity.commentListNewModelItems.get(mPos).getCommunityCommentInfo());
				mAllModel.setLikeInfo(mLikeInfo);

				commentActivity.commentListNewModelItems.remove(mPos);
				commentActivity.commentListNewModelItems.add(mPos, mAllModel);

				commentActivity.mAdapter.notifyDataSetChanged();
			}
		}

	}



	private View mProgressView;
	private RelativeLayout failed_layout;

	/**
	 * Static so that invoke() can set it before onCreate reads it; null until invoke() has run.
	 */
	private static Boolean isFromSelfMedia;

	/**
	 * Sends one comment. The text is fixed at construction, and commentID, the target fields and
	 * mCommunityCommentId are read when doInBackground runs. onPostExecute clears the matching
	 * draft file on success and on the two refusal codes, adds the comment locally and resets the
	 * bar.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
		/**
		 * Time the request started, taken in onPreExecute.
		 */
		long commitTime;

		DialogFragment dialog;
		String nikeName;
		String commentContent;
		/**
		 * Shadows the activity field of the same name; holds the post id read in doInBackground
		 * and is stored on the local CommentList.
		 */
		String communityID;

		public CommitTask(String commentContent) {
			this.commentContent = commentContent;
		}

		@Override
		protected void onPreExecute() {
			commitTime = System.currentTimeMillis();
			// Loading dialog shown for the whole request and dismissed first thing in
			// onPostExecute.
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			communityID = allModel.getId();
			Cursor cursor = null;
			try {
				// The sender's nickname is read from the user content provider by login id; if no
				// row matches, nikeName stays null and is sent and shown as null.
				String userId = viva.reader.meta.Login.getLoginId(VivaApplication.getAppContext()) + "";
				cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
						new String[] { userId }, null);
				if ((cursor != null) && cursor.moveToFirst()) {
					nikeName = cursor.getString(cursor.getColumnIndex("nickname"));
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}

			// Type 2 replies to the post itself with tagID as its target and no reply user; type 3
			// replies to a reply and sends the post id, the target's uid and name and the id of
			// the reply being answered.
			if (commentID == 1) {
				return new HttpHelper().commitComment(communityID, mObjectType, nikeName, commentContent, "", "", "", "", 2,
						tagID, 0, "", "");

			} else {
				return new HttpHelper().commitComment(communityID, mObjectType, nikeName, commentContent, "", "", "", "", 3,
						communityID, userID, userNAME, mCommunityCommentId);
			}

		}

		@Override
		protected void onPostExecute(Result<String> result) {
			if (dialog != null) {
				// dismissAllowingStateLoss avoids an exception if the result arrives after the
				// activity has saved its state.
				dialog.dismissAllowingStateLoss();
			}
			// Code 0 is success. The codes -1605 and -1611 show the banned and cannot-comment
			// toasts and also drop the draft. Any other result, including null, shows a failure
			// toast and keeps the draft and the typed text.
			if ((result != null) && (result.getCode() == 0)) {
				if (commentID == 1) {
					SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE);

					sh.edit().clear().commit();
				} else {
					SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE);

					sh.edit().clear().commit();
				}

				CommentList mNewComment = new CommentList();

				mNewComment.setNickName(nikeName);
				mNewComment.setCommunityCommentId(communityID);
				mNewComment.setCommentContent(commentContent);
				mNewComment.setUid(viva.reader.meta.Login.getLoginId(VivaApplication.getAppContext()));
				mNewComment.setReplyName(userNAME);
				mNewComment.setReplyUid(userID);

				if (commentID == 1) {
					// The grade mirrors the request type: 2 for a reply to the post, 3 for a reply
					// to a reply.
					mNewComment.setGrade(2);
				} else {
					mNewComment.setGrade(3);
				}

				// Inserted at index 0 so the new comment appears first under the header.
				commentLists.add(0, mNewComment);

				if (isFromComment) {
					CommentListNewModel.CommentListNewModelItem mAllModel = new CommentListNewModel.CommentListNewModelItem();
					CommunityCommentInfo mCommentInfo = new CommunityCommentInfo();
					List<CommentList> mcommentLists = new ArrayList<CommentList>();

					mcommentLists = commentActivity.commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentList();

					// CommentActivity's preview list is edited in place: the third entry is
					// dropped before the new one is prepended, so a list of three stays at three,
					// while a list of two grows to three.
					if (mcommentLists.size() > 2) {
						mcommentLists.remove(2);

					}

					mcommentLists.add(0, mNewComment);

					mCommentInfo.setCommentList(mcommentLists);
					// The preview count is the old count plus one; the item is rebuilt around the
					// new CommentInfo, put back at mPos, and the activity's adapter is refreshed.
					mCommentInfo.setCommentCount(commentActivity.commentListNewModelItems.get(mPos)
							.getCommunityCommentInfo().getCommentCount() + 1);

					mAllModel.setCommunityUser(commentActivity.commentListNewModelItems.get(mPos).getCommunityUser());
					mAllModel.setLikeInfo(commentActivity.commentListNewModelItems.get(mPos).getLikeInfo());
					mAllModel.setContent(commentActivity.commentListNewModelItems.get(mPos).getContent());
					mAllModel.setCreatedAt(commentActivity.commentListNewModelItems.get(mPos).getCreatedAt());
					mAllModel.setId(commentActivity.commentListNewModelItems.get(mPos).getId());

					mAllModel.setCommunityCommentInfo(mCommentInfo);
					commentActivity.commentListNewModelItems.remove(mPos);
					commentActivity.commentListNewModelItems.add(mPos, mAllModel);
					commentActivity.mAdapter.notifyDataSetChanged();
				}

				commentAdapter.notifyDataSetChanged();
				mComment_Edit.setText("");
				// commentID is reset before HideInputManager() so the next send targets the post
				// unless the user picks a reply again.
				commentID = 1;
				HideInputManager();
			} else if ((result != null) && (result.getCode() == -1605)) {
				if (commentID == 1) {
					SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE);

					sh.edit().clear().commit();
				} else {
					SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE);

					sh.edit().clear().commit();
				}

				HideInputManager();
				ToastUtils.instance().showTextToast(R.string.commentbanned);
			} else if ((result != null) && (result.getCode() == -1611)) {
				if (commentID == 1) {
					SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE);

					sh.edit().clear().commit();
				} else {
					SharedPreferences sh = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE);

					sh.edit().clear().commit();
				}

				HideInputManager();
				ToastUtils.instance().showTextToast(R.string.commentcannot);
			} else {
				ToastUtils.instance().showTextToast(R.string.commentfail);
			}
		}
	}

}
