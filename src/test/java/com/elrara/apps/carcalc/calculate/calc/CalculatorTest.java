/*
 * Checks Calculator and ThirdpartyInsuranceCalc against fixed expected figures. A plain Activity
 * built in setUp gives the context from which the rate tables are read, and each test works with
 * that one calculator. The loan test sets up CC_Manager with ServerConfig.HOST before it calls
 * calculate(), whose entity then feeds the interest and first-payment sums.
 */
package com.elrara.apps.carcalc.calculate.calc;

import android.app.Activity;

import com.elrara.apps.carcalc.calculate.CalculateEntity;
import com.elrara.apps.carcalc.calculate.CarInfoEntity;
import com.elrara.apps.carcalc.config.ServerConfig;
import com.elrara.apps.carcalc.configcenter.CC_Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The rules behind the full-payment, loan and insurance figures, read from the bundled assets. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private Activity activity;
    private Calculator calculator;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        calculator = new Calculator(activity);
    }

    @Test
    public void purchaseTaxIsHalvedForTheFirstTwoBands() {
        // 117000 gives 10000 in the larger bands and half of that, 5000, in the two smallest; a
        // band that is not listed gets the full 10000.
        assertEquals(5000, calculator.getPurchaseTax(117000, "1.0L(含)以下"));
        assertEquals(5000, calculator.getPurchaseTax(117000, "1.0-1.6L(含)"));
        assertEquals(10000, calculator.getPurchaseTax(117000, "1.6-2.0L(含)"));
        assertEquals(10000, calculator.getPurchaseTax(117000, "4.0L以上"));
        assertEquals(10000, calculator.getPurchaseTax(117000, "无此排量"));
    }

    @Test
    public void vehicleTaxByLocationAndBand() {
        assertEquals(480, calculator.getVehicleTax("1.6-2.0L(含)", "北京"));
        assertEquals(450, calculator.getVehicleTax("1.6-2.0L(含)", "上海"));
        assertEquals(5280, calculator.getVehicleTax("4.0L以上", "北京"));
        // An unknown location or band gives 0 rather than an error.
        assertEquals(0, calculator.getVehicleTax("1.6-2.0L(含)", "无此地区"));
        assertEquals(0, calculator.getVehicleTax("无此排量", "北京"));
    }

    @Test
    public void tierLookUps() {
        // Tiers are indices: 0 and 6 are the ends checked, and 7, past the end, gives 0.
        assertEquals(710, ThirdpartyInsuranceCalc.calculate(activity, 0));
        assertEquals(2240, ThirdpartyInsuranceCalc.calculate(activity, 6));
        assertEquals(0, ThirdpartyInsuranceCalc.calculate(activity, 7));
        assertEquals(400, calculator.getScratchInsurance(0));
        assertEquals(1140, calculator.getScratchInsurance(3));
        // Per-seat cover 10000: driver 0.42% plus 0.27% a passenger; from six seats 0.4% and 0.26%.
        assertEquals(150, calculator.getPersonLiabilityInsurance(0, 5));
        // Five seats: 42 + 4 x 27 = 150; seven seats: 40 + 6 x 26 = 196; tier 5 with five seats
        // comes to ten times tier 0.
        assertEquals(196, calculator.getPersonLiabilityInsurance(0, 7));
        assertEquals(1500, calculator.getPersonLiabilityInsurance(5, 5));
        // Five seats give 950 and six give 1100.
        assertEquals(950, calculator.getForceInsurance(5));
        assertEquals(1100, calculator.getForceInsurance(6));
    }

    @Test
    public void loanAnnuityAndInterest() {
        CC_Manager.setup(ServerConfig.HOST + "/CCServer.php", 10000, activity);
        CarInfoEntity oneYear = new CarInfoEntity(100000, 5, "1.6-2.0L(含)", "北京", 30, 1);
        // entity carries the cost totals that getGrossInterest and getFirstPaymentCost read.
        CalculateEntity entity = calculator.calculate(oneYear, 0, 0, 0, 1);
        // 70000 at 4.35% a year over 12 months.
        assertEquals(5972, calculator.getPaymentPerMonth(oneYear));
        // The annuity is about 5971.69 a month, shown as 5972; twelve unrounded payments total
        // about 71660, so the interest is 1660.
        assertEquals(1660, calculator.getGrossInterest(oneYear, entity));
        // The 30 in the entity is the down-payment percent: 30% of 100000 is 30000, to which the
        // necessary cost and commercial insurance are added.
        assertEquals(30000 + entity.getNecessaryCost() + entity.getCommercialInsuranceCost(),
                calculator.getFirstPaymentCost(oneYear, entity));

        CarInfoEntity fiveYears = new CarInfoEntity(100000, 5, "1.6-2.0L(含)", "北京", 30, 5);
        entity = calculator.calculate(fiveYears, 0, 0, 0, 1);
        // 70000 at 4.75% a year over 60 months.
        assertEquals(1313, calculator.getPaymentPerMonth(fiveYears));
        // About 1312.99 a month, shown as 1313; sixty unrounded payments total about 78779, so the
        // interest is 8779.
        assertEquals(8779, calculator.getGrossInterest(fiveYears, entity));

        // A term outside 1 to 5 years has no rate and gives no payment.
        CarInfoEntity noTerm = new CarInfoEntity(100000, 5, "1.6-2.0L(含)", "北京", 30, 6);
        assertEquals(0, calculator.getPaymentPerMonth(noTerm));
    }
}
