/*
 * Immutable value holding one order line for OrderInsuranceAdapter; all fields are set once in the
 * constructor.
 */
package com.obrabex.libs.carins.module.carInsurance;

/**
 * One line of a paid order: an insurance (or the vehicle tax), its premium in yuan and its
 * coverage, which may be null.
 */
public class OrderInsuranceItem {

    private final String name;
    /**
     * Kept as a double and formatted by PriceUtils for display.
     */
    private final double price;
    private final String desc;

    public OrderInsuranceItem(String name, double price, String desc) {
        this.name = name;
        this.price = price;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }
}
