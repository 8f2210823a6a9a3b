/*
 * Holds one saved address: its id, city and city code, contact name and phone, street, and a
 * default flag. The constructor fixes every field, and setDefault is the only way to change one
 * afterwards. The class is Serializable, so instances can be written with Java serialization, for
 * example as Intent or Bundle extras.
 */
package com.obrabex.libs.carins.module.mine.address;

import java.io.Serializable;

public class MineAddressEntity implements Serializable{
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class; changing the value makes old data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String                  _addressId;
    private String                  _city;
    private String                  _cityCode;
    private String                  _name;
    private String                  _phone;
    private String                  _street;
    private boolean                 _isDefault;

    public MineAddressEntity(String addressId, String city, String cityCode, String name, String phone, String street,
            boolean isDefault) {
        super();
        this._addressId = addressId;
        this._city = city;
        this._cityCode = cityCode;
        this._name = name;
        this._phone = phone;
        this._street = street;
        this._isDefault = isDefault;
    }

    public String getAddressId() {
        return _addressId;
    }

    public String getCity() {
        return _city;
    }

    public String getCityCode() {
        return _cityCode;
    }

    public String getName() {
        return _name;
    }

    public String getPhone() {
        return _phone;
    }

    public String getStreet() {
        return _street;
    }
    
    public boolean isDefault() {
        return _isDefault;
    }

    /**
     * The default flag is the only field that can change after construction; every other field
     * keeps its constructor value.
     */
    public void setDefault(boolean isDefault) {
        this._isDefault = isDefault;
    }

}
