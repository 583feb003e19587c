/*
 * Lets the user enter a key and pick a resolution and orientation, checks the key against a verify
 * URL, and on success opens the live recording screen with the returned push URL. The verify URL
 * and app version come in through Intent extras written by forward. initViews wires the view
 * listeners, and initResolution picks a default resolution from the network state. A record
 * request runs verify, which reads the key into mKey, then doRecord, which sends the request off
 * the main thread. verifyCode then turns the reply into a toast or a launch of
 * AlivcLiveRecordActivity.
 */
package com.solnorix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.model.VerifyCode;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerRecordQualityItem;

import org.json.JSONObject;

public class AlivcLiveRecordVerifyActivity extends Activity implements RadioGroup.OnCheckedChangeListener{

	/**
	 * Intent extra keys shared by forward, which writes them, and onCreate, which reads them back.
	 */
	private static final String INTENT_VERIFY_URL = "intent_verify_url";
	private static final String INTENT_VERSION = "intent_version";
	
	private EditText mKeyEt;
	private Button mGoRecordBtn;
	private CustomerPlayerRecordQualityItem mResolution240Item;
	private CustomerPlayerRecordQualityItem mResolution360Item;
	private CustomerPlayerRecordQualityItem mResolution480Item;
	private CustomerPlayerRecordQualityItem mResolution540Item;
	private CustomerPlayerRecordQualityItem mResolution720Item;
	private ImageView mLandIv;
	private ImageView mPorIv;
	private TextView mLandTv;
	private TextView mPorTv;
	
	/**
	 * Index of the selected resolution item, passed unchanged to AlivcLiveRecordActivity.forward;
	 * each item's click handler and initResolution set it together with that item's selected
	 * state.
	 */
	private int mResolution;//0:240P 1:360P 2:480P 3:540P 4:720P
	private String mVerifyUrl="";
	private String mAppVersion="";
	/**
	 * Orientation choice passed to the record screen; it starts as landscape and is changed only
	 * by the two orientation icons.
	 */
	private boolean mIsLand=true;
	/**
	 * Trimmed key captured by verify; doRecord reads it, so verify has to run first on every path
	 * that leads to a request.
	 */
	private String mKey="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and the view ids below are looked up by name through Utils rather than
		// through generated R constants.
		int id = Utils.getLayoutId(this, "player_alivc_live_record_verify");
		setContentView(id);
		initViews();
		// Read after initViews; none of the view setup depends on these values.
		mVerifyUrl = getIntent().getStringExtra(INTENT_VERIFY_URL);
		mAppVersion = getIntent().getStringExtra(INTENT_VERSION);
	}
	
	private void initViews(){
		findViewById(Utils.getId(this, "btn_back")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mKeyEt = (EditText) findViewById(Utils.getId(this, "et_key"));
		mGoRecordBtn = (Button) findViewById(Utils.getId(this, "btn_gorecord"));
		mResolution240Item = (CustomerPlayerRecordQualityItem) findViewById(Utils.getId(this, "item_240"));
		mResolution360Item = (CustomerPlayerRecordQualityItem) findViewById(Utils.getId(this, "item_360"));
		mResolution480Item = (CustomerPlayerRecordQualityItem) findViewById(Utils.getId(this, "item_480"));
		mResolution540Item = (CustomerPlayerRecordQualityItem) findViewById(Utils.getId(this, "item_540"));
		mResolution720Item = (CustomerPlayerRecordQualityItem) findViewById(Utils.getId(this, "item_720"));
		mLandIv = (ImageView) findViewById(Utils.getId(this, "iv_landscape"));
		mPorIv = (ImageView) findViewById(Utils.getId(this, "iv_por"));
		mLandTv = (TextView) findViewById(Utils.getId(this, "tv_landscape"));
		mPorTv = (TextView) findViewById(Utils.getId(this, "tv_por"));
		
		// The two orientation handlers mirror each other: the chosen side gets the selected
		// drawable and the #cbab5f text colour, and the other gets the normal drawable and
		// #999999.
		mLandIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIsLand = true;
				mLandIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordVerifyActivity.this, "player_landscape_selected"));
				mPorIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordVerifyActivity.this, "player_portrait_normal"));
				mLandTv.setTextColor(Color.parseColor("#cbab5f"));
				mPorTv.setTextColor(Color.parseColor("#999999"));
			}
		});
		
		mPorIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIsLand = false;
				mLandIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordVerifyActivity.this, "player_landscape_normal"));
				mPorIv.setImageResource(Utils.getDrawableId(AlivcLiveRecordVerifyActivity.this, "player_portrait_selected"));
				mLandTv.setTextColor(Color.parseColor("#999999"));
				mPorTv.setTextColor(Color.parseColor("#cbab5f"));
			}
		});
		
		initResolution();
	}

	private void initResolution() {
		mResolution240Item.setText("240P");
		mResolution360Item.setText("360P");
		mResolution480Item.setText("480P");
		mResolution540Item.setText("540P");
		mResolution720Item.setText("720P");
		
		// Every item is cleared first so that at most one stays selected; each click handler
		// repeats this before selecting its own item.
		resetResolutionItems();
		
		mResolution240Item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetResolutionItems();
				mResolution240Item.setSelected(true);
				mResolution=0;
			}
		});
		
		mResolution360Item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetResolutionItems();
				mResolution360Item.setSelected(true);
				mResolution=1;
			}
		});
		
		mResolution480Item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetResolutionItems();
				mResolution480Item.setSelected(true);
				mResolution=2;
			}
		});
		
		mResolution540Item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetResolutionItems();
				mResolution540Item.setSelected(true);
				mResolution=3;
			}
		});
		
		mResolution720Item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetResolutionItems();
				mResolution720Item.setSelected(true);
				mResolution=4;
			}
		});
		
		// Default resolution by network: no network or an empty net type gives 240P (index 0),
		// "WIFI" gives 480P (index 2), and any other net type gives 360P (index 1).
		String net = AppConfigUtils.getNet(this);
		if(!NetworkUtils.isNetworkAvailable(this)){
			mResolution240Item.setSelected(true);
			mResolution=0;
		}
		else {
			if(StringUtils.getInstance().isNullOrEmpty(net)){
				mResolution240Item.setSelected(true);
				mResolution=0;
			}
			else if(net.equals("WIFI")){
				mResolution480Item.setSelected(true);
				mResolution=2;
			}
			else {
				mResolution360Item.setSelected(true);
				mResolution=1;
			}
		}
	}
	
	private void resetResolutionItems() {
		mResolution240Item.setSelected(false);
		mResolution360Item.setSelected(false);
		mResolution480Item.setSelected(false);
		mResolution540Item.setSelected(false);
		mResolution720Item.setSelected(false);
	}

	/**
	 * The View argument is not used; the key and network checks in verify decide whether a request
	 * starts here.
	 */
	public void goRecord(View view){
		if(verify()){
			doRecord();
		}
	}

	private void doRecord() {

		// Each call builds a new task, so mNetError starts false for every request.
		new AsyncTask<String, Integer, VerifyCode>() {

			private boolean mNetError = false;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The button stays disabled until onPostExecute, which stops a second request
				// starting while one is in flight.
				mGoRecordBtn.setEnabled(false);
				mGoRecordBtn.setClickable(false);
			}

			@Override
			protected VerifyCode doInBackground(String... params) {
				// With no verify URL the task returns null without a request, and verifyCode shows
				// the key-error toast.
				if(StringUtils.getInstance().isNullOrEmpty(mVerifyUrl)){
					return null;
				}
				
				try {
					// The key is appended straight after mVerifyUrl with no separator, followed by
					// an installversion parameter taken from the app version.
					String url = mVerifyUrl+mKey+"&installversion="+mAppVersion;
					String result = CustomeHttpClient.sendHttpRequestByHttpClientGet(AlivcLiveRecordVerifyActivity.this, url, null, "");
					if(StringUtils.getInstance().isNullOrEmpty(result)){
						return null;
					}

					VerifyCode code=null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						int statusCode = jsonObject.getInt("code");
						// Code 0 parses the whole reply into VerifyCode with Gson; any other code
						// builds a VerifyCode by hand from just code and message. A parse failure
						// leaves code null, which is reported as a key error, not a network error.
						if(statusCode == 0){
							Gson gson = new Gson();
							code = gson.fromJson(result, new TypeToken<VerifyCode>(){}.getType());
						}
						else {
							code = new VerifyCode();
							code.code = statusCode;
							code.message = jsonObject.getString("message");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return code;
				} catch (Exception e) {
					e.printStackTrace();
					// Only an exception from the request itself, outside the inner parse try, sets
					// the network-error flag.
					mNetError = true;
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(VerifyCode result) {
				mGoRecordBtn.setEnabled(true);
				mGoRecordBtn.setClickable(true);
				
				// The network-error toast replaces the verifyCode handling, so a failed request
				// never also shows the key-error message.
				if(mNetError){
					Toast.makeText(AlivcLiveRecordVerifyActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				verifyCode(result);
			}

		}.execute();
	}

	/**
	 * Outcomes: a null reply shows the key-error toast; a non-zero code shows the server message,
	 * or the key-error toast if that message is empty; code 0 opens the record screen only when
	 * data carries a non-empty livePushUrl.
	 */
	private void verifyCode(VerifyCode code){
		if(code == null){
			Toast.makeText(this, "密钥错误", Toast.LENGTH_SHORT).show();
			return;
		}
		if(code.code !=0){
			if(StringUtils.getInstance().isNullOrEmpty(code.message)){
				Toast.makeText(this, "密钥错误", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, code.message, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if(code.code == 0){
			if(code.data != null && !StringUtils.getInstance().isNullOrEmpty(code.data.livePushUrl)){
				// Passes the chosen resolution index and orientation along with the push URL; the
				// final argument is always 0 here.
				AlivcLiveRecordActivity.forward(this, code.data.livePushUrl, mResolution, mIsLand, 0);
			}
			else {
				Toast.makeText(this, "密钥错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Returns true only on Wi-Fi with a non-empty key. On any other non-empty net type it shows a
	 * confirm dialog and returns false, and the dialog's positive button calls doRecord directly,
	 * so that path skips goRecord.
	 */
	private boolean verify() {
		mKey = mKeyEt.getText().toString().trim();
		if(StringUtils.getInstance().isNullOrEmpty(mKey)){
			Toast.makeText(this, "密钥不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!NetworkUtils.isNetworkAvailable(this)){
			Toast.makeText(this, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		String net = AppConfigUtils.getNet(this);
		if(StringUtils.getInstance().isNullOrEmpty(net)){
			Toast.makeText(this, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		// For example, a net type of "4G" reaches this dialog, while "WIFI" falls through to
		// return true.
		if(!net.equals("WIFI")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您现在正在使用数据网络，是否继续？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doRecord();
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return false;
		}
		
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	
	/**
	 * 开始录制视频界面
	 * 
	 * @param context
	 */
	public static void forward(Context context, String verifyUrl,String version) {
		Intent intent = new Intent(context, AlivcLiveRecordVerifyActivity.class);
		intent.putExtra(INTENT_VERIFY_URL, verifyUrl);
		intent.putExtra(INTENT_VERSION, version);
		context.startActivity(intent);
	}
	
}
