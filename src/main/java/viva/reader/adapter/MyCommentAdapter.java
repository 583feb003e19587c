/*
 * Shows the user's comments in a list, each row holding a nickname, a time label, the comment text
 * and, when the comment has a source title, a row naming the original piece. Rows are recycled
 * through a ViewHolder stored as the view's tag. Tapping the source row or its text opens the
 * article, video or picture screen chosen by the comment's type, then sends a pingback event built
 * from the item's url and ids. A missing url, or the literal text "null", shows a toast instead.
 */
package viva.reader.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.meta.me.MycommentModel;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DateUtil;
import viva.reader.widget.ToastUtils;

public class MyCommentAdapter extends BaseAdapter {
	    private List<MycommentModel> mList;
		private Context mContext;
		private LayoutInflater mInflater;
		
		@Override
		public int getCount() {
			// A null list counts as empty, though getItem still expects a non-null list.
			return mList!=null?mList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public MyCommentAdapter(List<MycommentModel> mList,Context mContext) {
			this.mList = mList;
			this.mContext = mContext;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			final MycommentModel mycommentModel = mList.get(position);
			
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.mycommtent_adapter, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.myname_comment);
				holder.time = (TextView) convertView.findViewById(R.id.mytime_comment);
				holder.content = (TextView) convertView.findViewById(R.id.mycomment_content);
				holder.soucer = (TextView) convertView.findViewById(R.id.mycomment_soucer);
				holder.mLinear = (LinearLayout) convertView.findViewById(R.id.mycomment_linearlayout);
				convertView.setTag(holder);
			} else {
				// A recycled row already carries its holder, so the view lookups are not repeated.
				holder = (ViewHolder) convertView.getTag();
			}
			String name = mycommentModel.getNickName();
			String newTime = "";
			// Today's comments show only hour and minute; older ones show the year followed by
			// month and day, all taken from the same createdAt value.
			if(DateUtil.isToday(mycommentModel.getCreatedAt())){
				newTime = DateUtil.parserTimeLongToHM(mycommentModel.getCreatedAt());
			}else{
				newTime = DateUtil.parserTimeLongToYear(mycommentModel.getCreatedAt()) + DateUtil.parserTimeLongToMD(mycommentModel.getCreatedAt());
			}
			String content = mycommentModel.getContent();
			// These values are final so the click listeners below capture this row's item. Because
			// the listeners are reattached on every bind, a recycled row never acts on the
			// previous item.
			final String title = mycommentModel.getTitle();
			final String type = mycommentModel.getType();
			final String url = mycommentModel.getUrl();
			final String mag_actile_id = mycommentModel.getMag_actile_id();
			final String sname = mycommentModel.getSname();
			final String tagID = mycommentModel.getTagId();
			
			holder.name.setText(name);
			holder.time.setText(" · "+newTime);
			holder.content.setText(content);
			// With no title the source row is hidden; otherwise it shows the title after a fixed
			// prefix.
			if(TextUtils.isEmpty(title)){
				holder.mLinear.setVisibility(View.GONE);
			}else{
				holder.mLinear.setVisibility(View.VISIBLE);
				holder.soucer.setText(("原文：") + title);
			}
			
			holder.mLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				// The url must be non-empty and must not equal the text "null" once trimmed;
				// otherwise the tap only shows the toast.
				if(!TextUtils.isEmpty(url)&& !"null".equals(url.trim())){
					// An empty type returns without a toast. A type that fails to parse stays -1
					// and matches no branch, so the tap does nothing.
					if(TextUtils.isEmpty(type)){return;}
					
					int type_int = -1;
					try {

						type_int = Integer.parseInt(type);
					} catch (Exception e) {
		
						e.printStackTrace();
					}
					if(type_int == 1){ //文本
						ArticleActivity.invoke(mContext, url, type_int, false, "", tagID,"");
								PingBackBean jsonBeanBottomShare = new PingBackBean(
										"011570002",
										"01109",
										"01157",
										"01121");
								PingBackExtra mExtraBottomShare = new PingBackExtra();
								mExtraBottomShare.setMap("e52", url);
								mExtraBottomShare.setMap("e53", sname);
								jsonBeanBottomShare.setJsonBeanExtra(mExtraBottomShare);
								PingBackUtil.JsonToString(jsonBeanBottomShare,mContext);
					}
					else if(type_int == 2) { //视频
						// The video screen needs a FragmentActivity, so the adapter must be built
						// with such a context or this cast throws on tap.
						VPlayerActivity.invokeOnline((FragmentActivity)mContext, url,tagID, false);
						// The pingback uses the url text before the first colon; for "abc:123"
						// that is "abc", and a url with no colon is used whole.
						String[] urls = url.split(":");
						String title1 = urls[0];
						PingBackBean jsonBeanMainItemClick = new PingBackBean(
								"011570001",
								"01109",
								"01157",
								"01129");
						PingBackExtra mExtraMainItemClick = new PingBackExtra();
						mExtraMainItemClick.setMap("e43", mag_actile_id);
						mExtraMainItemClick.setMap("e42", title1);
						jsonBeanMainItemClick.setJsonBeanExtra(mExtraMainItemClick);
						PingBackUtil.JsonToString(jsonBeanMainItemClick,mContext);
					}
					else if(type_int == 3) { 
						PictureActivity.invoke(mContext, url,type, false,tagID);
								
						PingBackBean jsonBeanPic = new PingBackBean(
								"011570002",
								"01109",
								"01157",
								"01125");
						PingBackExtra mExtraPic = new PingBackExtra();
						mExtraPic.setMap("e43", url);
						mExtraPic.setMap("e53", sname);
						jsonBeanPic.setJsonBeanExtra(mExtraPic);
						PingBackUtil.JsonToString(jsonBeanPic,mContext);
					}
				}else{
					ToastUtils.instance().showTextToast("文章已下线");
				}
					
				}
			});
			

			// The source text repeats the row's handler step for step, so any change to the click
			// handling has to be made in both listeners.
			holder.soucer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(url)&& !"null".equals(url.trim())){
					
						if(TextUtils.isEmpty(type)){return;}
						int type_int = -1;
						try {
							type_int = Integer.parseInt(type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if(type_int == 1){ //文本
							ArticleActivity.invoke(mContext, url, type_int, false, "", tagID,"");
									PingBackBean jsonBeanBottomShare = new PingBackBean(
											"011570002",
											"01109",
											"01157",
											"01121");
									PingBackExtra mExtraBottomShare = new PingBackExtra();
									mExtraBottomShare.setMap("e52", url);
									mExtraBottomShare.setMap("e53", sname);
									jsonBeanBottomShare.setJsonBeanExtra(mExtraBottomShare);
									PingBackUtil.JsonToString(jsonBeanBottomShare,mContext);
						}
						else if(type_int == 2) { //视频
							VPlayerActivity.invokeOnline((FragmentActivity)mContext, url,tagID, false);
							String[] urls = url.split(":");
							String title1 = urls[0];
							PingBackBean jsonBeanMainItemClick = new PingBackBean(
									"011570001",
									"01109",
									"01157",
									"01129");
							PingBackExtra mExtraMainItemClick = new PingBackExtra();
							mExtraMainItemClick.setMap("e43", mag_actile_id);
							mExtraMainItemClick.setMap("e42", title1);
							jsonBeanMainItemClick.setJsonBeanExtra(mExtraMainItemClick);
							PingBackUtil.JsonToString(jsonBeanMainItemClick,mContext);
						}
						else if(type_int == 3) { 
							PictureActivity.invoke(mContext, url, type,false,tagID);
									
							PingBackBean jsonBeanPic = new PingBackBean(
									"011570002",
									"01109",
									"01157",
									"01125");
							PingBackExtra mExtraPic = new PingBackExtra();
							mExtraPic.setMap("e43", url);
							mExtraPic.setMap("e53", sname);
							jsonBeanPic.setJsonBeanExtra(mExtraPic);
							PingBackUtil.JsonToString(jsonBeanPic,mContext);
						}
					}else{
						ToastUtils.instance().showTextToast("文章已下线");
					}

				}
			});
			
			return convertView;
		}

		
		/**
		 * Holds the row's views, found once at inflation and reused on every rebind.
		 */
		private class ViewHolder {
			private TextView name,time,content,soucer;
			private LinearLayout mLinear;
		}
}
