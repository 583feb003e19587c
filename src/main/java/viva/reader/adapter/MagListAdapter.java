/*
 * Shows a user's magazines as list rows with cover, title, issue date and a visibility setting,
 * and sends per-row actions back through a MoreCallback. getView inflates or recycles a row,
 * stores its holder in the shared mHolder field that initStatus then styles, and attaches click
 * handlers that capture the row position. Tapping the visibility area opens a dialog whose choice
 * is reported through setPermission only if it differs from the current status. Tapping the more
 * button opens or dismisses a popup whose share and delete buttons call toShare and toDelete. The
 * dialog and popup are kept in fields, so each new one replaces the reference to the previous one.
 */
package viva.reader.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.bean.magshow.MagshowMagzineItem;
import viva.reader.util.DateUtil;
import viva.reader.util.VivaGeneralUtil;

public class MagListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MagshowMagzineItem> mList;
	
	private MoreCallback moreCallback;
	private Resources r;
	private WindowManager wm;
	
	/**
	 * Choice made in the open permission dialog: 0 until the user picks, then 2 for everyone or 1
	 * for only oneself.
	 */
	int mStatus;
	Dialog dia;
	/**
	 * Holder of the row most recently bound by getView; initStatus writes into it, so it is only
	 * meaningful right after getView sets it.
	 */
	private ViewHolder mHolder;
	/**
	 * Last popup created by showMorePopwindow; the more button checks it to decide between
	 * dismissing and showing.
	 */
	private PopupWindow popupWindow;

	public MagListAdapter(Context mContext, ArrayList<MagshowMagzineItem> mList, MoreCallback moreCallback){
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.moreCallback = moreCallback;
		
		r = this.mContext.getResources();
		// Used to read the screen height when deciding whether the popup fits below its anchor.
		wm = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		
		if (v == null) {
			mHolder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.item_magshow_list, null);
			
			mHolder.magIcon = (ImageView)v.findViewById(R.id.img_magshow_cover);
			mHolder.magName = (TextView)v.findViewById(R.id.txt_magshow_name);
			mHolder.magCreateTime = (TextView)v.findViewById(R.id.txt_magshow_createtime);
			mHolder.magStatusContainer = (LinearLayout)v.findViewById(R.id.magshow_permission_container);
			mHolder.magStatus = (TextView)v.findViewById(R.id.txt_magshow_permission);
			mHolder.permissionIcon = (ImageView)v.findViewById(R.id.txt_magshow_permission_icon);
			mHolder.magBtnMore = (TextView)v.findViewById(R.id.txt_magshow_more);
			
			v.setTag(mHolder);
			// Tells the host whether this row was newly inflated (false) or recycled (true).
			moreCallback.changePopPosition(false);
		} else {
			mHolder = (ViewHolder)v.getTag();
			moreCallback.changePopPosition(true);
		}
		
		final MagshowMagzineItem entity = mList.get(position);
		String url = entity.getmLogoUrl();
		String name = entity.getmMagTitle();
		final int status = entity.getmMagStatus();
		
		// Must follow the holder assignment above, because initStatus styles mHolder.
		initStatus(status);
		
		// The issue date is formatted by DateUtil and followed by a fixed one-character suffix.
		mHolder.magCreateTime.setText(DateUtil.parserFeedBackTimeLongToMD(entity.getmMagDate()) + "刊");
		mHolder.magName.setText(name);
		// The placeholder drawable follows the night-mode setting at bind time.
		int res = true==VivaApplication.config.isNightMode() ? 
					R.drawable.night_default_loading_internest : R.drawable.day_default_loading_internest;
		VivaGeneralUtil.downloadImageWithScaleType(mContext, mHolder.magIcon, url, res, false,true);
		
		mHolder.magStatusContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Position and status are captured at bind time, so the dialog compares against
				// the status this row showed when it was bound.
				showPermissionSettingDialog(position, status);
			}
		});
		
		mHolder.magBtnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A second tap on a more button while the popup is showing dismisses it instead of
				// opening another.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					showMorePopwindow(v, position);
				}

			}
		});
		
		return v;
	}

	// status 2: visible to everyone, status 1: visible only to oneself
	private void initStatus(int status){
		// Any status other than 1 or 2 leaves the icon and text as the recycled row last had them.
		if (status == 2) {
			if(VivaApplication.config.isNightMode()){
				mHolder.permissionIcon.setImageResource(R.drawable.txt_magshow_permission_open_select_night);
			}else{
				mHolder.permissionIcon.setImageResource(R.drawable.txt_magshow_permission_open_select);
			}
			mHolder.magStatus.setText("所有人可见");
		} else if (status == 1) {
			if(VivaApplication.config.isNightMode()){
				mHolder.permissionIcon.setImageResource(R.drawable.txt_magshow_permission_select_night);
			}else{
				mHolder.permissionIcon.setImageResource(R.drawable.txt_magshow_permission_select);
			}
			mHolder.magStatus.setText("仅自己可见");
		}
	}
	
	private void showPermissionSettingDialog(final int mPosition, final int status){
		  if (dia != null) {
	            dia = null;
	        }
	        // API level 11 and later get the Holo dialog theme without an action bar; older
	        // devices use the default dialog theme.
	        if (Build.VERSION.SDK_INT >= 11) {
	            dia = new Dialog(mContext, android.R.style.Theme_Holo_Dialog_NoActionBar);
	        } else {
	            dia = new Dialog(mContext);
	        }

	        LayoutInflater inflater = LayoutInflater.from(mContext);
	        View root = inflater.inflate(R.layout.magshow_resite_photo, null);
	        dia.setContentView(root);
	        dia.setCanceledOnTouchOutside(true);
	        dia.setCancelable(true);
	        
	        TextView dialog_text = (TextView) root.findViewById(R.id.magshow_resit_photo_tv);
	        TextView agree_button = (TextView) root.findViewById(R.id.agree_button);
	        TextView no_button = (TextView) root.findViewById(R.id.no_button);
	        final Button openButton = (Button) root.findViewById(R.id.magshow_resit_photo_one_radio);
	        final Button openNoButton = (Button) root.findViewById(R.id.magshow_resit_photo_two_radio);
	        final TextView openText = (TextView) root.findViewById(R.id.magshow_resit_photo_one_text);
	        final TextView openNoText = (TextView) root.findViewById(R.id.magshow_resit_photo_two_text);
	        
	        if(VivaApplication.config.isNightMode()){
	        	root.setBackgroundResource(R.drawable.me_round_corner_night);
	        	dialog_text.setTextColor(mContext.getResources().getColor(R.color.color_f3f3f3));
	        	openText.setTextColor(mContext.getResources().getColor(R.color.templatesubtitle_color_day));
	        	openNoText.setTextColor(mContext.getResources().getColor(R.color.templatesubtitle_color_day));
	        	openText.setBackgroundResource(R.color.me_person_info_night_normal);
	        	openNoText.setBackgroundResource(R.color.me_person_info_night_normal);
	        	agree_button.setBackgroundResource(R.drawable.me_person_info_night);
	        	no_button.setBackgroundResource(R.drawable.me_person_info_night);
	        }
	        
	        if (status == 2) {
	   		 	openButton.setSelected(true);
		        openNoButton.setSelected(false);
	        } else if (status == 1) {
	        	openButton.setSelected(false);
		        openNoButton.setSelected(true);
	        }
	        // Resetting to 0 means confirming without picking an option changes nothing.
	        mStatus = 0;
	        
	        dialog_text.setText(R.string.magshow_permission_setting_values);
	        openText.setText(R.string.magshow_permission_setting_open_values);
	        openNoText.setText(R.string.magshow_permission_setting_open_no_values);
	        
	        // Each radio button and its label share the same behaviour, so tapping either one
	        // selects the same option.
	        openButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	openButton.setSelected(true);
	            	openNoButton.setSelected(false);
	            	mStatus = 2;
	            }
	        });
	        openText.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	openButton.setSelected(true);
	            	openNoButton.setSelected(false);
	            	mStatus = 2;
	            }
	        });
	        
	        openNoButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                openButton.setSelected(false);
	                openNoButton.setSelected(true);
	                mStatus = 1;
	            }
	        });
	        openNoText.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                openButton.setSelected(false);
	                openNoButton.setSelected(true);
	                mStatus = 1;
	            }
	        });
	        
	        
	        agree_button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The dismiss goes through the dia field, which refers to the dialog created
	            	// by the latest call.
	            	dia.dismiss();
		            // setPermission fires only for a real change. For example, with status 2,
		            // picking the second option sets mStatus to 1 and reports (position, 1), while
		            // picking the first leaves mStatus at 2 and nothing is sent.
		            if (mStatus != 0 && mStatus != status) {
		            	moreCallback.setPermission(mPosition, mStatus);
					}
	            }
	        });
	        no_button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dia.dismiss();
	            }
	        });

	        dia.show(); 
	        
	}
	
	private void showMorePopwindow(View anchor, final int pos){
		
		View popView = LayoutInflater.from(mContext).inflate(R.layout.view_popwindow_magshow, null);
		
        if (popupWindow != null) {
        	popupWindow = null;
        } 
        
        if(VivaApplication.config.isNightMode()){
        	LinearLayout lay = (LinearLayout)popView.findViewById(R.id.view_pop_magshow_lay);
        	lay.setBackgroundResource(R.drawable.me_round_corner_night);
        }
        // Popup size and right-edge margin come from dimension resources, truncated to whole
        // pixels.
        int width = (int)r.getDimension(R.dimen.magshow_btnmore_width);
        int height = (int)r.getDimension(R.dimen.magshow_btnmore_height);
        int margin = (int)r.getDimension(R.dimen.magshow_btnmore_margin);
        popupWindow = new PopupWindow(popView, width, height);
        // Being focusable and outside-touchable with a background drawable lets a touch outside
        // the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        
        TextView btnShare = (TextView)popView.findViewById(R.id.view_pop_magshow_share);
        TextView btnDelete = (TextView)popView.findViewById(R.id.view_pop_magshow_delete);
        
        
        if(VivaApplication.config.isNightMode()){
        	btnShare.setBackgroundResource(R.drawable.me_person_info_night);
        	btnDelete.setBackgroundResource(R.drawable.me_person_info_night);
        	btnShare.setTextColor(mContext.getResources().getColor(R.color.color_f3f3f3));
        	btnDelete.setTextColor(mContext.getResources().getColor(R.color.color_f3f3f3));
        }

        // show below the anchor if there is room, otherwise above it
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int btnMorey = location[1] + anchor.getHeight();
        int remainingH = wm.getDefaultDisplay().getHeight() - btnMorey;
        // With a 1920-pixel screen and an anchor whose top is at 1700 and whose height is 60,
        // btnMorey is 1760 and 160 pixels remain. A popup 200 high then opens at y 1500, above the
        // anchor.
        if (remainingH > height) {
            // With TOP and RIGHT gravity, x is measured from the right edge, so the popup sits
            // margin pixels in from the right.
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, margin, btnMorey);
		} else {
			popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, margin, location[1]-height);
		}
        
        btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before the popup is dismissed.
				moreCallback.toShare(pos);
	            popupWindow.dismiss();
			}
		});
        
        btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreCallback.toDelete(pos);
	            popupWindow.dismiss();
			}
		});
	}
	
	public class ViewHolder {
		public ImageView magIcon;
		public TextView magName;
		public TextView magCreateTime;
		public LinearLayout magStatusContainer;
		public TextView magStatus;
		public ImageView permissionIcon;
		public TextView magBtnMore;
	}
	
	/**
	 * Implemented by the host, which performs sharing, deletion and permission changes for the
	 * given row position; changePopPosition receives whether getView recycled a row.
	 */
	public interface MoreCallback {
		public void changePopPosition(boolean bool);
		
		public void toShare(int position);
		
		public void toDelete(int position);
		
		public void setPermission(int position, int permission);
	}
}
