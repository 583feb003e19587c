package viva.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

import viva.reader.meta.guidance.Subscription;

/**
 * The channels the user has ordered, handed to the category and search screens so they can show
 * which sources are already subscribed.
 */
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<Subscription> mList;

	public ArrayList<Subscription> getmList() {
		return mList;
	}

	public void setmList(ArrayList<Subscription> mList) {
		this.mList = mList;
	}
}
