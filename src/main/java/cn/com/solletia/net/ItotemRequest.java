/*
 * Builds the parameter lists for the forum app's server calls and hands each list, with an
 * endpoint path, to a single BaseRequest for a signed GET, signed POST or file upload. Every call
 * first runs addPublicParam, which reads the client id, city, token and timestamp from
 * SharedPreferencesUtil at that moment. Many read calls also store the response through
 * PublicUtils.saveCache under a key made from the method name, its arguments and usually
 * IApplication.cityId. A matching "Local" method rebuilds the same key and only reads the cache. A
 * few methods pick the cache or the network themselves, depending on
 * PublicUtils.isNetworkAvailable.
 */
package cn.com.solletia.net;

import android.content.Context;
import android.text.Html;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.util.Md5Util;
import cn.com.solletia.util.PublicUtils;
import cn.com.solletia.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ItotemRequest {

    /**
     * Paths are relative endpoint strings and are passed unchanged as the url argument of the
     * baseRequest calls below.
     */
    private static final String url_check_app_update = "/app/newest_version";
    private static final String url_active_photo = "/bbs/topic/_active_photo";
    private static final String url_active_sign = "/bbs/topic/_acitve_sign";
    private static final String url_sign_photo = "/bbs/topic/sign_photo";
    private static final String url_send_phone_code = "/app/_send_phone_code";
    private static final String url_check_phone_code = "/app/_check_phone_code";
    private static final String url_third_login = "/account/third_login";
    private static final String url_account_updatethirduser = "/my/account/_updatethirduser";
    private static final String url_feedback = "/app/_feedback";
    /**
     * 登陆
     */
    private static final String url_login = "/account/_login";

    /**
     * 分享
     */
    private static final String url_share_list = "/app/getshare_settings";

    private static final String url_share = "/app/getshares";

    /**
     * 注册
     */
    private static final String url_register = "/account/_register";

    /**
     * 绑定账号
     */
    private static final String url_account_bingdonlineuser = "/my/account/_bindmalluser";

    private static final String url_yuyue = "/order/_appoint";

    /**
     * Instance fields rather than static constants; registerClient reads url_machine_register.
     */
    private String url_machine_register = "/app/_install";
    private String url_get_producer_list = "/store/lists";
    /**
     * One BaseRequest per ItotemRequest instance, reused by every request method, so all calls
     * made through this object go through the same request helper.
     */
    private BaseRequest baseRequest = new BaseRequest();
    ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();

    /**
     * Kept for app() and for the PublicUtils.isNetworkAvailable checks that decide between cache
     * and network.
     */
    private Context mContext;
    /**
     * Read on every addPublicParam call rather than once here, so a token or city saved after
     * construction is picked up by the next request.
     */
    private SharedPreferencesUtil spUtile;

    /**
     * The context is held for the object's lifetime, and the preferences helper is obtained from
     * it through SharedPreferencesUtil.getinstance.
     */
    public ItotemRequest(Context mContext) {
        this.mContext = mContext;
        spUtile = SharedPreferencesUtil.getinstance(mContext);
    }

    /**
     * The cast throws ClassCastException unless the application object is an IApplication.
     */
    public IApplication app() {
        return (IApplication) mContext.getApplicationContext();
    }

    /**
     * Appends the shared fields to the caller's list, so callers build a fresh list, call this
     * first, and then add request-specific fields after the public ones. app_id, client_timestamp
     * and client_version are always added. client_guid, city_id and access_token are added only
     * when the stored value is non-null, so an empty stored string is still sent.
     */
    private void addPublicParam(List<NameValuePair> params) {
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        params.add(new BasicNameValuePair("app_id", "10002"));
        // A fresh timestamp is taken on every call, so two requests built one after the other
        // carry different values if a millisecond has passed.
        params.add(new BasicNameValuePair("client_timestamp", getCurTime()));
        params.add(new BasicNameValuePair("client_version", IApplication.clientVersion));
        String uid = spUtile.getClientGuid();
        if (uid != null) {
            params.add(new BasicNameValuePair("client_guid", uid));
        }
        String cityId = spUtile.getCityId();
        if (cityId != null) {
            params.add(new BasicNameValuePair("city_id", cityId));
        }
        String accessToken = spUtile.getToken();
        if (accessToken != null) {
            params.add(new BasicNameValuePair("access_token", accessToken));
        }
    }

    /**
     * Returns the epoch milliseconds as a plain decimal string with no formatting or padding.
     */
    private String getCurTime() {
        String time = String.valueOf(System.currentTimeMillis());
        return time;
    }

    public String registerClient() throws IOException, TimeoutException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        // machine_id is the MD5 string of IMEI, machine name and machine version joined with no
        // separator, so it is built only from these three static IApplication values.
        params.add(new BasicNameValuePair("machine_id", Md5Util.getMD5Str(IApplication.IMEI + IApplication.MACHINE_NAME
                + IApplication.MACHINE_VERSION)));
        params.add(new BasicNameValuePair("machine_name", IApplication.MACHINE_NAME));
        params.add(new BasicNameValuePair("machine_version", IApplication.MACHINE_VERSION));
        params.add(new BasicNameValuePair("os_name", "Android"));
        params.add(new BasicNameValuePair("os_version", IApplication.OS_VERSION));

        // Posts the device description to url_machine_register and returns the raw response body
        // unparsed.
        String registerClient = baseRequest.postSignRequest(params, url_machine_register);
        return registerClient;
    }


    public String appInfoRequest() throws IOException, TimeoutException, HttpException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        String url = "/app/info";
        // GET with only the public fields; the result is not cached.
        String _string = baseRequest.getSignRequest(params, url);
        return _string;
    }

    public String cityListsRequest() throws IOException, TimeoutException, HttpException {
        // The key uses the static IApplication.cityId, not the city_id stored in preferences that
        // addPublicParam sends. For cityId "10" the key is "cityListsRequest_10".
        String _type = "cityListsRequest_" + IApplication.cityId;
        String _string;
        // When offline, the cached string is returned with no request made; nothing here checks
        // for a cache miss, so the caller gets whatever getCache returns for an absent key.
        if (!PublicUtils.isNetworkAvailable(mContext)) {
            _string = PublicUtils.getCache(_type);
        } else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            addPublicParam(params);

            String url = "/city/lists";
            _string = baseRequest.getSignRequest(params, url);
            // Each successful online fetch overwrites the entry, so cityListsRequestLocal sees the
            // most recent list.
            PublicUtils.saveCache(_type, _string);
        }
        return _string;
    }

    public String cityListsRequestLocal() throws IOException, TimeoutException, HttpException {
        String _type = "cityListsRequest_" + IApplication.cityId;
        // Reads the entry written by cityListsRequest; it must keep building the identical key.
        String _string = PublicUtils.getCache(_type);
        return _string;
    }


    public String personInfoRequest(String uid, String _pn) throws HttpException, IOException {
        // The key does not include _pn, so every page overwrites one entry and
        // personInfoRequestLocal returns the page saved last. For uid "42" and cityId "7" the key
        // is "personInfoRequest_427".
        String _type = "personInfoRequest_" + uid + IApplication.cityId;
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("_pn", _pn));
        // Page size is fixed at 20 here and in the other paged list calls, except
        // getMessageInfoList.
        params.add(new BasicNameValuePair("_sz", "20"));

        String url = "/user/getShare";
        String _string = baseRequest.getSignRequest(params, url);
        PublicUtils.saveCache(_type, _string);
        return _string;
    }

    public String personInfoRequestLocal(String uid) throws HttpException, IOException {
        String _type = "personInfoRequest_" + uid + IApplication.cityId;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }


    /**
     * Fetches the user record from "/user/info" with need_login set to "0"; unlike
     * personInfoRequest, nothing is cached.
     */
    public String personInfoRequest1(String uid) throws HttpException, IOException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("need_login", "0"));
        String url = "/user/info";
        String _string = baseRequest.getSignRequest(params, url);
        return _string;
    }

    public String login(String username, String password) throws IOException, TimeoutException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        // Credentials are added after the public fields and posted to url_login exactly as passed
        // in.
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));

        String loginMessage = baseRequest.postSignRequest(params, url_login);
        return loginMessage;
    }

    public String getSignStateMessage() throws IOException, TimeoutException, HttpException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        // Reads the state from url_sign_photo with a signed GET; nothing is cached.
        String url = url_sign_photo;
        String signStateMessage = baseRequest.getSignRequest(params, url);
        return signStateMessage;
    }

    ;

    public String postSignState() throws IOException, TimeoutException, HttpException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        // Posts only the public fields, so the server can identify the user only through the
        // stored access_token.
        String url = "/bbs/topic/_active_sign";
        String signStateMessage = baseRequest.postSignRequest(params, url);
        return signStateMessage;
    }

    ;

    public String postPhotoState() throws IOException, TimeoutException, HttpException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        // Same shape as postSignState, but posted to url_active_photo.
        String url = url_active_photo;
        String signStateMessage = baseRequest.postSignRequest(params, url);
        return signStateMessage;
    }

    ;


    public String topicListRequest(String cateId, String _pn) throws IOException, TimeoutException, HttpException {
        // The key joins cateId, _pn and cityId with no separators. For cateId "3", page "1" and
        // city "10" it is "topicListRequest_3110".
        String _type = "topicListRequest_" + cateId + _pn + IApplication.cityId;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        // toString is called on cateId and _pn, so a null for either throws NullPointerException
        // before any request is sent.
        params.add(new BasicNameValuePair("cate_id", cateId.toString()));
        params.add(new BasicNameValuePair("_pn", _pn.toString()));
        params.add(new BasicNameValuePair("_sz", "20"));
        String url = "/bbs/topic/lists";

        String _string = baseRequest.getSignRequest(params, url);

        // The three-argument saveCache also receives the page number.
        PublicUtils.saveCache(_type, _string, _pn);
        return _string;
    }


    public String topicListRequestLocal(String cateId, String _pn) throws IOException, TimeoutException, HttpException {
        // Must build exactly the key used by topicListRequest, or it will read a different entry.
        String _type = "topicListRequest_" + cateId + _pn + IApplication.cityId;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }


    /**
     * 话题搜索列表
     *
     * @param keyword
     * @param _pn
     * @return
     * @throws IOException
     * @throws TimeoutException
     * @throws HttpException
     */
    public String topicSearchListRequest(String keyword, String _pn) throws IOException, TimeoutException, HttpException {
        // The search keyword is part of the cache key, so each keyword, page and city combination
        // has its own entry, read back by topicSearchListRequestLocal.
        String _type = "topicSearchListRequest_" + keyword + _pn + IApplication.cityId;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("keyword", keyword));
        params.add(new BasicNameValuePair("_pn", _pn));
        params.add(new BasicNameValuePair("_sz", "20"));
        String url = "/bbs/topic/search";
        String _string = baseRequest.getSignRequest(params, url);

        PublicUtils.saveCache(_type, _string, _pn);
        return _string;
    }


    public String topicSearchListRequestLocal(String keyword, String _pn) throws IOException, TimeoutException, HttpException {
        String _type = "topicSearchListRequest_" + keyword + _pn + IApplication.cityId;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }

    //删除收藏
    public String postDelCollect(String topic_id) throws IOException, TimeoutException {
        // Posts the topic id to the delete-favourite endpoint; the response is not cached, so list
        // caches written earlier still hold the removed topic until refetched.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("topic_id", topic_id));

        String url = "/my/bbs/topic/_delCollect";
        String _string = baseRequest.postSignRequest(params, url);
        return _string;
    }

    //我的话题列表
    public String myTopicListRequest(String _pn, int type) throws IOException, TimeoutException, HttpException {
        // The key must match myTopicListRequestLocal. It carries the list type, page and city.
        String _type = "myTopicListRequest_" + type + "_" + _pn + IApplication.cityId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("_pn", _pn));
        params.add(new BasicNameValuePair("_sz", "20"));

        String url = "";
        // The type selects the endpoint: 0 for "/my/bbs/topic/lists", 1 for
        // "/my/bbs/topic/my_posts", 2 for "/my/bbs/topic/follows". For type 1, page "2" and city
        // "5" the cache key is "myTopicListRequest_1_25".
        switch (type) {
            case 0://收藏
                url = "/my/bbs/topic/lists";
                break;
            case 1://我的话题
                url = "/my/bbs/topic/my_posts";
                break;
            case 2://我的关注
                url = "/my/bbs/topic/follows";
                break;
        }
        String _string = baseRequest.getSignRequest(params, url);
        PublicUtils.saveCache(_type, _string, _pn);
        return _string;
    }

    public String myTopicListRequestLocal(String _pn, int type) throws IOException, TimeoutException, HttpException {
        String _type = "myTopicListRequest_" + type + "_" + _pn + IApplication.cityId;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }

    /**
     * 我的草稿列表
     *
     * @param _pn
     * @return
     * @throws IOException
     * @throws TimeoutException
     * @throws HttpException
     */
    public String myDraftListRequest(String _pn) throws IOException, TimeoutException, HttpException {
        // The key holds page and city only. Page "1" in city "10" gives "myDraftListRequest_110",
        // which myDraftListRequestLocal rebuilds.
        String _type = "myDraftListRequest_" + _pn + IApplication.cityId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("_pn", _pn));
        params.add(new BasicNameValuePair("_sz", "20"));

        String url = "/my/bbs/topic/manuscript";
        String _string = baseRequest.getSignRequest(params, url);
        PublicUtils.saveCache(_type, _string, _pn);
        return _string;
    }

    public String myDraftListRequestLocal(String _pn) throws IOException, TimeoutException, HttpException {
        String _type = "myDraftListRequest_" + _pn + IApplication.cityId;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }


    public String topicCatesRequest(Boolean isAllCateId) throws IOException, TimeoutException, HttpException {
        // Concatenating the Boolean gives "true" or "false" in the key, for example
        // "topicCatesRequest_true10".
        String _type = "topicCatesRequest_" + isAllCateId + IApplication.cityId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        // The ternary unboxes isAllCateId, so a null argument throws NullPointerException. true
        // sends group "1" and false sends "0".
        params.add(new BasicNameValuePair("group", isAllCateId ? "1" : "0"));

        String url = "/bbs/cate/lists";
        String _string = baseRequest.getSignRequest(params, url);
        PublicUtils.saveCache(_type, _string);
        return _string;
    }


    public String topicCatesRequestLocal(Boolean isAllCateId) throws IOException, TimeoutException, HttpException {
        String _type = "topicCatesRequest_" + isAllCateId + IApplication.cityId;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }


    // 签到获取积分
    public String todayScore() throws HttpException, IOException {
        // GET with only the public fields; the stored token identifies the user, and the result is
        // not cached.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        String url = "/my/score/getTodayScore";
        String _string = baseRequest.getSignRequest(params, url);
        return _string;
    }


    //个人中心获取积分和存款
    public String userInfoRequest() throws IOException, TimeoutException, HttpException {
        // One entry per city, overwritten on every fetch and read back by userInfoRequestLocal.
        String _type = "userInfoRequest_" + IApplication.cityId;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        String url = "/my/account/info";
        String _string = baseRequest.getSignRequest(params, url);
        PublicUtils.saveCache(_type, _string);
        return _string;
    }


    public String userInfoRequestLocal() throws IOException, TimeoutException, HttpException {
        String _type = "userInfoRequest_" + IApplication.cityId;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }


    // 通知数实时检测
    public String notifyStateRequest() throws HttpException, IOException {
        // Sends only the public fields and never touches the cache, so each call reflects the
        // server's current unread count.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        String url = "/my/notice/unreadcnt";
        String _string = baseRequest.getSignRequest(params, url);
        return _string;
    }

    ;


    //第三方分享URL
    public String getTopicUrl(String topicId) throws IOException, TimeoutException, HttpException {
        // Fetches the ".html" topic path and caches the response per topic id and city for
        // getTopicUrlLocal.
        String _type = "getTopicUrl_" + topicId + IApplication.cityId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        params.add(new BasicNameValuePair("topic_id", topicId));

        String url = "/bbs/topic/info.html";
        String _string = baseRequest.getSignRequest(params, url);
        PublicUtils.saveCache(_type, _string);
        return _string;
    }

    public String getTopicUrlLocal(String topicId) throws IOException, TimeoutException, HttpException {
        String _type = "getTopicUrl_" + topicId + IApplication.cityId;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }

    //登出
    public String logoutRequest() throws Exception {
        // The public fields include access_token when one is stored, so this must run before the
        // token is cleared from preferences if the server is to receive it.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        String url = "/account/_logout";
        String _string = baseRequest.postSignRequest(params, url);
        return _string;
    }

    ;

    //话题详情
    public String topicRequest(String topic_id) throws IOException, TimeoutException, HttpException {
        // Topic detail is cached per topic and city. Topic "88" in city "10" gives the key
        // "topicRequest_8810".
        String _type = "topicRequest_" + topic_id + IApplication.cityId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("topic_id", topic_id));

        String url = "/bbs/topic/info";
        String _string = baseRequest.getSignRequest(params, url);
        PublicUtils.saveCache(_type, _string);
        return _string;
    }

    public String topicRequestLocal(String topic_id) throws IOException, TimeoutException, HttpException {
        String _type = "topicRequest_" + topic_id + IApplication.cityId;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }


    public String addReplyRequest(String topic_id, String content) throws IOException, TimeoutException, HttpException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The reply text goes into its own list, separate from the list holding the public fields,
        // and both lists are passed to the three-argument postSignRequest.
        ArrayList<NameValuePair> params_rr = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("topic_id", topic_id));
        params_rr.add(new BasicNameValuePair("rr_content_ss", content));

        String url = "/bbs/topic/_post";
        String _string = baseRequest.postSignRequest(params, params_rr, url);
        return _string;
    }

    /**
     * Unlike addReplyRequest, this variant also sends reply_uid, pos and api_version "new" with
     * the other fields, while the text stays in the separate list.
     */
    public String addReplyItemRequest(String topic_id, String content, String reply_uid, String pos) throws IOException, TimeoutException, HttpException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> params_rr = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("topic_id", topic_id));
        params_rr.add(new BasicNameValuePair("rr_content_ss", content));
        params.add(new BasicNameValuePair("reply_uid", reply_uid));
        params.add(new BasicNameValuePair("pos", pos));
        params.add(new BasicNameValuePair("api_version", "new"));

        String url = "/bbs/topic/_post";
        String _string = baseRequest.postSignRequest(params, params_rr, url);
        return _string;
    }


    //添加收藏
    public String addCollectRequest(String topic_id) throws IOException, TimeoutException {
        // Posts the topic id to the add-favourite endpoint; no cache entry is written or changed.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("topic_id", topic_id));

        String url = "/my/bbs/topic/_addCollect";
        String _string = baseRequest.postSignRequest(params, url);
        return _string;
    }


    //请求新增评论数据列表
    public String repliesNewRequest(String topic_id, String post_id, String up, String eq) throws HttpException, IOException {
        // Sends up and eq as given, with no page or size; the response is not cached.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("topic_id", topic_id));
        params.add(new BasicNameValuePair("post_id", post_id));
        params.add(new BasicNameValuePair("up", up));
        params.add(new BasicNameValuePair("eq", eq));

        String url = "/bbs/topic/new_replys";
        String replies = baseRequest.getSignRequest(params, url);
        return replies;
    }


    //请求评论数据列表
    public String repliesRequest(String topic_id, String _pn) throws IOException, TimeoutException, HttpException {
        // Pages are cached per topic, page and city and read back by repliesRequestLocal with the
        // same key.
        String _type = "repliesRequest_" + topic_id + _pn + IApplication.cityId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("topic_id", topic_id));
        params.add(new BasicNameValuePair("_pn", _pn));
        params.add(new BasicNameValuePair("_sz", "20"));

        String url = "/ask/topic/replys";
        String replies = baseRequest.getSignRequest(params, url);
        PublicUtils.saveCache(_type, replies, _pn);
        return replies;
    }

    public String repliesRequestLocal(String topic_id, String _pn) throws IOException, TimeoutException, HttpException {
        String _type = "repliesRequest_" + topic_id + _pn + IApplication.cityId;
        String replies = PublicUtils.getCache(_type);
        return replies;
    }


    /**
     * 请求通知数据
     *
     * @return
     * @throws HttpException
     * @throws IOException
     */
    public String topicStateData(String unread, String item_type, String _pn) throws HttpException, IOException {

        // Uses the same endpoint as myNotifyRequest but adds item_type, and stores the result with
        // the two-argument saveCache under its own "topicstate_" key.
        String _type = "topicstate_" + unread + item_type + _pn + IApplication.cityId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("unread", unread));

        params.add(new BasicNameValuePair("item_type", item_type));
        params.add(new BasicNameValuePair("_pn", _pn));
        params.add(new BasicNameValuePair("_sz", "20"));
        String url = "/my/notice/lists";
        String replies = baseRequest.getSignRequest(params, url);
        PublicUtils.saveCache(_type, replies);
        return replies;
    }

    ;

    //请求我的通知数据列表
    public String myNotifyRequest(String unread, String _pn) throws IOException, TimeoutException, HttpException {
        // The key joins unread, page and city. For unread "1", page "2" and city "10" it is
        // "myNotifyRequest_1210".
        String _type = "myNotifyRequest_" + unread + _pn + IApplication.cityId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("unread", unread));

        params.add(new BasicNameValuePair("_pn", _pn));
        params.add(new BasicNameValuePair("_sz", "20"));
        String url = "/my/notice/lists";
        String replies = baseRequest.getSignRequest(params, url);

        PublicUtils.saveCache(_type, replies, _pn);
        return replies;
    }

    public String myNotifyRequestLocal(String unread, String _pn) throws IOException, TimeoutException, HttpException {
        String _type = "myNotifyRequest_" + unread + _pn + IApplication.cityId;
        String replies = PublicUtils.getCache(_type);

        return replies;
    }

    //我的消息
    public String myNotifyDoReadRequest(String notice_id) throws IOException, TimeoutException, HttpException {
        // The response of this POST is cached per notice id and city, and
        // myNotifyDoReadRequestLocal reads it back.
        String _type = "myNotifyDoReadRequest_" + notice_id + IApplication.cityId;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("notice_id", notice_id));
        String url = "/my/notice/_read";
        String replies = baseRequest.postSignRequest(params, url);

        PublicUtils.saveCache(_type, replies);
        return replies;
    }

    public String myNotifyDoReadRequestLocal(String notice_id) throws IOException, TimeoutException, HttpException {
        String _type = "myNotifyDoReadRequest_" + notice_id + IApplication.cityId;
        String replies = PublicUtils.getCache(_type);
        return replies;
    }

    public String checkAppUpdate() throws IOException, TimeoutException, HttpException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // GET with only the public fields; client_version is always among them, so the current
        // version goes out with the check.
        addPublicParam(params);
        return baseRequest.getSignRequest(params, url_check_app_update);
    }

    /**
     * 图片上传
     *
     * @param filePath
     * @param res_id
     * @return
     * @throws Exception
     */
    public String uploadFile(String filePath, String res_id, BaseRequest.OnUploadListener onUploadListener, String fileName) throws Exception {
        // res_id is sent under the field name "upload". The file path, listener and file name are
        // passed unchanged to baseRequest.uploadFile.
        String url = "/bbs/topic/_upload_pic";
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("upload", res_id));
        return baseRequest.uploadFile(url, filePath, params, onUploadListener, fileName);

    }

    /**
     * 发布话题
     *
     * @param cate_id
     * @param topic_title_ss
     * @param data
     * @return
     * @throws Exception
     */
    public String uploadTopicDetail(String cate_id, String topic_title_ss, ArrayList<ImageTextBean> data) throws Exception {
        // Each bean becomes one "datas[i]" field, numbered from 1 because i is incremented before
        // use. A bean of type 2 sends its id, for example "type:2,res_id:9", and any other type
        // sends its content. An empty list sends no datas fields, and a null list throws
        // NullPointerException in the loop.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        params.add(new BasicNameValuePair("cate_id", cate_id));
        params.add(new BasicNameValuePair("topic_title_ss", topic_title_ss));
        int i = 0;
        for (ImageTextBean bean : data) {
            i++;
            if (bean.getType() == 2) {
                params.add(new BasicNameValuePair("datas[" + i + "]", "type:" + bean.getType() + ",res_id:" + bean.getId()));
            } else {
                // Html.fromHtml returns a Spanned, and string concatenation keeps only its text,
                // so markup is stripped and entities are decoded. For example, "<b>a&amp;b</b>" is
                // sent as "a&b".
                params.add(new BasicNameValuePair("datas[" + i + "]", "type:" + bean.getType() + ",content:" + Html.fromHtml(bean.getContent())));
            }
        }
        String url = "/bbs/topic/_add_multi_topic";
        return baseRequest.postSignRequest(params, url);
    }

    /**
     * 检查新增话题信息
     *
     * @return
     * @throws Exception
     */
    public String checkAddTopicState() throws Exception {
        // GET with only the public fields, answered from "/bbs/topic/check_add_topic".
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        String url = "/bbs/topic/check_add_topic";
        return baseRequest.getSignRequest(params, url);
    }

    ;

    public String getMineMessage(String _pn) throws Exception {
        // This key has no city id, so the same page is shared across cities. Page "1" gives
        // "getMineMessage1".
        String _type = "getMineMessage" + _pn;
        String _string;
        // When offline, the cached page is returned and no request is made; when online, a fresh
        // page is fetched and written under the same key.
        if (!PublicUtils.isNetworkAvailable(mContext)) {
            _string = PublicUtils.getCache(_type);
        } else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            addPublicParam(params);
            params.add(new BasicNameValuePair("_pn", _pn));
            params.add(new BasicNameValuePair("_sz", "20"));
            String url = "/my/letter/lists";
            _string = baseRequest.getSignRequest(params, url);
            PublicUtils.saveCache(_type, _string, _pn);
        }
        return _string;
    }

    ;

    public String getMessageInfoList(String to_uid, String _pn) throws Exception {
        // Key example: to_uid "8" and page "1" give "getMessageInfoList8-1". The dash separates
        // the two values.
        String _type = "getMessageInfoList" + to_uid + "-" + _pn;
        String _string;
        if (!PublicUtils.isNetworkAvailable(mContext)) {
            _string = PublicUtils.getCache(_type);
        } else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            addPublicParam(params);
            params.add(new BasicNameValuePair("to_uid", to_uid));
            params.add(new BasicNameValuePair("_pn", _pn));
            // Asks for 500 entries per page, far more than the 20 used by the other list calls.
            params.add(new BasicNameValuePair("_sz", "500"));
            String url = "/my/letter/dialog";
            _string = baseRequest.getSignRequest(params, url);
            PublicUtils.saveCache(_type, _string, _pn);
        }
        return _string;
    }

    /**
     * Cache only, and must use the same key as getMessageInfoList.
     */
    public String getMessageInfoListLocal(String to_uid, String _pn) throws Exception {
        String _type = "getMessageInfoList" + to_uid + "-" + _pn;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }

    ;

    public String sendMessage(String to_uid, String content) throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("to_uid", to_uid));
        ArrayList<NameValuePair> params_rr = new ArrayList<NameValuePair>();
        // The message text is held apart from params, as in addReplyRequest, and is sent as
        // content_ss through the three-argument postSignRequest.
        params_rr.add(new BasicNameValuePair("content_ss", content));
        String url = "/my/letter/_send_letter";
        return baseRequest.postSignRequest(params, params_rr, url);
    }

    ;

    // 回答悬赏问题其它人信息
    public String answerDetailOnlyRequest(String topic_id) throws IOException, TimeoutException, HttpException {
        // Same offline-or-fetch pattern as getMineMessage. The key is only the topic id, with no
        // city, and answerDetailOnlyRequestLocal reads the same entry.
        String _type = "answerDetailOnlyRequest" + topic_id;
        String _string;
        if (!PublicUtils.isNetworkAvailable(mContext)) {
            _string = PublicUtils.getCache(_type);
        } else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            addPublicParam(params);
            params.add(new BasicNameValuePair("topic_id", topic_id));
            String url = "/ask/topic/info";
            _string = baseRequest.getSignRequest(params, url);
            PublicUtils.saveCache(_type, _string);
        }
        return _string;
    }

    ;

    public String answerDetailOnlyRequestLocal(String topic_id) throws IOException, TimeoutException, HttpException {
        String _type = "answerDetailOnlyRequest" + topic_id;
        String _string = PublicUtils.getCache(_type);
        return _string;
    }

    // 悬赏回答类别
    public String getAnswerReplys(String topic_id, String _pn, String ask_type) throws IOException, TimeoutException, HttpException {
        // Dashes separate topic, page and type in the key. Topic "5", page "1" and type "2" give
        // "getAnswerReplys5-1-2".
        String _type = "getAnswerReplys" + topic_id + "-" + _pn + "-" + ask_type;
        String _string;
        if (!PublicUtils.isNetworkAvailable(mContext)) {
            _string = PublicUtils.getCache(_type);
        } else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            addPublicParam(params);
            params.add(new BasicNameValuePair("topic_id", topic_id));
            params.add(new BasicNameValuePair("_pn", _pn));
            // The server field is named asktype, without the underscore used in the Java
            // parameter.
            params.add(new BasicNameValuePair("asktype", ask_type));
            params.add(new BasicNameValuePair("_sn", "20"));
            String url = "/ask/topic/ask_replys";
            _string = baseRequest.getSignRequest(params, url);

            PublicUtils.saveCache(_type, _string, _pn);
        }
        return _string;
    }

    ;

    // 私信已读
    public String postDoReadLetter(String dialog_uid) throws Exception {
        // Marks a private-message dialog as read by posting the other user's id.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("dialog_uid", dialog_uid));
        String url = "/my/letter/_read";
        return baseRequest.postSignRequest(params, url);
    }

    ;

    //话题点赞
    public String postZan(String topic_id) throws IOException, TimeoutException {
        // Posts the topic id to "/bbs/topic/_up_topic"; nothing is cached or updated locally.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("topic_id", topic_id));
        String url = "/bbs/topic/_up_topic";
        return baseRequest.postSignRequest(params, url);
    }


    /**
     * 已读请求
     *
     * @param notice_id
     * @return
     */
    public String postNoticeRead(String notice_id, String item_type) throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        // notice_id is left out when it is null or empty, while item_type is always added, even
        // when null.
        if (notice_id != null && !notice_id.equals("")) {
            params.add(new BasicNameValuePair("notice_id", notice_id));
        }
        params.add(new BasicNameValuePair("item_type", item_type));
        String url = "/my/notice/_read";

        return baseRequest.postSignRequest(params, url);
    }

    ;

    // 设置最佳答案
    public String getAcceptResult(String post_id) throws IOException, TimeoutException, HttpException {
        // Posts, despite the get prefix, and returns the raw response of the accept call.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        params.add(new BasicNameValuePair("post_id", post_id));

        String url = "/ask/other/_accept_post";
        String acceptResult = baseRequest.postSignRequest(params, url);

        return acceptResult;
    }


    ;
    //保存草稿
    public String postTopicDraft(String cate_id, String topic_title_ss, String topic_id, ArrayList<ImageTextBean> data) throws Exception {
        // Encodes the blocks as uploadTopicDetail does, numbering datas from 1, but sends text
        // content as given, without Html.fromHtml, so markup is kept. topic_id is sent only when
        // it is non-null.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("cate_id", cate_id));
        params.add(new BasicNameValuePair("topic_title_ss", topic_title_ss));
        if (topic_id != null) {
            params.add(new BasicNameValuePair("topic_id", topic_id));
        }
        int i = 0;
        for (ImageTextBean bean : data) {
            i++;
            if (bean.getType() == 2) {
                params.add(new BasicNameValuePair("datas[" + i + "]", "type:" + bean.getType() + ",res_id:" + bean.getId()));
            } else {
                params.add(new BasicNameValuePair("datas[" + i + "]", "type:" + bean.getType() + ",content:" + bean.getContent()));
            }
        }
        String url = "/bbs/topic/_draft_topic";
        return baseRequest.postSignRequest(params, url);
    }


    /**
     * Fetches a draft page without a _sz field, so the page size is whatever the server uses by
     * default; the result is not cached.
     */
    public String getMyDrafts(String _pn) throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("_pn", _pn));
        String url = "/my/bbs/topic/my_draft";
        return baseRequest.getSignRequest(params, url);
    }

    ;

    public String postNetTopic(String topic_id) throws Exception {
        // Posts only the topic id with the public fields to "/bbs/topic/_publishtopic".
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("topic_id", topic_id));
        String url = "/bbs/topic/_publishtopic";
        return baseRequest.postSignRequest(params, url);
    }

    /**
     * 草稿详情
     *
     * @param topic_id
     * @return
     * @throws IOException
     * @throws TimeoutException
     * @throws HttpException
     */
    public String draftRequest(String topic_id) throws IOException, TimeoutException, HttpException {
        // Fetches one draft by topic id; unlike topicRequest, nothing is cached.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("topic_id", topic_id));
        String url = "/bbs/topic/draft";
        String replies = baseRequest.getSignRequest(params, url);
        return replies;
    }


    /**
     * 头像上传
     *
     * @param imageUrl
     * @return
     * @throws Exception
     */
    public String imagePostRequest(String imageUrl) throws Exception {
        // The argument is sent only as the avatar field value. The uploaded file is always
        // IMAGE_SD_CACHE_PATH plus "photo.jpg", so the image must be written there before this
        // call.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("avatar", imageUrl));
        String url = "/my/account/_avatar";
        return baseRequest.uploadFile(url, IApplication.IMAGE_SD_CACHE_PATH + "photo.jpg", params, null, "cachephoto.jpg");
    }

    ;

    public String bgPostRequest(String imageUrl) throws Exception {
        // Same as imagePostRequest, but uploads "bg.jpg" from the cache path under the name
        // "cachebg.jpg" and sends the argument as ubg.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        params.add(new BasicNameValuePair("ubg", imageUrl));
        String url = "/my/account/_bgImg";
        return baseRequest.uploadFile(url, IApplication.IMAGE_SD_CACHE_PATH + "bg.jpg", params, null, "cachebg.jpg");
    }

    ;

    // 用户第三方登录
    public String thirdLogin() throws IOException, TimeoutException, HttpException {
        // Sends only the public fields; any third-party credentials must already be in
        // preferences, since nothing else is added.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        return baseRequest.getSignRequest(params, url_third_login);
    }

    // 更新第三方用户信息
    public String updateThirdUserRequest(String access_token, String email, String user_name, String user_mark_name, String from) throws IOException, TimeoutException, HttpException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);

        // access_token is appended after addPublicParam, so when a token is stored the list holds
        // two access_token entries, the stored one first and this argument second.
        params.add(new BasicNameValuePair("access_token", access_token));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("user_name", user_name));
        params.add(new BasicNameValuePair("user_mark_name", user_mark_name));
        params.add(new BasicNameValuePair("from", from));

        return baseRequest.postSignRequest(params, url_account_updatethirduser);
    }

    // 绑定online账户
    public String bindOnlineUserRequest(String access_token, String user_name, String psw, String from) throws IOException, TimeoutException, HttpException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addPublicParam(params);
        // As in updateThirdUserRequest, this access_token follows any stored token added by
        // addPublicParam, and the password is posted under the field name psw.
        params.add(new BasicNameValuePair("access_token", access_token));
        params.add(new BasicNameValuePair("user_name", user_name));
        params.add(new BasicNameValuePair("psw", psw));
        params.add(new BasicNameValuePair("from", from));
        return baseRequest.postSignRequest(params, url_account_bingdonlineuser);
    }

}
