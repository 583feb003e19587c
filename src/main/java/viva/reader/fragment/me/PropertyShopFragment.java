/*
 * Lets a logged-in user preview, buy and wear priced items drawn over their avatar in an upper and
 * a middle slot, paying with the gold balance stored in the local user row. init reads the user
 * row through getPersonInfo, which fills the worn items and previews them with setMiter, then
 * getPropertyItems fetches the owned and unowned lists from the server and marks the worn ones.
 * mTryingMiter holds what is previewed per slot, and setMiter, cancelItem and the purchase
 * callback keep it, the preview views and the adapter lists in step. Leaving the screen goes
 * through showBackDialog, which writes the chosen items to the user row and sends a wear request
 * for owned items only. After a login started from the buy button, onResume clears the state and
 * reloads it through syncUserInfo.
 */
package viva.reader.fragment.me;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.doctoronline.modules.AskDoctorNativeModule;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.PropertyItemBean;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.JsonDataParser;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.ToastUtils;

public class PropertyShopFragment extends BaseFragment implements View.OnClickListener
{
	private static final String TAG = "PropertyShopFragment";
	/**
	 * Static, so the expanded or collapsed state of list groups 0 and 1 outlives this fragment and
	 * is reapplied by the next instance's init.
	 */
	private static boolean isGroupOneOpen = true;
	private static boolean isGroupTwoOpen = true;

	private View                 mLayout;
	private PropertyShopAdapter  mAdapter;
	private ExpandableListView   elListView;
	private TextView             tvUpperMiterName;
	private TextView             tvMiddleMilterName;
	private TextView             tvTotalGold;
	private RelativeLayout       rlMiterBuy;
	private TextView             tvPersonGold;
	private TextView             tvCancelProperty;
	private ImageView            ivUpperMilter;
	private ImageView            ivMiddleMilter;
	private ImageView            ivHeadImage;
	private CircleProgressBar    mCircleExp;
	/**
	 * Keys of mTryingMiter; setMiter puts items of type 1 under MITER_UPPER and any other type
	 * under MITER_MIDDLE.
	 */
	private final String         MITER_UPPER = "miter_upper";
	private final String         MITER_MIDDLE = "miter_middle";
	private Dialog               mBackPrompt;

	/**
	 * Purchase reply code that, like -4602 and -4603, makes the buy callback return without any
	 * message.
	 */
	private final String         BUY_ERROR_CODE = "-4601";
	/**
	 * At most one previewed item per slot; it may be owned (isBought) or still for sale, and only
	 * unowned entries are priced or bought.
	 */
	private HashMap<String, PropertyItemBean>       mTryingMiter = new HashMap<String, PropertyItemBean>();
	/**
	 * Gold balance read from the user row and replaced by the server's new balance after a
	 * purchase; the buy button compares the preview total against it.
	 */
	private int                  mPersonGold = 0;
	private int                  mPersonExp = 0;

	/**
	 * Night-mode colors for the leave-confirmation dialog built in showBackDialog.
	 */
	private final String mBackBGColor = "#444444";
	private final String mBackTitleColor = "#999999";
	private final String mBackContentColor = "#f3f3f3";
	private final String mBtnBgColor = "#4e4e4e";

	/**
	 * Items currently worn, built from the user row by getPersonInfo; parsePropertyFromData and
	 * showBackDialog compare their ids with the list and the preview.
	 */
	private PropertyItemBean    wearedUpperItem = null;
	private PropertyItemBean    wearedMiddleItem = null;
	/**
	 * Items sent in the last purchase request; the success callback moves them from mBuyItems to
	 * the front of mBoughtItems.
	 */
	private PropertyItemBean    buyingUpperItem = null;
	private PropertyItemBean    buyingMiddleItem = null;
	/**
	 * Set when the buy button opens the login screen, so the next onResume knows to reload the
	 * user and the lists.
	 */
	private boolean isChangeLogin = false;

	private int mUserType = 0;

	private MeHandleFragmentActivity meActivity = null;

	/**
	 * Fields rather than locals because the dialog's continue listener reads them after
	 * showBackDialog has returned; the buy branch of onClick declares locals of the same names
	 * that do not touch these.
	 */
	private int upperId;
	private int middleId;

	/**
	 * True from the moment a purchase request is about to be sent until its callback starts; while
	 * set, cancel and buy only show a tip.
	 */
	private boolean isMitersInBuying = false;

	/**
	 * Owned and unowned items shown by the adapter; parsePropertyFromData refills both from the
	 * server reply.
	 */
	private List<PropertyItemBean>               mBoughtItems = new ArrayList<PropertyItemBean>();
	private List<PropertyItemBean>               mBuyItems = new ArrayList<PropertyItemBean>();


	public static PropertyShopFragment newInstance()
	{
		PropertyShopFragment fragment = new PropertyShopFragment();
		return fragment;
	}

	/**
	 * The host activity must be a MeHandleFragmentActivity, since its tip method is used for most
	 * server messages.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
		mBackPrompt = null;


		meActivity = (MeHandleFragmentActivity) getActivity();

		isMitersInBuying = false;

		return init();
	}

	/**
	 * Resets only after a login started from the buy button has succeeded; the back button is
	 * re-enabled on every resume because onClick disables it before the leave dialog.
	 */
	@Override
	public void onResume()
	{
		mLayout.findViewById(R.id.me_property_back).setEnabled(true);
		if (isChangeLogin) {
			isChangeLogin = false;

			if (isLogin()) {
				mTryingMiter.clear();

				rlMiterBuy.setVisibility(View.INVISIBLE);
				tvCancelProperty.setVisibility(View.INVISIBLE);
				tvUpperMiterName.setVisibility(View.INVISIBLE);
				tvMiddleMilterName.setVisibility(View.INVISIBLE);
				tvTotalGold.setText("");
				ivUpperMilter.setVisibility(View.INVISIBLE);
				ivMiddleMilter.setVisibility(View.INVISIBLE);

				// Both lists are emptied before the reload, so the old user's items are not shown
				// while syncUserInfo runs.
				mBoughtItems.clear();
				mBuyItems.clear();

				mAdapter.notifyDataSetChanged();

				syncUserInfo();
			}
		}

		super.onResume();
	}

	/**
	 * Inflates the layout, wires the listeners and adapter, then loads the user and the item
	 * lists; the adapter has to exist before getPersonInfo, because setMiter calls
	 * notifyDataSetChanged on it.
	 */
	private View init()
	{
		mLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_property_shop, null);

		rlMiterBuy = (RelativeLayout) mLayout.findViewById(R.id.me_property_buy);

		tvTotalGold = (TextView) mLayout.findViewById(R.id.me_property_total_gold);
		tvCancelProperty = (TextView) mLayout.findViewById(R.id.me_property_cancel);
		tvCancelProperty.setOnClickListener(this);
		tvUpperMiterName = (TextView) mLayout.findViewById(R.id.me_property_upper_miter_name);
		tvMiddleMilterName = (TextView) mLayout.findViewById(R.id.me_property_middle_miter_name);
		ivUpperMilter = (ImageView) mLayout.findViewById(R.id.me_layout_new_header_upper_miter);
		ivMiddleMilter = (ImageView) mLayout.findViewById(R.id.me_layout_new_header_middle_milter);
		tvPersonGold = (TextView) mLayout.findViewById(R.id.me_layout_person_gold_number);

		ivHeadImage = (ImageView) mLayout.findViewById(R.id.me_layout_new_header_image);
		mCircleExp = (CircleProgressBar) mLayout.findViewById(R.id.me_layout_new_header_experience);
		CircleProgressBar mCriBlack = (CircleProgressBar) mLayout.findViewById(R.id.me_layout_black_circle);
		mCriBlack.setSignleColor(true, 0x333333);

		elListView = (ExpandableListView) mLayout.findViewById(R.id.me_property_lv);
		// Only flips the stored flag for the clicked group; returning false leaves the actual
		// expand or collapse to the list view.
		elListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				if (0 == groupPosition) {
					if (isGroupOneOpen) {
						isGroupOneOpen = false;
					} else {
						isGroupOneOpen = true;
					}
				}
				if (1 == groupPosition) {
					if (isGroupTwoOpen) {
						isGroupTwoOpen = false;
					} else {
						isGroupTwoOpen = true;
					}
				}
				return false;
			}
		});
		mAdapter = new PropertyShopAdapter(getActivity(), PropertyShopFragment.this);
		elListView.setAdapter(mAdapter);
		if (isGroupOneOpen) {
			elListView.expandGroup(0);
		}
		if (isGroupTwoOpen) {
			elListView.expandGroup(1);
		}

		rlMiterBuy.setVisibility(View.INVISIBLE);
		tvCancelProperty.setVisibility(View.INVISIBLE);
		tvUpperMiterName.setVisibility(View.INVISIBLE);
		tvMiddleMilterName.setVisibility(View.INVISIBLE);

		mLayout.findViewById(R.id.me_property_back).setEnabled(true);
		mLayout.findViewById(R.id.me_property_back).setClickable(true);
		mLayout.findViewById(R.id.me_property_back).setFocusable(true);

		mLayout.findViewById(R.id.me_property_back).setOnClickListener(PropertyShopFragment.this);
		mLayout.findViewById(R.id.me_property_buy).setOnClickListener(PropertyShopFragment.this);

		// The user row is read before the lists are requested, so the worn items are known when
		// the reply marks which owned items are selected.
		getPersonInfo();
		getPropertyItems();

		// Loads the avatar a second time through the user DAO, independent of the cursor read in
		// getPersonInfo.
		UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		if (null != userInfoModel) {
			String headImageUrl = userInfoModel.getUser_image();
			VivaGeneralUtil.downloadImageStet(getActivity(), ivHeadImage, headImageUrl, 0, true, 0, null);
		}

		if (VivaApplication.config.isNightMode()) {
			elListView.setBackgroundColor(Color.parseColor("#383838"));
		} else {
			elListView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}

		return mLayout;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			// Clearing the preview is refused while a purchase is pending, because the purchase
			// callback still uses buyingUpperItem and buyingMiddleItem.
			case R.id.me_property_cancel:
				if (isMitersInBuying) {
					meActivity.showTipMessage(R.string.error_me_shop_in_buying);
					return;
				}

				cancelItem();
				break;
			case R.id.me_property_back:
				// Disabled so repeated taps cannot open several leave dialogs; the dialog's cancel
				// button and onResume enable it again.
				mLayout.findViewById(R.id.me_property_back).setEnabled(false);

				showBackDialog();
				break;
			case R.id.me_property_buy:
				if (!NetworkUtil.isNetConnected(getActivity())) {
					ToastUtils.instance().showTextToast(R.string.me_no_network);
					return;
				}

				// Without a login, a ping-back event is sent and the login screen opens;
				// isChangeLogin makes onResume reload everything when the user returns.
				if (!isLogin()) {
					PingBackBean pingBackBean = new PingBackBean("011090003", "", "01109", "01101");
					PingBackUtil.JsonToString(pingBackBean,getActivity());

					if (NetworkUtil.isNetConnected(getActivity())){
						isChangeLogin = true;
						UserLoginActivityNew.invoke(getActivity());
					} else {
						ToastUtils.instance().showTextToast(R.string.network_not_available);
					}
					return;
				}

				if (isMitersInBuying) {
					meActivity.showTipMessage(R.string.error_me_shop_in_buying);
					return;
				}

				int upperId = 0;
				int middleId = 0;
				int sumGold = 0;

				// Only unowned previewed items are summed and bought. Example: upper priced 30 and
				// unowned, middle already owned, balance 25: sumGold is 30, which is above 25, so
				// only the balance toast is shown and no request is sent.
				buyingUpperItem = null;
				buyingMiddleItem = null;

				PropertyItemBean upperMiter = mTryingMiter.get(MITER_UPPER);
				if (upperMiter != null  && !upperMiter.isBought) {
					upperId = Integer.parseInt(upperMiter.mPropertyId);
					sumGold += Integer.parseInt(upperMiter.mValue);
					buyingUpperItem = upperMiter;
				}

				PropertyItemBean middleMiter = mTryingMiter.get(MITER_MIDDLE);
				if (middleMiter != null  && !middleMiter.isBought) {
					middleId = Integer.parseInt(middleMiter.mPropertyId);
					sumGold += Integer.parseInt(middleMiter.mValue);
					buyingMiddleItem = middleMiter;
				}

				if (sumGold > mPersonGold) {
					ToastUtils.instance().showTextToast(R.string.error_me_property_buy_balance);
					return;
				}

				buyProperty(upperId, middleId);

				break;
		}
	}

	/**
	 * Counts as logged in only when a user row exists and its user_type is 2, 3, 4 or 5; a missing
	 * row or any other type gives false.
	 */
	private boolean isLogin() {
		UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
		if (null == userInfoModel) {
			return false;
		}
		int userType = userInfoModel.getUser_type();
		if (2 == userType || 3 == userType || 4 == userType || 5 == userType)
			return true;

		return false;
	}
	/**
	 * Fills mBoughtItems with ten items of type 0 and mBuyItems with ten of type 1, named miter0
	 * to miter9 with values 0 to 9; ids and image urls are left unset.
	 */
	private void getProperItems()
	{
		for (int i = 0; i < 10; ++i) {
			PropertyItemBean item = new PropertyItemBean();
			item.mName = "miter" + i;
			item.mValue = i + "";
			item.mType = 0;
			mBoughtItems.add(item);
		}

		for (int J = 0; J < 10; ++J) {
			PropertyItemBean item = new PropertyItemBean();
			item.mName = "miter" + J;
			item.mValue = J + "";
			item.mType = 1;
			mBuyItems.add(item);
		}
	}

	/**
	 * Shows a wait dialog and requests the item lists; the callback closes the dialog, parses the
	 * reply into both lists on the callback thread and posts the selection and adapter update to
	 * the main thread.
	 */
	private void getPropertyItems()
	{
		showWaitDialog(R.string.me_property_shop_waiting_notice);
		String url = HttpHelper.URL_PROPERTY_RETRIEVE + HttpReq.buildPublicParams(getActivity(), null,false);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				VivaApplication.config.dismissDialogP();
				if (response.getResponseCode() == 200) {
					        String str = new String(response.getBytes());
					VivaLog.d(TAG, str+"");
					parsePropertyFromData(str);

					// For each owned item already marked as worn, a preview entry with the same id
					// is removed first, because setMiter treats an item with the same id as the
					// current one as a second tap and clears the slot; after the removal setMiter
					// puts the list's own object into the slot instead of the one built from the
					// user row.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							/* 放回到正在购入的头饰*/
							for (PropertyItemBean proItem : mBoughtItems) {
								if (proItem.isSelected) {
									PropertyItemBean upperItem = mTryingMiter.get(MITER_UPPER);
									if (null != upperItem && upperItem.mPropertyId.equals(proItem.mPropertyId)) {
										mTryingMiter.remove(MITER_UPPER);
									} else {
										PropertyItemBean middleItem = mTryingMiter.get(MITER_MIDDLE);
										if (null != middleItem && middleItem.mPropertyId.equals(proItem.mPropertyId)) {
											mTryingMiter.remove(MITER_MIDDLE);
										}
									}

									setMiter(proItem);
								}
							}
							mAdapter.setData(mBoughtItems, mBuyItems);
						}
					});
				} else {
					meActivity.showTipMessage(R.string.error_net);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}

	/**
	 * Buys the given ids, where 0 means nothing for that slot, and asks the server to save them as
	 * worn. Example: upperId 12 and middleId 0 append goodids=12, issave=1 and saveids=12; both 0
	 * return before any request, so isMitersInBuying stays false.
	 */
	private void buyProperty(int upperId, int middleId)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(HttpHelper.URL_PROPERTY_BUY);
		sb.append(HttpReq.buildPublicParams(getActivity(), null,false));

		if (upperId > 0 && middleId > 0) {
			sb.append("&goodids=" + upperId + "," + middleId);
			sb.append("&issave=1");
			sb.append("&saveids=" + upperId + "," + middleId);
		} else if (upperId > 0) {
			sb.append("&goodids=" + upperId);
			sb.append("&issave=1");
			sb.append("&saveids=" + upperId);
		} else if (middleId > 0) {
			sb.append("&goodids=" + middleId);
			sb.append("&issave=1");
			sb.append("&saveids=" + middleId);
		} else {
			return;
		}

		// The user type and login token come from the local user row and are appended only when
		// non-empty.
		String userType = null;
		String loginToken = null;

		Cursor cursor = null;
		try {
			String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null,
					"user_id =?", new String[]{id}, null);
			if (cursor != null && cursor.moveToFirst()) {
				userType = cursor.getString(cursor.getColumnIndex("user_type"));
				loginToken = cursor.getString(cursor.getColumnIndex("login_token"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		isMitersInBuying = true;

		if (!TextUtils.isEmpty(userType)) {
			sb.append("&type=" + userType);
		}
		if (!TextUtils.isEmpty(loginToken)) {
			sb.append("&token=" + loginToken);
		}

		String url = sb.toString();

		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback()
		{
			@Override
			public void OnHttpCallback(VivaHttpResponse response)
			{
				// Cleared first so that every reply, including errors and silent returns, allows
				// another purchase.
				isMitersInBuying = false;
				if (response.getResponseCode() == 200) {
					String str = new String(response.getBytes());
					VivaLog.d(TAG, str+"");
					try {
						JSONObject jsonObject = new JSONObject(str);
						String code = jsonObject.getString("code");
						String data = jsonObject.getString("data");

						if (BUY_ERROR_CODE.equals(code) || "-4602".equals(code) || "-4603".equals(code)) {
							return;
						}

						// Code 0 with data -1 means too little gold and -2 means already owned;
						// any other data is taken as the new gold balance.
						if ("0".equals(code)) {
							if ("-1".equals(data)) {
								meActivity.showTipMessage(R.string.error_me_property_buy_balance);
								return;
							} else if ("-2".equals(data)) {
								meActivity.showTipMessage(R.string.error_me_property_buy_exist);
								return;
							}

							mPersonGold = Integer.parseInt(data);

							// Posted to the main thread because it writes the balance to the user
							// row and then updates views and the adapter lists.
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {

									String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
									ContentValues values = new ContentValues();
									values.put("currency", mPersonGold);
									VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values,
											"user_id =?", new String[]{id});

									SharedPreferencesUtil.setUserInfoUpdateTime(VivaApplication.getInstance().getApplicationContext());
									AskDoctorNativeModule.sendUserInfo();

									// The database update above still runs when the fragment is
									// detached; only the view changes below are skipped.
									if (getActivity() == null)
										return;

									rlMiterBuy.setVisibility(View.INVISIBLE);
									/* 已经购买的头饰放到已经购买列表*/
									if (null != buyingUpperItem && !buyingUpperItem.isBought) {
										buyingUpperItem.isBought = true;
										mBoughtItems.add(0, buyingUpperItem);
										mBuyItems.remove(buyingUpperItem);
									}
									if (null != buyingMiddleItem && !buyingMiddleItem.isBought) {
										buyingMiddleItem.isBought = true;
										mBoughtItems.add(0, buyingMiddleItem);
										mBuyItems.remove(buyingMiddleItem);
									}

									tvPersonGold.setText(mPersonGold + "");
									tvTotalGold.setText("");

									mAdapter.setData(mBoughtItems, mBuyItems);
									mAdapter.notifyDataSetChanged();
									meActivity.showTipMessage(R.string.me_miter_buy_succes);
								}
							});
						} else {
							meActivity.showTipMessage(R.string.me_miter_buy_error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					meActivity.showTipMessage(R.string.error_net);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}

	/**
	 * Sends the ids to wear, with 0 meaning the slot is empty; with both 0 the request carries an
	 * empty goodids value. Unlike buyProperty, nothing is saved locally here.
	 */
	private void wearProperty(int upperId, int middleId)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(HttpHelper.URL_PROPERTY_WEAR);
		sb.append(HttpReq.buildPublicParams(getActivity(), null,false));

		if (upperId > 0 && middleId > 0) {
			sb.append("&goodids=" + upperId + "," + middleId);
		} else if (upperId > 0) {
			sb.append("&goodids=" + upperId);
		} else if (middleId > 0) {
			sb.append("&goodids=" + middleId);
		} else {
			sb.append("&goodids=");
		}

		String userType = null;
		String loginToken = null;

		Cursor cursor = null;
		try {
			String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{id}, null);
			if (cursor != null && cursor.moveToFirst()) {
				userType = cursor.getString(cursor.getColumnIndex("user_type"));
				loginToken = cursor.getString(cursor.getColumnIndex("login_token"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		if (!TextUtils.isEmpty(userType)) {
			sb.append("&type=" + userType);
		}
		if (!TextUtils.isEmpty(loginToken)) {
			sb.append("&token=" + loginToken);
		}

		String url = sb.toString();

		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback()
		{
			@Override
			public void OnHttpCallback(VivaHttpResponse response)
			{
				if (response.getResponseCode() == 200) {
					String str = new String(response.getBytes());
					VivaLog.d(TAG, str+"");
					try {
						JSONObject jsonObject = new JSONObject(str);
						String code = jsonObject.getString("code");
						String data = jsonObject.getString("data");

						// Codes -3604 and -3605, and code 0 with data -2, end the callback without
						// a message; code 0 with data -1 or 0 gives a failure tip, and any other
						// data broadcasts me_refresh_action with me_refresh_all set to 1.
						if ("-3604".equals(code) || "-3605".equals(code)) {
							return;
						}

						if ("0".equals(code)) {
							if ("-2".equals(data)) {
								return;
							}
							if ("-1".equals(data)) {
								meActivity.showTipMessage(R.string.error_me_keep_failure);
							} else if ("0".equals(data)) {
								meActivity.showTipMessage(R.string.error_me_nonown_miter);
							} else {
								Intent intent = new Intent("me_refresh_action");
								intent.putExtra("me_refresh_all", 1);
								VivaApplication.getAppContext().sendBroadcast(intent);
								meActivity.showTipMessage(R.string.me_miter_wear_success);
							}
						} else if (isLogin()){
							meActivity.showTipMessage(R.string.me_miter_wear_success);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					meActivity.showTipMessage(R.string.me_miter_wear_failure);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}

	/**
	 * Clears both lists before parsing, so null data leaves them empty and a JSON error keeps only
	 * the items parsed before it. Prices are read as long, cast to int and stored as text, as in
	 * 45 becoming "45".
	 */
	private void parsePropertyFromData(String data)
	{
		mBoughtItems.clear();
		mBuyItems.clear();
		if (null == data)
			return;

		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONObject retObj = jsonObject.getJSONObject("data");
			JSONArray bought = retObj.getJSONArray("haveGoods");
			for (int i = 0; i < bought.length(); ++i) {
				PropertyItemBean item = new PropertyItemBean();
				JSONObject obj = (JSONObject) bought.get(i);
				item.mName = obj.getString("name");
				item.mValue = (int) obj.getLong("price") + "";
				item.mImageUrl = obj.getString("img");
				item.mType = obj.getInt("type");
				item.mPropertyId = obj.getString("id");
				item.isBought = true;
				/* 设置已经穿着的头饰 */
				if ( null != wearedUpperItem && null != wearedUpperItem.mPropertyId && wearedUpperItem.mPropertyId.equals(item.mPropertyId)) {
					item.isSelected = true;
				} else if (null != wearedMiddleItem && null != wearedMiddleItem.mPropertyId && wearedMiddleItem.mPropertyId.equals(item.mPropertyId)) {
					item.isSelected = true;
				}
				mBoughtItems.add(item);
			}

			JSONArray notBoughts = retObj.getJSONArray("notHaveGoods");
			for (int j = 0; j < notBoughts.length(); ++j) {
				PropertyItemBean item = new PropertyItemBean();
				JSONObject obj = (JSONObject) notBoughts.get(j);
				item.mName = obj.getString("name");
				item.mValue = (int) obj.getLong("price") + "";
				item.mImageUrl = obj.getString("img");
				item.mType = obj.getInt("type");
				item.mPropertyId = obj.getString("id");
				item.isBought = false;
				mBuyItems.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles an item into its slot: type 1 goes to the upper slot and any other type to the
	 * middle. Choosing the item already in the slot empties the slot; choosing another one
	 * replaces it, clears the previous item's selected flag and loads its image. Afterwards the
	 * buy total and the visibility of the buy and cancel views are recomputed.
	 */
	public void setMiter(PropertyItemBean item)
	{
		if (item.mType == 1) {
			PropertyItemBean lastUpperItem = mTryingMiter.get(MITER_UPPER);
			if (null != lastUpperItem) {
				lastUpperItem.isSelected = false;
			}
			mTryingMiter.remove(MITER_UPPER);
			if (null != lastUpperItem && lastUpperItem.mPropertyId.equals(item.mPropertyId)) {
				tvUpperMiterName.setVisibility(View.INVISIBLE);
				ivUpperMilter.setVisibility(View.INVISIBLE);
				item.isSelected = false;
			} else {
				mTryingMiter.put(MITER_UPPER, item);
				tvUpperMiterName.setVisibility(View.VISIBLE);
				tvUpperMiterName.setText(item.mName);
				ivUpperMilter.setVisibility(View.VISIBLE);
				String url = item.mImageUrl;
				VivaGeneralUtil.downloadImageStet(getActivity(), ivUpperMilter, url, 0, false, 0, null);
			}
		} else {
			PropertyItemBean lastMiddleItem = mTryingMiter.get(MITER_MIDDLE);
			if (null != lastMiddleItem) {
				lastMiddleItem.isSelected = false;
			}
			mTryingMiter.remove(MITER_MIDDLE);
			if (null != lastMiddleItem && lastMiddleItem.mPropertyId.equals(item.mPropertyId)) {
				tvMiddleMilterName.setVisibility(View.INVISIBLE);
				ivMiddleMilter.setVisibility(View.INVISIBLE);
				item.isSelected = false;
			} else {
				mTryingMiter.put(MITER_MIDDLE, item);
				tvMiddleMilterName.setVisibility(View.VISIBLE);
				tvMiddleMilterName.setText(item.mName);
				ivMiddleMilter.setVisibility(View.VISIBLE);
				String url = item.mImageUrl;
				VivaGeneralUtil.downloadImageStet(getActivity(), ivMiddleMilter, url, 0, false, 0, null);
			}
		}

		// Only unowned previewed items are priced. Example: upper unowned at 30 and middle unowned
		// at 20 give 50 and show the buy bar; if both are owned the bar is hidden.
		boolean isBuyValue = false;
		int value = 0;
		PropertyItemBean upperItem = mTryingMiter.get(MITER_UPPER);
		if (null != upperItem && !upperItem.isBought) {
			isBuyValue = true;
			value += Integer.parseInt(upperItem.mValue);
		}
		PropertyItemBean middleItem = mTryingMiter.get(MITER_MIDDLE);
		if (null != middleItem && !middleItem.isBought) {
			isBuyValue = true;
			value += Integer.parseInt(middleItem.mValue);
		}
		if (isBuyValue) {
			tvTotalGold.setText(value + "");
			rlMiterBuy.setVisibility(View.VISIBLE);
		} else {
			rlMiterBuy.setVisibility(View.INVISIBLE);
		}

		// The cancel view is visible while either slot holds an item, owned or not.
		if (null == upperItem && null == middleItem) {
			tvCancelProperty.setVisibility(View.INVISIBLE);
		} else {
			tvCancelProperty.setVisibility(View.VISIBLE);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Empties both preview slots and hides their views; the worn items and the user row are left
	 * as they are.
	 */
	private void cancelItem()
	{
		PropertyItemBean lastUpperItem = mTryingMiter.get(MITER_UPPER);
		if (null != lastUpperItem) {
			lastUpperItem.isSelected = false;
		}
		PropertyItemBean lastMiddleItem = mTryingMiter.get(MITER_MIDDLE);
		if (null != lastMiddleItem) {
			lastMiddleItem.isSelected = false;
		}

		mTryingMiter.clear();
		tvTotalGold.setText("");
		tvUpperMiterName.setVisibility(View.INVISIBLE);
		tvMiddleMilterName.setVisibility(View.INVISIBLE);
		rlMiterBuy.setVisibility(View.INVISIBLE);
		tvCancelProperty.setVisibility(View.INVISIBLE);
		ivMiddleMilter.setVisibility(View.INVISIBLE);
		ivUpperMilter.setVisibility(View.INVISIBLE);

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads balance, experience, worn items, avatar and user type from the local row for the
	 * current login id. Any exception, including a missing column, is only printed, leaving the
	 * fields from earlier calls.
	 */
	private void getPersonInfo()
	{
		Cursor cursor = null;
		try {
			String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null,
					"user_id =?", new String[]{id}, null);
			if (cursor != null && cursor.moveToFirst()) {
				mPersonGold = cursor.getInt(cursor.getColumnIndex("currency"));
				mPersonExp = cursor.getInt(cursor.getColumnIndex("exp_scores"));
				tvPersonGold.setText(mPersonGold + "");

				wearedUpperItem = new PropertyItemBean();
				wearedUpperItem.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_up_id"));
				wearedUpperItem.mName = cursor.getString(cursor.getColumnIndex("miter_up_name"));
				wearedUpperItem.mType = cursor.getInt(cursor.getColumnIndex("miter_up_type"));
				wearedUpperItem.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_up_url"));
				// Worn items get price 0 and isBought true, so they never add to the buy total.
				wearedUpperItem.mValue = "0";
				wearedUpperItem.isBought = true;
				wearedUpperItem.isSelected = true;

				wearedMiddleItem = new PropertyItemBean();
				wearedMiddleItem.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_middle_id"));
				wearedMiddleItem.mName = cursor.getString(cursor.getColumnIndex("miter_middle_name"));
				wearedMiddleItem.mType = cursor.getInt(cursor.getColumnIndex("miter_middle_type"));
				wearedMiddleItem.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_middle_url"));
				wearedMiddleItem.mValue = "0";
				wearedMiddleItem.isBought = true;
				wearedMiddleItem.isSelected = true;

				String headImageUrl = cursor.getString(cursor.getColumnIndex("user_image"));
				VivaGeneralUtil.downloadImageStet(getActivity(), ivHeadImage, headImageUrl, 0, true, 0, null);

				mUserType = cursor.getInt(cursor.getColumnIndex("user_type"));
				// A user type above 1 passes false to setCircleProgress and any other type passes
				// true.
				if (mUserType > 1) {
					mCircleExp.setCircleProgress(mPersonExp, false);
				} else {
					mCircleExp.setCircleProgress(mPersonExp, true);
				}


				// A worn item is previewed only when it has an image url; onResume clears
				// mTryingMiter before syncUserInfo leads here, so the slots start empty and
				// setMiter adds rather than toggles.
				if (!TextUtils.isEmpty(wearedUpperItem.mImageUrl)) {
					setMiter(wearedUpperItem);
				}

				if (!TextUtils.isEmpty(wearedMiddleItem.mImageUrl)) {
					setMiter(wearedMiddleItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Decides how to leave the screen. For each slot, the Bought flag is set when the previewed
	 * item is not owned, the id is taken only from an owned item, and the Delete flag is set when
	 * the slot is unchanged, that is it holds the worn item or is empty with nothing worn.
	 */
	public void showBackDialog()
	{
		upperId = 0;
		middleId = 0;
		boolean isUpperBought = false;
		boolean isUpperDelete = false;

		PropertyItemBean upperItem = mTryingMiter.get(MITER_UPPER);
		if (null != upperItem) {
			if (!upperItem.isBought) {
				isUpperBought = true;
			} else {
				upperId = Integer.parseInt(upperItem.mPropertyId);
			}
			if (null != wearedUpperItem && null != wearedUpperItem.mPropertyId && wearedUpperItem.mPropertyId.equals(upperItem.mPropertyId)) {
				isUpperDelete |= true;
			} else {
				isUpperDelete |= false;
			}
		} else {
			if (null != wearedUpperItem && !TextUtils.isEmpty(wearedUpperItem.mImageUrl)) {
				isUpperDelete |= false;
			} else {
				isUpperDelete |= true;
			}
		}

		boolean isMiddleBought = false;
		boolean isMiddleDelete = false;

		PropertyItemBean middleItem = mTryingMiter.get(MITER_MIDDLE);
		if (null != middleItem) {
			if (!middleItem.isBought) {
				isMiddleBought = true;
			} else {
				middleId = Integer.parseInt(middleItem.mPropertyId);
			}
			if (null != wearedMiddleItem && null != wearedMiddleItem.mPropertyId && wearedMiddleItem.mPropertyId.equals(middleItem.mPropertyId)) {
				isMiddleDelete |= true;
			} else {
				isMiddleDelete |= false;
			}
		} else {
			if (null != wearedMiddleItem && !TextUtils.isEmpty(wearedMiddleItem.mImageUrl)) {
				isMiddleDelete |= false;
			} else {
				isMiddleDelete |= true;
			}
		}

		// When both slots are unchanged, the screen is left without saving or sending a wear
		// request; when AppUtil.back returns true the activity is finished as well.
		if (isUpperDelete && isMiddleDelete) {
			if (AppUtil.back(getFragmentManager())) {
				getActivity().finish();
			}
			return;
		}

		// 保存头饰数据到数据库
		saveTableItem(upperItem, middleItem);

		if (null == upperItem && null == middleItem) {
			wearProperty(0, 0);
			if (AppUtil.back(getFragmentManager())) {
				getActivity().finish();
			}
			return;
		}

		// With only owned items in the preview, the wear request is sent and the screen is left
		// without asking.
		if (!isUpperBought && !isMiddleBought) {
			wearProperty(upperId, middleId);
			if (AppUtil.back(getFragmentManager())) {
				getActivity().finish();
			}
			return;
		}

		// At least one previewed item is unowned; continuing sends a wear request with only the
		// owned ids. Example: upper unowned id 9, middle owned id 7 gives upperId 0 and middleId
		// 7, so goodids=7 is sent.
		mBackPrompt = new Dialog(getActivity(), R.style.person_info_dialog);
		mBackPrompt.setContentView(R.layout.me_property_back_dialog);
		if (true == VivaApplication.config.isNightMode()) {
			mBackPrompt.findViewById(R.id.me_miter_back).setBackgroundColor(Color.parseColor(mBackBGColor));
			((TextView)mBackPrompt.findViewById(R.id.me_miter_back_title)).setTextColor(Color.parseColor(mBackTitleColor));
			((TextView)mBackPrompt.findViewById(R.id.me_miter_prompt_one)).setTextColor(Color.parseColor(mBackContentColor));
			((TextView)mBackPrompt.findViewById(R.id.me_miter_prompt_two)).setTextColor(Color.parseColor(mBackContentColor));
		}

		WindowManager.LayoutParams p = mBackPrompt.getWindow().getAttributes();
		// The dialog is as wide as the configured screen width minus 10 and sits at the bottom.
		p.width = VivaApplication.config.getWidth() - 10;
		mBackPrompt.getWindow().setAttributes(p);

		mBackPrompt.findViewById(R.id.me_miter_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != mBackPrompt) {
					mBackPrompt.dismiss();
					mBackPrompt = null;
				}
				// The back button was disabled in onClick, so cancelling must enable it again to
				// allow another attempt.
				mLayout.findViewById(R.id.me_property_back).setEnabled(true);
			}
		});
		mBackPrompt.findViewById(R.id.me_miter_continue).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != mBackPrompt) {
					mBackPrompt.dismiss();
					mBackPrompt = null;
				}
				wearProperty(upperId, middleId);
				if (AppUtil.back(getFragmentManager())) {
					getActivity().finish();
				}

			}
		});

		mBackPrompt.getWindow().setGravity(Gravity.BOTTOM);
		mBackPrompt.setCanceledOnTouchOutside(false);
		mBackPrompt.show();
	}

	/**
	 * Does nothing while offline. A slot is written when it is empty, clearing its columns to
	 * empty text and type 0, or when it holds an owned item; an unowned preview leaves that slot's
	 * stored values as they were. Only the upper write also refreshes the update time and calls
	 * sendUserInfo.
	 */
	private void saveTableItem(PropertyItemBean upperItem , PropertyItemBean middleItem)
	{
		if (!NetworkUtil.isNetConnected(getActivity())) {
			return;
		}
		if (null == upperItem || upperItem.isBought) {
			try {
				ContentValues value = new ContentValues();
				if (null == upperItem) {
					value.put("miter_up_id", "");
					value.put("miter_up_name", "");
					value.put("miter_up_url", "");
					value.put("miter_up_type", 0);
				} else {
					value.put("miter_up_id", upperItem.mPropertyId);
					value.put("miter_up_name", upperItem.mName);
					value.put("miter_up_url", upperItem.mImageUrl);
					value.put("miter_up_type", upperItem.mType);
				}

				String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
				getActivity().getContentResolver().update(VivaDBContract.USER_URI,
						value, "user_id =?", new String[]{id});

				SharedPreferencesUtil.setUserInfoUpdateTime(getActivity());
				AskDoctorNativeModule.sendUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (null == middleItem || middleItem.isBought) {
			try {
				ContentValues value = new ContentValues();
				if (null == middleItem) {
					value.put("miter_middle_id", "");
					value.put("miter_middle_name", "");
					value.put("miter_middle_url", "");
					value.put("miter_middle_type", 0);
				} else {
					value.put("miter_middle_id", middleItem.mPropertyId);
					value.put("miter_middle_name", middleItem.mName);
					value.put("miter_middle_url", middleItem.mImageUrl);
					value.put("miter_middle_type", middleItem.mType);
				}
				String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
				getActivity().getContentResolver().update(VivaDBContract.USER_URI,
						value, "user_id =?", new String[]{id});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showWaitDialog(int wait)
	{
		VivaApplication.config.showDialogP(wait, getActivity());
	}

	/**
	 * Builds the user-info url; thirdname carries the UTF-8 URL-encoded user name, or stays empty
	 * when there is no user row or name.
	 */
	private String getUrl() {
		UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));

		StringBuilder sb = new StringBuilder();
		sb.append(HttpHelper.URL_NEW_USER_INFO);
		sb.append(HttpReq.buildPublicParams(getActivity(), null,false));

		if (null == userInfoModel || TextUtils.isEmpty(userInfoModel.getUser_name())) {
			sb.append("&thirdname=");
		} else {
			try {
				sb.append("&thirdname=" + URLEncoder.encode(userInfoModel.getUser_name(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return sb.toString();
			}
		}

		return sb.toString();
	}

	/**
	 * Requests user info after a login, then rereads the user row and reloads the lists on the
	 * main thread.
	 */
	private void syncUserInfo() {
		showWaitDialog(R.string.me_shop_sync_message);
		String url = getUrl();
		Log.d("info", "请求个人信息getUserInfo---url" + url);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				// A non-200 reply or an empty body only closes the wait dialog.
				VivaApplication.config.dismissDialogP();
				int code = response.getResponseCode();
				if (code == 200) {
					byte[] b = response.getBytes();
					if (b != null && b.length > 0) {
						String content = new String(b);
						Log.d("请求个人信息info", "getUserInfo_content" + content);
						MeUserInfo meUserInfo = new MeUserInfo();
						// The parsed MeUserInfo is not used after this call; the refresh below
						// works from the local user row.
						JsonDataParser.parsePersonInfo(content, meUserInfo);

						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {

								getPersonInfo();

								// The item lists are requested only for a user type above 1, after
								// getPersonInfo has set the worn items they are compared against.
								if (mUserType > 1) {
									getPropertyItems();
								}
							}
						});
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
}
