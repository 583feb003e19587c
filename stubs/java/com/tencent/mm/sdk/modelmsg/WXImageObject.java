/*
 * Stand-in for the WeChat open SDK: called members only. WeChat is never installed: the API says
 * so, and no request is sent.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
