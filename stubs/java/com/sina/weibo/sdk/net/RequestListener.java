// Stand-in for the Weibo SDK's request callback.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    /** The response body, JSON. */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
