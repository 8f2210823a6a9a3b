/*
 * Lets the user pick one of the preset insurance plans shown as tabs, then finds the insurers for
 * the car's region and asks them for quotes. onCreate reads the car info, then either rebuilds the
 * tab fragments from saved state or fetches the package with loadPackage; PackageCallback parses
 * each plan's coverages into a PlanFragment, and setupViewPager shows them. The next button runs
 * loadRegion: collectPlan puts the chosen plan into the car info, RegionApi returns the region's
 * companies, RegionCallback narrows them, and loadPlans sends the plan to PlanCompanyApi.
 * PlanLoadCallback then caches the plan's coverages and opens PriceListActivity. relatedTypes and
 * planEntities are scratch maps, filled while parsing a plan and cleared by linkRelyInsurance.
 */
package com.obrabex.libs.carins.module.carInsurance.info.plan;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.AlertDialogBuilder;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.DensityUtil;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.common.view.PageTipsView;
import com.obrabex.libs.carins.common.view.PagerSlidingTabStrip;
import com.obrabex.libs.carins.common.view.RetryCallback;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceActions;
import com.obrabex.libs.carins.module.carInsurance.buy.BuyCacheManager;
import com.obrabex.libs.carins.module.carInsurance.buy.InsuranceInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.buy.InsuranceInfoLoader;
import com.obrabex.libs.carins.module.carInsurance.buy.PriceListActivity;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.module.carInsurance.info.AnalyticsUtil;
import com.obrabex.libs.carins.module.carInsurance.info.RegionApi;
import com.obrabex.libs.carins.service.http.request.ApiRequest;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInsurancePlanActivity extends BaseActivity {
    /**
     * Hidden while tipsView shows the loading or error state.
     */
    private View contentView;
    private PageTipsView tipsView;

    private ViewPager viewPager;
    private PlanPagerAdapter pagerAdapter;
    /**
     * Kept in tab order. collectPlan and PlanLoadCallback index it by the pager's current item,
     * and onSaveInstanceState saves the fragments' tags.
     */
    private PlanFragment[] fragments;

    /**
     * Set once in readIntentData; collectPlan derives the submitted info from it through
     * copyAndSetPlan.
     */
    private CarInfoEntity carInfo;

    /**
     * Both maps are keyed by coverage type: one maps a type to the type it relies on, the other
     * maps a type to its entity. linkRelyInsurance empties both after each plan, so one plan's
     * links never reach another plan's entities.
     */
    private Map<String, String> relatedTypes = new HashMap<String, String>();
    private Map<String, PlanInsuranceEntity> planEntities = new HashMap<String, PlanInsuranceEntity>();

    /**
     * Builds the amount choices from optionList, using each option's value as its id and its label
     * as its text. The option whose value equals def becomes the default. For example, values "5",
     * "10" and "20" with def "10" give defIdx 1. With no match defIdx stays 0, the first option;
     * with several matches the last one wins. A missing field throws JSONException up to
     * PackageCallback.
     */
    private PlanInsuranceEntity.PlanParamsEntity parsePlanParams(JSONObject plan, String def) throws JSONException {
        String title = plan.getString("title");
        JSONArray array = plan.getJSONArray("optionList");
        PlanInsuranceEntity.InsuranceParamEntity[] paramEntities = new PlanInsuranceEntity.InsuranceParamEntity[array.length()];
        int defIdx = 0;
        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.getJSONObject(i);
            PlanInsuranceEntity.InsuranceParamEntity paramEntity = new PlanInsuranceEntity.InsuranceParamEntity(
                    item.getString("value"), item.getString("label"));
            if (paramEntity.getId().equals(def)) {
                defIdx = i;
            }
            paramEntities[i] = paramEntity;
        }
        return new PlanInsuranceEntity.PlanParamsEntity(title, paramEntities, defIdx);
    }

    /**
     * The plan's coverages come from bizInsuranceList; parsePlanEntities also resolves which
     * coverage relies on which.
     */
    private ArrayList<PlanInsuranceEntity> parsePlanList(JSONObject data) throws JSONException {
        JSONArray array = data.getJSONArray("bizInsuranceList");
        ArrayList<PlanInsuranceEntity> rtn = new ArrayList<PlanInsuranceEntity>();
        parsePlanEntities(array, rtn);
        return rtn;
    }

    /**
     * Tab indices 0, 1 and 2 report through onPopularPlanSelected, onFullPlanSelected and
     * onSavingPlanSelected, with the driver number and phone; any other index reports nothing.
     */
    private void reportPlanSelected(int index, CarInfoEntity carInfo) {
        if (0 == index) {
            CarInsuranceActions.onPopularPlanSelected(this, carInfo.getCarDriverNum(), carInfo.getDriverPhone());
        } else if (1 == index) {
            CarInsuranceActions.onFullPlanSelected(this, carInfo.getCarDriverNum(), carInfo.getDriverPhone());
        } else if (2 == index) {
            CarInsuranceActions.onSavingPlanSelected(this, carInfo.getCarDriverNum(), carInfo.getDriverPhone());
        }
    }

    /**
     * The page-view event and the log entry are recorded before the screen is launched.
     */
    public static final void start(Activity activity, CarInfoEntity carInfo) {
        AnalyticsUtil.onEvent(activity, "pv_choose_solution");
        CarInsuranceLogger.log("CarInsuranceLog", "car insurance info plan");
        Intent intent = new Intent(activity, CarInsurancePlanActivity.class);
        intent.putExtra("car_info", carInfo);
        activity.startActivity(intent);
    }

    /**
     * A company already set in carInfo is the only one asked; otherwise every company in carInfo's
     * list is asked.
     */
    private void loadPlans(CarInfoEntity carInfo) {
        List<CarCompanySelectEntity> companyList = new ArrayList<CarCompanySelectEntity>();
        if (null != carInfo.getSelectedCompany()) {
            companyList.add(carInfo.getSelectedCompany());
        } else {
            companyList.addAll(carInfo.getCompanyList());
        }
        PlanCompanyApi.requestPlans(carInfo, companyList, new PlanLoadCallback(this, carInfo));
    }

    private void showRegionNotSupported(String address) {
        AnalyticsUtil.onEvent(this, "pv_region_not_supported");
        // The address is formatted into the HTML string resource and then rendered. The dialog
        // can't be cancelled, so its button, which finishes the screen, is the only way out.
        Spanned spanned = Html.fromHtml(String.format(getString(R.string.insurance_dialog_address_unsupport_tips), address));
        new AlertDialogBuilder(this)
                .setTitle(getString(R.string.insurance_dialog_title_tips))
                .setMessage(spanned)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.commit), new RegionDialogListener(this))
                .create()
                .show();
    }

    /**
     * For each entry, a "selected" value of 1 ticks the coverage. An optional targetAmount adds
     * amount choices whose default comes from default.targetAmount, and a hasDeductible of 1 adds
     * a non-deductible option whose state comes from default.deductible. Every entity is
     * registered before the links are resolved after the loop, so an entry may rely on one that
     * comes later in the array.
     */
    private void parsePlanEntities(JSONArray array, List<PlanInsuranceEntity> rtn) throws JSONException {
        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.getJSONObject(i);
            String id = item.getString("type");
            String title = item.getString("name");
            boolean checked = 1 == item.getInt("selected");
            JSONObject def = item.getJSONObject("default");
            JSONObject targetAmount = item.optJSONObject("targetAmount");
            PlanInsuranceEntity.PlanParamsEntity targetAmountEntity = null;
            if (null != targetAmount) {
                targetAmountEntity = parsePlanParams(targetAmount, def.getString("targetAmount"));
            }
            PlanInsuranceEntity.PlanNonDeductibleEntity nonDeductibleEntity = null;
            if (1 == item.getInt("hasDeductible")) {
                nonDeductibleEntity = new PlanInsuranceEntity.PlanNonDeductibleEntity(1 == def.getInt("deductible"));
            }
            PlanInsuranceEntity entity = new PlanInsuranceEntity(id, title, nonDeductibleEntity, targetAmountEntity, checked);
            // optString gives an empty string when the key is absent. linkRelyInsurance then looks
            // up the entity under "", which is null unless some entry's type is empty.
            String relatedType = item.optString("relatedType");
            relatedTypes.put(id, relatedType);
            planEntities.put(id, entity);
            rtn.add(entity);
        }
        linkRelyInsurance();
    }

    /**
     * Stores the fragments, shows them as pager tabs and selects the first tab.
     */
    private void setupViewPager(PlanFragment[] items) {
        fragments = items;
        // This order must match the indexes in reportPlanSelected.
        String[] titles = {"大众版", "全面版", "超省版"};
        pagerAdapter = new PlanPagerAdapter(getFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip)findViewById(R.id.car_plan_tab);
        // The 16dp text size is converted to pixels before it is passed to the tab strip.
        tabStrip.setTextSize(DensityUtil.dip2px(this, 16));
        tabStrip.setTextColorResource(R.color.text_33);
        tabStrip.setIndicatorDrawable(getResources().getDrawable(R.drawable.icon_triangle_yellow));
        tabStrip.setViewPager(viewPager);
        tabStrip.selectTab(0);
    }

    /**
     * Wires the next button and the pager, then tries to restore the fragments. It returns false
     * on a fresh start or when any saved fragment is not found, and onCreate then fetches the
     * package.
     */
    private boolean initContent(Bundle savedInstanceState) {
        contentView = findViewById(R.id.car_plan_layout_content);
        findViewById(R.id.car_plan_btn_next).setOnClickListener(new NextClickListener(this));
        viewPager = (ViewPager)findViewById(R.id.car_plan_viewpager);
        PlanFragment[] items = restoreFragments(savedInstanceState);
        if (null == items) {
            return false;
        }
        setupViewPager(items);
        return true;
    }

    /**
     * A null or empty company list logs the event, shows the dialog that finishes the screen, and
     * returns false.
     */
    private boolean checkRegionSupported(List<CarCompanySelectEntity> companyList, String address) {
        if (null == companyList || companyList.size() <= 0) {
            CarInsuranceActions.onEvent(this, "dialog_region_not_support", null);
            showRegionNotSupported(address);
            return false;
        }
        return true;
    }

    /**
     * Compares the previously chosen company's id with the region's companies; the first match is
     * asked with the full list kept alongside it. With no match, the dialog names the chosen
     * company and false is returned, so the caller dismisses the loading indicator.
     */
    private boolean selectCompany(List<CarCompanySelectEntity> companyList, CarInfoEntity carInfo) {
        String selectedCompanId = carInfo.getSelectCompanyId();
        for (CarCompanySelectEntity company : companyList) {
            if (company.getCompanyId().equals(selectedCompanId)) {
                loadPlans(carInfo.copyAndSet(company, companyList));
                return true;
            }
        }
        showRegionUnsupportedDialog(carInfo.getSelectCompanyName());
        return false;
    }

    private CarInfoEntity collectPlan(CarInfoEntity carInfo) {
        // The plan is read from the tab the user is viewing when next is pressed.
        int index = viewPager.getCurrentItem();
        PlanFragment fragment = fragments[index];
        boolean forceChecked = fragment.isForceChecked();
        List<PlanInsuranceEntity> insurances = fragment.getSelectedList();
        // A plan with the compulsory insurance checked may proceed with no insurance chosen.
        // Otherwise at least one is required, and null is returned after the toast.
        if (!forceChecked && insurances.size() <= 0) {
            ToastUtils.show(this, "请选择投保险种");
            return null;
        }
        CarInfoEntity rtn = carInfo.copyAndSetPlan(forceChecked, insurances);
        // Reported only once the plan is accepted.
        reportPlanSelected(index, rtn);
        return rtn;
    }

    private void showRegionUnsupportedDialog(String selectAddress) {
        AnalyticsUtil.onEvent(this, "pv_region_not_supported");
        new AlertDialogBuilder(this).setMessage("您所选的"+selectAddress+"暂时不支持该地区车险投保，请选择其他保险公司")
                .setPositiveButton("确定", new ConfirmListener(this))
                .create()
                .show();
    }

    private boolean readIntentData() {
        // The key is the one start uses.
        carInfo = (CarInfoEntity)getIntent().getSerializableExtra("car_info");
        if (null == carInfo) {
            return false;
        }
        return true;
    }

    // Looks up the fragments by the tags stored in onSaveInstanceState
    private PlanFragment[] restoreFragments(Bundle savedInstanceState) {
        // Null on a fresh launch. Null is also returned when the saved count is 0 or any tag or
        // fragment is missing, and then the whole package is fetched again.
        if (null == savedInstanceState) {
            return null;
        }
        FragmentManager fm = getFragmentManager();
        int num = savedInstanceState.getInt("plan_fragment_num");
        if (num > 0) {
            PlanFragment[] items = new PlanFragment[num];
            for (int i = 0; i < items.length; ++i) {
                String tag = savedInstanceState.getString("plan_fragment_tag_" + i);
                if (TextUtils.isEmpty(tag)) {
                    return null;
                }
                // After recreation the FragmentManager re-adds the fragments, and they are found
                // by the tags saved earlier.
                items[i] = (PlanFragment)fm.findFragmentByTag(tag);
                if (null == items[i]) {
                    return null;
                }
            }
            return items;
        } else {
            return null;
        }
    }

    private void initTitle() {
        ClaimsTitleFragment fragment = (ClaimsTitleFragment)getFragmentManager().findFragmentById(R.id.car_plan_layout_title);
        fragment.setTitle("选择投保方案");
    }

    private void initTipsView() {
        tipsView = (PageTipsView)findViewById(R.id.car_plan_layout_tips);
        tipsView.setOnRetryClickListener(new RetryClickListener(this));
    }

    /**
     * The plan is checked first; the loading indicator appears only when it is accepted, and the
     * region query uses the address code of the car info that holds the plan.
     */
    final void loadRegion() {
        CarInfoEntity selectedCarInfo = collectPlan(carInfo);
        if (null == selectedCarInfo) {
            return;
        }
        LoadingHelper.show(this);
        RegionApi.requestCompanies(selectedCarInfo.getAddressCode(), new RegionCallback(this, selectedCarInfo));
    }

    /**
     * Shows the loading state and requests the session's package. The vin parameter is sent only
     * when the car number is non-empty.
     */
    final void loadPackage() {
        showLoading();
        ApiRequest request = ApiRequest.create("/mobile/v4/insurance/vehicle/get_package.sgi", new PackageCallback(this));
        request.addParam("sessionId", carInfo.getSessionId());
        if (!TextUtils.isEmpty(carInfo.getCarNum())) {
            request.addParam("vin", carInfo.getCarNum());
        }
        request.send();
    }

    /**
     * Gives each parsed coverage the entity it relies on. A relied type that is not in the same
     * plan resolves to null. Clearing the maps afterwards means the next plan starts empty.
     */
    private void linkRelyInsurance() {
        for (String type : relatedTypes.keySet()) {
            String relatedType = relatedTypes.get(type);
            if (null == relatedType) {
                continue;
            }
            PlanInsuranceEntity entity = planEntities.get(type);
            PlanInsuranceEntity reliedEntity = planEntities.get(relatedType);
            entity.setRelyInsurance(reliedEntity);
        }
        relatedTypes.clear();
        planEntities.clear();
    }

    private void showLoading() {
        contentView.setVisibility(View.GONE);
        tipsView.showLoading();
    }

    final void showContent() {
        contentView.setVisibility(View.VISIBLE);
        tipsView.hide();
    }

    /**
     * Shows the error state of the tips view, whose retry reaches RetryClickListener.
     */
    final void showEmpty() {
        contentView.setVisibility(View.GONE);
        tipsView.showError();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read before setContentView, so missing info closes the screen without
        // inflating the layout.
        if(!readIntentData()){
            finish();
            return;
        }
        setContentView(R.layout.activity_car_plan);
        initTitle();
        initTipsView();
        // A fresh start or a failed restore fetches the package; a successful restore skips the
        // network.
        if (!initContent(savedInstanceState)) {
            loadPackage();
        }
        // Logged on every creation, recreations included.
        CarInsuranceActions.onEvent(this, "pv_offer_solutions", null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved only once the fragments exist. If the package hadn't loaded, nothing is stored and
        // the next creation fetches it again.
        if (null != fragments && fragments.length > 0) {
            outState.putInt("plan_fragment_num", fragments.length);
            for (int i = 0; i < fragments.length; ++i) {
                outState.putString("plan_fragment_tag_" + i, fragments[i].getTag());
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The package's preset plans, in the tabs' order: each its coverages (parsePlanList), tips and
     * whether the compulsory insurance starts ticked.
     */
    static class PackageCallback implements ApiRequest.Callback {
        private final CarInsurancePlanActivity activity;

        PackageCallback(CarInsurancePlanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject data) {
            PlanFragment[] items;
            try {
                JSONArray plans = data.getJSONArray("planList");
                // One fragment per entry of planList, in its order, which must match the tab
                // titles.
                items = new PlanFragment[plans.length()];
                for (int i = 0; i < items.length; ++i) {
                    JSONObject plan = plans.getJSONObject(i);
                    items[i] = new PlanFragment(activity.parsePlanList(plan), plan.optString("tips"),
                            1 == plan.optInt("forceSelected", 1));
                }
            } catch (JSONException e) {
                activity.showEmpty();
                return;
            }
            // Views change only after every plan has parsed.
            activity.setupViewPager(items);
            activity.showContent();
        }

        @Override
        public void onFail(int code, String msg) {
            activity.showEmpty();
        }
    }

    static class RetryClickListener implements RetryCallback {
        private final CarInsurancePlanActivity activity;

        RetryClickListener(CarInsurancePlanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRetry() {
            // A retry fetches the whole package again.
            activity.loadPackage();
        }
    }

    static class NextClickListener implements View.OnClickListener {
        private final CarInsurancePlanActivity activity;

        NextClickListener(CarInsurancePlanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.loadRegion();
        }
    }

    /**
     * The insurers of the car's region: none is the dialog; with a company chosen before, that
     * one if it serves the region; else all of them get the plan.
     */
    static class RegionCallback implements RegionApi.CompaniesCallback {
        private final CarInsurancePlanActivity activity;
        private final CarInfoEntity carInfo;

        RegionCallback(CarInsurancePlanActivity activity, CarInfoEntity carInfo) {
            this.activity = activity;
            this.carInfo = carInfo;
        }

        @Override
        public void onResult(List<CarCompanySelectEntity> companies) {
            // carInfo here already holds the plan from collectPlan. After the unsupported branch
            // the dialog is showing, and only the loading indicator is dismissed here.
            if (!activity.checkRegionSupported(companies, carInfo.getAddress())) {
                LoadingHelper.dismiss(activity);
            } else if (TextUtils.isEmpty(carInfo.getSelectCompanyId())) {
                // The indicator stays up until PlanLoadCallback dismisses it.
                activity.loadPlans(carInfo.copyAndSet(companies));
            } else if (!activity.selectCompany(companies, carInfo)) {
                // The indicator is dismissed only on failure; on success loadPlans' callback
                // dismisses it.
                LoadingHelper.dismiss(activity);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            LoadingHelper.dismiss(activity);
            ToastUtils.show(activity, msg);
        }
    }

    /**
     * The insurers took the plan: the quote list opens with the session's quote data, and the
     * plan's coverages are kept for adjusting an insurer's plan there.
     */
    static class PlanLoadCallback implements InsuranceInfoLoader.Listener {
        private final CarInsurancePlanActivity activity;
        private final CarInfoEntity carInfo;

        PlanLoadCallback(CarInsurancePlanActivity activity, CarInfoEntity carInfo) {
            this.activity = activity;
            this.carInfo = carInfo;
        }

        @Override
        public void onLoaded(InsuranceInfoEntity info) {
            LoadingHelper.dismiss(activity);
            // The cached list comes from whichever tab is current when the quotes arrive.
            PlanFragment fragment = activity.fragments[activity.viewPager.getCurrentItem()];
            BuyCacheManager.getInstance().putPlanList(carInfo.getSessionId(),
                    new ArrayList<PlanInsuranceEntity>(fragment.insuranceList));
            PriceListActivity.start(activity, info, carInfo.getSessionId());
        }

        @Override
        public void onFail(int code, String msg) {
            LoadingHelper.dismiss(activity);
            ToastUtils.show(activity, msg);
        }
    }

    /** No insurer serves the car's city: back to the car's info to choose another. */
    static class RegionDialogListener implements DialogInterface.OnClickListener {
        private final CarInsurancePlanActivity activity;

        RegionDialogListener(CarInsurancePlanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Finishing returns to the screen that opened this one.
            dialog.dismiss();
            activity.finish();
        }
    }

    /** The company chosen before doesn't serve the city: back to choose another. */
    static class ConfirmListener implements DialogInterface.OnClickListener {
        private final CarInsurancePlanActivity activity;

        ConfirmListener(CarInsurancePlanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.finish();
        }
    }

}
