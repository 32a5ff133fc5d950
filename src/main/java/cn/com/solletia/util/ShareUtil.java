/*
 * Keeps one process-wide set of share fields in an eagerly built singleton reached through
 * getIntance(): one screen sets them and a later one reads them. Nothing clears the fields, so a
 * reader sees whatever was set last, or null if nothing was set.
 */
package cn.com.solletia.util;

/**
 * What the share screens pass on: the chosen platform's title and type ("sina", "wechat",
 * "wechatment", kept by reference) and the text to share.
 */
public class ShareUtil {
	private static final ShareUtil instance = new ShareUtil();

	private String title;
	private String type;
	private String shareContent;

	public static ShareUtil getIntance() {
		return instance;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
}
