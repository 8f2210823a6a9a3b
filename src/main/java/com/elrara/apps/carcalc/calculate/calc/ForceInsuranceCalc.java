/*
 * Flat premium chosen by seat count: 950 below six seats, otherwise 1100.
 */
package com.elrara.apps.carcalc.calculate.calc;

public class ForceInsuranceCalc {
    public static int calculate(int seatCount) {
        return seatCount < 6 ? 950 : 1100;
    }
}
