// Stand-in for the Weibo SDK's statuses API: no Weibo service here, so a post is answered locally.
package com.sina.weibo.sdk.openapi;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {

    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /**
     * Posts a status: answers with the new status as the service would, {"created_at", "id",
     * "text"} and "geo" when lat and lon are given, or fails on an empty text or an invalid token.
     */
    public void update(String content, String lat, String lon, RequestListener listener) {
        // The listener is called before update returns, unlike the SDK, which sends the post over
        // HTTP and answers asynchronously.
        if (token == null || !token.isSessionValid()) {
            listener.onWeiboException(new WeiboException("access token invalid"));
        } else if (TextUtils.isEmpty(content)) {
            listener.onWeiboException(new WeiboException("status text empty"));
        } else {
            try {
                long now = System.currentTimeMillis();
                JSONObject status = new JSONObject()
                        .put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(now)))
                        .put("id", now).put("text", content);
                if (lat != null && lon != null) status.put("geo", new JSONObject().put("latitude", lat).put("longitude", lon));
                listener.onComplete(status.toString());
            } catch (JSONException e) {
                listener.onWeiboException(new WeiboException(e.getMessage()));
            }
        }
    }
}
