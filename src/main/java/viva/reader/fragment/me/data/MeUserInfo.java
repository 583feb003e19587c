package viva.reader.fragment.me.data;

/**
 * The "me" profile as the user-info API and the user table hold it: level, gold, experience,
 * sign-in state and the two worn props (upper and middle slot).
 */
public class MeUserInfo {
	public int mType;
	public int mCurrency;
	public int mSignin;
	public int mExperence;
	public String mImgUrl;
	public String mBgUrl;
	public int mLevel;
	public String mTitle;
	public String mNickname;
	public boolean mIsSigned;
	public String popularize;
	public int isLimited;
	/**
	 * 1 when the viewed user is a friend (followed).
	 */
	public int isFriend;
	public PropertyItemBean mUpper = new PropertyItemBean();
	public PropertyItemBean mMiddle = new PropertyItemBean();
}
