/*
 * Builds the form for the plan requests on ApiRequest. requestPlans first merges registry data
 * into a copy of the car, then joins the insurer ids and encodes the chosen coverages with
 * bizList. adjustPlan reuses bizList for a single insurer. The requestPlans reply goes to
 * InsuranceInfoLoader.Reply, while adjustPlan passes its raw ApiRequest callback straight through.
 * Dates are formatted by DateUtils, and absent values go out as empty strings.
 */
package com.obrabex.libs.carins.module.carInsurance.info.plan;

import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.buy.InsuranceInfoLoader;
import com.obrabex.libs.carins.module.carInsurance.buy.PriceEntity;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

import java.util.Date;
import java.util.List;

/**
 * The chosen plan to the insurers: for the session's insurers (answered with the session's
 * quote data, as InsuranceInfoLoader loads it), or one insurer's adjusted plan.
 */
public class PlanCompanyApi {

    /**
     * The car goes with the plan, as the insurers price both: city, plate, VIN, engine number,
     * model and its new-car price, registration and transfer dates, owner. A car found in the
     * registry keeps the registry's record in its CarSmartEntity: each of those fields not typed by
     * hand is taken from it.
     */
    public static void requestPlans(CarInfoEntity carInfo, List<CarCompanySelectEntity> companies,
            InsuranceInfoLoader.Listener callback) {
        CarInfoEntity.CarSmartEntity smart = carInfo.getCarSmartEntity();
        // Without registry data, the car is sent exactly as typed.
        if (smart != null) {
            // Two chained copies: model fields first, then owner fields. The transfer flag and
            // date stay as typed. Example: an empty typed VIN with a registry VIN takes the
            // registry VIN, while a typed owner name is kept over the registry's.
            carInfo = carInfo.copyAndSet(or(carInfo.getCarTypeName(), smart.getCarType()),
                    or(carInfo.getCarNum(), smart.getCarNum()), or(carInfo.getEngineNum(), smart.getCarEngineNum()),
                    carInfo.getRegisterDate() != null ? carInfo.getRegisterDate() : smart.getRegisterDate())
                    .copyAndSet(or(carInfo.getDriverName(), smart.getDriverName()),
                            or(carInfo.getDriverId(), smart.getDriverId()), carInfo.isTransfer(), carInfo.getTransferDate());
        }
        StringBuilder providerIds = new StringBuilder();
        // The ids are joined by commas in list order; for example, ids 3 and 7 give "3,7". An
        // empty list sends an empty string.
        for (CarCompanySelectEntity company : companies) {
            providerIds.append(providerIds.length() == 0 ? "" : ",").append(company.getCompanyId());
        }
        // Read from the merged copy. Without a model, modelId is sent empty and newCarPrice as
        // "0".
        CarInfoEntity.CarType carType = carInfo.getCarType();
        ApiRequest.create("/mobile/v4/insurance/vehicle/submit_plan.sgi", new InsuranceInfoLoader.Reply(callback))
                .addParam("sessionId", carInfo.getSessionId())
                .addParam("providerIds", providerIds.toString())
                .addParam("forceSelected", carInfo.isForceSelected() ? "1" : "0")
                .addParam("bizList", bizList(carInfo.getBusinessSelected()))
                .addParam("cityCode", carInfo.getAddressCode())
                .addParam("cityName", carInfo.getAddress())
                .addParam("plateNo", carInfo.hasCarDriveNum() ? carInfo.getCarDriverNum() : "")
                .addParam("vin", carInfo.getCarNum())
                .addParam("engineNo", carInfo.getEngineNum())
                .addParam("modelName", carInfo.getCarTypeName())
                .addParam("modelId", carType == null ? "" : carType.getCode())
                .addParam("newCarPrice", carType == null ? "0" : String.valueOf(carType.getPrice()))
                .addParam("registerDate", date(carInfo.getRegisterDate()))
                .addParam("transferredDate", carInfo.isTransfer() ? date(carInfo.getTransferDate()) : "")
                .addParam("ownerName", carInfo.getDriverName())
                .addParam("ownerIdcard", carInfo.getDriverId())
                .addParam("mobile", carInfo.getDriverPhone())
                .send();
    }

    public static void adjustPlan(String sessionId, PriceEntity price, boolean forceChecked,
            List<PlanInsuranceEntity> selected, ApiRequest.Callback callback) {
        // No car fields are sent, only the session, one insurer, the compulsory flag and the
        // coverages.
        ApiRequest.create("/mobile/v4/insurance/vehicle/adjust_plan.sgi", callback)
                .addParam("sessionId", sessionId)
                .addParam("providerId", price.getCompanyId())
                .addParam("forceSelected", forceChecked ? "1" : "0")
                .addParam("bizList", bizList(selected))
                .send();
    }

    /**
     * One "type:amount:deductible" per coverage, comma-separated: the chosen option's value
     * (empty without options) and 1/0 for non-deductible, e.g. "damage::1,third:500000:1".
     */
    static String bizList(List<PlanInsuranceEntity> selected) {
        StringBuilder list = new StringBuilder();
        // Entries keep the list's order, and an empty list yields an empty string.
        for (PlanInsuranceEntity insurance : selected) {
            PlanInsuranceEntity.PlanParamsEntity params = insurance.getParamsEntity();
            PlanInsuranceEntity.PlanNonDeductibleEntity nonDeductible = insurance.getNondeductiable();
            list.append(list.length() == 0 ? "" : ",").append(insurance.getCode())
                    .append(':').append(params == null ? "" : params.getSelectedParam().getId())
                    .append(':').append(nonDeductible != null && nonDeductible.isChecked() ? 1 : 0);
        }
        return list.toString();
    }

    private static String or(String typed, String registry) {
        // An empty typed value counts as missing, so it still takes the registry value, which may
        // itself be null or empty.
        return typed == null || typed.isEmpty() ? registry : typed;
    }

    private static String date(Date date) {
        // A null date is sent as an empty string instead of being left out.
        return date == null ? "" : DateUtils.formatDate(date);
    }
}
