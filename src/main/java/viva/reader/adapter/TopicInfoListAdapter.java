package viva.reader.adapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdFocusView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.TopicItemClickUtil;

public class TopicInfoListAdapter extends BaseAdapter{
	
	public static final int GAOYUAN_WIDTH_VERSION_1 = 720;
	private static final String TAG = TopicInfoListAdapter.class.getCanonicalName();
	
	Context mContext;
	ArrayList<Object> mData;
	private LayoutInflater mLayoutInflater;
	private ImageDownloader mImageDownloader;
	String mTopicInfoId;
	private int screenWidth;
	
	private Bundle bundle;
	private float density;
	private Resources res;
    private ViewTypeGenerator viewTypeGenerator;
    
    /**
     * The login id is concatenated with "" to turn it into a String. It is read once, when the
     * adapter is created.
     */
    String userId = Login.getLoginId(VivaApplication.getAppContext())+"";
    
    private boolean isFromHotArticle;
    private boolean isShowTitle;
    private int type;
    private long mTimesamp;
	
	private OnCollectStateChangeLitener mCollectListener;
    
 	private Gallery mGallery = null;
 	int mOrderType;
 	private AdFeedView mFeedView = null;

	Animation anim;
	Boolean isNight;
	int mCloHeight;
	int mCloWidth;
	int mLayoutMargin;
	ArrayList<SubNew> subNewList = new ArrayList<SubNew>();
	int gettemplate129View_position = 0;
	ArrayList<Integer> article;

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
		// mData has not been assigned yet at this point, so the objects are copied into a new
		// list, and a null objects leaves it empty.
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
	 * Delegates to the title-flag constructor and only then sets type.
	 */
	public TopicInfoListAdapter(Context context, List<TopicBlock> data, String topicInfoId, int type, boolean isTitle){
		this(context, data, topicInfoId, isTitle);
		this.type = type ;
	}
	
	private View.OnClickListener getOnClickListener(final TopicItem ti, final int position){
	return new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// For template 151 the unread counters are reset before the click is dispatched, so
			// they are already cleared whenever the counts are read next.
			if(ti.getTemplate()==151) {
				//进入后清除未读数
				SharedPreferencesUtil.setUpdateCount(mContext, userId, String.valueOf(ti.getId()), ti.getCount());
				SharedPreferencesUtil.setChangDuHaoNotReadCount(mContext, userId, String.valueOf(ti.getBlockid()), 0);
				
			}
			TopicItemClickUtil.onFocusClick(ti, mContext, position,false, mTopicInfoId);
			// The item is marked read after the click is dispatched. The collect listener then
			// gets it with isNetOperate false.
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

	private View.OnLongClickListener getOnItemLongClickListener(TopicItem ti, int position) { 

		// Returns false, so the long press is not consumed.
		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) { 
				return false;
			}
		};
	}
	
	
	private View.OnClickListener getCollectListener(final TopicItem mTopicItem, final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The collect state only changes while a listener is set. notifyDataSetChanged
				// runs either way, so the row is redrawn with the item's current state.
				if( null != mCollectListener ){
					if (mTopicItem.isCollect()) {
						mTopicItem.setCollect(false);
						mTopicItem.setIsFollowed(0);
						// Un-collecting records the URL in the un-collect store. Collecting again
						// deletes that record only if one exists.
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
				notifyDataSetChanged();
			}
		};
	}
	
	private AdapterView.OnItemClickListener getOnItemClickListener(final boolean isFromGallery){
		return new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				final TopicItem ti = (TopicItem)parent.getItemAtPosition(pos);
				// The ad banner is recognised by its view id and handles the click itself. Other
				// rows pass the row id as the position.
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
		if(mData == null) {
			mData = new ArrayList<Object>();
		}
		
		for(TopicBlock tb : data) {
			if(tb == null)
				continue;
			
			// A title row is a String[] of {name, more} placed just before the block's rows. It
			// needs a non-empty name and at least one item; templates 129, 130 and 131 never get
			// one.
			if ((tb.getName() != null && !"".equals(tb.getName()) && tb.getTopicItems() != null && tb.getTopicItems().size() > 0)&&tb.getTemplate()!= 131 
					&&tb.getTemplate()!= 129
					&&tb.getTemplate()!= 130
					&&isShowTitle 
					&&refl(tb.getTemplate())) { 
				mData.add(new String[] {tb.getName(), tb.getMore()});
			}
			
			// Block templates stay in the list as one row holding the whole TopicBlock. Any other
			// template is flattened into one row per TopicItem.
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
				for(int i=0;i<tb.getTopicItems().size();i++){
					TopicItem ti = (TopicItem) tb.getTopicItems().get(i);
					mData.add(ti);
				}
				continue;
			}
		}
		checkData();
	}
	
	/**
	 * 移除条目为空的131区块
	 */
	private void checkData() {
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
		// Removes only the first occurrence. Nothing happens when the block is absent.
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
		if(mData.contains(item)){
			int id = mData.indexOf(item);
			mData.remove(id);
		}
	}
	
	/**
	 * Removes only the first title row whose name equals title. title must not be null.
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
		if(mData == null) {
			mData = new ArrayList<Object>();
		}
		
		// A position past the end would make add(index, ...) throw, so it falls back to inserting
		// at the head.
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
				// position advances after each insert so the rows of one call keep their order;
				// for position 2 and rows X, Y they end up at 2 and 3.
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
			// These templates, with 137, 142, 20003 and 20005 below, are appended at the end of
			// the list, not at position, and they do not advance position.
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
					TopicItem ti = (TopicItem) tb.getTopicItems().get(i);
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
		
		mData = new ArrayList<Object>();
		
		for(TopicBlock tb : data) {
			if(tb == null)
				continue;

			// Unlike the append paths, a reset also gives template 138 no title row.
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

			// Every case except 101, 135, 131 and 20000 calls getTopicItems().size(), so those
			// blocks must carry a non-null item list.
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
			case 131:
			case 101:
			case 135:
			case 20000:
				mData.add(tb);
				continue;
			// Items of this template are each inserted at index 0, so they land at the head in
			// reverse order: items A, B, C in one block end up as C, B, A above everything added
			// so far.
			case 122:
				/*条目倒序插入到列表头部*/
				for(int i=0;i<tb.getTopicItems().size();i++){
					TopicItem ti = (TopicItem) tb.getTopicItems().get(i);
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
			// Null items are skipped here, while the append paths add every item as it is.
			default:
				if(tb.getTopicItems().size() > 1) {
					for(int i=0;i<tb.getTopicItems().size();i++){
						TopicItem ti = (TopicItem) tb.getTopicItems().get(i);
						if(ti != null)
							mData.add(ti);
					}
				} else if(tb.getTopicItems().size() == 1) {
					TopicItem ti = (TopicItem) tb.getTopicItems().get(0);
					if(ti != null)
						mData.add(ti);
				}
		
			}
		}
		checkData();
	}
	
	public void clearData() {
		if(mData != null ) {
			mData.clear();
		}
	}
	
	public interface OnCollectStateChangeLitener {
		void onColectClick(TopicItem ti,boolean isNetOperate);
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		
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
	
}
