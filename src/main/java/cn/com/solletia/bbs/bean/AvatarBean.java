/*
 * A UserPicBean subtype whose only addition is getSmall.
 */
package cn.com.solletia.bbs.bean;

/**
 * The avatar of a Gson-read user (UserResult): the same small/medium/origin as UserPicBean, with
 * a getter.
 */
public class AvatarBean extends UserPicBean {

	private static final long serialVersionUID = 1L;

	public String getSmall() {
		return small;
	}
}
