/*
 * Lists four fixed magazine templates and, when one is picked, records the choice and moves on to
 * PhotoFolderFragment. initView wires the back button, which finishes the host activity, then
 * posts a Runnable delayed by 50 ms that builds a SimpleAdapter from getTempListData and registers
 * the item click listener, so rows appear and become clickable only after that delay. onItemClick
 * sends a ping-back carrying the 1-based position, stores the same number as the template style,
 * and replaces the content of fragment_container through AppUtil.
 */
package viva.reader.fragment.magshow;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.SharedPreferencesUtil;

public class MagShowTemplateListFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{

	private ListView mTempListView;
	private Button mBtnBack;
	private SimpleAdapter mAdapter;
	private ArrayList<HashMap<String,Object>> mTempList;
	private int screenWidth;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_templist, null);
		// Kept for the view binder, which sizes template images to the screen width.
		screenWidth = DeviceUtil.getScreenWidth(getActivity());
		initView(view);
		return view;
	}

	private void initView(View parentView){
		mBtnBack = (Button) parentView.findViewById(R.id.back);
		mBtnBack.setText("选择模板");
		mBtnBack.setOnClickListener(this);
		mTempListView = (ListView) parentView.findViewById(R.id.templist);
		
		// Created on the UI thread, so the delayed adapter setup also runs on the UI thread and
		// may touch the list view.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The key array maps "bg", "temp_name" and "tips" to the image, title and tip
				// views of each row, in that order.
				mAdapter = new SimpleAdapter(getActivity(),getTempListData(),
						R.layout.item_magshow_templist, 
						new String[] {"bg","temp_name","tips", },
				        new int[] {R.id.temp_bg,
						R.id.temp_name,
						R.id.temp_tips});
				mAdapter.setViewBinder(new SimpleAdapter.ViewBinder(){

					public boolean setViewValue(View view, Object data,String textRepresentation) {
						
						// Only Bitmap data reaches this branch; the entries built here hold
						// Integer drawable ids, which fall through to SimpleAdapter's default
						// image binding when false is returned.
						if( (view instanceof ImageView) & data instanceof Bitmap) {

							ImageView imageView=(ImageView) view;
							Bitmap bmp=(Bitmap) data;
							imageView.getLayoutParams().width = screenWidth;
							imageView.getLayoutParams().height =  screenWidth*0;
							imageView.setImageBitmap(bmp);
							return true;
						}
						return false;
					}

				});
				mTempListView.setAdapter(mAdapter);
				mTempListView.setOnItemClickListener(MagShowTemplateListFragment.this);
			}
		},50);
		
		
	}
	
	/**
	 * Builds a new list on every call and keeps it in mTempList; row order here is the order whose
	 * 1-based position becomes the stored style.
	 */
	private ArrayList<HashMap<String, Object>> getTempListData(){
		mTempList = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> map1 = new HashMap<String, Object>();
		addTempListData(mTempList,map1,R.drawable.bg_magshow_tourism,"旅游杂志","7 Photos for 6 Pages");
		map1 = new HashMap<String, Object>();
		addTempListData(mTempList,map1,R.drawable.bg_magshow_food,"美食杂志","7 Photos for 6 Pages");
		map1 = new HashMap<String, Object>();
		addTempListData(mTempList,map1,R.drawable.bg_magshow_children,"亲子杂志","7 Photos for 6 Pages");
		map1 = new HashMap<String, Object>();
		addTempListData(mTempList,map1,R.drawable.bg_magshow_photos,"自拍杂志","7 Photos for 6 Pages");
		return mTempList;
	}
	
	/**
	 * The keys written here must match the key array passed to the adapter, or the row views stay
	 * empty.
	 */
	private void addTempListData(ArrayList<HashMap<String, Object>> list, HashMap<String, Object> map, int pic,String name,String tip){
		map.put("bg", pic);
	    map.put("temp_name", name);
	    map.put("tips", tip);
	    list.add(map);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		PingBackBean pb = new PingBackBean("011750002", "", "01186", "");
		PingBackExtra pbex = new PingBackExtra();
		// Sends the 1-based position as a string, so the third row is reported as "3".
		pbex.setMap("e85", position+1+"");
		pb.setJsonBeanExtra(pbex);
		PingBackUtil.JsonToString(pb,getActivity());
		PhotoFolderFragment f = new PhotoFolderFragment();
		// Template styles are stored 1-based
		SharedPreferencesUtil.setMagshowTempStyle(getActivity(), position+1);
		AppUtil.replaceFrament(R.id.fragment_container, getActivity().getSupportFragmentManager(), f, true);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			getActivity().finish();
		}
	}
}
