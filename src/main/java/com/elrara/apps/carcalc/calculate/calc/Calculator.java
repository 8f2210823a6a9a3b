/*
 * Builds a full CalculateEntity from one car's info and the chosen insurance options, and derives
 * loan figures from it. calculate() creates a fresh entity in _entity and fills it in a fixed
 * order, because several getters read values already stored there. The car-loss, CarRob and
 * BurnLoss premiums read the car price back from the stored car info. The excluding and
 * no-liability premiums read the stored third-party and car-loss amounts. The loan methods take
 * the car info and entity as arguments and read a yearly rate table from CC_Manager's shared
 * config.
 */
package com.elrara.apps.carcalc.calculate.calc;

import android.app.Activity;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.CalculateEntity;
import com.elrara.apps.carcalc.calculate.CarInfoEntity;
import com.elrara.apps.carcalc.configcenter.CC_Manager;

public class Calculator {
    /**
     * Supplies asset files and resource arrays to the calculators that read them.
     */
    private Activity _activity;
    /**
     * Entity most recently built by calculate(). Getters that read it return 0 before the first
     * calculate() call, and calls made outside calculate() read the last result.
     */
    private CalculateEntity _entity;

    public Calculator(Activity activity) {
        _activity = activity;
    }

    public CalculateEntity calculate(CarInfoEntity carInfoEntity,
            int thirdpartyInsuranceIndex, int scratchInsuranceIndex,
            int personLiabilityInsuranceIndex, int type) {
        // A new entity is made on each call, so an entity returned earlier is not overwritten by
        // this class.
        _entity = new CalculateEntity();
        _entity.setType(type);
        // Car info must be stored before the price-based premiums below, which read the price back
        // from _entity.
        _entity.setCarInfoEntity(carInfoEntity);
        _entity.setPurchaseTax(getPurchaseTax(carInfoEntity.getPrice(),
                carInfoEntity.getOutputVolumn()));
        _entity.setLicenseCost(getLicenseCost());
        _entity.setVehicleTax(getVehicleTax(carInfoEntity.getOutputVolumn(),
                carInfoEntity.getLocation()));
        _entity.setForceInsurance(getForceInsurance(carInfoEntity.getSeatCount()));
        _entity.setThirdPartyInsurance(getThirdpartyInsurance(thirdpartyInsuranceIndex));
        _entity.setCarLossInsurance(getCarLossInsurance());
        _entity.setCarRobInsurance(getCarRobInsurance());
        _entity.setBurnLossInsurance(getBurnLossInsurance());
        // These two are computed only after the third-party and car-loss values are stored. For
        // example, third party 1000 and car loss 2400 give 200 and 680.
        _entity.setNoLiabilityInsurance(getNoLiabilityInsurance());
        _entity.setExcludingInsurance(getExcludingInsurance());
        _entity.setScratchInsurance(getScratchInsurance(scratchInsuranceIndex));
        _entity.setPersonLiabilityInsurance(getPersonLiabilityInsurance(
                personLiabilityInsuranceIndex, carInfoEntity.getSeatCount()));
        return _entity;
    }

    public int getPurchaseTax(int price, String outputVolumn) {
        return PurchaseTaxCalc.calculate(_activity, price, outputVolumn);
    }

    public int getLicenseCost() {
        return LicenseCostCalc.calculate();
    }

    public int getVehicleTax(String outputVolumn, String location) {
        return VehicleTaxCalc.calculate(_activity, outputVolumn, location);
    }

    public int getForceInsurance(int seatCount) {
        return ForceInsuranceCalc.calculate(seatCount);
    }

    public int getThirdpartyInsurance(int index) {
        return _entity == null ? 0 : ThirdpartyInsuranceCalc.calculate(_activity, index);
    }

    public int getExcludingInsurance() {
        return _entity == null ? 0 : ExcludingInsuranceCalc.calculate(
                _entity.getThirdPartyInsurance(), _entity.getCarLossInsurance());
    }

    public int getNoLiabilityInsurance() {
        return _entity == null ? 0 : NoLiabilityInsuranceCalc.calculate(
                _entity.getThirdPartyInsurance());
    }

    public int getCarLossInsurance() {
        return _entity == null ? 0 : CarLossInsuranceCalc.calculate(
                _entity.getCarInfoEntity().getPrice());
    }

    public int getCarRobInsurance() {
        return _entity == null ? 0 : CarRobInsuranceCarc.calculate(
                _entity.getCarInfoEntity().getPrice());
    }

    public int getBurnLossInsurance() {
        return _entity == null ? 0 : BurnLossInsuranceCalc.calculate(
                _entity.getCarInfoEntity().getPrice());
    }

    public int getPersonLiabilityInsurance(int index, int seatCount) {
        // The chosen entry of the resource string array is parsed as an integer amount. The index
        // must lie within the array and the entry must be numeric, otherwise this throws. The
        // parsed amount is passed as the first argument of PersonLiabilityInsuranceCalc.
        String[] arr = _activity.getResources().getStringArray(R.array.array_person_liability_insurance);
        int price = Integer.parseInt(arr[index]);
        return PersonLiabilityInsuranceCalc.calculate(price, seatCount);
    }

    public int getScratchInsurance(int index) {
        return ScratchInsuranceCalc.calculate(_activity, index);
    }

    /**
     * 首付款
     * @return 首付缴费 = 车价 * 首付比例 + 必要花费 + 商业保险费
     */
    public int getFirstPaymentCost(CarInfoEntity carInfoEntity, CalculateEntity entity) {
        // The first payment rate is a percentage, hence the 0.01. Price 100000 at rate 30 gives
        // 30000, plus the necessary and commercial insurance costs already held in the entity.
        return Math.round(carInfoEntity.getPrice() * carInfoEntity.getFirstPaymentRate() * 0.01f +
                entity.getNecessaryCost() + entity.getCommercialInsuranceCost());
    }

    /**
     * 月供
     * @return 月供 = 车价 *（1-首付比例）* 月利率 * （1+月利率）^（年*12） / （（1+月利率）^（年*12）-1）
     */
    public int getPaymentPerMonth(CarInfoEntity carInfoEntity) {
        // Worked example: price 100000, rate 30, a one-year term and a stored rate of 500 give r ≈
        // 0.0041667, n = 12 and principal 70000. The monthly payment is then about 5992.
        float rate = getMonthRate(carInfoEntity.getPaymentDeadline());
        int monthPeriod = carInfoEntity.getPaymentDeadline() * 12;
        return Math.round(carInfoEntity.getPrice() * (1 - carInfoEntity.getFirstPaymentRate() * 0.01f) * rate *
                (float)Math.pow(1 + rate, monthPeriod) / (float)(Math.pow(1 + rate, monthPeriod) - 1));
    }

    /**
     * 毛利息
     * @return 毛利息 = 最低付款总额 - 本金余额
     */
    public int getGrossInterest(CarInfoEntity carInfoEntity, CalculateEntity entity) {
        // Principal and rate come from the entity's car info, while the term comes from the
        // carInfoEntity argument, so both should describe the same car.
        float principalBalance = entity.getCarInfoEntity().getPrice() *
                (1 - entity.getCarInfoEntity().getFirstPaymentRate() * 0.01f);
        float rate = getMonthRate(carInfoEntity.getPaymentDeadline());
        int monthPeriod = carInfoEntity.getPaymentDeadline() * 12;
        // This is the total of all monthly payments minus the principal. With the figures above,
        // 12 × about 5992.5 − 70000 is about 1910.
        return Math.round(monthPeriod * principalBalance * rate *
                (float)Math.pow(1 + rate, monthPeriod) / ((float)Math.pow(1 + rate, monthPeriod) - 1) -
                principalBalance);
    }

    /**
     * Picks the configured integer for terms of 1 to 5 years, scales it by 1/10000 and divides by
     * 12, so 500 becomes about 0.0041667. Any other term leaves the integer at 0, which makes the
     * monthly rate 0.
     */
    private float getMonthRate(int deadline) {
        int rate = 0;
        CC_Manager.CcProductRate rates = CC_Manager.sharedInstance().cc.product.rate;
        switch (deadline) {
            case 1:
                rate = rates.one;
                break;
            case 2:
                rate = rates.two;
                break;
            case 3:
                rate = rates.three;
                break;
            case 4:
                rate = rates.four;
                break;
            case 5:
                rate = rates.five;
                break;
        }
        return rate * 0.0001f / 12;
    }
}
