/*
 * Shows a list of recommended apps, loaded by HttpTask when the view is created while a loading
 * dialog is on screen. In onPostExecute, a negative result code calls fail, which hides the list,
 * shows the fallback text and toasts an error. Any other code calls success, which stores the
 * models and attaches a fresh RecommendSoftAdapter. Tapping a row logs a pingback and, if the row
 * has an http or https URL, opens it with a view intent. The lifecycle sets
 * VivaApplication.isFromGoodApp to true in onCreateView and onResume and to false in onPause, and
 * hides the TabHome tabs while the fragment is resumed.
 */
package viva.reader.fragment.me;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.me.RecommendSoftModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.ToastUtils;

public class RecommendSoftFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private List<RecommendSoftModel> mRecommendSoftModels;
	private ListView recommend_soft_lv;
	private ImageDownloader imageDownloader;
	private TextView recommend_soft_tv;

	public static RecommendSoftFragment newInstance() {
		return new RecommendSoftFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set to true here and again in onResume; onPause clears it.
		VivaApplication.isFromGoodApp = true;
		View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_recomment_soft, null);
		recommend_soft_lv = (ListView) fragmentView.findViewById(R.id.recomment_soft_list);
		recommend_soft_lv.setOnItemClickListener(this);
		recommend_soft_tv = (TextView) fragmentView.findViewById(R.id.me_recomment_soft_tv);
		imageDownloader = ImageDownloader.instance();
		// The title button belongs to the host activity's layout, so it is found through
		// getActivity() rather than fragmentView.
		Button mTitle = (Button) getActivity().findViewById(R.id.me_title);
		mTitle.setBackgroundResource(R.drawable.my_activity_left_btn);
		mTitle.setText(R.string.setting_recommentsoft);
		mTitle.setVisibility(View.VISIBLE);
		// The request runs every time the view is created; the string parameter is ignored by
		// doInBackground.
		AppUtil.startTask(new HttpTask(), new String[]{""});
		return fragmentView;
	}

	@Override
	public void onDestroyView() {
		// Restores the tabs that onResume hid, before the view is torn down.
		TabHome.show();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		TabHome.hide();
		VivaApplication.isFromGoodApp = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		VivaApplication.isFromGoodApp = false;
		super.onPause();
	}

	public void success(Result<ArrayList<RecommendSoftModel>> result) {
		// Resets the list and text views from any earlier fail state before showing data.
		if (!recommend_soft_lv.isShown())
			recommend_soft_lv.setVisibility(View.VISIBLE);
		if (recommend_soft_tv.isShown())
			recommend_soft_tv.setVisibility(View.GONE);
		mRecommendSoftModels = result.getData();
		// An empty result shows the text view instead of the list; an adapter with zero rows is
		// still attached.
		if (mRecommendSoftModels.size() == 0) {
			recommend_soft_lv.setVisibility(View.GONE);
			recommend_soft_tv.setVisibility(View.VISIBLE);
		}
		// The adapter reads mRecommendSoftModels directly, so it must be attached only after that
		// field is assigned above.
		RecommendSoftAdapter mRecommendSoftAdapte = new RecommendSoftAdapter();
		recommend_soft_lv.setAdapter(mRecommendSoftAdapte);
	}

	public void fail(Result<ArrayList<RecommendSoftModel>> result) {
		recommend_soft_lv.setVisibility(View.GONE);
		recommend_soft_tv.setVisibility(View.VISIBLE);
		if (getActivity() != null)
			ToastUtils.instance().showTextToast(getActivity(), R.string.error_phone_signal);
	}

	class RecommendSoftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRecommendSoftModels.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the model.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			if (convertView == null) {
				item = new Item();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_recomment_soft_item, null);
				item.recommend_soft_icon = (ImageView) convertView.findViewById(R.id.recomment_soft_icon);
				item.recommend_soft_title = (TextView) convertView.findViewById(R.id.recomment_soft_title);
				item.recommend_soft_desc = (TextView) convertView.findViewById(R.id.recomment_soft_desc);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			item.recommend_soft_desc.setText(mRecommendSoftModels.get(position).getDesc());
			item.recommend_soft_title.setText(mRecommendSoftModels.get(position).getName());
			// A bundle with "transparent" set to true is built on every bind and passed to the
			// image download.
			Bundle bundle = new Bundle();
			bundle.putBoolean("transparent", true);
			imageDownloader.download(mRecommendSoftModels.get(position).getIcon(), item.recommend_soft_icon, bundle, getActivity());
			return convertView;
		}

		class Item {
			ImageView recommend_soft_icon;
			TextView recommend_soft_title;
			TextView recommend_soft_desc;
		}
	}

	class HttpTask extends AsyncTask<String, Void, Result<ArrayList<RecommendSoftModel>>> {
		/**
		 * The dialog is obtained when the task object is created, before onPreExecute shows it.
		 */
		LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();

		@Override
		protected void onPreExecute() {
			dia.show(getFragmentManager(), "loading");
			super.onPreExecute();
		}

		@Override
		protected Result<ArrayList<RecommendSoftModel>> doInBackground(String... params) {
			HttpHelper mHttpHelper = new HttpHelper();
			Result<ArrayList<RecommendSoftModel>> result = mHttpHelper.getRecommendSoftList();
			return result;
		}

		@Override
		protected void onPostExecute(Result<ArrayList<RecommendSoftModel>> result) {
			if (dia != null)
				dia.dismissAllowingStateLoss1();
			// A negative code is treated as failure; zero or positive goes to success.
			if (result.getCode() < 0)
				fail(result);
			else
				success(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pingback is sent before the URL is checked, so every tap is logged even when nothing
		// opens.
		PingBackUtil.JsonToString(new PingBackBean("011110002", "", "01111", ""), getActivity());
		String url = mRecommendSoftModels.get(position).getUrl();
		// Rows without a URL ignore the tap silently.
		if (url == null || TextUtils.isEmpty(url))
			return;
		// Only http and https URLs are opened; any other scheme shows an error toast instead.
		if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
			ToastUtils.instance().showTextToast(R.string.incrrect_url);
			return;
		}
		// ACTION_VIEW leaves the choice of app that opens the URL to the system.
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.setData(Uri.parse(url));
		getActivity().startActivity(mIntent);
	}
}
