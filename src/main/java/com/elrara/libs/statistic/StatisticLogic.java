/*
 * Reports device activity to the server at most about once a day for each of two kinds, app opened
 * and app not opened. All work is skipped when the network is down. Each kind keeps its own
 * last-success timestamp in StatisticPreferenceManager, and the callbacks update it only on
 * success, so a failed report is retried on the next call. The opened kind also clears the
 * first-entry flag once a report succeeds.
 */
package com.elrara.libs.statistic;

import android.content.Context;

import com.elrara.libs.http.HttpRequestHelper;
import com.elrara.libs.util.GmqUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计模块代理类
 */
public class StatisticLogic {

    public StatisticLogic() {
    }

    public void postDeviceIdNotOpenApp(Context context) {
        if (!NetUtil.isConnected(context)) {
            return;
        }
        // This is a boxed Long, so comparing it with 0 unboxes it. A value of 0 means no report
        // has ever succeeded.
        Long lastTime = StatisticPreferenceManager.getPostTimeNotOpenApp(context);
        Long currentTime = System.currentTimeMillis();
        // GmqUtil.getDaysBetween decides whether a day has passed between the two millisecond
        // times.
        if (lastTime == 0 || GmqUtil.getDaysBetween(lastTime, currentTime) >= 1) {
            // The request start time is handed to the callback and stored only on success.
            CallBackOfPostDeviceIdNotOpenApp callback = new CallBackOfPostDeviceIdNotOpenApp(context, currentTime);
            StatisticModel.postDeviceId(context, callback);
        }
    }

    public void postDeviceIdOpenApp(Context context) {
        if (!NetUtil.isConnected(context)) {
            return;
        }
        long lastTime = StatisticPreferenceManager.getPostTimeOpenApp(context);
        long currentTime = System.currentTimeMillis();

        if (lastTime == 0 || GmqUtil.getDaysBetween(lastTime, currentTime) >= 1) {
            CallBackOfPostDeviceIdOpenApp callback = new CallBackOfPostDeviceIdOpenApp(context);
            String isFirst;
            // "1" is sent until the first opened report succeeds, because the flag defaults to
            // true.
            if (StatisticPreferenceManager.getIsFirstEnterApp(context)) {
                isFirst = "1";
            } else {
                isFirst = "0";
            }
            StatisticModel.postDeviceId(context, isFirst, callback);
        }
    }

    /**
     * Completion handler for the opened report. Unlike the other handler, it stores the time the
     * response arrived, not the time of the request.
     */
    private class CallBackOfPostDeviceIdOpenApp implements HttpRequestHelper.Callback {


        private Context mContext;

        public CallBackOfPostDeviceIdOpenApp(Context context) {
            mContext = context;
        }

        @Override
        public void onSuccess(Object response) {
            SwitchLogger.d("StatisticLogic", "post deviceId open app success");
            StatisticPreferenceManager.setIsFirstEnterApp(mContext, false);
            StatisticPreferenceManager.setPostTimeOpenApp(mContext, System.currentTimeMillis());
        }

        @Override
        public void onError(int ret) {
            SwitchLogger.e("StatisticLogic", "post deviceId open app fail ret = " + ret);
        }

        /**
         * The response body is not read; the preference updates depend only on the call
         * succeeding.
         */
        @Override
        public Object doParse(JSONObject jobj) throws JSONException {
            return null;
        }
    }

    /**
     * Completion handler for the not-opened report; an error leaves the stored time unchanged.
     */
    private class CallBackOfPostDeviceIdNotOpenApp implements HttpRequestHelper.Callback {

        private Context mContext;
        private long currentTime;

        public CallBackOfPostDeviceIdNotOpenApp(Context context, long time) {
            mContext = context;
            currentTime = time;
        }

        @Override
        public void onSuccess(Object response) {
            SwitchLogger.d("StatisticLogic", "post deviceId not open app success");
            StatisticPreferenceManager.setPostTimeNotOpenApp(mContext, currentTime);
        }

        @Override
        public void onError(int ret) {
            SwitchLogger.e("StatisticLogic", "post deviceId not open app fail ret = " + ret);
        }

        @Override
        public Object doParse(JSONObject jobj) throws JSONException {
            return null;
        }
    }


}
