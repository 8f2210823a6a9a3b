/*
 * Reads location_info.json from assets on every call and looks for the entry whose name equals the
 * location. Within that entry it looks for the tax band whose output_volumn equals the given
 * value, and returns that band's vehicle_tax.
 */
package com.elrara.apps.carcalc.calculate.calc;

import android.app.Activity;

import com.elrara.libs.util.GmqUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the yearly vehicle and vessel tax by registration location and engine band, e.g. 480
 * yuan.
 */
public class VehicleTaxCalc {
    public static int calculate(Activity activity, String outputVolumn, String location) {
        // Stays 0 when the location or band has no match or the JSON fails to parse.
        int tax = 0;
        String jsonStr = GmqUtil.getStringFromAssetsFile(activity, "location_info.json");
        try {
            JSONArray jsonArr = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArr.length(); i ++) {
                JSONObject locationObj = jsonArr.getJSONObject(i);
                // Exact, case-sensitive string match, so a null location matches nothing. A
                // location entry without a name throws, which ends the whole scan and returns 0.
                if (!locationObj.getString("name").equals(location)) {
                    continue;
                }
                JSONArray taxArr = locationObj.getJSONArray("tax");
                for (int j = 0; j < taxArr.length(); j ++) {
                    JSONObject band = taxArr.getJSONObject(j);
                    if (band.getString("output_volumn").equals(outputVolumn)) {
                        // optInt gives 0 when vehicle_tax is missing or not a number; a band
                        // holding 480 returns 480.
                        tax = band.optInt("vehicle_tax");
                        break;
                    }
                }
                // Only the first location with a matching name is searched, even when none of its
                // bands matched.
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tax;
    }
}
