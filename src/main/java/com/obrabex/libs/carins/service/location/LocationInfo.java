/*
 * Holds a place's province, city and district codes; the fields are final and set only by the
 * package-private constructor, so values are built inside this package and never change
 * afterwards.
 */
package com.obrabex.libs.carins.service.location;

/**
 * The region codes of a place; the district code is null where the server knows none.
 */
public class LocationInfo {
    private final String provinceCode;
    private final String cityCode;
    private final String districtCode;

    LocationInfo(String provinceCode, String cityCode, String districtCode) {
        this.provinceCode = provinceCode;
        this.cityCode = cityCode;
        this.districtCode = districtCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }
}
