/*
 * Returns the price of the scratch option at the given index in the scratch_insurance_info.json
 * asset.
 */
package com.elrara.apps.carcalc.calculate.calc;

import android.app.Activity;

import com.elrara.libs.util.GmqUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchInsuranceCalc {
    public static int calculate(Activity activity, int index) {
        String jsonStr = GmqUtil.getStringFromAssetsFile(activity, "scratch_insurance_info.json");
        int price = 0;
        try {
            JSONArray jsonArr = new JSONArray(jsonStr);
            // Each element is reparsed as an object. An index outside the array or malformed JSON
            // is caught below, and price stays 0.
            JSONObject jsonObject = new JSONObject(jsonArr.get(index).toString());
            // optInt gives 0 when the element has no usable price.
            price = jsonObject.optInt("price");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return price;
    }
}
