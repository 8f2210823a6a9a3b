/*
 * Static request builders on ApiRequest: each names an endpoint, adds form parameters, sends, and
 * answers through a callback. The session endpoints share SessionReply, which merges each
 * successful answer into PlanSessionManager before passing the JSON text on. So toNextStep already
 * sees fresh candidates when the screen reacts. The photo calls encode the file to Base64 on the
 * calling thread. If the file cannot be read, they fail locally and send no request.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.common.utils.FileUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.buy.InsuranceInfoLoader;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The insurance service's region config, the car and owner submissions of the session and the
 * licence and ID photos it reads. What a session answer carries (registry data, model
 * candidates, brands) is kept by PlanSessionManager.
 */
public class RegionApi {

    public interface Callback {
        void onResult(RegionApiEntity entity);
    }

    /**
     * The callback always gets an entity; without an answer its logo is empty (insuring closed).
     */
    public static void request(final Callback callback) {
        ApiRequest.create("/mobile/v1/insurance/region/get_config.sgi", new ApiRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Only logoUrl is read from the answer; the rest of the config is ignored.
                callback.onResult(new RegionApiEntity(data));
            }

            @Override
            public void onFail(int code, String msg) {
                // The failure code and message are dropped, so callers cannot tell a failed
                // request from a region without a logo.
                callback.onResult(new RegionApiEntity(null));
            }
        }).send();
    }

    /** The insurers serving a city (the plan screen's region check). */
    public interface CompaniesCallback {
        void onResult(List<CarCompanySelectEntity> companies);

        void onFail(int code, String msg);
    }

    public static void requestCompanies(String addressCode, final CompaniesCallback callback) {
        ApiRequest.create("/mobile/v4/insurance/vehicle/get_providers.sgi", new ApiRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Each provider goes through InsuranceInfoLoader.parseCompany. A missing
                // providerList gives an empty list, not a failure.
                List<CarCompanySelectEntity> companies = new ArrayList<CarCompanySelectEntity>();
                JSONArray providers = data.optJSONArray("providerList");
                try {
                    // One malformed entry fails the whole list with ERROR_PARSE, and onResult is
                    // then never called.
                    for (int i = 0; providers != null && i < providers.length(); i++) {
                        companies.add(InsuranceInfoLoader.parseCompany(providers.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    callback.onFail(ApiRequest.ERROR_PARSE, "数据解析失败");
                    return;
                }
                callback.onResult(companies);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        }).addParam("addressCode", addressCode).send();
    }

    /**
     * The owner step: plate, owner name and ID, transfer and its date.
     */
    public static void submitCarInfo(CarInfoEntity carInfo, ObrabexCallbackAdapter<String> callback) {
        // A null transfer date is sent as an empty string. A set date is sent even when the
        // transfer flag is 0.
        String transferDate = carInfo.getTransferDate() == null ? "" : DateUtils.formatDate(carInfo.getTransferDate());
        // The reply goes through SessionReply, so any vehicle, carTypes or brands in the answer
        // land in the session.
        ApiRequest.create("/mobile/v1/insurance/vehicle/submit_owner.sgi", new SessionReply(callback))
                .addParam("sessionId", carInfo.getSessionId())
                .addParam("plateNo", carInfo.getCarDriverNum())
                .addParam("ownerName", carInfo.getDriverName())
                .addParam("ownerIdcard", carInfo.getDriverId())
                .addParam("transfer", carInfo.isTransfer() ? "1" : "0")
                .addParam("transferDate", transferDate)
                .send();
    }

    /**
     * The detail step: the model name and VIN; the answer brings the models matching the name.
     */
    public static void submitCarInfo(String sessionId, String carTypeName, String carNum,
            ObrabexCallbackAdapter<String> callback) {
        // Models in the answer's carTypes replace the session's candidate list, and toNextStep
        // then offers them.
        ApiRequest.create("/mobile/v1/insurance/vehicle/submit_detail.sgi", new SessionReply(callback))
                .addParam("sessionId", sessionId)
                .addParam("modelName", carTypeName)
                .addParam("vin", carNum)
                .send();
    }

    /** The ID card photo, read as the owner's name and ID. */
    public static void uploadPhoto(File file, ObrabexCallbackAdapter<String> callback) {
        sendPhoto("/mobile/v1/insurance/ocr/idcard.sgi", file, callback);
    }

    /** The driving licence photo, read as model, VIN, engine number and registration date. */
    public static void recognizeLicense(File file, ObrabexCallbackAdapter<String> callback) {
        sendPhoto("/mobile/v1/insurance/ocr/license.sgi", file, callback);
    }

    /**
     * Shared by both photo reads; the Base64 text is the only parameter, and no sessionId goes
     * with it.
     */
    private static void sendPhoto(String path, File file, ObrabexCallbackAdapter<String> callback) {
        String image;
        try {
            // The whole file is read and encoded here, on the caller's thread, before any request
            // is made.
            image = FileUtils.toBase64(file);
        } catch (IOException e) {
            // A read failure never reaches the network. It reports status 0 with ERROR_NETWORK as
            // the code text, the same pair SessionReply forwards when no answer came, so callers
            // handle both alike.
            callback.onFail(0, String.valueOf(ApiRequest.ERROR_NETWORK), "图片读取失败");
            return;
        }
        ApiRequest.create(path, new SessionReply(callback)).addParam("image", image).send();
    }

    /**
     * Keeps what the answer brings for the session, then hands its data on as JSON text. The
     * status is 200 for any answer of the service, 0 when none came.
     */
    static class SessionReply implements ApiRequest.Callback {
        private final ObrabexCallbackAdapter<String> callback;

        SessionReply(ObrabexCallbackAdapter<String> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject data) {
            // This runs even when the callback is null, so a call made without a callback still
            // updates the session. It runs before the callback, so the handler reads the merged
            // state.
            PlanSessionManager.getInstance().update(data);
            if (callback != null) {
                callback.onSuccess(200, data.toString());
            }
        }

        @Override
        public void onFail(int code, String msg) {
            if (callback != null) {
                // Example: ERROR_NETWORK gives status 0; any other code gives status 200 with that
                // code as text.
                callback.onFail(code == ApiRequest.ERROR_NETWORK ? 0 : 200, String.valueOf(code), msg);
            }
        }
    }
}
