/*
 * Generic form of a one-shot background request: the worker thread fetches a reply through
 * GmqHttpUtil.post, and parserMsg classifies it. Callback.doParse converts a successful reply into
 * a typed T on that worker. A Handler then delivers onSuccess or onError on the thread that
 * constructed the helper. Unlike the untyped variant, a non-zero "ret" also hands the full parsed
 * reply to onError so the caller can read its other fields.
 */
package com.elrara.libs.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elrara.libs.util.Alog;
import com.elrara.libs.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NHttpRequestHelper<T> {

    private Callback<T> callback;
    private Context context;

    /**
     * Created with the Looper of the constructing thread, so construction must happen on a thread
     * that has one.
     */
    private final Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Maps -1 to onSuccess. It maps -2, -4 and -5 to onError with codes -1, -2 and -3 and
            // a null response, and -3 to the reply's own ret plus the reply JSON.
            switch (msg.what) {
                case -1:
                    if(callback != null)
                        callback.onSuccess((T) msg.obj);
                    break;
                case -2:
                    Alog.logConnect("connect failed");
                    if(callback != null)
                        callback.onError(-1, null);
                    break;
                case -3:
                    Alog.logConnect("ret error : ret = " + msg.arg1);
                    JSONObject response = (JSONObject)msg.obj;
                    if(callback != null)
                        callback.onError(msg.arg1, response);
                    break;
                case -4:
                    Alog.logConnect("back message to json error");
                    if(callback != null)
                        callback.onError(-2, null);
                    break;
                case -5:
                    Alog.loge("解析失败，请联系Jordan");
                    Alog.logConnect("doParse error");
                    if(callback != null)
                        callback.onError(-3, null);
                    break;
            }
        }
    };

    public NHttpRequestHelper(Context context, Callback<T> callback){
        // Stores the context exactly as given, so the worker thread keeps that context reachable
        // until the request finishes.
        this.context = context;
        this.callback = callback;
    }

    public void startGetting(final String url, final Map<String, String> params){
        Thread t = new Thread(){

            public void run(){
                String returnMsg = GmqHttpUtil.post(context, url, params);
                parserMsg(returnMsg);
            }
        };
        t.start();
    }

    private void parserMsg(String returnMsg){
        // Null or "" ends as onError(-1, null).
        if(returnMsg == null || returnMsg.equals("")){
            handler.sendEmptyMessage(-2);
            return;
        }

        try {
            JSONObject object = new JSONObject(returnMsg);
            // A missing or non-integer "ret" throws JSONException and ends as onError(-2, null).
            // For example, {"ret":7,"msg":"x"} ends as onError(7, thatObject).
            int ret = object.getInt("ret");
            if(ret == 0){
                T data = null;
                if(callback != null)
                    try {
                        // Runs on the worker thread. If it throws, the success message is skipped
                        // and the caller gets onError(-3, null).
                        data = callback.doParse(object);
                    }catch(Exception e){
                        SwitchLogger.e(e);
                        handler.sendEmptyMessage(-5);
                        return;
                    }
                Message message = new Message();
                message.what = -1;
                message.obj = data;
                handler.sendMessage(message);
            }else{
                Message message = new Message();
                message.what = -3;
                message.arg1 = ret;
                // The whole parsed reply travels with the code so onError can inspect fields
                // beyond ret.
                message.obj = object;
                handler.sendMessage(message);
            }
        } catch (JSONException e) {
            SwitchLogger.e(e);
            handler.sendEmptyMessage(-4);
        } catch (Exception e){
            SwitchLogger.e(e);
            handler.sendEmptyMessage(-4);
        }
    }

    public interface Callback<T>{
        public T doParse(JSONObject object) throws JSONException;
        public void onSuccess(T data);
        public void onError(int errorNo, JSONObject response);
    }
}
