/*
 * Lists media subscriptions, optionally headed by a looping banner gallery, and lets the user open
 * or subscribe to each one. The media list comes from `newInstance` or from the user's
 * subscription tree in `initData`. Banners come from the user's banner sets in `initBanner`, and
 * both are reloaded in `onResume` before the adapter is notified. `MediaAdapter` makes row 0 the
 * banner when `hasBanner` is true and shifts media rows by one. The subscribe checkbox calls the
 * user's subscribe or unsubscribe, updates the count text from the result, and sends a ping-back
 * event either way.
 */
package viva.reader.fragment.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.discover.BannerBlockModel;
import viva.reader.meta.discover.BannerSetModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.MagPageView;
import viva.reader.widget.TipGallery;

public class DiscoverMediaFragment extends BaseFragment {
	private LayoutInflater layoutInflater;
	private ListView listView;
	private ArrayList<Subscription> media;
	private MediaAdapter mediaAdapter;
	private ImageDownloader imageDownloader;
	/**
	 * Starts empty so `getCount` works before `initBanner` has found any banners.
	 */
	private ArrayList<TopicItem> banners = new ArrayList<TopicItem>();
	/**
	 * Kept equal to `banners.size() > 0` by `initBanner`; `getCount` tests the size while
	 * `getView` tests this flag, so the two must agree.
	 */
	private boolean hasBanner ;
	/**
	 * Raw gallery position of the last tapped banner, restored each time the banner row is
	 * rebound.
	 */
	private int bannerPosition;
	private int width;
	
	public static DiscoverMediaFragment newInstance(ArrayList<Subscription> media){
		DiscoverMediaFragment mediaFragment = new DiscoverMediaFragment();
		mediaFragment.media = media;
		return mediaFragment;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_discover_media, null);
		layoutInflater = LayoutInflater.from(getActivity());
		listView = (ListView) layout.findViewById(R.id.discover_media_list);
		listView.requestDisallowInterceptTouchEvent(true);
		imageDownloader = ImageDownloader.instance();
		width = getActivity().getResources().getDisplayMetrics().widthPixels;
		// Only fills `media` here when `newInstance` gave none; `onResume` calls `initData`
		// unconditionally afterwards.
		if(media == null){
			initData();
		}
		initBanner();
		mediaAdapter = new MediaAdapter();
		listView.setAdapter(mediaAdapter);
		return layout;
	}
	
	private void initData(){
		// Reads the children of the second subscription set; it needs at least two sets to exist.
		ArrayList<?> firstChildren = VivaApplication.getUser(getActivity()).getSubscriptionSet().get(1).getChildren();
		media = new ArrayList<Subscription>();
		for(int j = 0; j<firstChildren.size(); j++){
			SubscriptionSet child = (SubscriptionSet) firstChildren.get(j);
			// Picks the child set with id 10; if none matches, `media` stays an empty list.
			if(child.getId() == 10){
				media = (ArrayList<Subscription>) child.getChildren();
				break;
			}
		}
	}
	
	private void initBanner(){
		ArrayList<BannerSetModel> setModels = VivaApplication.getUser(getActivity()).getBannerSetModels();
		// Banners live in the third banner set's first block; with fewer than three sets or no
		// blocks, the previous `banners` and `hasBanner` are kept.
		if(setModels == null || setModels.size() < 3){
			return;
		}
		ArrayList<BannerBlockModel> blockModels = setModels.get(2).getBannerBlockModels();
		if(blockModels == null || blockModels.size() <= 0){
			return;
		}
		banners = blockModels.get(0).getBannerItemModels();
		if(banners != null) {
			hasBanner = banners.size() > 0;
		} else {
			banners = new ArrayList<TopicItem>();
			hasBanner = false;
		}
	}
	
	@Override
	public void onResume() {
		initData();
		initBanner();
		updateUI();
		super.onResume();
	}
	
	public void updateUI(){
		if(mediaAdapter != null){
			mediaAdapter.notifyDataSetChanged();
		}
	}

	private class MediaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(banners.size() == 0){
				return media.size();
			}
			return media.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			if(hasBanner){
				if(position == 0){
					return getBannerView(position, convertView, parent);
				}
				return getMediaView(position, convertView, parent);
			}
			return  getMediaView(position, convertView, parent);
		}
		
		private View getBannerView(int position, View convertView, ViewGroup parent){
			Banner holder = null;
			// Banner and media rows share one recycler without separate view types, so the root
			// view id decides whether the recycled view and its holder can be reused.
			if(convertView == null || convertView.getId() != R.id.discover_banner_layout){
				holder = new Banner();
				convertView = layoutInflater.inflate(R.layout.fragment_discover_banner, null);
				holder.gallery = (TipGallery) convertView.findViewById(R.id.discover_banner_gallery);
				holder.radio=(MagPageView)convertView.findViewById(R.id.discover_banner_count);
				convertView.setTag(holder);
			}else{
				holder = (Banner)convertView.getTag();
			}
			holder.radio.setCount(banners.size());
			holder.radio.setVisibility(View.VISIBLE);
			// The page indicator is hidden for a single banner, which is also not looped.
			if(banners.size() == 1){
				holder.radio.setVisibility(View.INVISIBLE);
			}
			// A new adapter is set on every bind, so the saved `bannerPosition` is reapplied to
			// both the gallery and the indicator.
			holder.gallery.setAdapter(new BannerAdapter());
			holder.gallery.setSelection(bannerPosition);
			holder.radio.setSelected(bannerPosition);
			final Banner banner = holder;
			holder.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Maps the looped gallery position back to a real banner; for example, with 3
					// banners, position 7 gives index 1.
					int pos = position ;
					if(banners.size() > 1){
						pos = position % banners.size();
					}
					banner.radio.setSelected(pos);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {	
				}
			});
			
			holder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TopicItem item ;
					if(banners.size() > 1){
						item = banners.get(position%banners.size());
					}
					else{
						item = banners.get(position);
					}

					TopicItemClickUtil.onFocusClick(item, getActivity(), position, true,
							item.getBlockid());
					// Stores the raw looped position rather than the modulo, so rebinding returns
					// to the same slot in the long strip.
					bannerPosition = position;
				}
			});

			return convertView;
		}
		
		private View getMediaView(int position, View convertView, ViewGroup parent){
			Item holder = null;
			if(convertView == null || convertView.getId() != R.id.discover_media_list_item_layout){
				holder = new Item();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discover_media_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.discover_media_title);
				holder.image = (ImageView) convertView.findViewById(R.id.discover_media_image);
				holder.desc = (TextView) convertView.findViewById(R.id.discover_media_count);
				holder.isSub = (CheckBox) convertView.findViewById(R.id.discover_media_istrue);
				convertView.setTag(holder);
			}else{
				holder = (Item)convertView.getTag();
			}
			// Makes the logo a square 20% of screen width; for example, 1080 px gives 216 × 216.
			calImage(holder.image);
			Subscription s;
			// With a banner occupying row 0, row n shows `media[n-1]`.
			if(hasBanner)
				s = media.get(position - 1);
			else
				s = media.get(position);
			holder.title.setText(s.getName());
			// Negative subscriber counts are shown as 0.
			if(s.getSubcount()<0)
			{
				holder.desc.setText("0" + getActivity().getResources().getString(R.string.sub_care_count));
			}else
			{
				holder.desc.setText(s.getSubcount() + getActivity().getResources().getString(R.string.sub_care_count));
			}
			if(s.isIssubscribed()) {
				holder.isSub.setChecked(true);
			} else {
				holder.isSub.setChecked(false);
			}
			Bundle values = new Bundle();
    		values.putBoolean("transparent", true);
			imageDownloader.download(s.getLogo(), holder.image, values, getActivity());
			// Listeners are recreated on every bind so they capture the `Subscription` and views
			// currently shown in this row.
			holder.isSub.setOnClickListener(getOnSubClickListener(s,holder.isSub,holder.desc, position));
			convertView.setOnClickListener(getOnClickListener(s));
			return convertView;               
		}
	}
	
	private View.OnClickListener getOnClickListener(final Subscription s){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 1 and 10 open `InterestActivity` with that type passed twice; every other
				// type opens `BrandActivity` with the whole subscription.
				if(s.getType() == 1){
					InterestActivity.invoke(getActivity(), s.getId(), s.getType(), s.getUser_id(), 1, "");
				}else if(s.getType() == 10){
					InterestActivity.invoke(getActivity(), s.getId(), s.getType(), s.getUser_id(), 10, "");
				}else
					BrandActivity.invoke(getActivity(), s);
			}
		};
	}
	
	private View.OnClickListener getOnSubClickListener(final Subscription s,final CheckBox sw,final TextView desc, final int position){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A `CheckBox` has already toggled itself before this runs, so each branch sets
				// the checked state explicitly from the result code, where 1 means success.
				if(!s.isIssubscribed())
				{
					int resultCode = VivaApplication.getUser(getActivity()).subscribe(s,getActivity(),getFragmentManager());
					if(resultCode == 1)
					{
						sw.setChecked(true);
						// The count is changed locally by one instead of being refetched; for
						// example, 41 becomes 42 after a successful subscribe.
						s.setSubcount(s.getSubcount() + 1);
						desc.setText(s.getSubcount() + getActivity().getString(R.string.sub_care_count));
					}
					else
					{
						sw.setChecked(false);
					}
					
					// The ping-back is sent whatever `resultCode` was; only the `e51` value
					// differs, "1" here and "0" in the unsubscribe branch.
					PingBackBean pingBackBean=new PingBackBean("00021008","","","");
    				PingBackExtra p=new PingBackExtra();
    				p.setMap("e53", String.valueOf(s.getId()));
    				p.setMap("e44", s.getName());
    				p.setMap("e61","0");
    				p.setMap("e66",""+s.getType());
    				p.setMap("e51", "1");
    				pingBackBean.setJsonBeanExtra(p);
    				PingBackUtil.JsonToString(pingBackBean,getActivity());
				} 
				else
				{
					int resultCode = VivaApplication.getUser(getActivity()).unSubscribe(s,getActivity());
					if(resultCode == 1)
					{
						sw.setChecked(false);
						s.setSubcount(s.getSubcount() - 1);
						if(s.getSubcount()< 0)
							desc.setText("0"+ getActivity().getString(R.string.sub_care_count));
						else
							desc.setText(s.getSubcount()+ getActivity().getString(R.string.sub_care_count));
					}
					else
					{
						sw.setChecked(true);
					}
					PingBackBean pingBackBean=new PingBackBean("00021008","","","");
    				PingBackExtra p=new PingBackExtra();
    				p.setMap("e53", String.valueOf(s.getId()));
    				p.setMap("e44", s.getName());
    				p.setMap("e61","0");
    				p.setMap("e66",""+s.getType());
    				p.setMap("e51", "0");
    				pingBackBean.setJsonBeanExtra(p);
    				PingBackUtil.JsonToString(pingBackBean,getActivity());
				}
			}
		};
	}
	
	class Item{
		ImageView image;
		TextView title;
		TextView desc;
		CheckBox isSub;
	}
	
	/**
	 * Relies on `width`, which is set in `onCreateView` before any row is bound.
	 */
	private void calImage(ImageView v){
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = (int)(width * 0.2);
		lp.height = lp.width;
		v.setLayoutParams(lp);
	}
	
	class Banner{
		TipGallery gallery;
		MagPageView radio;
	}
	class BannerAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// With more than one banner, 500 extra positions let the gallery keep scrolling in a
			// loop; for example, 3 banners report 503 items.
			int size = banners.size();
			// extra items let the gallery keep scrolling through the banners in a loop
			if(size > 1) {
				size += 500;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			TopicItem i ;
			if(banners.size() > 1){
				i = banners.get(position%banners.size());
			}
			else{
				i = banners.get(position);
			}
			return i;
		}

		@Override
		public long getItemId(int position) {
			// Uses the same modulo as `getItem` so looped positions share ids with their real
			// banner.
			return ((banners.size() > 1) ? position % banners.size() : position);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			BannerItem item = null;
			TopicItem t;
			if(banners.size() > 1){
				t = banners.get(position%banners.size());
			}
			else{
				t = banners.get(position);
			}
			if(convertView == null) {
				item = new BannerItem();
				convertView = layoutInflater.inflate(R.layout.fragment_discover_banner_item, null);
				item.imageView = (ImageView) convertView.findViewById(R.id.discover_banner_image);
				// The banner image spans the full screen width at 0.48 of that as height; for
				// example, 1080 px wide gives 518 px tall.
				item.imageView.setLayoutParams(new Gallery.LayoutParams(
						width	
						, (int) (width * .48f)	
						));
				convertView.setTag(item);
			} else {
				item = (BannerItem)convertView.getTag();
			}
			// Only `http` or `https` image values are downloaded; any other value skips the
			// download.
			if(URLUtil.isHttpUrl(t.getImg()) || URLUtil.isHttpsUrl(t.getImg())) {
					Bundle values = new Bundle();
					imageDownloader.download(t.getImg(), item.imageView, values, getActivity());
			} 
			return convertView;
		}
	}
	class BannerItem{
		ImageView imageView;
	}
}
