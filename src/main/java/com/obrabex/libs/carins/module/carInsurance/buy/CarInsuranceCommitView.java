/*
 * Binds the commit screen's widgets to the data CommitPresenter hands it, and sends the three taps
 * back to that presenter. The presenter calls init first, since init sets the title and wires the
 * listeners, and then calls the show methods. Every lookup goes through findViewById on the
 * activity, so the activity's layout must already be set. Loading and toasts go through the shared
 * helpers with the same activity.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.PriceUtils;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;

/**
 * The commit screen's views (activity_car_insure): the car, the price breakdown with the insurer,
 * the receiver and the insured person, the total and the commit button. Taps go to the presenter.
 */
public class CarInsuranceCommitView {

    private final Activity activity;

    public CarInsuranceCommitView(Activity activity) {
        this.activity = activity;
    }

    Activity getActivity() {
        return activity;
    }

    /**
     * Must run before any tap can reach the presenter. One listener serves all three views and
     * tells them apart by id.
     */
    void init(CommitPresenter presenter) {
        ((ClaimsTitleFragment) activity.getFragmentManager().findFragmentById(R.id.car_insure_layout_title)).setTitle("确认投保信息");
        ClickListener listener = new ClickListener(presenter);
        activity.findViewById(R.id.car_insure_layout_receive).setOnClickListener(listener);
        activity.findViewById(R.id.car_insure_layout_check).setOnClickListener(listener);
        activity.findViewById(R.id.car_insure_cbt_commit).setOnClickListener(listener);
    }

    /** Without the car (a launch with company and session only) its block is hidden. */
    void showCarInfo(InsuranceCarInfoEntity carInfo) {
        CarInsuranceCarInfoDetailView carView = (CarInsuranceCarInfoDetailView) activity.findViewById(R.id.car_insure_car_info);
        if (carInfo == null) {
            carView.setVisibility(View.GONE);
        } else {
            carView.bindCarInfo(carInfo);
        }
    }

    /**
     * company must not be null, because its name is shown even without a price. With no price the
     * breakdown is hidden, the total is cleared and the notice keeps whatever the layout gave it.
     * With a price, the total is PriceUtils.format of getTotalPrice between the label and the
     * currency unit.
     */
    void showPrice(InsurancePriceEntity price, CarCompanySelectEntity company) {
        ((TextView) activity.findViewById(R.id.car_insure_txt_company)).setText(company.getCompanyName());
        CarInsuranceDetailView priceView = (CarInsuranceDetailView) activity.findViewById(R.id.car_insure_price_detail);
        TextView totalTxt = (TextView) activity.findViewById(R.id.car_insure_txt_total);
        if (price == null) {
            priceView.setVisibility(View.GONE);
            totalTxt.setText("");
            return;
        }
        priceView.bind(price, company);
        totalTxt.setText("总价：" + PriceUtils.format(price.getTotalPrice()) + "元");
        TextView noticeTxt = (TextView) activity.findViewById(R.id.car_insure_txt_notice);
        noticeTxt.setText(price.getPriceNotice());
        // An empty or null notice hides its line instead of leaving a blank gap.
        noticeTxt.setVisibility(TextUtils.isEmpty(price.getPriceNotice()) ? View.GONE : View.VISIBLE);
    }

    void showReceivePerson(PersonEntity person) {
        showPerson(R.id.car_insure_txt_receive, person);
    }

    void showCheckPerson(PersonEntity person) {
        showPerson(R.id.car_insure_txt_check, person);
    }

    /**
     * null shows the fill-in prompt; otherwise name and phone are joined by one space, so name
     * "Wang" and phone "13800000000" show "Wang 13800000000".
     */
    private void showPerson(int textId, PersonEntity person) {
        ((TextView) activity.findViewById(textId)).setText(person == null ? "请填写" : person.getName() + " " + person.getPhone());
    }

    void showLoading() {
        LoadingHelper.show(activity);
    }

    void hideLoading() {
        LoadingHelper.dismiss(activity);
    }

    void showToast(String msg) {
        ToastUtils.show(activity, msg);
    }

    static class ClickListener implements View.OnClickListener {
        private final CommitPresenter presenter;

        ClickListener(CommitPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.car_insure_layout_receive) {
                presenter.editReceivePerson();
            } else if (v.getId() == R.id.car_insure_layout_check) {
                presenter.editCheckPerson();
            } else {
                presenter.commit();
            }
        }
    }
}
