/*
 * Stand-in for the WeChat Open SDK's WXWebpageObject (com.tencent.mm.sdk.openapi), written for
 * this build from the project's callers; not the vendor's code. Only the members the project uses.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	/** The link the shared card opens. */
	public String webpageUrl;
}
