/*
 * Holds one reply to a question as private fields behind getters and setters, with no JSON parsing
 * of its own, so whatever builds it must fill each field through the setters. The best,
 * recommended, accepted, top and on-time markers are booleans, while honor value, bounty score and
 * status are kept as strings. Nested data is held as a ContentBean list, a StoreInfoBean and a
 * UserResult.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

public class AnswerReplysDetailBean{
	
	private boolean is_best;//是否是最佳回复
	private String create_time;//创建时间
	private ArrayList<ContentBean> content;//回帖内容
	private boolean is_recommend;//是否推荐
	private String uid_honor_value;//荣誉值
	private boolean is_accept;//是否被采纳
	private boolean is_top;//是否置顶
	private boolean is_ontime;//是否准时回复
	private StoreInfoBean store_info;
	private String topic_id;//该贴ID
	private String reply_type;//回复的类型
	private UserResult user;//回复的用户信息
	private String post_id;
	private String post_status;//问题状态
	private String post_score;//赏金额
	private String post_uname;
	/**
	 * flag starts false and changes only through setFlag; nothing in this class reads it.
	 */
	private boolean flag = false;
	
	
	public String getUid_honor_value() {
		return uid_honor_value;
	}
	public void setUid_honor_value(String uid_honor_value) {
		this.uid_honor_value = uid_honor_value;
	}
	
	/**
	 * recommend_score is declared further down; Java lets members use fields declared later in the
	 * class, so this order has no effect.
	 */
	public String getRecommend_score() {
		return recommend_score;
	}
	public void setRecommend_score(String recommend_score) {
		this.recommend_score = recommend_score;
	}
	public String getPost_uname() {
		return post_uname;
	}
	public void setPost_uname(String post_uname) {
		this.post_uname = post_uname;
	}
	public String getPost_score() {
		return post_score;
	}
	public void setPost_score(String post_score) {
		this.post_score = post_score;
	}
	private String recommend_uname;
	private String recommend_score;
	public String getTopic_id() {
		return topic_id;
	}
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}
	/**
	 * Boolean accessors take the isIs_ form built from the is_ field names, so is_best is read
	 * through isIs_best.
	 */
	public boolean isIs_best() {
		return is_best;
	}
	public void setIs_best(boolean is_best) {
		this.is_best = is_best;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	/**
	 * getContent returns the stored list itself and setContent keeps the caller's reference, so
	 * edits to that list on either side show up in this bean.
	 */
	public ArrayList<ContentBean> getContent() {
		return content;
	}
	public void setContent(ArrayList<ContentBean> contentBeans) {
		this.content = contentBeans;
	}
	public boolean isIs_recommend() {
		return is_recommend;
	}
	public void setIs_recommend(boolean is_recommend) {
		this.is_recommend = is_recommend;
	}
	public boolean isIs_accept() {
		return is_accept;
	}
	
	public void setIs_accept(boolean is_accept) {
		this.is_accept = is_accept;
	}
	public boolean isIs_top() {
		return is_top;
	}
	public void setIs_top(boolean is_top) {
		this.is_top = is_top;
	}
	public boolean isIs_ontime() {
		return is_ontime;
	}
	public void setIs_ontime(boolean is_ontime) {
		this.is_ontime = is_ontime;
	}
	
	
	
	
	public StoreInfoBean getStore_info() {
		return store_info;
	}
	public void setStore_info(StoreInfoBean store_info) {
		this.store_info = store_info;
	}
	public String getRecommend_uname() {
		return recommend_uname;
	}
	public void setRecommend_uname(String recommend_uname) {
		this.recommend_uname = recommend_uname;
	}
	public String getReply_type() {
		return reply_type;
	}
	public void setReply_type(String reply_type) {
		this.reply_type = reply_type;
	}
	public UserResult getUser() {
		return user;
	}
	public void setUser(UserResult user) {
		this.user = user;
	}
	
	public String getPost_id() {
		return post_id;
	}
	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}
	public String getPost_status() {
		return post_status;
	}
	public void setPost_status(String post_status) {
		this.post_status = post_status;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	
	
	
	
	
}
