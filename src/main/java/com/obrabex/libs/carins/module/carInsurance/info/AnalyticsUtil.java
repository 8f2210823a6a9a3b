/*
 * Static helpers shared by the info screens. Event reporting wraps MobclickAgent, with or without
 * a string map of parameters. Navigation reads the car entity passed in together with the registry
 * data and candidate lists that PlanSessionManager keeps from the last session answer. toNextStep
 * is the hub: onCarTypeSelected and the screens call it after each step, so the screen it opens
 * depends on what the earlier answers have already put into the session. Nothing is stored here;
 * each decision is made afresh at call time.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarSmartEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.module.carInsurance.info.cartype.CarTypeBrandActivity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.CarInsurancePlanActivity;
import com.obrabex.libs.carins.module.carInsurance.info.select.CarInfoSelectActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The info screens' events (through Umeng) and the flow between them: after each screen the car
 * goes to the first step it still lacks, owner, then details, then the model, then the plan.
 */
public class AnalyticsUtil {

    public static void onEvent(Activity activity, String eventId) {
        MobclickAgent.onEvent(activity, eventId);
    }

    public static void onEvent(Activity activity, String eventId, HashMap<String, String> params) {
        MobclickAgent.onEvent(activity, eventId, params);
    }

    /**
     * Forwards unchanged to the three-argument onEvent, so both names report the same event in the
     * same way.
     */
    public static void onEventWithParams(Activity activity, String eventId, HashMap<String, String> params) {
        onEvent(activity, eventId, params);
    }

    /**
     * Reports the city code and whether a plate was given; String.valueOf writes the flag as
     * "true" or "false".
     */
    public static void onEntitySaved(Activity activity, CarInfoEntity entity) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("addressCode", entity.getAddressCode());
        params.put("hasPlate", String.valueOf(entity.hasCarDriveNum()));
        onEvent(activity, "vehicle_base_info_saved", params);
    }

    /**
     * region must not be null. After a failed region request its logo is empty, so logoUrl is then
     * reported as an empty string.
     */
    public static void onInsureEvent(Activity activity, boolean isThirdParty, RegionApiEntity region) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("thirdParty", String.valueOf(isThirdParty));
        params.put("logoUrl", region.getLogoUrl());
        onEvent(activity, "vehicle_base_info_insure", params);
    }

    public static void startCarList(Activity activity, int requestCode) {
        CarInfoSelectActivity.startForResult(activity, requestCode);
    }

    public static void showCarTypeChooser(Activity activity, CarInfoEntity carInfo, List<CarType> carTypes,
            boolean isFromCarDb) {
        // isFromCarDb picks the event name and is also passed on to the chooser screen.
        onEvent(activity, isFromCarDb ? "vehicle_model_candidates_car_db" : "vehicle_model_candidates");
        CarTypeSelectedActivity.start(activity, carInfo, carTypes, isFromCarDb);
    }

    /**
     * After the event, toNextStep decides again. If carInfo already carries a model, both model
     * branches are skipped, and the plan opens once the owner and details are satisfied.
     */
    public static void onCarTypeSelected(Activity activity, CarInfoEntity carInfo) {
        onEvent(activity, "vehicle_model_selected");
        toNextStep(activity, carInfo);
    }

    /** The car goes back to the screen that asked for one (e.g. the history list to the input). */
    public static void setResultEntity(Activity activity, CarInfoEntity carInfo) {
        // The receiving screen reads the car under the key result_entity. RESULT_OK is always set
        // here, so a cancel is signalled only by not calling this.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result_entity", carInfo));
    }

    /**
     * The first step the car still lacks: the owner (name and ID, typed or known to the
     * registry), the details (model, VIN, engine number, registration date, or the registry's),
     * the model (the service's candidates, else the brand list by hand), then the plan.
     */
    public static void toNextStep(Activity activity, CarInfoEntity carInfo) {
        CarSmartEntity smart = carInfo.getCarSmartEntity();
        // && binds tighter than ||, so name and ID must both come from the same source. Example: a
        // typed name with an empty typed ID, and a registry entry holding both, gives true. A
        // typed name plus only a registry ID gives false.
        boolean hasOwner = !TextUtils.isEmpty(carInfo.getDriverName()) && !TextUtils.isEmpty(carInfo.getDriverId())
                || smart != null && !TextUtils.isEmpty(smart.getDriverName()) && !TextUtils.isEmpty(smart.getDriverId());
        // Both lists are read from the session at each call. They hold whatever the last answer
        // carrying them brought, until reset clears them.
        List<CarType> carTypes = PlanSessionManager.getInstance().getCarTypeList();
        ArrayList<String> brands = PlanSessionManager.getInstance().getBrandList();
        if (!hasOwner) {
            CarDriverActivity.start(activity, carInfo);
        } else if (!carInfo.isDetailSatisfy()) {
            CarDetailActivity.start(activity, carInfo);
        } else if (carInfo.getCarType() == null && carTypes != null && carTypes.size() > 0) {
            showCarTypeChooser(activity, carInfo, carTypes, false);
        } else if (carInfo.getCarType() == null && brands != null && brands.size() > 0) {
            CarTypeBrandActivity.start(activity, carInfo, brands);
        } else {
            CarInsurancePlanActivity.start(activity, carInfo);
        }
    }
}
