/*
 * Builds the parameter map for each analytics event and sends every event through report, which
 * adds the stored source under "from". The source is a static field, so it is attached to events
 * reported after setSource and before clear. Null values are left out of the maps, so an event
 * with a missing phone is still sent, just without that key.
 */
package com.obrabex.libs.carins.module.carInsurance;

import android.app.Activity;

import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The module's analytics events, reported through Umeng. Every event carries the source the host
 * passed to CarInsuranceEntranceActivity.start ("from") while the flow is open.
 */
public class CarInsuranceActions {

    /**
     * Shared by every report call until clear runs; while it is null, events carry no "from".
     */
    private static String source;

    public static void setSource(String from) {
        source = from;
    }

    public static void clear() {
        source = null;
    }

    /**
     * Same as reportEvent with params.
     */
    public static void onEvent(Activity activity, String event, HashMap<String, String> params) {
        report(activity, event, params);
    }

    public static void reportEvent(Activity activity, String event) {
        report(activity, event, null);
    }

    public static void reportEvent(Activity activity, String event, HashMap<String, String> params) {
        report(activity, event, params);
    }

    public static void reportPageView(Activity activity, String pageView) {
        report(activity, pageView, null);
    }

    /**
     * Sends pageView as the event name, with the phone as its only parameter.
     */
    public static void reportPageView(Activity activity, String pageView, String phone) {
        reportPhone(activity, pageView, phone);
    }

    public static void reportPhone(Activity activity, String event, String phone) {
        report(activity, event, params("phone", phone));
    }

    /**
     * For example, a null phone leaves only address_code and car_driver_num in the event.
     */
    public static void reportSave(Activity activity, String addressCode, String phone, String carDriverNum) {
        report(activity, "click_car_base_info_save",
                params("address_code", addressCode, "phone", phone, "car_driver_num", carDriverNum));
    }

    public static void reportDraft(Activity activity, String carNum, String phone) {
        // carNum here is sent under the key car_driver_num.
        report(activity, "car_base_info_draft", params("car_driver_num", carNum, "phone", phone));
    }

    /**
     * region is the RegionApi answer the insure went on with; extra adds params (may be null).
     */
    public static void reportInsure(Activity activity, CarInfoEntity carInfo, Object region, Map<String, String> extra) {
        // extra is merged after the car's fields, so a key in extra such as phone overrides the
        // car's value.
        HashMap<String, String> params = params("address_code", carInfo.getAddressCode(),
                "car_driver_num", carInfo.getCarDriverNum(), "phone", carInfo.getDriverPhone());
        if (extra != null) {
            params.putAll(extra);
        }
        report(activity, "click_car_base_info_insure", params);
    }

    public static void reportDriverInfo(Activity activity, String carDriverNum, String phone, String name,
            String idCard, boolean isTransfer) {
        // isTransfer is sent as the text "true" or "false".
        report(activity, "click_car_owner_info_next", params("car_driver_num", carDriverNum, "phone", phone,
                "name", name, "id_card", idCard, "transfer", String.valueOf(isTransfer)));
    }

    public static void reportCarInfo(Activity activity, String carDriverNum, String phone, String carTypeName,
            String carNum, String engineNum, String registerDate, String sessionId) {
        // carNum is sent under the key vin, next to the plate in car_driver_num.
        report(activity, "click_car_detail_info_next", params("car_driver_num", carDriverNum, "phone", phone,
                "car_type", carTypeName, "vin", carNum, "engine_num", engineNum, "register_date", registerDate,
                "session_id", sessionId));
    }

    public static void reportCarType(Activity activity, String carDriverNum, String phone, CarType carType) {
        // carType must not be null, because its name and code are read here.
        report(activity, "click_car_model_select", params("car_driver_num", carDriverNum, "phone", phone,
                "car_type", carType.getName(), "car_type_code", carType.getCode()));
    }

    public static void onPopularPlanSelected(Activity activity, String carDriverNum, String phone) {
        report(activity, "click_plan_popular", params("car_driver_num", carDriverNum, "phone", phone));
    }

    public static void onFullPlanSelected(Activity activity, String carDriverNum, String phone) {
        report(activity, "click_plan_full", params("car_driver_num", carDriverNum, "phone", phone));
    }

    public static void onSavingPlanSelected(Activity activity, String carDriverNum, String phone) {
        report(activity, "click_plan_saving", params("car_driver_num", carDriverNum, "phone", phone));
    }

    /**
     * errorCode 0 is a quote of that price; any other code is the insurer's refusal.
     */
    public static void reportQuote(Activity activity, String plateNo, String phone, String companyId,
            int errorCode, long price, String sessionId) {
        // Numbers are sent as text; a quote with error code 0 and price 950 sends "0" and "950".
        report(activity, "car_company_quote", params("car_driver_num", plateNo, "phone", phone,
                "company_id", companyId, "error_code", String.valueOf(errorCode), "price", String.valueOf(price),
                "session_id", sessionId));
    }

    public static void report(Activity activity, String event, Map<String, String> params) {
        // A new map is built, so adding "from" never changes the caller's map.
        HashMap<String, String> all = new HashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        // Put after params are copied, so the source wins over a "from" key in params.
        if (source != null) {
            all.put("from", source);
        }
        MobclickAgent.onEvent(activity, event, all);
    }

    private static HashMap<String, String> params(String... keyValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        // keyValues must alternate key and value with an even count; an odd count makes the last
        // key read past the end of the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            // A null value skips its key, so params("phone", null) gives an empty map.
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return params;
    }
}
