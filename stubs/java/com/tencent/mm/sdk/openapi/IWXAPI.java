// Stand-in for the WeChat SDK's API handle.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands the request to WeChat; false when it is not sent. */
    boolean sendReq(BaseReq req);
}
