/*
 * Sends one API call. Params are collected with addParam, and send posts them on a new thread
 * through NetUtil. The answer comes back to the main looper, where deliver turns it into onSuccess
 * or onFail. Each object is meant for a single send, since its params map is read on the worker
 * thread.
 */
package com.obrabex.libs.carins.service.http.request;

import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.carins.cfg.AppConfig;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One POST of form params to AppConfig.BASE_URL + path, e.g. "/mobile/v1/my/get_order_detail.sgi".
 * The server answers {"code":0,"msg":"","data":{...}}; code 0 hands data to onSuccess, any other
 * code goes to onFail with the server's msg. The callback runs on the main thread.
 */
public class ApiRequest {

    /** No answer (no network, or not HTTP 200). */
    public static final int ERROR_NETWORK = -1;
    /** An answer that is not the JSON above. */
    public static final int ERROR_PARSE = -2;

    public interface Callback {
        void onSuccess(JSONObject data);

        void onFail(int code, String msg);
    }

    private final String path;
    private final Callback callback;
    /**
     * A HashMap, so a repeated key keeps its last value.
     */
    private final Map<String, String> params = new HashMap<String, String>();

    private ApiRequest(String path, Callback callback) {
        this.path = path;
        this.callback = callback;
    }

    public static ApiRequest create(String path, Callback callback) {
        return new ApiRequest(path, callback);
    }

    public ApiRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void send() {
        // Bound to the main looper, so send can be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // A null body means no answer and becomes ERROR_NETWORK in deliver.
                final String body = NetUtil.httpPost(AppConfig.BASE_URL + path, params, null, 1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(body);
                    }
                });
            }
        }.start();
    }

    private void deliver(String body) {
        // Failures reach the callback as onFail and are never thrown.
        if (body == null) {
            callback.onFail(ERROR_NETWORK, "网络加载失败");
            return;
        }
        JSONObject reply;
        try {
            reply = new JSONObject(body);
        } catch (JSONException e) {
            // E.g. an HTML error page ends here with ERROR_PARSE.
            callback.onFail(ERROR_PARSE, "数据解析失败");
            return;
        }
        // An answer without "code" counts as a parse error, so onSuccess runs only for an explicit
        // 0.
        int code = reply.optInt("code", ERROR_PARSE);
        if (code == 0) {
            JSONObject data = reply.optJSONObject("data");
            // A missing "data" becomes an empty object, so onSuccess never gets null.
            callback.onSuccess(data == null ? new JSONObject() : data);
        } else {
            // The server's code and msg go through unchanged, e.g. {"code":3,"msg":"x"} gives
            // onFail(3, "x").
            callback.onFail(code, reply.optString("msg"));
        }
    }
}
