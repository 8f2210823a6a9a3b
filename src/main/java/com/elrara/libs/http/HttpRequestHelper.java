/*
 * Runs one network request on a new background thread, turns the JSON reply into a success value
 * or an integer error code, and delivers the result to a Callback on the thread that built the
 * helper. startGetting starts a worker that calls GmqHttpUtil.post and then parserMsg. parserMsg
 * runs Callback.doParse on that worker and posts a message whose what field encodes the outcome.
 * The handler then maps that message to onSuccess or onError.
 */
package com.elrara.libs.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elrara.libs.util.Alog;
import com.elrara.libs.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HttpRequestHelper {

    private Callback callback;
    private Context context;

    /**
     * Created with the Looper of the constructing thread, so that thread must have one, and
     * onSuccess and onError run there rather than on the worker.
     */
    private final Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Outcome codes map as follows: -1 is success, -2 (no reply) gives onError(-1), -3
            // passes the reply's own ret, -4 (unreadable reply) gives onError(-2), and -5 (doParse
            // threw) gives onError(-3).
            switch (msg.what) {
                case -1:
                    if(callback != null)
                        callback.onSuccess(msg.obj);
                    break;
                case -2:
                    Alog.logConnect("connect failed");
                    if(callback != null)
                        callback.onError(-1);
                    break;
                case -3:
                    Alog.logConnect("ret error : ret = "+msg.arg1);
                    if(callback != null)
                        callback.onError(msg.arg1);
                    break;
                case -4:
                    Alog.logConnect("back message to json error");
                    if(callback != null)
                        callback.onError(-2);
                    break;
                case -5:
                    Alog.loge("解析失败，请联系Jordan");
                    Alog.logConnect("doParse error");
                    if(callback != null)
                        callback.onError(-3);
                    break;
            }
        }
    };

    public HttpRequestHelper(Context context, Callback callback){
        // Holds the application context rather than the one passed in, because the worker thread
        // keeps it reachable until the request ends.
        this.context = context.getApplicationContext();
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
        // A null or empty reply counts as a connection failure and ends as onError(-1).
        if(returnMsg == null || returnMsg.equals("")){
            handler.sendEmptyMessage(-2);
            return;
        }

        try {
            JSONObject object = new JSONObject(returnMsg);
            // A reply with no integer "ret" throws JSONException here and ends as onError(-2). For
            // example, {"ret":5} takes the else branch and the caller gets onError(5).
            int ret = object.getInt("ret");
            if(ret == 0){
                Object data = null;
                if(callback != null)
                    try {
                        // Runs on the worker thread, not the handler's. Any exception returns
                        // before a success message is sent. With a null callback, data stays null
                        // and success is still posted.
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

    public interface Callback{
        public Object doParse(JSONObject object) throws JSONException;
        public void onSuccess(Object data);
        public void onError(int errorNo);
    }
}
