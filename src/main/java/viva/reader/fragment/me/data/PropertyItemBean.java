package viva.reader.fragment.me.data;

/**
 * One item (miter) of the props shop. mType 1 is worn in the upper slot, any other type in the
 * middle slot; mValue is its price.
 */
public class PropertyItemBean {
	public String mPropertyId;
	public String mName;
	public String mValue;
	public String mImageUrl;
	public int mType;
	public boolean isBought;
	public boolean isSelected;
}
