/*
 * Stand-in for the WeChat Open SDK's IWXAPI (com.tencent.mm.sdk.openapi), written for this build
 * from the project's callers; not the vendor's code. Only the members the project calls.
 * Instances come from WXAPIFactory.createWXAPI, which records what is sent and opens no other app.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
