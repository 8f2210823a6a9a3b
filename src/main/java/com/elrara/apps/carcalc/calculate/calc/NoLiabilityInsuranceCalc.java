/*
 * Returns 20% of the third-party premium, rounded; 1000 gives 200.
 */
package com.elrara.apps.carcalc.calculate.calc;

public class NoLiabilityInsuranceCalc {
    public static int calculate(int thirdpartyInsurance) {
        return Math.round(thirdpartyInsurance * 0.2f);
    }
}
