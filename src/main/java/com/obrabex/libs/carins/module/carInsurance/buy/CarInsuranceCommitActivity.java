/*
 * Screen that confirms an insurance purchase. It reads car, price, company, session and platform
 * extras and builds a CarInsuranceCommitView and a CommitPresenter from them. Then it starts the
 * presenter. start passes all five extras. startForResult passes only company and session, so the
 * presenter then gets null car info, price info and platform. Person pickers returning under
 * request codes 101 and 102 feed the presenter, and the presenter is destroyed with the activity.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceActions;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.service.manager.ServiceManager;
import com.obrabex.libs.carins.service.manager.api.SessionService;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

public class CarInsuranceCommitActivity extends BaseActivity {
    
    /**
     * Stays null when startFlow rejects the Intent, which is why onDestroy checks it before
     * calling destroy.
     */
    private CommitPresenter commitPresenter;

    public static void start(Activity activity, InsuranceCarInfoEntity carInfo,
            CarCompanySelectEntity selectCompany, String sessionId, InsurancePriceEntity priceInfo, String platform) {
        CarInsuranceLogger.log("CarInsuranceLog", "car insurance buy commit");
        Intent intent = new Intent(activity, CarInsuranceCommitActivity.class);
        intent.putExtra("insurance_car_info", carInfo);
        intent.putExtra("selected_company", selectCompany);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("price_info", priceInfo);
        intent.putExtra("platform", platform);
        activity.startActivity(intent);
    }
    
    /**
     * The result is delivered to the caller's onActivityResult under requestCode. Only the company
     * and session id are sent, so this screen has no car or price info.
     */
    public static void startForResult(Activity activity, CarCompanySelectEntity selectCompany, String sessionId, int requestCode) {
        CarInsuranceLogger.log("CarInsuranceLog", "car insurance buy commit");
        Intent intent = new Intent(activity, CarInsuranceCommitActivity.class);
        intent.putExtra("selected_company", selectCompany);
        intent.putExtra("session_id", sessionId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Codes 101 and 102 are consumed here and never reach super. A result that is not RESULT_OK,
     * has null data, or lacks a "result_person" extra is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 || requestCode == 102) {
            if (resultCode == RESULT_OK && null != data) {
                PersonEntity person = (PersonEntity) data.getSerializableExtra("result_person");
                if (null != person) {
                    // Code 101 sets the receive person and 102 sets the check person. For example,
                    // a picker started with 102 that returns a person updates only the check
                    // person.
                    if (requestCode == 101) {
                        commitPresenter.setReceivePerson(person);
                    } else {
                        commitPresenter.setCheckPerson(person);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_insure);
        // A rejected Intent finishes the screen before the page-view event, so that event is
        // reported only for screens that actually started.
        boolean isOK = startFlow();
        if (!isOK) {
            finish();
        } else {
            CarInsuranceActions.reportEvent(this, "pv_comfirm_solutions", null);
        }
    }
    
    @Override
    protected void onDestroy() {
        if (null != commitPresenter) {
            commitPresenter.destroy();
        }
        super.onDestroy();
    }
    
    /**
     * Returns false, building nothing, when the session id is null or empty or the company is
     * missing. Car info, price info and platform may be null and are passed on as they are.
     */
    private boolean startFlow() {
        InsuranceCarInfoEntity carInfo = (InsuranceCarInfoEntity) getIntent().getSerializableExtra("insurance_car_info");
        InsurancePriceEntity priceInfo = (InsurancePriceEntity) getIntent().getSerializableExtra("price_info");
        CarCompanySelectEntity selectCompany = (CarCompanySelectEntity) getIntent().getSerializableExtra("selected_company");
        String sessionId = getIntent().getStringExtra("session_id");
        String platform = getIntent().getStringExtra("platform");
        if (TextUtils.isEmpty(sessionId) || selectCompany == null) {
            return false;
        } else {
            // Relogin stays false when ServiceManager has no SessionService.
            boolean reloginEnabled = false;
            CarInsuranceCommitView commitView = new CarInsuranceCommitView(this);
            SessionService sessionService = ServiceManager.getService(SessionService.class);
            if (null != sessionService) {
                reloginEnabled = sessionService.isReloginEnabled();
            }
            commitPresenter = new CommitPresenter(commitView, sessionId, selectCompany, carInfo, priceInfo, platform, reloginEnabled);
            commitPresenter.start();
            return true;
        }
    }

}
