/*
 * Unchanging holder of one insurer's successful quote, filled by PriceResult.parse.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

/**
 * An insurer's price, in the fields PriceEntity.setPrice keeps: the quote's id, the price to pay,
 * the insurer's original quote (JSON text), the discount, whether gifts come with it, and the
 * platform that quoted.
 */
public class PriceSuccessResult extends PriceResult {

    private final String quoteId;
    /**
     * Required in the answer; parse throws when price is missing.
     */
    private final long price;
    /**
     * The JSON text of the answer's originalPrice object, not a parsed value.
     */
    private final String originalPrice;
    /**
     * 0 when the answer has no discountInfo.
     */
    private final long discountInfo;
    /**
     * True only when the answer's giftInfo is 1.
     */
    private final boolean giftInfo;
    /**
     * "" when the answer has no remark.
     */
    private final String remark;

    PriceSuccessResult(String companyId, String quoteId, long price, String originalPrice, long discountInfo,
            boolean giftInfo, String remark) {
        super(companyId);
        this.quoteId = quoteId;
        this.price = price;
        this.originalPrice = originalPrice;
        this.discountInfo = discountInfo;
        this.giftInfo = giftInfo;
        this.remark = remark;
    }

    public String getQuoteId() {
        return quoteId;
    }

    public long getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getDiscountInfo() {
        return discountInfo;
    }

    public boolean getGiftInfo() {
        return giftInfo;
    }

    public String getRemark() {
        return remark;
    }
}
