/*
 * Shows a topic block as three side-by-side cells, each with an image and subtitle, and opens the
 * tapped item. Once inflation finishes outside the layout editor, it looks up the cells and
 * registers itself as their click listener. getData(Object, int, int) fills the cells from the
 * block's first three items. onClick passes the matching item, the stored position and the block's
 * link URL to TopicItemClickUtil, then sends a pingback. Clicks need getData to have run first,
 * because mData is read there.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.SelfMediaActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;

public class TempLate20005 extends LinearLayout implements TopicFragmentData, View.OnClickListener {


	private int position;
	private TopicBlock mData;
	private ImageView template20005_img_left;
	private TextView template20005_text_left;
	private ImageView template20005_img_center;
	private TextView template20005_text_center;
	private ImageView template20005_img_right;
	private TextView template20005_text_right;

	private RelativeLayout left;
	private RelativeLayout center;

	private RelativeLayout right;

	private TopicItem itemLeft;

	private TopicItem itemCenter;

	private TopicItem itemRight;

	public TempLate20005(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TempLate20005(Context context) {
		super(context);
	}

	public void autoLoad_template20005() {
		template20005_img_left = (ImageView) findViewById(R.id.template20005_img_left);
		template20005_text_left = (TextView) findViewById(R.id.template20005_text_left);
		template20005_img_center = (ImageView) findViewById(R.id.template20005_img_center);
		template20005_text_center = (TextView) findViewById(R.id.template20005_text_center);
		template20005_img_right = (ImageView) findViewById(R.id.template20005_img_right);
		template20005_text_right = (TextView) findViewById(R.id.template20005_text_right);

		left = (RelativeLayout) findViewById(R.id.template20005_relativelayout_left);
		center = (RelativeLayout) findViewById(R.id.template20005_relativelayout_center);
		right = (RelativeLayout) findViewById(R.id.template20005_relativelayout_right);

		left.setOnClickListener(this);
		center.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the view is drawn as it is, without looking up children or
		// registering listeners.
		if (this.isInEditMode()) {
			return;
		}
		autoLoad_template20005();
	}

	@Override
	public void getData(Object obj, int type, int position) {
		// Anything that is not a TopicBlock, or a view without a context, leaves the cells and
		// stored block untouched.
		if (obj == null) {
			return;
		}
		if (!(obj instanceof TopicBlock)) {
			return;
		}
		if (getContext() == null) {
			return;
		}

		mData = (TopicBlock) obj;
		this.position = position;
		final ArrayList<TopicItem> data = mData.getTopicItems();
		// Only indexes 0 to 2 are used, so extra items are ignored. With fewer than three items,
		// the remaining cells and their stored items keep whatever they held before.
		for (int i = 0; i < data.size(); i++) {
			if(i == 0){
				itemLeft = data.get(i);
				template20005_text_left.setText(itemLeft.getSubtitle());
				// Images load through the application context rather than this view's context.
				VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), template20005_img_left, itemLeft.getImg(), 0,false);
			} else if(i == 1){
				itemCenter = data.get(i);
				template20005_text_center.setText(itemCenter.getSubtitle());
				VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), template20005_img_center, itemCenter.getImg(), 0,false);
			} else if(i == 2){
				itemRight = data.get(i);
				template20005_text_right.setText(itemRight.getSubtitle());
				VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), template20005_img_right, itemRight.getImg(), 0,false);
			}
		}
	}

	/**
	 * This template ignores the scroll-state variant; only the positional getData fills it.
	 */
	@Override
	public void getData(Object obj, ArticleCommentBar bar, XListView lv, int first, int visiblecount, boolean scrolling,
						int totalItemCount, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.template20005_relativelayout_center:
			TopicItemClickUtil.onFocusClick(itemCenter, getContext(), position,false, mData.getLinkUrl());
			pingBack(itemCenter, v.getId());
			break;
		case R.id.template20005_relativelayout_left:
			TopicItemClickUtil.onFocusClick(itemLeft, getContext(), position,false, mData.getLinkUrl());
			pingBack(itemLeft, v.getId());
			break;
		case R.id.template20005_relativelayout_right:
			TopicItemClickUtil.onFocusClick(itemRight, getContext(), position,false, mData.getLinkUrl());
			pingBack(itemRight, v.getId());
			break;
		default:
			break;
		}
	}

	private void pingBack(TopicItem item,int id){
		// A cell whose item was never set sends no pingback, although the click was already
		// forwarded to TopicItemClickUtil.
		if (item == null) {
			return;
		}
		String code = "";
		String column = "";
		PingBackExtra pb = new PingBackExtra();
		// Each cell has its own event code; an unknown id leaves the code empty.
		switch (id){
			case R.id.template20005_relativelayout_center:
				code = "011070018";
				break;
			case R.id.template20005_relativelayout_left:
				code = "011070017";
				break;
			case R.id.template20005_relativelayout_right:
				code = "011070019";
				break;
			default:break;
		}

		int action = item.getAction();

		// The column follows the item's action. Action 13 with stype id 8 gives 01136, and action
		// 0 gives 01129 except inside SelfMediaActivity. Actions 104 and 6 share one value, and
		// unlisted actions leave the column empty.
		switch (action){
			case 0:
				if (!(getContext() instanceof SelfMediaActivity)) {
					column = "01129";
				}
				break;
			case 1:
				column = "";
				break;
			case 5:
				column = "01162";
				break;
			case 13:
				switch (item.getStypeid()) {
					case 2:
						column = "01137";
						break;
					case 8:
						column = "01136";
						break;
					default:
						break;
				}
				break;
			case 15:
				column = "01139";
				break;
			case 105:
				column = "01118";
				break;
			case 101:
				column = "01121";
				break;
			case 104:
			case 6:
				column = "01135";
				break;
			case 102:
				column = "01125";
				break;
			default:
				break;
		}

		// The extra records the clicked cell's resource id as a decimal string.
		pb.setMap("e33", id+"");

		PingBackBean pbb = new PingBackBean(code,"","",column);
		pbb.setJsonBeanExtra(pb);
		PingBackUtil.JsonToString(pbb,getContext());
	}
}
