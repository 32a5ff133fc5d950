// Stand-in for the WeChat SDK's share request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.openapi.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0, WXSceneTimeline = 1;

        public WXMediaMessage message;
        /** WXSceneSession (a chat) or WXSceneTimeline (the moments feed). */
        public int scene;

        @Override
        public boolean checkArgs() {
            // No message size limits are checked, unlike the SDK.
            return message != null && message.mediaObject != null && message.mediaObject.checkArgs();
        }
    }
}
