/*
 * Bundles a car's info, the candidate companies and insurance plans: a default plan plus a map of
 * plans keyed by company code. getPlanInfo picks a company's plan and falls back to the default
 * when the company has none.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.text.TextUtils;

import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class InsuranceInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private InsuranceCarInfoEntity                  _carInfoEntity;
    private List<CarCompanySelectEntity>            _companyList;
    private InsurancePlanInfoEntity                 _defaultPlanEntity;
    /**
     * Holds plans keyed by company code and must be non-null for getPlanInfo with a non-empty
     * code.
     */
    private Map<String, InsurancePlanInfoEntity>    _planInfoMap;

    public InsuranceInfoEntity(InsuranceCarInfoEntity carInfoEntity,
            List<CarCompanySelectEntity> companyList,
            Map<String, InsurancePlanInfoEntity> planInfoMap, InsurancePlanInfoEntity defaultPlanEntity) {
        super();
        this._carInfoEntity = carInfoEntity;
        this._companyList = companyList;
        this._planInfoMap = planInfoMap;
        this._defaultPlanEntity = defaultPlanEntity;
    }

    /**
     * Returns the held map itself. A caller's changes to it also change what getPlanInfo returns.
     */
    public Map<String, InsurancePlanInfoEntity> getChangedPlanInfoMap() {
        return _planInfoMap;
    }

    public List<CarCompanySelectEntity> getCompanyList() {
        return _companyList;
    }

    public InsurancePlanInfoEntity getDefaultPlanInfo() {
        return _defaultPlanEntity;
    }

    public InsuranceCarInfoEntity getInsuranceCarInfo() {
        return _carInfoEntity;
    }

    /**
     * A null or empty code, or one missing from the map, gives the default plan. For example, with
     * a map holding only "A", getPlanInfo("B") returns the default. A key present with a null
     * value returns null, not the default.
     */
    public InsurancePlanInfoEntity getPlanInfo(String companyCode) {
        if (TextUtils.isEmpty(companyCode) || !_planInfoMap.containsKey(companyCode)) {
            return _defaultPlanEntity;
        } else {
            return _planInfoMap.get(companyCode);
        }
    }

}
