/*
 * Flattens lists of TopicBlock into list rows and builds one view per row by template number.
 * resetData and both appendData forms walk each block and may insert a String[] title row. They
 * then add either the whole block as one row or each of its TopicItems as its own row.
 * getItemViewType and getView switch on the same numbers to pick a recycling type and a builder.
 * Builders share adapter fields: the image-size Bundle, the column sizes, the current banner
 * Gallery, the last feed ad view, the ticker index and the subscription flag. Clicks go through
 * TopicItemClickUtil and the optional collect listener.
 */
package viva.reader.adapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdFocusView;
import com.solnorix.view.AdHeadView;
import com.solnorix.view.AdSpecialHeadView;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.BrandListActivity;
import viva.reader.activity.CategoryActivity;
import viva.reader.activity.ComicListActivity;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.activity.SubscriptionActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.UserListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.bean.OrderInfo;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VideoHelper;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircularImage;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.CountView;
import viva.reader.widget.Template152View;
import viva.reader.widget.TipGallery;
import viva.reader.widget.TopicTitleTextView;

/**
 * List adapter that binds topic items and blocks to several row templates. Each template uses a
 * view holder cached in the row's tag.
 *
 * This adapter binds topic items into several row templates. It shares one Bundle for image size
 * hints, which is why each download that uses the bundle must clear it afterwards.
 *
 * Binds TopicItem and TopicBlock data into one row layout per template. Each template method
 * inflates its layout once, caches its child views in a holder stored as the view's tag, and on
 * reuse only rebinds data.
 *
 * Binds TopicBlocks to row views. Template110 shows two items side by side, template111 shows
 * three, and template112 shows one.
 *
 * List adapter that builds one row per template (113 to 117). Each builder inflates its layout
 * once, keeps its child views in a holder stored in the view tag, and re-binds all state on every
 * call.
 *
 * //Fragment创建主题RootView适配器类
 *
 * Adapter that builds and binds list rows for topic items, covering the
 * various row templates and the subscription button state.
 */
public class TopicInfoListAdapter extends BaseAdapter{
	
	public static final int GAOYUAN_WIDTH_VERSION_1 = 720;
	/**
	 * Log tag for the debug traces in getItemViewType, getView and the banner adapter constructor.
	 * It is the canonical class name, so every trace from this adapter can be filtered under one
	 * tag.
	 */
	private static final String TAG = TopicInfoListAdapter.class.getCanonicalName();
	
	/*
	 * topic info adapter
	 */
	Context mContext;
	/**
	 * The flat row model behind getCount, getItem and getView. Each entry is one of three things:
	 * a TopicBlock drawn as a single row, a TopicItem drawn as its own row, or a String[] of
	 * {name, more} used as a block title row. Both view dispatchers branch on the entry's runtime
	 * type first, so no other object type may be stored here.
	 */
	ArrayList<Object> mData;
	private LayoutInflater mLayoutInflater;
	private ImageDownloader mImageDownloader;
	// 专题信息的id
	//记录当前话题的id
	String mTopicInfoId;
	/**
	 * Screen width in pixels, read once from the app config when the adapter is built. Most image
	 * sizes below are derived from it, for example the banner height of width × 7 / 15 and the
	 * album header height of width × 4 / 9. A rotation after construction is therefore not
	 * reflected.
	 */
	private int screenWidth;
	
	//下载图片用的bundle
	/* 热门订阅ImageLoader参数 */
	private Bundle bundle;
	/**
	 * Display density factor from the app config. Several builders cast it to int before
	 * multiplying, so on a 1.5 density screen (int)density*100 gives 100, not 150. Others multiply
	 * first, so 40 * density gives 60 there.
	 */
	private float density;
	private Resources res;
    /**
     * Created on the first getItemViewType call rather than in the constructors. Each template
     * number is passed through its reGenViewType to get the id that the ListView uses to decide
     * which rows may recycle into each other.
     */
    private ViewTypeGenerator viewTypeGenerator;
    
    /**
     * Login id captured once, as a string, when the adapter is created. It keys the unread and
     * update counters kept in SharedPreferences, so a later login change is not seen by an adapter
     * that already exists.
     */
    String userId = Login.getLoginId(VivaApplication.getAppContext())+"";
    
    private boolean isFromHotArticle;
    /**
     * When true, each named block with items gets a String[] title row ahead of its content,
     * unless its template is excluded or refl rejects it. Only the constructors with an isTitle
     * parameter that store it (including the five-argument one) set this field; the others leave
     * it false.
     */
    private boolean isShowTitle;
    /**
     * Set only by the five-argument constructor. getTemplate117View compares it with 2 to decide
     * whether the brand footer shows; it also passes it to getFooterClick.
     */
    private int type;
    /**
     * Value kept for callers through getmTimesamp and setmTimesamp; no row builder reads it.
     */
    private long mTimesamp;
	
	/**
	 * Host callback given only to the constructor that takes it. When it is null, row clicks skip
	 * the callback, and the collect button neither toggles nor records anything; it only triggers
	 * notifyDataSetChanged.
	 */
	private OnCollectStateChangeLitener mCollectListener;
    
 	/**
 	 * Gallery of the banner row bound most recently. stopBanner, startBanner and cancelBannerTimer
 	 * act on it only when it is a TipGallery. cancelBannerTimer also clears it.
 	 */
 	private Gallery mGallery = null;
 	/**
 	 * This one field is overwritten by each bind of a template 122 row. It holds the state of the
 	 * header bound last.
 	 */
 	// 是否订阅 0:未订阅 1:已订阅
 	int mOrderType;
 	/**
 	 * Ad feed view from the template 10001 row bound last. It is exposed through getAdFeedView and
 	 * dropped by destoryFeedView.
 	 */
 	private AdFeedView mFeedView = null;

	Animation anim;
	Boolean isNight;
	/**
	 * Column height, width and summed margins, recomputed by each three-image builder right before
	 * binding. They are shared fields, so the values always reflect the last such builder that
	 * ran.
	 */
	int mCloHeight;
	int mCloWidth;
	int mLayoutMargin;
	ArrayList<SubNew> subNewList = new ArrayList<SubNew>();
	/**
	 * Index of the ticker child clicked last in any template 129/130 row. Every later 129/130 row
	 * starts its ViewFlipper at this child, so one click affects all such rows built afterwards.
	 */
	int gettemplate129View_position = 0;
	ArrayList<Integer> article;

	/**
	 * Constructor for use from a fragment; the fragment argument is not stored. It reads width and
	 * density from the app config, creates the shared Bundle and builds rows through resetData.
	 * Because resetData iterates the list, data must not be null.
	 */
	public TopicInfoListAdapter(Context context,Fragment fragment,List<TopicBlock> data,String topicInfoId,boolean isTitle) {
		article = new ArrayList<Integer>();
		mContext = context;
		isShowTitle = isTitle;//用来判断是否展示title
		screenWidth = VivaApplication.config.getWidth();
		mTopicInfoId = topicInfoId;
		mImageDownloader = ImageDownloader.instance();
		mLayoutInflater = LayoutInflater.from(mContext);
		density = VivaApplication.config.getDensity();
		
		bundle = new Bundle();
		res = mContext.getResources();
		
		resetData(data);
	}

	/**
	 * Takes already-flattened rows and copies them into a new list as they are. No title rows,
	 * template filtering or checkData pass is applied. A null list gives an empty adapter, and
	 * isShowTitle keeps its default of false.
	 */
	public TopicInfoListAdapter(Context context,ArrayList<Object> objects,String topicInfoId) {
		article = new ArrayList<Integer>();
		mContext = context;
		screenWidth = VivaApplication.config.getWidth();
		mTopicInfoId = topicInfoId;
		mImageDownloader = ImageDownloader.instance();
		mLayoutInflater = LayoutInflater.from(mContext);
		density = VivaApplication.config.getDensity();

		bundle = new Bundle();
		res = mContext.getResources();
		if (mData == null) {
			mData = new ArrayList<Object>();
			if (objects != null) {
				mData.addAll(objects);
			}
		} else {
			if( objects != null ){
				mData.addAll(objects);
			}
		}
	}

	/**
	 * Same setup as the title constructor, but it also registers the collect listener. isShowTitle
	 * stays false, so resetData emits no title rows for this form.
	 */
	public TopicInfoListAdapter(Context context,List<TopicBlock> data,String topicInfoId,OnCollectStateChangeLitener collectListener) {
		mCollectListener = collectListener;
		article = new ArrayList<Integer>();
		mContext = context;
		screenWidth = VivaApplication.config.getWidth();
		mTopicInfoId = topicInfoId;
		mImageDownloader = ImageDownloader.instance();
		mLayoutInflater = LayoutInflater.from(mContext);
		density = VivaApplication.config.getDensity();
		
		bundle = new Bundle();
		res = mContext.getResources();
		
		resetData(data);
	}

	/**
	 * Title-aware constructor; the five-argument form delegates here. isShowTitle is stored before
	 * resetData runs, which matters because resetData reads it to decide on title rows.
	 */
	public TopicInfoListAdapter(Context context,List<TopicBlock> data,String topicInfoId,boolean isTitle) {
		article = new ArrayList<Integer>();
		mContext = context;
		isShowTitle = isTitle;//用来判断是否展示title
		screenWidth = VivaApplication.config.getWidth();
		mTopicInfoId = topicInfoId;
		mImageDownloader = ImageDownloader.instance();
		mLayoutInflater = LayoutInflater.from(mContext);
		density = VivaApplication.config.getDensity();
		
		bundle = new Bundle();
		res = mContext.getResources();
		
		resetData(data);
	}
	
	/**
	 * Neither subscription nor isTitle is read here. isShowTitle stays false, so rows are built
	 * without title rows.
	 */
	public TopicInfoListAdapter(Context context,List<TopicBlock> data,String infoId,Subscription subscription,boolean isTitle) {
		article = new ArrayList<Integer>();
		mContext = context;
		screenWidth = VivaApplication.config.getWidth();
		mTopicInfoId = infoId;
		mImageDownloader = ImageDownloader.instance();
		mLayoutInflater = LayoutInflater.from(mContext);
		density = VivaApplication.config.getDensity();
		
		bundle = new Bundle();
		res = mContext.getResources();
		
		resetData(data);
	}
	
	/**
	 * Delegates to the four-argument title constructor, then stores type. The order is harmless
	 * because resetData does not read type; only getTemplate117View reads it, at bind time.
	 */
	public TopicInfoListAdapter(Context context, List<TopicBlock> data, String topicInfoId, int type, boolean isTitle){
		this(context, data, topicInfoId, isTitle);
		this.type = type ;
	}
	
	/**
	 * Builds the standard row click handler. For a template 151 item it first stores the item's
	 * count as the seen update count under its id, and zeroes a second unread counter keyed by its
	 * block id, both per userId. It then opens the item through TopicItemClickUtil, marks it read
	 * and reports to the collect listener with isNetOperate false.
	 */
	private View.OnClickListener getOnClickListener(final TopicItem ti, final int position){
	return new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(ti.getTemplate()==151) {
				//进入后清除未读数
				SharedPreferencesUtil.setUpdateCount(mContext, userId, String.valueOf(ti.getId()), ti.getCount());
				SharedPreferencesUtil.setChangDuHaoNotReadCount(mContext, userId, String.valueOf(ti.getBlockid()), 0);
				
			}
			// The read flag is set only after the click utility returns. The title colour
			// therefore changes when the row is next bound, since no rebind is requested here.
			TopicItemClickUtil.onFocusClick(ti, mContext, position,false, mTopicInfoId);
			if(ti != null){
				ti.setIsread(true);//将点击过的item标记为已点击
				//点击 条目将收藏状态传递回去
				if( null != mCollectListener ){
					mCollectListener.onColectClick(ti,false);
				}
			}
			
		}
	};
	}

	/**
	 * Returns a listener whose onLongClick returns false. Long presses are not consumed, so the
	 * normal long-press handling of the view still happens. The item and position arguments are
	 * not used.
	 */
	private View.OnLongClickListener getOnItemLongClickListener(TopicItem ti, int position) { 

		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) { 
				return false;
			}
		};
	}
	
	
	/**
	 * Toggles the favourite state of the item and mirrors it in the un-collect table.
	 * Un-collecting records the item URL, which is passed for all three arguments; re-collecting
	 * deletes an existing record for that URL. The listener is then told with isNetOperate true so
	 * the host can sync over the network.
	 */
	private View.OnClickListener getCollectListener(final TopicItem mTopicItem, final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( null != mCollectListener ){
					if (mTopicItem.isCollect()) {
						mTopicItem.setCollect(false);
						mTopicItem.setIsFollowed(0);
						DAOFactory.getUnCollectDAO().addUnCollect(mTopicItem.getUrl(), mTopicItem.getUrl(), mTopicItem.getUrl());
					} else {
						mTopicItem.setCollect(true);
						mTopicItem.setIsFollowed(1);
						if (DAOFactory.getUnCollectDAO().selectUnCollect(mTopicItem.getUrl())) {
							DAOFactory.getUnCollectDAO().deleteUnCollect(mTopicItem.getUrl());
						}
					}
					mCollectListener.onColectClick(mTopicItem,true);
				}
				// Rebinds every visible row so the collect button shows the new isCollect value.
				// This runs even when no collect listener exists.
				notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Item click handler for the banner Gallery. Template05Adapter returns position modulo the
	 * item count from getItemId, so id is the real item index even when pos is in the hundreds;
	 * with 4 items, pos 253 gives id 1. Ad cells carry the ad banner view id and handle the click
	 * themselves. isFromGallery is not read.
	 */
	private AdapterView.OnItemClickListener getOnItemClickListener(final boolean isFromGallery){
		return new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				final TopicItem ti = (TopicItem)parent.getItemAtPosition(pos);
				if( view.getId() == VivaApplication.adBannerViewId){
					((AdFocusView)view).handlerClick(false);
				}else{
					TopicItemClickUtil.onFocusClick(ti, mContext, (int)id,true, mTopicInfoId);							
				}
			}
			
		};
	}
	
	/**
	 * 追加数据
	 * @param data
	 * @param isAppend
	 */
	public void appendData(List<TopicBlock> data,boolean isAppend) {
		// Appends rows at the end of the list; isAppend is not read. A block first gets a title
		// row when it has a non-empty name and items, its template is not 129, 130 or 131, titles
		// are enabled and refl accepts the template. The switch then decides between one row for
		// the whole block and one row per item.
		if(mData == null) {
			mData = new ArrayList<Object>();
		}
		
		for(TopicBlock tb : data) {
			if(tb == null)
				continue;
			
			// Unlike resetData, template 138 is not excluded here, so an appended block of
			// template 138 can receive a title row.
			if ((tb.getName() != null && !"".equals(tb.getName()) && tb.getTopicItems() != null && tb.getTopicItems().size() > 0)&&tb.getTemplate()!= 131 
					&&tb.getTemplate()!= 129
					&&tb.getTemplate()!= 130
					&&isShowTitle 
					&&refl(tb.getTemplate())) { 
				mData.add(new String[] {tb.getName(), tb.getMore()});
			}
			
			// Templates listed with a size check are drawn as a single row and added only when
			// they have items. 101, 131 and 135 are added even when empty, and checkData later
			// drops the empty 131 blocks. Templates 122 and 20000 have no case here, so appended
			// blocks of those templates fall to the per-item default.
			switch(tb.getTemplate()) {
			case 109: 
			case 110: 
			case 111: 
			case 112: 
			case 113: 
				if(tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;

			case 129:
			case 130:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 137:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 142:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 151:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 20003:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 20005:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			
			case 101:
			case 135:
			case 131:
				mData.add(tb);
				continue;			
				
			default:
				// Each item keeps its own template number, which getView later uses to choose the
				// builder. Null items are not filtered in this loop, unlike the default branch of
				// resetData.
				for(int i=0;i<tb.getTopicItems().size();i++){
					TopicItem ti = tb.getTopicItems().get(i);
					mData.add(ti);
				}
				continue;
			}
		}
		// Scans the whole list, not only the rows just appended.
		checkData();
	}
	
	/**
	 * 移除条目为空的131区块
	 */
	private void checkData() {
		// Uses the iterator's own remove so deleting during the scan does not throw
		// ConcurrentModificationException. Only TopicBlock rows of template 131 whose item list is
		// null or empty are dropped; empty blocks of other templates stay.
		Iterator<Object> iterator = mData.iterator();
		while(iterator.hasNext()) {
			Object obj = iterator.next();
			if(obj instanceof TopicBlock) {
				TopicBlock block = (TopicBlock) obj;
				if(block.getTemplate() == 131 &&
						(block.getTopicItems() == null || block.getTopicItems().size() == 0)) {
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * 删除列表中的指定区块
	 * @param tb
	 */
	public void removeSelfData(TopicBlock tb) {
		// Removes the first entry equal to tb by index and does nothing when tb is absent. A title
		// row emitted for the block stays; removeTopicTitle removes that separately. The list is
		// not refreshed here, so the caller must call notifyDataSetChanged.
		if(mData.contains(tb)){
			int id = mData.indexOf(tb);
			mData.remove(id);
		}
	}
	
	/**
	 * 删除列表中的指定条目
	 * @param item
	 */
	public void removeTopicAdData(TopicItem item) {
		// Removes the first matching TopicItem row by index. As with removeSelfData, the caller
		// has to refresh the list afterwards.
		if(mData.contains(item)){
			int id = mData.indexOf(item);
			mData.remove(id);
		}
	}
	
	/**
	 * Removes only the first String[] title row whose name equals title, then stops. equals is
	 * called on title, so it must not be null. The block rows that followed that title are left in
	 * place.
	 */
	public void removeTopicTitle(String title){
		//删除第一个标题为title的标题行
		for(int i=0;i<mData.size();i++){
			Object obj = mData.get(i);
			if(obj instanceof String[]){
				String[] strArr = (String[])obj;
				if(title.equals(strArr[0])){
					mData.remove(i);
					break;
				}
			}
		}
	}
	
	
	/**
	 * appendData方法的增强方法，从固定位置插入数据
	 * @param data
	 * @param position
	 */
	public void appendData(List<TopicBlock> data,int position){
		// Inserts rows starting at position and advances position after each insert, so the new
		// rows keep their input order. Example: with 5 rows and position 3, a block that expands
		// to 2 items fills indexes 3 and 4, and the next block starts at 5. Templates 129/130,
		// 137, 142, 20003 and 20005 are appended at the list end instead of at position.
		if(mData == null) {
			mData = new ArrayList<Object>();
		}
		
		// A position equal to the size behaves as an append; only a position past the end is reset
		// to 0, which sends the new rows to the head of the list.
		if(mData.size() < position) {
			position = 0;
		}
		
		for(TopicBlock tb : data) {
			if(tb == null)
				continue;
			
			if ((tb.getName() != null && !"".equals(tb.getName()) && tb.getTopicItems() != null && tb.getTopicItems().size() > 0)
					&&tb.getTemplate()!= 131 
					&&tb.getTemplate()!= 129
					&&tb.getTemplate()!= 130
					&&isShowTitle
					&&refl(tb.getTemplate())) { 
				// The title row goes in first and position moves past it, so the block's own rows
				// land directly after its title.
				mData.add(position,new String[] {tb.getName(), tb.getMore()});
				position++;
			}
			
			switch(tb.getTemplate()) {
			case 109: 
			case 110: 
			case 111: 
			case 112: 
			case 113: 
				if(tb.getTopicItems().size() > 0) {
					mData.add(position,tb);
					position++;
				}
				continue;
			// These cases call mData.add without the position argument, so the block goes to the
			// end of the list while neighbouring blocks in the same call go to position.
			case 129:
			case 130:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 137:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 142:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 151:
				if (tb.getTopicItems().size() > 0) {
					mData.add(position,tb);
					position++;
				}
				continue;
			case 20003:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 20005:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue; 
			case 101:
			case 135:
			case 131:
				mData.add(position,tb);
				position++;
				continue;
			default:
				for(int i=0;i<tb.getTopicItems().size();i++){
					TopicItem ti = tb.getTopicItems().get(i);
					mData.add(position,ti);
					position++;
				}
				continue;
			}

			
		}
		checkData();
	}
	
	/**
	 * 重置数据
	 * @param data
	 */
	public void resetData(List<TopicBlock> data) {
		
		// Replaces the whole list, so rows from earlier appends are dropped. Compared with
		// appendData it also excludes template 138 from title rows, keeps 20000 as a single-row
		// block and moves the items of 122 blocks to the head of the list.
		mData = new ArrayList<Object>();
		
		for(TopicBlock tb : data) {
			if(tb == null)
				continue;

			// A title row needs a non-empty name and at least one item, a template other than 131,
			// 138, 129 or 130, titles enabled and a template that refl finds among the public int
			// constants of TopicBlock.
			if ((tb.getName() != null && !"".equals(tb.getName())
					&& tb.getTopicItems() != null
					&& tb.getTopicItems().size() > 0)
					&& tb.getTemplate() != 131
					&& tb.getTemplate() != 138
					&& tb.getTemplate()!= 129
					&&tb.getTemplate()!= 130
					&& isShowTitle
					&& refl(tb.getTemplate())) {
				mData.add(new String[] { tb.getName(), tb.getMore() });
			}

			switch(tb.getTemplate()) {
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
				if(tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 129:
			case 130:
				if(tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			// 20000 is kept here as one row even without items; its builder does not read the
			// block contents at all.
			case 131:
			case 101:
			case 135:
			case 20000:
				mData.add(tb);
				continue;
			case 122:
				/*条目倒序插入到列表头部*/
				for(int i=0;i<tb.getTopicItems().size();i++){
					// Inserting each item at index 0 reverses them. Items a, b, c end up as c, b,
					// a ahead of every row added earlier, including rows of blocks that came
					// before this one in the input.
					TopicItem ti = tb.getTopicItems().get(i);
					mData.add(0,ti);
				}
				continue;
			case 137:
				if(tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 142:
				if(tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 151:
				if(tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 20003:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			case 20005:
				if (tb.getTopicItems().size() > 0) {
					mData.add(tb);
				}
				continue;
			default:
				// The size greater than one and size equal to one branches both add every non-null
				// item. A block with no items adds nothing.
				if(tb.getTopicItems().size() > 1) {
					for(int i=0;i<tb.getTopicItems().size();i++){
						TopicItem ti = tb.getTopicItems().get(i);
						if(ti != null)
							mData.add(ti);
					}
				} else if(tb.getTopicItems().size() == 1) {
					TopicItem ti = tb.getTopicItems().get(0);
					if(ti != null)
						mData.add(ti);
				}
		
			}
		}
		checkData();
	}
	
	/**
	 * Empties the list in place without notifying the view. getCount returns 0 afterwards, but the
	 * ListView keeps its old rows until notifyDataSetChanged is called.
	 */
	public void clearData() {
		if(mData != null ) {
			mData.clear();
		}
	}
	
	/**
	 * Callback to the host. onColectClick receives isNetOperate true only from the collect button
	 * handler. Row clicks pass false after marking the item read.
	 */
	public interface OnCollectStateChangeLitener {
		void onColectClick(TopicItem ti,boolean isNetOperate);
	}
	
	@Override
	public int getCount() {
		// Counts rows, not blocks: a title row, a whole-block row and each expanded item count as
		// one each. Every constructor assigns mData, so it is non-null here.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		
		// Each template number goes through the ViewTypeGenerator, so a recycled row only reaches
		// a builder for the same template. Templates that share a builder, such as 102, 124 and
		// 154, still get separate ids and do not recycle into each other. Entries whose template
		// has no case fall back to BaseAdapter's default type, 0.
		if(viewTypeGenerator == null){
			viewTypeGenerator = new ViewTypeGenerator();
		}
		
		Object obj = mData.get(position);
		if(obj instanceof TopicBlock) {
			int type = ((TopicBlock)obj).getTemplate();
			Log.d(TAG, "TopicBlock -- type: " + type);
			switch(type) {
			case 101:
				return viewTypeGenerator.reGenViewType(101);
			case 135:
				return viewTypeGenerator.reGenViewType(135);
			case 137:
				return viewTypeGenerator.reGenViewType(137);
			case 142:
				return viewTypeGenerator.reGenViewType(142);
			case 151:
				return viewTypeGenerator.reGenViewType(151);
			case 20000:
				return viewTypeGenerator.reGenViewType(20000);
			case 20003:
				return viewTypeGenerator.reGenViewType(20003);
			case 20005:
				return viewTypeGenerator.reGenViewType(20005);
			case 109:
				return viewTypeGenerator.reGenViewType(109);
			case 110:
				return viewTypeGenerator.reGenViewType(110);
			case 111:
				return viewTypeGenerator.reGenViewType(111);
			case 112:
				return viewTypeGenerator.reGenViewType(112);
			case 113:
				return viewTypeGenerator.reGenViewType(113);
			case 129:
				return viewTypeGenerator.reGenViewType(129);
			case 130:
				return viewTypeGenerator.reGenViewType(130);
			case 131:
				return viewTypeGenerator.reGenViewType(131);
			}
		} else if(obj instanceof TopicItem) {
			int type = ((TopicItem)obj).getTemplate();
			Log.d(TAG, "TopicItem -- type: " + type);
			switch(type) {
			case 108:
				return viewTypeGenerator.reGenViewType(108);
			case 136:
				return viewTypeGenerator.reGenViewType(136);
			case 141:
				return viewTypeGenerator.reGenViewType(141);
			case 160:
				return viewTypeGenerator.reGenViewType(160);
			case 102:
				return viewTypeGenerator.reGenViewType(102);
			case 103:
				return viewTypeGenerator.reGenViewType(103);
			case 104:
				return viewTypeGenerator.reGenViewType(104);
			case 105:
				return viewTypeGenerator.reGenViewType(105);
			case 106:
				return viewTypeGenerator.reGenViewType(106);
			case 114:
				return viewTypeGenerator.reGenViewType(114);
			case 115:
				return viewTypeGenerator.reGenViewType(115);
			case 116:
				return viewTypeGenerator.reGenViewType(116);
			case 117:
				return viewTypeGenerator.reGenViewType(117);
			case 118:
				return viewTypeGenerator.reGenViewType(118);
			case 119:
				return viewTypeGenerator.reGenViewType(119);
			case 120:
				return viewTypeGenerator.reGenViewType(120);
			case 121:
				return viewTypeGenerator.reGenViewType(121);
			case 122:
				return viewTypeGenerator.reGenViewType(122);
			case 123:
				return viewTypeGenerator.reGenViewType(123);
			case 124:
				return viewTypeGenerator.reGenViewType(124);
			case 125:
				return viewTypeGenerator.reGenViewType(125);
			case 126:
				return viewTypeGenerator.reGenViewType(126);
			case 127:
				return viewTypeGenerator.reGenViewType(127);
			case 128:
				return viewTypeGenerator.reGenViewType(128);
			case 143:
				return viewTypeGenerator.reGenViewType(143);
			case 144:
				return viewTypeGenerator.reGenViewType(144);
			case 145:
				return viewTypeGenerator.reGenViewType(145);
			case 146:
				return viewTypeGenerator.reGenViewType(146);
			case 147:
				return viewTypeGenerator.reGenViewType(147);
			case 148:
				return viewTypeGenerator.reGenViewType(148);
			case 149:
				return viewTypeGenerator.reGenViewType(149);
			case 152:
				return viewTypeGenerator.reGenViewType(152);
			case 153:
				return viewTypeGenerator.reGenViewType(153);
			case 154:
				return viewTypeGenerator.reGenViewType(154);
			case 10001:
				return viewTypeGenerator.reGenViewType(10001);
			case 10002:
				return viewTypeGenerator.reGenViewType(10002);
			case 10003:
				return viewTypeGenerator.reGenViewType(10003);
			case 20001:
				return viewTypeGenerator.reGenViewType(20001);
			case 20002:
				return viewTypeGenerator.reGenViewType(20002);
			}
		}  else if (obj instanceof String[]) {
			//标题行
			return viewTypeGenerator.reGenViewType(107);
		}
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@@getView@@@@@@@@@@@@@@" + position + "====" + convertView);
		// Dispatches on the entry's runtime type and template to one builder. Templates that share
		// a builder differ only inside it: 135 with 131, 129 with 130, 103 with 126, 116 with 160,
		// 120 with 125, 136 with 141, 148 with 153, and 143 to 146.
		Object obj = mData.get(position);
		View view = null;
		if (obj instanceof TopicBlock) {
			TopicBlock block = (TopicBlock) obj;
			int type = block.getTemplate();
			Log.d(TAG, "TopicBlock -- type: " + type);
			switch (type) {
			//轮播
			case 101:
				view = getGalleryBannerView(position, convertView, block);
				break;
			case 135:
				// Template 135 blocks use the 131 card builder. That builder hides the more-link
				// header and skips corner marks when the block template is 135.
				view = getTemplate131View(position, convertView, block);
				break;
			
			case 137:
				view =getTemplateMagazineThree(position,convertView,block);
				break;
			case 142:
				view =getTemplateZhuantiBigMig(position,convertView,block);
				break;
			case 151:
				view = getTemplate151(position, convertView, block);
				break;
			
			case 109:
				view = getTemlpate109View(position, convertView, block);
	            break;
			case 20000:
				view = getTemplate20000View(position, convertView, block);
				break;
			case 20003:
				view = getTemplate20003View(position, convertView, block);
				break;
			case 20005:
				view = getTemplate20005(block,convertView,position);
				break;	
			case 110:
				view = getTemplate110View(position, convertView, block);
				break;
			case 111:
				view = getTemplate111View(position, convertView, block);
				break;
			case 112:
				view = getTemplate112View(position, convertView, block);
				break;
			case 113:
				view = getTemplate113View(position, convertView, block);
				break;
			case 129:
			case 130:
				view = gettemplate129View(position, convertView, block);
				break;
			case 131:
				view = getTemplate131View(position, convertView, block);
				break;
			default:
				break;
			}
			
			// For a block row, the corner mark is decided by the block's first item only. A block
			// with no items gets no mark.
			if(block != null){
				List<TopicItem> list = block.getTopicItems();
				TopicItem item = null;
				if(list != null && list.size() > 0){
					item = list.get(0);
					setAngleMark(view, item);
				}
			}
		} else if (obj instanceof TopicItem) {
			TopicItem item = (TopicItem) obj;
			int type = item.getTemplate();
			Log.d(TAG, "TopicItem -- type: " + type);
			switch (type) {
			case 108:
				view = getTemlpate108View(position, convertView, item);
				break;
			case 102:
				// 102, 154 and 124 share the 102 builder and layout; getItemViewType still keeps
				// their recycling types separate.
				view = getTemlpate102View(position, convertView, item, R.layout.template102);
				break;
			case 154:
				view = getTemlpate102View(position, convertView, item, R.layout.template102);
				break;
			case 124:
				view = getTemlpate102View(position, convertView, item, R.layout.template102);
				break;
			case 103:
			case 126:
				view = getTemlpate103View(position, convertView, item, R.layout.template103);
				break;
			case 116:
			case 160:
				view = getTemlpate116View(position, convertView, item);
				break;
			case 104:
				view = getTemlpate104View(position, convertView, item);
				break;
			case 105:
				view = getTemlpate105View(position, convertView, item);
				break;
			case 106:
				view = getTemlpate106View(position, convertView, item);
				break;
			case 114:
				view = getTemplate114View(position, convertView, item);
				break;
			case 136:
			case 141:
				view = getTemplatezixunThree(position,convertView,item);
				break;
			case 115:
				view = getTemplate115View(position, convertView, item);
				break;
			case 118:
				view = getTemlpate118View(position, convertView, item);
				break;
			case 119:
				view = getTemlpate119View(position, convertView, item);
				break;
			case 120:
			case 125:
				view = getTemlpate120View(position, convertView, item);
				break;
			case 121:
				view = getTemlpate121View(position, convertView, item);
				break;
			case 128:
				view = getTemlpate128View(position, convertView, item);
				break;
			case 127:
				view = getTemlpate127View(position, convertView, item);
				break;
			case 123:
				view = getTemplate123View(position, convertView, item);
				break;
			case 20002:
				view = getTemplate20002View(position, convertView, item);
				break;
			case 20001:
				view = getTemlpate20001View(position, convertView, item);
				break;
			case 122:
				view = getTemplate122View(position, convertView, item);
				break;
			case 143:
			case 144:
			case 145:
			case 146:
				// The four fragment-content templates share one builder and all pass 1 as the
				// index.
				view = getTopicFragmentContent(convertView,item,1,position);
				break;
			case 147:
				view = getTemlpate147View(position, convertView, item,R.layout.template147);
				break;
			case 10002:
				view = getTemplate10002(convertView,item);
				break;
			case 152:
				view = getTemplate152(convertView,item,position);
				break;
			case 10003:
				view = getTemplate10003(convertView,item);
				break;
			case 10001:
				view = getTemplate10001(convertView,item);
				break;
			case 148:
			case 153:
				view = getTemplate148View(position, convertView, item);
				break;
			case 149:
				view = getTemplate149View(position, convertView, item);
				break;
			}
			
			setAngleMark(view, item);
			
		} else if (obj instanceof String[]) {
			String[] titles = (String[]) obj;
			view = getBlockTitleView(position, convertView, titles);
		}
		// When no builder matched, an empty View is returned so the ListView never receives null;
		// such a row shows nothing.
		if (view == null) {
			view = new View(mContext);
		}
		return view;
	}
	
	/**
	 * Binds a row with a title, up to three cover images and an optional strip of recommending
	 * users. The three-column size is recomputed from resources on every call and written to the
	 * shared mCloWidth and mCloHeight fields.
	 */
	private View getTemplate149View(final int position, View convertView,final TopicItem item) {
		
		int margin = (int) res.getDimension(R.dimen.magazine_row_left_margin);
		// Worked example: a 720 px screen with 60 px of summed margins gives columns (720 − 60) /
		// 3 = 220 px wide and 220 × 80 / 100 = 176 px tall.
		mLayoutMargin = margin * 3
				+ (int) (res.getDimension(R.dimen.magazine_list_margin));
		mCloWidth = (res.getDisplayMetrics().widthPixels - mLayoutMargin) / 3;
		mCloHeight = mCloWidth * 80 / 100;
		
		ViewHolder149 viewHolder;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.template149, null, false);
			viewHolder = new ViewHolder149();
			viewHolder.relaCover = (RelativeLayout) convertView.findViewById(R.id.template149_linearlayout);
			viewHolder.title = (TopicTitleTextView) convertView.findViewById(R.id.template149_textview);
			viewHolder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			viewHolder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
			viewHolder.sub_Hot = (RelativeLayout) convertView.findViewById(R.id.template149_subcom);
			viewHolder.coverone = (ImageView) convertView.findViewById(R.id.template149_imageone);
			viewHolder.covertwo = (ImageView) convertView.findViewById(R.id.template149_imagetwo);
			viewHolder.coverthree = (ImageView) convertView.findViewById(R.id.template149_imagethree);
			viewHolder.relaUser = (RelativeLayout) convertView.findViewById(R.id.template149_user_rela);
			viewHolder.img1 = (CircularImage) convertView.findViewById(R.id.tem146_user_img1);
			viewHolder.img2 = (CircularImage) convertView.findViewById(R.id.tem146_user_img2);
			viewHolder.img3 = (CircularImage) convertView.findViewById(R.id.tem146_user_img3);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tem146_user_num);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tem146_user_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder149) convertView.getTag();
		}
		
		viewHolder.title.setText(item.getTitle());

		// The hot counter strip shows only when both hot and time are positive, so a hot item
		// without a time keeps it hidden.
		if (!(item.getHot() > 0 && item.getTime() > 0)) {
			viewHolder.sub_Hot.setVisibility(View.GONE);
		} else {
			viewHolder.sub_Hot.setVisibility(View.VISIBLE);
			viewHolder.hot.setText(String.valueOf(item.getHot()));
		}
		
		if(item.isIsread()){
			viewHolder.title.setRead(true);
		}else{
			viewHolder.title.setRead(false);			
		}
		// isEmpty is called on all three image URLs, so none may be null. The strip hides only
		// when all three are empty; otherwise all three slots are sized and downloaded, including
		// any slot whose URL is empty.
		if (item.getImg().isEmpty()&&item.getImage02().isEmpty()&&item.getImage03().isEmpty()) {
			viewHolder.relaCover.setVisibility(View.GONE);
		} else {
			viewHolder.relaCover.setVisibility(View.VISIBLE);
			//第一张图片
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) viewHolder.coverone.getLayoutParams();
		    rp.width = mCloWidth;
		    rp.height = mCloHeight;
		    viewHolder.coverone.setLayoutParams(rp);
	        // The size hint is put once and reused for all three downloads, then cleared once
	        // after the third.
	        bundle.putInt("width", mCloWidth);
	        bundle.putInt("height", mCloHeight);
			mImageDownloader.download(item.getImg(),viewHolder.coverone,bundle,mContext);
			//第二张图片
			RelativeLayout.LayoutParams rp1 = (RelativeLayout.LayoutParams) viewHolder.covertwo.getLayoutParams();
		    rp1.width = mCloWidth;
		    rp1.height = mCloHeight;
		    viewHolder.covertwo.setLayoutParams(rp1);
			mImageDownloader.download(item.getImage02(),viewHolder.covertwo,bundle,mContext);
			//第三张图片
			RelativeLayout.LayoutParams rp2 = (RelativeLayout.LayoutParams) viewHolder.coverthree.getLayoutParams();
		    rp2.width = mCloWidth;
		    rp2.height = mCloHeight;
		    viewHolder.coverthree.setLayoutParams(rp2);
			mImageDownloader.download(item.getImage03(),viewHolder.coverthree,bundle,mContext);
			bundle.clear();
		}
		//设置用户信息
		if(item.getUserInfo() != null && item.getUserInfo().getLikeCount() > 0) {
			// The strip appears only when userInfo exists and reports a positive like count. The
			// number of avatars follows the like-user list size: with 1, 2 or 3 entries that many
			// avatars show. A larger list matches no case and leaves the avatar views as they are.
			viewHolder.relaUser.setVisibility(View.VISIBLE);
			if (item.getUserInfo().getLikeUserList().size() > 0) {
				switch (item.getUserInfo().getLikeUserList().size()) {
				case 1:
					viewHolder.img1.setVisibility(View.VISIBLE);
					viewHolder.img2.setVisibility(View.GONE);
					viewHolder.img3.setVisibility(View.GONE);
					int logo =0;
					// A status above 1 selects the logged-in default drawable, otherwise the
					// logged-out one. The choice is passed to downloadImage along with the head
					// icon URL.
					if (item.getUserInfo().getLikeUserList().get(0).getStatus()>1) {
						logo = R.drawable.me_default_img_login;
					}else {
						logo = R.drawable.me_default_img_unlogin;
					}
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img1,
							item.getUserInfo().getLikeUserList().get(0).getHeadIcon(), logo, false);
					break;
				case 2:
					viewHolder.img1.setVisibility(View.VISIBLE);
					viewHolder.img2.setVisibility(View.VISIBLE);
					viewHolder.img3.setVisibility(View.GONE);
					int logo1 =0;
					int logo2 =0;
					if (item.getUserInfo().getLikeUserList().get(0).getStatus()>1) {
						logo1 = R.drawable.me_default_img_login;
					}else {
						logo1 = R.drawable.me_default_img_unlogin;
					}
					if (item.getUserInfo().getLikeUserList().get(1).getStatus()>1) {
						logo2 = R.drawable.me_default_img_login;
					}else {
						logo2 = R.drawable.me_default_img_unlogin;
					}
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img1,
							item.getUserInfo().getLikeUserList().get(0).getHeadIcon(), logo1, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img2,
							item.getUserInfo().getLikeUserList().get(1).getHeadIcon(), logo2, false);
					break;
				case 3:
					viewHolder.img1.setVisibility(View.VISIBLE);
					viewHolder.img2.setVisibility(View.VISIBLE);
					viewHolder.img3.setVisibility(View.VISIBLE);
					int logo3 =0;
					int logo4 =0;
					int logo5 =0;
					if (item.getUserInfo().getLikeUserList().get(0).getStatus()>1) {
						logo3 = R.drawable.me_default_img_login;
					}else {
						logo3 = R.drawable.me_default_img_unlogin;
					}
					if (item.getUserInfo().getLikeUserList().get(1).getStatus()>1) {
						logo4 = R.drawable.me_default_img_login;
					}else {
						logo4 = R.drawable.me_default_img_unlogin;
					}
					if (item.getUserInfo().getLikeUserList().get(2).getStatus()>1) {
						logo5 = R.drawable.me_default_img_login;
					}else {
						logo5 = R.drawable.me_default_img_unlogin;
					}
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img1,
							item.getUserInfo().getLikeUserList().get(0).getHeadIcon(), logo3, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img2,
							item.getUserInfo().getLikeUserList().get(1).getHeadIcon(), logo4, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img3,
							item.getUserInfo().getLikeUserList().get(2).getHeadIcon(), logo5, false);
					break;
				}
			}
			int num = item.getUserInfo().getLikeCount();
			String userNum = "";
			// The count text is capped: 150 likes show "99+", while 42 shows "42".
			if (num > 99) {
				userNum = "99+";
			} else {
				userNum +=""+ num;
			}
			viewHolder.tvNum.setText(userNum);
			
			// A userInfo type of 1 labels the recommenders as friends and gives UserListActivity
			// type 3. Any other value gets the same-interest label and type 4.
			int type = 4;
			if(item.getUserInfo().getType() == 1){
				type = 3;
				viewHolder.tv.setText("位好友向您推荐这篇文章");
			}else{
				viewHolder.tv.setText("位同兴趣用户向您推荐这篇文章");
			}
			final int userlistType = type;
			viewHolder.relaUser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item URL is passed to UserListActivity as a string.
					UserListActivity.invoke(mContext, userlistType, "" + item.getUrl());
				}
			});
		}else {
			viewHolder.relaUser.setVisibility(View.GONE);
		}
		
		// This row sends a pingback before opening the item. It does not use getOnClickListener,
		// so it has no template-151 counter reset.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PingBackUtil.JsonToString(new PingBackBean("011070015","","01163","01121"),mContext);
				TopicItemClickUtil.onFocusClick(item, mContext, position, false, mTopicInfoId);
				item.setIsread(true);	
				if(mCollectListener != null){
					mCollectListener.onColectClick(item, false);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Child views of a template 149 row, looked up once at inflate and kept in the view tag.
	 */
	class ViewHolder149 {
		RelativeLayout relaCover;
		TopicTitleTextView title;
		TextView hot;
		RelativeLayout sub_Hot;
		TextView makeTop;
		ImageView coverone;
		ImageView covertwo;
		ImageView coverthree;
		RelativeLayout relaUser;
		CircularImage img1;
		CircularImage img2;
		CircularImage img3;
		TextView tvNum;
		TextView tv;
	}

	/**
	 * Holder for title rows; only left is looked up and filled.
	 */
	class ViewHolderTemplateTitle {
		TextView left;
		TextView right;
	}

	/**
	 * Holder for template 147 rows. img1 to img3, tvNum and tv come from the tem146_* ids, the
	 * same ids that rows 148 and 149 use for their user strip.
	 */
	class ViewHolderTempte147 {
		TextView desc;
		TextView hot;
		TextView hotstring;
		CircularImage img1;
		CircularImage img2;
		CircularImage img3;
		ImageView isNew;
		TextView makeTop;
		RelativeLayout relaUser;
		CollectionTextView template103_collect;
		TopicTitleTextView title;
		TextView tv;
		TextView tvNum;
	}

	class ViewHolderTempte148 {
		TextView hot;
		TextView hotString;
		ImageView image;
		CircularImage img1;
		CircularImage img2;
		CircularImage img3;
		ImageView liveState;
		TextView makeTop;
		RelativeLayout relaUser;
		TextView time;
		TopicTitleTextView title;
		TextView tv;
		TextView tvNum;
	}

	/**
	 * Binds a single-image row that shows either a live-stream state or a hot counter. The image
	 * hint uses the truncated density, so on a 1.5 density screen it asks for 100 × 90 px and on a
	 * 3.0 screen for 300 × 270 px.
	 */
	private View getTemplate148View(final int position, View adapterView, final TopicItem topicItem) {
		ViewHolderTempte148 viewHolderTempte148;
		if(null == adapterView){
			adapterView = mLayoutInflater.inflate(R.layout.template148, null, false);
			viewHolderTempte148 = new ViewHolderTempte148();
			viewHolderTempte148.image = (ImageView) adapterView.findViewById(R.id.template148_imageview);
			viewHolderTempte148.title = (TopicTitleTextView) adapterView.findViewById(R.id.template148_title);//148
			viewHolderTempte148.hot = (TextView) adapterView.findViewById(R.id.template_hot_count_textView);
			viewHolderTempte148.time = (TextView) adapterView.findViewById(R.id.template_update_time_textView);
			viewHolderTempte148.makeTop = (TextView) adapterView.findViewById(R.id.template_make_top);
			viewHolderTempte148.liveState = (ImageView) adapterView.findViewById(R.id.template_live_state);
			viewHolderTempte148.hotString = (TextView) adapterView.findViewById(R.id.template_hot_count_textViewString);

			viewHolderTempte148.relaUser = (RelativeLayout) adapterView.findViewById(R.id.template148_user_rela);//148添加用户信息
			viewHolderTempte148.img1 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img1);
			viewHolderTempte148.img2 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img2);
			viewHolderTempte148.img3 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img3);
			viewHolderTempte148.tvNum = (TextView) adapterView.findViewById(R.id.tem146_user_num);
			viewHolderTempte148.tv = (TextView) adapterView.findViewById(R.id.tem146_user_text);
			
			
			adapterView.setTag(viewHolderTempte148);
		}else {
			viewHolderTempte148 = (ViewHolderTempte148)adapterView.getTag();
		}
		// Truncating density before multiplying keeps these hints in whole multiples of 100 and
		// 90.
		int width  = ((int)density)*100;
		int height = ((int)density)*90;
		bundle.putInt("width",width);
		bundle.putInt("height",height);
		mImageDownloader.download(topicItem.getImg(), viewHolderTempte148.image,bundle,mContext);
		bundle.clear();
		if (topicItem.isIsread()) {
			viewHolderTempte148.title.setRead(true);
		}else {
			viewHolderTempte148.title.setRead(false);
		}
		if (TextUtils.isEmpty(topicItem.getTitle())) {
			viewHolderTempte148.title.setVisibility(View.GONE);
		}else {
			viewHolderTempte148.title.setVisibility(View.VISIBLE);
			viewHolderTempte148.title.setText(topicItem.getTitle());
		}
		// stypeid 18 items hide the hot counter and show a participant count or a start time in
		// the time view, with a badge chosen by status. Other stypeids show hot when it is
		// positive and hide the live badge.
		if(topicItem.getStypeid() == 18){//直播
			viewHolderTempte148.hot.setVisibility(View.GONE);
			viewHolderTempte148.hotString.setVisibility(View.GONE);
			switch (topicItem.getStatus()) {
			case 1:
				//直播中
				viewHolderTempte148.time.setVisibility(View.VISIBLE);
				// A participant count above 999999 shows the fixed one-million-plus label, and
				// zero or less hides the line. For example 1200 participants show 1200 followed by
				// the participants suffix.
				if (topicItem.getSubCount() <= 0) {
					viewHolderTempte148.time.setVisibility(View.GONE);
				}else {
					if(topicItem.getSubCount()>999999){
						viewHolderTempte148.time.setText("100万+人参与");
					}else{
						viewHolderTempte148.time.setText(topicItem.getSubCount() + "人参与");
					}
				}
				viewHolderTempte148.liveState.setVisibility(View.VISIBLE);
				viewHolderTempte148.liveState.setImageResource(R.drawable.template_live_state_liveing);
				break;
			// For a trailer, time shows DateUtil.getLiveTime of the start time when that time is
			// positive; otherwise the line hides.
			case 2:
				//预告
				if (topicItem.getTime() > 0) {

					viewHolderTempte148.time.setVisibility(View.VISIBLE);
					viewHolderTempte148.time.setText(  "" + DateUtil.getLiveTime(topicItem.getTime()) );
				}else {
					viewHolderTempte148.time.setVisibility(View.GONE);
				}
				viewHolderTempte148.liveState.setVisibility(View.VISIBLE);
				viewHolderTempte148.liveState.setImageResource(R.drawable.template_live_state_trailer);
				break;
			case 3:
				//回顾
				
				viewHolderTempte148.time.setVisibility(View.VISIBLE);
				if (topicItem.getSubCount() <= 0) {
					viewHolderTempte148.time.setVisibility(View.GONE);
				}else {
					if(topicItem.getSubCount()>999999){
						viewHolderTempte148.time.setText("100万+人参与");
					}else{
						viewHolderTempte148.time.setText(topicItem.getSubCount() + "人参与");
					}
				}
				viewHolderTempte148.liveState.setVisibility(View.VISIBLE);
				viewHolderTempte148.liveState.setImageResource(R.drawable.template_live_state_review);
				break;
			}
		}else {
			if (topicItem.getHot() > 0) {
				viewHolderTempte148.hotString.setVisibility(View.VISIBLE);
				viewHolderTempte148.hot.setVisibility(View.VISIBLE);
				viewHolderTempte148.hot.setText(String.valueOf(topicItem.getHot()));
			}else {
				viewHolderTempte148.hot.setVisibility(View.GONE);
				viewHolderTempte148.hotString.setVisibility(View.GONE);
			}
			viewHolderTempte148.liveState.setVisibility(View.GONE);
		}
		// The type chosen here is only passed to UserListActivity when the strip is clicked.
		int type;//3好友  4兴趣用户
		// Same recommending-user strip as template 149, written with inline conditionals. status0
		// is set to 1 or 2 only to feed the same test of being above 1.
		if(topicItem.getUserInfo()!=null&&topicItem.getUserInfo().getLikeCount()>0){//判断是否是用户推荐的文章
			viewHolderTempte148.relaUser.setVisibility(View.VISIBLE);
			if (topicItem.getUserInfo().getLikeUserList().size()>0) {
				
				switch (topicItem.getUserInfo().getLikeUserList().size()) {
				case 1:
					viewHolderTempte148.img1.setVisibility(View.VISIBLE);
					viewHolderTempte148.img2.setVisibility(View.GONE);
					viewHolderTempte148.img3.setVisibility(View.GONE);
					// 判断登录状态 >1 已登录
					int status0= 1;
					if(topicItem.getUserInfo().getLikeUserList().get(0).getStatus()>1){
						status0=2;
					}
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status0>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);

					break;
				case 2:
					viewHolderTempte148.img1.setVisibility(View.VISIBLE);
					viewHolderTempte148.img2.setVisibility(View.VISIBLE);
					viewHolderTempte148.img3.setVisibility(View.GONE);
					int status= topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
					int status1= topicItem.getUserInfo().getLikeUserList().get(1).getStatus();

					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img2,topicItem.getUserInfo().getLikeUserList().get(1).getHeadIcon(), (status1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);

					break;
				case 3:
					viewHolderTempte148.img1.setVisibility(View.VISIBLE);
					viewHolderTempte148.img2.setVisibility(View.VISIBLE);
					viewHolderTempte148.img3.setVisibility(View.VISIBLE);
					int status1_1= topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
					int status2_1= topicItem.getUserInfo().getLikeUserList().get(1).getStatus();
					int status3_1= topicItem.getUserInfo().getLikeUserList().get(2).getStatus();


					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status1_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img2,topicItem.getUserInfo().getLikeUserList().get(1).getHeadIcon(), (status2_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img3,topicItem.getUserInfo().getLikeUserList().get(2).getHeadIcon(), (status3_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					break;
				}
			}
			int num = topicItem.getUserInfo().getLikeCount();//判断大小
			// Like counts above 99 show as "99+".
			String sNum = num>99?"99+":""+num;
			viewHolderTempte148.tvNum.setText(sNum);
			if (topicItem.getUserInfo().getType() == 1) {
				type = 3;
				viewHolderTempte148.tv.setText("位好友向您推荐这篇文章");
			}else{
				type = 4;
				viewHolderTempte148.tv.setText("位同兴趣用户向您推荐这篇文章");
			}
			final int userlistType = type;
			viewHolderTempte148.relaUser.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					UserListActivity.invoke(mContext, userlistType, "" + topicItem.getUrl());	
				}
			});
		}else {
			viewHolderTempte148.relaUser.setVisibility(View.GONE);
		}
		// Uses the shared click handler, which sends no pingback, unlike the three-image rows.
		adapterView.setOnClickListener(getOnClickListener(topicItem, position));
		adapterView.setOnLongClickListener(getOnItemLongClickListener(topicItem,position));
		return adapterView;
	}
	
	/**
	 * Text row with an optional description, collect button and new-message marker, plus the same
	 * user strip as 148. The layout id comes from the caller, but the lookups expect the
	 * template147 child ids.
	 */
	private View getTemlpate147View(final int position, View adapterView, final TopicItem topicItem,final  int template) {
		ViewHolderTempte147 viewHolderTempte147;
		if(null == adapterView){
			adapterView = mLayoutInflater.inflate(template, null, false);
			viewHolderTempte147 = new ViewHolderTempte147();
			viewHolderTempte147.title = (TopicTitleTextView) adapterView.findViewById(R.id.template147_title);
			viewHolderTempte147.hot = (TextView) adapterView.findViewById(R.id.template_hot_count_textView);
			viewHolderTempte147.makeTop = (TextView) adapterView.findViewById(R.id.template_make_top);
			viewHolderTempte147.hotstring = (TextView) adapterView.findViewById(R.id.template_hot_count_textViewString);
			viewHolderTempte147.template103_collect = (CollectionTextView) adapterView.findViewById(R.id.template147_collect);
			viewHolderTempte147.isNew = (ImageView) adapterView.findViewById(R.id.me_hotarticle_isnew);
			viewHolderTempte147.desc = (TextView) adapterView.findViewById(R.id.template147_desc);
			viewHolderTempte147.relaUser = (RelativeLayout) adapterView.findViewById(R.id.template147_user_rela);//147添加用户信息
			viewHolderTempte147.img1 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img1);
			viewHolderTempte147.img2 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img2);
			viewHolderTempte147.img3 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img3);
			viewHolderTempte147.tvNum = (TextView) adapterView.findViewById(R.id.tem146_user_num);
			viewHolderTempte147.tv = (TextView) adapterView.findViewById(R.id.tem146_user_text);
			adapterView.setTag(viewHolderTempte147);
		}else{
			viewHolderTempte147 = (ViewHolderTempte147) adapterView.getTag();
		}
		// The collect button gets a fresh listener bound to this item on every bind, so a recycled
		// row never toggles the item it showed before.
		viewHolderTempte147.template103_collect.setVisibility(topicItem.isShowCollect() ? View.VISIBLE : View.GONE);
		viewHolderTempte147.template103_collect.setCollect(topicItem.isCollect());
		viewHolderTempte147.template103_collect.setOnClickListener(getCollectListener(topicItem, position));
		viewHolderTempte147.isNew.setVisibility(topicItem.isShowNewMessage()? View.VISIBLE : View.GONE);
		viewHolderTempte147.title.setText(topicItem.getTitle());
		if (topicItem.isIsread()) {
			viewHolderTempte147.title.setRead(true);
		}else {
			viewHolderTempte147.title.setRead(false);
		}
		if (TextUtils.isEmpty(topicItem.getDesc())) {
			  viewHolderTempte147.desc.setVisibility(View.GONE);
		}else {
			  viewHolderTempte147.desc.setVisibility(View.VISIBLE);
		}
		viewHolderTempte147.desc.setText(topicItem.getDesc());
		if (topicItem.getHot() > 0) {
			viewHolderTempte147.hotstring.setVisibility(View.VISIBLE);
			viewHolderTempte147.hot.setVisibility(View.VISIBLE);
			viewHolderTempte147.hot.setText(String.valueOf(topicItem.getHot()));
		}else {
			viewHolderTempte147.hotstring.setVisibility(View.GONE);
			viewHolderTempte147.hot.setVisibility(View.GONE);
		}
		int type;//3好友  4兴趣用户
		if(topicItem.getUserInfo()!=null&&topicItem.getUserInfo().getLikeCount()>0){//判断是否是用户推荐的文章
			viewHolderTempte147.relaUser.setVisibility(View.VISIBLE);
			if (topicItem.getUserInfo().getLikeUserList().size()>0) {
				switch (topicItem.getUserInfo().getLikeUserList().size()) {
				case 1:
					viewHolderTempte147.img1.setVisibility(View.VISIBLE);
					viewHolderTempte147.img2.setVisibility(View.GONE);
					viewHolderTempte147.img3.setVisibility(View.GONE);
					// 判断登录状态 >1 已登录
					int status0= 1;
					if(topicItem.getUserInfo().getLikeUserList().get(0).getStatus()>1){
						status0=2;
					}
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status0>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);

					break;
				case 2:
					viewHolderTempte147.img1.setVisibility(View.VISIBLE);
					viewHolderTempte147.img2.setVisibility(View.VISIBLE);
					viewHolderTempte147.img3.setVisibility(View.GONE);
					int status= topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
					int status1= topicItem.getUserInfo().getLikeUserList().get(1).getStatus();

					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img2,topicItem.getUserInfo().getLikeUserList().get(1).getHeadIcon(), (status1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);

					break;
				case 3:
					viewHolderTempte147.img1.setVisibility(View.VISIBLE);
					viewHolderTempte147.img2.setVisibility(View.VISIBLE);
					viewHolderTempte147.img3.setVisibility(View.VISIBLE);
					int status1_1= topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
					int status2_1= topicItem.getUserInfo().getLikeUserList().get(1).getStatus();
					int status3_1= topicItem.getUserInfo().getLikeUserList().get(2).getStatus();


					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status1_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img2,topicItem.getUserInfo().getLikeUserList().get(1).getHeadIcon(), (status2_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img3,topicItem.getUserInfo().getLikeUserList().get(2).getHeadIcon(), (status3_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					break;
				}
			}
			int num = topicItem.getUserInfo().getLikeCount();//判断大小
			String sNum = num>99?"99+":""+num;
			viewHolderTempte147.tvNum.setText(sNum);
			if (topicItem.getUserInfo().getType() == 1) {
				type = 3;
				viewHolderTempte147.tv.setText("位好友向您推荐这篇文章");
			}else{
				type = 4;
				viewHolderTempte147.tv.setText("位同兴趣用户向您推荐这篇文章");
			}
			final int userlistType = type;
			viewHolderTempte147.relaUser.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					UserListActivity.invoke(mContext, userlistType, "" + topicItem.getUrl());	
				}
			});
		}else {
			viewHolderTempte147.relaUser.setVisibility(View.GONE);
		}
		adapterView.setOnClickListener(getOnClickListener(topicItem, position));
		adapterView.setOnLongClickListener(getOnItemLongClickListener(topicItem,position));
		return adapterView;
	}
	
	/**
	 * Copies block fields onto the first item before binding: the item's id becomes the block id,
	 * its count becomes the block's update count, and a zero time becomes the current time. These
	 * writes change the shared TopicItem, so they persist across binds. The inflated view must
	 * implement TopicFragmentData, which does the actual binding.
	 */
	private View getTemplate151(int position, View convertView, TopicBlock block) {
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.fragment_media_discover_item,null,false);
		}
		TopicItem stributem = block.getTopicItems().get(0);
		stributem.setId(block.getId());
		stributem.setCount(block.getUpdateCount());
		if (stributem.getTime() == 0) {
			stributem.setTime(System.currentTimeMillis());
		}
		((TopicFragmentData)convertView).getData(stributem,-1,position);
		// The click handler sees the block id and count copied above. These are the values the
		// template-151 branch of getOnClickListener stores as seen.
		convertView.setOnClickListener(getOnClickListener(stributem, position));
		return convertView;
	}
	
	/**
	 * Chooses the corner badge of a row. It looks for item_angle_mark, then item_angle_mark1, and
	 * returns if neither exists. The badge is hidden first and then shown by later rules in order,
	 * so the last matching rule wins: a 129/130 background, a stypeid 7 or 12 image, then the
	 * override for artificial items.
	 */
	private void setAngleMark(View view, TopicItem topicItem){
		if(view==null)return;
		View angle = view.findViewById(R.id.item_angle_mark);
		if(angle == null){
			angle = view.findViewById(R.id.item_angle_mark1);
			if(angle ==null)return ;
		}
		if(topicItem==null)return;
		int template = topicItem.getTemplate();
		angle.setVisibility(View.GONE);
		int stypeid = topicItem.getStypeid();
		if(topicItem.getTemplate() == 129 || topicItem.getTemplate() == 130){
			angle.setVisibility(View.VISIBLE);
			angle.setBackgroundResource(R.drawable.angle_mark_new);
		}
		if(angle!=null){
			boolean isImageView = angle instanceof ImageView;
			if(isImageView){
				if(stypeid == 7){
					angle.setVisibility(View.VISIBLE);
					((ImageView) angle).setImageResource(R.drawable.angle_mark_shangxun);
				}else if(stypeid == 12){
					angle.setVisibility(View.VISIBLE);
					((ImageView) angle).setImageResource(R.drawable.angle_mark_tuiguang);
				}
			}
		}
		// For an artificial item of the listed templates, stypeid 2 gets the magazine mark, 5 the
		// topic mark and any other value the recommend mark. This replaces a 7 or 12 mark set just
		// above.
		if(topicItem.isArtificial() && angle!=null && angle instanceof ImageView){
			if(template == 103 ||
					template == 102 ||
					template == 120 ||
					template == 124 ||
					template == 125 ||
					template == 126 ||
					template == 132 ||
					template == 133 ||
					template == 134 ||
					template == 137){
				if(stypeid == 2){
					angle.setVisibility(View.VISIBLE);
					((ImageView) angle).setImageResource(R.drawable.angle_mark_mag);
				}else if(stypeid == 5){
					angle.setVisibility(View.VISIBLE);
					((ImageView) angle).setImageResource(R.drawable.angle_mark_topic);
				}else {
					angle.setVisibility(View.VISIBLE);
					((ImageView) angle).setImageResource(R.drawable.angle_mark_tuijian);
				}
			}
		}
	}
	
	/**
	 * Title row for a String[] entry. Only index 0, the block name, is shown.
	 */
	private View getBlockTitleView(int position, View adapterView, String[] datas) {
		ViewHolderTemplateTitle viewHolderTemplateTitle;
		if (null == adapterView) {
			adapterView = mLayoutInflater.inflate(R.layout.template107, null);
			viewHolderTemplateTitle = new ViewHolderTemplateTitle();
			viewHolderTemplateTitle.left = (TextView) adapterView.findViewById(R.id.template107_title_textview);
			adapterView.setTag(viewHolderTemplateTitle);
		}else{
			viewHolderTemplateTitle = (ViewHolderTemplateTitle) adapterView.getTag();
		}
		viewHolderTemplateTitle.left.setText(datas[0]);
		return adapterView;
	}

    public class ViewHolderTemplate101 {
        public CountView radio;
        public Gallery pager;
        TextView title;
        RelativeLayout bottomBar;

    }

    /**
     * Builds the looping banner. A fresh inflate cancels the previous banner timer and installs a
     * Template05Adapter that reports items + 500 positions, then starts near the middle. A
     * recycled view rebuilds its adapter only when the pager tag differs from the block id, so
     * binding the same block again keeps the scroll position.
     */
    private View getGalleryBannerView(final int position, View convertView, TopicBlock itemBlock) {
        ViewHolderTemplate101 holder5;
        final List topicItems = itemBlock.getTopicItems();
        if (convertView == null) {
            VivaLog.d("TopicInfoListAdapter", "TipGallery is created !!!");

            // Stops and forgets any earlier TipGallery before this one takes over mGallery, so the
            // old banner timer is not left running.
            cancelBannerTimer();

            convertView = mLayoutInflater.inflate(R.layout.template101, null);
            holder5 = new ViewHolderTemplate101();
            holder5.pager = (Gallery) convertView
                    .findViewById(R.id.template101_flipper);
            holder5.radio = (CountView) convertView
                    .findViewById(R.id.template101_radio);
            holder5.bottomBar = (RelativeLayout) convertView.findViewById(R.id.template101_bottom);
            holder5.title = (TextView) convertView.findViewById(R.id.template101_textview);
            convertView.setTag(holder5);
            holder5.radio.setCount(topicItems.size());
            holder5.pager.setAdapter(new Template05Adapter(topicItems));

            // start at a multiple of the item count near the middle so the banner can scroll both ways
            int mulSize = 0;
            if (topicItems != null && topicItems.size() > 1) {
                // mulSize is the first multiple of the item count at or above 250. With 3 or 4
                // items it becomes 252, and with 5 items it stays 250. In every case mulSize %
                // size is 0, so the first item is shown first.
                mulSize = 250;
                while (mulSize % topicItems.size() != 0) {
                    mulSize++;
                }
                holder5.radio.setVisibility(View.VISIBLE);
            } else {
                holder5.radio.setVisibility(View.GONE);
            }
            // A single item leaves mulSize at 0, and the adapter count equals the size, so nothing
            // loops and the dots are hidden.
            holder5.pager.setSelection(mulSize);

            // Guards against division by zero when the block has no items.
            if (topicItems.size() != 0) {
                holder5.radio.setSelected(mulSize % topicItems.size());
            }

            holder5.pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reaching position 0 jumps back to the middle multiple so the banner never
                    // hits its start. Because the adapter maps positions by modulo, the same item
                    // is still shown after the jump.
                    if (position == 0 && topicItems.size() > 1) {
                        int mulSize = 250;
                        while (mulSize % topicItems.size() != 0) {
                            mulSize++;
                        }
                        holder5.pager.setSelection(mulSize);
                    }

                    if (topicItems.size() > 0) {
                        int current = position % topicItems.size();
                        holder5.radio.setSelected(current);
                        String title = ((TopicItem) topicItems.get(current)).getTitle();
                        // Without a title, the bottom bar turns transparent and the caption hides.
                        if (StringUtil.isEmpty(title)) {
                            holder5.bottomBar.setBackgroundColor(0);
                            holder5.title.setVisibility(View.GONE);
                        } else {
                            holder5.bottomBar.setBackgroundResource(R.color.gallery_banner_view_bac);
                            holder5.title.setVisibility(View.VISIBLE);
                            holder5.title.setText(title);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterview) {
                }
            });



            // The block id stored as the pager tag is what the recycle branch compares to decide
            // whether to rebuild the adapter.
            holder5.pager.setTag(String.valueOf(itemBlock.getId()));
            holder5.pager.setOnItemClickListener(getOnItemClickListener(true));
            mGallery = holder5.pager;
        } else {
            holder5 = (ViewHolderTemplate101) convertView.getTag();
            // A recycled banner for another block gets a new adapter, a new dot count and a
            // listener that updates the caption and dot as the selection changes.
            if (!String.valueOf(itemBlock.getId()).equals(holder5.pager.getTag())) {
                holder5.pager.setTag(String.valueOf(itemBlock.getId()));
                holder5.radio.setCount(topicItems.size());
                holder5.pager.setAdapter(new Template05Adapter(topicItems));

                holder5.pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int current = position % topicItems.size();

                        String title = ((TopicItem) topicItems.get(current)).getTitle();
                        if (StringUtil.isEmpty(title)) {
                            holder5.bottomBar.setBackgroundColor(0);
                            holder5.title.setVisibility(View.GONE);
                        } else {
                            holder5.bottomBar.setBackgroundResource(R.color.gallery_banner_view_bac);
                            holder5.title.setVisibility(View.VISIBLE);
                            holder5.title.setText(title);
                        }
                        holder5.radio.setSelected(current);
                    }

                    public void onNothingSelected(AdapterView<?> adapterview) {
                    }
                });
            }
            // mGallery follows the banner bound most recently, so stop and start act on it.
            mGallery = holder5.pager;
        }

        VivaApplication.config.isTrade = false;

        return convertView;

    }

    /**
     * Builds a vertical ticker of one to three hot items. The recycled view is ignored: a fresh
     * template129 layout is inflated on every call. The background follows night mode, and unused
     * slots are removed from the ViewFlipper so only real items rotate.
     */
    private View gettemplate129View(int position, View recycledView, TopicBlock block) {

        final TopicBlock itemBlock = block;
        View convertView = mLayoutInflater.inflate(R.layout.template129, null, false);
        final RelativeLayout inflate1 = (RelativeLayout) convertView.findViewById(R.id.template129_hot1);
        final RelativeLayout inflate2 = (RelativeLayout) convertView.findViewById(R.id.template129_hot2);
        final RelativeLayout inflate3 = (RelativeLayout) convertView.findViewById(R.id.template129_hot3);

        final ViewFlipper flipper = (ViewFlipper) convertView.findViewById(R.id.viewFlipper);


        if (VivaApplication.config.isNightMode()) {
            convertView.setBackgroundColor(Color.parseColor("#383838"));
        } else convertView.setBackgroundColor(Color.parseColor("#ffffff"));

        // With one item the flipper has a single child, so flipping shows no change. autoStart is
        // then turned off.
        if (itemBlock.getTopicItems() != null && itemBlock.getTopicItems().size() == 1) {
            final TopicItem topicItem = itemBlock.getTopicItems().get(0);
            initHot(inflate1, topicItem, position);

            flipper.removeView(inflate2);
            flipper.removeView(inflate3);
            flipper.startFlipping();
            flipper.setAutoStart(false);


        } else if (itemBlock.getTopicItems() != null && itemBlock.getTopicItems().size() == 2) {
            final TopicItem topicItem1 = itemBlock.getTopicItems().get(0);
            final TopicItem topicItem2 = itemBlock.getTopicItems().get(1);
            initHot(inflate1, topicItem1, position);

            // Positions given to initHot are the row position plus the slot index. They are only
            // passed on to TopicItemClickUtil and the long-click listener.
            initHot(inflate2, topicItem2, position + 1);

            flipper.removeView(inflate3);

            flipper.setAutoStart(true);

            // Starts on the child index stored by the most recent click in any 129/130 row. Items
            // then rotate every 3000 ms using the down-to-up in and out animations.
            flipper.setDisplayedChild(gettemplate129View_position);
            flipper.setFlipInterval(3000);
            flipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_out));
            // Flipping is started here only if it is not already running. With autoStart set,
            // ViewFlipper also starts flipping by itself when attached to a window.
            if (flipper.isAutoStart() && !flipper.isFlipping()) {
                flipper.startFlipping();
            }

        } else if (itemBlock.getTopicItems() != null && itemBlock.getTopicItems().size() == 3) {
            final TopicItem topicItem1 = itemBlock.getTopicItems().get(0);
            final TopicItem topicItem2 = itemBlock.getTopicItems().get(1);
            final TopicItem topicItem3 = itemBlock.getTopicItems().get(2);

            initHot(inflate1, topicItem1, position);
            initHot(inflate2, topicItem2, position + 1);
            initHot(inflate3, topicItem3, position + 2);

            flipper.setAutoStart(true);

            flipper.setDisplayedChild(gettemplate129View_position);
            flipper.setFlipInterval(3000);

            flipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_out));
            if (flipper.isAutoStart() && !flipper.isFlipping()) {
                flipper.startFlipping();
            }
        }


        return convertView;
    }

    /**
     * Fills one ticker slot from an item. Template 129 items show a text-only line; 130 items show
     * an image and title, with the image downloaded without a size hint; any other template hides
     * the slot. A click opens the item, marks it read and records the slot's child index for later
     * ticker rows.
     */
    private void initHot(final RelativeLayout inflate1, final TopicItem topicItem, final int position) {
        RelativeLayout jingxuan_item_contaner = (RelativeLayout) inflate1.findViewById(R.id.jingxuan_item_contaner);

        RelativeLayout jingxuan_item_img_text_contaner = (RelativeLayout) inflate1.findViewById(R.id.jingxuan_item_img_text_contaner);

        ImageView jingxuan_item_image_title = (ImageView) inflate1.findViewById(R.id.jingxuan_item_image_title);

        TopicTitleTextView jingxuan_item_title_right = (TopicTitleTextView) inflate1.findViewById(R.id.jingxuan_item_title_right);

        TopicTitleTextView jingxuan_item_text_single = (TopicTitleTextView) inflate1.findViewById(R.id.jingxuan_item_text_single);

        LinearLayout jingxuan_item_text_single_l = (LinearLayout) inflate1.findViewById(R.id.jingxuan_item_text_single_l);

        RelativeLayout jingxuan_item_text_single_r = (RelativeLayout) inflate1.findViewById(R.id.jingxuan_item_text_single_r);

        RelativeLayout jingxuan_item_text_single_r1 = (RelativeLayout) inflate1.findViewById(R.id.jingxuan_item_text_single_r1);


        int padding_large = mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_l);

        jingxuan_item_contaner.setPadding(padding_large, padding_large, padding_large, padding_large);

        jingxuan_item_title_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


        final TopicItem ti = topicItem;

        // The ticker items, not the block, carry the 129 or 130 template that chooses the slot
        // layout.
        if (ti.getTemplate() == 129) {
            jingxuan_item_img_text_contaner.setVisibility(View.GONE);
            jingxuan_item_text_single_l.setVisibility(View.VISIBLE);
            jingxuan_item_text_single_r.setVisibility(View.GONE);

            jingxuan_item_text_single.setText(topicItem.getTitle());
            jingxuan_item_text_single.setRead(topicItem.isIsread());

        } else if (ti.getTemplate() == 130) {
            jingxuan_item_img_text_contaner.setVisibility(View.VISIBLE);
            jingxuan_item_text_single_l.setVisibility(View.GONE);
            jingxuan_item_text_single_r1.setVisibility(View.GONE);
            jingxuan_item_title_right.setText(topicItem.getTitle());
            jingxuan_item_title_right.setRead(topicItem.isIsread());

            mImageDownloader.download(topicItem.getImg(), jingxuan_item_image_title, null, mContext);
        } else inflate1.setVisibility(View.GONE);

        inflate1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopicItemClickUtil.onFocusClick(topicItem, mContext, position, false, mTopicInfoId);

                topicItem.setIsread(true);

                if (mCollectListener != null) {
                    mCollectListener.onColectClick(ti, false);
                }

                // The index is read from the parent at click time, after unused children were
                // removed, so it matches the order of children the flipper shows.
                gettemplate129View_position = ((ViewGroup) inflate1.getParent()).indexOfChild(inflate1);
            }
        });

        inflate1.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
    }

    class ViewHolderTemplte131 {

        LinearLayout template131_item_container;

        LinearLayout innerContanter;

        RelativeLayout contanter4;

        TextView contanter5;

        TextView itemNameTv;

        TextView itemNnmTv;
    }

    /**
     * Card listing a block's items, reusing child rows across binds. All container children are
     * hidden first, then the first n item views are rebound or created. Children beyond n stay
     * hidden. Template 135 uses the same card without the more-link header and without corner
     * marks.
     */
    private View getTemplate131View(final int position, final View convertView, final TopicBlock topicBlock) {
        final ViewHolderTemplte131 holder;
        View result = convertView;
        if (result == null) {
            result = mLayoutInflater.inflate(R.layout.template131, null, false);
            holder = new ViewHolderTemplte131();

            holder.template131_item_container = (LinearLayout) result.findViewById(R.id.template131_item_container);

            holder.innerContanter = (LinearLayout) result.findViewById(R.id.template131);

            holder.contanter4 = (RelativeLayout) result.findViewById(R.id.template_131_more_link_contaner);

            holder.contanter5 = (TextView) result.findViewById(R.id.template131_more_link_name_button_view);

            holder.itemNameTv = (TextView) result.findViewById(R.id.template131_more_link_name_text_view);

            holder.itemNnmTv = (TextView) result.findViewById(R.id.template131_more_link_num_text_view);

            result.setTag(holder);

        } else {
            holder = (ViewHolderTemplte131) result.getTag();
        }
        // Backgrounds alternate between two shades by list position, with a separate pair for
        // night mode.
        if (position % 2 == 0) {
            if (VivaApplication.config.isNightMode()) {
                holder.innerContanter.setBackgroundColor(Color.parseColor("#303030"));
                result.setBackgroundColor(Color.parseColor("#303030"));
            } else {
                holder.innerContanter.setBackgroundColor(Color.parseColor("#f8f8f8"));
                result.setBackgroundColor(Color.parseColor("#f8f8f8"));
            }
        } else {
            if (VivaApplication.config.isNightMode()) {
                holder.innerContanter.setBackgroundColor(Color.parseColor("#383838"));
                result.setBackgroundColor(Color.parseColor("#383838"));
            } else {
               holder.innerContanter.setBackgroundColor(Color.parseColor("#ffffff"));
               result.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        final int childCount = holder.template131_item_container.getChildCount();

        synchronized (this) {
            for (int i = 0; i < childCount; i++) {
                holder.template131_item_container.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // children alternate between an item view and a divider line
        for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
            // c is null when this card has never held this many items. In that case a new item
            // view and divider are appended, and the divider after the last item is created
            // hidden.
            final View c = holder.template131_item_container.getChildAt(2 * i);
            if (c == null) {
                final RelativeLayout inflate1 = (RelativeLayout) mLayoutInflater.inflate(R.layout.jingxuan_item, null);
                View contanter;
                if (topicBlock.getTemplate() == 135) {
                    contanter = initContanter(inflate1, topicBlock.getTopicItems().get(i), position, false);
                } else
                    contanter = initContanter(inflate1, topicBlock.getTopicItems().get(i), position, true);

                holder.template131_item_container.addView(contanter);

                LinearLayout inflate2 = (LinearLayout) mLayoutInflater.inflate(R.layout.template131_item_line, null);

                holder.template131_item_container.addView(inflate2);
                if (i == topicBlock.getTopicItems().size() - 1) {
                    inflate2.setVisibility(View.GONE);
                }
            } else {
                c.setVisibility(View.VISIBLE);
                if (c instanceof RelativeLayout) {
                    if (topicBlock.getTemplate() == 135) {
                        initContanter((RelativeLayout) c, topicBlock.getTopicItems().get(i), position, false);
                    } else
                        initContanter((RelativeLayout) c, topicBlock.getTopicItems().get(i), position, true);
                }


                // Each item but the last shows its divider; the last divider stays hidden from the
                // loop above. For 3 items, the lines at children 1 and 3 show and child 5 stays
                // hidden.
                final View l = holder.template131_item_container.getChildAt(2 * i + 1);
                if (l != null) {
                    if (!(i >= topicBlock.getTopicItems().size() - 1)) {
                        l.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (topicBlock.getTemplate() == 135) {
            holder.contanter4.setVisibility(View.GONE);
        } else {
            holder.contanter4.setVisibility(View.VISIBLE);


            if(VivaApplication.config.isNightMode()) {
                holder.itemNameTv.setTextColor(Color.parseColor("#f9f9f9"));
                holder.contanter5.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.more_link_name_button_black));
                // In night mode the more button's text colour is read from a colour-state-list
                // XML. Any parse exception is swallowed, and the parser is closed in finally.
                XmlResourceParser xrp = mContext.getResources().getXml(R.color.more_link_name_text_black);
                try {
                    ColorStateList csl = ColorStateList.createFromXml(mContext.getResources(),xrp);
                    holder.contanter5.setTextColor(csl);
                }
                   catch(Exception e){}
                finally { xrp.close(); }
            }
            initCardNameView(topicBlock.getName(), holder.itemNameTv);
            int topicUpdateCount = SharedPreferencesUtil.getUpdateCount(mContext, userId, topicBlock.getId() + "");
            // Unread badge = block update count minus the count saved at the last visit. For
            // example 130 − 100 shows 30, 250 − 100 shows "99+", and zero or less hides the badge.
            int afterDescTopicUpdateCount = topicBlock.getUpdateCount() - topicUpdateCount;
            if (afterDescTopicUpdateCount <= 0) {
                holder.itemNnmTv.setVisibility(View.GONE);
            } else if (afterDescTopicUpdateCount > 99) {
                holder.itemNnmTv.setVisibility(View.VISIBLE);
                holder.itemNnmTv.setText("99+");
            } else {
                holder.itemNnmTv.setVisibility(View.VISIBLE);
                holder.itemNnmTv.setText(afterDescTopicUpdateCount +"");
            }
            holder.contanter5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click hides the badge at once and saves the current update count as seen.
                    // That is the value the subtraction above compares against on the next bind.
                    holder.itemNnmTv.setVisibility(View.GONE);
                    SharedPreferencesUtil.setUpdateCount(mContext, userId, topicBlock.getId() + "", topicBlock.getUpdateCount());
                    // A block whose trimmed name equals this literal label opens its link URL in
                    // WebActivity. Every other block broadcasts a page-change intent with its id.
                    // Both paths send the same pingback with the block id, and the broadcast path
                    // also adds the name.
                    if (topicBlock.getName().trim().equals("美物")) {
                        WebActivity.invoke(mContext,topicBlock.getLinkUrl() , "美物");
                        PingBackBean pingbackmeiwu = new PingBackBean("011070011", "", "01107", "01107");
                        PingBackExtra pingBackExtrameiwu = new PingBackExtra();

                        pingBackExtrameiwu.setMap("e48", "" + topicBlock.getId());
                        pingbackmeiwu.setJsonBeanExtra(pingBackExtrameiwu);
                        PingBackUtil.JsonToString(pingbackmeiwu, mContext);
                        Log.i("PingBack", "011070011 :首页点击进入" + topicBlock.getId());

                    } else {
                        Intent intent = new Intent("viva.reader.homepage.page_change");
                        intent.putExtra("id",  topicBlock.getId());
                        mContext.sendBroadcast(intent);
                        PingBackBean pingback2 = new PingBackBean("011070011", "", "01107", "01107");
                        PingBackExtra pingBackExtra2 = new PingBackExtra();

                        pingBackExtra2.setMap("e48", "" + topicBlock.getId());
                        pingBackExtra2.setMap("e44",topicBlock.getName());
                        pingback2.setJsonBeanExtra(pingBackExtra2);
                        PingBackUtil.JsonToString(pingback2, mContext);
                        Log.i("PingBack", "011070011 :首页点击进入" + topicBlock.getId());
                    }
                }

            });
        }
		return result;
    }


    /**
     * Trims the name before display; the name must not be null.
     */
    private void initCardNameView(String userName, TextView mNameTextView) {
        mNameTextView
                .setText(userName.trim());
    }
	class ViewHolderTempte102 {
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		TextView time;
		TextView hotString;
		ImageView videoProperty;
		ImageView isNewMessage;
		ImageView leftProperty;
		TextView leftTopTextView;
		LinearLayout leftContainer;
		TextView pictureCount;
		ImageView liveState;
		RelativeLayout subcom;
		RelativeLayout titlecom;
		ImageView lin;
	}
	
	class ViewHolderTempte104 {
		ImageView poster;
		TopicTitleTextView title;
		TextView hot;
		TextView hotStirng;
		TextView makeTop;
		TextView subtitle;
		TextView desc;
		LinearLayout leftContainer;
		TextView leftTopTextView;
		ImageView leftProperty;
		TextView pictureCount;
		ImageView angleMark;
	}
	/**
	 * Binds one item view inside a 131/135 card. The item's template picks one of three layouts:
	 * 132 shows a large image with a caption, 133 an image with title and metadata, and 134 text
	 * with the same metadata. Any other template changes no visibility, and only padding,
	 * listeners and the mark are applied. A null item returns null.
	 */
	private View initContanter(RelativeLayout contaner, TopicItem model, int positon, boolean isSelected) {
		if (model == null) {
			return null;
		}
		RelativeLayout jingxuan_item_contaner = (RelativeLayout)contaner.findViewById(R.id.jingxuan_item_contaner);
		RelativeLayout parentView = jingxuan_item_contaner == null ? contaner : jingxuan_item_contaner;
		// 标题文字模块
		TopicTitleTextView jingxuan_item_text_single = (TopicTitleTextView)contaner
				.findViewById(R.id.jingxuan_item_text_single);
		LinearLayout jingxuan_item_text_single_l = (LinearLayout)contaner
				.findViewById(R.id.jingxuan_item_text_single_l);
		RelativeLayout jingxuan_item_text_single_r = (RelativeLayout)contaner
				.findViewById(R.id.jingxuan_item_text_single_r);
		TextView jingxuan_item_wen_hot_img = (TextView) contaner
				.findViewById(R.id.jingxuan_item_wen_hot_img);
		TextView jingxuan_item_wen_hot = (TextView) contaner
				.findViewById(R.id.jingxuan_item_wen_hot);
		TextView jingxuan_item_wen_source = (TextView) contaner
				.findViewById(R.id.jingxuan_item_wen_source);
		TextView jingxuan_item_wen_time = (TextView) contaner
				.findViewById(R.id.jingxuan_item_wen_time);
		// 图文模块
		RelativeLayout jingxuan_item_img_text_contaner = (RelativeLayout)contaner
				.findViewById(R.id.jingxuan_item_img_text_contaner);
		ImageView jingxuan_item_image_title = (ImageView)contaner.findViewById(R.id.jingxuan_item_image_title);
		TopicTitleTextView jingxuan_item_title_right = (TopicTitleTextView)contaner
				.findViewById(R.id.jingxuan_item_title_right);
		RelativeLayout jingxuan_item_text_single_r1 = (RelativeLayout)contaner
				.findViewById(R.id.jingxuan_item_text_single_r1);
		TextView jingxuan_item_tuwen_hot_img = (TextView) contaner
				.findViewById(R.id.jingxuan_item_tuwen_hot_img);
		TextView jingxuan_item_tuwen_hot = (TextView) contaner
				.findViewById(R.id.jingxuan_item_tuwen_hot);
		TextView jingxuan_item_tuwen_source = (TextView) contaner
				.findViewById(R.id.jingxuan_item_tuwen_source);
		TextView jingxuan_item_tuwen_time = (TextView) contaner
				.findViewById(R.id.jingxuan_item_tuwen_time);
		// 大图模块
		RelativeLayout jingxuan_item_img_single_contaner = (RelativeLayout)contaner
				.findViewById(R.id.jingxuan_item_img_single_contaner);
		ImageView jingxuan_item_big_image = (ImageView)contaner.findViewById(R.id.jingxuan_item_big_image);
		TextView jingxuan_item_bottom_text = (TextView)contaner
				.findViewById(R.id.jingxuan_item_bottom_text);

		int padding_m = mContext.getResources().getDimensionPixelSize(
				R.dimen.jingxuan_item_padding_m);

		if (model.getTemplate() == 132) {
			// 大图
			jingxuan_item_img_single_contaner.setVisibility(View.VISIBLE);
			jingxuan_item_img_text_contaner.setVisibility(View.GONE);
			jingxuan_item_text_single_l.setVisibility(View.GONE);
			// The big image hint is 600 × 320 halved and scaled by density: 600 × 320 px at
			// density 2.0, and 900 × 480 px at 3.0.
			int big_width = (int) (600 * density / 2);
			int big_height = (int) (320 * density / 2);
			bundle.putInt("width", big_width);
			bundle.putInt("height", big_height);
			mImageDownloader.download(model.getImg(), jingxuan_item_big_image, bundle, mContext);
			bundle.clear();
			if (!TextUtils.isEmpty(model.getTitle())) {
				jingxuan_item_bottom_text.setVisibility(View.VISIBLE);
				jingxuan_item_bottom_text.setText(model.getTitle());
			} else {
				jingxuan_item_bottom_text.setVisibility(View.GONE);
			}
			padding_m = mContext.getResources().getDimensionPixelSize(
					R.dimen.jingxuan_item_padding_l);
		} else if (model.getTemplate() == 133) {
			// 有图加文字,图在左，文字在右
			jingxuan_item_img_single_contaner.setVisibility(View.GONE);
			jingxuan_item_img_text_contaner.setVisibility(View.VISIBLE);
			jingxuan_item_text_single_l.setVisibility(View.GONE);

			jingxuan_item_title_right.setText(model.getTitle());
			jingxuan_item_title_right.setRead(model.isIsread());
			jingxuan_item_text_single_r1.setVisibility(View.VISIBLE);
			if (model.getHot() > 0) {
				jingxuan_item_tuwen_hot_img.setVisibility(View.VISIBLE);
				jingxuan_item_tuwen_hot.setVisibility(View.VISIBLE);
				jingxuan_item_tuwen_hot.setText(String.valueOf(model.getHot()));
			} else {
				jingxuan_item_tuwen_hot_img.setVisibility(View.GONE);
				jingxuan_item_tuwen_hot.setVisibility(View.GONE);
			}
			// A leading space is added only to a non-empty source, so an empty source stays empty
			// rather than becoming a lone space.
			jingxuan_item_tuwen_source.setText(TextUtils.isEmpty(model
					.getSource()) ? model.getSource() : " " + model.getSource());
			// A timed activity item (stypeid 6) shows the activity_stop_time text for statuses 2
			// and 3 and activity_start_time for status 1, followed by a year-month-day date. Other
			// timed items show a relative time. No time hides the line.
			if (model.getStypeid() == 6 && model.getTime() > 0)
            {
                jingxuan_item_tuwen_time.setVisibility(View.VISIBLE);
                if (model.getStatus() == 3) {
                    jingxuan_item_tuwen_time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
                 } else if (model.getStatus() == 2) {
            	    jingxuan_item_tuwen_time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
                 } else if (model.getStatus() == 1) {
                	jingxuan_item_tuwen_time.setText(" "+ mContext.getText(R.string.activity_start_time) + DateUtil.parserTimeLongToYmd(model.getTime()));
                  }
            }else if(model.getTime()>0){
            	jingxuan_item_tuwen_time.setVisibility(View.VISIBLE);
            	jingxuan_item_tuwen_time.setText(" "+ DateUtil.getDistanceTime(model.getTime()));
            }else{
            	jingxuan_item_tuwen_time.setVisibility(View.GONE);
            }
			mImageDownloader.download(model.getImg(), jingxuan_item_image_title, null, mContext);
			padding_m = mContext.getResources().getDimensionPixelSize(
					R.dimen.jingxuan_item_padding_h);
		} else if (model.getTemplate() == 134) {
			// 无图纯文字，带热度和源的。
			jingxuan_item_img_single_contaner.setVisibility(View.GONE);
			jingxuan_item_img_text_contaner.setVisibility(View.GONE);
			jingxuan_item_text_single_l.setVisibility(View.VISIBLE);
			jingxuan_item_text_single_r.setVisibility(View.VISIBLE);
			if (model.getHot() > 0) {
				jingxuan_item_wen_hot_img.setVisibility(View.VISIBLE);
				jingxuan_item_wen_hot.setVisibility(View.VISIBLE);
				jingxuan_item_wen_hot.setText(String.valueOf(model.getHot()));
			} else {
				jingxuan_item_wen_hot_img.setVisibility(View.GONE);
				jingxuan_item_wen_hot.setVisibility(View.GONE);
			}
			jingxuan_item_wen_source.setText(TextUtils.isEmpty(model.getSource()) ? model
					.getSource() : " " + model.getSource());
			if (model.getStypeid() == 6 && model.getTime() > 0)
            {
				jingxuan_item_wen_time.setVisibility(View.VISIBLE);
                if (model.getStatus() == 3) {
                	jingxuan_item_wen_time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
                 } else if (model.getStatus() == 2) {
                	jingxuan_item_wen_time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
                 } else if (model.getStatus() == 1) {
                	 jingxuan_item_wen_time.setText(" "+ mContext.getText(R.string.activity_start_time) + DateUtil.parserTimeLongToYmd(model.getTime()));
                  }
            }else if(model.getTime()>0){
            	jingxuan_item_wen_time.setVisibility(View.VISIBLE);
            	jingxuan_item_wen_time.setText(" "+DateUtil.getDistanceTime(model.getTime()));
            }else{
            	jingxuan_item_wen_time.setVisibility(View.GONE);
            }
			jingxuan_item_text_single.setText(model.getTitle());
			jingxuan_item_text_single.setRead(model.isIsread());
			padding_m = mContext.getResources().getDimensionPixelSize(
					R.dimen.jingxuan_item_padding_m);
		}

		int padding_l = mContext.getResources().getDimensionPixelSize(
				R.dimen.jingxuan_item_padding_l);

		// Each padding loses 5 px, and the big-image layout gets a taller bottom. With padding_l
		// and padding_m both 20, a 132 item is padded 15 left and right, 15 on top and 30 at the
		// bottom, while the others get 15 on all sides.
		if (model.getTemplate() == 132) {
			padding_l += -5;
			int padding_top = padding_m - 5;
			padding_m += 10;
			parentView.setPadding(padding_l, padding_top, padding_l,
					padding_m);
		} else {
			padding_m -= 5;
			padding_l += -5;
			parentView.setPadding(padding_l, padding_m, padding_l, padding_m);
		}
		contaner.setOnClickListener(getOnClickListener(model, positon));
		contaner.setOnLongClickListener(getOnItemLongClickListener(model,positon));
		// Only 131 cards pass isSelected as true, so 135 cards never get a corner mark.
		if (isSelected) {
			setAngleMark(contaner, model);
		}
		return contaner;
	}

	// 帖子模板102
	private View getTemlpate102View(int position, View convertView,
			TopicItem model,int layout) {
		// Single-image post row shared by 102, 124 and 154, and through getTemlpate127View by 127
		// with its own layout. The image height follows the item's aspect ratio and is capped at
		// 190 dp. The download hint is the full slot size for two sub ids and half of it
		// otherwise.
		ViewHolderTempte102 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(layout, null,
					false);
			holder = new ViewHolderTempte102();
			holder.image = (ImageView) convertView
					.findViewById(R.id.template102_imageview);
			holder.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template102_title);
			holder.hot = (TextView) convertView
					.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView
					.findViewById(R.id.template_make_top);
			holder.time = (TextView) convertView
					.findViewById(R.id.template_update_time_textView);
			holder.liveState = (ImageView) convertView
					.findViewById(R.id.template_live_state);

			holder.hotString = (TextView) convertView
					.findViewById(R.id.template_hot_count_textViewString);
			holder.isNewMessage = (ImageView) convertView
					.findViewById(R.id.is_new_message);

			holder.leftProperty = (ImageView) convertView
					.findViewById(R.id.template102_lefttop_imageview);
			holder.leftContainer = (LinearLayout) convertView
					.findViewById(R.id.tempate102_picture_containter);
			holder.pictureCount = (TextView) convertView
					.findViewById(R.id.template102_picnumber);
			holder.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template102_lefttop_textview);
			holder.videoProperty = (ImageView) convertView
					.findViewById(R.id.template102_video_imageview);
			holder.subcom = (RelativeLayout) convertView
					.findViewById(R.id.template102_subcom);
			holder.titlecom = (RelativeLayout) convertView
					.findViewById(R.id.template102_titlecom);
			holder.lin = (ImageView) convertView
					.findViewById(R.id.template102_line);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte102) convertView.getTag();
		}
		holder.isNewMessage.setVisibility(model.isShowNewMessage() ? View.VISIBLE
				: View.GONE);
		int iconWidth_t = (int) (screenWidth - 40 * density);
		int iconHeight_t = (int) (190 * density);
		// For sub ids 4 and 25001, taken from DataTools.getSubId(mTopicInfoId), the hint is the
		// full slot size; otherwise it is halved. On a 720 px screen at density 2 that is 640 ×
		// 380 or 320 × 190.
		String tempSubId=DataTools.getSubId(mTopicInfoId);
		if (tempSubId != null && (tempSubId.equals("4") || tempSubId.equals("25001"))) {
			bundle.putInt("width", iconWidth_t);
			bundle.putInt("height", iconHeight_t);
		} else {
			bundle.putInt("width", iconWidth_t / 2);
			bundle.putInt("height", iconHeight_t / 2);
		}

		// The height scales by the width ratio. An image of 600 × 300 in a 640 px slot gives rat
		// 0.9375 and a height of 320, under the 380 px cap at density 2. Images taller than the
		// slot, or with no height, get the cap directly.
		if (model.getImgheight() > 0) {
			if (model.getImgheight() < iconHeight_t) {
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.image
						.getLayoutParams();
				float rat = (float) model.getImgwidth() / iconWidth_t;
				int h = (int) (model.getImgheight() / rat);
				rl.height = h > 190 * density ? (int)(190*density) : h;
				holder.image.setLayoutParams(rl);
			} else {
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.image
						.getLayoutParams();
				rl.height = (int)(190*density);
				holder.image.setLayoutParams(rl);
			}
		} else {
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams();
			rl.height = (int)(190*density);
			holder.image.setLayoutParams(rl);
		}

		mImageDownloader.download(model.getImg(), holder.image, bundle, mContext);
		bundle.clear();
		//隐藏其他
		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		holder.videoProperty.setVisibility(View.GONE);
		
		// All corner decorations were hidden just before this switch, so each case only needs to
		// show what it uses.
		int stypeId=model.getStypeid();
		switch (stypeId) {
		case 1:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.pictureCount.setText(String.valueOf(model
					.getPiccount()));
			break;
		case 4:
			holder.videoProperty.setVisibility(View.VISIBLE);
			break;
		// For activity items, status 3 shows the expired drawable, 1 the trailer drawable, and 2
		// hides the icon.
		case 6:
			holder.leftProperty.setVisibility(View.VISIBLE);
			if (model.getStatus() == 3) {
				holder.leftProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (model.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);

			} else if (model.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
			break;
		case 5:
		case 7:
			break;
		default:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		}

		// title处理已读未读
		holder.title.setRead(false);
		if (model.isIsread()) {
			holder.title.setRead(true);

		} else {
			holder.title.setRead(false);
		}
		// 处理文字
		if (TextUtils.isEmpty(model.getTitle())) {
			holder.title.setVisibility(View.GONE);
			holder.titlecom.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(model.getTitle());
			holder.titlecom.setVisibility(View.VISIBLE);
		}
		// 处理热度
		if (model.getStypeid() == 18) {
			// Live items hide the hot counter and the time first, then show time again by status,
			// as in template 148.
			holder.hot.setVisibility(View.GONE);
			holder.hotString.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			// 直播的 显示时间
			switch (model.getStatus()) {
			case 1:
				holder.time.setVisibility(View.VISIBLE);
				// 直播中
				if (model.getSubCount() <=0)
					holder.time.setVisibility(View.GONE);
				else if (model.getSubCount() > 999999)
					holder.time.setText("100万+人参与");
				else
					holder.time.setText(model.getSubCount() + "人参与");
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_liveing);
				break;
			case 2:
				// 预告
				if (model.getTime() > 0) {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(""+DateUtil.getLiveTime(model.getTime()));
				} else
					holder.time.setVisibility(View.GONE);
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_trailer);
				break;
			case 3:
				// 回顾
				holder.time.setVisibility(View.VISIBLE);
				if (model.getSubCount() <=0)
					holder.time.setVisibility(View.GONE);
				else if (model.getSubCount() > 999999)
					holder.time.setText("100万+人参与");
				else
					holder.time.setText(model.getSubCount() + "人参与");
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_review);
				break;
			default:
				break;
			}
		} else {
			if (model.getHot() > 0) {
				holder.hotString.setVisibility(View.VISIBLE);
				holder.hot.setVisibility(View.VISIBLE);
				holder.hot.setText(String.valueOf(model.getHot()));
			} else {
				holder.hot.setVisibility(View.GONE);
				holder.hotString.setVisibility(View.GONE);
			}
			// For a timed activity item, the time line replaces the hot counter, which is hidden
			// again after being shown above.
			if (model.getStypeid() == 6 && model.getTime() > 0)
			{
				holder.time.setVisibility(View.VISIBLE);
	            if (model.getStatus() == 3) {
	            	holder.time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
	             } else if (model.getStatus() == 2) {
	            	 holder.time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
	             } else if (model.getStatus() == 1) {
	            	 holder.time.setText(" "+ mContext.getText(R.string.activity_start_time) + DateUtil.parserTimeLongToYmd(model.getTime()));
	              }
				holder.hot.setVisibility(View.GONE);
				holder.hotString.setVisibility(View.GONE);
	        }
			// Non-live rows hide the live badge, since a recycled view may have come from a live
			// item.
			holder.liveState.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(getOnClickListener(model, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(model,position));
		
		// 判断帖子时间源及热度是否都为0 ，若都为0，则整体不显示
		if (model.getTime() <= 0 && TextUtils.isEmpty(model.getSource()) && model.getHot() <= 0) {
			// The metadata strip hides only when time is not positive, the source is empty and hot
			// is not positive.
			holder.subcom.setVisibility(View.GONE);
		} else {
			holder.subcom.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	// 帖子模板104
	private View getTemlpate104View(int position, View convertView,
			TopicItem model) {
		// Poster row with title, subtitle, description and hot counter. The poster downloads
		// without a size hint, and stypeid 3 or 6 adds a picture count or an activity icon.
		ViewHolderTempte104 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template104, null,
					false);
			holder = new ViewHolderTempte104();
			holder.poster = (ImageView) convertView
					.findViewById(R.id.template104_magazine_poster);
			holder.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template104_title);
			holder.hot = (TextView) convertView
					.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView
					.findViewById(R.id.template_make_top);
			holder.hotStirng = (TextView) convertView
					.findViewById(R.id.template_hot_count_textViewString);


			holder.subtitle = (TextView) convertView
					.findViewById(R.id.template104_subtitle);
			holder.desc = (TextView) convertView
					.findViewById(R.id.template104_desc);
			holder.leftContainer = (LinearLayout) convertView
					.findViewById(R.id.tempate104_left_picture_containter);
			holder.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template104_lefttop_textview);
			holder.leftProperty = (ImageView) convertView
					.findViewById(R.id.template104_left_item_property);
			holder.pictureCount = (TextView) convertView
					.findViewById(R.id.template104_left_picnumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte104) convertView.getTag();
		}

		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		
		int stypeId=model.getStypeid();
		switch (stypeId) {
		case 1:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.pictureCount.setText("" + String.valueOf(model
					.getPiccount()));
			break;
		case 6:
			holder.leftProperty.setVisibility(View.VISIBLE);
			if (model.getStatus() == 3) {
				holder.leftProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (model.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);

			} else if (model.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
			break;
		case 5:
		case 7:
			break;
		default:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		}

		// 处理文字
		holder.title.setText(model.getTitle());
		if (model.isIsread()) {
			holder.title.setRead(true);

		} else {
			holder.title.setRead(false);
		}
		if (TextUtils.isEmpty(model.getSubtitle())) {
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(model.getSubtitle());
		}
		holder.desc.setText(model.getDesc());
		// 处理热度
		if (model.getHot() > 0) {
			holder.hot.setVisibility(View.VISIBLE);
			holder.hotStirng.setVisibility(View.VISIBLE);
			holder.hot.setText(String.valueOf(model.getHot()));
		} else {
			holder.hot.setVisibility(View.GONE);
			holder.hotStirng.setVisibility(View.GONE);
		}
		mImageDownloader.download(model.getImg(), holder.poster, null, mContext);

		convertView.setOnClickListener(getOnClickListener(model, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(model,
				position));
		return convertView;
	}

	class ViewHolderTempte123 {
		TopicTitleTextView title;
		ImageView poster;
		TextView subtitle;
		TextView time;
		LinearLayout leftContainer;
		TextView leftTopTextView;
		ImageView leftProperty;
		TextView pictureCount;
		TextView desc;
	}
	
	class ViewHolderTempte108 {
		TopicTitleTextView title;
		TextView makeTop;
		TextView desc;
		TextView hot;
		TextView hotstring;
		ImageView image;
		ImageView leftTopProperty; 
		TextView leftTopTextView;
		LinearLayout picTurecountainer;
		TextView pictureNumber;
		ImageView videoProperty;
	}
	
	class ViewHolderTempte107 {
		TopicTitleTextView title;
	}

	class ViewHolderTempte106 {
		TextView leftTextView;
		TopicTitleTextView title;
	}

	class ViewHolderTempte105 {
		ImageView image;
		TextView leftTopTextView;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView bottomText;
	}
	
	class ViewHolderTempte103 {
		TopicTitleTextView title;
		TextView hot;
		TextView hotstring;
		ImageView isNew;
		TextView desc;
		CollectionTextView template103_collect;
		TextView makeTop;
	}

	class ViewHolderTempte20000 {
		View subscribe;
		View download;
		View more;
	}

	/**
	 * Static shortcut row with three entries. Its listeners do not depend on the block, so they
	 * are attached only when the row is inflated. The "more" entry casts mContext to Activity to
	 * suppress the transition, so the adapter must run in an Activity.
	 */
	private View getTemplate20000View(int position, View convertView, TopicBlock mTopicBlock) 
	{
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template20000, null, false);
			ViewHolderTempte20000 holder = new ViewHolderTempte20000();

			holder.subscribe = convertView.findViewById(R.id.template20000_subscribe_layout);
			holder.download = convertView.findViewById(R.id.template20000_download_layout);
			holder.more = convertView.findViewById(R.id.template20000_more_layout);

			// Subscribe opens SubscriptionActivity, and download opens DownloadActivity and sends
			// a pingback.
			holder.subscribe.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.setClass(mContext,SubscriptionActivity.class);
					mContext.startActivity(intent);
				}
			});

			holder.download.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					DownloadActivity.invoke(mContext);
					PingBackBean pingBackBean = new PingBackBean("011530001", "", "01153", "01117");
                    PingBackUtil.JsonToString(pingBackBean, mContext);
				}
			});
			holder.more.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Opens TabHome with the arguments shown, then overridePendingTransition(0, 0)
					// removes the switch animation.
					TabHome.invoke(mContext, false, null, 3, -1);
					((Activity) mContext).overridePendingTransition(0, 0);
				}
			});

			convertView.setTag(holder);
		} else {
			ViewHolderTempte20000 holder = (ViewHolderTempte20000) convertView.getTag();
		}
		return convertView;
	}	
	
	/**
	 * Poster row like 104 but with a relative time instead of the hot counter.
	 */
	private View getTemplate123View(int position, View convertView,TopicItem mTopicItem)
	{
		ViewHolderTempte123 holder;
		
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template123, null, false);
			holder = new ViewHolderTempte123();
			holder.poster = (ImageView) convertView.findViewById(R.id.template123_magazine_poster);
			holder.title  = (TopicTitleTextView) convertView.findViewById(R.id.template123_title);
			holder.time   = (TextView) convertView.findViewById(R.id.template123_time);
			holder.subtitle = (TextView) convertView.findViewById(R.id.template123_subtitle);
			holder.time     = (TextView) convertView.findViewById(R.id.template123_time);
			holder.desc     = (TextView) convertView.findViewById(R.id.template123_desc);
			holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate123_left_picture_containter);
			holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template123_lefttop_textview);
			holder.leftProperty    = (ImageView) convertView.findViewById(R.id.template123_left_item_property);
			holder.pictureCount    = (TextView) convertView.findViewById(R.id.template123_left_picnumber);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolderTempte123) convertView.getTag();
		}
		
		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		
		switch (mTopicItem.getStypeid()) 
		{
		case 1:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.pictureCount.setText("" + String.valueOf(mTopicItem.getPiccount()));
			break;
		case 5:
		case 7:
			break;
		case 6:
			holder.leftProperty.setVisibility(View.VISIBLE);
			if (mTopicItem.getStatus() == 3) 
			{
				holder.leftProperty.setImageResource(R.drawable.activity_expire);
			} else if (mTopicItem.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);
			} else if (mTopicItem.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
			break;
		default:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
		}
		holder.title.setText(mTopicItem.getTitle());
		if (mTopicItem.isIsread()) 
		{
			holder.title.setRead(true);
		}
		else {
			holder.title.setRead(false);
		}
		
		if (TextUtils.isEmpty(mTopicItem.getSubtitle())) 
		{
			holder.subtitle.setVisibility(View.GONE);
		}else {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(mTopicItem.getSubtitle());
		}
		
		holder.desc.setText(mTopicItem.getDesc());
		
		// The time shows only when positive and is formatted by DateUtil.getDistanceTime.
		if (mTopicItem.getTime() > 0) 
		{
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateUtil.getDistanceTime(mTopicItem.getTime()));
		}else {
			holder.time.setVisibility(View.GONE);
		}
		
		mImageDownloader.download(mTopicItem.getImg(), holder.poster, null,mContext);

		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));

		return convertView;
	}


	/**
	 * Text row with an optional description, hot count, new marker and collect button. layoutID
	 * lets 103, 126 and 128 share it, provided each layout has the same child ids.
	 */
	private View getTemlpate103View(int position, View convertView,TopicItem mTopicItem,int layoutID) 
	{

		ViewHolderTempte103 holder;
		if (convertView == null) 
		{

			convertView = mLayoutInflater.inflate(layoutID, null, false);
			holder = new ViewHolderTempte103();
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template103_title);
			holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
			holder.hotstring = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);
			holder.template103_collect = (CollectionTextView) convertView.findViewById(R.id.template103_collect);
			holder.isNew = (ImageView) convertView.findViewById(R.id.me_hotarticle_isnew);
			holder.desc  = (TextView) convertView.findViewById(R.id.template103_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte103) convertView.getTag();
		}
		// The collect button is rebound on every call, so recycled rows never keep the listener of
		// another item.
		holder.template103_collect.setVisibility(mTopicItem.isShowCollect() ? View.VISIBLE : View.GONE);
        holder.template103_collect.setCollect(mTopicItem.isCollect());
        holder.template103_collect.setOnClickListener(getCollectListener(mTopicItem, position));
		holder.isNew.setVisibility(mTopicItem.isShowNewMessage() ? View.VISIBLE : View.GONE);
		holder.title.setText(mTopicItem.getTitle());
		if (mTopicItem.isIsread()) 
		{
			holder.title.setRead(true);
		} else {
			holder.title.setRead(false);
		}
		if (TextUtils.isEmpty(mTopicItem.getDesc())) 
		{
			holder.desc.setVisibility(View.GONE);
		} else {
			holder.desc.setVisibility(View.VISIBLE);
		}
		holder.desc.setText(mTopicItem.getDesc());
		if (mTopicItem.getHot() > 0) 
		{
			holder.hotstring.setVisibility(View.VISIBLE);
			holder.hot.setVisibility(View.VISIBLE);
			holder.hot.setText(String.valueOf(mTopicItem.getHot()));
		} else {
			holder.hotstring.setVisibility(View.GONE);
			holder.hot.setVisibility(View.GONE);
		}


		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));
		return convertView;
	}

	/**
	 * Reuses the 102 binder with the template127 layout, then fills the extra item_changdu_time
	 * view with a month-day hour-minute time when time is positive.
	 */
	private View getTemlpate127View(int position, View convertView,TopicItem mTopicItem) 
	{
		View mView = getTemlpate102View(position, convertView, mTopicItem,R.layout.template127);
		if (mTopicItem.getTime() > 0) 
		{
			((TextView) mView.findViewById(R.id.item_changdu_time)).setText(DateUtil.parserTimeLongToMDHM(mTopicItem.getTime()));
		}
		return mView;
	}

	private View getTemlpate128View(int position, View convertView,TopicItem mTopicItem) 
	{
		View mView = getTemlpate103View(position, convertView, mTopicItem,R.layout.template128);
		if (mTopicItem.getTime() > 0) 
		{
			((TextView) mView.findViewById(R.id.item_changdu_time)).setText(DateUtil.parserTimeLongToMDHM(mTopicItem.getTime()));
		}
		return mView;
	}


	/**
	 * Wide image row. The image is laid out at full screen width and 14/34 of it tall, set once at
	 * inflate; 720 px gives 296 px. The download hint is half of (screen − 30 × truncated density)
	 * by half of 135 dp.
	 */
	private View getTemlpate105View(int position, View convertView,TopicItem mTopicItem) 
	{
		ViewHolderTempte105 holder;
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template105, null, false);
			holder = new ViewHolderTempte105();

			holder.image = (ImageView) convertView.findViewById(R.id.template105_image);
			// These layout params are fixed when the row is inflated; recycling does not recompute
			// them.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 14 / 34);
			holder.image.setLayoutParams(layoutParams);
			holder.leftProperty = (ImageView) convertView.findViewById(R.id.template105_left_property);
			holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate105_picture_containter);
			holder.pictureCount  = (TextView) convertView.findViewById(R.id.template105_picnumber);
			holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template105_lefttop_textview);
			holder.bottomText = (TextView) convertView.findViewById(R.id.tempate105_bottom_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte105) convertView.getTag();
		}
		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);

		switch (mTopicItem.getStypeid()) 
		{
		case 1:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.pictureCount.setText(String.valueOf(mTopicItem.getPiccount()));
			break;
		case 5:
		case 7:
			break;
		case 6:
			holder.leftProperty.setVisibility(View.VISIBLE);
			if (mTopicItem.getStatus() == 3) 
			{
				holder.leftProperty.setImageResource(R.drawable.activity_expire);
			} else if (mTopicItem.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);
			} else if (mTopicItem.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
			break;
		default:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		}

		// At density 2 on a 720 px screen this gives a width of 660, so the hint is 330 × 135.
		int width = screenWidth - (int) density * 30;
		int height = (int) (density * 135);
		bundle.putInt("width", width / 2);
		bundle.putInt("height", height / 2);
		mImageDownloader.download(mTopicItem.getImg(), holder.image, bundle,mContext);
		bundle.clear();

		if (!TextUtils.isEmpty(mTopicItem.getTitle())) 
		{
			holder.bottomText.setVisibility(View.VISIBLE);
			holder.bottomText.setText(mTopicItem.getTitle());
		} else {
			holder.bottomText.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));
		return convertView;
	}



	/**
	 * Text row that shows the item description, not its title, in the title view.
	 */
	private View getTemlpate106View(int position, View convertView,TopicItem mTopicItem) 
	{
		ViewHolderTempte106 holder;
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template106, null, false);
			holder = new ViewHolderTempte106();
			holder.leftTextView = (TextView) convertView.findViewById(R.id.template106_tip_textview);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template106_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte106) convertView.getTag();
		}

		// The description goes into the title view, and the read styling follows the item's flag.
		holder.title.setText(mTopicItem.getDesc());

		if (mTopicItem.isIsread()) 
		{
			holder.title.setRead(true);
		} else {
			holder.title.setRead(false);
		}

		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));
		return convertView;
	}


	private View getTemlpate107View(int position, View convertView,TopicItem mTopicItem) 
	{
		ViewHolderTempte107 holder;
		if (convertView == null || convertView.getId() != R.id.template107) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template107, null, false);
			holder = new ViewHolderTempte107();
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template107_title_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte107) convertView.getTag();
		}

		holder.title.setText(mTopicItem.getTitle());
		if (mTopicItem.isIsread()) 
		{
			holder.title.setRead(true);
		}

		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));
		return convertView;
	}

	/**
	 * Poster row with description and hot counter. stypeid 3 shows the picture count, 4 the video
	 * icon and 6 an activity state icon.
	 */
	private View getTemlpate108View(int position, View convertView,TopicItem mTopicItem) 
	{
		ViewHolderTempte108 holder;
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template108, null, false);

			holder = new ViewHolderTempte108();
			holder.image = (ImageView) convertView.findViewById(R.id.template108_magazine_poster);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template108_title);
			holder.makeTop = (TextView) convertView.findViewById(R.id.template108_make_top);
			holder.desc  = (TextView) convertView.findViewById(R.id.template108_desc);
			holder.hot = (TextView) convertView.findViewById(R.id.template108_hot_count_textView);
			holder.hotstring = (TextView) convertView.findViewById(R.id.template108_hot_count_textViewString);
			holder.leftTopProperty = (ImageView) convertView.findViewById(R.id.template108_left_item_property);
			holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template108_lefttop_textview);
			holder.picTurecountainer = (LinearLayout) convertView.findViewById(R.id.tempate108_left_picture_containter);
			holder.pictureNumber    = (TextView) convertView.findViewById(R.id.template108_left_picnumber);
			holder.videoProperty = (ImageView) convertView.findViewById(R.id.template108_video_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte108) convertView.getTag();
		}


		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftTopProperty.setVisibility(View.GONE);
		holder.picTurecountainer.setVisibility(View.GONE);
		holder.videoProperty.setVisibility(View.GONE);

		switch (mTopicItem.getStypeid()) 
		{
		case 1:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftTopProperty.setVisibility(View.GONE);
			holder.picTurecountainer.setVisibility(View.GONE);
			break;
		case 3:
			holder.picTurecountainer.setVisibility(View.VISIBLE);
			holder.pictureNumber.setText(String.valueOf(mTopicItem.getPiccount()));
			break;
		case 4:
			holder.videoProperty.setVisibility(View.VISIBLE);
			break;
		case 5:
		case 7:
			break;
		case 6:
			holder.leftTopProperty.setVisibility(View.VISIBLE);
			if (mTopicItem.getStatus() == 3) 
			{
				holder.leftTopProperty.setImageResource(R.drawable.activity_expire);
			} else if (mTopicItem.getStatus() == 2) {
				holder.leftTopProperty.setVisibility(View.GONE);
			} else if (mTopicItem.getStatus() == 1) {
				holder.leftTopProperty.setImageResource(R.drawable.trailer);
			}
			break;
		default:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftTopProperty.setVisibility(View.GONE);
			holder.picTurecountainer.setVisibility(View.GONE);
			break;
		}

		mImageDownloader.download(mTopicItem.getImg(), holder.image,null,mContext);
		holder.title.setText(mTopicItem.getTitle());
		holder.desc.setText(mTopicItem.getDesc());
		if (mTopicItem.getHot() > 0) 
		{
			holder.hotstring.setVisibility(View.VISIBLE);
			holder.hot.setVisibility(View.VISIBLE);
			holder.hot.setText(String.valueOf(mTopicItem.getHot()));
		} else {
			holder.hotstring.setVisibility(View.GONE);
			holder.hot.setVisibility(View.GONE);
		}

		if (mTopicItem.isIsread()) 
		{
			holder.title.setRead(true);
		} else {
			holder.title.setRead(false);
		}


		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));
		return convertView;
	}

	class Template109Holder 
	{
		LinearLayout con;
	}

	/**
	 * Rebuilds the block's list on every bind: the container is emptied and one template109_item
	 * is inflated per item, so nothing inside is recycled. The loop runs to getCount(), not the
	 * list size, so the block's count must not exceed its items. Child listeners receive the index
	 * within the block, not the list row.
	 */
	private View getTemlpate109View(int position, View convertView,TopicBlock mTopicBlock)
	{
		Template109Holder holder;
		View mView;
		if (convertView == null) 
		{

			mView = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.template109, null, false);

			holder = new Template109Holder();
			holder.con = (LinearLayout) mView
					.findViewById(R.id.template109_container);
			mView.setTag(holder);
		} else {
			holder = (Template109Holder) convertView.getTag();
			mView = convertView;
		}

		// Removing every child first keeps items from a previous block from showing in a recycled
		// row.
		holder.con.removeAllViews();

		for (int i = 0; i < mTopicBlock.getCount(); i++) {
			final TopicItem mTI = mTopicBlock.getTopicItems().get(i);

			LinearLayout m = (LinearLayout) mLayoutInflater.inflate(R.layout.template109_item,
					null);

			TopicTitleTextView title = (TopicTitleTextView) m.findViewById(R.id.template109_item_title);
			TextView hot = (TextView) m
					.findViewById(R.id.template_hot_count_textView);
			
			TextView leftTop = (TextView) m.findViewById(R.id.template109_item_lefttop_textview);
			TextView hotstring = (TextView) m.findViewById(R.id.template_hot_count_textViewString);
			View line = m.findViewById(R.id.template109_item_line);
			RelativeLayout bottom = (RelativeLayout) m.findViewById(R.id.template109_item_bottom_con);
			
			// The separator is hidden only under the last item.
			if(i==mTopicBlock.getCount()-1)
			{
				line.setVisibility(View.GONE);
			}
			
			title.setText(mTI.getTitle());
			if (mTI.isIsread()) 
			{
				title.setRead(true);
			}else {
				title.setRead(false);
			}
			
			// The type label shows only for gallery items (stypeid 3) that carry a non-empty type
			// name.
			if (mTI.getStypename() != null && !TextUtils.isEmpty(mTI.getStypename())) 
			{
				if(mTI.getStypeid()==3)
				{
					leftTop.setVisibility(View.VISIBLE);
					leftTop.setText(mTI.getStypename());
				}else {
					leftTop.setVisibility(View.GONE);
				}
			}else {
				leftTop.setVisibility(View.GONE);
			}
			
			
			
			if (mTI.getHot() > 0) 
			{
				hotstring.setVisibility(View.VISIBLE);
				hot.setVisibility(View.VISIBLE);
				hot.setText(String.valueOf(mTI.getHot()));
			}else {
				hotstring.setVisibility(View.GONE);
				hot.setVisibility(View.GONE);
			}
			
			// The footer hides when the item has no time, no source and no hot count.
			if (mTI.getTime() > 0 || !TextUtils.isEmpty(mTI.getSource()) || mTI.getHot() > 0) 
			{
				bottom.setVisibility(View.VISIBLE);
			} else {
				bottom.setVisibility(View.GONE);
			}
			
			
			// The click position is the item's index within the block, from 0 to count − 1.
			m.setOnClickListener(getOnClickListener(mTI, i));
			m.setOnLongClickListener(getOnItemLongClickListener(mTI,i));
			holder.con.addView(m);
		}
		return mView;
	}
	
	class ViewHolderTemplate110 {

		ImageView left;
		LinearLayout leftPictureContainerLeft;
		ImageView leftTopPropertyleft;
		TextView textViewLeft;
		TextView leftTopTextViewLeft;
		ImageView videoLeft;
		TextView piccountleft;
		
		ImageView right;
		LinearLayout leftPictureContainerRight;
		ImageView leftTopPropertyRight;
		TextView textViewRight;
		TextView leftTopTextViewRight;
		ImageView videoRight;
		TextView piccountright;

	}
	
	class ViewHolderTemplate111 {

		ImageView left;
		LinearLayout leftPictureContainerLeft;
		ImageView leftTopPropertyleft;
		TextView textViewLeft;
		TextView leftTopTextViewLeft;
		ImageView videoLeft;
		TextView piccountleft;
		
		ImageView center;
		LinearLayout leftPictureContainerCenter;
		ImageView leftTopPropertyCenter;
		TextView textViewCenter;
		TextView leftTopTextViewCenter;
		ImageView videoCenter;
		TextView piccountcenter;
		
		ImageView right;
		LinearLayout leftPictureContainerRight;
		ImageView leftTopPropertyRight;
		TextView textViewRight;
		TextView leftTopTextViewRight;
		ImageView videoRight;
		TextView piccountright;

	}
	
	class ViewHolderTemplate112 {
		ImageView left;
		LinearLayout leftPictureContainerLeft;
		ImageView leftTopPropertyleft;
		TextView textViewLeft;
		TextView leftTopTextViewLeft;
		ImageView videoLeft;
		TextView piccountleft;
		
	}

	/*
	 * 110
	 */

	private View getTemplate110View(int position, View convertView, TopicBlock topicBlock) {
		// Item width is half of the screen minus 30 dp, and each square image is that minus 5 ×
		// truncated density. On a 720 px screen at density 2: (720 − 60) / 2 = 330, so the image
		// is 320 × 320.
		int itemWidth = (int) (screenWidth - 30 * density) / 2;
		ViewHolderTemplate110 mViewHolderTemplate110 ;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.template110, null);
			mViewHolderTemplate110 = new ViewHolderTemplate110();
			// 左侧
			mViewHolderTemplate110.left = (ImageView) convertView.findViewById(R.id.template110_left_imageview);
			mViewHolderTemplate110.leftPictureContainerLeft = (LinearLayout) convertView.findViewById(R.id.tempate110_left_picture_containter);
			mViewHolderTemplate110.leftTopPropertyleft = (ImageView) convertView.findViewById(R.id.template110_left_item_property);
			mViewHolderTemplate110.textViewLeft = (TextView) convertView.findViewById(R.id.tempate110_left_textview);
			mViewHolderTemplate110.leftTopTextViewLeft = (TextView) convertView.findViewById(R.id.template110_lefttop_textview);
			mViewHolderTemplate110.videoLeft = (ImageView) convertView.findViewById(R.id.template110_left_video_imageview);
			mViewHolderTemplate110.piccountleft = (TextView) convertView.findViewById(R.id.template110_left_picnumber);
			// 右侧
			mViewHolderTemplate110.right = (ImageView) convertView.findViewById(R.id.template110_right_imageview);
			mViewHolderTemplate110.leftPictureContainerRight = (LinearLayout) convertView.findViewById(R.id.tempate110_right_picture_containter);
			mViewHolderTemplate110.leftTopPropertyRight = (ImageView) convertView.findViewById(R.id.template110_right_item_property);
			mViewHolderTemplate110.textViewRight = (TextView) convertView.findViewById(R.id.tempate110_right_textview);
			mViewHolderTemplate110.leftTopTextViewRight = (TextView) convertView.findViewById(R.id.template110_righttop_textview) ;
			mViewHolderTemplate110.videoRight = (ImageView) convertView.findViewById(R.id.template110_right_video_imageview);
			mViewHolderTemplate110.piccountright = (TextView) convertView.findViewById(R.id.template110_right_picnumber);
			convertView.setTag(mViewHolderTemplate110);
		}else{
			 mViewHolderTemplate110 = (ViewHolderTemplate110) convertView.getTag();
		}
		
		// A block with one item gets an empty TopicItem for the right slot, so the right side
		// binds with default values instead of failing.
		TopicItem topicItem = topicBlock.getTopicItems().get(0);
		TopicItem topicItem2;
		if(topicBlock.getTopicItems().size()>1){
			topicItem2  = topicBlock.getTopicItems().get(1);
		}else{
			topicItem2 = new TopicItem();
		}		
		
		// left part
		mViewHolderTemplate110.leftTopTextViewLeft.setVisibility(View.GONE);
		mViewHolderTemplate110.leftTopPropertyleft.setVisibility(View.GONE);
		mViewHolderTemplate110.leftPictureContainerLeft.setVisibility(View.GONE);
		
		switch (topicItem.getStypeid()) {
		case 1:
		case 4:
		case 5:
		case 7:
			mViewHolderTemplate110.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate110.leftTopPropertyleft.setVisibility(View.GONE);
			mViewHolderTemplate110.leftPictureContainerLeft.setVisibility(View.GONE);
			break;
		case 3:  // 图集
			mViewHolderTemplate110.leftPictureContainerLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate110.piccountleft.setText(String
					.valueOf(topicItem.getPiccount()));
			break;
		case 6:  // 活动
			mViewHolderTemplate110.leftTopTextViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate110.leftTopTextViewLeft.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate110.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate110.leftTopPropertyleft.setVisibility(View.GONE);
			mViewHolderTemplate110.leftPictureContainerLeft.setVisibility(View.GONE);
			break;
		}

		bundle.putInt("width", itemWidth-(int)density*5);
		bundle.putInt("height", itemWidth-(int)density*5);
		mViewHolderTemplate110.left.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth-(int)density*5, itemWidth-(int)density*5));
		mImageDownloader.download(topicItem.getImg(),
				mViewHolderTemplate110.left, bundle, mContext);
		bundle.clear();
		
		// Click positions are the slot index, 0 or 1, within the block.
		mViewHolderTemplate110.left.setOnClickListener(getOnClickListener(topicItem, 0));
		mViewHolderTemplate110.left.setOnLongClickListener(getOnItemLongClickListener(topicItem, 0));
		
		if (!TextUtils.isEmpty(topicItem.getTitle())) {
			mViewHolderTemplate110.textViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate110.textViewLeft.setText(topicItem.getTitle());
		} else {
			mViewHolderTemplate110.textViewLeft.setVisibility(View.GONE);
		}
		
		// right part
		mViewHolderTemplate110.leftTopTextViewRight
		.setVisibility(View.GONE);
		mViewHolderTemplate110.videoRight.setVisibility(View.GONE);
		mViewHolderTemplate110.leftTopPropertyRight.setVisibility(View.GONE);
		mViewHolderTemplate110.leftPictureContainerRight.setVisibility(View.GONE);
		
		switch (topicItem2.getStypeid()) {
		case 1:
			mViewHolderTemplate110.leftTopTextViewRight.setVisibility(View.GONE);
			mViewHolderTemplate110.leftTopPropertyRight.setVisibility(View.GONE);
			mViewHolderTemplate110.leftPictureContainerRight.setVisibility(View.GONE);
			break;
		case 4://视频 
			mViewHolderTemplate110.videoRight.setVisibility(View.VISIBLE);
			break;
		case 3: //图集
			mViewHolderTemplate110.leftPictureContainerRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate110.piccountright.setText(String
					.valueOf(topicItem2.getPiccount()));
			break;
		case 5:
		case 7:
			break;
		case 6: // 活动
			mViewHolderTemplate110.leftTopTextViewRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate110.leftTopTextViewRight.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate110.leftTopTextViewRight
			.setVisibility(View.GONE);
			mViewHolderTemplate110.leftTopPropertyRight.setVisibility(View.GONE);
			mViewHolderTemplate110.leftPictureContainerRight.setVisibility(View.GONE);
			break;
		}

		bundle.putInt("width", itemWidth-(int)density*5);
		bundle.putInt("height", itemWidth-(int)density*5);
		mViewHolderTemplate110.right.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth-(int)density*5, itemWidth-(int)density*5));
		mImageDownloader.download(topicItem2.getImg(),
				mViewHolderTemplate110.right, bundle, mContext);
		bundle.clear();
		
		mViewHolderTemplate110.right.setOnClickListener(getOnClickListener(topicItem2, 1));
		mViewHolderTemplate110.right.setOnLongClickListener(getOnItemLongClickListener(topicItem2, 1));
		
		mViewHolderTemplate110.textViewRight.setText(topicItem2.getTitle());
		if (!TextUtils.isEmpty(topicItem2.getTitle())) {
			mViewHolderTemplate110.textViewRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate110.textViewRight.setText(topicItem2.getTitle());
		} else {
			mViewHolderTemplate110.textViewRight.setVisibility(View.GONE);
		}
		
		return convertView;

	}
	
	
	/**
	 * Three slots like 110, but the images download without a size hint. A missing second or third
	 * item becomes an empty TopicItem.
	 */
	private View getTemplate111View(int position, View convertView, TopicBlock topicBlock) {

		ViewHolderTemplate111 mViewHolderTemplate111 ;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.template111, null);
			mViewHolderTemplate111 = new ViewHolderTemplate111();
			
			// left part
			mViewHolderTemplate111.left = (ImageView) convertView.findViewById(R.id.template111_left_imageview);
			mViewHolderTemplate111.leftPictureContainerLeft = (LinearLayout) convertView
					.findViewById(R.id.tempate111_left_picture_containter);
			
			mViewHolderTemplate111.leftTopPropertyleft = (ImageView) convertView
					.findViewById(R.id.template111_left_item_property);
			mViewHolderTemplate111.textViewLeft = (TextView) convertView
					.findViewById(R.id.tempate111_left_textview);
			mViewHolderTemplate111.leftTopTextViewLeft = (TextView) convertView
					.findViewById(R.id.template111_lefttop_textview);
			mViewHolderTemplate111.videoLeft = (ImageView) convertView
					.findViewById(R.id.template111_left_video_imageview);
			mViewHolderTemplate111.piccountleft = (TextView) convertView.findViewById(R.id.template111_left_picnumber);
			
			// center 
			mViewHolderTemplate111.center = (ImageView) convertView
					.findViewById(R.id.template111_center_imageview);
			mViewHolderTemplate111.leftPictureContainerCenter = (LinearLayout) convertView
					.findViewById(R.id.tempate111_center_picture_containter);
			
			mViewHolderTemplate111.leftTopPropertyCenter = (ImageView) convertView
					.findViewById(R.id.template111_center_item_property);
			mViewHolderTemplate111.textViewCenter = (TextView) convertView
					.findViewById(R.id.tempate111_center_textview);
			mViewHolderTemplate111.leftTopTextViewCenter = (TextView) convertView
					.findViewById(R.id.template111_centertop_textview);
			mViewHolderTemplate111.videoCenter = (ImageView) convertView
					.findViewById(R.id.template111_center_video_imageview);
			mViewHolderTemplate111.piccountcenter = (TextView) convertView.findViewById(R.id.template111_center_picnumber);
			
			// right part
			mViewHolderTemplate111.right = (ImageView) convertView
					.findViewById(R.id.template111_right_imageview);
			mViewHolderTemplate111.leftPictureContainerRight = (LinearLayout) convertView
					.findViewById(R.id.tempate111_right_picture_containter);
			
			mViewHolderTemplate111.leftTopPropertyRight = (ImageView) convertView
					.findViewById(R.id.template111_right_item_property);
			mViewHolderTemplate111.textViewRight = (TextView) convertView
					.findViewById(R.id.tempate111_right_textview);
			mViewHolderTemplate111.leftTopTextViewRight = (TextView) convertView
					.findViewById(R.id.template111_righttop_textview);
			mViewHolderTemplate111.videoRight = (ImageView) convertView
					.findViewById(R.id.template111_right_video_imageview);
			mViewHolderTemplate111.piccountright = (TextView) convertView.findViewById(R.id.template111_right_picnumber);
			
			convertView.setTag(mViewHolderTemplate111);
		}else{
			mViewHolderTemplate111 = (ViewHolderTemplate111) convertView.getTag();
		}
		
		// The first item must exist; resetData and appendData add 111 blocks only when they have
		// items.
		TopicItem topicItem = topicBlock.getTopicItems().get(0);
		TopicItem topicItem2;
		if(topicBlock.getTopicItems().size()>1){
			topicItem2 = topicBlock.getTopicItems().get(1);
		}else{
			topicItem2 = new TopicItem();
		}
		
		TopicItem topicItem3;
		if(topicBlock.getTopicItems().size()>2){
			topicItem3 = topicBlock.getTopicItems().get(2);
		}else{
			topicItem3 = new TopicItem();
		}
		
		// left part
		mViewHolderTemplate111.leftTopTextViewLeft.setVisibility(View.GONE);
		mViewHolderTemplate111.leftTopPropertyleft.setVisibility(View.GONE);
		mViewHolderTemplate111.leftPictureContainerLeft.setVisibility(View.GONE);			
		
		
		switch (topicItem.getStypeid()) {
		case 1:
		case 4:
		case 5:
		case 7:
			mViewHolderTemplate111.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyleft.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerLeft.setVisibility(View.GONE);
			break;
		case 3:  // 图集
			mViewHolderTemplate111.leftPictureContainerLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.piccountleft.setText(String.valueOf(topicItem.getPiccount()));
			break;
		case 6:  // 活动
			mViewHolderTemplate111.leftTopTextViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.leftTopTextViewLeft.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate111.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyleft.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerLeft.setVisibility(View.GONE);
			break;
		}

		// No Bundle is passed, so ImageDownloader gets no size hint for these images.
		mImageDownloader.download(topicItem.getImg(), mViewHolderTemplate111.left, null, mContext); 
		
		mViewHolderTemplate111.left.setOnClickListener(getOnClickListener(topicItem, 0));
		mViewHolderTemplate111.left.setOnLongClickListener(getOnItemLongClickListener(topicItem, 0));
		
		mViewHolderTemplate111.textViewLeft.setText(topicItem.getTitle());
		if (!TextUtils.isEmpty(topicItem.getTitle())) {
			mViewHolderTemplate111.textViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.textViewLeft.setText(topicItem.getTitle());
		} else {
			mViewHolderTemplate111.textViewLeft.setVisibility(View.GONE);
		}

		// center part
		mViewHolderTemplate111.leftTopTextViewCenter.setVisibility(View.GONE);
		mViewHolderTemplate111.leftTopPropertyCenter.setVisibility(View.GONE);
		mViewHolderTemplate111.leftPictureContainerCenter.setVisibility(View.GONE);	

		switch (topicItem2.getStypeid()) {
		case 1:
		case 4:
		case 5:
		case 7:
			mViewHolderTemplate111.leftTopTextViewCenter.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyCenter.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerCenter.setVisibility(View.GONE);
			break;
		case 3:  // 图集
			mViewHolderTemplate111.leftPictureContainerCenter.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.piccountcenter.setText(String.valueOf(topicItem2.getPiccount()));
			break;
		case 6:  // 活动
			mViewHolderTemplate111.leftTopTextViewCenter.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.leftTopTextViewCenter.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate111.leftTopTextViewCenter.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyCenter.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerCenter.setVisibility(View.GONE);
			break;
		}
		
		mImageDownloader.download(topicItem2.getImg(),
				mViewHolderTemplate111.center, null, mContext);
	
		mViewHolderTemplate111.center.setOnClickListener(getOnClickListener(topicItem2, 1));
		mViewHolderTemplate111.center.setOnLongClickListener(getOnItemLongClickListener(topicItem2, 1));
		
		if (!TextUtils.isEmpty(topicItem2.getTitle())) {
			mViewHolderTemplate111.textViewCenter.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.textViewCenter.setText(topicItem2.getTitle());
		} else {
			mViewHolderTemplate111.textViewCenter.setVisibility(View.GONE);
		}
		
		// right part
		mViewHolderTemplate111.leftTopTextViewRight.setVisibility(View.GONE);
		mViewHolderTemplate111.leftTopPropertyRight.setVisibility(View.GONE);
		mViewHolderTemplate111.leftPictureContainerRight.setVisibility(View.GONE);	
		
		switch (topicItem3.getStypeid()) {
		case 1:
		case 4:
		case 5:
		case 7:
			mViewHolderTemplate111.leftTopTextViewRight.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyRight.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerRight.setVisibility(View.GONE);
			break;
		case 3:  // 图集
			mViewHolderTemplate111.leftPictureContainerRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.piccountright.setText(String.valueOf(topicItem3.getPiccount()));
			break;
		case 6:  // 活动
			mViewHolderTemplate111.leftTopTextViewRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.leftTopTextViewRight.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate111.leftTopTextViewRight.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyRight.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerRight.setVisibility(View.GONE);
			break;
		}
		
		mImageDownloader.download(topicItem3.getImg(),
				mViewHolderTemplate111.right, null, mContext);
		mViewHolderTemplate111.right.setOnClickListener(getOnClickListener(topicItem3, 2));
		mViewHolderTemplate111.right.setOnLongClickListener(getOnItemLongClickListener(topicItem3, 2));
		
		if (!TextUtils.isEmpty(topicItem3.getTitle())) {
			mViewHolderTemplate111.textViewRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.textViewRight.setText(topicItem3.getTitle());
		} else {
			mViewHolderTemplate111.textViewRight.setVisibility(View.GONE);
		}

		return convertView;

	}
	
	/*
	 * 112
	 */

	private View getTemplate112View(int position, View convertView, TopicBlock topicBlock) {
		// Single-slot form of 110. The image hint is half the screen minus 30 dp by 135 dp, so 330
		// × 270 on a 720 px screen at density 2.
		ViewHolderTemplate112 mViewHolderTemplate112 ;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.template112, null);
			mViewHolderTemplate112 = new ViewHolderTemplate112();
			// 左侧
			mViewHolderTemplate112.left = (ImageView) convertView.findViewById(R.id.template112_left_imageview);
			mViewHolderTemplate112.leftPictureContainerLeft = (LinearLayout) convertView.findViewById(R.id.tempate112_left_picture_containter);
			mViewHolderTemplate112.leftTopPropertyleft = (ImageView) convertView.findViewById(R.id.template112_left_item_property);
			mViewHolderTemplate112.textViewLeft = (TextView) convertView.findViewById(R.id.tempate112_left_textview);
			mViewHolderTemplate112.leftTopTextViewLeft = (TextView) convertView.findViewById(R.id.template112_lefttop_textview);
			mViewHolderTemplate112.videoLeft = (ImageView) convertView.findViewById(R.id.template112_left_video_imageview);
			mViewHolderTemplate112.piccountleft = (TextView) convertView.findViewById(R.id.template112_left_picnumber);
			
			convertView.setTag(mViewHolderTemplate112);
		}else{
			 mViewHolderTemplate112 = (ViewHolderTemplate112) convertView.getTag();
		}
		
		TopicItem topicItem = topicBlock.getTopicItems().get(0);
		
	
		// left part
		mViewHolderTemplate112.leftTopTextViewLeft.setVisibility(View.GONE);
		mViewHolderTemplate112.leftPictureContainerLeft.setVisibility(View.GONE);
		mViewHolderTemplate112.leftTopPropertyleft.setVisibility(View.GONE);
		
		switch (topicItem.getStypeid()) {
		case 1:
		case 4:
		case 5:
		case 7:
			mViewHolderTemplate112.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate112.leftPictureContainerLeft.setVisibility(View.GONE);
			mViewHolderTemplate112.leftTopPropertyleft.setVisibility(View.GONE);
			break;
		case 3:  // 图集
			mViewHolderTemplate112.leftPictureContainerLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate112.piccountleft.setText(String
					.valueOf(topicItem.getPiccount()));
			break;
		case 6:  // 活动
			mViewHolderTemplate112.leftTopTextViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate112.leftTopTextViewLeft.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate112.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate112.leftPictureContainerLeft.setVisibility(View.GONE);
			mViewHolderTemplate112.leftTopPropertyleft.setVisibility(View.GONE);
			break;
		}
		// The cast applies to the difference before the division by 2, so the result is integer
		// pixels.
		int itemWidth = (int) (screenWidth -30*density)/2;
		int itemHeight = (int) (135 * density);
		bundle.putInt("width", itemWidth);
		bundle.putInt("height", itemHeight);
		mImageDownloader.download(topicItem.getImg(),
				mViewHolderTemplate112.left, bundle, mContext);
		bundle.clear();
		mViewHolderTemplate112.left.setOnClickListener(getOnClickListener(topicItem, 0));
		mViewHolderTemplate112.left.setOnLongClickListener(getOnItemLongClickListener(topicItem, 0));
		
		if (!TextUtils.isEmpty(topicItem.getTitle())) {
			mViewHolderTemplate112.textViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate112.textViewLeft.setText(topicItem.getTitle());
		} else {
			mViewHolderTemplate112.textViewLeft.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolderTempte113 {
		TopicTitleTextView titletop;
		TopicTitleTextView titlebottom;
		TextView hottop;
		TextView hotbottom;
		TextView hottopString;
		TextView timetop;
		TextView timebottom;
		TextView sourcetop;
		TextView sourcebottom;
		TextView makeToptop;
		TextView makeTopbottom;
		TextView hotbottomString;
		LinearLayout topContainer;
		LinearLayout bottomContainer;
		ImageView image;
		TextView imagetext;
		ImageView leftTopProperty;
		ImageView videoProperty;
		TextView leftTopTextView;
		TextView pictureNumber;
		LinearLayout picTurecountainer;
	}

	/**
	 * Binds a poster from the first item and up to two text entries from items 1 and 2. An entry
	 * is bound only when the block has that many items. Items after the third are ignored.
	 */
	private View getTemplate113View(final int position, View convertView,
			final TopicBlock temp) {
		ViewHolderTempte113 vstemp113 = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template113, null,
					false);
			vstemp113 = new ViewHolderTempte113();
			vstemp113.image = (ImageView) convertView
					.findViewById(R.id.template113_magazine_poster);
			vstemp113.imagetext = (TextView) convertView
					.findViewById(R.id.tempate113_image_titme);
			vstemp113.titletop = (TopicTitleTextView) convertView
					.findViewById(R.id.template113_title_left);
			vstemp113.hottop = (TextView) convertView
					.findViewById(R.id.template113_hot_count_textView_left);
			vstemp113.makeToptop = (TextView) convertView
					.findViewById(R.id.template113_make_top_left);
			vstemp113.hottopString = (TextView) convertView
					.findViewById(R.id.template113_hot_count_textViewString_left);
			vstemp113.timetop = (TextView) convertView
					.findViewById(R.id.template113_update_time_textView_left);
			vstemp113.sourcetop = (TextView) convertView
					.findViewById(R.id.template113_source_textView_left);
			vstemp113.titlebottom = (TopicTitleTextView) convertView
					.findViewById(R.id.template113_title_right);
			vstemp113.hotbottom = (TextView) convertView
					.findViewById(R.id.template113_hot_count_textView_right);
			vstemp113.makeTopbottom = (TextView) convertView
					.findViewById(R.id.template113_make_top_right);
			vstemp113.hotbottomString = (TextView) convertView
					.findViewById(R.id.template113_hot_count_textViewString_right);
			vstemp113.timebottom = (TextView) convertView
					.findViewById(R.id.template113_update_time_textView_right);
			vstemp113.sourcebottom = (TextView) convertView
					.findViewById(R.id.template113_source_textView_right);
			vstemp113.topContainer = (LinearLayout) convertView
					.findViewById(R.id.template113_topcontainer);
			vstemp113.bottomContainer = (LinearLayout) convertView
					.findViewById(R.id.template113_bottomcontainer);
			vstemp113.leftTopProperty = (ImageView) convertView
					.findViewById(R.id.template113_left_item_property);
			vstemp113.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template113_lefttop_textview);
			vstemp113.videoProperty = (ImageView) convertView
					.findViewById(R.id.template113_left_video_imageview);
			vstemp113.picTurecountainer = (LinearLayout) convertView
					.findViewById(R.id.tempate113_left_picture_containter);
			vstemp113.pictureNumber = (TextView) convertView
					.findViewById(R.id.template113_left_picnumber);
			convertView.setTag(vstemp113);
		} else {
			vstemp113 = (ViewHolderTempte113) convertView.getTag();
		}
		// Item 0 drives the poster, its caption and the type decorations.
		final TopicItem mstTopicLeft = temp.getTopicItems().get(0);
		vstemp113.leftTopTextView.setVisibility(View.GONE);
		vstemp113.picTurecountainer.setVisibility(View.GONE);
		vstemp113.leftTopProperty.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(mstTopicLeft.getTitle())) {
			vstemp113.imagetext.setVisibility(View.VISIBLE);
			vstemp113.imagetext.setText(mstTopicLeft.getTitle());
		} else {
			vstemp113.imagetext.setVisibility(View.GONE);
		}
		switch (mstTopicLeft.getStypeid()) {
		case 3:// 图集
			vstemp113.picTurecountainer.setVisibility(View.VISIBLE);
			vstemp113.pictureNumber.setText(String.valueOf(mstTopicLeft
					.getPiccount()));
			break;
		case 6:// 活动
			vstemp113.leftTopTextView.setVisibility(View.VISIBLE);
			vstemp113.leftTopTextView.setText(R.string.text_activity);
			break;
		case 0:
		case 1:
			vstemp113.leftTopTextView.setVisibility(View.GONE);
			vstemp113.picTurecountainer.setVisibility(View.GONE);
			vstemp113.leftTopProperty.setVisibility(View.GONE);
			break;
		case 5:
			break;
		case 7:
			break;
		default:
			vstemp113.leftTopTextView.setVisibility(View.GONE);
			vstemp113.picTurecountainer.setVisibility(View.GONE);
			vstemp113.leftTopProperty.setVisibility(View.GONE);
		}

		if (mstTopicLeft != null) {
			mImageDownloader.download(mstTopicLeft.getImg(), vstemp113.image,
					null, mContext);
			vstemp113.image.setOnClickListener(getOnClickListener(mstTopicLeft, 0));
			vstemp113.image.setOnLongClickListener(getOnItemLongClickListener(mstTopicLeft, 0));
		}
		// The top entry shows the second item's hot count, source, relative time and read state.
		if (temp.getTopicItems().size() > 1) {
			TopicItem mostTopictop = temp.getTopicItems().get(1);
			if (mostTopictop != null) {
				if (mostTopictop.getHot() > 0) {
					vstemp113.hottop.setVisibility(View.VISIBLE);
					vstemp113.hottopString.setVisibility(View.VISIBLE);
					vstemp113.hottop.setText(String.valueOf(mostTopictop
							.getHot()));
				} else {
					vstemp113.hottop.setVisibility(View.GONE);
					vstemp113.hottopString.setVisibility(View.GONE);
				}
				vstemp113.sourcetop
						.setText(TextUtils.isEmpty(mostTopictop.getSource()) ? mostTopictop
								.getSource() : " " + mostTopictop.getSource());
				// The time text is set even when time is zero, with a leading space.
				vstemp113.timetop.setText(" "
						+ DateUtil.getDistanceTime(mostTopictop.getTime()));
				vstemp113.titletop.setText(mostTopictop.getTitle());
				if (mostTopictop.isIsread()) {
					vstemp113.titletop.setRead(true);
				}else {
					vstemp113.titletop.setRead(false);
				}
			}
			vstemp113.topContainer
					.setOnClickListener(getOnClickListener(mostTopictop, 1));
			vstemp113.topContainer
					.setOnLongClickListener(getOnItemLongClickListener(
							mostTopictop, 1));
		}
		// The bottom entry binds the third item the same way as the top entry.
		if (temp.getTopicItems().size() > 2) {
			TopicItem mostTopicBottom = temp.getTopicItems()
					.get(2);
			if (mostTopicBottom != null) {
				if (mostTopicBottom.getHot() > 0) {
					vstemp113.hotbottom.setVisibility(View.VISIBLE);
					vstemp113.hotbottomString.setVisibility(View.VISIBLE);
					vstemp113.hotbottom.setText(String.valueOf(mostTopicBottom
							.getHot()));
				} else{
					vstemp113.hotbottom.setVisibility(View.GONE);
					vstemp113.hotbottomString.setVisibility(View.GONE);
				}
				vstemp113.sourcebottom
						.setText(TextUtils.isEmpty(mostTopicBottom.getSource()) ? mostTopicBottom
								.getSource() : " "
								+ mostTopicBottom.getSource());
				vstemp113.timebottom.setText(" "
						+ DateUtil.getDistanceTime(mostTopicBottom.getTime()));
				vstemp113.titlebottom.setText(mostTopicBottom.getTitle());
				if (mostTopicBottom.isIsread()) {
					vstemp113.titlebottom.setRead(true);
				}else {
					vstemp113.titlebottom.setRead(false);
				}
			}
			vstemp113.bottomContainer
					.setOnClickListener(getOnClickListener(mostTopicBottom, 2));
			vstemp113.bottomContainer
					.setOnLongClickListener(getOnItemLongClickListener(
							mostTopicBottom, 2));
		}

		return convertView;
	}

	class ViewHolderTemplate114 {
		ImageView leftTopProperty;
		ImageView videoProperty;
		TextView leftTopTextView;
		TopicTitleTextView title;
		ImageView image;
		TextView pictureNumber;
		LinearLayout picTurecountainer;
	}

	/**
	 * Image row with title and type decorations. The image downloads without a size hint, and the
	 * click passes the list row position.
	 */
	private View getTemplate114View(final int position, View convertView,
			final TopicItem temp) {
		ViewHolderTemplate114 vsTemplaet114 = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template114, null,
					false);
			vsTemplaet114 = new ViewHolderTemplate114();
			vsTemplaet114.image = (ImageView) convertView
					.findViewById(R.id.template114_imageview);
			vsTemplaet114.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template114_title);
			vsTemplaet114.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template114_lefttop_textview);
			vsTemplaet114.leftTopProperty = (ImageView) convertView
					.findViewById(R.id.template114_left_item_property);
			vsTemplaet114.picTurecountainer = (LinearLayout) convertView
					.findViewById(R.id.tempate114_left_picture_containter);
			vsTemplaet114.pictureNumber = (TextView) convertView
					.findViewById(R.id.template114_left_picnumber);
			vsTemplaet114.videoProperty = (ImageView) convertView
					.findViewById(R.id.template114_left_video_imageview);
			convertView.setTag(vsTemplaet114);
		} else {
			vsTemplaet114 = (ViewHolderTemplate114) convertView.getTag();
		}
		vsTemplaet114.leftTopTextView.setVisibility(View.GONE);
		vsTemplaet114.leftTopProperty.setVisibility(View.GONE);
		vsTemplaet114.picTurecountainer.setVisibility(View.GONE);
		vsTemplaet114.videoProperty.setVisibility(View.GONE);
		// stypeid 6 shows an activity state icon, 3 the picture count and 4 the video icon; 0, 1
		// and unknown values keep the decorations hidden.
		switch (temp.getStypeid()) {
		case 6:
			vsTemplaet114.leftTopProperty.setVisibility(View.VISIBLE);
			if (temp.getStatus() == 3) {
				vsTemplaet114.leftTopProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (temp.getStatus() == 2) {
				vsTemplaet114.leftTopProperty.setVisibility(View.GONE);
			} else if (temp.getStatus() == 1) {
				vsTemplaet114.leftTopProperty
						.setImageResource(R.drawable.trailer);
			}
			break;
		case 3:
			vsTemplaet114.picTurecountainer.setVisibility(View.VISIBLE);
			vsTemplaet114.pictureNumber.setText(String.valueOf(temp
					.getPiccount()));
			break;
		case 4:
			vsTemplaet114.videoProperty.setVisibility(View.VISIBLE);
			break;
		case 0:
		case 1:
			vsTemplaet114.leftTopTextView.setVisibility(View.GONE);
			vsTemplaet114.leftTopProperty.setVisibility(View.GONE);
			vsTemplaet114.picTurecountainer.setVisibility(View.GONE);
			break;
		case 5:
			break;
		case 7:
			break;
		default:
			vsTemplaet114.leftTopTextView.setVisibility(View.GONE);
			vsTemplaet114.leftTopProperty.setVisibility(View.GONE);
			vsTemplaet114.picTurecountainer.setVisibility(View.GONE);
		}
		mImageDownloader.download(temp.getImg(), vsTemplaet114.image, null,
				mContext);
		vsTemplaet114.title.setText(temp.getTitle());
		if (temp.isIsread()) {
			vsTemplaet114.title.setRead(true);
		}else {
			vsTemplaet114.title.setRead(false);
		}
		convertView.setOnClickListener(getOnClickListener(temp, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(
				temp, position));
		return convertView;
	}

	class ViewHolderTemplate115 {
		ImageView image;
		TextView title;
		TextView piccount;
		ImageView leftTopProperty;
		ImageView video;
		TextView leftTopTextView;
		LinearLayout leftPictureContainer;
	}

	/**
	 * Full-width image row. The hint is the screen width by 135 × truncated density, so 270 at
	 * density 2 and 135 at density 1.5.
	 */
	private View getTemplate115View(final int position, View convertView,
			final TopicItem temp) {
		ViewHolderTemplate115 vsTemplaet115 = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template115, null,
					false);
			vsTemplaet115 = new ViewHolderTemplate115();
			vsTemplaet115.image = (ImageView) convertView
					.findViewById(R.id.template115_imageview);
			vsTemplaet115.title = (TextView) convertView
					.findViewById(R.id.tempate115_textview);
			vsTemplaet115.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template115top_textview);
			vsTemplaet115.leftTopProperty = (ImageView) convertView
					.findViewById(R.id.template115_item_property);
			vsTemplaet115.leftPictureContainer = (LinearLayout) convertView
					.findViewById(R.id.tempate115_picture_containter);
			vsTemplaet115.piccount = (TextView) convertView
					.findViewById(R.id.template115_picnumber);
			convertView.setTag(vsTemplaet115);
		} else {
			vsTemplaet115 = (ViewHolderTemplate115) convertView.getTag();
		}
		vsTemplaet115.leftTopTextView.setVisibility(View.GONE);
		vsTemplaet115.leftTopProperty.setVisibility(View.GONE);
		vsTemplaet115.leftPictureContainer.setVisibility(View.GONE);
		switch (temp.getStypeid()) {
		case 6:
			vsTemplaet115.leftTopProperty.setVisibility(View.VISIBLE);
			if (temp.getStatus() == 3) {
				vsTemplaet115.leftTopProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (temp.getStatus() == 2) {
				vsTemplaet115.leftTopProperty.setVisibility(View.GONE);
			} else if (temp.getStatus() == 1) {
				vsTemplaet115.leftTopProperty
						.setImageResource(R.drawable.trailer);
			}
			break;
		case 3:
			vsTemplaet115.leftPictureContainer.setVisibility(View.VISIBLE);
			vsTemplaet115.piccount.setText(String.valueOf(temp.getPiccount()));
			break;
		case 0:
		case 1:
			vsTemplaet115.leftTopTextView.setVisibility(View.GONE);
			vsTemplaet115.leftTopProperty.setVisibility(View.GONE);
			vsTemplaet115.leftPictureContainer.setVisibility(View.GONE);
			break;
		case 5:
			break;
		case 7:
			break;
		default:
			vsTemplaet115.leftTopTextView.setVisibility(View.GONE);
			vsTemplaet115.leftTopProperty.setVisibility(View.GONE);
			vsTemplaet115.leftPictureContainer.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(temp.getTitle())) {
			vsTemplaet115.title.setVisibility(View.VISIBLE);
			vsTemplaet115.title.setText(temp.getTitle());
		} else {
			vsTemplaet115.title.setVisibility(View.GONE);
		}

		// The hint height uses the truncated density, unlike the builders that multiply first.
		bundle.putInt("width", screenWidth);
		bundle.putInt("height", (int) density*135 );
		mImageDownloader.download(temp.getImg(), vsTemplaet115.image, bundle,
				mContext);
		bundle.clear();
		convertView.setOnClickListener(getOnClickListener(temp, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(
				temp, position));
		return convertView;
	}

	class ViewHolderTempte116 {
		TopicTitleTextView title;
		ImageView image;
		TextView hot;
		TextView time;
		TextView makeTop;
		TextView hotStr;
		ImageView isNewMessage;
		ImageView imgType;
		CollectionTextView collectionView;
	}

	/**
	 * Collection row for 116 and 160. A non-empty image shows at 100 × 90 × truncated density, and
	 * an empty string hides it. The type icon reflects stypeid: magazine 2, gallery 3 and 15,
	 * video 4 and 18. Magazines show their subtitle in the title view, and live items replace hot
	 * with a status text.
	 */
	private View getTemlpate116View(final int position, View convertView,
			final TopicItem temp) {

		ViewHolderTempte116 vstemp116 = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template116, null,
					false);
			vstemp116 = new ViewHolderTempte116();
			vstemp116.image = (ImageView) convertView
					.findViewById(R.id.template116_imageview);
			vstemp116.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template116_title);
			vstemp116.hot = (TextView) convertView
					.findViewById(R.id.template_hot_count_textView);
			vstemp116.time = (TextView) convertView
					.findViewById(R.id.template_update_time_textView);
			vstemp116.makeTop = (TextView) convertView
					.findViewById(R.id.template_make_top);
			vstemp116.hotStr = (TextView) convertView
					.findViewById(R.id.template_hot_count_textViewString);
			vstemp116.imgType = (ImageView) convertView
					.findViewById(R.id.template116_img_type);
			vstemp116.collectionView = (CollectionTextView) convertView
					.findViewById(R.id.template116_collect);
			convertView.setTag(vstemp116);
		} else {
			vstemp116 = (ViewHolderTempte116) convertView.getTag();
		}
		vstemp116.collectionView.setVisibility(temp.isShowCollect() ? View.VISIBLE : View.GONE);
		vstemp116.collectionView.setCollect(temp.isCollect());
		vstemp116.collectionView.setOnClickListener(getCollectListener(temp, position));
		// Compares with the empty string, so a null image URL takes the download branch.
		if ("".equals(temp.getImg())) {
			vstemp116.image.setVisibility(View.GONE);
		} else {
			vstemp116.image.setVisibility(View.VISIBLE);
			int width=(int)density*100;
			int height=(int)density*90;
			bundle.putInt("width",width);
			bundle.putInt("height",height);
			mImageDownloader.download(temp.getImg(), vstemp116.image,
					bundle, mContext);
			bundle.clear();
		}
		vstemp116.imgType.setVisibility(View.GONE);
		// The icon shows only when there is an image for it to sit on.
		switch (temp.getStypeid()) {
		case 1:// 文字
			vstemp116.imgType.setVisibility(View.GONE);
			break;
		case 2: // 杂志
			if (!"".equals(temp.getImg())) {
				vstemp116.imgType.setVisibility(View.VISIBLE);
				vstemp116.imgType
						.setBackgroundResource(R.drawable.ic_collection_magazine);
			}
			break;
		case 3: // 图集
			if (!"".equals(temp.getImg())) {
				vstemp116.imgType.setVisibility(View.VISIBLE);
				vstemp116.imgType
						.setBackgroundResource(R.drawable.ic_collection_img);
			}

			break;
		case 4: // 视频
			if (!"".equals(temp.getImg())) {
				vstemp116.imgType.setVisibility(View.VISIBLE);
				vstemp116.imgType
						.setBackgroundResource(R.drawable.ic_collection_video);
			}
			break;
		case 5:
			vstemp116.imgType.setVisibility(View.GONE);

			break;
		case 6: // 活动
			vstemp116.imgType.setVisibility(View.GONE);
			break;
		case 7: // 专题
			vstemp116.imgType.setVisibility(View.GONE);
			break;
		case 15:
			if (!"".equals(temp.getImg())) {
				vstemp116.imgType.setVisibility(View.VISIBLE);
				vstemp116.imgType
						.setBackgroundResource(R.drawable.ic_collection_img);
			}
			break;
		case 18: // 直播
			if (!"".equals(temp.getImg())) {
				vstemp116.imgType.setVisibility(View.VISIBLE);
				vstemp116.imgType
						.setBackgroundResource(R.drawable.ic_collection_video);
			}
			break;
		default:
			break;
		}

		if (temp.isIsread()) {
			vstemp116.title.setRead(true);
		}else {
			vstemp116.title.setRead(false);
		}

		if (TextUtils.isEmpty(temp.getTitle())) {
			vstemp116.title.setVisibility(View.GONE);
		} else {
			vstemp116.title.setVisibility(View.VISIBLE);
			// 杂志显示副标题
			if (temp.getStypeid() == 2) {
				vstemp116.title.setText(temp.getSubtitle());
			} else {
				vstemp116.title.setText(temp.getTitle());
			}
		}
		// Live items hide hot and show a fixed text for statuses 1, 2 and 3: live now, trailer and
		// review.
		if (temp.getStypeid() == 18) {

			vstemp116.hot.setVisibility(View.GONE);
			vstemp116.hotStr.setVisibility(View.GONE);
			vstemp116.time.setVisibility(View.VISIBLE);

			switch (temp.getStatus()) {
			case 1:
				vstemp116.time.setText("正在直播");
				break;
			case 2:
				vstemp116.time.setText("直播预告");
				break;
			case 3:
				vstemp116.time.setText("直播回顾");
				break;
			}
		} else {

			vstemp116.time.setVisibility(View.GONE);

			if (temp.getHot() > 0) {
				vstemp116.hotStr.setVisibility(View.VISIBLE);
				vstemp116.hot.setVisibility(View.VISIBLE);
				vstemp116.hot.setText(String.valueOf(temp.getHot()));
			} else {
				vstemp116.hot.setVisibility(View.GONE);
				vstemp116.hotStr.setVisibility(View.GONE);
			}
		}
		convertView.setOnClickListener(getOnClickListener(temp, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(
				temp, position));
		return convertView;
	}

	class ViewHolderTemplate117 {
		ImageView cover;
		TopicTitleTextView title;
		TextView subtitle;
		TextView read;
		LinearLayout download;
		LinearLayout footer;
	}

	/**
	 * Magazine row with read and download buttons and an optional brand footer. The read button
	 * and the cover both use getReadClickListener; only the cover path sends its pingback. The
	 * footer shows only when type is 2.
	 */
	private View getTemplate117View(int position, View convertView, TopicItem temp) {
		ViewHolderTemplate117 tag;
		if (convertView == null || convertView.getId() != R.id.template117) {
			convertView = mLayoutInflater.inflate(R.layout.template117, null, false);
			tag = new ViewHolderTemplate117();
			tag.cover = (ImageView) convertView.findViewById(R.id.template117_magazine_poster);
			tag.title = (TopicTitleTextView) convertView.findViewById(R.id.template117_title);
			tag.subtitle = (TextView) convertView.findViewById(R.id.template117_subtitle);
			tag.read = (TextView) convertView.findViewById(R.id.template117_start_read);
			tag.download = (LinearLayout) convertView.findViewById(R.id.template117_download);
			tag.footer = (LinearLayout) convertView.findViewById(R.id.fragment_brand_footer_bottom);
			convertView.setTag(tag);
		} else {
			tag = (ViewHolderTemplate117) convertView.getTag();
		}

		tag.title.setText(temp.getTitle());
		if (temp.isIsread()) {
			tag.title.setRead(true);
		}else {
			tag.title.setRead(false);
		}
		if (TextUtils.isEmpty(temp.getSubtitle())) {
			tag.subtitle.setVisibility(View.GONE);
		} else {
			tag.subtitle.setVisibility(View.VISIBLE);
			tag.subtitle.setText(temp.getSubtitle());
		}
		// Passing true skips the read pingback; the cover listener below passes false and sends
		// it.
		tag.read.setOnClickListener(getReadClickListener(temp, true));
		tag.download.setOnClickListener(getDownloadClickListener(temp));
		mImageDownloader.download(temp.getMimg(), tag.cover, null, mContext);
		tag.cover.setOnClickListener(getReadClickListener(temp, false));


		// 处理品牌底部
		if (type == 2) {
			tag.footer.setVisibility(View.VISIBLE);
		}else {
			tag.footer.setVisibility(View.GONE);
		}
		// The footer opens BrandListActivity with mTopicInfoId parsed as an int, or 2 when it is
		// null. A parse failure is caught and printed, and no footer listener is set for this
		// bind.
		try {
			tag.footer.setOnClickListener(getFooterClick(type,
					mTopicInfoId != null ? Integer.parseInt(mTopicInfoId) : 2, temp));
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}


	/**
	 * Only bid is read; type and item are carried but not used.
	 */
	private View.OnClickListener getFooterClick(final int type ,final int bid, final TopicItem item){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrandListActivity.invoke(mContext, bid, "");
			}
		};
	}
    /**
     * Holder for the two-image block: images, logos, titles and click areas for each side.
     */
    private class ViewHolderZhuanti {
        ImageView left;
        ImageView right;
        ImageView left_logo;
        ImageView right_logo;
        TopicTitleTextView left_text;
        TopicTitleTextView right_text;
        LinearLayout right_big_lin;
        LinearLayout left_big_lin;
    }

    class ViewHolderTemplatezixunThree {
        TopicTitleTextView title;
        TextView hot;
        ImageView coverone;
        ImageView covertwo;
        ImageView coverthree;
        RelativeLayout sub_Hot;
    }

    /**
     * Three-image news row for 136 and 141, using the same column arithmetic as 149. The hot strip
     * needs both hot and time to be positive. All three slots download with one shared hint, which
     * is then cleared once.
     */
    private View getTemplatezixunThree(final int position, View view, final TopicItem topicItem) {
        mLayoutMargin = (int) res.getDimension(R.dimen.magazine_row_left_margin) * 3
                + (int) res.getDimension(R.dimen.magazine_list_margin);
        mCloWidth = (res.getDisplayMetrics().widthPixels - mLayoutMargin) / 3;
        mCloHeight = mCloWidth * 80 / 100;
        final ViewHolderTemplatezixunThree viewholder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.template_zixunthree,
                    null, false);
            viewholder = new ViewHolderTemplatezixunThree();
            viewholder.title = (TopicTitleTextView) view
                    .findViewById(R.id.template_zixunthree_textview);
            viewholder.hot = (TextView) view
                    .findViewById(R.id.template_hot_count_textView);
            viewholder.sub_Hot = (RelativeLayout) view
                    .findViewById(R.id.template_zixunthree__subcom);

            viewholder.coverone = (ImageView) view
                    .findViewById(R.id.template_zixunthree_imageone);

            viewholder.covertwo = (ImageView) view
                    .findViewById(R.id.template_zixunthree_imagetwo);

            viewholder.coverthree = (ImageView) view
                    .findViewById(R.id.template_zixunthree_imagethree);

            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolderTemplatezixunThree) view.getTag();
        }
        viewholder.title.setText(topicItem.getTitle());

        // Hot and time must both be positive for the strip to show.
        if (topicItem.getHot() > 0 && (topicItem.getTime() > 0)) {
            viewholder.sub_Hot.setVisibility(View.VISIBLE);
            viewholder.hot.setText(String.valueOf(topicItem.getHot()));
        } else {
            viewholder.sub_Hot.setVisibility(View.GONE);
        }
        if (topicItem.isIsread()) {
            viewholder.title.setRead(true);
        } else {
            viewholder.title.setRead(false);
        }
        RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) viewholder.coverone
                .getLayoutParams();
        l1.width = mCloWidth;
        l1.height = mCloHeight;
        viewholder.coverone.setLayoutParams(l1);

        // The hint stays in the Bundle for all three downloads and is cleared after the third.
        bundle.putInt("width", mCloWidth);
        bundle.putInt("height", mCloHeight);
        mImageDownloader.download(topicItem.getImg(), viewholder.coverone,
                bundle, mContext);
        RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) viewholder.covertwo
                .getLayoutParams();
        l2.width = mCloWidth;
        l2.height = mCloHeight;
        viewholder.covertwo.setLayoutParams(l2);
        mImageDownloader.download(topicItem.getImage02(), viewholder.covertwo,
                bundle, mContext);

        RelativeLayout.LayoutParams l3 = (RelativeLayout.LayoutParams) viewholder.coverthree
                .getLayoutParams();
        l3.width = mCloWidth;
        l3.height = mCloHeight;
        viewholder.coverthree.setLayoutParams(l3);

        mImageDownloader.download(topicItem.getImage03(), viewholder.coverthree,
                bundle, mContext);
        bundle.clear();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入点击zixunthree，三图进入Article的pingback统计
                PingBackBean pb = new PingBackBean("011070015", "", "01163", "01121");
                PingBackUtil.JsonToString(pb, mContext);
                TopicItemClickUtil.onFocusClick(topicItem, mContext, position,
                        false, mTopicInfoId);
                topicItem.setIsread(true);

                if (mCollectListener != null) {
                    mCollectListener.onColectClick(topicItem, false);
                }
            }

        });
        return view;
    }

    class ViewHolderMagazineThree {
        TextView title;
        TextView time;
        ImageView pic_one;
        ImageView pic_two;
        ImageView pic_three;

    }

    /**
     * Three magazine covers from the first three items of a block; the first item's title is the
     * row title. Covers are taller than wide, 135/102 of the column width, so 220 px wide gives
     * 291 px. Each cover click sends a pingback tagged m1, m2 or m3 before opening the item.
     */
    private View getTemplateMagazineThree(final int position, View view, TopicBlock topicblock) {
        mLayoutMargin = (int) res.getDimension(R.dimen.magazine_row_left_margin) * 3
                + (int) res.getDimension(R.dimen.magazine_list_margin);
        mCloWidth = (res.getDisplayMetrics().widthPixels - mLayoutMargin) / 3;
        // Uses the cover ratio 135/102 in place of the 80/100 that the news rows use.
        mCloHeight = mCloWidth * 135 / 102;
        final ViewHolderMagazineThree viewholder;
        if (view == null) {
            view = mLayoutInflater
                    .inflate(R.layout.template_magazinethree, null, false);
            viewholder = new ViewHolderMagazineThree();
            viewholder.title = (TextView) view
                    .findViewById(R.id.template_magazinethree_textview);
            viewholder.time = (TextView) view
                    .findViewById(R.id.template_magazinethree_time);
            viewholder.pic_one = (ImageView) view
                    .findViewById(R.id.template_magazinethree_imageone);
            viewholder.pic_two = (ImageView) view
                    .findViewById(R.id.template_magazinethree_imagetwo);
            viewholder.pic_three = (ImageView) view
                    .findViewById(R.id.template_magazinethree_imagethree);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolderMagazineThree) view.getTag();
        }
        //判断是否为夜间模式
        int loading_default = 0;
        // The placeholder drawable follows night mode.
        if (true == VivaApplication.config.isNightMode()) {
            loading_default = R.drawable.night_default_loading_internest;
        } else {
            loading_default = R.drawable.day_default_loading_internest;
        }
        bundle.putInt("width", mCloWidth);
        bundle.putInt("height", mCloHeight);
        //Block里面的多个Item取出来
        ArrayList<TopicItem> itemlist = topicblock.getTopicItems();
        // Only indexes 0 to 2 are drawn. A block with fewer items leaves the remaining covers
        // untouched.
        for (int i = 0; i < itemlist.size(); i++) {
            if (i == 0) {
                viewholder.title.setText(itemlist.get(i).getTitle());
                VivaGeneralUtil.downloadImageStet(
                        VivaApplication.getAppContext(), viewholder.pic_one, itemlist.get(i).getImg(),
                        loading_default,
                        false, 300, bundle);
                RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) viewholder.pic_one
                        .getLayoutParams();
                l2.width = mCloWidth;
                l2.height = mCloHeight;
                viewholder.pic_one.setLayoutParams(l2);

                magazineOnclick(viewholder.pic_one, itemlist.get(i), position, "m1");

            } else if (i == 1) {
                VivaGeneralUtil.downloadImageStet(
                        VivaApplication.getAppContext(), viewholder.pic_two, itemlist.get(i).getImg(),
                        loading_default,
                        false, 300, bundle);

                RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) viewholder.pic_two
                        .getLayoutParams();
                l2.width = mCloWidth;
                l2.height = mCloHeight;
                viewholder.pic_two.setLayoutParams(l2);
                magazineOnclick(viewholder.pic_two, itemlist.get(i), position, "m2");
            } else if (i == 2) {
                VivaGeneralUtil.downloadImageStet(
                        VivaApplication.getAppContext(), viewholder.pic_three, itemlist.get(i).getImg(),
                        loading_default,
                        false, 300, bundle);
                RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) viewholder.pic_three
                        .getLayoutParams();
                l2.width = mCloWidth;
                l2.height = mCloHeight;
                viewholder.pic_three.setLayoutParams(l2);
                magazineOnclick(viewholder.pic_three, itemlist.get(i), position, "m3");
            }
        }

        bundle.clear();
        return view;
    }

    /**
     * Two large images side by side from the first two items, each with an optional logo from
     * image02. Titles are padded by addEmpty, then both sides get the same line count based on the
     * longer title.
     */
    private View getTemplateZhuantiBigMig(final int position, View view, TopicBlock topicblock) {
        final ViewHolderZhuanti viewholder;
        if (view == null) {
            viewholder = new ViewHolderZhuanti();
            view = mLayoutInflater.inflate(R.layout.templatezhuantibigimg,
                    null, false);
            viewholder.left = (ImageView) view
                    .findViewById(R.id.left_big_img);
            viewholder.right = (ImageView) view
                    .findViewById(R.id.right_big_img);
            viewholder.left_logo = (ImageView) view
                    .findViewById(R.id.left_big_log);
            viewholder.right_logo = (ImageView) view
                    .findViewById(R.id.right_big_log);
            viewholder.left_text = (TopicTitleTextView) view
                    .findViewById(R.id.left_big_text);
            viewholder.right_text = (TopicTitleTextView) view
                    .findViewById(R.id.right_big_text);
            viewholder.left_big_lin = (LinearLayout) view
                    .findViewById(R.id.left_big_lin);
            viewholder.right_big_lin = (LinearLayout) view
                    .findViewById(R.id.right_big_lin);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolderZhuanti) view.getTag();
        }
        ArrayList<TopicItem> itemlist = topicblock.getTopicItems();
        int small_default;
        int loading_default;
        if (true == VivaApplication.config.isNightMode()) {
            small_default = R.drawable.night_default_small_img;
            loading_default = R.drawable.night_default_loading_internest;
        } else {
            small_default = R.drawable.day_default_small_img;
            loading_default = R.drawable.day_default_loading_internest;
        }
        for (int i = 0; i < itemlist.size(); i++) {
            if (i == 0) {
                TopicItem item = itemlist.get(i);
                viewholder.left_text.setText(addEmpty(item.getTitle()));
                viewholder.left_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(),
                        viewholder.left, item.getImg(), loading_default, false);
                // The logo shows only when image02 is non-empty.
                if (!TextUtils.isEmpty(item.getImage02())) {
                    viewholder.left_logo.setVisibility(View.VISIBLE);
                    VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(),
                            viewholder.left_logo, item.getImage02(), small_default, false);
                } else {
                    viewholder.left_logo.setVisibility(View.GONE);
                }
                viewholder.left_big_lin.setOnClickListener(getOnClickListener(item, position));
            } else if (i == 1) {
                TopicItem item = itemlist.get(i);
                viewholder.right_text.setText(addEmpty(item.getTitle()));
                viewholder.right_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(),
                        viewholder.right, item.getImg(), loading_default, false);
                if (!TextUtils.isEmpty(item.getImage02())) {
                    viewholder.right_logo.setVisibility(View.VISIBLE);
                    VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(),
                            viewholder.right_logo, item.getImage02(), small_default, false);
                } else {
                    viewholder.right_logo.setVisibility(View.GONE);
                }
                viewholder.right_big_lin.setOnClickListener(getOnClickListener(item, position));
            }
        }
        //按较长的标题统一左右两侧的行数
        int leftLength = getFontByteLength(viewholder.left_text.getText().toString());
        int rightLength = getFontByteLength(viewholder.right_text.getText().toString());
        // Byte-length thresholds: above 48 gives 3 lines, above 24 gives 2, zero gives 0, and
        // anything else 1. Under UTF-8 a ten-character CJK title is 30 bytes and so gets 2 lines.
        if (leftLength > rightLength) {
            if (leftLength > 48) {
                viewholder.right_text.setLines(3);
                viewholder.left_text.setLines(3);
            } else if (leftLength > 24) {
                viewholder.right_text.setLines(2);
                viewholder.left_text.setLines(2);
            } else if (leftLength == 0) {
                viewholder.right_text.setLines(0);
                viewholder.left_text.setLines(0);
            } else {
                viewholder.right_text.setLines(1);
                viewholder.left_text.setLines(1);
            }
        } else if (leftLength < rightLength) {
            if (rightLength > 48) {
                viewholder.right_text.setLines(3);
                viewholder.left_text.setLines(3);
            } else if (rightLength > 24) {
                viewholder.left_text.setLines(2);
                viewholder.right_text.setLines(2);
            } else if (rightLength == 0) {
                viewholder.right_text.setLines(0);
                viewholder.left_text.setLines(0);
            } else {
                viewholder.right_text.setLines(1);
                viewholder.left_text.setLines(1);
            }
        }
        return view;
    }

    /**
     * Rows for 143 to 146 are bound by the inflated view itself through TopicFragmentData, using
     * the item's content model. The layout root must implement that interface.
     */
    private View getTopicFragmentContent(View convertView, TopicItem topicItem, int index, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_contentlinelayout, null, false);
        }
        ((TopicFragmentData) convertView).getData(topicItem.getContentModel(), index, position);
        return convertView;
    }

    //在特定位置的全角字符两侧加空格
    private String addEmpty(String title) {
        // Surrounds full-width characters from U+FF01 to U+FF5E with spaces when they sit at index
        // 7, 8, 15, 16, 22 or 23; for 7, 15 and 23 this applies only when the character is not the
        // last. String.replace changes every occurrence of that character, not just the one at the
        // index, and the result is trimmed.
        char[] chars = title.trim().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > '\uff00' && chars[i] < '\uff5f' && (i == 15 && i != chars.length - 1
                    || i == 23 && i != chars.length - 1
                    || i == 7 && i != chars.length - 1 || i == 8 || i == 16 || i == 22)) {
                title = title.replace("" + chars[i], " " + chars[i] + " ");
            }
        }
        return title.trim();
    }

    /**
     * Uses the platform default charset; under UTF-8, ASCII counts 1 byte per character and CJK
     * characters 3.
     */
    private int getFontByteLength(String text) {
        return text.getBytes().length;
    }

    /**
     * Bound by Template152View itself, which also receives mTopicInfoId. The background is set
     * only when the second underscore-separated part of mTopicInfoId is "4". A missing part
     * throws, and the exception is caught and printed.
     */
    private View getTemplate152(View convertView, TopicItem topicItem, int position) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.template152, null, false);
        }
        ((TopicFragmentData) convertView).getData(topicItem, -1, position);
        ((Template152View) convertView).setmTopicInfoId(mTopicInfoId);
        try {
            // Splitting on "_" and reading index 1 requires at least one underscore in the id.
            if (mTopicInfoId.split("_")[1].equals(String.valueOf(4))) {
                if (VivaApplication.config.isNightMode()) {
                    convertView.setBackgroundColor(Color.parseColor("#303030"));
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolderAdHeader {
        AdHeadView view;
        FrameLayout contentLayout;
    }

    /**
     * Wraps an AdHeadView created in code. The ad data and share callbacks are refreshed on every
     * bind, but create() and adding the view into the frame happen only while the frame is empty,
     * so once per inflated row.
     */
    private View getTemplate10002(View convertView, TopicItem topicItem) {
        ViewHolderAdHeader vholder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.template10002, null, false);
            vholder = new ViewHolderAdHeader();
            vholder.contentLayout = (FrameLayout) convertView.findViewById(R.id.template10002_fl);
            vholder.view = new AdHeadView(mContext);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolderAdHeader) convertView.getTag();
        }
        AdData data = topicItem.getAdData();
        if (data != null) {
            if (vholder.view != null) {
                vholder.view.setAdData(data);
                vholder.view.setShareListener(new OnShareListener() {// 设置分享回调
                    @Override
                    public void onShare(AdData adData) {
                        GetAd.instance().adShare(mContext, adData);
                    }
                    @Override
                    public void onJumpApp(Context context, AdData adData) {
                        TopicItemClickUtil.adOnClick(mContext, adData, mTopicInfoId);
                    }
                });
                // On later binds the frame already holds the view, so create() is not called
                // again.
                if (vholder.contentLayout.getChildCount() <= 0) {
                    vholder.view.create();
                    vholder.contentLayout.removeAllViews();
                    vholder.contentLayout.addView(vholder.view);
                }
            }
        }
        return convertView;
    }

    private class ViewHolderTemplate10003 {
        FrameLayout view;
        AdSpecialHeadView headview;
    }

    /**
     * Like 10002, but with AdSpecialHeadView, sized on its first addition.
     */
    private View getTemplate10003(View convertView, TopicItem topicItem) {
        ViewHolderTemplate10003 vholder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.template10003, null, false);
            vholder = new ViewHolderTemplate10003();
            vholder.view = (FrameLayout) convertView.findViewById(R.id.template10003_framelayout);
            vholder.headview = new AdSpecialHeadView(mContext);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolderTemplate10003) convertView.getTag();
        }
        AdData data = topicItem.getAdData();
        if (data != null) {
            if (vholder.view != null) {
                vholder.headview.setAdData(data);
                vholder.headview.setShareListener(new OnShareListener() {// 设置分享回调
                    @Override
                    public void onShare(AdData adData) {
                        GetAd.instance().adShare(mContext, adData);
                    }
                    @Override
                    public void onJumpApp(Context context, AdData adData) {
                        TopicItemClickUtil.adOnClick(mContext, adData, mTopicInfoId);
                    }
                });
                if (vholder.view.getChildCount() <= 0) {
                    // The head view is the screen width minus dip2px(30) wide and 22/53 of that
                    // tall; 660 px wide gives 273 px.
                    int width = (int) (screenWidth - AndroidUtil.dip2px(mContext, 30.0F));
                    vholder.headview.setWidth(width);
                    vholder.headview.setHeight(width * 22 / 53);
                    vholder.headview.create();
                    vholder.view.removeAllViews();
                    vholder.view.addView(vholder.headview);
                }
            }
        }
        return convertView;
    }

    /**
     * index is the list row position, shared by all three covers; showtag tells the covers apart
     * in the pingback extra.
     */
    private void magazineOnclick(ImageView imageView, final TopicItem item,
                                 final int index, final String showtag) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入点击templatethree，三图进入Article的pingback统计
                PingBackBean pb = new PingBackBean("011070016", "", "01163", "01132");
                PingBackExtra PBE = new PingBackExtra();
                PBE.setMap("e80", showtag);
                pb.setJsonBeanExtra(PBE);
                PingBackUtil.JsonToString(pb, mContext);

                TopicItemClickUtil.onFocusClick(item, mContext,
                        index, false, mTopicInfoId);
                item.setIsread(true);
                if (mCollectListener != null) {
                    mCollectListener.onColectClick(item, false);
                }
            }
        });
    }


    private class ViewHolderAdFeed {
        AdFeedView view;
        RelativeLayout layout;

    }

    /**
     * Binds the feed ad and records it in mFeedView for the host. Unlike the header ads, create()
     * is called on every bind. Backgrounds follow night mode only when the second part of
     * mTopicInfoId is "4".
     */
    private View getTemplate10001(View convertView, TopicItem topicItem) {
        ViewHolderAdFeed vholder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.template10001, null, false);
            vholder = new ViewHolderAdFeed();
            vholder.layout = (RelativeLayout) convertView.findViewById(R.id.template10001_relativelayout);
            vholder.view = (AdFeedView) convertView.findViewById(R.id.template10001_adview);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolderAdFeed) convertView.getTag();
        }
        // mFeedView is set even when the item carries no ad data.
        mFeedView = vholder.view;
        AdData data = topicItem.getAdData();
        if (data != null) {
            if (vholder.view != null) {
                vholder.view.setAdData(data);
                vholder.view.setShareListener(new OnShareListener() {// 设置分享回调
                    @Override
                    public void onShare(AdData adData) {

                        GetAd.instance().adShare(mContext, adData);
                    }
                    @Override
                    public  void onJumpApp(Context context, AdData adData) {
                        TopicItemClickUtil.adOnClick(mContext, adData, mTopicInfoId);

                    }
                });

                // Zooming out marks VideoHelper.isADFullScreen as true; nothing here sets it back.
                vholder.view.setBizZoomListener(new AdFeedView.OnBizPlayerViewZoomListener() {
                    public void onZoomOut() {
                        VideoHelper.isADFullScreen = true;
                    }
                });

                // Called on every bind, after the data and listeners have been set.
                vholder.view.create();

                try {
                    String[] array = mTopicInfoId.split("_");
                    if (array.length > 1 && array[1].equals(String.valueOf(4))) {
                        if (VivaApplication.config.isNightMode()) {
                            convertView.setBackgroundColor(Color.parseColor("#303030"));
                            vholder.layout.setBackgroundColor(Color.parseColor("#303030"));
                            vholder.view.setBackgroundColor(Color.parseColor("#303030"));
                        } else {
                            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                            vholder.view.setBackgroundColor(Color.parseColor("#ffffff"));
                            vholder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    /**
     * Returns the feed ad view bound last, or null before any 10001 row or after destoryFeedView.
     */
    public AdFeedView getAdFeedView() {
        return mFeedView;
    }

    /**
     * Only drops the reference held by the adapter.
     */
    public void destoryFeedView() {
        mFeedView = null;
    }

	// 模板118专用
	class ViewHolderTempte118{
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		TextView source;
		TextView time;
		ImageView isNewMessage;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView leftTopTextView;
		ImageView videoProperty;
	}

	// 模板119专用
	class ViewHolderTempte119{
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		ImageView isNewMessage;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView leftTopTextView;
		ImageView videoProperty;
		CollectionTextView collectionView119;
	}
	
	// 模板120专用
	class ViewHolderTempte120{
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView hotString;
		TextView makeTop;
		LinearLayout leftContainer;
		TextView pictureCount;
	}

	// 模板121中的时间
	class ViewHolder121{
		TextView time;
	}
	
	// 专辑详情头部
	class ViewHolder122{
		ImageView smallImage;
		ImageView bigimage;
		TextView name ;
		TextView count;
		TextView desc;
		Button subscribe;
		CheckBox orderBtn;
	}

	/**
	 * Large-image row whose height scales with the screen: imgheight × screen / 720, capped at the
	 * row width. On a 1080 px screen an item with imgheight 600 gives 900, and the width at
	 * density 3 is 1080 − 60 = 1020, so the height stays 900.
	 */
	private View getTemlpate118View(final int position, View convertView, final TopicItem topicItem) {

		ViewHolderTempte118 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template118, null,
					false);
			holder = new ViewHolderTempte118();
			holder.image = (ImageView) convertView
					.findViewById(R.id.template118_imageview);
			holder.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template118_title);
			holder.hot = (TextView) convertView
					.findViewById(R.id.template118_hot_count_textView);
			holder.makeTop = (TextView) convertView
					.findViewById(R.id.template118_make_top);
			holder.source = (TextView) convertView
					.findViewById(R.id.template118_source_textView);
			holder.time = (TextView) convertView
					.findViewById(R.id.template118_update_time_textView);
			holder.isNewMessage = (ImageView) convertView.findViewById(R.id.is_new_message);
			holder.leftProperty = (ImageView) convertView.findViewById(R.id.template118_lefttop_imageview);
            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate118_picture_containter);
            holder.pictureCount = (TextView) convertView.findViewById(R.id.template118_picnumber);
            holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template118_lefttop_textview);
            holder.videoProperty = (ImageView) convertView.findViewById(R.id.template118_video_imageview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte118) convertView.getTag();
		}

		if (topicItem.isShowNewMessage()) {
			holder.isNewMessage.setVisibility(View.VISIBLE);
		} else {
			holder.isNewMessage.setVisibility(View.GONE);
		}


		// The row width is the screen width minus 20 dp; the height is capped at it, so the image
		// is never taller than it is wide.
		int width = (int) (screenWidth - 20 * density);
		float resize = screenWidth / 720f;
		int height = (int) (topicItem.getImgheight() * resize);
		height = Math.min(height, width);
		holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		mImageDownloader.download(topicItem.getImg(), holder.image,
				bundle, mContext);
		bundle.clear();

		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		holder.videoProperty.setVisibility(View.GONE);
        int stypeId = topicItem.getStypeid();
        // stypeid 1 and unknown values keep the decorations hidden; 3, 4 and 6 show the picture
        // count, the video icon or the activity icon.
        if(stypeId != 1){
            switch (stypeId){
                case 3://组图
                    holder.leftContainer.setVisibility(View.VISIBLE);
                    holder.pictureCount.setText(String.valueOf(topicItem.getPiccount()));

                    break;
                case 4: // 视频
                    holder.videoProperty.setVisibility(View.VISIBLE);

                    break;
                case 5:
				case 7:
                    break;
                case 6:
                    holder.leftProperty.setVisibility(View.VISIBLE);

                    if (topicItem.getStatus() == 3) {
                        holder.leftProperty.setImageResource(R.drawable.activity_expire);
                    } else if (topicItem.getStatus() == 2) {
                        holder.leftProperty.setVisibility(View.GONE);
                    } else if (topicItem.getStatus() == 1) {
                        holder.leftProperty.setImageResource(R.drawable.trailer);
                    }
                    break;
                default:
                    holder.leftTopTextView.setVisibility(View.GONE);
                    holder.leftProperty.setVisibility(View.GONE);
                    holder.leftContainer.setVisibility(View.GONE);
                    break;
            }
        }else {
            holder.leftTopTextView.setVisibility(View.GONE);
            holder.leftProperty.setVisibility(View.GONE);
            holder.leftContainer.setVisibility(View.GONE);
        }
		// 已读未读状态
		if (topicItem.isIsread()) {
			holder.title.setRead(true);

		} else {
			holder.title.setRead(false);
		}

		if (TextUtils.isEmpty(topicItem.getTitle())) {
			holder.title.setVisibility(View.GONE);
		} else {

			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(topicItem.getTitle());

		}
		// The hot text is set without a visibility check, so a hot value of zero shows as 0.
		holder.hot.setText(String.valueOf(topicItem.getHot()));
		if(topicItem.getStypeid() == 6 && topicItem.getTime() > 0){
			holder.time.setVisibility(View.VISIBLE);
			if (topicItem.getStatus() == 3) {
				holder.leftProperty.setImageResource(R.drawable.activity_expire);
			} else if (topicItem.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);
			} else if (topicItem.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
		}else{
			if (topicItem.getTime() > 0) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(" "
						+ DateUtil.getDistanceTime(topicItem.getTime()));
			} else {
				holder.time.setVisibility(View.GONE);
			}
		}
		// A leading space is added only to a non-empty source.
		holder.source.setText(TextUtils.isEmpty(topicItem.getSource()) ? topicItem.getSource() : " "+ topicItem.getSource());

        convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
		return convertView;
	}

	/**
	 * Same image sizing as 118, plus a collect button. On a 720 px screen at density 2 the width
	 * is 680 and the height is imgheight × 1, capped at 680.
	 */
	private View getTemlpate119View(final int position, View convertView, final TopicItem topicItem) {

		ViewHolderTempte119 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template119, null,false);
			holder = new ViewHolderTempte119();
			holder.image = (ImageView) convertView.findViewById(R.id.template119_imageview);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template119_title);
			holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
			holder.isNewMessage = (ImageView) convertView.findViewById(R.id.is_new_message);
			holder.leftProperty = (ImageView) convertView.findViewById(R.id.template119_lefttop_imageview);
            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate119_picture_containter);
            holder.pictureCount = (TextView) convertView.findViewById(R.id.template119_picnumber);
            holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template119_lefttop_textview);
            holder.videoProperty = (ImageView) convertView.findViewById(R.id.template119_video_imageview);
			holder.collectionView119 = (CollectionTextView) convertView.findViewById(R.id.template119_collect);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte119) convertView.getTag();
		}

		if (topicItem.isShowCollect()) {
			holder.collectionView119.setVisibility(View.VISIBLE);
		} else {
			holder.collectionView119.setVisibility(View.GONE);
		}
		holder.collectionView119.setCollect(topicItem.isCollect());
		holder.collectionView119.setOnClickListener(getCollectListener(topicItem, position));

		if (topicItem.isShowNewMessage()) {
			holder.isNewMessage.setVisibility(View.VISIBLE);
		} else {
			holder.isNewMessage.setVisibility(View.GONE);
		}


		// resize is 1.0 on a 720 px screen, so imgheight is used as is before the cap.
		int width = (int) (screenWidth - 20 * density);
		float resize = screenWidth / 720f;
		int height = (int)(topicItem.getImgheight()*resize);
		height = Math.min(height, width);
		holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		mImageDownloader.download(topicItem.getImg(), holder.image,
				bundle, mContext);
		bundle.clear();

		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		holder.videoProperty.setVisibility(View.GONE);
		int stypeId = topicItem.getStypeid();
        if(stypeId != 1){
            switch (stypeId){
                case 3://组图
                    holder.leftContainer.setVisibility(View.VISIBLE);
                    holder.pictureCount.setText(""+String.valueOf(topicItem.getPiccount()));

                    break;
                case 4://视频
                    holder.videoProperty.setVisibility(View.VISIBLE);

                    break;
                case 5:
                case 7:
                    break;
                case 6://活动
                    holder.leftProperty.setVisibility(View.VISIBLE);
                    if (topicItem.getStatus() == 3) {
                        holder.leftProperty.setImageResource(R.drawable.activity_expire);
                    } else if (topicItem.getStatus() == 2) {
                        holder.leftProperty.setVisibility(View.GONE);
                    } else if (topicItem.getStatus() == 1) {
                        holder.leftProperty.setImageResource(R.drawable.trailer);
                    }
                    break;
                default:
                    holder.leftTopTextView.setVisibility(View.GONE);
                    holder.leftProperty.setVisibility(View.GONE);
                    holder.leftContainer.setVisibility(View.GONE);
                    break;
            }
        }else {
            holder.leftTopTextView.setVisibility(View.GONE);
            holder.leftProperty.setVisibility(View.GONE);
            holder.leftContainer.setVisibility(View.GONE);
        }
		// 已读未读状态
		if (topicItem.isIsread()) {
			holder.title.setRead(true);

		} else {
			holder.title.setRead(false);
		}

		if (TextUtils.isEmpty(topicItem.getTitle())) {
			holder.title.setVisibility(View.GONE);
		} else {

			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(topicItem.getTitle());

		}
		holder.hot.setText(String.valueOf(topicItem.getHot()));
		// 活动状态角标
		if (topicItem.getStypeid() == 6 && topicItem.getTime() > 0){
			if (topicItem.getStatus() == 3)
				holder.leftProperty.setImageResource(R.drawable.activity_expire);

			else if (topicItem.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);
			} else if (topicItem.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
		}

        convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
		return convertView;
	}

	/**
	 * Used for 120 and 125. If a recycled view's tag is not a ViewHolderTempte120, nothing is
	 * bound and the view is returned unchanged. The thumbnail hint is 100 × 90 × truncated
	 * density.
	 */
	private View getTemlpate120View(final int position, View convertView, final TopicItem topicItem) {
		ViewHolderTempte120 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template120, null, false);
			holder = new ViewHolderTempte120();
			holder.image = (ImageView) convertView.findViewById(R.id.template120_imageview);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template120_title);
			holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
			holder.hotString = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);

            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate120_picture_containter);
            holder.pictureCount = (TextView) convertView.findViewById(R.id.template120_picnumber);

			convertView.setTag(holder);
		} else {
			// The instanceof check keeps a mismatched tag from throwing ClassCastException.
			if (convertView.getTag() instanceof ViewHolderTempte120) {
				holder = (ViewHolderTempte120) convertView.getTag();
			}
		}

		if (holder != null) {
			holder.leftContainer.setVisibility(View.GONE);
			switch (topicItem.getStypeid()){
				case 2:
					break;
				case 3:
					holder.leftContainer.setVisibility(View.VISIBLE);
					holder.pictureCount.setText(String.valueOf(topicItem.getPiccount()));
					break;
				default:
					holder.leftContainer.setVisibility(View.GONE);
					break;
			}

			// At density 2 the hint is 200 × 180; at 1.5 it is 100 × 90.
			int width =(int)density*100;
			int height = (int)density*90;
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			mImageDownloader.download(topicItem.getImg(), holder.image, bundle, mContext);
            bundle.clear();

			// 已读未读状态
			if (topicItem.isIsread()) {
				holder.title.setRead(true);

			} else {
				holder.title.setRead(false);
			}
			if (TextUtils.isEmpty(topicItem.getTitle())) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(topicItem.getTitle());
			}

			if (topicItem.getHot() > 0) {
				holder.hotString.setVisibility(View.VISIBLE);
				holder.hot.setVisibility(View.VISIBLE);
				holder.hot.setText(String.valueOf(topicItem.getHot()));
			} else {
				holder.hot.setVisibility(View.GONE);
				holder.hotString.setVisibility(View.GONE);
			}


			convertView.setOnClickListener(getOnClickListener(topicItem, position));
			convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));

		}

		return convertView;
	}

	/**
	 * Time-line separator row that shows only DateUtil.getTimeLineTime of the item's time.
	 */
	private View getTemlpate121View(int position, View convertView, TopicItem topicItem) {

		ViewHolder121 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template121, null, false);
			holder = new ViewHolder121();
			holder.time = (TextView) convertView.findViewById(R.id.template121_timer);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder121) convertView.getTag();
		}
		holder.time.setText(DateUtil.getTimeLineTime(topicItem.getTime()));

		return convertView;
	}

	/**
	 * Reuses the template121 layout and holder but formats the time as month and day.
	 */
	private View getTemlpate20001View(int position, View convertView, TopicItem topicItem) {

		ViewHolder121 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template121, null, false);
			holder = new ViewHolder121();
			holder.time = (TextView) convertView.findViewById(R.id.template121_timer);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder121) convertView.getTag();
		}
		// Uses parserTimeLongToMD, where getTemlpate121View uses getTimeLineTime.
		holder.time.setText(DateUtil.parserTimeLongToMD(topicItem.getTime()));

		return convertView;
	}

	/**
	 * Album header: a big image at full width, a small image overlapping its bottom, the stypename
	 * as the name, a description and a formatted count. The subscription state comes from the
	 * user's list and from isIssubscribed, and both write mOrderType, which the two buttons'
	 * handlers read.
	 */
	private View getTemplate122View( int position, View convertView, final TopicItem topicItem) {

		ViewHolder122 holder = null;
		if (convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.template122, null, false);
			holder = new ViewHolder122();
			holder.bigimage = (ImageView)convertView.findViewById(R.id.template122_bigimage);
			holder.smallImage = (ImageView)convertView.findViewById(R.id.template122_smallimage);
			holder.count = (TextView)convertView.findViewById(R.id.template122_ordercount);
			holder.desc = (TextView)convertView.findViewById(R.id.template122_desc);
			holder.name = (TextView)convertView.findViewById(R.id.template122_caption);
			holder.subscribe = (Button)convertView.findViewById(R.id.template122_subscribe_btn);

			// The big image is 4/9 of the screen width tall; 720 px gives 320 px.
			holder.bigimage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,screenWidth*4/9));
			holder.orderBtn = (CheckBox)convertView.findViewById(R.id.template122_order_btn);
			// The small image is 75 × 70 dp, aligned to the big image's bottom, then pushed 28 dp
			// below it and 17 dp in from the left.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (75 * density),(int) (70 * density));
			param.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.template122_bigimage);
			param.bottomMargin = -(int)(28* density);
			param.leftMargin = (int)(17*density);
			holder.smallImage.setLayoutParams(param);
			
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder122) convertView.getTag();
		}
		holder.name.setText(topicItem.getStypename());
		holder.desc.setText(topicItem.getDesc());
		// getFormater groups digits by locale, so 12345 shows as 12,345 in an English locale.
		holder.count.setText(getFormater(topicItem.getCount()));
		if (!TextUtils.isEmpty(topicItem.getImg())) {
			mImageDownloader.download(topicItem.getImg(), holder.smallImage,
					null, mContext);
		}
		if (!TextUtils.isEmpty(topicItem.getBigimg())) {
			mImageDownloader.download(topicItem.getBigimg(), holder.bigimage,
					null, mContext);
		}

		holder.bigimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(topicItem.getUrl())) {
					WebActivity.invoke(mContext,topicItem.getUrl(), topicItem.getStypename());
				}
			}
		});
		// The small image's click listener does nothing.
		holder.smallImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		// 设置订阅按钮
		String itemId = DataTools.getSubId(mTopicInfoId);
		String itemType = DataTools.getSubType(mTopicInfoId);

		int uid = Login.getLoginId(mContext);
		// Both ids are parsed with Integer.parseInt, so the sub id and type derived from
		// mTopicInfoId must be numeric or a NumberFormatException is thrown.
		Subscription subItem = VivaApplication.getUser(mContext).newSubscription(Integer.parseInt(itemId), Integer.parseInt(itemType), uid);
		ArrayList<Subscription> subList = VivaApplication.getUser(mContext).getmSubScription();
		if (subItem != null) {
			if (!TextUtils.isEmpty(topicItem.getStypename())) {
				subItem.setName(topicItem.getStypename());
			}
			// Marks the header as subscribed when any entry of the user's list has the same id and
			// type. The isIssubscribed check below runs afterwards and rewrites the labels and
			// mOrderType, so it decides the final state.
			for (Subscription sub : subList) {
				if (sub.getId() == subItem.getId()
						&& sub.getType() == subItem.getType()) {
					mOrderType = 1;
					holder.subscribe.setText(R.string.cancel_order);
					holder.orderBtn.setText(R.string.has_order);
					if(VivaApplication.config.isNightMode()){
						holder.orderBtn.setTextColor(Color.parseColor("#464646"));
					}else {
						holder.orderBtn.setTextColor(Color.parseColor("#cccccc"));
					}
					if(VivaApplication.config.isNightMode()){
						holder.subscribe.setTextColor(Color.parseColor("#464646"));
					}else {
						holder.subscribe.setTextColor(Color.parseColor("#cccccc"));
					}
				}
			}
		}
		// Subscribed shows has_order on both controls in a muted colour; unsubscribed shows order
		// in the accent colour.
		if (subItem.isIssubscribed()) { // 如果订阅过
			holder.subscribe.setText(R.string.has_order);
			holder.orderBtn.setText(R.string.has_order);
			if(VivaApplication.config.isNightMode()){
				holder.subscribe.setTextColor(Color.parseColor("#464646"));
				holder.orderBtn.setTextColor(Color.parseColor("#464646"));
			}else {
				holder.subscribe.setTextColor(Color.parseColor("#cccccc"));
				holder.orderBtn.setTextColor(Color.parseColor("#cccccc"));
			}
			mOrderType = 1;
		} else {
			holder.subscribe.setText(R.string.order);
			holder.orderBtn.setText(R.string.order);
			if(VivaApplication.config.isNightMode()){
				holder.subscribe.setTextColor(Color.parseColor("#fd6b6c"));
				holder.orderBtn.setTextColor(Color.parseColor("#fd6b6c"));
			}else {
				holder.subscribe.setTextColor(Color.parseColor("#ff6c6c"));
				holder.orderBtn.setTextColor(Color.parseColor("#ff6c6c"));
			}
			mOrderType = 0;
		}

		// orderBtn uses subType 0 and subscribe uses subType 1, which picks the control that the
		// handler relabels.
		holder.orderBtn
				.setOnClickListener(getTemplate122SubCLick(holder, subItem, 0));
		holder.subscribe.setOnClickListener(getTemplate122SubCLick(holder, subItem,
				1));
		return convertView;
	}

	@Override
	public boolean isEmpty() {
		return getCount()==0;
	}

	class HolderLiveBanner {
		ImageView template101_live_image;
		ImageView template101_live_state;
	}

	class HolderGallery {
		ImageView image;
	}

	class HolderBannerView {
		AdFocusView bannerView;
	}

	class ViewHolderTempte20002 {
		Button btnBoy;
		Button btnGirl;
	}

	class ViewHolderTempte20003 {
		Button hot;
		Button newest;
		Button classify;
		Button recommend;
		LinearLayout template20003_linearlayout;
		LinearLayout template20003_order_more;
	}

	/**
	 * Banner cell for an item with ad data: an AdFocusView built in code and given
	 * VivaApplication.adBannerViewId. The banner click handler uses that id to hand clicks to the
	 * ad view. create() runs on every bind.
	 */
	private View adBannerView(View convertView, AdData adData, int width, int height) {
		View view = convertView;
		HolderBannerView holder = null;
		if (convertView == null) {
			holder = new HolderBannerView();
			view = new AdFocusView(mContext);
			// This id is what getOnItemClickListener checks to route the click to
			// AdFocusView.handlerClick.
			view.setId(VivaApplication.adBannerViewId);
			view.setTag(holder);
		} else {
			holder = (HolderBannerView) view.getTag();
		}
		holder.bannerView = (AdFocusView) view;
		holder.bannerView.setLayoutParams(new Gallery.LayoutParams(width,	height));
		holder.bannerView.setAdData(adData);
		holder.bannerView.setShareListener(new OnShareListener() {
			@Override
			public void onShare(AdData ad) {
				GetAd.instance().adShare(mContext, ad);
			}
			@Override
			public void onJumpApp(Context context, AdData ad) {
				TopicItemClickUtil.adOnClick(mContext, ad, mTopicInfoId);
			}
		});
		// Called after the data and share listener are set.
		holder.bannerView.create();
		return view;
	}

	/**
	 * Banner cell for live items. The image downloads only for http or https URLs, and the badge
	 * shows live, trailer or review by status.
	 */
	private View liveBannerImageView(View convertView, int width, int height, TopicItem item) {
		View view = convertView;
		HolderLiveBanner holder = null;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.template101_live_item, null);
			holder = new HolderLiveBanner();
			holder.template101_live_image = (ImageView) view.findViewById(R.id.template101_live_image);
			holder.template101_live_state = (ImageView) view.findViewById(R.id.template101_live_state);
			view.setTag(holder);
		} else {
			holder = (HolderLiveBanner) view.getTag();
		}
		holder.template101_live_image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		// URLs that are not http or https are skipped, leaving the image as it was.
		if (URLUtil.isHttpUrl(item.getImg()) || URLUtil.isHttpsUrl(item.getImg())) {
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			mImageDownloader.download(item.getImg(), holder.template101_live_image, bundle, mContext);
			bundle.clear();
		}
		switch (item.getStatus()) {
		case 1:
			holder.template101_live_state.setImageResource(R.drawable.template_live_state_liveing);
			break;
		case 2:
			holder.template101_live_state.setImageResource(R.drawable.template_live_state_trailer);
			break;
		case 3:
			holder.template101_live_state.setImageResource(R.drawable.template_live_state_review);
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Plain banner cell. The inflated root is used directly as the image.
	 */
	private View bannerImageView(View convertView, int width, int height, TopicItem item) {
		View view = convertView;
		HolderGallery holder = null;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.template101_item, null);
			holder = new HolderGallery();
			holder.image = (ImageView) view.findViewById(R.id.template101_image);
			view.setTag(holder);
		} else {
			holder = (HolderGallery) view.getTag();
		}
		// The template101_item root is cast to ImageView and given Gallery layout params, so the
		// layout's root must be the image itself.
		ImageView image = (ImageView) view;
		image.setLayoutParams(new Gallery.LayoutParams(width, height));
		if (URLUtil.isHttpUrl(item.getImg()) || URLUtil.isHttpsUrl(item.getImg())) {
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			mImageDownloader.download(item.getImg(), image, bundle,	mContext);
			bundle.clear();
		}
		return view;
	}

	/**
	 * 获取时间戳
	 */
	public long getmTimesamp() {
		return mTimesamp;
	}

	public void setmTimesamp(long timesamp) {
		mTimesamp = timesamp;
	}

	public void setFromHotArticle(boolean isFromHotArticle){
		this.isFromHotArticle = isFromHotArticle;
	}

	public boolean isFromHotArticle(){
		return isFromHotArticle;
	}

	@SuppressWarnings("unused")
	private String getFormater(int num) {
		// Uses the default locale's number format, with grouping separators.
		NumberFormat nformat = NumberFormat.getNumberInstance();
		return nformat.format(num);
	}

	/**
	 * @Description 停止当前顶部图片滚动
	 */
	public void stopBanner() {
		// Pauses the TipGallery timer but keeps the reference, so startBanner can resume it;
		// cancelBannerTimer cancels the timer and forgets the gallery instead.
		if (mGallery != null && mGallery instanceof TipGallery) {
			((TipGallery) mGallery).stopTimer();
		}
	}

	/**
	 * Called when a new banner is inflated and also by hosts. Afterwards, start and stop do
	 * nothing until another banner binds and sets mGallery.
	 */
	public void cancelBannerTimer() {
		VivaLog.d("TopicInfoListAdapter","cancelBannerTimer()");
		if (mGallery != null && mGallery instanceof TipGallery) {
			VivaLog.d("TopicInfoListAdapter","cancelBannerTimer() -- timer is canceled");
			((TipGallery) mGallery).cancelTimer();
			mGallery = null;
		}
	}

	/**
	 * Restarts the timer of the current TipGallery, if there is one.
	 */
	public void startBanner() {
		if (mGallery != null && mGallery instanceof TipGallery) {
			((TipGallery) mGallery).startTimer();
		}
	}
	// 判断 templateId 是否等于 TopicBlock 中某个 public int 常量
	private boolean refl(int templateId) {
		// The reflection runs once per block in resetData and appendData. Creating the instance
		// requires an accessible no-argument constructor of TopicBlock. Any of the caught
		// exceptions makes the result false, which suppresses the block's title row.
		try {
			Class<?> forName = Class.forName("viva.reader.meta.topic.TopicBlock");
			forName.newInstance();
			Field[] declaredFields = forName.getDeclaredFields();
			for (int i = 0; i < declaredFields.length; i++) {
				Field field = declaredFields[i];
				field.setAccessible(true);// 启用反射访问声明为private的变量，而不会触发Java中的反射检查
				int modifiers = field.getModifiers();
				if (field.getType() == int.class
						&& Modifier.isPublic(modifiers)) {
					int int1 = field.getInt(field.getName());
					if (templateId == int1) {
						return true;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Two buttons that open ComicListActivity with group 2 or group 1 and send a pingback each.
	 * The listeners are created again on every bind.
	 */
	private View getTemplate20002View(int pos, View convertView, final TopicItem topicItem) {
		final ViewHolderTempte20002 holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template20002, null, false);
			holder = new ViewHolderTempte20002();
			//女生
			holder.btnGirl = (Button) convertView.findViewById(R.id.template101_btn_right);
			//男生
			holder.btnBoy = (Button) convertView.findViewById(R.id.template101_btn_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte20002) convertView.getTag();
		}
		// The "right" button id is bound to group 2 and the "left" one to group 1.
		holder.btnGirl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, ComicListActivity.class);
				intent.putExtra("group", 2);
				mContext.startActivity(intent);
				PingBackUtil.JsonToString(new PingBackBean("011740002", "","01163","01174"), mContext);
			}
		});
		holder.btnBoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, ComicListActivity.class);
				intent.putExtra("group", 1);
				mContext.startActivity(intent);
				PingBackUtil.JsonToString(new PingBackBean("011740001", "","01163","01174"), mContext);
			}
		});
		return convertView;
	}

	/**
	 * Writes mTopicInfoId into the block's link URL before the view binds it, so the block object
	 * itself is changed. The layout root must implement TopicFragmentData.
	 */
	private View getTemplate20005(TopicBlock topicBlock, View convertView,int position ){

		if (convertView==null){
			convertView = mLayoutInflater.inflate(R.layout.template20005, null, false);
		}

		// The link URL field carries the topic info id to the bound view.
		topicBlock.setLinkUrl(mTopicInfoId);
		((TopicFragmentData) convertView).getData(topicBlock,-1,position);

		return convertView;
	}

	/**
	 * Category shortcut row. Night mode recolours the backgrounds, the text and the button
	 * selectors, while day mode sets only the two backgrounds. The button strip shows only when
	 * the block's more value is "1".
	 */
	private View getTemplate20003View(int pos, View convertView,
									  final TopicBlock topicBlock) {
		final ViewHolderTempte20003 holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template20003, null, false);
			holder = new ViewHolderTempte20003();
			holder.template20003_linearlayout = (LinearLayout) convertView.findViewById(R.id.template20003_linearlayout);
			holder.template20003_order_more = (LinearLayout) convertView.findViewById(R.id.template20003_order_more);
			holder.hot = (Button) convertView.findViewById(R.id.template20003_hot);
			holder.newest = (Button) convertView.findViewById(R.id.template20003_newest);
			holder.classify = (Button) convertView.findViewById(R.id.template20003_classify);
			holder.recommend = (Button) convertView.findViewById(R.id.template20003_recommend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte20003) convertView.getTag();
		}

		if (VivaApplication.config.isNightMode()) {
			holder.template20003_linearlayout.setBackgroundColor(Color.parseColor("#262626"));
			holder.template20003_order_more.setBackgroundColor(Color.parseColor("#262626"));
			holder.hot.setTextColor(Color.parseColor("#dddddd"));
			holder.newest.setTextColor(Color.parseColor("#dddddd"));
			holder.classify.setTextColor(Color.parseColor("#dddddd"));
			holder.recommend.setTextColor(Color.parseColor("#dddddd"));

			holder.hot.setBackgroundResource(R.drawable.magshow_photo_item_selector);
			holder.newest.setBackgroundResource(R.drawable.magshow_photo_item_selector);
			holder.classify.setBackgroundResource(R.drawable.magshow_photo_item_selector);
			holder.recommend.setBackgroundResource(R.drawable.magshow_photo_item_selector);
		} else {
			holder.template20003_linearlayout.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.template20003_order_more.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		// Any more value other than "1", including null, hides the strip.
		if ("1".equals(topicBlock.getMore())) {
			holder.template20003_linearlayout.setVisibility(View.VISIBLE);
		} else {
			holder.template20003_linearlayout.setVisibility(View.GONE);
		}

		// Each button gets its own listener from clickListener, which branches on the clicked
		// view's id.
		holder.hot.setOnClickListener(clickListener());
		holder.newest.setOnClickListener(clickListener());
		holder.classify.setOnClickListener(clickListener());
		holder.recommend.setOnClickListener(clickListener());
		holder.template20003_order_more.setOnClickListener(clickListener());

		return convertView;
	}

	/**
	 * Shared handler for the two header controls, reading and flipping mOrderType. When subscribed
	 * it unsubscribes; when not, it subscribes, which needs mContext to be a FragmentActivity. On
	 * local success it changes the count and the clicked control's label, then submits to the
	 * server in the background. Only the clicked control is relabelled.
	 */
	private View.OnClickListener getTemplate122SubCLick(final ViewHolder122 holder, final Subscription sub, final int subType){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOrderType == 1){
					// The shared media discover item is flipped before the result of the local
					// call is known.
					if (CommonUtils.getCommonInstance().mediaDiscoverItem != null) {
						CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(false);
					}

					// A result of 1 means the local unsubscribe succeeded; any other value leaves
					// the header unchanged.
					int result = VivaApplication.getUser(mContext).unSubscribe(sub, mContext);
					if (result == 1) {

						mOrderType = 0;
						if (subType == 0) {
							holder.orderBtn.setText(R.string.order);
						} else {
							holder.subscribe.setText(R.string.order);
						}

						if (VivaApplication.config.isNightMode()) {
							if (subType == 0) {
								holder.orderBtn.setTextColor(Color.parseColor("#fd6b6c"));
							} else {
								holder.subscribe.setTextColor(Color.parseColor("#fd6b6c"));
							}
						} else {
							if (subType == 0) {
								holder.orderBtn.setTextColor(Color.parseColor("#ff6c6c"));
							} else {
								holder.subscribe.setTextColor(Color.parseColor("#ff6c6c"));
							}
						}
						// The server call runs off the UI thread through
						// AppUtil.startUnImportTask; when it reports true, delSubInCache is called
						// for the logged-in user.
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								boolean isDelOrder = new HttpHelper().submitSub(sub).getData();
								if(isDelOrder){
									DAOFactory.getSubscriptionDAO().delSubInCache(sub, Login.getLoginId(VivaApplication.getAppContext()));
								}
							}});
						sub.setSubcount(sub.getSubcount() - 1);
					}
				}else if(mOrderType == 0) {
					if (CommonUtils.getCommonInstance().mediaDiscoverItem != null) {
						CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(true);
					}
					// Without a FragmentActivity context nothing happens, because subscribe needs
					// a fragment manager.
					if (mContext instanceof FragmentActivity) {
						int result = VivaApplication.getUser(mContext).subscribe(sub, (FragmentActivity) mContext,
								((FragmentActivity) mContext).getSupportFragmentManager());
						if (result == 1) {
							sub.setSubcount(sub.getSubcount() + 1);
							if(subType == 0){
								holder.orderBtn.setText(R.string.has_order);
							}else{
								holder.subscribe.setText(R.string.has_order);
							}
							if (VivaApplication.config.isNightMode()) {
								if(subType == 0){
									holder.orderBtn.setTextColor(Color.parseColor("#464646"));
								}else{
									holder.subscribe.setTextColor(Color.parseColor("#464646"));
								}
							} else {
								if(subType == 0){
									holder.orderBtn.setTextColor(Color.parseColor("#cccccc"));
								}else{
									holder.subscribe.setTextColor(Color.parseColor("#cccccc"));
								}
							}
							mOrderType = 1;
							AppUtil.startUnImportTask(new Runnable() {
								@Override
								public void run() {
									boolean isCacheOrder = new HttpHelper().submitSub(sub).getData();
									if(isCacheOrder){
										DAOFactory.getSubscriptionDAO().delSubInCache(sub, Login.getLoginId(VivaApplication.getAppContext()));
									}
								}});
						}
					}
				}
			}
		};
	}
	/**
	 * Reads the saved bookmark page for this magazine. Above page 1, a dialog asks whether to
	 * continue, but only when mContext is a FragmentActivity. The right button opens
	 * VPlayerActivity at id:page, for example "123:5", and the left from the start. Page 1 or
	 * lower opens from the start directly.
	 */
	private View.OnClickListener getReadClickListener(final TopicItem topic, final boolean hasRead){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bookmark is keyed by the current user's uid and the magazine id.
				final int page = SharedPreferencesUtil.getBookmark (mContext, VivaApplication.getUser(mContext).getUid(), String.valueOf(topic.getId()));// 阅读到的页数
				if (!hasRead) {
					PingBackUtil.JsonToString(new PingBackBean(
							"011380005", "", "01137",""), mContext);
				}
				// Page 0 or 1 skips the dialog.
				if (page>1) {
					if (mContext instanceof FragmentActivity) {
					AlertDialogFragment.newInstance().showView(
							((FragmentActivity) mContext).getSupportFragmentManager(),mContext.getString(R.string.download_is_continue_read),
						mContext.getString(R.string.cancel),mContext.getString(R.string.comfirm),  new AlertDialogFragment.OnButtonListener(){
								@Override
								public void onClickRight() {
										VPlayerActivity.invokeOnline ((FragmentActivity) mContext,String.valueOf(topic.getId())+":"+String.valueOf (page),DataTools.getSubId(mTopicInfoId),false);
								}

								@Override
								public void onClickLeft(String textString) {
										VPlayerActivity.invokeOnline ((FragmentActivity) mContext,String.valueOf(topic.getId()),DataTools.getSubId(mTopicInfoId),false);
								}
						});
					}
				}else{
						VPlayerActivity.invokeOnline ((FragmentActivity)  mContext,String.valueOf(topic.getId()),DataTools.getSubId(mTopicInfoId),false);
				}

			}
		};
	}
	/**
	 * Starts the download service for the item id and sends two pingbacks; the second carries the
	 * id in extra e42.
	 */
	private View.OnClickListener getDownloadClickListener(final TopicItem topic){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadService.startDownload (mContext, String.valueOf(topic.getId()),1);
				PingBackUtil.JsonToString(new PingBackBean("011380006", "",
						"01137", ""), mContext);
				PingBackBean bean =new PingBackBean("00021001", "", "", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e42", String.valueOf(topic.getId()));
				extra.setMap("e54", "0");
				bean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(bean, mContext);
			}
		};
	}
	
	class ViewHolderTempate9{
		ImageView img;
		TextView content;
	}
	
	/**
	 * ListView requires every value from getItemViewType to be below this count. The ids that
	 * ViewTypeGenerator hands out for the 56 template numbers mapped there must therefore stay
	 * under 60.
	 */
	public int getViewTypeCount(){
		return 60;
	}
	/**
	 * Adapter for the banner Gallery. With more than one item it reports items + 500 positions and
	 * maps each position to position % size, so the Gallery can scroll far either way. With one
	 * item it reports just that item.
	 */
	private class Template05Adapter extends BaseAdapter {
		int mTotalCount;
		List<TopicItem> mTopicItems;
		
		public Template05Adapter(List<TopicItem> topicItems) {
			mTopicItems = topicItems;
			
			mTotalCount = 0;
			if (mTopicItems != null) {
				// The extra 500 gives the looping room around the start position of about 250.
				mTotalCount = mTopicItems.size() + 500;
			}
			VivaLog.d(TAG, "Template05Adapter(). " + mTopicItems.size());
		}
		
		@Override
		public int getCount() {
			// With 3 items the count is 503, and position 250 maps to item 1.
			return mTopicItems.size()>1?mTotalCount:mTopicItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			// getItem and getItemId use the same modulo, so the click handler's id matches the
			// item shown.
			return mTopicItems.size()>1?mTopicItems.get(position % mTopicItems.size()):mTopicItems.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return mTopicItems.size()>1?position % mTopicItems.size():position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicItem mTopicItem = null;
			if(mTopicItems.size()>1){
				mTopicItem= mTopicItems.get(position % mTopicItems.size());
			}else{
				mTopicItem= mTopicItems.get(position);
			}
			
			int width = screenWidth;
			// Cells are the full screen width and 7/15 of it tall; 720 px gives 336.
			int height = screenWidth * 7 / 15;
			// Ad data takes priority over the live check, then live items (stypeid 18), then plain
			// images.
			if (mTopicItem.getAdData() != null) {
				return adBannerView(convertView, mTopicItem.getAdData(), width, height);
			}
			// 18 is the live item type
			if (mTopicItem.getStypeid() == 18) {
				return liveBannerImageView(convertView, width, height, mTopicItem);
			}
			
			return bannerImageView(convertView, width, height, mTopicItem);
		}
	}
	
	/**
	 * The host activity decides the order info: SelfMediaActivity supplies mTagModeList, and
	 * InterestPageFragmentActivity supplies mTagZiModeList and sets yuleType, which gates three
	 * pingbacks. Recommend, hot and newest open MediaSearchActivity with media_category 1, 3's
	 * neighbours 2 and 3 respectively; more and classify open CategoryActivity only for the
	 * interest or self-media hosts. Other hosts pass a null info.
	 */
	private android.view.View.OnClickListener clickListener(){
		return new  android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// yuleType is true only for InterestPageFragmentActivity hosts.
				Boolean yuleType=false;
				OrderInfo info=null;
				if(mContext instanceof SelfMediaActivity){
					yuleType=false;
					info=new OrderInfo();
					info.setmList(((SelfMediaActivity)mContext).mTagModeList);
					
				}else if(mContext instanceof InterestPageFragmentActivity){
					yuleType=true;
					info=new OrderInfo();
					info.setmList(((InterestPageFragmentActivity)mContext).mTagZiModeList);
				}
				// Dispatches on the clicked view's id. Each branch builds its own Bundle before
				// opening the next screen.
				switch (v.getId()) {
				case R.id.template20003_order_more: //更多
					if(mContext instanceof InterestPageFragmentActivity||mContext instanceof InterestActivity){
						PingBackUtil.JsonToString(new PingBackBean("011960005", "", "01196", ""), mContext);
						Bundle bundle=new Bundle();
						bundle.putSerializable("orderinfo", info);	
						CategoryActivity.invoke(bundle, mContext);
					}else if(mContext instanceof SelfMediaActivity){
						PingBackUtil.JsonToString(new PingBackBean("011960005", "", "01196", ""), mContext);
						Bundle bundle=new Bundle();
						bundle.putSerializable("orderinfo", info);	
						CategoryActivity.invoke(bundle, mContext);
					}
					break;
				case R.id.template20003_recommend: //推荐
					if(yuleType){
						PingBackUtil.JsonToString(new PingBackBean("011960001", "", "01196", ""), mContext);
					}
					Bundle bundle=new Bundle();
					bundle.putInt("media_category", 1);
					bundle.putString("media_search_content", "category");
					bundle.putSerializable("orderinfo", info);
					MediaSearchActivity.invoke(mContext,bundle);
					break;
				case R.id.template20003_classify: //分类
					if(mContext instanceof InterestPageFragmentActivity||mContext instanceof InterestActivity){
						PingBackUtil.JsonToString(new PingBackBean("011960004", "", "01196", ""), mContext);
						Bundle bundle33=new Bundle();
						bundle33.putSerializable("orderinfo", info);	
						CategoryActivity.invoke(bundle33, mContext);
					}else if(mContext instanceof SelfMediaActivity){
						PingBackUtil.JsonToString(new PingBackBean("011960004", "", "01196", ""), mContext);
						Bundle bundle33=new Bundle();
						bundle33.putSerializable("orderinfo", info);	
						CategoryActivity.invoke(bundle33, mContext);
					}
					
					
					break;
				case R.id.template20003_hot: //最热
					if(yuleType){
						PingBackUtil.JsonToString(new PingBackBean("011960002", "", "01196", ""), mContext);
					}
					Bundle bundle2=new Bundle();
					bundle2.putInt("media_category", 2);
					bundle2.putString("media_search_content", "category");
					bundle2.putSerializable("orderinfo", info);
					MediaSearchActivity.invoke(mContext,bundle2);
					
					
					break;
				case R.id.template20003_newest: //最新
					if(yuleType){
						PingBackUtil.JsonToString(new PingBackBean("011960003", "", "01196", ""),mContext);
					}
					Bundle bundle3=new Bundle();
					bundle3.putInt("media_category", 3);
					bundle3.putString("media_search_content", "category");
					bundle3.putSerializable("orderinfo", info);
					MediaSearchActivity.invoke(mContext,bundle3);
					break;
				}
				
			}
		};
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids equal positions, so they change whenever rows are inserted or removed.
		return position;
	}
	
}
