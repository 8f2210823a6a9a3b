/*
 * Holds the fields of an insurer's refusal, as PriceResult.parse builds them when errorCode is
 * non-zero. platform is "" when the answer names none.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

/**
 * An insurer's refusal: -1006 it does not insure the car, -1007 the car's data is wrong, -1008 it
 * asks for another plan (on the platform named), any other code a failure to retry.
 */
public class PriceFailResult extends PriceResult {

    /**
     * Never 0 when built by PriceResult.parse, because a zero code is parsed as a price.
     */
    private final int errorCode;
    private final String message;
    private final String platform;

    PriceFailResult(String companyId, int errorCode, String message, String platform) {
        super(companyId);
        this.errorCode = errorCode;
        this.message = message;
        this.platform = platform;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getPlatform() {
        return platform;
    }
}
