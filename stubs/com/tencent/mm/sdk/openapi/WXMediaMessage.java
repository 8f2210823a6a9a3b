/*
 * Stand-in for the WeChat Open SDK's WXMediaMessage (com.tencent.mm.sdk.openapi), written for this
 * build from the project's callers; not the vendor's code. Only the members the project uses.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/** What the message carries (e.g. a WXWebpageObject). */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** Thumbnail image bytes; null for none. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
