/*
 * Computes purchase tax from the car price. The tax is halved when the given output volume matches
 * one of the first two entries of the "tax" list in the location_info.json asset. For example,
 * price 117000 gives 117000 / 1.17 × 0.1 = 10000, or 5000 when halved.
 */
package com.elrara.apps.carcalc.calculate.calc;

import android.app.Activity;

import com.elrara.libs.util.GmqUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseTaxCalc {
    public static int calculate(Activity activity, int price, String outputVolumn) {
        float rate = 1;
        String jsonStr = GmqUtil.getStringFromAssetsFile(activity, "location_info.json");
        try {
            JSONArray jsonArr = new JSONArray(jsonStr);
            JSONObject jsonObj = jsonArr.getJSONObject(0);
            JSONArray cityArr = jsonObj.getJSONArray("tax");
            // The loop does not stop at a match, so a match at position 0 or 1 halves the rate.
            for (int i = 0; i < cityArr.length(); i ++) {
                JSONObject city = cityArr.getJSONObject(i);
                if (city.getString("output_volumn").equals(outputVolumn)) {
                    if(i < 2){
                        rate = 0.5f;
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure leaves rate at 1, so the full tax is returned.
            e.printStackTrace();
        }
        return Math.round(price / 1.17f * 0.1f * rate);
    }
}
