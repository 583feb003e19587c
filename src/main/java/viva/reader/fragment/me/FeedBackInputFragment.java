/*
 * Collects a piece of feedback text and an optional contact entry, then submits both through
 * HttpHelper.CommitFeedBack on an AsyncTask. Two TextWatchers check characters as they are
 * entered: when an edit inserts exactly two characters that fail the pattern, they restore the
 * text saved just before that edit. The tag field blocks a second submit while one is in flight;
 * the dismiss listener of the loading dialog, fail and success each clear it. The fragment also
 * drives views owned by the host activity: it shows the header and the submit button while its
 * view exists and hides them again in onDestroyView. Focus and click events recolour the two
 * underlines so the active field gets the red one.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class FeedBackInputFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
	private InputMethodManager imm;
	private EditText mWordsEdit,remain_qq;
	private TextView mWordsLabel;
	private ImageView editTextBg;
	private TextView line1, line2,question;
	private boolean mIsNightTheme;
	private LinearLayout red_right;
	private RelativeLayout feedfack_layout;
	private TextView feedback_count_tv;
	private TextView look_all;
	/**
	 * Static, so the value passed to the latest newInstance call is shared by every instance;
	 * onCreateView shows the count badge only when it is above zero.
	 */
	private static int FEEDBACK_COUNT = 0;
	private static final int MAX_TEXT_LENGTH = 200;
	/**
	 * Running tally of edits to the feedback field: it grows by each insert's character count and
	 * drops by one per pure deletion, never going below zero; "Look all" resets it.
	 */
	private int COUNT = 0;
	private boolean tag = true;
	/**
	 * Starts true and is cleared once "Look all" replaces this fragment, so a view rebuilt on
	 * return skips the keyboard toggle and reuses the InputMethodManager fetched the first time.
	 */
	private boolean type = true;
	public static FeedBackInputFragment newInstance(int count) {
		FEEDBACK_COUNT = count;
		FeedBackInputFragment fragment = new FeedBackInputFragment();
		return fragment;
	}
	  PackageInfo pi ;

	/**
	 * Each TextWatcher matches one character at a time against this pattern; a character that does
	 * not match causes the edit to be reverted.
	 */
	Pattern pattern = Pattern.compile("^[a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]|…|[wap.]|[www.]|[blog.]|[bbs.]|[.com]|[.cn]|[.net]|[.org]|[http://]|[https://]|[ftp://]|[（]|[——]|[）]|[(]|[)]|[?]|[@]|[(]|[:]|[;]|[\\w]|[\\w-]|[*]|[\\.]|[+]|[-]|[“]|[_]|[=]|[\"]|[”]|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$");
	/**
	 * Guards the contact field with the same revert logic that is used for the feedback field.
	 */
	TextWatcher textWater_remain_qq = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Skipped while a revert is in progress, so the snapshot taken before the rejected
			// edit is not overwritten by the revert's own setText.
			if (!resetText_qq) {
				cursorPos_qq = remain_qq.getSelectionEnd();
				tmp_qq = s.toString();
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!resetText_qq) {
				// Only an edit that inserts exactly two characters is checked; single-character
				// typing and longer pastes pass through unchecked.
				if (count == 2) {
					CharSequence subSequence = s.subSequence(start, start + count);

					int length = subSequence.length();
					for (int i = 0; i < length; i++) {
						char charAt = subSequence.charAt(i);
						boolean matches = pattern.matcher(String.valueOf(charAt)).matches();
						if (!matches) {
							resetText_qq = true;
							// setText fires this watcher again; resetText_qq stays true so that
							// nested callback takes the else branch, clears the flag and skips the
							// check.
							remain_qq.setText(tmp_qq);
							remain_qq.setSelection(cursorPos_qq);
							remain_qq.invalidate();
						}

					}
				}
			} else {
				resetText_qq = false;
			}
		}
	};
	/**
	 * Besides the character check, keeps the hint image, the submit button state and the "n / 200"
	 * label in step with the feedback text.
	 */
	TextWatcher textWater_mWordsEdit = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (!resetText_word) {
				cursorPos_word = mWordsEdit.getSelectionEnd();
				tmp_word = s.toString();
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!resetText_word){
			if (count == 2){
				CharSequence subSequence = s.subSequence(start, start + count);
				
				int length = subSequence.length();
				
				for (int i = 0; i < length; i++){
					char charAt = subSequence.charAt(i);
					boolean matches = pattern.matcher(String.valueOf(charAt)).matches();
					if (!matches){
						resetText_word = true;
						// 恢复原值
						mWordsEdit.setText(tmp_word);
						mWordsEdit.setSelection(cursorPos_word);
						 mWordsEdit.invalidate();
					}
				}
			}
			} else {
				resetText_word = false;
			}
			// Any text hides the hint image and marks the submit button selected; an empty field
			// reverses both.
			if (s.length() > 0) {
				editTextBg.setVisibility(View.GONE);
				red_right.setSelected(true);
				 // The toast fires on every change once the length is at or above 200, e.g. on
				 // each extra character typed at 200.
				 if (s.length() >= MAX_TEXT_LENGTH) 
					 ToastUtils.instance().showTextToast(getActivity(), R.string.wawo_please_del_same_content);
			} else {
				editTextBg.setVisibility(View.VISIBLE);
				red_right.setSelected(false);
			}
			// count is the number of characters inserted, e.g. pasting "abc" adds 3, while a
			// deletion with count 0 subtracts one.
			if (count != 0) {
				COUNT +=count;
			} else if(COUNT > 0){
				COUNT--;
			}
			// The label shows the current text length rather than COUNT, e.g. "37 / 200".
			mWordsLabel.setText(mWordsEdit.getText().length()+ " / " + MAX_TEXT_LENGTH);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mIsNightTheme = VivaApplication.config.isNightMode();
		(getActivity().findViewById(R.id.me_header)).setVisibility(View.VISIBLE);
		red_right = (LinearLayout) getActivity().findViewById(R.id.me_right_red);
		red_right.setVisibility(View.VISIBLE);
		red_right.setOnClickListener(this);

		Button title = (Button) getActivity().findViewById(R.id.me_title);
		title.setBackgroundResource(R.drawable.my_activity_left_btn);
		title.setText(R.string.setting_feedback_me);
		title.setVisibility(android.view.View.VISIBLE);
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback_input, null);
		line1 = (TextView) root.findViewById(R.id.fragment_feedback_line1);
		line2 = (TextView) root.findViewById(R.id.fragment_feedback_line2);
		question = (TextView) root.findViewById(R.id.any_easy_questions);
		mWordsLabel = (TextView) root.findViewById(R.id.words_label);
		editTextBg = (ImageView) root.findViewById(R.id.feed_back_edit_text_bg);
		mWordsLabel.setText("0 / " + MAX_TEXT_LENGTH);
		mWordsEdit = (EditText) root.findViewById(R.id.words_edit);
		// Sizes the feedback box to 30% of the configured height; a height of 1920 gives 576
		// pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)((double)VivaApplication.config.getHeight()*0.3));
		mWordsEdit.setLayoutParams(params);
		
		// 联系方式输入框监听
		remain_qq = (EditText) root.findViewById(R.id.fragment_feedback_input_remain_qq);
		remain_qq.setOnFocusChangeListener(this);
		remain_qq.setOnClickListener(this);
		remain_qq.addTextChangedListener(textWater_remain_qq);
		question.setOnClickListener(this);
		mWordsEdit.setOnClickListener(this);
		mWordsEdit.addTextChangedListener(textWater_mWordsEdit);
		mWordsEdit.setOnFocusChangeListener(this);
		// 默认不要求获取焦点
		mWordsEdit.requestFocus();
		mWordsEdit.clearFocus();
		if (mWordsEdit.getText() == null || "".equals(mWordsEdit.getText().toString()))
			red_right.setSelected(false);
		 // toggleSoftInput with HIDE_NOT_ALWAYS only runs on the first creation; imm is assigned
		 // here as well, and success and onDestroyView rely on that.
		 if (type) {
		imm = (InputMethodManager) mWordsEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		feedback_count_tv = (TextView) root.findViewById(R.id.setting_feedback_input_count);
		feedfack_layout = (RelativeLayout) root.findViewById(R.id.setting_feedback_input_count_layout);
		if (FEEDBACK_COUNT > 0) {
			feedfack_layout.setVisibility(View.VISIBLE);
			feedback_count_tv.setText("" + FEEDBACK_COUNT);
		}
		look_all = (TextView) root.findViewById(R.id.look_all);
		look_all.setOnClickListener(this);
		return root;
	}


	String tmp_qq;
	/**
	 * The reset flags and the saved text and cursor positions are shared between each watcher's
	 * beforeTextChanged and onTextChanged callbacks.
	 */
	boolean resetText_qq;
	String tmp_word;
	boolean resetText_word;
	int cursorPos_qq;
	int cursorPos_word;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_feedback_input_remain_qq:
			requestInputRemain();
			break;
		case R.id.words_edit:
			requestInputContent();
			break;
		case R.id.clear:
			mWordsEdit.setText("");
			break;
		case R.id.look_all:
			// Navigating to the list of earlier feedback also clears type, so the keyboard toggle
			// is skipped when this view is rebuilt.
			FeedBackFragment feedFragment = FeedBackFragment.newInstance(false);
			AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), feedFragment, true);
			type = false;
			COUNT = 0;
			break;
		case R.id.me_right_red:
			// tag blocks a second submit while a send is running; it is false from onPreExecute
			// until the loading dialog is dismissed, or fail or success runs.
			if (tag) {
			// The check runs on the trimmed text, so "  ab  " is not empty but trims to two
			// characters and gets the too-short toast instead of being sent.
			if(!TextUtils.isEmpty(mWordsEdit.getText().toString())){
				if (mWordsEdit.getText().toString().trim().length() < 5)
					ToastUtils.instance().showTextToast(getActivity(), R.string.feed_input_so_low_to_warn);
				else 
					AppUtil.startTask(new HttpTask(), new String[] { mWordsEdit.getText().toString().trim()});
			} else ToastUtils.instance().showTextToast(getActivity(),R.string.feed_input_null_to_warn);
			}
			break;
		case R.id.any_easy_questions:
			PingBackUtil.JsonToString(new PingBackBean("011090024", "", "01109", ""), getActivity());
			// Copies the fixed account string to the clipboard, then offers to open the given
			// package.
			copy("VIVA-GC","com.tencent.mm");
			break;
		}
	}

	
	  @SuppressLint("NewApi")
	  @TargetApi(11)
	  public void copy(String content,final String  packageName) {  
	        // The ClipData clipboard needs API 11 or later; older devices use the text-only
	        // clipboard service.
	        if (Build.VERSION.SDK_INT >= 11) {  
	            android.content.ClipboardManager clipboard =  
	                    (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);  
	            clipboard.setPrimaryClip(android.content.ClipData.newPlainText(  
	                            "simple text",  
	                            content));  
	          
	        } else {  
	            android.text.ClipboardManager clipboard =  
	                    (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);  
	            clipboard.setText(content);  
	        }  
	        
	        // Only the right-hand button acts; the left one just closes the dialog.
	        AlertDialogFragment.newInstance().showView(getFragmentManager(), "微信号复制成功，现在去关注？", "取消", "关注", new AlertDialogFragment.OnButtonListener() {
				
				@Override
				public void onClickRight() {
					openApp(packageName);
				}
				@Override
				public void onClickLeft(String contents) {
				}
			});
	    } 
	  /**
	   * 跳转微信
	   */
	  private void openApp(String packageName) { 
		    try {  
		      // A NameNotFoundException means the package is not installed, so a toast is shown
		      // and the method returns before any launch is attempted.
		      pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);  
		    } catch (PackageManager.NameNotFoundException e) {  
		      ToastUtils.instance().showTextToast("未安装此应用");
		      return;
		    }  

	    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null); 
	    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	    resolveIntent.setPackage(pi==null?null:pi.packageName); 
	    // Takes the first launcher activity found in that package and starts it by its explicit
	    // component name.
	    ResolveInfo ri = getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0).iterator().next(); 
	    if (ri != null ) { 
	        String packageName_temp = ri.activityInfo.packageName; 
	        String className = ri.activityInfo.name; 

	        Intent intent = new Intent(Intent.ACTION_MAIN); 
	        intent.addCategory(Intent.CATEGORY_LAUNCHER); 
	        // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task, and
	        // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED brings an existing task of it forward.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 

	        ComponentName cn = new ComponentName(packageName_temp, className); 

	        intent.setComponent(cn); 
	        getActivity().startActivity(intent); 
	    }
	}

	/**
	 * Takes the trimmed feedback text as its only parameter and sends it together with the current
	 * contact text.
	 */
	class HttpTask extends AsyncTask<String, Void, Result<Void>>{
		LoadingDialogFragment dialog;
		@Override
		protected void onPreExecute() {
			tag = false;
			dialog = LoadingDialogFragment.getLoadingDialogInstance();
			dialog.show(getFragmentManager(), "loading");
			// Dismissing the loading dialog re-enables submission even before onPostExecute runs.
			dialog.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {

				@Override
				public void onDismiss() {
					tag = true;
				}
			});
		}
		@Override
		protected Result<Void> doInBackground(String... params) {
			final String content = params[0];
			String phone = remain_qq.getText().toString();
			return new HttpHelper().CommitFeedBack(content,phone);
		}
		@Override
		protected void onPostExecute(Result<Void> result) {
			if(dialog!=null)
			dialog.dismissAllowingStateLoss();
			// A code of 0 means success. -1401 gets a short-input or no-network toast depending on
			// connectivity, and any other code goes to fail.
			if (result.getCode() != 0){
				if (result.getCode() == -1401) {
					if (NetworkUtil.isNetConnected(getActivity()))
					ToastUtils.instance().showTextToast(getActivity(), R.string.feed_input_so_low_to_warn);
					else ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
					return;
				}
	    		fail(result);
			}
	    	else{
	    	// tag is also cleared here, so it ends up true whichever way the request finishes.
	    	tag = true;
	    	success(result);
	    	}
			}
		}
	
	public void success(Result<Void> result) {
		// The task can finish after the fragment is detached; without an activity there is nothing
		// to close, so it stops here.
		if(getActivity()==null)
			return;
		imm.hideSoftInputFromWindow(mWordsEdit .getWindowToken(), 0); // 强制隐藏键盘
		ToastUtils.instance().showTextToast(getActivity(), R.string.feedback_success);
		// On success it pops the back stack and finishes the host activity, leaving the feedback
		// screen entirely.
		getFragmentManager().popBackStack();
		getActivity().finish();
	}
	 public void fail(Result<Void> result) {
		 // Submission is re-enabled before the detach check, so the button works again even when
		 // no toast can be shown.
		 tag = true;
		 red_right.setClickable(true);
		 if(getActivity()==null)
			 return;
		 if (NetworkUtil.isNetConnected(getActivity())) 
				ToastUtils.instance().showTextToast(getActivity(), R.string.net_time_out);
		 else ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
	    }
	@Override
	public void onDestroyView() {
		// Undoes what onCreateView set up on the activity: hides the keyboard, the header and the
		// submit button, and shows the tab bar that onResume hid.
		imm.hideSoftInputFromWindow(mWordsEdit .getWindowToken(), 0);
		(getActivity().findViewById(R.id.me_header)).setVisibility(View.GONE);
		TabHome.show();
		 if(red_right!=null) red_right.setVisibility(View.GONE);
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.fragment_feedback_input_remain_qq: {
			requestInputRemain();
		}
			break;
		case R.id.words_edit:
			requestInputContent();
			break;
		default:
			break;
		}
	}
	/**
	 * 请求意见输入获取焦点
	 */
	private void requestInputContent()
	{
		// The hint image reflects the feedback text in both focus methods, whichever field is
		// active.
		if (this.mWordsEdit.getText().toString().length() > 0)
		{
			this.editTextBg.setVisibility(View.GONE);
		}
		else
		{
			this.editTextBg.setVisibility(View.VISIBLE);
		}
		// Red marks line1, under the feedback field, as active; line2 gets the grey that fits the
		// current theme.
		line1.setBackgroundColor(Color.parseColor("#F03737"));
		if (this.mIsNightTheme)
		{
			line2.setBackgroundColor(Color.parseColor("#1F1F1F"));
		}
		else
		{
			line2.setBackgroundColor(Color.parseColor("#BFBFBF"));
		}
	}
	/**
	 * 请求联系方式输入框获取焦点
	 */
	private void requestInputRemain()
	{
		if (this.mWordsEdit.getText().toString().length() > 0)
		{
			this.editTextBg.setVisibility(View.GONE);
		}
		else
		{
			this.editTextBg.setVisibility(View.VISIBLE);
		}
		if (this.mIsNightTheme)
		{
			line1.setBackgroundColor(Color.parseColor("#1F1F1F"));
		}
		else
		{
			line1.setBackgroundColor(Color.parseColor("#BFBFBF"));
		}
		// The mirror of requestInputContent: line2, under the contact field, turns red and line1
		// turns grey.
		line2.setBackgroundColor(Color.parseColor("#F03737"));
	}
	@Override
	public void onResume() {
		// Hides the tab bar whenever this page comes to the foreground; onDestroyView shows it
		// again.
		super.onResume();
		// 隐藏圆盘
		TabHome.hide();
	}


	
}
