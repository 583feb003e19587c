package viva.reader.app;

/**
 * Sharing constants shared by implementing or referencing classes: app identifiers, display name,
 * redirect URL and an OAuth scope list.
 */
public interface ShareConfig 
{
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	public static final String APP_NAME = "生命时报";

	public static final String SINA_APP_KEY= "YOUR_SINA_APP_KEY";

	public static final String REDIRECT_URL= "http://www.sina.com";

    /**
     * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数。
     *
	 * 支持传入多个 Scope 权限，用逗号分隔。
     */
	public static final String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog," + "invitation_write";
}
