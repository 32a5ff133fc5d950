/*
 * Turns each server call of a forum client into a typed result. Every public method asks the
 * shared ItotemRequest for a response string and converts it into a bean, in one of two styles.
 * Hand-written beans are filled from an org.json JSONObject through parseJSON, and any request or
 * parse error reaches the caller. Gson decodes other replies into BaseParseBean<T>; there a
 * decoding error is printed and becomes a null return, while request errors still propagate.
 * Methods ending in Local call the request layer's matching Local method and parse the result the
 * same way.
 */
package cn.com.solletia.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.solletia.bbs.bean.AnswerDetailOnlyBean;
import cn.com.solletia.bbs.bean.AnswerReplyBean;
import cn.com.solletia.bbs.bean.BaseParseBean;
import cn.com.solletia.bbs.bean.CheckAppUpdateBean;
import cn.com.solletia.bbs.bean.CityListBean;
import cn.com.solletia.bbs.bean.CollectBean;
import cn.com.solletia.bbs.bean.DraftInfoBean;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.bbs.bean.InfoBean;
import cn.com.solletia.bbs.bean.LoginBean;
import cn.com.solletia.bbs.bean.MessageInfoListBean;
import cn.com.solletia.bbs.bean.MineMessageListBean;
import cn.com.solletia.bbs.bean.MyNotifyDoReadBean;
import cn.com.solletia.bbs.bean.MyNotifyListBean;
import cn.com.solletia.bbs.bean.NotifyStateListBean;
import cn.com.solletia.bbs.bean.PersonTopicListBean;
import cn.com.solletia.bbs.bean.PhotoInfoBean;
import cn.com.solletia.bbs.bean.PicIdBean;
import cn.com.solletia.bbs.bean.ReplyListBean;
import cn.com.solletia.bbs.bean.ReplyTopicBean;
import cn.com.solletia.bbs.bean.ScoreAllBean;
import cn.com.solletia.bbs.bean.SignAndPhoto;
import cn.com.solletia.bbs.bean.SignInfoBean;
import cn.com.solletia.bbs.bean.ThirdLoginBean;
import cn.com.solletia.bbs.bean.ThirdLoginUpdateUserBean;
import cn.com.solletia.bbs.bean.TopicCatasbeanNoGroup;
import cn.com.solletia.bbs.bean.TopicCatesBean;
import cn.com.solletia.bbs.bean.TopicIdBean;
import cn.com.solletia.bbs.bean.TopicInfoBean;
import cn.com.solletia.bbs.bean.TopicListBean;
import cn.com.solletia.bbs.bean.ZanBean;
import cn.com.solletia.bbs.bean.ZhuceBean;
import cn.com.solletia.util.LogUtil;
import cn.com.solletia.util.PublicUtils;
import cn.com.solletia.util.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class ItotemNetLib {

	protected ItotemRequest mRequest;
	protected ItotemParse mParse;
	protected Context mContext;
	SharedPreferencesUtil spUtile;
	/**
	 * Created on the first getInstance call and kept from then on. Because the constructor is
	 * private, this is the only instance the class ever builds.
	 */
	private static ItotemNetLib mLib;


	/**
	 * Builds the request and parser helpers from the given context and keeps that context in
	 * mContext. Whichever context first reaches getInstance is the one the shared instance holds.
	 */
	private ItotemNetLib (Context context) {
		mRequest = new ItotemRequest(context);
		mParse = new ItotemParse(context);
		mContext = context;
		spUtile = SharedPreferencesUtil.getinstance(mContext);

	}

	/**
	 * Synchronized so that two threads calling at the same time cannot both see null and build two
	 * instances. The context argument matters only on the first call; later calls return the
	 * existing instance and ignore it.
	 */
	public static synchronized ItotemNetLib getInstance(Context context){
		if (null == mLib) {
			mLib = new ItotemNetLib(context);
		}
		return mLib;
	}

	/**
	 * Nothing is caught here, unlike login. Request failures and malformed JSON both reach the
	 * caller, and the raw reply is printed to standard output first.
	 */
	public ZhuceBean registerClient() throws IOException, TimeoutException, JSONException, Exception {
		String json = mRequest.registerClient();
		System.out.println("json---zhuce----"+json);
		JSONObject jsonObj = new JSONObject(json);
		ZhuceBean bean = new ZhuceBean();
		return bean.parseJSON(jsonObj);
	}

	/**
	 * Any exception is printed and turned into a null return, whether it comes from the request,
	 * the JSON text or parseJSON. Callers must treat null as a failed login without learning the
	 * cause.
	 */
	public LoginBean login(String username, String password){
		try {
			String json = mRequest.login(username, password);
			JSONObject jsonObj = new JSONObject(json);
			LoginBean bean = new LoginBean();
			return bean.parseJSON(jsonObj);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public SignAndPhoto getSignState() throws Exception {
		String json = mRequest.getSignStateMessage();
		Log.e("SignAndPhoto_json",json);
		// Built from the unmodified text only so it can be logged. It also makes text that is not
		// a JSON object fail with JSONException before Gson runs.
		JSONObject jsonObj = new JSONObject(json);
		Log.e("jsonObj",""+jsonObj);
		Type cvbType = new TypeToken<SignAndPhoto>(){}.getType();
		// 空字符串字段替换为空对象，便于Gson解析
		String newJson = json.replace("\"\"", "{ }");
		Log.e("newJson",newJson);
		// Gson errors are not caught here, unlike in the BaseParseBean methods further down.
		return new Gson().fromJson(newJson, cvbType);
	}
	public SignInfoBean postSigned ()throws Exception {
		String json = mRequest.postSignState();
		Log.e("MOLEI_json_sign",json);
		// The JSONObject is discarded. It exists so that a reply that is not a JSON object throws
		// JSONException before Gson decodes it into SignInfoBean.
		new JSONObject(json);
		Type cvbType = new TypeToken<SignInfoBean>(){}.getType();
		return new Gson().fromJson(json, cvbType);
	}


	public PhotoInfoBean postPhotoState()throws Exception {
		String json = mRequest.postPhotoState();
		Log.e("MOLEI_json_photo",json);
		// Same validate-then-decode pattern as postSigned. The result here is decoded into
		// PhotoInfoBean.
		new JSONObject(json);
		Type cvbType = new TypeToken<PhotoInfoBean>(){}.getType();
		return new Gson().fromJson(json, cvbType);
	}

	//论坛广场
	public TopicListBean getTopicList(String cateId,String _pn) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Stores the raw reply on the bean's jsonStr before parseJSON fills the bean. The topic,
		// draft, info, reply, notify and city readers below repeat this request, log, parse
		// sequence, and any exception from the request or from parsing propagates.
		String json = mRequest.topicListRequest(cateId,_pn);
		PublicUtils.log("getTopicList---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicListBean bean = new TopicListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}
	//本地论坛广场
	public TopicListBean getTopicListLocal(String cateId, String _pn) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Parsed exactly like getTopicList; only the source of the text differs, since it comes
		// from the request layer's Local variant.
		String json = mRequest.topicListRequestLocal(cateId, _pn);
		PublicUtils.log("getTopicListLocal---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicListBean bean = new TopicListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}
	//搜索话题
	public TopicListBean getTopicSearchList(String keyword,String _pn) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Follows getTopicList's sequence but is the one topic-list reader here that does not log
		// the reply.
		String json = mRequest.topicSearchListRequest(keyword,_pn);

		JSONObject jsonObj = new JSONObject(json);
		TopicListBean bean = new TopicListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}
	//本地搜索话题
	public TopicListBean getTopicSearchListLocal(String keyword, String _pn) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.topicSearchListRequestLocal(keyword, _pn);
		PublicUtils.log("getTopicSearchListLocal---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicListBean bean = new TopicListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}
	//取消收藏
	public String postDelCollect (String topic_id)throws IOException, TimeoutException, JSONException {
		// The reply is parsed only so that a non-JSON answer throws JSONException. Its content is
		// then logged and discarded, and the method returns an empty string whenever no exception
		// occurs.
		String jsonString = mRequest.postDelCollect(topic_id);
		new JSONObject(jsonString);
		Log.e("wj", "delCollect:"+jsonString);
		return "";
	}



	//个人话题广场
	public TopicListBean getMyTopicList(String _pn, int type) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// type is forwarded unchanged to the request layer. Both this method and its Local twin
		// fill the same TopicListBean shape.
		String json = mRequest.myTopicListRequest(_pn, type);
		PublicUtils.log("getMyTopicList---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicListBean bean = new TopicListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}
	//本地个人话题广场
	public TopicListBean getMyTopicListLocal(String _pn, int type) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.myTopicListRequestLocal(_pn, type);
		PublicUtils.log("getMyTopicListLocal---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicListBean bean = new TopicListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//获取草稿箱
	public TopicListBean getMyDraftList(String _pn) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Compare getMyDraft further down, which fills the same TopicListBean from a different
		// request method.
		String json = mRequest.myDraftListRequest(_pn);
		PublicUtils.log("getMyDraftList---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicListBean bean = new TopicListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}
	//获取本地草稿箱
	public TopicListBean getMyDraftListLocal(String _pn) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.myDraftListRequestLocal(_pn);
		PublicUtils.log("getMyDraftListLocal---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicListBean bean = new TopicListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//获取话题分类
	public TopicCatesBean getTopicCates(Boolean group) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// The group flag is forwarded as given. The no-argument getTopicCates passes false but
		// decodes into TopicCatasbeanNoGroup instead of TopicCatesBean.
		String json = mRequest.topicCatesRequest(group);
		PublicUtils.log("getTopicCates---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicCatesBean bean = new TopicCatesBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}
	//本地话题分类
	public TopicCatesBean getTopicCatesLocal(Boolean group) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.topicCatesRequestLocal(group);
		PublicUtils.log("getTopicCatesLocal---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicCatesBean bean = new TopicCatesBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//无分组话题分类
	public TopicCatasbeanNoGroup  getTopicCates()
			throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Sends the same request as getTopicCates(false) but decodes into the ungrouped bean type.
		// The two overloads can therefore return different classes for the same reply.
		String json = mRequest.topicCatesRequest(false);
		PublicUtils.log("getTopicCates---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicCatasbeanNoGroup bean = new TopicCatasbeanNoGroup();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}
	public TopicCatasbeanNoGroup getTopicCatesLocal()
			throws IOException, TimeoutException, HttpException, JSONException, Exception {
		return null;
	}

	//用户今日积分
	public ScoreAllBean getTodayScore() throws HttpException, IOException, JSONException{
		// Unlike the topic readers, this does not keep the raw text on the bean. Request and parse
		// errors propagate.
		String jsonString =mRequest.todayScore();
		JSONObject jsonObject = new JSONObject(jsonString);
		ScoreAllBean sAllBean = new ScoreAllBean();
		return sAllBean.parseJSON(jsonObject);
	}


	//用户信息
	public InfoBean getUserInfo() throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Keeps the raw reply in jsonStr, like the topic readers. getPersonInfo1 fills the same
		// InfoBean type for a given uid instead of the current user.
		String json = mRequest.userInfoRequest();
		PublicUtils.log("getUserInfo---"+json);
		JSONObject jsonObj = new JSONObject(json);
		InfoBean bean = new InfoBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//本地用户信息
	public InfoBean getUserInfoLocal() throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.userInfoRequestLocal();
		PublicUtils.log("getUserInfoLocal---"+json);
		JSONObject jsonObj = new JSONObject(json);
		InfoBean bean = new InfoBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//获取通知状态
	public NotifyStateListBean getNotifyState() throws HttpException, IOException, JSONException {
		// Neither logs the reply nor records jsonStr, and exceptions from the request or from
		// parsing propagate.
		String json = mRequest.notifyStateRequest();
		JSONObject jsonObj = new JSONObject(json);
		NotifyStateListBean bean = new NotifyStateListBean();
		return bean.parseJSON(jsonObj);
	}

	//退出登录
	public  String getLogoutPostRequest() throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// The reply is only logged, never parsed, so the method returns an empty string whatever
		// the server answered. Only exceptions thrown by the request layer signal failure.
		String json = mRequest.logoutRequest();
		PublicUtils.log("getLogoutPostRequest---json", json);
		return "";
	}

	//话题信息
	public TopicInfoBean getTopicInfo(String topic_id) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.topicRequest(topic_id);
		PublicUtils.log("getTopicInfo---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicInfoBean bean = new TopicInfoBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//本地话题信息
	public TopicInfoBean getTopicInfoLocal(String topic_id) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.topicRequestLocal(topic_id);
		// Appending an empty string turns a null result into the text null before it is logged.
		PublicUtils.log("getTopicInfoLocal---json", json+"");
		// Returns null for a null or empty cached string instead of parsing it. This is the only
		// Local reader in this class with that check.
		if (TextUtils.isEmpty(json)) return null;
		JSONObject jsonObj = new JSONObject(json);
		TopicInfoBean bean = new TopicInfoBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//回复详情 --新回复
	public ReplyListBean getNewReplies(String topic_id, String post_id, String up, String eq) throws HttpException, IOException, JSONException {
		// Unlike getReplies, this is keyed by post_id together with the up and eq strings, all
		// forwarded unchanged. It does not log the reply.
		String jsonString =mRequest.repliesNewRequest(topic_id, post_id,up,eq);
		JSONObject jsonObject = new JSONObject(jsonString);
		ReplyListBean bean = new ReplyListBean();
		bean.jsonStr = jsonString;
		return bean.parseJSON(jsonObject);
	}

	//回复详情
	public ReplyListBean getReplies(String topic_id, String _pn) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.repliesRequest(topic_id, _pn);
		// Log lines from this method appear under the getAnswerDetail tag, so search for that tag
		// when tracing reply loading.
		PublicUtils.log("getAnswerDetail---json", json);
		JSONObject jsonObj = new JSONObject(json);
		ReplyListBean bean = new ReplyListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//本地回复详情
	public ReplyListBean getRepliesLocal(String topic_id, String _pn) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.repliesRequestLocal(topic_id, _pn);
		PublicUtils.log("getRepliesLocal---json", json);
		JSONObject jsonObj = new JSONObject(json);
		ReplyListBean bean = new ReplyListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//按类型获取通知列表
	public MyNotifyListBean TopicStateData(String unread, String item_type, String _pn) throws HttpException, IOException, JSONException {
		// Filters by item_type as well as unread and page, and fills the same MyNotifyListBean as
		// getMyNotify. Both methods log under the getMineNotify tag.
		String json = mRequest.topicStateData(unread, item_type, _pn);
		PublicUtils.log("getMineNotify---json", json);
		JSONObject jsonObj = new JSONObject(json);
		MyNotifyListBean bean = new MyNotifyListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//消息通知
	public MyNotifyListBean getMyNotify(String unread, String _pn) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.myNotifyRequest(unread, _pn);
		PublicUtils.log("getMineNotify---json", json);
		JSONObject jsonObj = new JSONObject(json);
		MyNotifyListBean bean = new MyNotifyListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//本地消息通知
	public MyNotifyListBean getMyNotifyLocal(String unread, String _pn) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.myNotifyRequestLocal(unread, _pn);
		PublicUtils.log("getMyNotifyLocal---json", json);
		JSONObject jsonObj = new JSONObject(json);
		MyNotifyListBean bean = new MyNotifyListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//标记消息通知已读
	public MyNotifyDoReadBean postMyNotifyDoRead(String notice_id) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Parses the reply into MyNotifyDoReadBean. By contrast, getDoNoticeRead sends a
		// notice-read request and only prints the reply.
		String json = mRequest.myNotifyDoReadRequest(notice_id);
		PublicUtils.log("getMineNotifyDoRead---json", json);
		JSONObject jsonObj = new JSONObject(json);
		MyNotifyDoReadBean bean = new MyNotifyDoReadBean();
		return bean.parseJSON(jsonObj);
	}

	//话题赞
	public ZanBean postZan (String topic_id)throws IOException, TimeoutException, JSONException {
		// The raw text is not kept on ZanBean. Request and parse exceptions propagate to the
		// caller.
		String jsonString = mRequest.postZan(topic_id);
		JSONObject jObject = new JSONObject(jsonString);
		ZanBean zBean = new ZanBean();
		return zBean.parseJSON(jObject);
	}


	//当前城市列表
	public  CityListBean getCityLists()throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Not logged. The raw text is kept on jsonStr as in the other list readers.
		String json = mRequest.cityListsRequest();
		JSONObject jsonObj = new JSONObject(json);
		CityListBean bean = new CityListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//本地当前城市列表
	public  CityListBean getCityListsLocal()throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.cityListsRequestLocal();
		JSONObject jsonObj = new JSONObject(json);
		CityListBean bean = new CityListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}

	//个人信息--话题广场--回复
	public PersonTopicListBean getPersonInfo(String uid, String _pn) throws HttpException, IOException, JSONException{
		// Returns the person's topic list. The person's profile itself comes from getPersonInfo1
		// as an InfoBean.
		String jsonString = mRequest.personInfoRequest(uid, _pn);
		JSONObject jObject = new JSONObject(jsonString);
		PersonTopicListBean bean = new PersonTopicListBean();
		return bean.parseJSON(jObject);
	}



	//本地个人信息--话题广场--回复
	public String getPersonInfoLocal(String uid) throws HttpException, IOException {
		// Returns the cached text unparsed, so callers must parse it themselves. It takes no page
		// argument, unlike getPersonInfo.
		String jsonString = mRequest.personInfoRequestLocal( uid);
		return jsonString;
	}

	//个人信息
	public InfoBean getPersonInfo1(String uid) throws HttpException, IOException, JSONException{
		String jsonString = mRequest.personInfoRequest1(uid);
		JSONObject jObject = new JSONObject(jsonString);
		InfoBean uBean = new InfoBean();
		return uBean.parseJSON(jObject);
	}

	//检查app是否更新
	public CheckAppUpdateBean checkAppUpdate() throws Exception {
		// Declared to throw Exception, so request and parse failures both reach the caller
		// unchanged.
		String json = mRequest.checkAppUpdate();
		JSONObject jsonObj = new JSONObject(json);
		CheckAppUpdateBean bean = new CheckAppUpdateBean();
		return bean.parseJSON(jsonObj);
	}

	//在话题下添加回复
	public ReplyTopicBean postReply(String topic_id, String content) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// The reply is logged before parsing, so malformed text stays visible in the log when
		// JSONException is thrown.
		String json = mRequest.addReplyRequest(topic_id, content);
		PublicUtils.log("postReply---json", json);
		JSONObject jsonObj = new JSONObject(json);
		ReplyTopicBean bean = new ReplyTopicBean();
		return bean.parseJSON(jsonObj);
	}

	//在话题下对某条回复再次回复或者评论
	public String postReplyItem (String topic_id, String content, String reply_uid, String pos) throws IOException, TimeoutException, HttpException, JSONException{
		// As in postDelCollect, the reply is parsed only so malformed JSON throws. It is then
		// logged and an empty string is returned.
		String json = mRequest.addReplyItemRequest(topic_id, content, reply_uid, pos);
		new JSONObject(json);
		LogUtil.e("wj", "json:"+json);
		return "";
	}

	//话题收藏
	public CollectBean postCollect (String topic_id)throws IOException, TimeoutException, JSONException {
		String jsonString = mRequest.addCollectRequest(topic_id);
		// Logged before parsing, so a malformed reply is still recorded when new JSONObject
		// throws.
		LogUtil.e("wj", "json:"+jsonString);
		JSONObject jsonObj = new JSONObject(jsonString);
		CollectBean bean = new CollectBean();
		return bean.parseJSON(jsonObj);
	}



	//上传图片
	public BaseParseBean<PicIdBean>  uploadFile(String filePath, String res_id,String img_id, BaseRequest.OnUploadListener onUploadListener, String fileName) throws Exception{
		BaseParseBean<PicIdBean> bean;
		// A path starting with "http" counts as already uploaded: no request is made, and a success
		// bean ("hapn.ok") carrying the given img_id is built locally. res_id, the listener and
		// fileName are not used on this path. A null path goes to the upload request.
		if(filePath!=null && filePath.startsWith("http")){
			bean = new  BaseParseBean<PicIdBean>();
			bean.setErr("hapn.ok");
			System.out.println("img_id -- "+img_id);
			bean.setData(new PicIdBean());
			bean.getData().setImg_id(img_id);

		}else{
			// Only this branch contacts the server. Request exceptions propagate, while a Gson
			// decoding failure is printed and becomes a null return.
			String json = mRequest.uploadFile(filePath, res_id,onUploadListener, fileName);
			System.out.println("json-- "+json);
			PublicUtils.log(json);
			try {
				// The anonymous TypeToken subclass keeps the generic argument PicIdBean, which a
				// plain class literal would lose to erasure. Gson can therefore build the data
				// field as a PicIdBean.
				Type cvbType = new TypeToken<BaseParseBean<PicIdBean>>(){}.getType();
				bean = new Gson().fromJson(json, cvbType);
			} catch (Exception e) {
				bean = null;
				e.printStackTrace();
			}
		}

		return bean;
	}

	public BaseParseBean<TopicIdBean> uploadTopicDetail(String cate_id, String topic_title_ss,ArrayList<ImageTextBean> data) throws Exception {
		// data goes to the request layer as a list of ImageTextBean, and the reply's data is
		// decoded as a TopicIdBean. Request errors propagate, while decoding errors yield null.
		String json = mRequest.uploadTopicDetail(cate_id, topic_title_ss, data);
		System.out.println("text-json-- "+json);
		BaseParseBean<TopicIdBean> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<TopicIdBean>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

	public BaseParseBean<Object> checkAddTopicState() throws Exception {
		// With Object as the type argument, Gson fills data with its own generic types: maps for
		// objects, lists for arrays and Double for numbers. No typed payload is available from
		// this result.
		String json = mRequest.checkAddTopicState();
		System.out.println("text-json-- "+json);
		BaseParseBean<Object> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<Object>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

	public BaseParseBean<MineMessageListBean> getMineMessage(String _pn) throws Exception {
		// Same Gson pattern as uploadTopicDetail. Unlike getMessageInfoList, it does not record
		// the raw text.
		String json = mRequest.getMineMessage(_pn);
		BaseParseBean<MineMessageListBean> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<MineMessageListBean>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

	//消息列表
	public BaseParseBean<MessageInfoListBean> getMessageInfoList(String to_uid, String _pn) throws Exception {
		String json = mRequest.getMessageInfoList(to_uid, _pn);
		BaseParseBean<MessageInfoListBean> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<MessageInfoListBean>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
			// This line sits inside the try. If Gson returns null, as it does for empty input, the
			// line throws NullPointerException, and the catch turns that into a null return. The
			// Local variant below does not record jsonStr.
			bean.jsonStr = json;
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

	//本地消息列表
	public BaseParseBean<MessageInfoListBean> getMessageInfoListLocal(String to_uid, String _pn) throws Exception {
		// Decodes exactly like getMessageInfoList, except that jsonStr stays unset on the result.
		String json = mRequest.getMessageInfoListLocal(to_uid, _pn);
		BaseParseBean<MessageInfoListBean> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<MessageInfoListBean>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}




	//发送消息
	public BaseParseBean<Object> sendMessage (String to_uid, String content)throws Exception {
		// The reply is logged before decoding. data is untyped, as in checkAddTopicState.
		String json = mRequest.sendMessage( to_uid,content);
		LogUtil.e("wj", "json:"+json);
		BaseParseBean<Object> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<Object>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}



	public AnswerDetailOnlyBean getAnswerDetailOnly(String topic_id) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Request and parse errors propagate. The raw text is not stored on AnswerDetailOnlyBean.
		String json = mRequest.answerDetailOnlyRequest(topic_id);
		PublicUtils.log("getAnswerDetailOnly---json", json);
		JSONObject jsonObj = new JSONObject(json);
		AnswerDetailOnlyBean bean = new AnswerDetailOnlyBean();
		return bean.parseJSON(jsonObj);
	}


	//本地回答详情
	public AnswerDetailOnlyBean getAnswerDetailOnlyLocal(String topic_id) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.answerDetailOnlyRequestLocal(topic_id);
		// Logs under the same tag as the network variant above, so the two are told apart only by
		// the surrounding log context.
		PublicUtils.log("getAnswerDetailOnly---json", json);
		JSONObject jsonObj = new JSONObject(json);
		AnswerDetailOnlyBean bean = new AnswerDetailOnlyBean();
		return bean.parseJSON(jsonObj);
	}





	public BaseParseBean<AnswerReplyBean> getAnswerReplys(String topic_id,String _pn, String ask_type) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// ask_type is forwarded unchanged with the topic and page. The reply's data decodes as
		// AnswerReplyBean, or the method returns null on a decoding failure.
		String json = mRequest.getAnswerReplys(topic_id,_pn, ask_type);
		BaseParseBean<AnswerReplyBean> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<AnswerReplyBean>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

	//私信标为已读
	public void getDoReadLetter(String dialog_uid) throws Exception {
		// The reply is printed and discarded, so the method returns normally whatever the server
		// answered. Only request exceptions reach the caller.
		String json = mRequest.postDoReadLetter(dialog_uid);
		System.out.println("json -- "+json);
	}

	//消息通知已读
	public void getDoNoticeRead(String notice_id,String item_type) throws Exception {
		// Same print-and-discard handling as getDoReadLetter. Here both notice_id and item_type
		// are forwarded.
		String json = mRequest.postNoticeRead(notice_id,item_type);
		System.out.println("json -- "+json);
	}


	public BaseParseBean<Object> getAcceptResult(String post_id) throws IOException, TimeoutException, HttpException, JSONException, Exception{
		// Untyped result as in checkAddTopicState. Decoding errors yield null, and request errors
		// propagate.
		String json = mRequest.getAcceptResult(post_id);
		BaseParseBean<Object> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<Object>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

	//保存草稿
	public BaseParseBean<TopicIdBean> postTopicDraft(String cate_id, String topic_title_ss, String topic_id, ArrayList<ImageTextBean> data) throws Exception {
		// topic_id is forwarded along with the category, title and content list. The reply decodes
		// as a TopicIdBean, mirroring uploadTopicDetail.
		String json = mRequest.postTopicDraft(cate_id, topic_title_ss, topic_id, data);
		System.out.println("text-json-- "+json);
		BaseParseBean<TopicIdBean> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<TopicIdBean>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}


	//获取草稿列表
	public TopicListBean getMyDraft(String _pn) throws Exception {
		// Fills TopicListBean like getMyDraftList but calls getMyDrafts on the request layer. It
		// logs under the getMyTopicList tag.
		String json = mRequest.getMyDrafts(_pn);
		PublicUtils.log("getMyTopicList---json", json);
		JSONObject jsonObj = new JSONObject(json);
		TopicListBean bean = new TopicListBean();
		bean.jsonStr = json;
		return bean.parseJSON(jsonObj);
	}


	//发表话题
	public BaseParseBean<Object> postNetTopic(String topic_id) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Sends only the topic id. The reply decodes into an untyped BaseParseBean and is printed
		// first.
		String json = mRequest.postNetTopic(topic_id);
		System.out.println("json -- "+json);
		BaseParseBean<Object> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<Object>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}


	//草稿详情
	public BaseParseBean<DraftInfoBean> getDraftInfo(String topic_id) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// The reply's data decodes as DraftInfoBean. A decoding failure is printed and becomes a
		// null return.
		String json = mRequest.draftRequest(topic_id);
		BaseParseBean<DraftInfoBean> bean;
		try {
			Type cvbType = new TypeToken<BaseParseBean<DraftInfoBean>>(){}.getType();
			bean = new Gson().fromJson(json, cvbType);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}


	public InfoBean getImagePostRequest(String imageUrl) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		String json = mRequest.imagePostRequest(imageUrl);
		PublicUtils.log("getImagePostRequest---json", json);
		InfoBean bean;
		try {
			// Parsing sits inside the try, so unlike getBgImagePostRequest a malformed reply
			// yields null instead of a JSONException.
			JSONObject jsonObj = new JSONObject(json);
			bean = new InfoBean();
			bean = bean.parseJSON(jsonObj);
			// Reads user and avatar only to print the medium URL. Because this line is inside the
			// try, a parsed bean without user or avatar makes the method return null even though
			// parsing succeeded.
			System.out.println("url ----------- "+bean.user.avatar.medium);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

	//上传背景图片
	public InfoBean getBgImagePostRequest(String imageUrl) throws IOException, TimeoutException, HttpException, JSONException, Exception {
		// Nothing is caught here, unlike in getImagePostRequest, so parse errors propagate. The
		// log tag is shared with that method.
		String json = mRequest.bgPostRequest(imageUrl);
		PublicUtils.log("getImagePostRequest---json", json);
		JSONObject jsonObj = new JSONObject(json);
		InfoBean bean = new InfoBean();
		return bean.parseJSON(jsonObj);
	}


	//第三方登陆
	public ThirdLoginBean thirdLogin() throws Exception {
		// Declared to throw Exception; request and parse failures reach the caller unchanged.
		String json = mRequest.thirdLogin();
		JSONObject jsonObj = new JSONObject(json);
		ThirdLoginBean bean = new ThirdLoginBean();
		return bean.parseJSON(jsonObj);
	}

	//第三方登陆，更新用户信息
	public ThirdLoginUpdateUserBean getUpdateThirdUserRequest(String access_token, String email, String user_name, String user_mark_name, String from) throws IOException, TimeoutException, HttpException, JSONException{
		// All five strings are forwarded unchanged to the request layer, and the reply is logged
		// under the getImagePostRequest tag.
		String json = mRequest.updateThirdUserRequest(access_token, email, user_name, user_mark_name, from);
		PublicUtils.log("getImagePostRequest---json", json);
		JSONObject jsonObj = new JSONObject(json);
		ThirdLoginUpdateUserBean bean = new ThirdLoginUpdateUserBean();
		return bean.parseJSON(jsonObj);
	}

	//绑定已有账号
	public ThirdLoginUpdateUserBean getBindOnlineUserRequest (String access_token, String user_name, String psw, String from) throws IOException, TimeoutException, HttpException, JSONException{
		// psw is forwarded to the request layer but is not logged here; only the reply is logged.
		// The result has the same bean type as getUpdateThirdUserRequest.
		String json = mRequest.bindOnlineUserRequest(access_token, user_name, psw, from);
		PublicUtils.log("getImagePostRequest---json", json);
		JSONObject jsonObj = new JSONObject(json);
		ThirdLoginUpdateUserBean bean = new ThirdLoginUpdateUserBean();
		return bean.parseJSON(jsonObj);
	}



}
