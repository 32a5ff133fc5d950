/*
 * Plain holder for user data with a getter and setter per private field and no parsing logic.
 * Unlike UserBean, every value, including the id, scores and bind_status, is kept as a String, and
 * the avatar is an AvatarBean rather than a UserPicBean, so callers must convert numbers
 * themselves.
 */
package cn.com.solletia.bbs.bean;

public class UserResult 

{

	
	/**
	 * All fields start null and stay so until their setter is called; nothing here checks or
	 * converts values.
	 */
	private String uid;
	private  String qiandao;
	private  String uname;
	private String all_score;
	private  String bwc_score;
	private String yc_score;
	private String bw_yc_score;
    private  String bind_status;
    private AvatarBean avatar;
    private String honor_level;
	public String getQiandao() {
		return qiandao;
	}
	public void setQiandao(String qiandao) {
		this.qiandao = qiandao;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public  String getUname() {
		return uname;
	}
	public  void setUname(String uname) {
		this.uname = uname;
	}
	public  String getAll_score() {
		return all_score;
	}
	public  void setAll_score(String all_score) {
		this.all_score = all_score;
	}
	public  String getBwc_score() {
		return bwc_score;
	}
	public  void setBwc_score(String bwc_score) {
		this.bwc_score = bwc_score;
	}
	public  String getYc_score() {
		return yc_score;
	}
	public  void setYc_score(String yc_score) {
		this.yc_score = yc_score;
	}
	public  String getBw_yc_score() {
		return bw_yc_score;
	}
	public  void setBw_yc_score(String bw_yc_score) {
		this.bw_yc_score = bw_yc_score;
	}
	public  String getBind_status() {
		return bind_status;
	}
	public  void setBind_status(String bind_status) {
		this.bind_status = bind_status;
	}
	public  AvatarBean getAvatar() {
		return avatar;
	}
	public  void setAvatar(AvatarBean avatar) {
		this.avatar = avatar;
	}
	public  String getHonor_level() {
		return honor_level;
	}
	public  void setHonor_level(String honor_level) {
		this.honor_level = honor_level;
	}
	
	
	
	
}
