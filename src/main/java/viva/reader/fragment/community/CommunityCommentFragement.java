/*
 * Shows one community post with its comment thread and a bottom comment bar, and posts new
 * comments and likes for that post. It opens in one of two ways: invoke(Context, id, objectType)
 * passes only a comment id, and AllCommentsObjectTask fetches the whole post; the four fragment
 * overloads pass the post model and its list position, and AllCommentsTask fetches only the
 * comments. Either task then builds a list header with init or initAnswer, attaches
 * CommunityCommentAdapter, and loads the logged-in user and the stored keyboard height. The
 * comment bar's state lives in shared fields (commentID, clickTwo, clickThree, mHideInput,
 * mIsHideKeyBorad), and drafts are kept in SharedPreferences files chosen by fr. After a
 * successful comment or like, CommitTask and HotTask also rewrite the matching item in the source
 * fragment held in a static field, and onDestroy clears those fields.
 */
package viva.reader.fragment.community;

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
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.ReportActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.adapter.CommunityCommentAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommentReplyCommentVo;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.meta.community.Goods;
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
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

/**
 * An Activity despite its name. It is the click listener for the back, send, header comment and
 * retry views, and the touch listener of the list, so that touching the list dismisses the
 * keyboard.
 */
public class CommunityCommentFragement extends BaseFragmentActivity implements OnClickListener, OnTouchListener {

	Button community_comment_back;
	private ListView commentListView;
	KeyboardListenRelativeLayout comment_menu;
	private ImageDownloader mImageDownloader;
	/**
	 * The post being shown. allComment replaces it with the intent extra, or AllCommentsObjectTask
	 * replaces it with the fetched model. The header, commit and like code reads most of its data
	 * from it, so it must be set before init or initAnswer runs.
	 */
	CommunitySquareAllModel allModel = new CommunitySquareAllModel();
	
	/**
	 * Static so that invoke can hand over the caller before this Activity exists. The latest
	 * invoke of each kind replaces the reference, and CommitTask and HotTask use the one matching
	 * fr to patch the feed item at mPos.
	 */
	static CommunitySquareFragement communitySquareFragement;
	static CommunityFriendsFragement communityFriendsFragement;
	static CommunityHomepPageFragement communityHomepPageFragement;
	static CommunityMagShowFragement communityMagShowFragement;
	/**
	 * 1 from CommunitySquareFragement
	 * 2 from CommunityFriendsFragement
	 * 3 from CommunityHomepPageFragement
	 * 4 from CommunityMagShowFragement
	 **/
	int fr;
	/**
	 * Index of this post in the source fragment's allsa list, read from the pos extra. It is used
	 * to replace that item after a comment or like, and it is passed on when the author's page is
	 * opened.
	 */
	int mPos;
	private TextView mComment_Comment;
	private RelativeLayout mComment_Count_l;
	/**
	 * Comments shown in the list. CommitTask inserts new rows at index 0 and then notifies
	 * commentAdapter, so the change shows only if the adapter reads this same list object.
	 */
	List<CommentList> commentLists = new ArrayList<CommentList>();
	CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
	CommentReplyCommentVo commentReplyCommentVo = new CommentReplyCommentVo();
	CommunityCommentAdapter commentAdapter;
	String img = "";
	UserInfoModel userInfo;
	/**
	 * Text taken from the edit field when send is tapped, read in onClick just before CommitTask
	 * starts.
	 */
	String content = "";
	/**
	 * Set true when KeyboardListenRelativeLayout reports state -3 and false on -2, so despite its
	 * name it is true while the keyboard is up. showInput and the copy dialogs check it to close
	 * the input instead of opening it.
	 */
	private boolean mIsHideKeyBorad = false;
	/**
	 * While true, afterTextChanged saves no draft. It is set true before the field is cleared in
	 * code, so emptying the field does not wipe the stored draft. It is set false once the
	 * keyboard is shown.
	 */
	private Boolean mHideInput = true;
	/**
	 * Message id of the post. It is the key of post-level drafts in the per-source preference
	 * files and the id that CommitTask sends.
	 */
	String communityID = "";
	/**
	 * Target user's uid as a string while replying to a comment. It is the key of reply drafts in
	 * the _TWO preference files, so replies to two comments by the same user share one draft
	 * entry.
	 */
	String tagid = "";
	/**
	 * Tag id of the post, sent by CommitTask with post-level comments.
	 */
	String tagID = "";
	/**
	 * clickTwo holds communityID while the post-level reply is open, and clickThree holds tagid
	 * while a comment reply is open. A second tap on the post, or on the same comment row, finds a
	 * match and closes the input instead of reopening it.
	 */
	String clickTwo = "";
	String clickThree = "";
	/**
	 * 1 means the bar replies to the post and 2 means it replies to a comment in the list. It
	 * picks the draft files, the hint and the commitComment arguments, and HideInputManager resets
	 * it to 1.
	 */
	int commentID = 1;
	/**
	 * Name shown in the reply hint and sent as the reply name. showInput(int, ...) sets it to the
	 * comment author, and HideInputManager and showInput() set it back to the post author.
	 */
	String userNAME = "";
	int userID = 0;
	/**
	 * Only one prompt dialog is tracked at a time. Each option's click listener dismisses it and
	 * sets this field to null.
	 */
	private Dialog mPromptDialog;
	private Boolean isFromMessage = false;
	private Boolean isFromAnswer = false;
	private String mCommentId = "";
	private RelativeLayout failed_layout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	/**
	 * Header inflated by init or initAnswer. It must exist before the fetch callbacks call
	 * addHeaderView.
	 */
	View mHeaderView;
	private EditText mComment_Edit;
	private LinearLayout mDefaultView;
	private View mProgressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communitycomment);
		mImageDownloader = ImageDownloader.instance();
		Intent intent = getIntent();
		// ISFROMMESSAGE and COMMENTID are set only by invoke(Context, String, int). The fragment
		// overloads leave them out, so isFromMessage falls back to false on that path.
		isFromMessage = intent.getBooleanExtra("ISFROMMESSAGE", false);
		isFromAnswer = intent.getBooleanExtra("ISFROMANSWER", false);
		mCommentId = intent.getStringExtra("COMMENTID");
		// Layout shown instead of the list when a fetch returns code -8602.
		mDefaultView = (LinearLayout)findViewById(R.id.activity_magshowcheck_default_view);
		commentListView = (ListView) findViewById(R.id.community_comment_listView);
		community_comment_back = (Button) findViewById(R.id.community_comment_back);
		community_comment_back.setOnClickListener(this);
		mProgressView = findViewById(R.id.sign_progressbar);
		failed_layout = (RelativeLayout) findViewById(R.id.community_comment_failed);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		// Both retry views go to onClick, which repeats whichever fetch onCreate chose.
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		
		// The message path fetches the whole post by comment id. The feed path already has the
		// post model in the intent and fetches only its comments.
		if(isFromMessage){
			messageAlComment();
		}else{
			allComment();
		}
	}


	/**
	 * Forces fr to 1, so on this path the comment bar uses the square draft files. CommitTask and
	 * HotTask skip the fragment update because isFromMessage is true, so the static square
	 * reference is not used here.
	 */
	private void messageAlComment() {
		fr = 1;
		mProgressView.setVisibility(View.VISIBLE);
		AppUtil.startTask(new AllCommentsObjectTask(mCommentId));
	}


	/**
	 * Expects the allModel, fr and pos extras written by the fragment invoke overloads. allModel
	 * is dereferenced at once, so the serialized model must be present.
	 */
	private void allComment() {

		Intent intent = getIntent();
		allModel = (CommunitySquareAllModel) intent.getSerializableExtra("allModel");
		fr = intent.getIntExtra("fr", 0);	
		mPos = intent.getIntExtra("pos", 0);
		// mCommentId is taken from the model, so a retry from onClick refetches the same post.
		mCommentId = allModel.getCommentObject().getCommunityMessageId();
		AppUtil.startTask(new AllCommentsTask());
	}

	/**
	 * Fetches the comment list for mCommentId off the main thread. On the main thread it builds
	 * the screen from allModel plus the fetched comments.
	 */
	private class AllCommentsTask extends AsyncTask<Void, Void, viva.reader.network.Result<CommunityCommentInfo>> {

		public AllCommentsTask() {
		}

		@Override
		protected Result<CommunityCommentInfo> doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			// The empty-string concatenation passes the text "null" when mCommentId is null,
			// instead of a null reference.
			Result<CommunityCommentInfo> mResult = helper.getComments(""+mCommentId);
			return mResult;
		}

		@Override
		protected void onPostExecute(Result<CommunityCommentInfo> result) {
			// The spinner is hidden on every outcome before the result is inspected.
			mProgressView.setVisibility(View.GONE);
			// Code 0 with data builds the screen. Code 0 without data, any code other than -8602,
			// or a null result shows the retry layout and hides the comment bar. -8602 shows
			// mDefaultView instead.
			if (result != null && result.getCode() == 0) {
				if(null != result.getData()){
					commentListView.setVisibility(View.VISIBLE);
					findViewById(R.id.community_square_comment_input).setVisibility(View.VISIBLE);
					CommunityCommentInfo mInfo = new CommunityCommentInfo();
					mInfo = result.getData();
					communityCommentInfo =mInfo;
					commentLists =communityCommentInfo.getCommentList();
					// communityID and tagID come from the intent model, not the response. They
					// must be set before init, because setCommentBar inside init reads the draft
					// keyed by communityID.
					communityID = allModel.getCommentObject().getCommunityMessageId();
					tagID = allModel.getCommentObject().getTagId();
					if(VivaApplication.config.isNightMode()){
						commentListView.setBackgroundColor(Color.parseColor("#303030"));
					}else{
						commentListView.setBackgroundColor(Color.parseColor("#ededed"));
					}
					// init inflates mHeaderView, so it has to run before addHeaderView. The header
					// is also added before setAdapter, which older ListView versions require.
					init();
					commentListView.addHeaderView(mHeaderView);
					commentListView.setOnTouchListener(CommunityCommentFragement.this);
					// With a null list no adapter is set, and the list shows nothing below the
					// header.
					if(commentLists != null){
						commentAdapter =new CommunityCommentAdapter(CommunityCommentFragement.this, CommunityCommentFragement.this,commentLists,6);
						commentListView.setAdapter(commentAdapter);
					}
					// The logged-in user's record supplies the avatar used when this user likes
					// the post, and the id that copyUserComment(Boolean) compares with the
					// author's uid.
					userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(CommunityCommentFragement.this));
					img = userInfo.getUser_image();
					// A keyboard height saved earlier is reused here, so getKeyboardHeight
					// measures only while none is stored.
					keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(CommunityCommentFragement.this);
				}else{
                    commentListView.setVisibility(View.GONE);
                    failed_layout.setVisibility(View.VISIBLE);
					findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
                    ToastUtils.instance().showTextToast(R.string.not_net);
                }
			} else if (result != null && result.getCode() == -8602) {
				// For this code the default view replaces the list and the comment bar is hidden;
				// the retry layout stays hidden.
				commentListView.setVisibility(View.GONE);
				mDefaultView.setVisibility(View.VISIBLE);
				findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
			}  else{
				commentListView.setVisibility(View.GONE);
				failed_layout.setVisibility(View.VISIBLE);
				findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the header for a post that is itself a reply (invoke was given objectType 9). It
	 * shows the post author's block, then the replied-to comment from getCommentReplyCommentVo,
	 * then the like row, and it wires the comment bar through setCommentBar. It follows init,
	 * without the stamp and without the linked-object block chosen by template.
	 */
	public void initAnswer() {
		mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
		// The comment-count badge is hidden and the send text is shown, so the bar's right side
		// acts as a send button.
		mComment_Count_l.setVisibility(View.GONE);

		mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
		
		comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		// setCommentBar uses mComment_Comment, mComment_Edit and comment_menu, so it is called
		// only after those three lookups.
		setCommentBar();
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.community_comment_ans_header, null, false);
		RelativeLayout like_lay = (RelativeLayout)mHeaderView. findViewById(R.id.community_comment_like_lay);
		if(VivaApplication.config.isNightMode()){
			like_lay.setBackgroundColor(getResources().getColor(R.color.night_eded2626));
		}else{
			like_lay.setBackgroundColor(getResources().getColor(R.color.day_eded2626));
		}
		ImageView square_icon = (ImageView) mHeaderView.findViewById(R.id.community_square_icon);
		TextView square_name = (TextView) mHeaderView.findViewById(R.id.community_square_name);
		TextView square_time = (TextView) mHeaderView.findViewById(R.id.community_square_time);
		TextView square_content = (TextView) mHeaderView.findViewById(R.id.community_square_content);
		MasterTextView community_icon_name = (MasterTextView) mHeaderView.findViewById(R.id.community_square_icon_name);
		CircleProgressBar exper = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_new_header_experience);
		CircleProgressBar exper_bg = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_black_circle);
		ImageView img_up = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_upper_miter);
		ImageView img_mid = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_middle_milter);

		ImageView square_icon_ans = (ImageView) mHeaderView.findViewById(R.id.community_square_icon_ans);
		TextView square_name_ans = (TextView) mHeaderView.findViewById(R.id.community_square_name_ans);
		TextView square_time_ans = (TextView) mHeaderView.findViewById(R.id.community_square_time_ans);
		TextView square_content_ans = (TextView) mHeaderView.findViewById(R.id.community_square_content_ans);

		ImageView comment = (ImageView)mHeaderView. findViewById(R.id.community_comment);
		huo = (ImageView)mHeaderView. findViewById(R.id.community_hot);
		likesize = (TextView)mHeaderView. findViewById(R.id.community_hot_size);
		like_one = (ImageView)mHeaderView. findViewById(R.id.like_one);
		like_two = (ImageView)mHeaderView. findViewById(R.id.like_two);
		like_three = (ImageView)mHeaderView. findViewById(R.id.like_three);
		// Status 1 or lower loads an empty URL with the logged-out placeholder. A higher status
		// loads the head icon with the logged-in placeholder.
		if(allModel.getCommunityUser().getStatus() <= 1){
			VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, square_icon, "",R.drawable.me_default_img_unlogin, true, 0, null);
		}else{
			VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, square_icon, allModel.getCommunityUser().getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
		}
		square_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the author's page with FLAG_ACTIVITY_CLEAR_TOP. It passes the author uid
				// and this post's feed position in a bundle and logs a ping-back.
				Intent intent = new Intent(CommunityCommentFragement.this, TaCommunityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("id", allModel.getCommunityUser().getUid());
				bundle.putInt("posititon", mPos);
				intent.putExtra("bundle", bundle);
				CommunityCommentFragement.this.startActivity(intent);
				PingBackUtil.JsonToString(new PingBackBean("00050002","" , "01182", ""), CommunityCommentFragement.this);
			}
		});
		exper_bg.setSignleColor(true, 3355443);

		// Goods fill two badge slots. With two or more items, each item of type 1 goes to img_up
		// and any other type to img_mid, so a later item of the same type overwrites an earlier
		// one. With exactly one item, img_up gets its image whatever its type and img_mid is
		// reset. With none, both slots are reset. A null list leaves both slots untouched.
		if(null != allModel.getCommunityUser().getGoods()){
			if(allModel.getCommunityUser().getGoods().size()>0){
				if(allModel.getCommunityUser().getGoods().size()>1){
					for (int i = 0; i < allModel.getCommunityUser().getGoods().size(); i++) {
						if(allModel.getCommunityUser().getGoods().get(i).getType()==1){
							VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_up,
									allModel.getCommunityUser().getGoods().get(i).getImg(),
									R.drawable.community_goods_default, false, 0, null);
							
						}else{
							VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_mid,
									allModel.getCommunityUser().getGoods().get(i).getImg(),
									R.drawable.community_goods_default, false, 0, null);
						}
					}
				}else{
					if(allModel.getCommunityUser().getGoods().get(0).getType()==1){
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_up,
								allModel.getCommunityUser().getGoods().get(0).getImg(),
								R.drawable.community_goods_default, false, 0, null);
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_mid,
								null,
								R.drawable.community_goods_default, false, 0, null);
					}else{
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_up,
								allModel.getCommunityUser().getGoods().get(0).getImg(),
								R.drawable.community_goods_default, false, 0, null);
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_mid,
								null,
								R.drawable.community_goods_default, false, 0, null);
					}
				}
			}else{
				if(allModel.getCommunityUser().getGoods().size() ==0){
					VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_up,
							null,
							R.drawable.community_goods_default, false, 0, null);
					VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_mid,
							null,
							R.drawable.community_goods_default, false, 0, null);
				}else{
					VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_up,
							null,
							R.drawable.community_goods_default, false, 0, null);
					VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_mid,
							null,
							R.drawable.community_goods_default, false, 0, null);
				}
			}
		}

		// Each level maps to a fixed value that is given to both the ring and the title view.
		// Levels at or below 1 share the first value and levels 7 and up share the last, so every
		// int level gets a value.
		if (allModel.getCommunityUser().getLvl() <=1) {
			exper.setSignleColor(114, false);
			community_icon_name.setProgressNotUi(114);
		} else if (allModel.getCommunityUser().getLvl() == 2) {
			exper.setSignleColor(399, false);
			community_icon_name.setProgressNotUi(399);
		} else if (allModel.getCommunityUser().getLvl() == 3) {
			exper.setSignleColor(855, false);
			community_icon_name.setProgressNotUi(855);
		} else if (allModel.getCommunityUser().getLvl() == 4) {
			exper.setSignleColor(1710, false);
			community_icon_name.setProgressNotUi(1710);
		} else if (allModel.getCommunityUser().getLvl() == 5) {
			exper.setSignleColor(3420, false);
			community_icon_name.setProgressNotUi(3420);
		} else if (allModel.getCommunityUser().getLvl() == 6) {
			exper.setSignleColor(5130, false);
			community_icon_name.setProgressNotUi(5130);
		} else if (allModel.getCommunityUser().getLvl() >= 7) {
			exper.setSignleColor(10374, false);
			community_icon_name.setProgressNotUi(10374);
		}

		if (VivaApplication.config.isNightMode()) {
			square_name.setTextColor(getResources().getColor(R.color.community_ta_night));
		} else {
			square_name.setTextColor(getResources().getColor(R.color.community_ta));
		}
		userNAME = allModel.getCommunityUser().getNickName();
		square_name.setText(allModel.getCommunityUser().getNickName());
		// A space is put in front of the relative time text from DateUtil.getDistanceTime.
		square_time.setText(" " + DateUtil.getDistanceTime(allModel.getCommentObject().getCreateTime()));
		square_content.setText(allModel.getCommentObject().getContent());
		
		square_content.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the post text opens the copy/reply/report dialog for the post itself,
				// with answer set to false.
				copyUserComment(false);
			}
		});
		// The title badge appears only for a title that is non-null and non-empty.
		if (allModel.getCommunityUser().getTitle() != null && !allModel.getCommunityUser().getTitle().isEmpty()) {
			community_icon_name.setVisibility(View.VISIBLE);
			community_icon_name.setText(allModel.getCommunityUser().getTitle());
		} else {
			community_icon_name.setVisibility(View.GONE);
		}
		// The replied-to comment's icon is loaded without a status check, with the logged-in
		// placeholder.
		VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, square_icon_ans, allModel.getCommentReplyCommentVo().getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
		square_name_ans.setText(allModel.getCommentReplyCommentVo().getNickName());
		square_time_ans.setText(" " + DateUtil.getDistanceTime(allModel.getCommentReplyCommentVo().getCreatedAt()));
		square_content_ans.setText(allModel.getCommentReplyCommentVo().getCommentContent());
		square_content_ans.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// answer=true makes the dialog copy the replied-to comment's text instead of the
				// post's.
				copyUserComment(true);
				
			}
		});
		
		// all_Huos keeps the liker list, so that HotTask can put the current user in front and
		// redraw the three avatar slots.
		all_Huos = allModel.getLikeInfo().getLikeUser();
		// Up to three avatars are shown. Zero likes hides the avatars and the count. One or two
		// likes hide the unused slots. Three or more fill all three slots from the head of the
		// list.
		switch (all_Huos.size()) {
		case 0:
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			likesize.setVisibility(View.GONE);
			break;
		case 1:
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, "",R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
			}
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			break;
		case 2:
			like_three.setVisibility(View.GONE);
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
			}
			if (all_Huos.get(1).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two, "", R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two, all_Huos.get(1).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
			}
			break;
		default:
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, "",R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
			}
			if (all_Huos.get(1).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two, "",R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two, all_Huos.get(1).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
			}
			if (all_Huos.get(2).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_three, "",	R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_three, all_Huos.get(2).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
			}
			break;
		}

		// Every avatar and the count label open the same liker list for this message id.
		like_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});

		like_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});

		like_three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});

		likesize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});
		// Counts below 10000 print unchanged. From 10000 up, the count is shown as whole
		// ten-thousands, then one decimal rounded up from the remainder, then 万 (ten thousand).
		// 23456 gives 2 and (3456+999)/1000 = 4, so "2.4万". 20000 gives "2.0万", and 20001 gives
		// "2.1万".
		String hotNum = "";
		if (allModel.getLikeInfo().getLikeCount() >= 10000) {
			// A remainder of 9000 or more is capped at .9, because rounding up would give a
			// two-digit decimal. 29001 would give (9001+999)/1000 = 10 and read 2.10万; the cap
			// prints 2.9万.
			if (allModel.getLikeInfo().getLikeCount() % 10000 >= 9000) {
				hotNum = allModel.getLikeInfo().getLikeCount() / 10000	+ ".9万";
			} else {
				hotNum = (allModel.getLikeInfo().getLikeCount() / 10000) + "." + ((allModel.getLikeInfo().getLikeCount() % 10000 + 999) / 1000) + "万";
			}
		} else if (allModel.getLikeInfo().getLikeCount() < 10000) {
			hotNum = "" + allModel.getLikeInfo().getLikeCount();
		}
		likesize.setText(hotNum + " 人赞过");
		// The like button gets a listener only while the user has not liked the post. Otherwise it
		// is shown disabled with the liked background.
		if (!allModel.getLikeInfo().getLiked()) {
		huo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PingBackUtil.JsonToString(new PingBackBean("00050001","" , "01182", ""), CommunityCommentFragement.this);
				// The keyboard is hidden and the bar reset before the like is sent.
				HideInputManager();
				if (NetworkUtil.isNetConnected(CommunityCommentFragement.this)) {
					// Disabling the button first stops repeat taps while HotTask runs. HotTask
					// enables it again only when the like fails.
					huo.setEnabled(false);
					huo.setBackgroundResource(R.drawable.comment_zan_button);
					Animation myAnimation = AnimationUtils.loadAnimation(CommunityCommentFragement.this, R.anim.comment_zan_button);
					myAnimation.setFillBefore(true);
					huo.setAnimation(myAnimation);
					myAnimation.start();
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
		// The header comment icon is handled in onClick, which calls showInput() to open or close
		// the post-level reply.
		comment.setOnClickListener(this);
		// Marks the header as built, so from now on onResume resets the input.
		isFinish =true;
	}
	ImageView huo;
	TextView likesize;
	ImageView like_one;
	ImageView like_two;
	ImageView like_three;
	List<LikeUser> all_Huos;

	
	/**
	 * Builds the header for an ordinary post and wires the comment bar. The header holds the
	 * author block, the stamp and text, a block for the linked object chosen by template and
	 * objectType, and the like row. Callers set allModel, fr and communityID first and add
	 * mHeaderView to the list afterward.
	 */
	public void init() {

		mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);

		mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
		
		comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		setCommentBar();
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.community_comment_header, null, false);
		// The divider line in this header layout is hidden.
		mHeaderView.findViewById(R.id.community_square_line).setVisibility(View.GONE);
		ImageView square_icon = (ImageView) mHeaderView.findViewById(R.id.community_square_icon);
		TextView square_name = (TextView) mHeaderView.findViewById(R.id.community_square_name);
		TextView square_time = (TextView) mHeaderView.findViewById(R.id.community_square_time);
		TextView square_content = (TextView) mHeaderView.findViewById(R.id.community_square_content);
		MasterTextView community_icon_name = (MasterTextView) mHeaderView.findViewById(R.id.community_square_icon_name);
		CircleProgressBar exper = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_new_header_experience);
		CircleProgressBar exper_bg = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_black_circle);
		ImageView img_up = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_upper_miter);
		ImageView img_mid = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_middle_milter);

		RelativeLayout contentLayout = (RelativeLayout)mHeaderView.findViewById(R.id.community_content_lay);
		TextView contactText = (TextView)mHeaderView.findViewById(R.id.contact_contact);
		ImageView contactIcon = (ImageView)mHeaderView.findViewById(R.id.contact_icon);
		RelativeLayout videoLayout = (RelativeLayout)mHeaderView.findViewById(R.id.contact_video_lay);
		TextView videoDurationTextView = (TextView)mHeaderView.findViewById(R.id.contact_video_duration);
		ImageView videoIcon = (ImageView)mHeaderView.findViewById(R.id.contact_video_icon);
		RelativeLayout magShowLayout = (RelativeLayout)mHeaderView.findViewById(R.id.community_magshow_lay);
		ImageView magshow_icon = (ImageView)mHeaderView.findViewById(R.id.magshow_icon);
		TextView magshow_title =  (TextView)mHeaderView.findViewById(R.id.magshow_title);
		TextView magshow_time =  (TextView)mHeaderView.findViewById(R.id.magshow_time);
		TextView magshow_from =  (TextView)mHeaderView.findViewById(R.id.magshow_from);
		
		ImageView comment = (ImageView)mHeaderView. findViewById(R.id.community_comment);
		ImageView comment_stamp = (ImageView)mHeaderView. findViewById(R.id.community_comment_stamp);
		huo = (ImageView)mHeaderView. findViewById(R.id.community_hot);
		likesize = (TextView)mHeaderView. findViewById(R.id.community_hot_size);
		like_one = (ImageView)mHeaderView. findViewById(R.id.like_one);
		like_two = (ImageView)mHeaderView. findViewById(R.id.like_two);
		like_three = (ImageView)mHeaderView. findViewById(R.id.like_three);
		
		// Same avatar rule as in initAnswer: status 1 or lower gets an empty URL and the
		// logged-out placeholder.
		if(allModel.getCommunityUser().getStatus() <= 1){
			VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, square_icon, "",R.drawable.me_default_img_unlogin, true, 0, null);
		}else{
			VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, square_icon, allModel.getCommunityUser().getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
		}
		square_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityCommentFragement.this, TaCommunityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("id", allModel.getCommunityUser().getUid());
				bundle.putInt("posititon", mPos);
				intent.putExtra("bundle", bundle);
				CommunityCommentFragement.this.startActivity(intent);
				PingBackUtil.JsonToString(new PingBackBean("00050002","" , "01182", ""), CommunityCommentFragement.this);
			}
		});
		exper_bg.setSignleColor(true, 3355443);

		// Same two-slot goods rule as in initAnswer. With exactly one item, img_up receives it
		// even when its type is not 1.
		if(null != allModel.getCommunityUser().getGoods()){
			if(allModel.getCommunityUser().getGoods().size()>0){
				if(allModel.getCommunityUser().getGoods().size()>1){
					for (int i = 0; i < allModel.getCommunityUser().getGoods().size(); i++) {
						if(allModel.getCommunityUser().getGoods().get(i).getType()==1){
							VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_up,
									allModel.getCommunityUser().getGoods().get(i).getImg(),
									R.drawable.community_goods_default, false, 0, null);
							
						}else{
							VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_mid,
									allModel.getCommunityUser().getGoods().get(i).getImg(),
									R.drawable.community_goods_default, false, 0, null);
						}
					}
				}else{
					if(allModel.getCommunityUser().getGoods().get(0).getType()==1){
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_up,
								allModel.getCommunityUser().getGoods().get(0).getImg(),
								R.drawable.community_goods_default, false, 0, null);
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_mid,
								null,
								R.drawable.community_goods_default, false, 0, null);
					}else{
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_up,
								allModel.getCommunityUser().getGoods().get(0).getImg(),
								R.drawable.community_goods_default, false, 0, null);
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_mid,
								null,
								R.drawable.community_goods_default, false, 0, null);
					}
				}
			}else{
				if(allModel.getCommunityUser().getGoods().size() ==0){
					VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_up,
							null,
							R.drawable.community_goods_default, false, 0, null);
					VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_mid,
							null,
							R.drawable.community_goods_default, false, 0, null);
				}else{
					VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_up,
							null,
							R.drawable.community_goods_default, false, 0, null);
					VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, img_mid,
							null,
							R.drawable.community_goods_default, false, 0, null);
				}
			}
		}

		// The level values match initAnswer. The value given to the ring is also given to the
		// title view through setProgressNotUi.
		if (allModel.getCommunityUser().getLvl() <=1) {
			exper.setSignleColor(114, false);
			community_icon_name.setProgressNotUi(114);
		} else if (allModel.getCommunityUser().getLvl() == 2) {
			exper.setSignleColor(399, false);
			community_icon_name.setProgressNotUi(399);
		} else if (allModel.getCommunityUser().getLvl() == 3) {
			exper.setSignleColor(855, false);
			community_icon_name.setProgressNotUi(855);
		} else if (allModel.getCommunityUser().getLvl() == 4) {
			exper.setSignleColor(1710, false);
			community_icon_name.setProgressNotUi(1710);
		} else if (allModel.getCommunityUser().getLvl() == 5) {
			exper.setSignleColor(3420, false);
			community_icon_name.setProgressNotUi(3420);
		} else if (allModel.getCommunityUser().getLvl() == 6) {
			exper.setSignleColor(5130, false);
			community_icon_name.setProgressNotUi(5130);
		} else if (allModel.getCommunityUser().getLvl() >= 7) {
			exper.setSignleColor(10374, false);
			community_icon_name.setProgressNotUi(10374);
		}

		if (VivaApplication.config.isNightMode()) {
			square_name.setTextColor(getResources().getColor(R.color.community_ta_night));
		} else {
			square_name.setTextColor(getResources().getColor(R.color.community_ta));
		}
		userNAME = allModel.getCommunityUser().getNickName();
		square_name.setText(allModel.getCommunityUser().getNickName());
		square_time.setText(" " + DateUtil.getDistanceTime(allModel.getCommentObject().getCreateTime()));
		// CommonUtils.setCommentStamp picks the stamp icon resource from the post's stamp value.
		// initAnswer shows no stamp.
		comment_stamp.setImageResource(CommonUtils.setCommentStamp(allModel.getCommentObject().getStamp()));
		square_content.setText(allModel.getCommentObject().getContent());
		square_content.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copyUserComment(false);
			}
		});
		if (allModel.getCommunityUser().getTitle() != null && !allModel.getCommunityUser().getTitle().isEmpty()) {
			community_icon_name.setVisibility(View.VISIBLE);
			community_icon_name.setText(allModel.getCommunityUser().getTitle());
		} else {
			community_icon_name.setVisibility(View.GONE);
		}
		
		
		// Template 141 shows the magazine block and hides the content block. Any other template
		// shows the content block, and tapping it dispatches on objectType.
		if(allModel.getCommentObject().getTemplate()==141){
			magShowLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			mImageDownloader.download(allModel.getCommentObject().getObjectImg(), magshow_icon, null, CommunityCommentFragement.this);
			// The cover's loading placeholder follows the config's night mode.
			int imageDefault = true == VivaApplication.config.isNightMode() ? R.drawable.night_default_loading_internest : R.drawable.day_default_loading_internest ;
			VivaGeneralUtil.downloadImageWithScaleType(CommunityCommentFragement.this, magshow_icon, allModel.getCommentObject().getObjectImg(),imageDefault, false, true);
			
			magshow_title.setText(allModel.getCommentObject().getObjectTitle());
			// The issue time is formatted by parserFeedBackTimeLongToMD, and 刊 is appended.
			magshow_time.setText(DateUtil.parserFeedBackTimeLongToMD(allModel.getCommentObject().getIssueTime())+"刊");
			magShowLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HideInputManager();
					MagshowCheckActivity.invoke(CommunityCommentFragement.this, allModel.getCommentObject().getObjectId(), allModel.getCommentObject().getObjectTitle(), allModel.getCommentObject().getObjectImg());
				}
			});
		}else{
			magShowLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HideInputManager();
					// Types 1 and 10 open ArticleActivity. 2 opens the player, 3 opens pictures, 6
					// opens a refresh list with the value 105, 15 opens a comic by linkId, 16 and
					// 17 open a topic, and 4 opens an article carrying a VivaVideo. Any other type
					// only shows a toast.
					if (allModel.getCommentObject().getObjectType() == 1
							|| allModel.getCommentObject().getObjectType() == 10) {
						ArticleActivity.invoke(CommunityCommentFragement.this,
								allModel.getCommentObject().getObjectId(),
								allModel.getCommentObject().getObjectType(),
								false, "", allModel.getCommentObject().getTagId(),String.valueOf(allModel.getCommentObject().getObjectType()));
					} else if (allModel.getCommentObject().getObjectType() == 2) {
						// For type 2 the id is magId and pageNum joined by a colon; magId 12 and
						// page 3 give "12:3".
						VPlayerActivity.invokeOnline(CommunityCommentFragement.this, allModel.getCommentObject().getMagId() +":"+
								allModel.getCommentObject().getPageNum(), allModel.getCommentObject().getTagId(), false);
					} else if (allModel.getCommentObject().getObjectType() == 3) {
						PictureActivity.invoke(CommunityCommentFragement.this,
								allModel.getCommentObject().getObjectId(),
								String.valueOf(allModel.getCommentObject().getObjectType()),
								true,
								allModel.getCommentObject().getTagId());
					} else if (allModel.getCommentObject().getObjectType() == 6) {
						ReflashListActivity.invoke(CommunityCommentFragement.this, 105,
								String.valueOf(allModel.getCommentObject().getObjectId()),
								false,allModel.getCommentObject().getObjectTitle());
					} else if (allModel.getCommentObject().getObjectType() == 15) {
						Intent intent =new Intent(CommunityCommentFragement.this,ComicPageActivity.class);
						intent.putExtra("comicId", allModel.getCommentObject().getLinkId());
						intent.putExtra("tagId", allModel.getCommentObject().getTagId());
						startActivity(intent);						
					} else if (allModel.getCommentObject().getObjectType() == 16
							|| allModel.getCommentObject().getObjectType() == 17 ) {
						// For topic types the post's own content is passed as the title, and the
						// article URL is null.
						Bundle bundle = new Bundle();
						bundle.putInt("type", allModel.getCommentObject().getObjectType());
						bundle.putString("title", allModel.getCommentObject().getContent());
						bundle.putString("topicId", allModel.getCommentObject().getObjectId());
						bundle.putString("topicArticleUrl", null);
						TopicContentActivity.invoke(CommunityCommentFragement.this, bundle, 0);
					}else if(allModel.getCommentObject().getObjectType() == 4){
						VivaVideo video = new VivaVideo();
						video.videoTitle = allModel.getCommentObject().getObjectTitle();
						video.videoSource = allModel.getCommentObject().getVideoId();
						video.videoCoverUrl = allModel.getCommentObject().getObjectImg();
						video.videoDuration = DateUtil.parserTimeLongToHMS(allModel.getCommentObject().getVideoDuration());

						ArticleActivity.invoke(CommunityCommentFragement.this, allModel.getCommentObject().getObjectId(), allModel.getCommentObject().getObjectType(), false, "", allModel.getCommentObject().getTagId(),
								video, "", false, null, false,
								String.valueOf(allModel.getCommentObject().getObjectType()));			
					}  else {
						ToastUtils.instance().showTextToast(R.string.click_type_not_find);
					}
				}
			});
			
			
			// Template 139 shows the object's image next to its title, and other templates hide
			// it. Both cases hide the video overlay.
			if(allModel.getCommentObject().getTemplate()==139){
				contactIcon.setVisibility(View.VISIBLE);
				mImageDownloader.download(allModel.getCommentObject().getObjectImg(), contactIcon, null, CommunityCommentFragement.this);
				videoLayout.setVisibility(View.GONE);
			}else{
				mHeaderView.findViewById(R.id.contact_icon).setVisibility(View.GONE);
				videoLayout.setVisibility(View.GONE);
			}
			
			// This check comes after the template check, so type 4 shows the image and the
			// duration overlay whatever the template is.
			if(allModel.getCommentObject().getObjectType()==4){
				contactIcon.setVisibility(View.VISIBLE);
				mImageDownloader.download(allModel.getCommentObject().getObjectImg(), contactIcon, null, CommunityCommentFragement.this);

				videoLayout.setVisibility(View.VISIBLE);
				videoDurationTextView.setText(""+DateUtil.parserTimeLongToHMS(allModel.getCommentObject().getVideoDuration()));
			}
			// The object title is set for every template other than 141.
			contactText.setText(allModel.getCommentObject().getObjectTitle());
		}
		
		
		
		
		// In this method the avatar slots are only hidden, never made visible. HotTask sets
		// visibility for each slot when it redraws after a like.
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
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, "",R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
			}
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			break;
		case 2:
			like_three.setVisibility(View.GONE);
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, "", R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
			}
			if (all_Huos.get(1).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two, "", R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two, all_Huos.get(1).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
			}
			break;
		default:
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, "",R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
			}
			if (all_Huos.get(1).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two, "",R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two, all_Huos.get(1).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
			}
			if (all_Huos.get(2).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_three, "",	R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_three, all_Huos.get(2).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
			}
			break;
		}

		like_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});

		like_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});

		like_three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});

		likesize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});
		// Same count format as initAnswer: 15000 reads 1.5万, and 19500 reads 1.9万 through the .9
		// cap.
		String hotNum = "";
		if (allModel.getLikeInfo().getLikeCount() >= 10000) {
			if (allModel.getLikeInfo().getLikeCount() % 10000 >= 9000) {
				hotNum = allModel.getLikeInfo().getLikeCount() / 10000	+ ".9万";
			} else {
				hotNum = (allModel.getLikeInfo().getLikeCount() / 10000) + "." + ((allModel.getLikeInfo().getLikeCount() % 10000 + 999) / 1000) + "万";
			}
		} else if (allModel.getLikeInfo().getLikeCount() < 10000) {
			hotNum = "" + allModel.getLikeInfo().getLikeCount();
		}
		likesize.setText(hotNum + " 人赞过");
		// If the post is not liked yet, a tap runs HotTask after a network check. If it is already
		// liked, the button stays disabled.
		if (!allModel.getLikeInfo().getLiked()) {
		huo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PingBackUtil.JsonToString(new PingBackBean("00050001","" , "01182", ""), CommunityCommentFragement.this);
				HideInputManager();
				if (NetworkUtil.isNetConnected(CommunityCommentFragement.this)) {
					huo.setEnabled(false);
					huo.setBackgroundResource(R.drawable.comment_zan_button);
					Animation myAnimation = AnimationUtils.loadAnimation(CommunityCommentFragement.this, R.anim.comment_zan_button);
					myAnimation.setFillBefore(true);
					huo.setAnimation(myAnimation);
					myAnimation.start();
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
		comment.setOnClickListener(this);
		isFinish =true;
	}

	/**
	 * Styles the bar, restores the post-level draft for fr, and blocks the text-selection menu. It
	 * also installs three listeners: one reloads the draft on focus, one tracks the keyboard
	 * state, and one saves a draft on each edit. It must run after mComment_Comment, mComment_Edit
	 * and comment_menu are found, and after fr and communityID are set.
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
		String comComment_sp = "";
		// fr picks the draft file: 1 square, 2 friends, 3 home, 4 magazine. Any other value reads
		// nothing, so the generic hint shows.
		switch (fr) {
		case 1:
			comComment_sp = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE",
					Context.MODE_PRIVATE).getString(communityID, null);
			break;
		case 2:
			comComment_sp = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS",
					Context.MODE_PRIVATE).getString(communityID, null);
			break;
		case 3:
			comComment_sp = getSharedPreferences("COMMUNITY_COMMENTS_HOME",
					Context.MODE_PRIVATE).getString(communityID, null);
			break;
		case 4:
			comComment_sp = getSharedPreferences("COMMUNITY_COMMENTS_MAG",
					Context.MODE_PRIVATE).getString(communityID, null);
			break;
		default:
			break;
		}

		// A stored draft is restored with the cursor at its end. Otherwise the generic hint shows
		// and the field is emptied.
		if (!TextUtils.isEmpty(comComment_sp)) {
			mComment_Edit.setText(comComment_sp);
			mComment_Edit.setSelection(comComment_sp.length());

		} else {
			mComment_Edit.setHint(R.string.i_say_words);
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}

		mComment_Comment.setOnClickListener(this);

		// Long click stays off until the keyboard is shown. On API 11 and up, a selection callback
		// that returns false from onCreateActionMode stops the copy/paste bar from opening.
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
				public boolean onActionItemClicked(ActionMode mode,
						MenuItem item) {
					return false;
				}
			});
		}

		// Gaining focus while commentID is 1 marks the post as the open target in clickTwo and
		// reloads the post draft. Tapping the field directly therefore acts like tapping the
		// header comment icon.
		mComment_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (commentID == 1) {
						clickTwo = communityID;
						String comComment_sp = "";
						switch (fr) {
						case 1:
							comComment_sp = getSharedPreferences(
									"COMMUNITY_COMMENTS_SQUARE",
									Context.MODE_PRIVATE).getString(
									communityID, null);
							break;
						case 2:
							comComment_sp = getSharedPreferences(
									"COMMUNITY_COMMENTS_FRIENDS",
									Context.MODE_PRIVATE).getString(
									communityID, null);
							break;
						case 3:
							comComment_sp = getSharedPreferences(
									"COMMUNITY_COMMENTS_HOME",
									Context.MODE_PRIVATE).getString(
									communityID, null);
							break;
						case 4:
							comComment_sp = getSharedPreferences(
									"COMMUNITY_COMMENTS_MAG",
									Context.MODE_PRIVATE).getString(
									communityID, null);
							break;
						default:
							break;
						}
						if (!TextUtils.isEmpty(comComment_sp)) {
							mComment_Edit.setText(comComment_sp);
							mComment_Edit.setSelection(comComment_sp.length());

						} else {
							// With no draft, the hint names the post author; the initial hint set
							// above is the generic string.
							mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
							mComment_Edit.setText("");
							mComment_Edit.setSelection(0);
						}
						mComment_Edit.requestFocus();
					}
				}
			}
		});
		comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// -2: keyboard hidden, -3: keyboard shown
				switch (state) {
				case -2:
					// When the keyboard hides, the selection menu is blocked again, as in the
					// initial setup.
					mComment_Edit.setLongClickable(false);
					if (Build.VERSION.SDK_INT >= 11) {
						mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

							@Override
							public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
								return false;
							}

							@Override
							public void onDestroyActionMode(ActionMode mode) {}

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
					// mHideInput is set before the text is cleared, so afterTextChanged does not
					// save the empty text and wipe the draft. The hint is set after setText
					// because the watcher has just replaced it with the reply hint.
					mHideInput = true;
					mIsHideKeyBorad = false;
					mComment_Edit.setText("");
					mComment_Edit.setHint(R.string.i_say_words);
					mComment_Edit.clearFocus();
					// Clearing both markers means the next tap on any target opens the input
					// instead of closing it.
					clickTwo = "";
					clickThree = "";
					break;

				case -3:
					mComment_Edit.setLongClickable(true);
					// The first time the keyboard shows, its height is measured and stored for
					// getListOffset; later shows reuse the stored value.
					getKeyboardHeight();
					mIsHideKeyBorad = true;
					// From here on, each edit is saved as a draft until the keyboard hides or
					// HideInputManager runs.
					mHideInput = false;
					break;
				}	
			}
		});

		mComment_Edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Drafts are saved only while mHideInput is false, which the keyboard-shown
				// callback sets. Text put in by code after a reset is therefore not stored.
				if (!mHideInput) {
					// Both modes use the same highlighted background and differ only in text
					// color.
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setTextColor(Color.BLACK);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					} else {
						mComment_Comment.setTextColor(Color.WHITE);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}
					String mComment = mComment_Edit.getText().toString();
					SharedPreferences.Editor mEditor = null;
					// Post-level drafts go to the per-source file keyed by communityID, and
					// comment replies go to the matching _TWO file keyed by tagid. clear() runs
					// first, so this write leaves at most one draft in the file; typing for post A
					// drops a saved draft for post B from the same source.
					if (commentID == 1) {
						switch (fr) {
						case 1:
							mEditor = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", Context.MODE_PRIVATE).edit();
							break;
						case 2:
							mEditor = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", Context.MODE_PRIVATE).edit();
							break;
						case 3:
							mEditor = getSharedPreferences("COMMUNITY_COMMENTS_HOME", Context.MODE_PRIVATE).edit();
							break;
						case 4:
							mEditor = getSharedPreferences("COMMUNITY_COMMENTS_MAG", Context.MODE_PRIVATE).edit();
							break;
						default:
							break;
						}
						mEditor.clear();
						if (!TextUtils.isEmpty(mComment)) {
							mEditor.putString(communityID, mComment);
						}
					} else {
						switch (fr) {
						case 1:
							mEditor = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", Context.MODE_PRIVATE).edit();
							break;
						case 2:
							mEditor = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", Context.MODE_PRIVATE).edit();
							break;
						case 3:
							mEditor = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", Context.MODE_PRIVATE).edit();
							break;
						case 4:
							mEditor = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", Context.MODE_PRIVATE).edit();
							break;
						default:
							break;
						}
						mEditor.clear();
						if (!TextUtils.isEmpty(mComment)) {
							mEditor.putString(tagid, mComment);
						}
					}
					// commit() writes synchronously, on the main thread, at every keystroke while
					// saving is on.
					mEditor.commit();
				}

				// This runs on every edit, even when no draft is saved. Whitespace-only text greys
				// the send button and restores the reply hint for the current target: the post
				// author for commentID 1, otherwise userNAME.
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
	 * Entry from a message. Only the comment id goes into the intent, and objectType 9 selects the
	 * reply-style header. fr, pos and allModel are not set, so the post is fetched by id.
	 */
	public static void invoke(Context context, String mCommentId, int objectType) {
		Intent intent = new Intent(context, CommunityCommentFragement.class);
		intent.putExtra("ISFROMMESSAGE", true);
		if(objectType==9){
			intent.putExtra("ISFROMANSWER", true);	
		}else{
			intent.putExtra("ISFROMANSWER",false);	
		}
		intent.putExtra("COMMENTID", mCommentId);
		context.startActivity(intent);
	}

	/**
	 * Entry from a feed fragment. The fragment is kept in a static field and the post model is
	 * serialized into the intent. fr should match this overload's fragment, because CommitTask and
	 * HotTask use the static reference that fr selects.
	 */
	public static void invoke(CommunitySquareFragement fragment, Context context, int fr, int pos, CommunitySquareAllModel allModel) {
		communitySquareFragement = fragment;
		Intent intent = new Intent(context, CommunityCommentFragement.class);
		intent.putExtra("fr", fr);
		intent.putExtra("pos", pos);
		// allModel goes in as a Serializable extra, which allComment reads back with
		// getSerializableExtra.
		intent.putExtra("allModel", allModel);
		context.startActivity(intent);
	}

	/**
	 * Same as the square overload, for the friends fragment; fr 2 routes later updates to this
	 * reference.
	 */
	public static void invoke(CommunityFriendsFragement fragment,Context context, int fr, int pos, CommunitySquareAllModel allModel) {
		communityFriendsFragement = fragment;
		Intent intent = new Intent(context, CommunityCommentFragement.class);
		intent.putExtra("fr", fr);
		intent.putExtra("pos", pos);
		intent.putExtra("allModel", allModel);
		context.startActivity(intent);
	}

	public static void invoke(CommunityHomepPageFragement fragment,Context context, int fr, int pos, CommunitySquareAllModel allModel) {
		communityHomepPageFragement = fragment;
		Intent intent = new Intent(context, CommunityCommentFragement.class);
		intent.putExtra("fr", fr);
		intent.putExtra("pos", pos);
		intent.putExtra("allModel", allModel);
		context.startActivity(intent);
	}

	public static void invoke(CommunityMagShowFragement fragment,Context context, int fr,
			int pos, CommunitySquareAllModel allModel) {
		communityMagShowFragement = fragment;
		Intent intent = new Intent(context, CommunityCommentFragement.class);
		intent.putExtra("fr", fr);
		intent.putExtra("pos", pos);
		intent.putExtra("allModel", allModel);		
		context.startActivity(intent);
	}

	/**
	 * Dispatches clicks by view id: the send button, the header comment icon, the back button and
	 * the two retry views.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_menu_commit:
			PingBackUtil.JsonToString(new PingBackBean("011730005", "", "01182", ""), this);
			// The text is read when send is tapped and handed to CommitTask. commentID and the
			// target fields are read later, in the task's background step.
			content = mComment_Edit.getText().toString();
			String contentInline = String.valueOf(content);
			// Empty or whitespace-only text shows a toast and sends nothing.
			if ((TextUtils.isEmpty(content.trim())) || (contentInline == null)) {
				ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
				break;
			}
			AppUtil.startTask(new CommitTask(content));
			break;
		case R.id.community_comment:
			showInput();
			break;
		case R.id.community_comment_back:
				// The input is reset before finishing, so the keyboard closes with the screen.
				HideInputManager();
				finish();
			break;
			case R.id.discover_net_error_flush_text:
			case R.id.discover_net_error_image:
				// The retry runs only with a network connection. It hides the failure layout,
				// shows the spinner and repeats the fetch chosen in onCreate.
				if (NetworkUtil.isNetConnected(this)) {

				failed_layout.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				if(isFromMessage){
					AppUtil.startTask(new AllCommentsObjectTask(mCommentId));
				}else{
					AppUtil.startTask(new AllCommentsTask());
				}
				break;
				} else {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				}
			}

	}

	/**
	 * Opens or closes the post-level reply. With the keyboard up it only hides it. Otherwise it
	 * targets the post: if clickTwo already holds communityID the input closes; if not, the post
	 * draft or a reply hint is loaded, the field is focused and the keyboard opened.
	 */
	private void showInput() {
		if (mIsHideKeyBorad) {
			HideInputManager();
		} else {
			// Switching to the post drops the reply target left by an earlier comment reply and
			// resets the name to the post author.
			commentID = 1;
			clickThree = "";
			userNAME = allModel.getCommunityUser().getNickName();
			if (clickTwo.equals(communityID)) {
				clickTwo = "";
				HideInputManager();
			} else {
				if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText() .toString().trim())) {
					replyUserComment(0, 1);
					return;
				}
				clickTwo = communityID;
				String comComment_sp = "";
				switch (fr) {
				case 1:
					comComment_sp = getSharedPreferences(
							"COMMUNITY_COMMENTS_SQUARE", Context.MODE_PRIVATE)
							.getString(communityID, null);
					break;
				case 2:
					comComment_sp = getSharedPreferences(
							"COMMUNITY_COMMENTS_FRIENDS", Context.MODE_PRIVATE)
							.getString(communityID, null);
					break;
				case 3:
					comComment_sp = getSharedPreferences(
							"COMMUNITY_COMMENTS_HOME", Context.MODE_PRIVATE)
							.getString(communityID, null);
					break;
				case 4:
					comComment_sp = getSharedPreferences(
							"COMMUNITY_COMMENTS_MAG", Context.MODE_PRIVATE)
							.getString(communityID, null);
					break;
				default:
					break;
				}
				if (!TextUtils.isEmpty(comComment_sp)) {
					mComment_Edit.setText(comComment_sp);
					mComment_Edit.setSelection(comComment_sp.length());
				} else {
					mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				mComment_Edit.requestFocus();
				// This branch runs only while the keyboard is down, so the toggle opens it.
				if (!mIsHideKeyBorad) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)) .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * Sends the text on a background thread for the current target. On success it clears the
	 * drafts, shows the new comment at the top of the list and updates the feed item. Three error
	 * codes clear the drafts and show their own messages.
	 */
	private class CommitTask extends
					AsyncTask<Void, Void, Result<String>> {

		long commitTime;
		/**
		 * Shadows the outer communityID. doInBackground reassigns it from allModel, so the id sent
		 * and stored in the new row is the post's message id.
		 */
		String communityID;
		DialogFragment dialog;
		String commentContent;
		/**
		 * Nickname of the logged-in user, read from the user content provider. It stays null when
		 * no row matches.
		 */
		String nikeName;

		public CommitTask(String content) {
			commentContent = content;
		}

		@Override
		protected void onPreExecute() {
			commitTime = System.currentTimeMillis();
			// A loading dialog covers the screen until onPostExecute dismisses it.
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			communityID = allModel.getCommentObject().getCommunityMessageId();
			Result<String> result = null;

			Cursor cur = null;
			// The query is wrapped so that a provider failure only leaves nikeName null. The
			// cursor is closed in finally on every path.
			try {
				String id = Login.getLoginId(VivaApplication.getAppContext())
						+ "";
				cur = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { id }, null);
				if (null != cur && cur.moveToFirst()) {
					nikeName = cur.getString(cur.getColumnIndex("nickname"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cur) {
					cur.close();
				}
			}
			HttpHelper helper = new HttpHelper();
			// commentID is read on the background thread when the task runs. Post-level comments
			// send grade 2, tagID, a zero uid and empty strings. Replies send grade 3,
			// communityID, the target uid and name, and mCommunityCommentID.
			if (commentID == 1) {
				result = helper.commitComment(communityID, allModel.getCommentObject().getObjectType()
				        +"", nikeName, commentContent, "", "", "", "",2,tagID,0,"","");
			} else {
				result = helper.commitComment(communityID, allModel.getCommentObject().getObjectType()
				        +"",	nikeName, commentContent, "", "", "", "",3,communityID,userID,userNAME,mCommunityCommentID);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			if (null != dialog) {
				// dismissAllowingStateLoss lets the dialog close even after the Activity state has
				// been saved.
				dialog.dismissAllowingStateLoss();
			}

			if (result != null && result.getCode() == 0) {
				// The drafts for the kind of reply just sent are cleared: the COMMENT file and the
				// per-source file for commentID 1, and their _TWO variants otherwise.
				if (commentID == 1) {
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT",
							Context.MODE_PRIVATE).edit().clear().commit();
					switch (fr) {
					case 1:
						getSharedPreferences("COMMUNITY_COMMENTS_SQUARE",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 2:
						getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 3:
						getSharedPreferences("COMMUNITY_COMMENTS_HOME",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 4:
						getSharedPreferences("COMMUNITY_COMMENTS_MAG",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					default:
						break;
					}
				} else {
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO",
							Context.MODE_PRIVATE).edit().clear().commit();
					switch (fr) {
					case 1:
						getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 2:
						getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 3:
						getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 4:
						getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					default:
						break;
					}
				}
				// The new row is built locally from the values sent, not refetched. Its grade
				// follows commentID, as in the request.
				CommentList list = new CommentList();
				list.setNickName(nikeName);
				list.setCommunityCommentId(communityID);
				list.setCommentContent(commentContent);
				list.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				list.setReplyName(userNAME);
				list.setReplyUid(userID);
				if(commentID ==1){
					list.setGrade(2);
				}else{
					list.setGrade(3);
				}
				// The row goes at the top of the list shown here.
				commentLists.add(0, list);
				// Feed updates run only on the fragment path, since the message path has no source
				// fragment or position.
				if(!isFromMessage){
					CommunitySquareAllModel allModel1 = new CommunitySquareAllModel();
					CommunityCommentInfo mCommunityCommentInfo = new CommunityCommentInfo();
					List<CommentList> all = new ArrayList<CommentList>();
					
					switch (fr) {
					case 1:
						// The feed item keeps a short preview. If it holds more than two comments,
						// the third is removed before the new one goes in front. A preview of 3
						// stays at 3 (one removed, one added), 2 grows to 3, and 4 stays at 4.
						all = communitySquareFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentList();
						if(all.size()>2){
							all.remove(2);
						}
						all.add(0, list);
						mCommunityCommentInfo.setCommentList(all);
						// The comment count is raised by one locally instead of being refetched.
						mCommunityCommentInfo.setCommentCount(communitySquareFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentCount()+1);
						allModel1.setCommentObject(communitySquareFragement.allsa.get(mPos).getCommentObject());
						allModel1.setCommunityUser(communitySquareFragement.allsa.get(mPos).getCommunityUser());
						allModel1.setLikeInfo(communitySquareFragement.allsa.get(mPos).getLikeInfo());
						allModel1.setCommunityCommentInfo(mCommunityCommentInfo);
						// The item is replaced by a new model built from the old parts plus the
						// new comment info, and then the fragment's adapter ad is notified.
						communitySquareFragement.allsa.remove(mPos);
						communitySquareFragement.allsa.add(mPos,allModel1);
						communitySquareFragement.ad.notifyDataSetChanged();
						break;
					case 2:
						all = communityFriendsFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentList();
						if(all.size()>2){
							all.remove(2);
						}
						all.add(0, list);
						mCommunityCommentInfo.setCommentList(all);
						mCommunityCommentInfo.setCommentCount(communityFriendsFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentCount()+1);
						allModel1.setCommentObject(communityFriendsFragement.allsa.get(mPos).getCommentObject());
						allModel1.setCommunityUser(communityFriendsFragement.allsa.get(mPos).getCommunityUser());
						allModel1.setLikeInfo(communityFriendsFragement.allsa.get(mPos).getLikeInfo());
						allModel1.setCommunityCommentInfo(mCommunityCommentInfo);
						communityFriendsFragement.allsa.remove(mPos);
						communityFriendsFragement.allsa.add(mPos,allModel1);
						communityFriendsFragement.ad.notifyDataSetChanged();
						break;
					case 3:
						all = communityHomepPageFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentList();
						if(all.size()>2){
							all.remove(2);
						}
						all.add(0, list);
						mCommunityCommentInfo.setCommentList(all);
						mCommunityCommentInfo.setCommentCount(communityHomepPageFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentCount()+1);
						allModel1.setCommentObject(communityHomepPageFragement.allsa.get(mPos).getCommentObject());
						allModel1.setCommunityUser(communityHomepPageFragement.allsa.get(mPos).getCommunityUser());
						allModel1.setLikeInfo(communityHomepPageFragement.allsa.get(mPos).getLikeInfo());
						allModel1.setCommunityCommentInfo(mCommunityCommentInfo);
						communityHomepPageFragement.allsa.remove(mPos);
						communityHomepPageFragement.allsa.add(mPos,allModel1);
						communityHomepPageFragement.ad.notifyDataSetChanged();
						break;
					case 4:
						all = communityMagShowFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentList();
						if(all.size()>2){
							all.remove(2);
						}
						all.add(0, list);
						mCommunityCommentInfo.setCommentList(all);
						mCommunityCommentInfo.setCommentCount(communityMagShowFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentCount()+1);
						allModel1.setCommentObject(communityMagShowFragement.allsa.get(mPos).getCommentObject());
						allModel1.setCommunityUser(communityMagShowFragement.allsa.get(mPos).getCommunityUser());
						allModel1.setLikeInfo(communityMagShowFragement.allsa.get(mPos).getLikeInfo());
						allModel1.setCommunityCommentInfo(mCommunityCommentInfo);
						communityMagShowFragement.allsa.remove(mPos);
						communityMagShowFragement.allsa.add(mPos,allModel1);
						communityMagShowFragement.ad.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
				// The list here is notified after the feed update. The field is then emptied and
				// the input reset; the drafts for this target were cleared above.
				commentAdapter.notifyDataSetChanged();
				mComment_Edit.setText("");
				HideInputManager();
			} else if(result != null && result.getCode() == -1605) {
				if (commentID == 1) {
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT",
							Context.MODE_PRIVATE).edit().clear().commit();
					switch (fr) {
					case 1:
						getSharedPreferences("COMMUNITY_COMMENTS_SQUARE",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 2:
						getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 3:
						getSharedPreferences("COMMUNITY_COMMENTS_HOME",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 4:
						getSharedPreferences("COMMUNITY_COMMENTS_MAG",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					default:
						break;
					}
				} else {
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO",
							Context.MODE_PRIVATE).edit().clear().commit();
					switch (fr) {
					case 1:
						getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 2:
						getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 3:
						getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 4:
						getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					default:
						break;
					}
				}
				HideInputManager();
				ToastUtils.instance().showTextToast(R.string.commentbanned);
			} else if(result != null && result.getCode() == -1611) {
				if (commentID == 1) {
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT",
							Context.MODE_PRIVATE).edit().clear().commit();
					switch (fr) {
					case 1:
						getSharedPreferences("COMMUNITY_COMMENTS_SQUARE",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 2:
						getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 3:
						getSharedPreferences("COMMUNITY_COMMENTS_HOME",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 4:
						getSharedPreferences("COMMUNITY_COMMENTS_MAG",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					default:
						break;
					}
				} else {
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO",
							Context.MODE_PRIVATE).edit().clear().commit();
					switch (fr) {
					case 1:
						getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 2:
						getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 3:
						getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 4:
						getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					default:
						break;
					}
				}
				HideInputManager();
				ToastUtils.instance().showTextToast(R.string.commentcannot);
			} else if(result != null && result.getCode() == -1609) {
				if (commentID == 1) {
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT",
							Context.MODE_PRIVATE).edit().clear().commit();
					switch (fr) {
					case 1:
						getSharedPreferences("COMMUNITY_COMMENTS_SQUARE",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 2:
						getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 3:
						getSharedPreferences("COMMUNITY_COMMENTS_HOME",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 4:
						getSharedPreferences("COMMUNITY_COMMENTS_MAG",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					default:
						break;
					}
				} else {
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO",
							Context.MODE_PRIVATE).edit().clear().commit();
					switch (fr) {
					case 1:
						getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 2:
						getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 3:
						getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					case 4:
						getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO",
								Context.MODE_PRIVATE).edit().clear().commit();
						break;
					default:
						break;
					}
				}
				HideInputManager();
				ToastUtils.instance().showTextToast(R.string.magshow_cannot_fire);
			} else {
				// Any other result keeps the drafts, the text and the open input, so the comment
				// can be sent again.
				ToastUtils.instance().showTextToast(R.string.commentfail);
			}
		}

	}

	public int getListOffset(){
		// Y position for the tapped row so it ends just above the comment bar: window height minus
		// keyboardHeight minus the bar height, plus the visible frame's top. Example: 1920 − 900 −
		// 120 + 50 = 950.
		// keyboardHeight holds the visible frame's height, as getKeyboardHeight stores it; the
		// keyboard takes the window below that frame.
		int keyboard = VivaApplication.config.getHeight()-getTopHeight()-keyboardHeight;
		// Substituting keyboard gives keyboardHeight + 2×top − bar height. With a height of 1920,
		// top 50, keyboardHeight 900 and a 120-pixel bar, keyboard is 970 and the result is 1920 −
		// 970 − 120 + 50 = 880.
		return (VivaApplication.config.getHeight()-keyboard-comment_menu.getMeasuredHeight()+getTopHeight());
	}
	
	/**
	 * Height of the visible frame, measured the first time the keyboard shows; 0 or less means not
	 * known yet. Each successful fetch loads it from preferences.
	 */
	int keyboardHeight =0;
	/**
	 * Row index of the last comment-reply target, -1 before any. Together with clickThree it tells
	 * a second tap on the same row apart from a tap on another comment by the same user.
	 */
	int pooos =-1;


	/**
	 * Measures and saves the height only while none is known and keeps any existing value, so the
	 * stored height comes from the first time the keyboard shows.
	 */
	private void getKeyboardHeight(){
		if(keyboardHeight<= 0){
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			keyboardHeight = r.height();
			SharedPreferencesUtil.setKeyboardHeight(CommunityCommentFragement.this, keyboardHeight);
		}else{
			keyboardHeight = keyboardHeight;
		}
	}
	

	/**
	 * Top offset of the window's visible display frame, used by getListOffset.
	 */
	private int getTopHeight(){
		Rect rect= new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}


	/**
	 * Id of the comment being replied to, sent as the last commitComment argument for replies.
	 */
	String mCommunityCommentID="";
	/**
	 * Points the bar at a comment in the list. If clickThree already equals this uid, a tap on
	 * another row by the same user moves the target there, and a second tap on the same row closes
	 * the input. For a new target with unsent text and the keyboard up, replyUserComment asks
	 * first. Otherwise the row is scrolled above the bar, the reply draft for that uid or a reply
	 * hint is loaded, and the keyboard is opened if it is down.
	 */
	public void showInput(final int pooos, String userName, int uid, String communityCommentId) {
		mCommunityCommentID = communityCommentId;
		// The target fields are set before any branch; the closing path then resets them through
		// HideInputManager.
		commentID = 2;
		tagid = uid+"";
		clickTwo = "";
		userNAME = userName;
		userID = uid;
		communityID = allModel.getCommentObject().getCommunityMessageId();
		String comComment_sp2 = "";
		if ((clickThree.equals(tagid))) {
			if (pooos != this.pooos) {
				this.pooos = pooos;
				clickThree = tagid;
				comComment_sp2 = "";
				// The row index used is pos+2, and getListOffset gives the pixel offset that puts
				// the row just above the comment bar.
				commentListView.setSelectionFromTop(pooos+2, getListOffset());
				switch (fr) {
				case 1:
					comComment_sp2 = getSharedPreferences(	"COMMUNITY_COMMENTS_SQUARE_TWO", Context.MODE_PRIVATE).getString(tagid,	null);
					break;
				case 2:
					comComment_sp2 = getSharedPreferences(	"COMMUNITY_COMMENTS_FRIENDS_TWO", Context.MODE_PRIVATE).getString(tagid,	null);
					break;
				case 3:
					comComment_sp2 = getSharedPreferences(	"COMMUNITY_COMMENTS_HOME_TWO", Context.MODE_PRIVATE).getString(tagid,	null);
					break;
				case 4:
					comComment_sp2 = getSharedPreferences(	"COMMUNITY_COMMENTS_MAG_TWO", Context.MODE_PRIVATE).getString(tagid,	null);
					break;
				default:
					break;
				}
				if (!TextUtils.isEmpty(comComment_sp2)) {
					mComment_Edit.setText(comComment_sp2);
					mComment_Edit.setSelection(comComment_sp2.length());
				} else {
					mComment_Edit.setHint("回复" + userName + ":");
					// mHideInput goes true before the field is cleared, so the empty text does not
					// overwrite the stored drafts.
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				mComment_Edit.requestFocus();
				if (!mIsHideKeyBorad) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)) .toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				clickThree = "";
				HideInputManager();
			}
		} else {
			this.pooos = pooos;
			// With the keyboard up and unsent text, the switch goes through replyUserComment's
			// prompt, which loads the new target's draft when tapped. clickThree is not updated
			// until then. The typed text has already been saved as a draft by the watcher.
			if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText()
					.toString().trim())) {
				replyUserComment(pooos, 2);
				return;
			}
			clickThree = tagid;
			comComment_sp2 = "";
			commentListView.setSelectionFromTop(pooos+2, getListOffset());
			switch (fr) {
			case 1:
				comComment_sp2 = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO",
						Context.MODE_PRIVATE)
						.getString(tagid, null);
				break;
			case 2:
				comComment_sp2 = getSharedPreferences(
						"COMMUNITY_COMMENTS_FRIENDS_TWO",
						Context.MODE_PRIVATE).getString(tagid, null);
				break;
			case 3:
				comComment_sp2 = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO",
						Context.MODE_PRIVATE)
						.getString(tagid, null);
				break;
			case 4:
				comComment_sp2 = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO",
						Context.MODE_PRIVATE)
						.getString(tagid, null);
				break;
			default:
				break;
			}
			if (!TextUtils.isEmpty(comComment_sp2)) {
				mComment_Edit.setText(comComment_sp2);
				mComment_Edit.setSelection(comComment_sp2.length());
			} else {
				mComment_Edit.setHint("回复" + userName + ":");
				mHideInput = true;
				mComment_Edit.setText("");
				mComment_Edit.setSelection(0);
			}
			mComment_Edit.requestFocus();
			if (!mIsHideKeyBorad) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Shows a one-option prompt labeled with userNAME. Tapping it points the bar at the post (type
	 * 1) or at the comment at pos (type 2) and loads that target's draft.
	 */
	private void replyUserComment(final int pos, final int type) {

		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams lp = mPromptDialog.getWindow()
				.getAttributes();
		lp.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(lp);

		TextView copyTextView = (TextView) mPromptDialog
				.findViewById(R.id.communitycommentcopyTextView);
		if (VivaApplication.config.isNightMode()) {
			copyTextView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			copyTextView.setBackgroundResource(R.drawable.me_person_info_night);
		}
		copyTextView.setText("回复" + userNAME + ":");
		mPromptDialog.findViewById(R.id.communitycommentcopyTextView)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPromptDialog != null) {
							mPromptDialog.dismiss();
							mPromptDialog = null;
						}
						// Type 1 marks clickTwo and reloads the post draft. Type 2 marks
						// clickThree with the current tagid and scrolls the row into place.
						if (type == 1) {
							commentID = 1;
							clickTwo = communityID;
							String comComment_sp = "";
							switch (fr) {
							case 1:
								comComment_sp = getSharedPreferences(
										"COMMUNITY_COMMENTS_SQUARE",
										Context.MODE_PRIVATE).getString(
										communityID, null);
								break;
							case 2:
								comComment_sp = getSharedPreferences(
										"COMMUNITY_COMMENTS_FRIENDS",
										Context.MODE_PRIVATE).getString(
										communityID, null);
								break;
							case 3:
								comComment_sp = getSharedPreferences(
										"COMMUNITY_COMMENTS_HOME",
										Context.MODE_PRIVATE).getString(
										communityID, null);
								break;
							case 4:
								comComment_sp = getSharedPreferences(
										"COMMUNITY_COMMENTS_MAG",
										Context.MODE_PRIVATE).getString(
										communityID, null);
								break;
							default:
								break;
							}
							if (!TextUtils.isEmpty(comComment_sp)) {
								mComment_Edit.setText(comComment_sp);
								mComment_Edit.setSelection(comComment_sp.length());
							} else {
								mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
								mComment_Edit.setText("");
								mComment_Edit.setSelection(0);
							}
							mComment_Edit.requestFocus();
							if (!mIsHideKeyBorad) {
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.toggleSoftInput(0,
												InputMethodManager.HIDE_NOT_ALWAYS);
							}
						} else {
							commentID = 2;
							clickThree = tagid;
							// The scroll uses getListOffset, which reads the keyboardHeight
							// measured the first time the keyboard showed.
							commentListView.setSelectionFromTop(pos+2, getListOffset());
							String comComment_sp2 = "";
							switch (fr) {
							case 1:
								comComment_sp2 = getSharedPreferences(
										"COMMUNITY_COMMENTS_SQUARE_TWO",
										Context.MODE_PRIVATE).getString(tagid,
										null);
								break;
							case 2:
								comComment_sp2 = getSharedPreferences(
										"COMMUNITY_COMMENTS_FRIENDS_TWO",
										Context.MODE_PRIVATE).getString(tagid,
										null);
								break;
							case 3:
								comComment_sp2 = getSharedPreferences(
										"COMMUNITY_COMMENTS_HOME_TWO",
										Context.MODE_PRIVATE).getString(tagid,
										null);
								break;
							case 4:
								comComment_sp2 = getSharedPreferences(
										"COMMUNITY_COMMENTS_MAG_TWO",
										Context.MODE_PRIVATE).getString(tagid,
										null);
								break;
							default:
								break;
							}
							if (!TextUtils.isEmpty(comComment_sp2)) {
								mComment_Edit.setText(comComment_sp2);
								mComment_Edit.setSelection(comComment_sp2
										.length());
							} else {
								mComment_Edit.setHint("回复" + userNAME + ":");
								mComment_Edit.setText("");
								mComment_Edit.setSelection(0);
							}
							mComment_Edit.requestFocus();
							if (!mIsHideKeyBorad) {
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.toggleSoftInput(0,
												InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					}

				});

		mPromptDialog.show();
		// If the keyboard is down when the prompt opens, it is toggled open.
		if (!mIsHideKeyBorad) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Text that the post dialog's copy option puts on the clipboard: the replied-to comment's
	 * content or the post's content.
	 */
	String copyContent ="";
	/**
	 * With the keyboard up, a tap on the post only closes it. Otherwise a dialog offers copy,
	 * reply and report for the post. Reply and report are hidden when the author's uid equals the
	 * logged-in user's id.
	 */
	public void copyUserComment(Boolean answer){

		if (mIsHideKeyBorad) {
			HideInputManager();
		} else {
			mPromptDialog = new Dialog(this, R.style.person_info_dialog);
			mPromptDialog.setContentView(R.layout.communitycommentselect);
			WindowManager.LayoutParams lp = mPromptDialog.getWindow()
					.getAttributes();
			lp.width = VivaApplication.config.getWidth() - 10;
			mPromptDialog.getWindow().setAttributes(lp);

			TextView replyTextView = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentreplyTextView);
			TextView copyTextView = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentcopyTextView);
			TextView reportTextView = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentreportTextView);
			// userInfo is loaded in the same fetch callback that builds the header, so it is set
			// by the time the header can be tapped.
			if(allModel.getCommunityUser().getUid()==userInfo.getId()){
				replyTextView.setVisibility(View.GONE);
				reportTextView.setVisibility(View.GONE);
			}
			
			if (VivaApplication.config.isNightMode()) {
				replyTextView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				replyTextView.setBackgroundResource(R.drawable.me_person_info_night);
				copyTextView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				copyTextView.setBackgroundResource(R.drawable.me_person_info_night);
				reportTextView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				reportTextView.setBackgroundResource(R.drawable.me_person_info_night);
			}
			if(answer){
				copyContent = allModel.getCommentReplyCommentVo().getCommentContent() ;
			}else{
				copyContent = allModel.getCommentObject().getContent() ;
			}
			copyTextView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPromptDialog != null) {
								mPromptDialog.dismiss();
								mPromptDialog = null;
							}
							// 复制评论
							if (Build.VERSION.SDK_INT >= 11) {
								// API 11 and up uses android.content.ClipboardManager with a
								// plain-text clip; older versions use the deprecated text
								// ClipboardManager.
								ClipboardManager cmb = (ClipboardManager) CommunityCommentFragement.this.getSystemService(CommunityCommentFragement.this.CLIPBOARD_SERVICE);
								cmb.setPrimaryClip(ClipData.newPlainText("simple text", copyContent));
							} else {
								android.text.ClipboardManager cmb = (android.text.ClipboardManager) CommunityCommentFragement.this.getSystemService(CommunityCommentFragement.this.CLIPBOARD_SERVICE);
								cmb.setText(copyContent);
							}
							ToastUtils.instance().showTextToast(CommunityCommentFragement.this, R.string.copy_line);
						}

					});
			replyTextView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPromptDialog != null) {
								mPromptDialog.dismiss();
								mPromptDialog = null;
							}
							// Reply goes through the same open/close logic as the header comment
							// icon.
							showInput();
						}

					});
			reportTextView
			.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					Bundle b = new Bundle();
					// Reporting the post sends its message id with an empty second id.
					b.putString("report_comment_id", allModel.getCommentObject().getCommunityMessageId());
					b.putString("report_second_comment_id", "");
					ReportActivity.invoke(CommunityCommentFragement.this,b,allModel.getCommentObject().getObjectId());
				}

			});
			mPromptDialog.show();
		}
	
	}
	
	
	
	/**
	 * The same dialog for a comment row. Copy puts concents on the clipboard, reply targets that
	 * comment through showInput(int, ...), and report sends the post id plus the row's comment id.
	 * hideActions comes from the caller instead of the uid check used for the post.
	 */
	public void copyUserComment(final int pos, String userName,
			int uid, String communityCommentId,String concents,Boolean hideActions) {

		if (mIsHideKeyBorad) {
			HideInputManager();
		} else {
			mPromptDialog = new Dialog(this, R.style.person_info_dialog);
			mPromptDialog.setContentView(R.layout.communitycommentselect);
			WindowManager.LayoutParams lp = mPromptDialog.getWindow()
					.getAttributes();
			lp.width = VivaApplication.config.getWidth() - 10;
			mPromptDialog.getWindow().setAttributes(lp);

			TextView replyTextView = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentreplyTextView);
			TextView copyTextView = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentcopyTextView);
			TextView reportTextView = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentreportTextView);
			
			if(hideActions){
				replyTextView.setVisibility(View.GONE);
				reportTextView.setVisibility(View.GONE);
			}
			if (VivaApplication.config.isNightMode()) {
				replyTextView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				replyTextView.setBackgroundResource(R.drawable.me_person_info_night);
				copyTextView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				copyTextView.setBackgroundResource(R.drawable.me_person_info_night);
				reportTextView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
				reportTextView.setBackgroundResource(R.drawable.me_person_info_night);
			}
			copyTextView
					.setOnClickListener(new OnClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							if (mPromptDialog != null) {
								mPromptDialog.dismiss();
								mPromptDialog = null;
							}
							// 复制评论
							if (Build.VERSION.SDK_INT >= 11) {
								ClipboardManager cmb = (ClipboardManager) CommunityCommentFragement.this.getSystemService(CommunityCommentFragement.this.CLIPBOARD_SERVICE);
								cmb.setPrimaryClip(ClipData.newPlainText("simple text", concents));
							} else {
								android.text.ClipboardManager cmb = (android.text.ClipboardManager) CommunityCommentFragement.this.getSystemService(CommunityCommentFragement.this.CLIPBOARD_SERVICE);
								cmb.setText(concents);
							}
							ToastUtils.instance().showTextToast(CommunityCommentFragement.this, R.string.copy_line);
						}

					});
			replyTextView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPromptDialog != null) {
								mPromptDialog.dismiss();
								mPromptDialog = null;
							}
							// Reply passes this row's pos, name, uid and comment id on to
							// showInput(int, ...).
							showInput(pos, userName, uid,
									communityCommentId);
						}

					});
			reportTextView
			.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					Bundle b = new Bundle();
					b.putString("report_comment_id", allModel.getCommentObject().getCommunityMessageId());
					// The second id is taken from the shown comment list at pos.
					b.putString("report_second_comment_id", commentLists.get(pos).getCommunityCommentId());
					ReportActivity.invoke(CommunityCommentFragement.this,b,allModel.getCommentObject().getObjectId());
				}

			});
			mPromptDialog.show();
		}
	}

	/**
	 * Set true at the end of init and initAnswer. Before that, the comment bar fields may still be
	 * null.
	 */
	private Boolean isFinish = false;
	
	/**
	 * Once the header is built, coming back to this screen resets the bar and hides the keyboard
	 * before the base class resumes.
	 */
	@Override
	protected void onResume() {
		if(isFinish){
			HideInputManager();
		}
		super.onResume();
	}
	
	/**
	 * Drops all four static fragment references, whichever one this screen was opened from, so no
	 * fragment stays reachable through this class.
	 */
	@Override
	protected void onDestroy() {
		if (communitySquareFragement != null) {
			communitySquareFragement = null;
		}
		if (communityFriendsFragement != null) {
			communityFriendsFragement = null;
		}
		if (communityHomepPageFragement != null) {
			communityHomepPageFragement = null;
		}
		if (communityMagShowFragement != null) {
			communityMagShowFragement = null;
		}
		super.onDestroy();
	}

	/**
	 * Sends the like. On success it puts the current user at the front of the avatar row, raises
	 * the count and patches the feed item. On failure it enables the button again.
	 */
	private class HotTask extends AsyncTask<Void, Void, Result<Boolean>> {
		@Override
		protected Result<Boolean> doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			Result<Boolean> result = helper
			        .subLike(allModel.getCommentObject().getCommunityMessageId());
			return result;
		}

		@Override
		protected void onPostExecute(Result<Boolean> result) {
			// Success needs code 0 and data equal to Boolean.TRUE; null data counts as a failure.
			if (result != null && Boolean.TRUE.equals(result.getData()) && result.getCode() == 0) {
				LikeUser mLikeUser = new LikeUser();
				// The new LikeUser takes the logged-in user's type as its status and the image URL
				// loaded in the fetch callback.
				mLikeUser.setStatus(userInfo.getUser_type());
				mLikeUser.setHeadIcon(img);
				mLikeUser.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				all_Huos.add(0, mLikeUser);
				// The local count goes up by one; 9999 becomes 10000, which reads 1.0万.
				allModel.getLikeInfo().setLikeCount(allModel.getLikeInfo().getLikeCount()+1);
				// Visibility is set for each slot because init may have hidden the unused ones.
				switch (all_Huos.size()) {
				case 0:
					like_one.setVisibility(View.GONE);
					like_two.setVisibility(View.GONE);
					like_three.setVisibility(View.GONE);
					likesize.setVisibility(View.GONE);
					break;
				case 1:
					if (all_Huos.get(0).getStatus() <= 1) {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_unlogin, true, 0, null);
					} else {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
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
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_unlogin, true, 0, null);
					} else {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
					}
					if (all_Huos.get(1).getStatus() <= 1) {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two,all_Huos.get(1).getHeadIcon(),R.drawable.me_default_img_unlogin, true, 0, null);
					} else {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two,all_Huos.get(1).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
					}
					break;
				default:
					like_one.setVisibility(View.VISIBLE);
					like_two.setVisibility(View.VISIBLE);
					like_three.setVisibility(View.VISIBLE);
					if (all_Huos.get(0).getStatus() <= 1) {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),	R.drawable.me_default_img_unlogin, true, 0, null);
					} else {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_one, all_Huos.get(0).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
					}
					if (all_Huos.get(1).getStatus() <= 1) {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two, all_Huos.get(1).getHeadIcon(),R.drawable.me_default_img_unlogin, true, 0, null);
					} else {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_two, all_Huos.get(1).getHeadIcon(),R.drawable.me_default_img_login, true, 0, null);
					}
					if (all_Huos.get(2).getStatus() <= 1) {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_three, all_Huos.get(2).getHeadIcon(), R.drawable.me_default_img_unlogin, true, 0, null);
					} else {
						VivaGeneralUtil.downloadImageStet(CommunityCommentFragement.this, like_three, all_Huos.get(2).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
					}
					break;
				}
				String hotNum = "";
				if (allModel.getLikeInfo().getLikeCount() >= 10000) {
					if (allModel.getLikeInfo().getLikeCount() % 10000 >= 9000) {
						hotNum = allModel.getLikeInfo().getLikeCount() / 10000	+ ".9万";
					} else {
						hotNum = (allModel.getLikeInfo().getLikeCount() / 10000) + "." + ((allModel.getLikeInfo().getLikeCount() % 10000 + 999) / 1000) + "万";
					}
				} else if (allModel.getLikeInfo().getLikeCount() < 10000) {
					hotNum = "" + allModel.getLikeInfo().getLikeCount();
				}
				// The count is followed by " V星人留爪" here, while the header methods use " 人赞过".
				likesize.setText(hotNum + " V星人留爪");
				if(!isFromMessage){
				CommunitySquareAllModel allModel1 = new CommunitySquareAllModel();
				List<LikeUser> all_LikeUser = new ArrayList<LikeUser>();
				LikeInfo mLikeInfo = new LikeInfo();
				switch (fr) {
				case 1:
					// In the feed item the new liker is appended to the end of that item's list,
					// whereas the header list gets it at index 0. liked is set true and the count
					// is raised by one.
					all_LikeUser = communitySquareFragement.allsa.get(mPos).getLikeInfo().getLikeUser();
					all_LikeUser.add(mLikeUser);
					mLikeInfo.setLikeUser(all_LikeUser);
					mLikeInfo.setLiked(true);
					mLikeInfo.setLikeCount(communitySquareFragement.allsa.get(mPos).getLikeInfo().getLikeCount()+1);
					allModel1.setCommentObject(communitySquareFragement.allsa.get(mPos).getCommentObject());
					allModel1.setCommunityUser(communitySquareFragement.allsa.get(mPos).getCommunityUser());
					allModel1.setCommunityCommentInfo(communitySquareFragement.allsa.get(mPos).getCommunityCommentInfo());
					allModel1.setLikeInfo(mLikeInfo);
					// As in CommitTask, the item at mPos is replaced by a new model and the
					// fragment's adapter is notified.
					communitySquareFragement.allsa.remove(mPos);
					communitySquareFragement.allsa.add(mPos,allModel1);
					communitySquareFragement.ad.notifyDataSetChanged();
					break;
				case 2:
					all_LikeUser = communityFriendsFragement.allsa.get(mPos).getLikeInfo().getLikeUser();
					all_LikeUser.add(mLikeUser);
					mLikeInfo.setLikeUser(all_LikeUser);
					mLikeInfo.setLiked(true);
					mLikeInfo.setLikeCount(communityFriendsFragement.allsa.get(mPos).getLikeInfo().getLikeCount()+1);
					allModel1.setCommentObject(communityFriendsFragement.allsa.get(mPos).getCommentObject());
					allModel1.setCommunityUser(communityFriendsFragement.allsa.get(mPos).getCommunityUser());
					allModel1.setCommunityCommentInfo(communityFriendsFragement.allsa.get(mPos).getCommunityCommentInfo());
					allModel1.setLikeInfo(mLikeInfo);
					communityFriendsFragement.allsa.remove(mPos);
					communityFriendsFragement.allsa.add(mPos,allModel1);
					communityFriendsFragement.ad.notifyDataSetChanged();
					break;
				case 3:
					all_LikeUser = communityHomepPageFragement.allsa.get(mPos).getLikeInfo().getLikeUser();
					all_LikeUser.add(mLikeUser);
					mLikeInfo.setLikeUser(all_LikeUser);
					mLikeInfo.setLiked(true);
					mLikeInfo.setLikeCount(communityHomepPageFragement.allsa.get(mPos).getLikeInfo().getLikeCount()+1);
					allModel1.setCommentObject(communityHomepPageFragement.allsa.get(mPos).getCommentObject());
					allModel1.setCommunityUser(communityHomepPageFragement.allsa.get(mPos).getCommunityUser());
					allModel1.setCommunityCommentInfo(communityHomepPageFragement.allsa.get(mPos).getCommunityCommentInfo());
					allModel1.setLikeInfo(mLikeInfo);
					communityHomepPageFragement.allsa.remove(mPos);
					communityHomepPageFragement.allsa.add(mPos,allModel1);
					communityHomepPageFragement.ad.notifyDataSetChanged();
					break;
				case 4:
					all_LikeUser = communityMagShowFragement.allsa.get(mPos).getLikeInfo().getLikeUser();
					all_LikeUser.add(mLikeUser);
					mLikeInfo.setLikeUser(all_LikeUser);
					mLikeInfo.setLiked(true);
					mLikeInfo.setLikeCount(communityMagShowFragement.allsa.get(mPos).getLikeInfo().getLikeCount()+1);
					allModel1.setCommentObject(communityMagShowFragement.allsa.get(mPos).getCommentObject());
					allModel1.setCommunityUser(communityMagShowFragement.allsa.get(mPos).getCommunityUser());
					allModel1.setCommunityCommentInfo(communityMagShowFragement.allsa.get(mPos).getCommunityCommentInfo());
					allModel1.setLikeInfo(mLikeInfo);
					communityMagShowFragement.allsa.remove(mPos);
					communityMagShowFragement.allsa.add(mPos,allModel1);
					communityMagShowFragement.ad.notifyDataSetChanged();
					break;
				default:
					break;
				}
				}
			}else if(result != null && result.getCode() == -8603) {
				huo.setEnabled(true);
				ToastUtils.instance().showTextToast(R.string.magshow_cannot_fire);
			} else {
				huo.setEnabled(true);
				ToastUtils.instance().showTextToast(R.string.commentfail);
			}
		}
	}
	
	/**
	 * Fetches the whole post by comment id for the message path and builds the screen from the
	 * response, which replaces allModel.
	 */
	private class AllCommentsObjectTask extends AsyncTask<Void, Void, viva.reader.network.Result<CommunitySquareAllModel>> {

		 String id;
		 public AllCommentsObjectTask(String id) {
			 this.id = id;
		}

		@Override
		protected Result<CommunitySquareAllModel> doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			// The response carries the post, user, like info and comment info that init or
			// initAnswer read.
			Result<CommunitySquareAllModel> mResult = helper.getCommentDetail(id);
			return mResult;
		}

		@Override
		protected void onPostExecute(Result<CommunitySquareAllModel> result) {
			mProgressView.setVisibility(View.GONE);
			if (result != null && result.getCode() == 0) {
				if(null != result.getData()){
					commentListView.setVisibility(View.VISIBLE);
					findViewById(R.id.community_square_comment_input).setVisibility(View.VISIBLE);
					// allModel is replaced first because communityID, tagID and the header methods
					// all read from it.
					allModel = result.getData();
					
					CommunityCommentInfo mInfo = new CommunityCommentInfo();
					mInfo = allModel.getCommunityCommentInfo();
					communityCommentInfo =mInfo;
					commentLists =communityCommentInfo.getCommentList();
					communityID = allModel.getCommentObject().getCommunityMessageId(); 
					tagID = allModel.getCommentObject().getTagId();
					// commentReplyCommentVo is kept as a field, while initAnswer reads the same
					// data from allModel.
					commentReplyCommentVo = allModel.getCommentReplyCommentVo();
					if(VivaApplication.config.isNightMode()){
						commentListView.setBackgroundColor(Color.parseColor("#303030"));
					}else{
						commentListView.setBackgroundColor(Color.parseColor("#ededed"));
					}
					// The reply-style header is chosen when invoke was given objectType 9.
					if(isFromAnswer){
						initAnswer();
					}else{
						init();
					}
					commentListView.addHeaderView(mHeaderView);
					commentListView.setOnTouchListener(CommunityCommentFragement.this);
					if(commentLists != null){
						commentAdapter =new CommunityCommentAdapter(CommunityCommentFragement.this, CommunityCommentFragement.this,commentLists,6);
						commentListView.setAdapter(commentAdapter);
					}
					userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(CommunityCommentFragement.this));
					img = userInfo.getUser_image();
					keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(CommunityCommentFragement.this);
				}else{
					mProgressView.setVisibility(View.GONE);
                    commentListView.setVisibility(View.GONE);
                    failed_layout.setVisibility(View.VISIBLE);
                    findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
                    ToastUtils.instance().showTextToast(R.string.not_net);
                }
			} else if (result != null && result.getCode() == -8602) {
				mProgressView.setVisibility(View.GONE);
				commentListView.setVisibility(View.GONE);
				mDefaultView.setVisibility(View.VISIBLE);
				findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
			} else{
				mProgressView.setVisibility(View.GONE);
				commentListView.setVisibility(View.GONE);
				failed_layout.setVisibility(View.VISIBLE);
				findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Any touch on the list resets the bar and hides the keyboard. Returning false leaves
	 * scrolling and row clicks to the list.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HideInputManager();
		return false;
	}

	/**
	 * Resets the bar to its post-level state: the author's name, commentID 1, cleared markers, and
	 * an empty field with the generic hint. It also hides the keyboard if it is up. The null
	 * checks let it run before the header exists, as the back button may.
	 */
	public void HideInputManager(){
		if(null != allModel && null != allModel.getCommunityUser()){
			userNAME = allModel.getCommunityUser().getNickName();
		}
		commentID =1;
		// mHideInput is set before the field is cleared, so the watcher keeps the stored draft.
		// setHint comes after setText because the watcher sets the reply hint when the text is
		// empty.
		mHideInput = true;
		clickTwo = "";
		clickThree = "";
		if (null != mComment_Edit) {
			mComment_Edit.setText("");
			mComment_Edit.setHint(R.string.i_say_words);
			mComment_Edit.clearFocus();
		}
		// hideSoftInputFromWindow runs only while the keyboard is reported as shown; the -2
		// callback then clears the flag.
		if (null != mComment_Edit && mIsHideKeyBorad) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	
	}
}
