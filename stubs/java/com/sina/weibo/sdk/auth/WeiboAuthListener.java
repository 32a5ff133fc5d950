// Stand-in for the Weibo SDK's sign-in callback.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** The grant: "access_token", "expires_in" (seconds, as text) and "uid". */
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
