// Stand-in for the WeChat SDK's request base.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    /** The caller's id for this request. */
    public String transaction;

    /** Whether the request carries what WeChat needs to act on it. */
    public abstract boolean checkArgs();
}
