// Stand-in for the WeChat SDK's API factory: no WeChat here, so requests stop at a local handle.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // All arguments are ignored; unlike the SDK's handle, this one never reaches WeChat.
        return new LocalApi();
    }

    /** Takes a request when the app is registered and the request is complete; keeps the last one. */
    public static class LocalApi implements IWXAPI {

        private boolean registered;
        private BaseReq lastReq;

        @Override
        public boolean registerApp(String appId) {
            registered = !TextUtils.isEmpty(appId);
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || req == null || !req.checkArgs()) return false;
            lastReq = req;
            return true;
        }

        /** The last request taken, or null. */
        public BaseReq getLastReq() {
            return lastReq;
        }
    }
}
