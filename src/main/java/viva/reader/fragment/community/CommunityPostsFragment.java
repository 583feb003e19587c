/*
 * Runs a feed of posts, each shown as an always-expanded group whose children are its comments. A
 * tap on a post or comment opens a dialog. From the dialog, reply opens the input bar, copy puts
 * the text on the clipboard, and report opens ReportActivity. openInput stores the reply target in
 * fields, CommitTask reads those fields when sending, and on success it inserts the comment
 * locally at the group index saved in mPos.
 */
package viva.reader.fragment.community;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ReportActivity;
import viva.reader.adapter.CommunitySquareAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

/**
 * A feed of community posts (square, friends, a user's page): each post with its first comments.
 * A post or comment can be replied to, copied or reported; the reply goes through the input bar at
 * the bottom and is put at the top of the post's comments when the server takes it.
 */
public abstract class CommunityPostsFragment extends CommunityListFragment<CommunityMessageList>
		implements View.OnClickListener {

	/**
	 * Backs the adapter; indices here are the group positions used by the dialogs and by mPos.
	 */
	public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>();
	public CommunitySquareAdapter ad;
	private View input_layout;
	private EditText mComment_Edit;
	private Dialog mPromptDialog;

	// 回复目标：1 回复说说，2 回复评论
	private int commentID;
	/**
	 * Group index of the post being replied to; CommitTask puts the new comment into that post.
	 */
	private int mPos;
	/**
	 * Message id of the post; it is sent as the target and also stored as the id of the locally
	 * shown comment.
	 */
	private String communityID;
	private String nikeName;
	/**
	 * Name of the one replied to: the hint text and the reply name of the local comment; it is
	 * sent only for a comment reply.
	 */
	private String userNAME = "";
	/**
	 * Id of the commenter replied to; 0 for a reply to a post.
	 */
	private int userID;
	private String communityCommentId = "";
	private int mObjectType;
	/**
	 * What the open input replies to, null while closed; opening the same target again closes it.
	 */
	private String mTarget;

	protected abstract CommunitySquareAdapter newAdapter(List<CommunitySquareAllModel> list);

	@Override
	protected int getLayoutId() {
		return R.layout.community_homepage;
	}

	@Override
	protected void setAdapter(View view) {
		// The layout's list is expandable, so the plain ListView field is cast here.
		ExpandableListView list = (ExpandableListView) listView;
		list.setGroupIndicator(null);
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming the click stops taps from collapsing a post, so its comments stay
				// visible.
				return true;
			}
		});
		ad = newAdapter(allsa);
		list.setAdapter(ad);
		input_layout = view.findViewById(R.id.vcomm_content_input);
		// Kept hidden until openInput shows it.
		input_layout.setVisibility(View.GONE);
		view.findViewById(R.id.comment_menu_commit_num_l).setVisibility(View.GONE);
		mComment_Edit = (EditText) view.findViewById(R.id.comment_menu_edit);
		view.findViewById(R.id.comment_menu_commit).setOnClickListener(this);
	}

	@Override
	protected long show(CommunityMessageList page, boolean first) {
		if (first) {
			// The first page replaces the feed, and later pages append older posts.
			allsa.clear();
		}
		allsa.addAll(page.getCommunitySquareAllModels());
		notifyList();
		// An empty page returns 0, which ends paging. Otherwise the page's old timestamp becomes
		// the cursor for the next load.
		return page.getCommunitySquareAllModels().isEmpty() ? 0 : page.getOldTimeStamp();
	}

	/**
	 * New groups start collapsed, so every group is expanded again after each change.
	 */
	private void notifyList() {
		ad.notifyDataSetChanged();
		for (int i = 0; i < ad.getGroupCount(); i++) {
			((ExpandableListView) listView).expandGroup(i);
		}
	}

	public void HideInputManager() {
		// Guards calls made before setAdapter has found the views.
		if (mComment_Edit == null) {
			return;
		}
		mComment_Edit.clearFocus();
		AndroidUtil.hideSoftInput(getActivity(), mComment_Edit);
		input_layout.setVisibility(View.GONE);
		// Clearing the target lets the next tap on the same post open the input again.
		mTarget = null;
	}

	/**
	 * Opens the input to reply to the post at gorup; a second tap on the same post closes it.
	 *
	 * @param replyId   说说的社区ID
	 * @param twoNikeId 回复人的昵称
	 * @param copyName  被评人昵称
	 * @param mType     类型
	 */
	public void showInput(int i, int gorup, String replyId, String twoNikeId, String replyTag,
			String copyName, int mType) {
		// A post reply is level 1 with uid 0 and no comment id; the post id is the target, so a
		// second tap on it closes the input.
		openInput(1, gorup, replyId, twoNikeId, copyName, 0, "", mType, replyId);
	}

	private void openInput(int level, int gorup, String shareID, String replyName, String copyName, int uid,
			String commentId, int type, String target) {
		// mTarget is null while closed, so a non-null target never matches then.
		if (target.equals(mTarget)) {
			HideInputManager();
			return;
		}
		// These fields stay set after the input closes and are read by CommitTask when sending.
		commentID = level;
		mPos = gorup;
		communityID = shareID;
		nikeName = replyName;
		userNAME = copyName;
		userID = uid;
		communityCommentId = commentId;
		mObjectType = type;
		mTarget = target;
		input_layout.setVisibility(View.VISIBLE);
		mComment_Edit.setText("");
		mComment_Edit.setHint("回复" + copyName + ":");
		mComment_Edit.requestFocus();
		AndroidUtil.showSoftInput(getActivity(), mComment_Edit);
	}

	/**
	 * 第一级：回复、复制或举报说说
	 *
	 * @param replyTag    回复人的昵称
	 * @param mySelfPress 是否是自己的
	 */
	public void copyUserComment(final int childMax, final int gorup, final String replyTag, Boolean mySelfPress) {
		// gorup must be a valid index into allsa.
		final CommunitySquareAllModel model = allsa.get(gorup);
		showPrompt(mySelfPress, model.getCommentObject().getContent(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPrompt();
				// One listener serves both buttons; any view other than reply means report.
				if (v.getId() == R.id.communitycommentreplyTextView) {
					showInput(childMax, gorup, model.getCommentObject().getCommunityMessageId(), replyTag,
							model.getCommentObject().getTagId(), model.getCommunityUser().getNickName(),
							model.getCommentObject().getObjectType());
				} else {
					// An empty second id reports the post itself.
					report(model, "");
				}
			}
		});
	}

	/**
	 * 第二级：回复、复制或举报一条评论
	 *
	 * @param tag        回复人的昵称
	 * @param userNAME   被评人的昵称
	 * @param userUID    被评人的ID
	 * @param mShareID   二级评论的ID
	 * @param mShareId   二级评论的社区ID
	 * @param copyString 要复制的文本
	 */
	public void copyUserComment(final int childMax, final int gorup, final String tag, final String userNAME,
			final int userUID, final String mShareID, final String mShareId, String copyString, Boolean mySelfPress) {
		final CommunitySquareAllModel model = allsa.get(gorup);
		showPrompt(mySelfPress, copyString, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPrompt();
				if (v.getId() == R.id.communitycommentreplyTextView) {
					// Level 2 targets mShareID, so a second tap on the same comment closes the
					// input.
					openInput(2, gorup, model.getCommentObject().getCommunityMessageId(), tag, userNAME, userUID,
							mShareId, model.getCommentObject().getObjectType(), mShareID);
				} else {
					// childMax picks the reported comment from the post's comment list.
					report(model, model.getCommunityCommentInfo().getCommentList().get(childMax)
							.getCommunityCommentId());
				}
			}
		});
	}

	/**
	 * The reply / copy / report dialog; your own text can only be copied.
	 */
	private void showPrompt(boolean mySelfPress, final String copyString, View.OnClickListener action) {
		// While the input is open, a tap only closes it and no dialog opens.
		if (input_layout.getVisibility() == View.VISIBLE) {
			HideInputManager();
			return;
		}
		mPromptDialog = new Dialog(getActivity(), R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
		// Dialog width is the screen width minus 10.
		params.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(params);
		TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
		TextView report = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
		// For the viewer's own text only copy stays visible.
		if (mySelfPress) {
			reply.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
		}
		reply.setOnClickListener(action);
		report.setOnClickListener(action);
		mPromptDialog.findViewById(R.id.communitycommentcopyTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPrompt();
				ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("simple text", copyString));
				ToastUtils.instance().showTextToast(getActivity(), R.string.copy_line);
			}
		});
		mPromptDialog.show();
	}

	private void dismissPrompt() {
		if (mPromptDialog != null) {
			mPromptDialog.dismiss();
			mPromptDialog = null;
		}
	}

	private void report(CommunitySquareAllModel model, String secondCommentId) {
		Bundle params = new Bundle();
		params.putString("report_comment_id", model.getCommentObject().getCommunityMessageId());
		params.putString("report_second_comment_id", secondCommentId);
		ReportActivity.invoke(getActivity(), params, model.getCommentObject().getObjectId());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_menu_commit) {
			String content = mComment_Edit.getText().toString();
			// Blank or whitespace-only text is rejected; text that is accepted is sent untrimmed.
			if (TextUtils.isEmpty(content.trim())) {
				ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
			} else {
				AppUtil.startTask(new CommitTask(content));
			}
		}
	}

	private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
		private String commentContent;
		private DialogFragment dialog;

		CommitTask(String commentContent) {
			this.commentContent = commentContent;
		}

		@Override
		protected void onPreExecute() {
			dialog = AppUtil.showLoadingDialog(getFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			// 回复评论为3级，回复说说为2级
			if (commentID == 2) {
				return new HttpHelper().commitComment(communityID, mObjectType + "", nikeName, commentContent, "", "",
						"", "", 3, communityID, userID, userNAME, communityCommentId);
			}
			return new HttpHelper().commitComment(communityID, mObjectType + "", nikeName, commentContent, "", "", "",
					"", 2, communityID, 0, "", "");
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			// The dialog is dismissed first, so it closes even when the view is already gone.
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}
			// listView is null after onDestroyView; then the result is dropped.
			if (listView == null) {
				return;
			}
			if (result != null && result.getCode() == 0) {
				CommentList cl = new CommentList();
				cl.setNickName(nikeName);
				cl.setCommunityCommentId(communityID);
				cl.setCommentContent(commentContent);
				cl.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				cl.setReplyName(userNAME);
				cl.setReplyUid(userID);
				// Matches the sent grade: level 1 gives 2, level 2 gives 3.
				cl.setGrade(commentID + 1);
				CommunityCommentInfo info = allsa.get(mPos).getCommunityCommentInfo();
				List<CommentList> comments = info.getCommentList();
				// 只保留前十条
				if (comments.size() > 9) {
					// Example: with 10 comments the tenth is removed, and adding the new one at
					// the top brings the count back to 10.
					comments.remove(9);
				}
				comments.add(0, cl);
				// The total count goes up even though the shown list stays capped.
				info.setCommentCount(info.getCommentCount() + 1);
				HideInputManager();
				notifyList();
			} else if (result != null && result.getCode() == -1605) {
				HideInputManager();
				ToastUtils.instance().showTextToast(R.string.commentbanned);
			} else if (result != null && result.getCode() == -1611) {
				HideInputManager();
				ToastUtils.instance().showTextToast(R.string.commentcannot);
			} else {
				ToastUtils.instance().showTextToast(R.string.commentfail);
			}
		}
	}
}
