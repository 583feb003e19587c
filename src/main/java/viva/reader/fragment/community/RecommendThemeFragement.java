/*
 * Shows a grid of recommended background images fetched from the server and hands the one the user
 * taps to the hosting activity. `onCreateView` reads the current background URL from the
 * arguments, wires the views and starts `getAllRecommendImages`. That method sends a GET request,
 * parses the `data` array into a fresh list that begins with a built-in default entry, and posts
 * the result to the main thread. There it replaces `AllImages`, which `ImageGridAdapter` reads for
 * every cell. The tab bar is hidden while this screen is resumed and shown again when its view is
 * destroyed.
 */
package viva.reader.fragment.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.VivaGeneralUtil;

public class RecommendThemeFragement extends BaseFragment implements
		View.OnClickListener {

	private GridView glImageGrid;
	private Button community_back;
	private LinearLayout mLoadingView;
	private LinearLayout mFailedView;
	private TextView mReloadView;
	/**
	 * Shared between the network callback and the adapter; it is only cleared and refilled inside
	 * main-looper posts, and index 0 is always the default entry once a response has arrived.
	 */
	private ArrayList<ImageInfo> AllImages;
	/**
	 * URL of the background in use, taken from the `bg_url` argument; `getView` compares it with
	 * each cell's URL to mark the selected one.
	 */
	private String curBgUrl;
	private ImageGridAdapter gridAdapter;

	/**
	 * One grid cell: `mBgId` is sent to the activity as a string on tap, and `mImageUrl` is both
	 * loaded into the cell and matched against `curBgUrl`.
	 */
	public class ImageInfo {
		public String mImageUrl;
		int mBgId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommendtheme_layout, container, false);
		
		AllImages = new ArrayList<ImageInfo>();
		
		// Requires an arguments bundle; `getArguments()` returns null when none was set, and this
		// line would then throw.
		curBgUrl = getArguments().getString("bg_url");
		community_back = (Button) view.findViewById(R.id.community_back);
		community_back.setOnClickListener(this);
		glImageGrid = (GridView) view.findViewById(R.id.community_gridView);
		
		gridAdapter = new ImageGridAdapter(getActivity());
		glImageGrid.setAdapter(gridAdapter);
		
		mLoadingView = (LinearLayout) view
				.findViewById(R.id.load_progressbar);
		mFailedView = (LinearLayout) view
				.findViewById(R.id.discover_net_error_layout);
		mReloadView = (TextView) view
				.findViewById(R.id.discover_net_error_flush_text);
		mReloadView.setOnClickListener(this);
		
		getAllRecommendImages();
		return view;
	}
	
	@Override
	public void onResume() {

		// Paired with `TabHome.show()` in `onDestroyView` so the tab bar is hidden only while this
		// screen is shown.
		TabHome.hide();
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_back:
			AppUtil.back(getFragmentManager());			
			break;
		case R.id.discover_net_error_flush_text:
			// The reload text inside the error layout simply repeats the whole request.
			getAllRecommendImages();
			break;
		}
	}
		
	@Override
	public void onDestroyView() {
		TabHome.show();
		super.onDestroyView();
	}
	
	private void getAllRecommendImages(){
		
		// Each request starts by showing the spinner and hiding the error layout, so a retry
		// clears the previous failure state.
		mLoadingView.setVisibility(View.VISIBLE);
		mFailedView.setVisibility(View.GONE);

		  String params = HttpReq.buildPublicParams(getActivity(), null, false);
		  String url = HttpHelper.URL_RECOMMEND_BG + params;
		  Log.d("info", "请求个人信息getUserInfo---url" + url);
		  VivaHttpRequest httpRequest = new VivaHttpRequest(url, VivaHttpRequest.GET);
		  
		  httpRequest.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {			
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				final int code = response.getResponseCode();

				// The callback may run off the main thread, so views are only touched through a
				// main-looper post. The loading view is hidden whatever the result, and the error
				// view is shown for a non-200 code.
				Handler uiHandler = new Handler(Looper.getMainLooper());
				uiHandler.post(new Runnable() {
					public void run() {
						mLoadingView.setVisibility(View.GONE);
						mFailedView.setVisibility(code == 200 ? View.GONE : View.VISIBLE);
					}
				});
				
				// A 200 reply with an empty body or bad JSON leaves `AllImages` unchanged and
				// shows no error view, because the post above already hid it for code 200.
				if (code == 200) {
					byte[] bytes = response.getBytes();

					if (bytes != null && bytes.length > 0) {
						String content = new String(bytes);
						Log.d("请求个人信息info", "getUserInfo_content" + content);
						try {
							JSONObject jsonObj = new JSONObject(content);

							JSONArray imageArray = jsonObj.getJSONArray("data");
							
							// The list is built off the UI thread and swapped in whole later, so
							// the adapter never sees a half-filled list.
							final ArrayList<ImageInfo> newImages = new ArrayList<ImageInfo>();
							// A default entry with id 0 and an empty URL is always put first; for
							// example, a `data` array of 3 items yields 4 grid cells.
							ImageInfo imageItem = new ImageInfo();
							imageItem.mBgId = 0;
							imageItem.mImageUrl = "";
							newImages.add(imageItem);
									
							// json解析
							for (int i = 0; i < imageArray.length(); i++) {
								JSONObject obj = imageArray.getJSONObject(i);
								ImageInfo imageItem1 = new ImageInfo();
								// A missing `id` or `url` key throws `JSONException`, which
								// abandons the whole parse and keeps the old list.
								imageItem1.mBgId = obj.getInt("id");
								imageItem1.mImageUrl = obj.getString("url");

								newImages.add(imageItem1);
							}
							
							// The swap is skipped when the fragment is no longer attached to an
							// activity.
							if(getActivity() != null){
								Handler handler = new Handler(Looper.getMainLooper());
								handler.post(new Runnable() {
									@Override
									public void run() {
										// 更新UI
										AllImages.clear();
										AllImages.addAll(newImages);
										gridAdapter.notifyDataSetChanged();
									}
								});
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				}else{
					// 数据异常时设置一个默认背景
					Handler handler = new Handler(Looper.getMainLooper());
					// Any non-200 code reduces the grid to the single default entry, shown behind
					// the error layout.
					handler.post(new Runnable() {
						@Override
						public void run() {
							AllImages.clear();
							ImageInfo imageItem = new ImageInfo();
							imageItem.mBgId = 0;
							imageItem.mImageUrl = "";
							AllImages.add(imageItem);
							gridAdapter.notifyDataSetChanged();
						}
					});
				}
			} 
		});
		
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), httpRequest);
	}
	
	 public class ImageGridAdapter extends BaseAdapter {
		 
		 LayoutInflater mInflater;

		    public ImageGridAdapter(Context context) {
		      mInflater = LayoutInflater.from(context);
		    }

		    @Override
		    public int getCount() {
		      return AllImages.size();
		    }

		    @Override
		    public Object getItem(int position) {
		      return AllImages.get(position);
		    }

		    @Override
		    public long getItemId(int position) {
		      return position;
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {

		      View item = mInflater.inflate(R.layout.vcomm_bg_image, null);
		      
			  ImageView imageView = (ImageView)item.findViewById(R.id.vcomm_bg_image_iv);
		      
		      ImageInfo imgInfo = AllImages.get(position);
		      
		      // Cell 0 always shows the bundled default drawable (empty URL); other cells load
		      // their URL with a night- or day-mode placeholder.
		      if (position == 0)
			  {
		    	  VivaGeneralUtil.downloadImageStet(getActivity(), imageView, "", R.drawable.vcomm_default_bg, false, 0, null);
			  } else
			  {
				  int resid = (true == VivaApplication.config.isNightMode()) ? R.drawable.night_default_loading_internest : R.drawable.day_default_loading_internest;
			      VivaGeneralUtil.downloadImageStet(getActivity(), imageView, imgInfo.mImageUrl, resid, false, 0, null);
			  }	
		      
		      // With a usable `curBgUrl` (not empty, not "0", at least 2 chars), the cell whose
		      // URL equals it gets the selected and filter overlays; otherwise cell 0 is marked.
		      // For example, `curBgUrl` "0" marks the default cell.
		      if(!TextUtils.isEmpty(curBgUrl) && !"0".equals(curBgUrl) && curBgUrl.length() >=2 ){
		    	  if (imgInfo.mImageUrl != null && imgInfo.mImageUrl.equals(curBgUrl)) {
		    		  item.findViewById(R.id.vcomm_bg_selected).setVisibility(View.VISIBLE);
		    		  item.findViewById(R.id.vcomm_bg_filter_iv).setVisibility(View.VISIBLE);
				  }
		      }else{
		    	  if(position == 0){
		    		  item.findViewById(R.id.vcomm_bg_selected).setVisibility(View.VISIBLE);
		    		  item.findViewById(R.id.vcomm_bg_filter_iv).setVisibility(View.VISIBLE);
		    	  }
		      }
		     
		      
		      // The position is stored on the view so the shared click logic can find its entry in
		      // `AllImages` at tap time.
		      imageView.setTag(position);
				
			  imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes the id as a string plus the URL to the host, which must be a
						// `TaCommunityActivity` for the cast to succeed, then pops this fragment.
						int index = (Integer)v.getTag();
						ImageInfo image = AllImages.get(index);
						((TaCommunityActivity)getActivity()).uploadBgImageById("" + image.mBgId, image.mImageUrl);						
						AppUtil.back(getFragmentManager());
					}
				});
		      
		      return item;
		    }
	 }

}
