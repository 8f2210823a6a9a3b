/*
 * Base for one quote answer item. It carries the insurer's providerId, and parse picks the success
 * or the failure subclass for it.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One insurer's answer to a quote request: a price (PriceSuccessResult) or a refusal with its
 * error code (PriceFailResult).
 */
public abstract class PriceResult {

    private final String companyId;

    PriceResult(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyId() {
        return companyId;
    }

    /**
     * One item of the quote answer's quoteList. errorCode 0 (or none) is a price, whose
     * originalPrice is the insurer's quote as InsurancePriceEntity.parse reads it.
     */
    static PriceResult parse(JSONObject item) throws JSONException {
        String companyId = item.getString("providerId");
        // optInt returns 0 for a missing key, so an item without errorCode counts as a price. An
        // item with errorCode -1006 becomes a PriceFailResult. An item with no errorCode must have
        // quoteId, price and an originalPrice object, or parse throws.
        int errorCode = item.optInt("errorCode");
        if (errorCode != 0) {
            return new PriceFailResult(companyId, errorCode, item.optString("message"), item.optString("platform"));
        }
        return new PriceSuccessResult(companyId, item.getString("quoteId"), item.getLong("price"),
                item.getJSONObject("originalPrice").toString(), item.optLong("discountInfo"),
                1 == item.optInt("giftInfo"), item.optString("remark"));
    }
}
