package viva.reader.fragment.me.data;

/**
 * One row of the props shop grid: up to three items. mBuyFlag is 1 for bought items, 0 for
 * items still to buy.
 */
public class PropertyLineItems {
	public int mBuyFlag;
	public String mTitle;
	private PropertyItemBean mPropertyOne;
	private PropertyItemBean mPropertyTwo;
	private PropertyItemBean mPropertyThree;

	public PropertyItemBean getmPropertyOne() {
		return mPropertyOne;
	}

	public void setmPropertyOne(PropertyItemBean mPropertyOne) {
		this.mPropertyOne = mPropertyOne;
	}

	public PropertyItemBean getmPropertyTwo() {
		return mPropertyTwo;
	}

	public void setmPropertyTwo(PropertyItemBean mPropertyTwo) {
		this.mPropertyTwo = mPropertyTwo;
	}

	public PropertyItemBean getmPropertyThree() {
		return mPropertyThree;
	}

	public void setmPropertyThree(PropertyItemBean mPropertyThree) {
		this.mPropertyThree = mPropertyThree;
	}
}
