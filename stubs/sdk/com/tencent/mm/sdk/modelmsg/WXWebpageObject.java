// Stand-in for the WeChat Open SDK's WXWebpageObject (a shared link).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
