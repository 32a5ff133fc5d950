/*
 * Constants for the Weibo web authorization: the app key, the callback address and the permission
 * scopes that are requested.
 */
package org.cn.share.sina;

public class Constant {
	/** 微博 Web 授权类所需参数 */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * 微博授权时，必须提供回调地址，不能为空。
	 */
	public static final String REDIRECT_URL = "http://www.wedding-site.example/api/weibo/_grant";

	/**
	 * The scopes are joined by commas in one string.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

}
