package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.libs.carins.cfg.AppConfig;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.service.web.WebLauncher;

/**
 * The buy flow's screens: the quote list, the commit screen and the red-packet page. The commit
 * screen is not in the build yet (issue 12): it is named by class, with its start methods'
 * extras.
 */
public class BuyNavigator {

    static final String COMMIT = "com.obrabex.libs.carins.module.carInsurance.buy.CarInsuranceCommitActivity";
    static final String RED_PACKET = "/help/red-packet.html";

    public static void navigateWithSession(Activity activity, String sessionId, int requestCode) {
        PriceListActivity.startForResult(activity, sessionId, requestCode);
    }

    /** CarInsuranceCommitActivity.startForResult. */
    public static void navigateWithCompany(Activity activity, CarCompanySelectEntity company, String sessionId, int requestCode) {
        activity.startActivityForResult(commit(activity, company, sessionId), requestCode);
    }

    /** CarInsuranceCommitActivity.start, for a priced insurer. */
    static void openCommit(Activity activity, InsuranceCarInfoEntity carInfo, CarCompanySelectEntity company,
            String sessionId, InsurancePriceEntity priceInfo, String platform) {
        activity.startActivity(commit(activity, company, sessionId).putExtra("insurance_car_info", carInfo)
                .putExtra("price_info", priceInfo).putExtra("platform", platform));
    }

    public static void openRedPacket(Activity activity) {
        WebLauncher.open(activity, AppConfig.BASE_URL + RED_PACKET);
    }

    private static Intent commit(Activity activity, CarCompanySelectEntity company, String sessionId) {
        return new Intent().setClassName(activity, COMMIT).putExtra("selected_company", company)
                .putExtra("session_id", sessionId);
    }
}
