/*
 * Stand-in for the WeChat Open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written for this
 * build from the project's callers; not the vendor's code. Only the members the project calls.
 * The IWXAPI it hands out talks to no WeChat app: registerApp records the app id in
 * registeredAppIds and sendReq records the request in sentRequests (both readable by a run or a
 * test); no response ever comes back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** App ids passed to registerApp, in call order. */
	public static final List<String> registeredAppIds = new ArrayList<String>();
	/** Requests passed to sendReq, in call order. */
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new RecordingWXAPI();
	}

	private static class RecordingWXAPI implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			registeredAppIds.add(appId);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sentRequests.add(req);
			// Always true here, while the SDK returns false when WeChat is missing or rejects the
			// request.
			return true;
		}
	}
}
