package com.obrabex.libs.carins.module.carInsurance.info;

import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarSmartEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The insurance session of the flow (created from the car info, queried by the later screens).
 * One per process; clear drops it when the flow ends.
 */
public class PlanSessionManager {

    private static PlanSessionManager instance;

    public static synchronized PlanSessionManager getInstance() {
        if (instance == null) {
            instance = new PlanSessionManager();
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }

    public interface CreateCallback {
        void onCreated(boolean isSuccess, CarInfoEntity wrappedEntity);
    }

    /** What the registry knows of the car (and its owner), from the last car or owner query. */
    private CarSmartEntity smartEntity;
    /** The models the service offers for the car, from the last answer that named any. */
    private List<CarType> carTypeList;
    /** The brands to pick the model by hand from, when no model matched. */
    private ArrayList<String> brandList;
    private boolean smartQueryEnabled;

    /**
     * Drops what earlier queries brought.
     */
    public void reset() {
        smartEntity = null;
        carTypeList = null;
        brandList = null;
    }

    /**
     * The session answer carries its id; the entity comes back with it.
     */
    public void createSession(final CarInfoEntity entity, final CreateCallback callback) {
        ApiRequest.create("/mobile/v1/insurance/session/create.sgi", new ApiRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                update(data);
                callback.onCreated(true, entity.copyAndSetSessionId(data.optString("sessionId")));
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onCreated(false, entity);
            }
        }).addParam("address", entity.getAddress())
                .addParam("addressCode", entity.getAddressCode())
                .addParam("plateNo", entity.getCarDriverNum())
                .addParam("hasPlate", entity.hasCarDriveNum() ? "1" : "0")
                .addParam("phone", entity.getDriverPhone())
                .send();
    }

    /**
     * Asks the registry for the car of the plate (and, with an ID number, whether that ID is its
     * owner's). A car found becomes the smart entity; none found drops the earlier one.
     */
    public void queryCarInfo(String sessionId, String carDriverNum, String driverId,
            final ObrabexCallbackAdapter<String> callback) {
        ApiRequest.create("/mobile/v1/insurance/vehicle/query.sgi", new RegionApi.SessionReply(callback) {
            @Override
            public void onFail(int code, String msg) {
                smartEntity = null;
                super.onFail(code, msg);
            }
        }).addParam("sessionId", sessionId == null ? "" : sessionId)
                .addParam("plateNo", carDriverNum)
                .addParam("ownerIdcard", driverId == null ? "" : driverId)
                .send();
    }

    public void queryDriver(String sessionId, String carDriverNum, String driverId,
            ObrabexCallbackAdapter<String> callback) {
        queryCarInfo(sessionId, carDriverNum, driverId, callback);
    }

    public CarSmartEntity getSmartEntity() {
        return smartEntity;
    }

    public List<CarType> getCarTypeList() {
        return carTypeList;
    }

    ArrayList<String> getBrandList() {
        return brandList;
    }

    public boolean isSmartQueryEnabled() {
        return smartQueryEnabled;
    }

    /**
     * Keeps what a session answer brings; what it leaves out stays as it was.
     */
    void update(JSONObject data) {
        JSONObject vehicle = data.optJSONObject("vehicle");
        if (vehicle != null) {
            smartEntity = new CarSmartEntity(vehicle.optString("modelName"), vehicle.optString("vin"),
                    vehicle.optString("engineNo"), parseDate(vehicle.optString("registerDate")),
                    vehicle.optString("ownerIdcard"), vehicle.optString("ownerName"));
        }
        if (data.has("carTypes")) {
            carTypeList = parseCarTypes(data.optJSONArray("carTypes"));
        }
        if (data.has("brands")) {
            JSONArray brands = data.optJSONArray("brands");
            brandList = new ArrayList<String>();
            for (int i = 0; brands != null && i < brands.length(); i++) {
                brandList.add(brands.optString(i));
            }
        }
        if (data.has("smartQuery")) {
            smartQueryEnabled = data.optBoolean("smartQuery");
        }
    }

    /** The service's models: title, modelId and newCarPrice (yuan). */
    public static List<CarType> parseCarTypes(JSONArray array) {
        List<CarType> list = new ArrayList<CarType>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            list.add(new CarType(item.optString("title"), item.optString("modelId"), item.optLong("newCarPrice")));
        }
        return list;
    }

    private static java.util.Date parseDate(String text) {
        try {
            return DateUtils.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
