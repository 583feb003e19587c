/*
 * Back cover page of a magazine viewer: a tap toggles the top bar of the host
 * MagshowCheckActivity, and a button starts creating a new magazine. The touch listener counts
 * ACTION_MOVE events between down and up to tell taps from drags. onClick checks the network, then
 * the login state derived from the user record loaded from the DAO (reloaded in onResume), and
 * either starts MagShowCreateActivity or opens the login screen.
 */
package viva.reader.fragment.magshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.MagShowCreateActivity;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.widget.ToastUtils;

public class MagshowBackCoverFragment extends BaseFragment implements View.OnClickListener {

	TextView backcover_create;
	TextView page_num;
	TextView page_total_num;
	ImageView viva_mobile_media, magshow_backcover_logo_imageView;
	private MagshowCheckActivity checkActivity;
	UserInfoModel userInfo;
	View view;
	
	public static MagshowBackCoverFragment getInstance() {
		return new MagshowBackCoverFragment();
	}

	
	
	/**
	 * Gesture state shared across touch events; reset on down, up and cancel so each gesture
	 * starts from zero.
	 */
	Boolean move = false;
	int moves = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_magshow_backcover, container, false);
		if (getActivity() instanceof MagshowCheckActivity) {
			checkActivity = (MagshowCheckActivity) getActivity();
		}
		// A tap (or a very short drag) toggles the top bar
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					move = false;
					moves = 0;

					break;
				case MotionEvent.ACTION_MOVE:
					moves++;
					move = true;

					break;
				case MotionEvent.ACTION_UP:
					if (!move) {

						if (checkActivity.top_bar.getVisibility() == View.GONE) {
							checkActivity.top_bar.setVisibility(View.VISIBLE);
						} else {
							checkActivity.top_bar.setVisibility(View.GONE);
						}
					} else {
						// Small jitter still counts as a tap: an up after 3 move events toggles
						// the bar, while 5 or more leaves it unchanged.
						if (moves < 5) {
							if (checkActivity.top_bar.getVisibility() == View.GONE) {
								checkActivity.top_bar.setVisibility(View.VISIBLE);
							} else {
								checkActivity.top_bar.setVisibility(View.GONE);
							}

						}
					}
					move = false;
					moves = 0;
					break;
				case MotionEvent.ACTION_CANCEL:

					move = false;
					moves = 0;
					break;
				default:
					break;

				}
				// Consuming every event, including down, is what makes the later move and up
				// events arrive at this listener.
				return true;
			}
		});
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		backcover_create = (TextView) view.findViewById(R.id.magshow_backcover_create_newMag);
		viva_mobile_media = (ImageView) view.findViewById(R.id.viva_mobile_media);
		magshow_backcover_logo_imageView = (ImageView) view.findViewById(R.id.magshow_backcover_logo_imageView);
		backcover_create.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		// Reloads the user so that returning from the login screen is reflected before the next
		// click.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		
		super.onResume();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magshow_backcover_create_newMag:
			if (NetworkUtil.isNetConnected(getActivity())){
				Boolean flag  = isLogin();
				if(true == flag){
					PingBackUtil.JsonToString(new PingBackBean("011750001","","01189","01186"), getActivity());
					
					Intent intent = new Intent(getActivity(), MagShowCreateActivity.class);
					// Marks the launch as coming from this check screen via the "FORMCKECK" extra.
					intent.putExtra("FORMCKECK", true);
					startActivity(intent);
					// Clears the shared config flag once the create screen has been started from
					// here.
					if(VivaApplication.config.isFromMaszineShow){
						VivaApplication.config.isFromMaszineShow = false;
					}
				}else{
					loginMethod();
				}
				
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Only user types 2, 3, 4 and 5 count as logged in; a missing user record or any other type
	 * does not.
	 */
	private boolean isLogin(){
		if(userInfo == null){
			return false;
		}
		int userType = userInfo.getUser_type();
		if(userType == 2 || userType == 3 ||userType == 4 || userType == 5){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Checks the login state and the network again before opening the login screen, and shows the
	 * offline toast when there is no connection.
	 */
	private void loginMethod(){
		if(!isLogin()){
			if(NetworkUtil.isNetConnected(getActivity())){
				UserLoginActivityNew.invoke(getActivity());
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
	}
}
