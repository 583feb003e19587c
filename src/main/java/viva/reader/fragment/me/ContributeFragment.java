/*
 * Shows the user's contribution statistics: cached values first, then fresh values from the
 * network. onCreateView binds the text views, reads any stored MyContributeModel through
 * ContributeDAO and displays it, then starts HttpTask. When the task succeeds, the new model is
 * written back to the database and the same views are refilled by setData. The fragment hides the
 * TabHome tab bar while its view exists.
 */
package viva.reader.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.TabHome;
import viva.reader.db.ContributeDAO;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.network.HttpHelper;
import viva.reader.util.AppUtil;

public class ContributeFragment extends Fragment implements MyContributeFragment{
	
	private MyContributeModel myContributeModel;
	/**
	 * Each "Count" view shows a label with how many items were read, collected and so on. Each
	 * "Contr" view shows the "+N" contribution for that action.
	 */
	private TextView todayContr,totelContr,readCount,readContr,collectCount,collectContr,shareCount,shareContr,commentCount,commentContr,heatCount,heatContr;
	private ContributeDAO cDAO;
	private View layout;

	public static ContributeFragment newInstance() {
		return new ContributeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Paired with TabHome.show() in onDestroyView.
		TabHome.hide();
		layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_contribute, null);
		
		Button button = (Button) getActivity().findViewById(R.id.me_title);
		button.setBackgroundResource(R.drawable.my_activity_left_btn);
		button.setText("贡献热度记录");
		button.setVisibility(View.VISIBLE);
		
		// init must run before getDataFromDB, because setData writes into the views it binds. cDAO
		// must also be set before that call, which is why the DAO lines come between them.
		init();
		SqlLiteUtil.instance();
		cDAO = DAOFactory.getContributeDAO();
		getDataFromDB();
		// Runs after the cached data is shown, so stored values appear at once and are replaced
		// when the request returns.
		AppUtil.startTask(new HttpTask(), new String[] { "" });
		return layout;
	}
	
	private void getDataFromDB() {
		if(getActivity() == null){
			return ;
		}
		// Returns null when nothing is stored yet. The views then keep their layout defaults until
		// the network result arrives.
		myContributeModel = cDAO.getContributeModel(getActivity());
		
		if(myContributeModel != null){
			setData();
		}
	}
	
	@Override
	public void onDestroyView() {
		TabHome.show();
		super.onDestroyView();
	}
	
	private void init(){
		readCount = (TextView)layout.findViewById(R.id.me_today_contribute_read_prompt_tv);
		readContr = (TextView)layout.findViewById(R.id.me_today_contribute_read_count_tv);
		collectCount = (TextView)layout.findViewById(R.id.me_today_contribute_collect_prompt_tv);
		collectContr = (TextView)layout.findViewById(R.id.me_today_contribute_collect_count_tv);
		shareCount = (TextView)layout.findViewById(R.id.me_today_contribute_share_prompt_tv);
		shareContr = (TextView)layout.findViewById(R.id.me_today_contribute_share_count_tv);
		commentCount = (TextView)layout.findViewById(R.id.me_today_contribute_comment_prompt_tv);
		commentContr = (TextView)layout.findViewById(R.id.me_today_contribute_comment_count_tv);
		heatCount = (TextView)layout.findViewById(R.id.me_today_contribute_heat_prompt_tv);
		heatContr = (TextView)layout.findViewById(R.id.me_today_contribute_heat_count_tv);
		todayContr = (TextView)layout.findViewById(R.id.me_today_contribute_count_tv);
		totelContr = (TextView)layout.findViewById(R.id.me_contribute_tote_tv);
	}
	

	/**
	 * Runs on the main thread from onPostExecute. The model is kept in the field even when the
	 * activity is gone, but it is only saved and displayed while the fragment is still attached.
	 */
	public void success(viva.reader.network.Result<MyContributeModel> result) {
		myContributeModel = result.getData();
		if(getActivity() == null){
			return;
		}
		// Inserts when no row exists yet and updates otherwise, so the table keeps a single stored
		// model.
		if(cDAO.getContributeModel(getActivity()) == null){
			cDAO.addContribute(myContributeModel, getActivity());
		}else {
			cDAO.updataContribute(myContributeModel, getActivity());
		}
		
		setData();
	}
	
	/**
	 * Example: readCount 5 and readContr 10 give "阅读 5 篇" and "+10". The total is shown without a
	 * plus sign.
	 */
	private void setData(){
		readCount.setText("阅读 "+myContributeModel.getReadCount()+" 篇");
		readCount.invalidate();
		readContr.setText("+"+myContributeModel.getReadContr());
		readContr.invalidate();
		collectContr.setText("+"+ myContributeModel.getCollectContr());
		collectCount.setText("收藏 "+ myContributeModel.getCollectCount() + " 篇");
		shareContr.setText("+" + myContributeModel.getShareContr());
		shareCount.setText("分享 " + myContributeModel.getShareCount() + " 篇");
		commentContr.setText("+" +myContributeModel.getCommentContr());
		commentCount.setText("评论 " +myContributeModel.getCommentCount()+ " 条");
		heatContr.setText("+" + myContributeModel.getHeatContr());
		heatCount.setText("加热 "+myContributeModel.getHeatCount() + " 篇");
		todayContr.setText("+" + myContributeModel.getTodayContr());
		totelContr.setText("" + myContributeModel.getTotelContr());
		
	}

	/**
	 * A failed request leaves the cached or default values on screen.
	 */
	public void fail(viva.reader.network.Result<MyContributeModel> result) {

	}

	/**
	 * doInBackground makes the HttpHelper request off the main thread. onPostExecute then calls
	 * success or fail on the main thread.
	 */
	class HttpTask extends AsyncTask<String, Void, viva.reader.network.Result<MyContributeModel>> {

		@Override
		protected viva.reader.network.Result<MyContributeModel> doInBackground(
				String... params) {
			HttpHelper helper = new HttpHelper();
			return helper.getMyContribute();

		}

		@Override
		protected void onPostExecute(
				viva.reader.network.Result<MyContributeModel> result) {
			// A code of 0 means success. Any other code goes to fail.
			if (result.getCode() != 0) {

				fail(result);

			} else {
				success(result);
			}
		}
	}
}
