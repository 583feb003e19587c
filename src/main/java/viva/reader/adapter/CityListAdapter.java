/*
 * Feeds a list of city subscriptions to an AdapterView, one row per entry showing its name. Each
 * row's layout is inflated once and its text view is cached in a ViewHolder kept as the view's
 * tag, so recycled rows skip the lookup. In night mode the row text turns grey and the row gets
 * the night background.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import viva.lifetime.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;

public class CityListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Subscription> mCity;

	private int mCitySeleted;

	public CityListAdapter(Context context, List<Subscription> cities,
			int selectedCity) {
		this.mContext = context;
		this.mCity = cities;
		this.mCitySeleted = selectedCity;
	}

	@Override
	public int getCount() {
		return mCity.size();
	}

	@Override
	public Object getItem(int position) {
		return mCity.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids follow list order rather than the
		// subscription's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vhContent = null;
		// A non-null convertView is a recycled row that already carries the ViewHolder tag set in
		// this branch.
		if (convertView == null) {
			vhContent = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_city_item, null);
			vhContent.tvCityName = (TextView) convertView
					.findViewById(R.id.dlg_city_item_name);
			convertView.setTag(vhContent);
		} else {
			vhContent = (ViewHolder) convertView.getTag();
		}

		vhContent.tvCityName.setText(mCity.get(position).getName());

		if (VivaApplication.config.isNightMode()) {
			vhContent.tvCityName.setTextColor(Color.parseColor("#b4b4b4"));
			vhContent.tvCityName
					.setBackgroundResource(R.drawable.city_item_bg_night);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView tvCityName;
	}

}
