/*
 * Checked exception carrying a string error code and an optional resource id, which is -1 when not
 * given and can be changed after construction.
 */
package viva.reader.base;

public class MessageException  extends Exception
{
	private static final long serialVersionUID = 671885919652189971L;
	private String mErrCode;
	private int mResID;
	public MessageException(String errCode)
	{
	  this.mErrCode = errCode;
	  this.mResID = -1;
	}

	public MessageException(String errCode, int resID)
	{
	  this.mErrCode = errCode;
	  this.mResID = resID;
	}

	public String getErrCode()
	{
	  return this.mErrCode;
	}

	public int getResID() {
	  return this.mResID;
	}

	public void setResID(int mResID) {
	  this.mResID = mResID;
	}
}
