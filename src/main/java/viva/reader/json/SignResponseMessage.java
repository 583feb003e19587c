package viva.reader.json;

/**
 * The answer to a sign-in request: "0" when the sign-in was counted, otherwise the server's
 * error code (6201 already signed in today, 7401/7402 failures).
 */
public class SignResponseMessage {
	private String mCode;

	public String getmCode() {
		return mCode;
	}

	public void setmCode(String mCode) {
		this.mCode = mCode;
	}
}
