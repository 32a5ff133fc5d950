// Stand-in for the Weibo SDK's sign-in: no Weibo service here, so every sign-in is granted at once.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class WeiboAuth {

    private final String appKey;

    /**
     * The context, redirect URL and scope are ignored here, though the SDK's sign-in page needs
     * them.
     */
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    /** Grants a fresh token for one day to a fixed local user, or fails when there is no app key. */
    public void anthorize(WeiboAuthListener listener) {
        if (TextUtils.isEmpty(appKey)) {
            listener.onWeiboException(new WeiboException("app key missing"));
            return;
        }
        Bundle grant = new Bundle();
        grant.putString("access_token", UUID.randomUUID().toString());
        grant.putString("expires_in", "86400");
        grant.putString("uid", "1");
        listener.onComplete(grant);
    }
}
