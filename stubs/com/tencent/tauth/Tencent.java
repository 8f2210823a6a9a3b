/*
 * Stand-in for the QQ Connect SDK's Tencent entry class (com.tencent.tauth), written for this
 * build from the project's callers; not the vendor's code. Only the members the project calls.
 * shareToQQ opens no QQ app: it records the share parameters in sharedToQq (readable by a run or
 * a test; keys in com.tencent.connect.share.QQShare), then, as the SDK does once a share is
 * handed over, reports onComplete on the main thread with a JSON result {"ret":0}.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
	/** Parameters of each shareToQQ call, in call order (copies). */
	public static final List<Bundle> sharedToQq = new ArrayList<Bundle>();

	private Tencent() {
	}

	/**
	 * appId and context are ignored and each call gives a new instance; the SDK's instance is
	 * bound to the app id.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		sharedToQq.add(new Bundle(params));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject result = new JSONObject();
				try {
					result.put("ret", 0);
				} catch (JSONException e) {
					// not reached: the key is not null
				}
				listener.onComplete(result);
			}
		});
	}
}
