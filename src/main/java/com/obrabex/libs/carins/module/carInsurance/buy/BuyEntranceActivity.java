/*
 * Starts the buy flow and does nothing else. It reads a session id and an optional selected
 * company from its Intent. It hands off to BuyNavigator with request code 1000 (session only) or
 * 1001 (with company). It finishes when any result comes back. With an empty session id it
 * finishes at once. Its onDestroy clears BuyCacheManager.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;

public class BuyEntranceActivity extends BaseActivity {
    
    public static final void startWithSession(Activity activity, String sessionId) {
        Intent intent = new Intent(activity, BuyEntranceActivity.class);
        intent.putExtra("session_id", sessionId);
        activity.startActivity(intent);
    }
    
    /**
     * The company travels as a Serializable extra, so its class must be serializable or putting it
     * into the Intent fails.
     */
    public static final void startWithCompany(Activity activity, String sessionId, CarCompanySelectEntity company) {
        Intent intent = new Intent(activity, BuyEntranceActivity.class);
        intent.putExtra("selected_company", company);
        intent.putExtra("session_id", sessionId);
        activity.startActivity(intent);
    }
    
    /**
     * Any result ends this activity, whatever its request code, so onDestroy clears the cache once
     * the started screen returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated from saved state, the screen it started is restored with it: none is started again.
        if (savedInstanceState != null) {
            return;
        }
        CarCompanySelectEntity company = (CarCompanySelectEntity) getIntent().getSerializableExtra("selected_company");
        String sessionId = getIntent().getStringExtra("session_id");
        // A null or empty session id finishes without navigating, and no request code is used.
        if (TextUtils.isEmpty(sessionId)) {
            finish();
        } else if (null == company) {
            BuyNavigator.navigateWithSession(BuyEntranceActivity.this, sessionId, 1000);
        } else {
            BuyNavigator.navigateWithCompany(BuyEntranceActivity.this, company, sessionId, 1001);
        }
    }
    
    @Override
    protected void onDestroy() {
        // The cache is cleared before super.onDestroy, each time this activity is destroyed,
        // including after the early finish.
        BuyCacheManager.clear();
        super.onDestroy();
    }

}
