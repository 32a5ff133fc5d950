// Stand-in for the WeChat SDK's message: a description and the shared object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
        boolean checkArgs();
    }

    public String description;
    public IMediaObject mediaObject;
}
