/*
 * A null JSON, passed when the config request failed, gives an empty logo, the same as an answer
 * without logoUrl.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import org.json.JSONObject;

/**
 * The insuring config of the region service: the third-party insurer's logo, whose absence means
 * third-party insuring is closed.
 */
public class RegionApiEntity {
    private String logoUrl;

    RegionApiEntity(JSONObject json) {
        logoUrl = json == null ? "" : json.optString("logoUrl");
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
