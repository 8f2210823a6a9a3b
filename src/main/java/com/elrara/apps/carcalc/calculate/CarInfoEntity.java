/*
 * Serializable holder for the car details entered by the user: price, seat count, displacement and
 * registration location, plus a down-payment rate and a repayment term. Fields are set only
 * through the constructors and exposed read-only.
 */
package com.elrara.apps.carcalc.calculate;

import java.io.Serializable;

public class CarInfoEntity implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    
    private int     price;                      // 裸车价
    private int     seatCount;                  // 乘客数
    private String  outputVolumn;               // 排量
    private String  location;                   // 注册地
    private int     firstPaymentRate;           // 首付比例
    private int     paymentDeadline;            // 还款期限

    /**
     * Leaves firstPaymentRate and paymentDeadline at their default of 0.
     */
    public CarInfoEntity(int price, int seatCount, String outputVolumn, String location) {
        super();
        this.price          = price;
        this.seatCount      = seatCount;
        this.outputVolumn   = outputVolumn;
        this.location       = location;
    }
    /**
     * The firstPayRate argument is stored as firstPaymentRate.
     */
    public CarInfoEntity(int price, int seatCount, String outputVolumn, String location, int firstPayRate, int paymentDeadline) {
        super();
        this.price              = price;
        this.seatCount          = seatCount;
        this.outputVolumn       = outputVolumn;
        this.location           = location;
        this.firstPaymentRate   = firstPayRate;
        this.paymentDeadline    = paymentDeadline;
    }

    public int getPrice() {
        return price;
    }
    public int getSeatCount() {
        return seatCount;
    }
    public String getOutputVolumn() {
        return outputVolumn;
    }
    public String getLocation() {
        return location;
    }
    public int getFirstPaymentRate() {
        return firstPaymentRate;
    }
    public int getPaymentDeadline() {
        return paymentDeadline;
    }
}
