/*
 * A holder for one shared constant that is never computed or changed.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

public class Const {
    /** The customer service line the car type screen dials. */
    public static final String CONTANCT_PHONE = "4000000000";
}
