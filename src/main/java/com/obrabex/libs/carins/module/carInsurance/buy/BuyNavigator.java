/*
 * Static entry points that open the buy flow's screens, so callers need not know each activity's
 * launch arguments. The two startForResult routes hand their result back to the caller under its
 * request code, while openCommit and openRedPacket start screens that return none.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;

import com.obrabex.libs.carins.cfg.AppConfig;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.service.web.WebLauncher;

/**
 * The buy flow's screens: the quote list, the commit screen and the red-packet page.
 */
public class BuyNavigator {

    /**
     * Joined to AppConfig.BASE_URL in openRedPacket, so it has to start with a slash.
     */
    static final String RED_PACKET = "/help/red-packet.html";

    /**
     * Opens the quote list for the session; its result comes back to activity under requestCode.
     */
    public static void navigateWithSession(Activity activity, String sessionId, int requestCode) {
        PriceListActivity.startForResult(activity, sessionId, requestCode);
    }

    /** CarInsuranceCommitActivity.startForResult. */
    public static void navigateWithCompany(Activity activity, CarCompanySelectEntity company, String sessionId, int requestCode) {
        CarInsuranceCommitActivity.startForResult(activity, company, sessionId, requestCode);
    }

    /** CarInsuranceCommitActivity.start, for a priced insurer. */
    static void openCommit(Activity activity, InsuranceCarInfoEntity carInfo, CarCompanySelectEntity company,
            String sessionId, InsurancePriceEntity priceInfo, String platform) {
        CarInsuranceCommitActivity.start(activity, carInfo, company, sessionId, priceInfo, platform);
    }

    public static void openRedPacket(Activity activity) {
        WebLauncher.open(activity, AppConfig.BASE_URL + RED_PACKET);
    }
}
