/*
 * Shows search results as an expandable list whose sections come from a shared SearchResultModel:
 * the model's result list gives each section's type code in order, and its result map gives each
 * type's row count. ResultAdapter reads the model on every call and sends each row to a template
 * builder chosen by type code. The builders attach click handlers that open detail screens, flip
 * subscriptions or mark items read, and they change the shared model objects in place before
 * rebinding. When scrolling stops at the bottom of an article section, search() starts HttpTask,
 * which appends the next page's articles to the model and grows that section's row count.
 */
package viva.reader.fragment.search;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.MoreSearchResultActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ResultBrandActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.meta.search.SearchResultTwoModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircularImage;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.TopicTitleTextView;

/**
 * Acts as its own scroll listener: onScroll records positions and onScrollStateChanged uses them
 * to decide when to request the next article page.
 */
public class SearchResultExFragment extends BaseFragment implements AbsListView.OnScrollListener
{
	/**
	 * Holds the running page request so that search() can cancel it before starting another; it is
	 * replaced on each call.
	 */
	private HttpTask httpTask;
	/**
	 * name carries the title of the last tapped picture-set article to the GALLERY branch of the
	 * click router, which saves it in history; key is the query used for highlighting, the "more"
	 * screens and paging.
	 */
	private String name,  key;
	private String searchType;
	/**
	 * Model read by every row builder; the adapter derives group and child counts from it and
	 * HttpTask appends pages into it, so it must be set before the list is bound.
	 */
	private SearchResultModel searchResultModel;
	private ExpandableListView resultExpandableListView;
	private ResultAdapter resultAdapter;
	/**
	 * Guard checked in onScrollStateChanged; it is cleared and restored within the same call,
	 * around the synchronous part of starting a request.
	 */
	private boolean enableLoad = true;
	/**
	 * Section type codes as stored in the model's result list; the three-article section uses code
	 * 0, which has no constant. GALLERY also selects the picture-set branch of the click router,
	 * while the section with code 4 lists live items.
	 */
	private static final int ARTICLE = 1, TOPIC = 2, MAG_TAG = 3, GALLERY = 4;
	private ImageDownloader downloader;
	/**
	 * Screen density, used to turn the dp sizes in the live templates into pixels.
	 */
	private float density;
	/**
	 * Cover edge length in pixels, one fifth of the screen width; for example, a 1080 px wide
	 * screen gives 216.
	 */
	private float pictureWidth;
	/**
	 * Index just past the last visible row, paired with totcl, the total row count; onScroll
	 * refreshes both, and they are equal only when the final row is on screen.
	 */
	private int lastVisibleIndex;
	private int totcl;
	/**
	 * Text shown in place of the list when the model has no sections.
	 */
	private TextView search_no_result;
	/**
	 * Model and key are held only in fields, not in an arguments Bundle, so they exist only on
	 * instances built here; the key is also published in the app-wide config.
	 */
	public static SearchResultExFragment newInstance(SearchResultModel model, String s)
	{
		SearchResultExFragment f = new SearchResultExFragment();
		f.searchResultModel = model;
		f.key = s;
		VivaApplication.config.mSearchKeyWord = f.key;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reads the search box from the hosting activity, so the activity layout must contain that
		// id; the box is filled only when a query was given.
		EditText et = (EditText) getActivity().findViewById(R.id.search_activity_inputkeyword);
		if (!TextUtils.isEmpty(key))
		{
			et.setText(key);
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_listview, null);
		downloader = ImageDownloader.instance();
		// Captured once here; the template builders use density and pictureWidth on every bind.
		density = (getActivity().getResources().getDisplayMetrics().density);
		pictureWidth = (float) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.2);
		resultExpandableListView = (ExpandableListView) view.findViewById(R.id.search_result_list);
		search_no_result = (TextView) view.findViewById(R.id.search_no_result);
		resultAdapter = new ResultAdapter();
		resultExpandableListView.setAdapter(resultAdapter);
		resultExpandableListView.setOnScrollListener(this);
		// Every section starts expanded, and the group click listener below returns true to
		// consume taps, so the user cannot collapse a group.
		for (int i = 0; i < resultAdapter.getGroupCount(); i++)
		{
			resultExpandableListView.expandGroup(i);
		}
		// With no sections, the list is hidden and the empty-result text is shown in its place.
		if (resultAdapter.getGroupCount()==0) {
			resultExpandableListView.setVisibility(View.GONE);
			search_no_result.setVisibility(View.VISIBLE);
		}
		resultExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Rebinding on return picks up changes made to shared model objects, such as the read flag
		// set by item clicks or changed subscriber counts.
		if (resultAdapter != null)
		{
			resultAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter with no data of its own: each call reads searchResultModel by position. The result
	 * list gives a group's type code and the result map gives that type's child count.
	 */
	class ResultAdapter extends BaseExpandableListAdapter
	{
		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroupCount()
		 */
		@Override
		public int getGroupCount()
		{
			// A missing model or list yields zero groups, which onCreateView treats as "no
			// results".
			if (searchResultModel == null || searchResultModel.getResultList() == null) { return 0; }
			return searchResultModel.getResultList().size();
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
		 */
		@Override
		public int getChildrenCount(int groupPosition)
		{
			// The child count is the map value for this group's type code, so each listed type
			// needs a map entry. For the article section, HttpTask sets this to the article count
			// plus one, and that extra row is taken by the footer.
			return searchResultModel.getResultMap().get(searchResultModel.getResultList().get(groupPosition));
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroup(int)
		 */
		@Override
		public Object getGroup(int groupPosition)
		{
			// No group or child objects are exposed; the row builders read the model directly by
			// position.
			return null;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChild(int, int)
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{

			return null;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroupId(int)
		 */
		@Override
		public long getGroupId(int groupPosition)
		{
			// Ids are plain positions and hasStableIds returns false, so the list does not keep
			// ids across data changes.
			return groupPosition;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#hasStableIds()
		 */
		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{

			// Headers are chosen by type code in getTitleView; isExpanded does not affect their
			// look.
			return getTitleView(groupPosition, isExpanded, convertView, parent);
		}

		/**
		 * The last row of the article section is either the paging footer or an empty placeholder.
		 * Every other row is sent, by the group's type code, to its template builder.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			if (isLastChild && searchResultModel.getResultList().get(groupPosition) == ARTICLE)
			{
				int count = searchResultModel.getArticlesSearchs().size() + searchResultModel.getThreeActiclesSearchs().size();
				// The footer shows only while every loaded page came back full. With integer
				// division, 40 articles after two pages gives 40 / 2 = 20, but 35 gives 17, so the
				// empty view is used. The page index is zero-based here, hence the +1.
				if (count / (searchResultModel.getPageIndex() + 1) == 20) { return getFooterView(groupPosition, childPosition, isLastChild, convertView, parent); }
				return new View(getActivity());
			}
			else
			{
				// Codes 0 and 1 both use the article template: mode 3 reads the three-article list
				// and mode 0 reads the main article list.
				switch (searchResultModel.getResultList().get(groupPosition))
				{
					case 0:
						return getArticleView(groupPosition, childPosition, isLastChild, convertView, parent, 3);
					case 1:
						return getArticleView(groupPosition, childPosition, isLastChild, convertView, parent, 0);
					case 2:
						return getTopicView(groupPosition, childPosition, isLastChild, convertView, parent);
					case 3:
						return getTagMagView(groupPosition, childPosition, isLastChild, convertView, parent);
					case 4:
						int thePosition = childPosition;
						// Positions past the end of the live list get an empty view instead of an
						// index error.
						if (thePosition >= searchResultModel.getLivesSearchs().size()) { return new View(getActivity()); }
						TopicItem item = searchResultModel.getLivesSearchs().get(thePosition);
						// Items with template 154 use the large-image layout; all others use the
						// compact layout with its row of recommending users.
						if (item.getTemplate() == 154)
							return getTemlpate102View(childPosition, convertView, item);
						return getTemplate148View(childPosition, convertView, item);
					default:
						return new View(getActivity());
				}
			}
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{

			// Every child reports selectable; taps are handled by the listeners each builder sets
			// on the row view.
			return true;
		}

		@Override
		public int getChildTypeCount()
		{
			// Must exceed every value getChildType returns, which is the raw group code 0 to 4.
			// This keeps recycled child views to rows of the same section type.
			return 6;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition)
		{
			return searchResultModel.getResultList().get(groupPosition);
		}

	}

	/**
	 * Fetches one more page of search results off the main thread and merges its articles into the
	 * shared model. The progress dialog is shown before the fetch and dismissed after it, whatever
	 * the outcome.
	 */
	class HttpTask extends AsyncTask<Object, Void, Result<SearchResultModel>>
	{
		@Override
		protected void onPreExecute()
		{
			VivaApplication.config.showDialogP(R.string.search_now, getActivity());
		}

		@Override
		protected Result<SearchResultModel> doInBackground(Object... params)
		{
			// Expects the query string and a page number; the number goes through String.valueOf,
			// so a boxed Integer or a numeric String both parse.
			String s = (String) params[0];
			int index = Integer.parseInt(String.valueOf(params[1]));
			HttpHelper helper = new HttpHelper();
			return helper.getSearchResult(s, index, 3);
		}

		@Override
		protected void onPostExecute(Result<SearchResultModel> result)
		{
			VivaApplication.config.dismissDialogP();
			// Only code 0 counts as success; any other code shows the network error toast and
			// leaves the model unchanged.
			if (result.getCode() == 0)
			{
				// The page index advances on success even if the page holds no articles, so the
				// next request asks for the page after it.
				searchResultModel.setPageIndex(searchResultModel.getPageIndex() + 1);
				if (result.getData().getArticlesSearchs().size() > 0)
				{
					searchResultModel.getArticlesSearchs().addAll(result.getData().getArticlesSearchs());
					// Assumes the article section is the last group, which onScrollStateChanged
					// checks before starting the request.
					int index = resultAdapter.getGroupCount() - 1;
					// Compares the expected size after a full page with the actual new size. With
					// 21 rows (20 articles plus the footer) and a full page, 21 - 1 + 20 = 40 is
					// not above 40, so the count grows by 20 to 41. A page of 15 gives 35
					// articles; 40 > 35, so the group's footer flag is cleared and the count
					// becomes 36.
					if ((searchResultModel.getResultMap().get(ARTICLE) - 1 + 20) > searchResultModel.getArticlesSearchs().size())
					{
						searchResultModel.getFootList().set(index, false);
						searchResultModel.getResultMap().put(ARTICLE, searchResultModel.getArticlesSearchs().size() + 1);
					}
					else
					{
						searchResultModel.getResultMap().put(ARTICLE, searchResultModel.getResultMap().get(ARTICLE) + 20);
					}
					// Rebinds only when the page held articles; the page index above has already
					// moved on either way.
					resultAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				ToastUtils.instance().showTextToast(getActivity(), R.string.error_net);
			}
		}
	}

	/**
	 * Holder for the titled section header, stored as the view tag so that a recycled header can
	 * be rebound without lookups.
	 */
	class ItemTagTopicTitle
	{
		TextView search_result_title;
		TextView search_result_title_more;
	}

	/**
	 * Holder for the article section header; only its top spacer is rebound.
	 */
	class ItemArticleTitle
	{
		View height15dp;
	}

	/**
	 * Holder for channel rows built in getTagMagView.
	 */
	class ItemView01
	{
		ImageView line;
		TextView title;
		TextView count;
		TextView isAdd;
		TextView type;
	}

	/**
	 * Holder for article rows, including the video overlay that sits over the cover.
	 */
	class ItemView02
	{
		RelativeLayout vedioContainer;
		TextView vedioDuration;
		ImageView vedioPlayBtn;
		ImageView line;
		ImageView cover;
		TextView title;
		TextView count;
		TextView source;
		TextView time;
	}

	class ItemView03
	{
		ImageView line;
		ImageView imageView;
		TextView title;
		TextView count;
		TextView source;
	}

	/**
	 * Holder for the paging footer row.
	 */
	class ItemFooter
	{
		TextView search_footer_button;
	}
	/**
	 * Holder for the compact live layout: the first group of fields shows the item, the second the
	 * strip of recommending users shown when there are likes.
	 */
	class ItemViewLiveSearch {
		// 无头像
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView hotString;
		TextView time;
		TextView makeTop;
		ImageView liveState;
		LinearLayout rootView;
		//有头像
		RelativeLayout relaUser;
		CircularImage img1;
		CircularImage img2;
		CircularImage img3;
		TextView tvNum;
		TextView tv;
	}
	/**
	 * Builds the tap handler for a subscribe button. It flips the subscription through the user
	 * object, and only when the result is 1 does it update the button, submit the change on a
	 * background task, adjust the local subscriber count and send a tracking event. Any other
	 * result puts the button back to its previous state.
	 */
	private View.OnClickListener getOnSubListener(final Subscription subscription, final TextView checkBox)
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The flag read at tap time picks the action: unsubscribed items are subscribed
				// and subscribed ones are unsubscribed.
				if (!subscription.isIssubscribed())
				{
					int result = VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getFragmentManager());
					if(result==1){
						updateAddButton(checkBox, true);
						// The button is updated before this submission runs, so the UI does not
						// wait for the server.
						Runnable run = new Runnable()
						{
							public void run()
							{
								HttpHelper helper = new HttpHelper();
								boolean success = helper.submitSub(subscription).getData();
							}
						};
						AppUtil.startUnImportTask(run);
						// The count is changed locally so that the row's subscriber text updates
						// at once on the rebind.
						subscription.setSubcount(subscription.getSubcount() + 1);
						if (resultAdapter != null)
						{
							resultAdapter.notifyDataSetChanged();
						}
						// Tracking event: the default bean is replaced for types 2 and 10, and
						// each type adds its own extra fields. Types other than 1, 2 and 10 send
						// the default bean with no extra fields.
						PingBackBean jsonBean = new PingBackBean("00021008", "", "01105", "");
						PingBackExtra jsonBeanExtra = new PingBackExtra();
						if (subscription.getType() == 1)
						{
							jsonBeanExtra.setMap("e44", subscription.getName());
							jsonBeanExtra.setMap("e48", subscription.getId() + "");
							jsonBeanExtra.setMap("e61", "1");
							jsonBeanExtra.setMap("e51", "1");
						}
						else if (subscription.getType() == 2)
						{
							jsonBean = new PingBackBean("00021003", "", "", "");
							jsonBeanExtra.setMap("e48", subscription.getId() + "");
							jsonBeanExtra.setMap("e44", subscription.getName());
							jsonBeanExtra.setMap("e56", "2");
							jsonBeanExtra.setMap("e51", "1");
							jsonBeanExtra.setMap("e66", subscription.getType() + "");
						}
						else if (subscription.getType() == 10)
						{ // 用户 添加订阅
							jsonBean = new PingBackBean("00021017", "", "01105", "");
							jsonBeanExtra.setMap("e48", subscription.getId() + "");
							jsonBeanExtra.setMap("e44", subscription.getName());
							jsonBeanExtra.setMap("e51", "1");// 关注是1 取消订阅是0
							jsonBeanExtra.setMap("e83", "3");
						}
						jsonBean.setJsonBeanExtra(jsonBeanExtra);
						PingBackUtil.JsonToString(jsonBean,getActivity());
					}
					else
						updateAddButton(checkBox, false);
				}
				else
				{
					// Mirrors the subscribe branch with the count lowered; it relies on the
					// notifyDataSetChanged call at the end to refresh the row.
					int result = VivaApplication.getUser(getActivity()).unSubscribe(subscription,getActivity());
					if (result == 1)
					{
						updateAddButton(checkBox, false);
						Runnable run = new Runnable()
						{
							public void run()
							{
								HttpHelper helper = new HttpHelper();
								boolean success = helper.submitSub(subscription).getData();
							}
						};
						AppUtil.startUnImportTask(run);
						subscription.setSubcount(subscription.getSubcount() - 1);
						PingBackBean jsonBean = new PingBackBean("00021008", "", "01105", "");
						PingBackExtra jsonBeanExtra = new PingBackExtra();
						if (subscription.getType() == 1)
						{
							jsonBeanExtra.setMap("e44", subscription.getName());
							jsonBeanExtra.setMap("e48", subscription.getId() + "");
							jsonBeanExtra.setMap("e61", "1");
							jsonBeanExtra.setMap("e51", "0");
						}
						else if (subscription.getType() == 2)
						{
							jsonBean = new PingBackBean("00021003", "", "", "");
							jsonBeanExtra.setMap("e48", subscription.getId() + "");
							jsonBeanExtra.setMap("e44", subscription.getName());
							jsonBeanExtra.setMap("e56", "2");
							jsonBeanExtra.setMap("e51", "0");
							jsonBeanExtra.setMap("e66", subscription.getType() + "");
						}
						else if (subscription.getType() == 10)
						{ // 用户 取消订阅
							jsonBean = new PingBackBean("00021017", "", "01105", "");
							jsonBeanExtra.setMap("e48", subscription.getId() + "");
							jsonBeanExtra.setMap("e44", subscription.getName());
							jsonBeanExtra.setMap("e51", "0");// 关注是1 取消订阅是0
							jsonBeanExtra.setMap("e83", "3");
						}
						jsonBean.setJsonBeanExtra(jsonBeanExtra);
						PingBackUtil.JsonToString(jsonBean,getActivity());
					}
					else
						updateAddButton(checkBox, true);
				}
				// Runs after every tap, success or not, so each row is rebound from the model's
				// current flags and counts.
				resultAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Maps the group's type code to a header. Codes 0 and 1 use the plain article header, codes 2
	 * to 4 the titled header with a "more" link, and any other code an empty view.
	 */
	private View getTitleView(int index, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View view = null;
		switch (searchResultModel.getResultList().get(index))
		{
			case 0:
				view = getArticleTitleView(0, index, convertView);
				break;
			case 1:
				view = getArticleTitleView(1, index, convertView);
				break;
			case 2:
				view = getTagTopicTitleView(2, index, convertView);
				break;
			case 3:
				view = getTagTopicTitleView(3, index, convertView);
				break;
			case 4:
				view = getTagTopicTitleView(4, index, convertView);
				break;
			default:
				view = new View(getActivity());
				break;
		}
		return view;
	}

	private View getArticleTitleView(int type, int index, View convertView)
	{
		ItemArticleTitle holder;
		// A recycled header is reused only when its root id matches this layout. All group headers
		// share one view pool, because the group type count is not overridden, so the other header
		// layout also arrives here and is replaced.
		if (convertView == null || convertView.getId() != R.id.search_result_article_title)
		{
			holder = new ItemArticleTitle();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_article_title, null);
			holder.height15dp = convertView.findViewById(R.id.search_result_article_title_15dp);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemArticleTitle) convertView.getTag();
		}
		// The three-article section never shows the top spacer; the main article section shows it
		// unless it is the only section.
		switch (type)
		{
			case 0:
				holder.height15dp.setVisibility(View.GONE);
				break;
			case 1:
				if (searchResultModel.getResultList().size() == 1)
					holder.height15dp.setVisibility(View.GONE);
				else
					holder.height15dp.setVisibility(View.VISIBLE);
				break;
		}
		return convertView;
	}

	private View getTagTopicTitleView(int type, int index, View convertView)
	{
		ItemTagTopicTitle holder;
		// Same reuse check as the article header, against this layout's root id.
		if (convertView == null || convertView.getId() != R.id.search_tagtopic_result_view)
		{
			holder = new ItemTagTopicTitle();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_title, null);
			holder.search_result_title = (TextView) convertView.findViewById(R.id.search_result_title);
			holder.search_result_title_more = (TextView) convertView.findViewById(R.id.search_result_title_more);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemTagTopicTitle) convertView.getTag();
		}
		// Reset first, because a recycled header keeps the visibility left by the last section it
		// showed.
		holder.search_result_title_more.setVisibility(View.GONE);
		convertView.setVisibility(View.VISIBLE);
		switch (type)
		{
			case 2:
				// The "more" link appears only when the section holds more than two items; three
				// topics show it, two do not.
				if (searchResultModel.getTopicSearchs().size() > 2)
					holder.search_result_title_more.setVisibility(View.VISIBLE);
				holder.search_result_title.setText("相关话题");
				break;
			case 3:
				if (searchResultModel.getChannelSearchs().size() > 2)
					holder.search_result_title_more.setVisibility(View.VISIBLE);
				holder.search_result_title.setText("相关频道");
				break;
			case 4:
				if (searchResultModel.getLivesSearchs().size() > 2)
					holder.search_result_title_more.setVisibility(View.VISIBLE);
				holder.search_result_title.setText("相关直播");
				break;
		}
		// The listener is attached even when the link is hidden; a view that is GONE receives no
		// taps.
		holder.search_result_title_more.setOnClickListener(getGroupMoreOnClickListener(type));
		return convertView;
	}

	/**
	 * Before opening the "more" screen, places the section's full list in a shared config field,
	 * then launches the screen with the type and key and sends a tracking event. Topic and live
	 * lists use the same field; channels use a different one.
	 */
	private View.OnClickListener getGroupMoreOnClickListener(final int type)
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (type ==TOPIC)	VivaApplication.config.mTopicSearchResultList = searchResultModel.getTopicSearchs();
				else if (type ==MAG_TAG)	VivaApplication.config.mSearchResultList = searchResultModel.getChannelSearchs();
				else if (type ==GALLERY)	VivaApplication.config.mTopicSearchResultList = searchResultModel.getLivesSearchs();
				MoreSearchResultActivity.invoke(getActivity(), type, key);
				PingBackUtil.JsonToString(new PingBackBean("011050015", "01104", "01105", ""),getActivity());
			}
		};
	}

	/**
	 * Swaps in a new model, rebinds, and expands every group again, since new groups start
	 * collapsed. It needs onCreateView to have run, because it uses the adapter and list created
	 * there.
	 */
	public void nodifyData(SearchResultModel model)
	{
		searchResultModel = model;
		resultAdapter.notifyDataSetChanged();
		for (int i = 0; i < resultAdapter.getGroupCount(); i++)
		{
			resultExpandableListView.expandGroup(i);
		}
	}

	/** 模板：频道搜索结果 **/
	private View getTagMagView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Binds one channel row from the channel list at childPosition: the highlighted name, the
		// subscriber count, a type label for types 1, 2 and 10 (blank otherwise), the subscribe
		// button, and a divider hidden on the last row.
		ItemView01 holder;
		if (convertView == null || convertView.getId() != R.id.search_result_template_01)
		{
			holder = new ItemView01();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_template_01, null);
			holder.title = (TextView) convertView.findViewById(R.id.search_result_template_01_title);
			holder.count = (TextView) convertView.findViewById(R.id.search_result_template_01_count);
			holder.isAdd = (TextView) convertView.findViewById(R.id.search_result_template_01_isadd);
			holder.line = (ImageView) convertView.findViewById(R.id.line);
			holder.type = (TextView) convertView.findViewById(R.id.search_result_template_01_type);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemView01) convertView.getTag();
		}
		String title = searchResultModel.getChannelSearchs().get(childPosition).getName();
		// A null name returns the view without binding, so setKeyRed never gets null text from
		// this row.
		if (title == null) { return convertView; }
		holder.title.setText(setKeyRed(title, key));
		holder.count.setText(searchResultModel.getChannelSearchs().get(childPosition).getSubcount() + "人订阅");
		String id = String.valueOf(searchResultModel.getChannelSearchs().get(childPosition).getId());
		switch (searchResultModel.getChannelSearchs().get(childPosition).getType())
		{
			case 1:
				holder.type.setText("(资讯)");
			break;
			case 2:
				holder.type.setText("(杂志)");
			break;
			case 10:
				holder.type.setText("(自媒体)");
			break;
			default:
				holder.type.setText("");
			break;
		}
		// The button state is taken from the model on every bind, and a new listener captures this
		// row's subscription and button.
		updateAddButton(holder.isAdd, searchResultModel.getChannelSearchs().get(childPosition).isIssubscribed());
		holder.isAdd.setOnClickListener(getOnSubListener(searchResultModel.getChannelSearchs().get(childPosition), holder.isAdd));

		if (isLastChild)
		{
			holder.line.setVisibility(View.GONE);
		}
		else
		{
			holder.line.setVisibility(View.VISIBLE);
		}
		// Tapping the row itself goes through the MAG_TAG branch of the click router, which picks
		// the screen by subscription type.
		convertView.setOnClickListener(getOnClickListener(MAG_TAG, id, 0, searchResultModel.getChannelSearchs().get(childPosition), null));
		return convertView;
	}
	
	/** 模板：文章列表样式 **/
	private View getArticleView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, int mode)
	{
		// Binds an article row from one of two lists, chosen by mode. Mode 3 reads the
		// three-article list with a bounds check. Any other mode reads the main article list,
		// whose final position is taken by the footer before this method is reached.
		ItemView02 holder;
		if (convertView == null || convertView.getId() != R.id.search_result_template_02)
		{
			holder = new ItemView02();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_template_02, null);
			holder.title = (TextView) convertView.findViewById(R.id.search_result_template_02_title);
			holder.count = (TextView) convertView.findViewById(R.id.search_result_template_02_count);
			holder.source = (TextView) convertView.findViewById(R.id.search_result_template_02_source);
			holder.cover = (ImageView) convertView.findViewById(R.id.search_result_template_02_imageview);
			holder.line = (ImageView) convertView.findViewById(R.id.line);
			holder.time = (TextView) convertView.findViewById(R.id.search_result_template_02_time);
			holder.vedioContainer = (RelativeLayout) convertView.findViewById(R.id.search_result_vedio_container);
			holder.vedioDuration = (TextView) convertView.findViewById(R.id.search_result_vedio_duration_tv);
			holder.vedioPlayBtn = (ImageView) convertView.findViewById(R.id.search_result_play_btn);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemView02) convertView.getTag();
		}
		final SearchResultTwoModel model;
		if (mode == 3)
		{
			if (childPosition >= searchResultModel.getThreeActiclesSearchs().size())
				return new View(getActivity());
			else
				model = searchResultModel.getThreeActiclesSearchs().get(childPosition);
		}
		else
		{

			model = searchResultModel.getArticlesSearchs().get(childPosition);
		}
		holder.title.setText(setKeyRed(model.getTitle(), key));
		holder.time.setText(DateUtil.getDistanceTime(model.getTime()));
		// The source label is hidden when empty. When hot is positive, the count is shown and the
		// source text gets the search_hot prefix.
		if (TextUtils.isEmpty(model.getSource()))
		{
			holder.source.setVisibility(View.GONE);
		}
		else
		{
			holder.source.setVisibility(View.VISIBLE);
		}
		if (model.getHot() > 0)
		{
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(model.getHot() + "");
			holder.source.setText(getString(R.string.search_hot) + model.getSource());
		}
		else
		{
			holder.count.setVisibility(View.GONE);
			holder.source.setText(model.getSource());
		}
		// With no image, both the cover and the video overlay are hidden. Otherwise the cover
		// becomes a square of pictureWidth, rounded half up; for example, 216.3 becomes 216.
		if (TextUtils.isEmpty(model.getImg()))
		{
			holder.cover.setVisibility(View.GONE);
			holder.vedioContainer.setVisibility(View.GONE);
		}
		else
		{
			holder.cover.setVisibility(View.VISIBLE);
			holder.vedioContainer.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
			lp.width = (int) (pictureWidth + 0.5);
			lp.height = (int) (pictureWidth + 0.5);
			holder.cover.setLayoutParams(lp);
			// Video covers load through VivaGeneralUtil with a placeholder; other covers load
			// through the shared downloader.
			if (model.getStypeid() == 4)
			{// 视频封面
				VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), holder.cover, model.getImg(), R.drawable.search_vedio_default_bg, false);
			}
			else
			{
				downloader.download(model.getImg(), holder.cover, null, getActivity());
			}
		}
		// The overlay made visible above stays visible only for videos, where it shows the
		// duration formatted from getSubCount; for other kinds it is hidden again.
		int stypeId = model.getStypeid();
		if (stypeId == 4)
		{// 视频
			holder.vedioDuration.setText(DateUtil.parserTimeLongToHMS(model.getSubCount()));
		}
		else
		{
			holder.vedioContainer.setVisibility(View.GONE);
		}
		if (isLastChild)
		{
			holder.line.setVisibility(View.GONE);
		}
		else
		{
			holder.line.setVisibility(View.VISIBLE);
		}
		// Picks the tap target by kind: picture sets use the GALLERY branch, videos open
		// ArticleActivity with a VivaVideo describing the clip, and everything else uses the
		// ARTICLE branch.
		switch (stypeId)
		{
			case 3:// 组图
			{
				final View.OnClickListener galleryListener = getOnClickListener(GALLERY, model.getUrl(), model.getStypeid(), null, model.getFileUrl());
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Sets the name field before delegating, because the GALLERY branch reads
						// it to title the history entry it saves.
						name = model.getTitle();
						galleryListener.onClick(v);
					}
				});
				break;
			}
			case 4:// 视频
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						VivaVideo vivaVideo = new VivaVideo();
						vivaVideo.videoSource = model.getExt();
						vivaVideo.videoCoverUrl = model.getImg();
						vivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(model.getSubCount());
						vivaVideo.videoTitle = model.getTitle();
						ArticleActivity.invoke(getActivity(), model.getUrl(), model.getStypeid(), false, "", "",vivaVideo, model.getFileUrl(), false, null,false,"");
					}
				});
				break;
			default:
				convertView.setOnClickListener(getOnClickListener(ARTICLE, model.getUrl(), stypeId, null, model.getFileUrl()));
			break;
		}

		return convertView;
	}

	/** 模板：话题 **/
	private View getTopicView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Topic rows reuse any non-null recycled view, since child types keep rows of different
		// sections apart. The root is cast to TopicFragmentData, so the inflated layout's root
		// must implement it.
		TopicItem topicItem = searchResultModel.getTopicSearchs().get(childPosition);
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contentlinelayout, null, false);
			// The day or night background is chosen once, when the row is inflated, from the
			// night-mode flag.
			if(VivaApplication.config.isNightMode()){
				convertView.findViewById(R.id.topic_fragment_contentlinelayout).setBackgroundResource(R.drawable.night_me_list_item_bg);
			} else {
				convertView.findViewById(R.id.topic_fragment_contentlinelayout).setBackgroundResource(R.drawable.day_me_list_item_bg);
			}

		}
		((TopicFragmentData) convertView).getData(topicItem.getContentModel(), 1, childPosition);
		return convertView;

	}

	/** 模板：直播 **/
	private View getTemlpate102View(int childPosition, View convertView, final TopicItem topicItem)
	{
		// Builds the large-image live row. Reuse depends on the tag's holder type, not a root id,
		// because this layout shares the live section's view type with the compact layout.
		ViewHolderTempte102 holder;
		if (convertView == null || !(convertView.getTag() instanceof ViewHolderTempte102))
		{
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.template102, null, false);
			holder = new ViewHolderTempte102();
			holder.image = (ImageView) convertView.findViewById(R.id.template102_imageview);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template102_title);
			holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
			holder.liveState = (ImageView) convertView.findViewById(R.id.template_live_state);
			holder.hotString = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);

			holder.time = (TextView) convertView.findViewById(R.id.template_update_time_textView);
			holder.rootView = (RelativeLayout) convertView.findViewById(R.id.template102);
			holder.isNewMessage = (ImageView) convertView.findViewById(R.id.is_new_message);


			holder.leftProperty = (ImageView) convertView.findViewById(R.id.template102_lefttop_imageview);
			holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate102_picture_containter);
			holder.pictureCount = (TextView) convertView.findViewById(R.id.template102_picnumber);
			holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template102_lefttop_textview);
			holder.videoProperty = (ImageView) convertView.findViewById(R.id.template102_video_imageview);
			holder.subcom = (RelativeLayout) convertView.findViewById(R.id.template102_subcom);
			holder.titlecom = (RelativeLayout) convertView.findViewById(R.id.template102_titlecom);
			holder.lin = (ImageView) convertView.findViewById(R.id.template102_line);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderTempte102) convertView.getTag();
		}
		if(VivaApplication.config.isNightMode()){
			holder.rootView.setBackgroundResource(R.drawable.night_me_list_item_bg);
		} else {
			holder.rootView.setBackgroundResource(R.drawable.day_me_list_item_bg);
		}

		// 是否显示 new
		if (topicItem.isShowNewMessage())
		{
			holder.isNewMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.isNewMessage.setVisibility(View.GONE);
		}
		// Request size for the image. On a 1080 px screen with density 3, this gives 1080 - 120 =
		// 960 wide and 190 * 3 = 570 high.
		int with = (int) (getActivity().getResources().getDisplayMetrics().widthPixels - 40 * density);
		int height = (int) (190 * density);
		Bundle param = new Bundle();
		String subId = DataTools.getSubId("");
		// For sub id 4 or 25001 the image is requested at full size; otherwise at half size, for
		// example 480 by 285 with the numbers above.
		if (subId != null && (subId.equals("4") || subId.equals("25001")))
		{
			param.putInt("width", with);
			param.putInt("height", height);
		}
		else
		{
			param.putInt("width", with / 2);
			param.putInt("height", height / 2);
		}
		// Sets the image height: 190 dp when the item gives no height or a height at least the box
		// height, and otherwise the height scaled to the box width, capped at 190 dp. With box
		// width 960, an image of 1920 by 500 gives scale 2 and height 250, while 480 by 300 gives
		// 600, which is capped to 570.
		if (topicItem.getImgheight() <= 0)
		{

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			lp.height = (int) (190 * density);
			holder.image.setLayoutParams(lp);

		}
		else if (topicItem.getImgheight() < height)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			float scale = (float) topicItem.getImgwidth() / (with);

			int tm = (int) (topicItem.getImgheight() / scale);
			if (tm > (190) * density)
				tm = (int) ((190) * density);
			lp.height = tm;
			holder.image.setLayoutParams(lp);
		}
		else
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			lp.height = (int) (190 * density);
			holder.image.setLayoutParams(lp);
		}
		downloader.download(topicItem.getImg(), holder.image, param, getActivity());
		// The Bundle is cleared only after download has been called with it.
		param.clear();
		{
			// All corner badges start hidden, so a recycled row drops the badges of its previous
			// item. The switch then shows the one matching the kind: a picture count, a video
			// mark, or an activity state image.
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			holder.videoProperty.setVisibility(View.GONE);
			switch (topicItem.getStypeid())
			{
				// none
				case 1:
				{
					holder.leftTopTextView.setVisibility(View.GONE);
					holder.leftProperty.setVisibility(View.GONE);
					holder.leftContainer.setVisibility(View.GONE);
					break;
				}
				// picture
				case 3:
				{
					holder.leftContainer.setVisibility(View.VISIBLE);
					holder.pictureCount.setText(String.valueOf(topicItem.getPiccount()));
					break;
				}
				// video
				case 4:
				{
					holder.videoProperty.setVisibility(View.VISIBLE);
					break;
				}
				case 5:
				case 7:
				{
					break;
				}
				// activity
				case 6:
				{
					holder.leftProperty.setVisibility(View.VISIBLE);
					// For activities, status 3 and status 1 each set a badge image, while status 2
					// hides the badge.
					if (topicItem.getStatus() == 3)
					{// 已结束
						holder.leftProperty.setImageResource(R.drawable.activity_expire);
					}
					else if (topicItem.getStatus() == 2)
					{// 进行中
						holder.leftProperty.setVisibility(View.GONE);
					}
					else if (topicItem.getStatus() == 1)
					{// 预告
						holder.leftProperty.setImageResource(R.drawable.trailer);
					}
					break;
				}
				default:
				{
					holder.leftTopTextView.setVisibility(View.GONE);
					holder.leftProperty.setVisibility(View.GONE);
					holder.leftContainer.setVisibility(View.GONE);
					break;
				}
			}
			// The title's read style follows the item's read flag, which the click listener sets.
			holder.title.setRead(false);
			if (topicItem.isIsread())
			{
				holder.title.setRead(true);
			}
			else
			{

				holder.title.setRead(false);
			}
		}
		// An empty title hides both the title and its container.
		if (TextUtils.isEmpty(topicItem.getTitle()))
		{
			holder.title.setVisibility(View.GONE);
			holder.titlecom.setVisibility(View.GONE);
		}
		else
		{
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(setKeyRed(topicItem.getTitle(), key));
			holder.titlecom.setVisibility(View.VISIBLE);
		}
		// Kind 18 shows live state. Statuses 1 and 3 show the participant count, capped as text:
		// 1,200,000 prints the 100万+ text, while 5,000 prints 5000 with the suffix, and zero or
		// less hides it. Status 2 shows the start time when it is positive.
		if (topicItem.getStypeid() == 18)
		{
			holder.hot.setVisibility(View.GONE);
			holder.hotString.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);

			switch (topicItem.getStatus())
			{
				case 1:
				{

					holder.time.setVisibility(View.VISIBLE);
					if (topicItem.getSubCount() <= 0)
					{
						holder.time.setVisibility(View.GONE);
					}
					else if (topicItem.getSubCount() > 999999)
					{
						holder.time.setText("100万+人参与");
					}
					else
					{
						holder.time.setText(topicItem.getSubCount()+"人参与");
					}

					holder.liveState.setVisibility(View.VISIBLE);
					holder.liveState.setImageResource(R.drawable.template_live_state_liveing);

					break;
				}
				case 2:
				{
					if (topicItem.getTime() > 0)
					{

						holder.time.setVisibility(View.VISIBLE);
						holder.time.setText(DateUtil.getLiveTime(topicItem.getTime()) + "");
					}
					else
					{
						holder.time.setVisibility(View.GONE);
					}

					holder.liveState.setVisibility(View.VISIBLE);
					holder.liveState.setImageResource(R.drawable.template_live_state_trailer);
					break;
				}
				case 3:
				{

					holder.time.setVisibility(View.VISIBLE);
					if (topicItem.getSubCount() <= 0)
					{
						holder.time.setVisibility(View.GONE);
					}
					else if (topicItem.getSubCount() > 999999)
					{
						holder.time.setText("100万+人参与");
					}
					else
					{
						holder.time.setText(topicItem.getSubCount()+"人参与");
					}

					holder.liveState.setVisibility(View.VISIBLE);
					holder.liveState.setImageResource(R.drawable.template_live_state_review);
					break;
				}

			}

		}
		else
		{
			// Other kinds show the hot count when positive. Activities (kind 6) with a positive
			// time also show an end or start time line, chosen by status.
			if (topicItem.getHot() > 0)
			{

				holder.hotString.setVisibility(View.VISIBLE);
				holder.hot.setVisibility(View.VISIBLE);
				holder.hot.setText(topicItem.getHot() + "");
			}
			else
			{
				holder.hot.setVisibility(View.GONE);
				holder.hotString.setVisibility(View.GONE);
			}

			holder.time.setVisibility(View.GONE);
			if (topicItem.getStypeid() == 6 && topicItem.getTime() > 0)
			{
				holder.time.setVisibility(View.VISIBLE);
				if (topicItem.getStatus() == 3)
				{

					holder.time.setText(" " + getActivity().getText(R.string.activity_stop_time) + DateUtil.parserTimeLongToYmd(topicItem.getTime()));
				}
				else if (topicItem.getStatus() == 2)
				{

					holder.time.setText(" " + getActivity().getText(R.string.activity_stop_time) + DateUtil.parserTimeLongToYmd(topicItem.getTime()));
				}
				else if (topicItem.getStatus() == 1)
				{

					holder.time.setText(" " + getActivity().getText(R.string.activity_start_time) + DateUtil.parserTimeLongToYmd(topicItem.getTime()));
				}
			}
			holder.liveState.setVisibility(View.GONE);

		}




		// Taps go to the shared topic click handler, which also marks the item read.
		convertView.setOnClickListener(getOnClickListener(topicItem, childPosition));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, childPosition));
		// The info bar shows only when it has something to display: a time, a source, or a
		// positive hot count.
		if(topicItem.getTime() > 0 || !TextUtils.isEmpty(topicItem.getSource()) || topicItem.getHot() > 0){
			holder.subcom.setVisibility(View.VISIBLE);
		}else{
			holder.subcom.setVisibility(View.GONE);
		}

		return convertView;

	}

	/**
	 * Holder for the large-image live layout; it is stored as the row's tag so that
	 * getTemlpate102View can recognise and reuse it.
	 */
	class ViewHolderTempte102{
		ImageView image;
		ImageView isNewMessage;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		TextView hotString;

		ImageView liveState;
		TextView time;
		RelativeLayout rootView;


		// 图集 部分
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView leftTopTextView;
		ImageView videoProperty;
		RelativeLayout subcom;
		RelativeLayout titlecom;
		ImageView lin;
	}

	/** 搜索结果底部 **/
	private View getFooterView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Returns the paging footer row. Nothing is bound to it; loading starts from scrolling,
		// not from a tap handler set here.
		ItemFooter holder;
		if (convertView == null || convertView.getId() != R.id.search_result_footer)
		{
			holder = new ItemFooter();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_footer, null);
			holder.search_footer_button = (TextView) convertView.findViewById(R.id.search_footer_button);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemFooter) convertView.getTag();
		}
		return convertView;
	}

	/**
	 * Builds the compact live row: a fixed-size image, the title and live state, and, when the
	 * item has likes, a strip of up to three recommending users' avatars with a count.
	 */
	private View getTemplate148View(int childPosition, View convertView, final TopicItem topicItem)
	{

		ItemViewLiveSearch holder;
		if (convertView == null || !(convertView.getTag() instanceof ItemViewLiveSearch))
		{
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.template148, null, false);
			holder = new ItemViewLiveSearch();
			holder.image = (ImageView) convertView.findViewById(R.id.template148_imageview);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template148_title);
			holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			holder.time = (TextView) convertView.findViewById(R.id.template_update_time_textView);
			holder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
			holder.liveState = (ImageView) convertView.findViewById(R.id.template_live_state);
			holder.hotString = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);
			holder.relaUser = (RelativeLayout) convertView.findViewById(R.id.template148_user_rela);
			holder.img1 = (CircularImage) convertView.findViewById(R.id.tem146_user_img1);
			holder.img2 = (CircularImage) convertView.findViewById(R.id.tem146_user_img2);
			holder.img3 = (CircularImage) convertView.findViewById(R.id.tem146_user_img3);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tem146_user_num);
			holder.tv = (TextView) convertView.findViewById(R.id.tem146_user_text);
			convertView.setTag(holder);

			holder.rootView = (LinearLayout) convertView.findViewById(R.id.template148);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemViewLiveSearch) convertView.getTag();
		}
		if(VivaApplication.config.isNightMode()){
			holder.rootView.setBackgroundResource(R.drawable.night_me_list_item_bg);
		} else {
			holder.rootView.setBackgroundResource(R.drawable.day_me_list_item_bg);
		}

		// The int cast applies to density before the multiply, so density 2.75 gives 2 * 100 = 200
		// and 2 * 90 = 180 pixels.
		int width = (int) density * 100;
		int height = (int) density * 90;
		Bundle param = new Bundle();
		param.putInt("width", width);
		param.putInt("height", height);
		downloader.download(topicItem.getImg(), holder.image, param,getActivity());

		if (topicItem.isIsread())
		{
			holder.title.setRead(true);
		}
		else
		{
			holder.title.setRead(false);
		}
		if (TextUtils.isEmpty(topicItem.getTitle()))
		{
			holder.title.setVisibility(View.GONE);
		}
		else
		{
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(setKeyRed(topicItem.getTitle(), key));
		}

		// 直播状态
		if (topicItem.getStypeid() == 18)
		{
			// Same live-state rules as the large layout: participant count for statuses 1 and 3,
			// start time for status 2, and a state image for each.
			holder.hot.setVisibility(View.GONE);

			holder.hotString.setVisibility(View.GONE);
			switch (topicItem.getStatus())
			{
				case 1:
					holder.time.setVisibility(View.VISIBLE);
					if (topicItem.getSubCount() <= 0)
					{
						holder.time.setVisibility(View.GONE);
					}
					else if (topicItem.getSubCount() > 999999)
					{
						holder.time.setText("100万+人参与");
					}
					else
					{
						holder.time.setText(topicItem.getSubCount()+"人参与");
					}

					holder.liveState.setVisibility(View.VISIBLE);
					holder.liveState.setImageResource(R.drawable.template_live_state_liveing);

					break;
				case 2:
					if (topicItem.getTime() > 0)
					{
						holder.time.setVisibility(View.VISIBLE);
						holder.time.setText(DateUtil.getLiveTime(topicItem.getTime()) + "");

					}
					else
						holder.time.setVisibility(View.GONE);

					holder.liveState.setVisibility(View.VISIBLE);
					holder.liveState.setImageResource(R.drawable.template_live_state_trailer);
					break;
				case 3:
					holder.time.setVisibility(View.VISIBLE);
					if (topicItem.getSubCount() <= 0)
					{
						holder.time.setVisibility(View.GONE);
					}
					else if (topicItem.getSubCount() > 999999)
					{
						holder.time.setText("100万+人参与");
					}
					else
					{
						holder.time.setText(topicItem.getSubCount()+"人参与");
					}

					holder.liveState.setVisibility(View.VISIBLE);
					holder.liveState.setImageResource(R.drawable.template_live_state_review);
					break;

			}

		}
		else
		{
			// Non-live kinds show the hot count only when it is positive and never show the
			// live-state image.
			if (topicItem.getHot() > 0)
			{
				holder.hotString.setVisibility(View.VISIBLE);
				holder.hot.setVisibility(View.VISIBLE);
				holder.hot.setText(String.valueOf(topicItem.getHot()));
			}
			else
			{
				holder.hot.setVisibility(View.GONE);
				holder.hotString.setVisibility(View.GONE);
			}

			holder.liveState.setVisibility(View.GONE);
		}
		// The user strip needs user info and a positive like count. Avatars are filled for one to
		// three users; each gets the logged-in placeholder when that user's status is above 1, and
		// the other placeholder otherwise.
		if (topicItem.getUserInfo() != null && topicItem.getUserInfo().getLikeCount() > 0)
		{
			holder.relaUser.setVisibility(View.VISIBLE);
			if (topicItem.getUserInfo().getLikeUserList().size() > 0)
			{
				switch (topicItem.getUserInfo().getLikeUserList().size())
				{
					case 1:
					{
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.GONE);
						holder.img3.setVisibility(View.GONE);
						int default_img = 0;
						int status_img_one = topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
						if (status_img_one > 1)
							default_img = R.drawable.me_default_img_login;
						else
							default_img = R.drawable.me_default_img_unlogin;
						VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), holder.img1,
								topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), default_img, false);
						break;
					}
					case 2:
					{
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.VISIBLE);
						holder.img3.setVisibility(View.GONE);
						int status_img_one = topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
						int status_img_two = topicItem.getUserInfo().getLikeUserList().get(1).getStatus();
						int default_img1 = 0;
						int default_img2 = 0;
						if (status_img_one > 1)
							default_img1 = R.drawable.me_default_img_login;
						else
							default_img1 = R.drawable.me_default_img_unlogin;
						if (status_img_two > 1)
							default_img2 = R.drawable.me_default_img_login;
						else
							default_img2 = R.drawable.me_default_img_unlogin;
						VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), holder.img1,
								topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), default_img1, false);
						VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), holder.img2,
								topicItem.getUserInfo().getLikeUserList().get(1).getHeadIcon(), default_img2, false);
						break;
					}
					case 3:
					{
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.VISIBLE);
						holder.img3.setVisibility(View.VISIBLE);
						int status_img_one = topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
						int status_img_two = topicItem.getUserInfo().getLikeUserList().get(1).getStatus();
						int status_img_three = topicItem.getUserInfo().getLikeUserList().get(2).getStatus();
						int default_img1 = 0;
						int default_img2 = 0;
						int default_img3 = 0;
						if (status_img_one > 1)
							default_img1 = R.drawable.me_default_img_login;
						else
							default_img1 = R.drawable.me_default_img_unlogin;
						if (status_img_two > 1)
							default_img2 = R.drawable.me_default_img_login;
						else
							default_img2 = R.drawable.me_default_img_unlogin;
						if (status_img_three > 1)
							default_img3 = R.drawable.me_default_img_login;
						else
							default_img3 = R.drawable.me_default_img_unlogin;
						VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), holder.img1,
								topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), default_img1, false);
						VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), holder.img2,
								topicItem.getUserInfo().getLikeUserList().get(1).getHeadIcon(), default_img2, false);
						VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), holder.img3,
								topicItem.getUserInfo().getLikeUserList().get(2).getHeadIcon(), default_img3, false);
						break;
					}
				}
			}
			// Counts above 99 show as 99+, so 150 becomes 99+ while 42 shows as is.
			int likeNum = topicItem.getUserInfo().getLikeCount();
			String num;
			if (likeNum > 99)
				num = "99+";
			else
				num = likeNum + "";
			holder.tvNum.setText(num);
			// User info type 1 opens the user list with type 3 and the friends caption; any other
			// type opens it with 4 and the same-interest caption. The value is captured for the
			// click handler.
			final int userlistType;
			{
				if (topicItem.getUserInfo().getType() == 1)
				{
					userlistType = 3;
					holder.tv.setText("位好友向您推荐这篇文章");
				}
				else
				{
					userlistType = 4;
					holder.tv.setText("位同兴趣用户向您推荐这篇文章");
				}
			}
			holder.relaUser.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					UserListActivity.invoke(getActivity(), userlistType, topicItem.getUrl() + "");
				}
			});
		}
		else
		{
			holder.relaUser.setVisibility(View.GONE);
		}
		// Row taps and long presses use the same listeners as the large live layout.
		convertView.setOnClickListener(getOnClickListener(topicItem, childPosition));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, childPosition));
		return convertView;
	}

	/**
	 * Colours red every literal match of word in text. Quoting makes characters such as "." or "+"
	 * in the query match themselves. For example, the text "a+b and a+b" with word "a+b" gets
	 * spans 0 to 3 and 8 to 11, and the exclusive flags keep text inserted at a span's edges
	 * uncoloured.
	 */
	private SpannableString setKeyRed(String text, String word)
	{
		SpannableString s = new SpannableString(text);
		// 关键词按字面匹配
		Pattern p = Pattern.compile(Pattern.quote(word));
		Matcher m = p.matcher(s);
		while (m.find())
		{
			int start = m.start();
			int end = m.end();
			s.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/**
	 * Only records positions; the counts cover group headers and child rows alike. For example, a
	 * first row of 12 with 8 rows visible gives 20, which equals a total of 20 when the last row
	 * shows.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		totcl = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Loading starts only when scrolling has stopped and the last list item is visible. That
		// is the case when first + visible equals the total row count from onScroll.
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == totcl && enableLoad)
		{
			enableLoad = false;

			int last = resultAdapter.getGroupCount() - 1;
			// Requests more only when the last section is the article section and fewer pages than
			// the page count have been loaded.
			if (searchResultModel.getResultList().get(last) == ARTICLE && searchResultModel.getPageIndex() < searchResultModel.getPageCount())
			{
				search();
				// Tracking event sent with each automatic page request.
				PingBackUtil.JsonToString(new PingBackBean("", "", "01105", ""),getActivity());
			}
			// The flag is restored as soon as search() returns, before the request finishes. A
			// repeat idle event at the bottom then calls search() again, which cancels the running
			// task first.
			enableLoad = true;
		}
	}

	/**
	 * Starts the next page request. It needs a connection and a non-empty key, and each failing
	 * case shows its own toast. Any earlier task is cancelled with interruption, then a new one
	 * starts with the key and the page after the current index.
	 */
	private void search()
	{
		if (NetworkUtil.isNetConnected(getActivity()))
		{
			if (!TextUtils.isEmpty(key))
			{
				if (httpTask != null)
				{
					httpTask.cancel(true);
				}
				httpTask = new HttpTask();
				AppUtil.startTask(httpTask, key, searchResultModel.getPageIndex() + 1);
			}
			else
			{
				ToastUtils.instance().showTextToast(getActivity(), R.string.error_search_edittext);
			}
		}
		else
		{
			ToastUtils.instance().showTextToast(getActivity(), R.string.error_net);
		}
	}

	/**
	 * Sets the subscribe button's text and colour from the subscribed flag, with separate colours
	 * for night and day mode.
	 */
	private void updateAddButton(TextView view, boolean isAdd)
	{
		if (isAdd)
		{
			view.setText("已订阅");
			if(VivaApplication.config.isNightMode())
				view.setTextColor(Color.parseColor("#464646"));
			else 
				view.setTextColor(Color.parseColor("#cccccc"));
		}
		else
		{
			view.setText("订阅");
			if(VivaApplication.config.isNightMode())
				view.setTextColor(Color.parseColor("#fd6b6c"));
			else 
				view.setTextColor(Color.parseColor("#ff6c6c"));
		}
	}
	/**
	 * Item click for live rows: passes the item to TopicItemClickUtil, then marks it read, so the
	 * next bind (for example from onResume) shows the read title style.
	 */
	private View.OnClickListener getOnClickListener(final TopicItem topicItem, final int currentTabPosition)
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				TopicItemClickUtil.onFocusClick(topicItem, getActivity(), currentTabPosition, false,"");
				if (topicItem != null){
					topicItem.setIsread(true);
				}
			}
		};
	}
	/**
	 * Click router for search rows; result_type picks the target. type is the article kind for
	 * ARTICLE and GALLERY and the fromPosition extra for TOPIC. subscription must be non-null for
	 * TOPIC and MAG_TAG, and id is the article url or item id.
	 */
	private View.OnClickListener getOnClickListener(final int result_type, final String id, final int type, final Subscription subscription, final String fileUrl)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (result_type)
				{
					case ARTICLE:
						ArticleActivity.invoke(getActivity(), id, type, false, "", "",null, fileUrl,"");
						break;
					case TOPIC:
					{
						Bundle bundle = new Bundle();
						// The bundle for the topic screen is filled entirely from the
						// subscription, with the type also passed separately.
						int typeValue = subscription.getType();
						bundle.putInt("type", typeValue);
						bundle.putString("title", subscription.getName());
						bundle.putString("topicId", subscription.getId()+"");
						bundle.putString("createdId", subscription.getUser_id()+"");
						bundle.putString("topicArticleUrl", subscription.getCoverUrl());
						bundle.putInt("fromPosition", type);
						TopicContentActivity.invoke(getActivity(), bundle, typeValue);
						break;
					}
					case MAG_TAG:
						// Channels are routed by subscription type: types 1 and 10 open
						// InterestActivity with that type as the last numeric argument, 8 opens
						// ResultBrandActivity, and anything else opens BrandActivity.
						if (subscription.getType() == 1)
						{
							InterestActivity.invoke(getActivity(), subscription.getId(), subscription.getType(), subscription.getUser_id(), 1,"");
						}
						else if(subscription.getType() == 8)
						{
							ResultBrandActivity.invoke(getActivity(), subscription);
						}
						else if (subscription.getType() == 10 )
						{
							InterestActivity.invoke(getActivity(), subscription.getId(), subscription.getType(), subscription.getUser_id(), 10,"");
						}
						else 
							BrandActivity.invoke(getActivity(), subscription,false,1);

						break;
					case GALLERY:
						// Opens the picture viewer, then saves a history entry with action 102,
						// the article url, and the title taken from the name field.
						PictureActivity.invoke(getActivity(), id, String.valueOf(type), true, "", null, false,"1");
						TopicItem item = new TopicItem();
						item.setUrl(id);
						item.setTitle(name);
						item.setAction(102);
						FileUtil.instance().saveHistory(item);
						break;
					default:
						// Reached only for result types with no branch; it shows a toast and opens
						// nothing.
						ToastUtils.instance().showTextToast(R.string.click_type_not_find);
						break;
				}

			}
		};
	}

	private View.OnLongClickListener getOnItemLongClickListener(final TopicItem topicItem, final int currentPosition)
	{
		return new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Returning false leaves long presses unconsumed, so no long-click action runs
				// here.
				return false;
			}
		};
	}
}
