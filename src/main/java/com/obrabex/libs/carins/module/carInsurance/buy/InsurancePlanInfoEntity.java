/*
 * Insurance plan made of a force-selected flag and business items indexed by their code. The
 * constructor turns the given list into a HashMap keyed by each item's code, and the getters read
 * from that map. The nested class holds one business item's code, name, flag and parameter
 * description. Both classes are Serializable so a plan can be serialized with its items.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsurancePlanInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private boolean                                         _isForceSelected;
    /**
     * Business items keyed by code. It is filled only by the constructor.
     */
    private Map<String, InsurancePlanBusinessEntity>        _buninessInfoMap;

    /**
     * The list must be non-null, or the loop throws a NullPointerException. A later item replaces
     * an earlier one with the same code, so a list of three items where two share a code leaves
     * two entries.
     */
    public InsurancePlanInfoEntity(boolean isForceSelected,
            List<InsurancePlanBusinessEntity> buninessList) {
        super();
        _isForceSelected = isForceSelected;
        _buninessInfoMap = new HashMap<String, InsurancePlanInfoEntity.InsurancePlanBusinessEntity>();
        for (InsurancePlanBusinessEntity planBusinessEntity : buninessList) {
            _buninessInfoMap.put(planBusinessEntity.getCode(), planBusinessEntity);
        }
    }
    
    /**
     * Returns the held map, not a copy, so changes to it show through getBusinessInfo and
     * getBusinessNum.
     */
    public Map<String, InsurancePlanBusinessEntity> getBuninessInfoMap() {
        return _buninessInfoMap;
    }
    
    /**
     * Returns null for a code that no item has.
     */
    public InsurancePlanBusinessEntity getBusinessInfo(String code) {
        return _buninessInfoMap.get(code);
    }
    
    /**
     * Counts distinct codes, which can be fewer than the length of the list given to the
     * constructor.
     */
    public int getBusinessNum() {
        return _buninessInfoMap.size();
    }
    
    public boolean isForceSelected() {
        return _isForceSelected;
    }

    /**
     * One business item of a plan. It is serializable because it is stored in the parent's map,
     * which is serialized with the parent.
     */
    public static class InsurancePlanBusinessEntity implements Serializable {
        
        private static final long serialVersionUID = 1L;
        
        private String      _code;
        private String      _name;
        private boolean     _isNondeductiable;
        private String      _paramsDes;
        
        public InsurancePlanBusinessEntity(String code, String name,
                boolean isNondeductiable, String paramsDes) {
            super();
            this._code = code;
            this._name = name;
            this._isNondeductiable = isNondeductiable;
            this._paramsDes = paramsDes;
        }

        public String getCode() {
            return _code;
        }

        public String getName() {
            return _name;
        }

        public String getParamsDes() {
            return _paramsDes;
        }

        public boolean isNondeductiable() {
            return _isNondeductiable;
        }
        
    }
    
}
