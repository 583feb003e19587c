package viva.reader.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the sign-in answer ({"code":...}).
 */
public class SignResponseParse {

	/**
	 * @param response the body the server sent
	 * @param defaultCode the code reported when the body is not a sign-in answer
	 */
	public static SignResponseMessage signResponseParse(String response, String defaultCode) {
		SignResponseMessage message = new SignResponseMessage();
		try {
			JSONObject root = new JSONObject(response);
			message.setmCode(root.has("code") ? root.getString("code") : defaultCode);
		} catch (JSONException e) {
			message.setmCode(defaultCode);
		}
		return message;
	}
}
