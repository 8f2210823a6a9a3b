package com.obrabex.libs.carins.module.carInsurance.buy;

/**
 * Unchecked, so it is not among the exceptions that parse declares.
 */
public class InsurancePriceEntity$PriceErrorException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InsurancePriceEntity$PriceErrorException() {
        super();
    }

    public InsurancePriceEntity$PriceErrorException(String detailMessage) {
        super(detailMessage);
    }

}
