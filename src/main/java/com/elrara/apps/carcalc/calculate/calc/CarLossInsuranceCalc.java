/*
 * Returns the car-loss premium as 1.2% of price, rounded; 100000 gives 1200.
 */
package com.elrara.apps.carcalc.calculate.calc;

public class CarLossInsuranceCalc {
    public static int calculate(int price) {
        return Math.round(price * 0.012f);
    }
}
