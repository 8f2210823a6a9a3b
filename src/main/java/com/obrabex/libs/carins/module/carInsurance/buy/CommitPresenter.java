/*
 * Holds the commit screen's state between the view and the server. The quote is fixed at
 * construction, and the two people change only through setReceivePerson and setCheckPerson after
 * PersonEditActivity returns. start must run before any tap, since it wires the view to this
 * presenter and fills it. commit checks sign-in, then both people in that order, and posts one
 * create request whose answer reaches CreateCallback. destroy makes that callback drop a late
 * answer so it touches no closed screen.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceEntranceActivity;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.service.account.entrance.AccountEntranceActivity;
import com.obrabex.libs.carins.service.http.request.ApiRequest;
import com.obrabex.libs.carins.service.user.LoginService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * The commit screen's work: shows the quote under review, keeps the receiver (101) and the insured
 * person (102) edited in PersonEditActivity, and creates the order. The order is posted with the
 * insurance under review in the order JSON's "insurance" shape; once created, the flow closes and
 * the order's pay step opens (CarInsuranceEntranceActivity.startExitAndPay).
 */
public class CommitPresenter {

    static final String PATH_CREATE = "/mobile/v1/insurance/order/create.sgi";

    private final CarInsuranceCommitView view;
    private final String sessionId;
    private final CarCompanySelectEntity company;
    private final InsuranceCarInfoEntity carInfo;
    private final InsurancePriceEntity priceInfo;
    private final String platform;
    /**
     * Read once at construction; commit checks LoginService only when this is true.
     */
    private final boolean reloginEnabled;
    /**
     * start sets it to the complete owner or null, and setReceivePerson replaces it. commit
     * refuses to send while it is null.
     */
    private PersonEntity receivePerson;
    /**
     * start does not prefill it, so it stays null until setCheckPerson is called.
     */
    private PersonEntity checkPerson;
    /**
     * destroy sets it and only CreateCallback reads it, so an answer arriving after the screen
     * closes changes nothing.
     */
    private boolean destroyed;

    public CommitPresenter(CarInsuranceCommitView view, String sessionId, CarCompanySelectEntity company,
            InsuranceCarInfoEntity carInfo, InsurancePriceEntity priceInfo, String platform, boolean reloginEnabled) {
        this.view = view;
        this.sessionId = sessionId;
        this.company = company;
        this.carInfo = carInfo;
        this.priceInfo = priceInfo;
        this.platform = platform;
        this.reloginEnabled = reloginEnabled;
    }

    /** The receiver starts as the car's owner when the owner is complete. */
    public void start() {
        // init comes first so the listeners exist. showCarInfo hides the car block when carInfo is
        // null.
        view.init(this);
        view.showCarInfo(carInfo);
        view.showPrice(priceInfo, company);
        receivePerson = owner();
        view.showReceivePerson(receivePerson);
        view.showCheckPerson(checkPerson);
    }

    public void destroy() {
        destroyed = true;
    }

    public void setReceivePerson(PersonEntity person) {
        receivePerson = person;
        view.showReceivePerson(person);
    }

    public void setCheckPerson(PersonEntity person) {
        checkPerson = person;
        view.showCheckPerson(person);
    }

    /** The owner as a person, offered as "same as the owner"; null unless name, ID and phone are all known. */
    private PersonEntity owner() {
        if (carInfo == null) {
            return null;
        }
        // The owner is built from the car's driver fields and isAllInfo decides completeness, so a
        // car without a phone gives null and the receiver starts empty.
        PersonEntity owner = new PersonEntity(carInfo.getDriverName(), carInfo.getDriverId(), carInfo.getDriverPhone());
        return owner.isAllInfo() ? owner : null;
    }

    void editReceivePerson() {
        // Passes the current receiver to edit and the owner as the prefill choice. 101 is the
        // request code the receiver result returns under, kept apart from the insured person's
        // 102.
        PersonEditActivity.start(view.getActivity(), "收件人", receivePerson, owner(), 101);
    }

    void editCheckPerson() {
        PersonEditActivity.start(view.getActivity(), "被保险人", checkPerson, owner(), 102);
    }

    /** With relogin enabled (the host's SessionService), the order waits for a signed-in account. */
    void commit() {
        // Sign-in is checked before the people. A signed-out user is sent to the account entrance
        // under request code 1, with no toast, and nothing is posted.
        if (reloginEnabled && !LoginService.getInstance().isLoggedIn()) {
            AccountEntranceActivity.startEntrance(view.getActivity(), 1);
            return;
        }
        if (receivePerson == null) {
            view.showToast("请填写收件人信息");
            return;
        }
        if (checkPerson == null) {
            view.showToast("请填写被保险人信息");
            return;
        }
        String insurance;
        try {
            // When the car or the price is missing, or the JSON cannot be built, the insurance
            // field is sent as empty text rather than left out, and the request still goes out.
            insurance = carInfo == null || priceInfo == null ? "" : insuranceJson().toString();
        } catch (JSONException e) {
            insurance = "";
        }
        // Only CreateCallback hides this indicator, and it does not once destroy has run.
        view.showLoading();
        // company must not be null here. A null platform is sent as empty text, and a missing
        // price as an empty totalPremium.
        ApiRequest.create(PATH_CREATE, new CreateCallback(this))
                .addParam("sessionId", sessionId)
                .addParam("companyId", company.getCompanyId())
                .addParam("platform", platform == null ? "" : platform)
                .addParam("receiverName", receivePerson.getName())
                .addParam("receiverPhone", receivePerson.getPhone())
                .addParam("receiverIdcard", receivePerson.getCardId())
                .addParam("insurantName", checkPerson.getName())
                .addParam("insurantPhone", checkPerson.getPhone())
                .addParam("insurantIdcard", checkPerson.getCardId())
                .addParam("insurance", insurance)
                .addParam("totalPremium", priceInfo == null ? "" : String.valueOf(priceInfo.getTotalPrice()))
                .send();
    }

    /** The car, insurer and premiums under review, as CarInsuranceOrderInfo reads an order's "insurance". */
    private JSONObject insuranceJson() throws JSONException {
        // carType must not be null, because its name, code and price fill modelDetail.
        CarType carType = carInfo.getCarType();
        JSONObject vehicle = new JSONObject().put("cityCode", carInfo.getAddressCode()).put("cityName", carInfo.getAddress())
                .put("plateNo", carInfo.getPlantNo() == null ? "" : carInfo.getPlantNo()).put("vin", carInfo.getVin())
                .put("engineNo", carInfo.getEnginNum()).put("modelName", carInfo.getModelName())
                .put("registerDate", date(carInfo.getRegisterDate())).put("transferredDate", date(carInfo.getTransferDate()))
                .put("owner", new JSONObject().put("name", carInfo.getDriverName()).put("idcard", carInfo.getDriverId())
                        .put("mobile", carInfo.getDriverPhone()))
                .put("modelDetail", new JSONObject().put("title", carType.getName()).put("modelId", carType.getCode())
                        .put("newCarPrice", carType.getPrice()));
        // The company keeps one logo, so the same URL is written as both big and small.
        String logo = company.getCompanyLogo();
        JSONObject insurer = new JSONObject().put("providerId", company.getCompanyId()).put("name", company.getCompanyName())
                .put("fullName", company.getCompanyFullName()).put("phone", company.getCompanyPhone())
                .put("logo", new JSONObject().put("big", logo).put("small", logo)).put("desc", company.getCompanyDesc())
                .put("freeService", new JSONArray(company.getCompanyDetailDescList()));
        // checkPerson is not null here, because commit returns early without it. Only the insured
        // person's name goes into the order JSON.
        JSONObject insurance = new JSONObject().put("vehicleInfo", vehicle).put("company", insurer)
                .put("totalPremium", priceInfo.getTotalPrice()).put("insurant", new JSONObject().put("name", checkPerson.getName()));
        // The force part is written only when it was selected; otherwise the "force" key is
        // absent.
        if (priceInfo.isForceSelected()) {
            insurance.put("force", new JSONObject().put("premium", priceInfo.getForcePrice()).put("tax", priceInfo.getTaxPrice())
                    .put("startDate", date(priceInfo.getForceStartDate())));
        }
        // "biz" appears only when there is at least one priced item. Each item's isNondeductible
        // becomes hasDeductible 1 or 0, and its amount is getParamString.
        if (priceInfo.getPriceItemList() != null && !priceInfo.getPriceItemList().isEmpty()) {
            JSONArray list = new JSONArray();
            for (InsurancePriceEntity.BusinessItemPriceEntity item : priceInfo.getPriceItemList()) {
                list.put(new JSONObject().put("typeName", item.getName()).put("premium", item.getPrice())
                        .put("hasDeductible", item.isNondeductible() ? 1 : 0).put("amount", item.getParamString()));
            }
            insurance.put("biz", new JSONObject().put("startDate", date(priceInfo.getBusinessStartDate()))
                    .put("totalPremium", priceInfo.getBusinessTotalPrice()).put("list", list));
        }
        return insurance;
    }

    /** yyyy-MM-dd, or null (the key is then left out). */
    private static String date(Date date) {
        return date == null ? null : DateUtils.formatDate(date);
    }

    /** Created: the flow closes and the order's pay step opens. Refused: the server's reason. */
    static class CreateCallback implements ApiRequest.Callback {
        private final CommitPresenter presenter;

        CreateCallback(CommitPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onSuccess(JSONObject data) {
            // After destroy the whole answer is dropped, including hiding the loading indicator,
            // so nothing is shown on a closed screen.
            if (presenter.destroyed) {
                return;
            }
            presenter.view.hideLoading();
            // optString gives "" when orderId is missing, and that empty text goes to
            // startExitAndPay.
            CarInsuranceEntranceActivity.startExitAndPay(presenter.view.getActivity(), data.optString("orderId"));
        }

        @Override
        public void onFail(int code, String msg) {
            if (presenter.destroyed) {
                return;
            }
            presenter.view.hideLoading();
            // The server's message is shown as it is. Both people keep their values, so the user
            // can commit again.
            presenter.view.showToast(msg);
        }
    }
}
