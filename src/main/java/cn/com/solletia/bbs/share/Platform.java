/*
 * Plain holder for one share entry: icon and name come from the constructor, while type is set
 * afterwards and stays null until setType is called.
 */
package cn.com.solletia.bbs.share;

/**
 * One share target of the share grid: its icon, its shown name and the type string
 * ("sina", "wechat" or "wechatment") that ShareContentAty switches on.
 */
public class Platform {
	private int icon;
	private String name;
	private String type;

	public Platform(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returned by reference: ShareContentAty compares it with == against the literals.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
