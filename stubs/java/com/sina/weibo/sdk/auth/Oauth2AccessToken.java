// Stand-in for the Weibo SDK's access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String token, uid;
    /** When the token ends, in epoch milliseconds; 0 = unknown. */
    private long expiresTime;

    /** Reads a grant as WeiboAuthListener.onComplete passes it. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        // A null bundle gives an empty token here, unlike the SDK, which returns null.
        if (values == null) return t;
        t.token = values.getString("access_token");
        t.uid = values.getString("uid");
        try {
            t.expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "")) * 1000;
        } catch (NumberFormatException e) {
            t.expiresTime = 0;
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
