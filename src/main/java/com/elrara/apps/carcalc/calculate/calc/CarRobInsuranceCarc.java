/*
 * Returns the CarRob premium as 1% of price, rounded; 100000 gives 1000.
 */
package com.elrara.apps.carcalc.calculate.calc;

public class CarRobInsuranceCarc {
    public static int calculate(int price) {
        return Math.round(price * 0.01f);
    }
}
