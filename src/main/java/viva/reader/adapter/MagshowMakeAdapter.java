package viva.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 杂志秀制作和查看的页面：封面、内页模板和封底，按列表顺序
 */
public class MagshowMakeAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mList = new ArrayList<Fragment>();

	public MagshowMakeAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * The list is kept, not copied, so pages the activity adds later show after
	 * notifyDataSetChanged.
	 */
	public void setDataList(ArrayList<Fragment> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
