/*
 * Returns 20% of the third-party and car-loss premiums combined; 1000 and 2400 give 680.
 */
package com.elrara.apps.carcalc.calculate.calc;

public class ExcludingInsuranceCalc {
    public static int calculate(int thirdpartyInsurance, int carLossInsurance) {
        return Math.round((thirdpartyInsurance + carLossInsurance) * 0.2f) ;
    }
}
