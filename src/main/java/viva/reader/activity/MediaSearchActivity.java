package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.bean.OrderInfo;
import viva.reader.fragment.MediaSearchFragment;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class MediaSearchActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	public static final String MEDIA_CATEGORY = "media_category";
	public static final String SEARCH_CONTENT = "media_search_content";
	public static final String ACTITIVY_ACTION = "category";
	private static final String TAG = MediaSearchActivity.class.getSimpleName();
	private EditText etSearchContent;
	private TextView btnSearch;
	private ImageView ivDelete;
	private Button btnBack;
	public int recommendId;
	public String mSearchContent;
	private MediaSearchFragment fragment;
	private int mManageDataType;
	private OrderInfo info;
	private Timer mTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_search);
		etSearchContent = (EditText) findViewById(R.id.search_content);
		etSearchContent.setOnClickListener(this);
		ivDelete = (ImageView) findViewById(R.id.search_delete);
		btnSearch = (TextView) findViewById(R.id.search_activity_search);
		ivDelete.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.search_back);
		btnBack.setOnClickListener(this);
		etSearchContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if(!etSearchContent.getText().toString().equals("")){
					btnSearch.setSelected(true);
				}else{
					btnSearch.setSelected(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			recommendId = bundle.getInt(MEDIA_CATEGORY);
			mSearchContent = bundle.getString(SEARCH_CONTENT);
			switch (recommendId) {
			case 1:
				btnBack.setText("推荐");
				break;
			case 2:
				btnBack.setText("热门");
				break;
			case 3:
				btnBack.setText("最新");
				break;
			} // 根据媒体库Id区分推荐、热门、最新
			mManageDataType = getIntent().getIntExtra("managetype", 103);
			if(mManageDataType == 103){
				info = (OrderInfo) bundle.getSerializable("orderinfo");
				findViewById(R.id.search_activity_inputkeyword_layout).setVisibility(View.GONE);
				btnSearch.setVisibility(View.GONE);
			}
		}
		mManageDataType = getIntent().getIntExtra("managetype", 103);
		if(mManageDataType == 101){
			etSearchContent.setHint("搜索频道");
		}else if(mManageDataType == 102){
			etSearchContent.setHint("搜索杂志");
		}

		fragment = new MediaSearchFragment();
		Bundle extras = new Bundle();
		extras.putSerializable("orderinfo",info);
		extras.putInt("managetype",mManageDataType);
		fragment.setArguments(extras);
		AppUtil.addFrament(R.id.search_container_fl,
				getSupportFragmentManager(), fragment, false);
		// 延迟1秒弹出键盘
		final Timer timer = new Timer();  
		mTimer = timer;
		timer.schedule(new TimerTask() {  
		    public void run() {  
		        InputMethodManager inputManager =  
		          (InputMethodManager) etSearchContent.getContext().  
		                getSystemService(Context.INPUT_METHOD_SERVICE);  
		            inputManager.showSoftInput(etSearchContent, 0);  
		            timer.cancel();
		    }  
		},1000);  
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		notifyData();
	}
	public static void invoke(Context context,Bundle b){
		Intent intent =  new Intent(context,MediaSearchActivity.class);
		if(null != b)
			intent.putExtras(b);
		context.startActivity(intent);
	}
	
	public static void invoke(Context context,Bundle b,int managetype){
		Intent intent =  new Intent(context,MediaSearchActivity.class);
		intent.putExtra("managetype", managetype);
		if(null != b)
			intent.putExtras(b);
		context.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				VivaApplication.config.mSearchKeyWord = null;
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_activity_search:
			if(etSearchContent.getText().length() == 0){
				Toast.makeText(this, R.string.media_search_void, Toast.LENGTH_SHORT).show();
				return;
			}
			if(NetworkUtil.isNetConnected(this)){
				if (!TextUtils.isEmpty(etSearchContent.getText().toString().trim())) {
					etSearchContent.setCursorVisible(false);
					hideSoftInput();
					fragment.getData(etSearchContent.getText().toString());
				} else {
					ToastUtils.instance().showTextToast(this, R.string.error_search_edittext);
				}
			}else{
				ToastUtils.instance().showTextToast(this, R.string.error_net);
			}
			break;
		case R.id.search_back:
			VivaApplication.config.mSearchKeyWord = null;
			fragment.cancelTask();
			finish();
			break;
		case R.id.search_delete:
			etSearchContent.setText("");
			etSearchContent.requestFocus();
			break;
		case R.id.search_content:
			etSearchContent.setCursorVisible(true);
			break;
		}
	}
	

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(
					etSearchContent.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void resetCursor() {
		etSearchContent.setCursorVisible(true);
	}

	public void notifyData(){
		if(fragment != null){
			fragment.notifyData();
		}
	}
}
