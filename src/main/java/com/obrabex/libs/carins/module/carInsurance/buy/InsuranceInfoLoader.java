/*
 * Fetches a session's quote data and turns the JSON answer into an InsuranceInfoEntity. load posts
 * the session id with Reply as its callback. Reply runs parse, which builds the car, the insurer
 * list, a map of each insurer's own plan by providerId and the default plan, then hands the result
 * or a parse failure to the Listener. Required keys are read with get methods, which throw and
 * fail the whole answer. Optional keys use opt methods and fall back to empty text, zero or an
 * absent list.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.text.TextUtils;

import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session's quote data (InsuranceInfoEntity) from the server: the car, the insurers, the plan
 * and the insurers' own plans. The plan screen's submit answers the same.
 */
public class InsuranceInfoLoader {

    /**
     * Reply calls exactly one of the two methods for each load.
     */
    public interface Listener {
        void onLoaded(InsuranceInfoEntity info);

        void onFail(int code, String msg);
    }

    public static void load(String sessionId, Listener listener) {
        ApiRequest.create("/mobile/v4/insurance/vehicle/get_insurance_info.sgi", new Reply(listener))
                .addParam("sessionId", sessionId)
                .send();
    }

    /**
     * Parses the answer for the listener; an answer that does not parse is a failure
     * (ApiRequest.ERROR_PARSE).
     */
    public static class Reply implements ApiRequest.Callback {
        private final Listener listener;

        public Reply(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(JSONObject data) {
            InsuranceInfoEntity info;
            try {
                info = parse(data);
            } catch (JSONException e) {
                // JSONException covers a missing required key or a wrong type. Both catch blocks
                // report the same code and message, so the listener need not tell the two failures
                // apart.
                listener.onFail(ApiRequest.ERROR_PARSE, "数据解析失败");
                return;
            } catch (ParseException e) {
                listener.onFail(ApiRequest.ERROR_PARSE, "数据解析失败");
                return;
            }
            listener.onLoaded(info);
        }

        @Override
        public void onFail(int code, String msg) {
            // Network and server failures pass through with their own code and message.
            listener.onFail(code, msg);
        }
    }

    static InsuranceInfoEntity parse(JSONObject data) throws JSONException, ParseException {
        JSONObject vehicle = data.getJSONObject("vehicleInfo");
        JSONObject owner = vehicle.getJSONObject("owner");
        JSONObject model = vehicle.getJSONObject("modelDetail");
        // The flag after the plate in the constructor is true only when the plate is non-empty.
        String plateNo = vehicle.getString("plateNo");
        // optString gives "" when the key is absent. So no transfer date reads as not transferred,
        // with a null date, and is never parsed.
        String transferredDate = vehicle.optString("transferredDate");
        InsuranceCarInfoEntity car = new InsuranceCarInfoEntity(vehicle.getString("cityName"),
                vehicle.getString("cityCode"), plateNo, !TextUtils.isEmpty(plateNo), owner.getString("mobile"),
                owner.getString("idcard"), owner.getString("name"),
                new CarType(model.getString("title"), model.getString("modelId"), model.getLong("newCarPrice")),
                vehicle.getString("modelName"), vehicle.getString("vin"), vehicle.getString("engineNo"),
                DateUtils.parse(vehicle.getString("registerDate")), !TextUtils.isEmpty(transferredDate),
                TextUtils.isEmpty(transferredDate) ? null : DateUtils.parse(transferredDate));

        List<CarCompanySelectEntity> companies = new ArrayList<CarCompanySelectEntity>();
        // providerList is required; an empty array gives an empty insurer list.
        JSONArray providers = data.getJSONArray("providerList");
        for (int i = 0; i < providers.length(); i++) {
            companies.add(parseCompany(providers.getJSONObject(i)));
        }

        Map<String, InsurancePlanInfoEntity> planMap = new HashMap<String, InsurancePlanInfoEntity>();
        // providerPlans may be absent. When a providerId repeats, the later plan replaces the
        // earlier one in the map.
        JSONArray providerPlans = data.optJSONArray("providerPlans");
        for (int i = 0; providerPlans != null && i < providerPlans.length(); i++) {
            JSONObject item = providerPlans.getJSONObject(i);
            planMap.put(item.getString("providerId"), parsePlan(item.getJSONObject("plan")));
        }
        // The top-level plan is required, unlike the per-insurer plans.
        return new InsuranceInfoEntity(car, companies, planMap, parsePlan(data.getJSONObject("plan")));
    }

    /** An insurer as the server names it everywhere: providerId, name, fullName, phone, logo, desc, freeService. */
    public static CarCompanySelectEntity parseCompany(JSONObject item) throws JSONException {
        ArrayList<String> services = new ArrayList<String>();
        JSONArray freeService = item.optJSONArray("freeService");
        for (int i = 0; freeService != null && i < freeService.length(); i++) {
            services.add(freeService.getString(i));
        }
        List<String> platforms = new ArrayList<String>();
        JSONArray platformList = item.optJSONArray("platformList");
        for (int i = 0; platformList != null && i < platformList.length(); i++) {
            platforms.add(platformList.getString(i));
        }
        // Only the logo's small URL is kept. desc and phone default to "" when absent, and
        // freeService and platformList default to empty lists.
        return new CarCompanySelectEntity(item.getString("providerId"), item.getString("name"),
                item.getJSONObject("logo").getString("small"), item.optString("desc"), item.getString("fullName"),
                item.optString("phone"), services, platforms);
    }

    /** forceSelected 1/0 and bizList items: type, name, deductible 1/0, amount (the option's label). */
    private static InsurancePlanInfoEntity parsePlan(JSONObject plan) throws JSONException {
        List<InsurancePlanInfoEntity.InsurancePlanBusinessEntity> items = new ArrayList<InsurancePlanInfoEntity.InsurancePlanBusinessEntity>();
        JSONArray bizList = plan.getJSONArray("bizList");
        for (int i = 0; i < bizList.length(); i++) {
            JSONObject item = bizList.getJSONObject(i);
            items.add(new InsurancePlanInfoEntity.InsurancePlanBusinessEntity(item.getString("type"),
                    item.getString("name"), 1 == item.optInt("deductible"), item.optString("amount")));
        }
        // forceSelected is likewise selected only when it is 1. bizList is required, even when it
        // is empty.
        return new InsurancePlanInfoEntity(1 == plan.optInt("forceSelected"), items);
    }
}
