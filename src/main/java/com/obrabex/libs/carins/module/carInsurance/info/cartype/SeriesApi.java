package com.obrabex.libs.carins.module.carInsurance.info.cartype;

import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.module.carInsurance.info.ObrabexCallbackAdapter;
import com.obrabex.libs.carins.module.carInsurance.info.PlanSessionManager;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The car model library of the insurance service, by hand: a brand's series, a series' engine
 * volumes, then the models of one volume (all the series' models for an empty volume).
 */
public class SeriesApi {

    public static void querySeries(String brand, ObrabexCallbackAdapter<ArrayList<String>> callback) {
        ApiRequest.create("/mobile/v1/insurance/vehicle/get_series.sgi", new ListReply(callback, "series"))
                .addParam("brand", brand).send();
    }

    public static void queryOutputVolumes(String brand, String series,
            ObrabexCallbackAdapter<ArrayList<String>> callback) {
        ApiRequest.create("/mobile/v1/insurance/vehicle/get_volumes.sgi", new ListReply(callback, "volumes"))
                .addParam("brand", brand).addParam("series", series).send();
    }

    public static void queryCarModels(String brand, String series, String volume,
            final ObrabexCallbackAdapter<List<CarType>> callback) {
        ApiRequest.create("/mobile/v1/insurance/vehicle/get_models.sgi", new ApiRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(200, PlanSessionManager.parseCarTypes(data.optJSONArray("carTypes")));
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code == ApiRequest.ERROR_NETWORK ? 0 : 200, String.valueOf(code), msg);
            }
        }).addParam("brand", brand).addParam("series", series).addParam("volume", volume).send();
    }

    private static class ListReply implements ApiRequest.Callback {
        private final ObrabexCallbackAdapter<ArrayList<String>> callback;
        private final String key;

        ListReply(ObrabexCallbackAdapter<ArrayList<String>> callback, String key) {
            this.callback = callback;
            this.key = key;
        }

        @Override
        public void onSuccess(JSONObject data) {
            ArrayList<String> list = new ArrayList<String>();
            JSONArray array = data.optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.optString(i));
            }
            callback.onSuccess(200, list);
        }

        @Override
        public void onFail(int code, String msg) {
            callback.onFail(code == ApiRequest.ERROR_NETWORK ? 0 : 200, String.valueOf(code), msg);
        }
    }
}
