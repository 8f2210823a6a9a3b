/*
 * Stand-in for the WeChat Open SDK's SendMessageToWX (com.tencent.mm.sdk.openapi), written for
 * this build from the project's callers; not the vendor's code. Only the members the project uses.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	/** A message to send to a WeChat friend (WXSceneSession) or to Moments (WXSceneTimeline). */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
