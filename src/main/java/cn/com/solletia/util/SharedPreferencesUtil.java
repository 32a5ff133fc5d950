/*
 * Key-value store for the app's settings, login data and cached JSON, kept in one private
 * SharedPreferences file named by sharedPreferencesInfo. All state is static: one instance, the
 * Context, the loaded preferences and one shared Editor. Before any accessor is used, either init
 * followed by getInstance must run, or getinstance with a non-null Context. Only those factory
 * methods load saveInfo. Each setter puts one value on the shared Editor and commits at once.
 * Getters read with a per-key default: null for most identity fields, an empty string for cached
 * JSON, and false or 0 for flags.
 */
package cn.com.solletia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.HashMap;

public class SharedPreferencesUtil implements Serializable {

	private static final long serialVersionUID = 1L;

	// 引用对象
	private static SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();

	// 引用自身Context的引用
	private static Context myContext;

	// 配置文件文件名
	private static final String sharedPreferencesInfo = "dili360.shareInfo";

	// 配置文件
	private static SharedPreferences saveInfo;
	// 设置的一个编辑器
	private static SharedPreferences.Editor saveEditor;

	// CLient GUID
	private static final String CLIENT_GUID = "CLIENT_GUID";
	// City Id
	private static final String CITY_ID = "CITY_ID";
	// City Name
	private static final String CITY_NAME = "CITY_NAME";
	// 个人积分
	private static final String all_score = "all_score";
	// bwc_score
	private static final String bwc_score = "bwc_score";
	// 头像url
	private static final String touxiang_url = "touxiang_url";
	// user_id
	private static final String USER_ID="USER_ID";
	// honor_level
	private static final String honor_level = "honor_level";
	// uname
	private static final String uname = "uname";

	// Sina Token
	private static final String SINA_TOKEN = "SINA_TOKEN";

	// Sina Expires_in
	private static final String SINA_Expires_in = "SINA_Expires_in";

	// token
	private static final String TOKEN = "TOKEN";

	// Setting's city name
	private static final String SETTING_CITY_NAME = "SETTING_CITY_NAME";

	// have seen help page
	private static final String HELP_PAGE = "help_page";

	/**
	 * Keys for the text and JSON stored by setAboutUs, setAppInfo, setAdHome, setAdMine and
	 * setRecommend; their getters default to an empty string.
	 */
	private static final String ABOUT_US = "about_us";

	private static final String APP_INFO = "app_info";

	private static final String AD_HOME = "ad_home";

	private static final String AD_MINE = "ad_mine";

	private static final String RECOMMEND = "recommend";

	// 签到状态
	private static final String SIGN_STATE = "signed";

	/**
	 * 初始化Context引用
	 * 
	 * @param _context
	 */
	public static void init(Context _context) {
		// Only stores the Context; the preferences are loaded later by getInstance.
		myContext = _context;
	}

	/**
	 * 获得SharedPreferencesUtil开放到android界面中控制方法
	 */
	public static SharedPreferencesUtil getinstance(Context _context) {
		// Replaces the stored Context on every call, but the file is opened only the first time,
		// so a later Context does not change which SharedPreferences is used.
		myContext = _context;
		if (null == saveInfo && null != myContext) {
			saveInfo = myContext.getSharedPreferences(
					sharedPreferencesInfo, Context.MODE_PRIVATE);
			// One Editor is kept for the life of the process and shared by every setter.
			saveEditor = saveInfo.edit();
		}
		return sharedPreferencesUtil;
	}

	/**
	 * 服务于引擎内部的，开放方法
	 */
	public static SharedPreferencesUtil getInstance() {
		// Without a prior init or getinstance with a Context, saveInfo stays null and the
		// accessors throw NullPointerException.
		if (null == saveInfo && null != myContext) {
			saveInfo = myContext.getSharedPreferences(
					sharedPreferencesInfo, Context.MODE_PRIVATE);
			saveEditor = saveInfo.edit();
		}
		return sharedPreferencesUtil;
	}

	/**
	 * 根据键值，判断配置表中是否存在某个值
	 * 
	 * @param _key
	 *            String
	 * @return boolean
	 */
	public boolean isContainKey(String _key) {
		return saveInfo.contains(_key);
	}

	/**
	 * 通过键值调用一个string配置
	 * 
	 * @param _key
	 *            String
	 * @return String
	 */
	public String getString(String _key) {
		// Missing keys read as an empty string; the two-argument overload lets the caller choose
		// the default.
		return saveInfo.getString(_key, "");
	}

	/**
	 * 通过键值调用一个string配置
	 * 
	 * @param _key
	 *            String
	 * @return String
	 */
	public String getString(String _key, String defaultString) {
		return saveInfo.getString(_key, defaultString);
	}

	/**
	 * 获得全部的配置字符串
	 * 
	 * @return HashMap<String, String>
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getAll() {
		// The map also holds the Boolean and Integer entries this class writes, such as READ_MODE
		// and USER_ID, so not every value is a String despite the declared type.
		return (HashMap<String, String>) saveInfo.getAll();
	}

	/**
	 * 写入某个值到配置文件中
	 * 
	 * @param _key
	 *            String
	 * @param _value
	 *            String
	 * @return boolean
	 */
	public boolean setString(String _key, String _value) {
		// 判断该关键字是否存在,存在则移除
		if (saveInfo.contains(_key))
			saveEditor.remove(_key);
		// 提交键值对
		saveEditor.putString(_key, _value);
		// On commit the Editor applies removals before puts, so the new value is what remains;
		// commit writes synchronously and returns whether it succeeded.
		return saveEditor.commit();
	}

	/**
	 * Removes one key through the shared Editor and reports the commit result.
	 */
	public boolean clearItem(String _key) {
		saveEditor.remove(_key);
		return saveEditor.commit();
	}

	private static final String READ_MODE = "READ_MODE";

	/**
	 * Stored as a boolean under READ_MODE; isNightMode reads false until it is set.
	 */
	public void setisNightMode(boolean _value) {
		// 提交键值对
		saveEditor.putBoolean(READ_MODE, _value);
		saveEditor.commit();
	}

	public boolean isNightMode() {
		return saveInfo.getBoolean(READ_MODE, false);
	}

	public String getClientGuid() {
		// Returns null when no GUID has been stored.
		return saveInfo.getString(CLIENT_GUID, null);
	}

	public void setClientGuid(String _Guid) {
		// 提交键值对
		saveEditor.putString(CLIENT_GUID, _Guid);
		saveEditor.commit();
	}

	
	public String getCityId() {
		return saveInfo.getString(CITY_ID, null);
	}
	
	public void setCityId(String _CityId) {
		// 提交键值对
		saveEditor.putString(CITY_ID, _CityId);
		saveEditor.commit();
	}
	
	public String getCityName() {
		return saveInfo.getString(CITY_NAME, null);
	}
	
	public void setCityName(String _CityName) {
		// 提交键值对
		saveEditor.putString(CITY_NAME, _CityName);
		saveEditor.commit();
	}
	
	public void setAll_score(String _all_score){
		saveEditor.putString(all_score, _all_score);
		saveEditor.commit();
	}
	
	public void setBwc_score(String _bwc_score){
		saveEditor.putString(bwc_score, _bwc_score);
		saveEditor.commit();
	}
	
	public void setTouxiang_url(String _touxiang_url){
		saveEditor.putString(touxiang_url, _touxiang_url);
		saveEditor.commit();
	}
	
	public void setHonor_level(String _honor_level){
		saveEditor.putString(honor_level, _honor_level);
		saveEditor.commit();
	}
	
	public void setUname(String uname_v){
		saveEditor.putString(uname, uname_v);
		saveEditor.commit();
	}
	
	/**
	 * Stored as an int, and a null userId throws NullPointerException on unboxing; getUserID
	 * returns 0 when nothing is saved, so 0 cannot be told apart from a missing id.
	 */
	public void setUserID(Integer userId){
		saveEditor.putInt(USER_ID, userId);
		saveEditor.commit();
	}
	
	public String getHonor_level(){
		return saveInfo.getString(honor_level, null);
	}
	
	public Integer getUserID(){
		return saveInfo.getInt(USER_ID, 0);
	}
	
	public String getAll_score(){
		return saveInfo.getString(all_score, null);
	}

	public String getBwc_score(){
		return saveInfo.getString(bwc_score, null);
	}
	
	public String getTouxiang_url(){
		return saveInfo.getString(touxiang_url, null);
	}

	public String getUname(){
		return saveInfo.getString(uname, null);
	}

	
	public void setToken(String _token){
		saveEditor.putString(TOKEN, _token);
		saveEditor.commit();
	}
	
	public String getToken(){
		return saveInfo.getString(TOKEN, null);
	}
	
	
	public void setSinaToken(String _sina_token){
		saveEditor.putString(SINA_TOKEN, _sina_token);
		saveEditor.commit();
	}
	
	public String getSinaToken(){
		return saveInfo.getString(SINA_TOKEN, null);
	}
	
	public void setSinaExpires_in(String _sina_expires_in){
		saveEditor.putString(SINA_Expires_in, _sina_expires_in);
		saveEditor.commit();
	}
	
	public String getSinaExpires_in(){
		return saveInfo.getString(SINA_Expires_in, null);
	}
	
	
	
	/**
	 * Static, unlike the other getters, but it still reads saveInfo, so the same loading rule
	 * applies.
	 */
	public static String getSettingCityName(){
		return saveInfo.getString(SETTING_CITY_NAME, null);
	}
	
	public void setSettingCityName(String setting_city_name){
		saveEditor.putString(SETTING_CITY_NAME, setting_city_name);
		saveEditor.commit();
	}
	
	public void setHelp(boolean help) {
		saveEditor.putBoolean(HELP_PAGE, help);
		saveEditor.commit();
	}
	
	public boolean getHelp() {
		return saveInfo.getBoolean(HELP_PAGE,false);//默认为未读取过引导页
	}
	
	public void setAboutUs(String aboutUs) {
		saveEditor.putString(ABOUT_US, aboutUs);
		saveEditor.commit();
	}
	
	public String getAboutUs() {
		return saveInfo.getString(ABOUT_US, "");
	}
	
	public void setAppInfo(String json) {
		saveEditor.putString(APP_INFO, json);
		saveEditor.commit();
	}
	
	public String getAppInfo() {
		return saveInfo.getString(APP_INFO, "");
	}
	
	public void setAdHome(String json) {
		saveEditor.putString(AD_HOME, json);
		saveEditor.commit();
	}
	
	public String getAdHome() {
		return saveInfo.getString(AD_HOME, "");
	}
	
	public void setAdMine(String json) {
		saveEditor.putString(AD_MINE, json);
		saveEditor.commit();
	}
	
	public String getAdMine() {
		return saveInfo.getString(AD_MINE, "");
	}
	
	//推荐应用
	public void setRecommend(String json) {
		saveEditor.putString(RECOMMEND, json);
		saveEditor.commit();
	}
	
	public String getRecommend() {
		return saveInfo.getString(RECOMMEND, "");
	}

	private static final String PRODUCER_JSON = "PRODUCER_JSON";

	
	public void saveProducerJson(String json) {
		saveEditor.putString(PRODUCER_JSON, json);
		saveEditor.commit();
	}
	
	/**
	 * The producer, category and map-site JSON getters return null when absent, unlike the
	 * empty-string defaults of the ad and info keys.
	 */
	public String getProducerJson() {
		return saveInfo.getString(PRODUCER_JSON, null);
	}
	

	private static final String PRODUCER_CATA_JSON = "PRODUCER_CATA_JSON";

	
	public void saveProducerCataJson(String json) {
		saveEditor.putString(PRODUCER_CATA_JSON, json);
		saveEditor.commit();
	}
	
	public String getProducerCataJson() {
		return saveInfo.getString(PRODUCER_CATA_JSON, null);
	}
	
	private static final String MAP_SIT_JSON = "MAP_SIT_JSON";

	
	public void saveMapSiteJson(String json) {
		saveEditor.putString(MAP_SIT_JSON, json);
		saveEditor.commit();
	}
	
	public String getMapSiteJson() {
		return saveInfo.getString(MAP_SIT_JSON, null);
	}
	
	//存储地图site版本号
	private static final String MAP_VERSION = "MAP_VERSION";
	
	/**
	 * Reads an empty string before any saveMapVersion call.
	 */
	public String getMapVersion() {
		return saveInfo.getString(MAP_VERSION, "");
	}

	public void saveMapVersion(String ver) {
		saveEditor.putString(MAP_VERSION, ver);
		saveEditor.commit();
	}
	
	//缓存各个接口的原始数据
	public void saveInterfaceCache(String type,String value){
		// Null or empty values are skipped, so an existing cache entry is kept rather than
		// blanked.
		if(value==null||value.equals(""))
			return;
		// Each type gets its own key; for example, type "home" is stored under "cache_home".
		saveEditor.putString("cache_"+type, value);
		saveEditor.commit();
	}
	
	public String getInterfaceCache(String type){
		// Returns an empty string when nothing was cached, the same result as for a skipped empty
		// value.
		return saveInfo.getString("cache_"+type, "");
	}
	
	//无图模式
	public void setNoImgMode(boolean noImg){
		// No-image mode flag; getNoImgMode reads false until it is set.
		saveEditor.putBoolean("app_no_img_mode", noImg);
		saveEditor.commit();
	}
	
	public boolean getNoImgMode(){
		return saveInfo.getBoolean("app_no_img_mode", false);
	}

	//签到状态
	public void setSignState(String state) {
		// Sign-in state text stored under the key signed; getSignState returns an empty string
		// when absent.
		saveEditor.putString(SIGN_STATE, state);
		saveEditor.commit();
	}

	public String getSignState() {
		return saveInfo.getString(SIGN_STATE, "");
	}
}
