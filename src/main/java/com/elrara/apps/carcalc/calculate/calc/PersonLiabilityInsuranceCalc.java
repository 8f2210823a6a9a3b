/*
 * Charges the amount passed as index once at a driver rate and once per remaining seat at a
 * passenger rate, with lower rates from six seats up.
 */
package com.elrara.apps.carcalc.calculate.calc;

public class PersonLiabilityInsuranceCalc {
    public static int calculate(int index, int seatCount) {
        float driverRate = 0.0042f;
        float passengerRate = 0.0027f;
        if (seatCount >= 6) {
            driverRate = 0.004f;
            passengerRate = 0.0026f;
        }
        // For example, 10000 with 5 seats gives 42 + 27 × 4 = 150.
        return Math.round(index * driverRate + index * passengerRate * (seatCount - 1));
    }
}
