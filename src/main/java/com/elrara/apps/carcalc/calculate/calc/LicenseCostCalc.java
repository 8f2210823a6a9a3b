/*
 * Returns a fixed license cost of 500, independent of the car.
 */
package com.elrara.apps.carcalc.calculate.calc;

public class LicenseCostCalc {
    public static int calculate() {
        return 500;
    }
}
