/*
 * Returns the BurnLossInsuranceCalc premium as 0.25% of price, rounded; for example, 200000 gives
 * 500.
 */
package com.elrara.apps.carcalc.calculate.calc;

public class BurnLossInsuranceCalc {
    public static int calculate(int price) {
        return Math.round(price * 0.0025f);
    }
}
