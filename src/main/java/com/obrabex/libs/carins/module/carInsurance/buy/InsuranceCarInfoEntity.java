/*
 * Car and driver details collected for a purchase, set once in the constructor and read through
 * getters; no setters exist. It is Serializable so it can travel as an Intent extra, as the commit
 * screen does under "insurance_car_info". Serializing it also serializes the CarType field, which
 * must therefore be serializable too.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;

import java.io.Serializable;
import java.util.Date;

public class InsuranceCarInfoEntity implements Serializable {
    
    /**
     * Kept at 1L. Changing it makes instances written under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    private String          _address;
    private String          _addressCode;
    /**
     * The plate string and the _hasPlantNo flag are stored independently, and nothing here keeps
     * them consistent. The detail view decides by whether the plate string is empty.
     */
    private String          _plantNo;
    private boolean         _hasPlantNo;
    private String          _driverPhone;
    private String          _driverId;
    private String          _driverName;
    private CarType         _carType;
    private String          _modelName;
    private String          _vin;
    private String          _engineNum;
    private Date            _registerDate;
    /**
     * The transfer flag and _transferDate are likewise independent. A false flag with a non-null
     * date, or the reverse, is stored as given.
     */
    private boolean         _isTransfer;
    private Date            _transferDate;

    /**
     * Stores every argument as given, with no validation. Null strings and dates stay null for the
     * getters to return.
     */
    public InsuranceCarInfoEntity(String address, String addressCode,
            String plantNo, boolean hasPlantNo, String driverPhone,
            String driverId, String driverName, CarType carType,
            String modelName, String vin, String engineNum,
            Date registerDate, boolean isTransfer, Date transferDate) {
        super();
        this._address = address;
        this._addressCode = addressCode;
        this._plantNo = plantNo;
        this._hasPlantNo = hasPlantNo;
        this._driverPhone = driverPhone;
        this._driverId = driverId;
        this._driverName = driverName;
        this._carType = carType;
        this._modelName = modelName;
        this._vin = vin;
        this._engineNum = engineNum;
        this._registerDate = registerDate;
        this._isTransfer = isTransfer;
        this._transferDate = transferDate;
    }

    public String getAddress() {
        return _address;
    }

    public String getAddressCode() {
        return _addressCode;
    }

    public CarType getCarType() {
        return _carType;
    }

    public String getDriverId() {
        return _driverId;
    }

    public String getDriverName() {
        return _driverName;
    }

    public String getDriverPhone() {
        return _driverPhone;
    }

    /**
     * Returns the value passed as engineNum.
     */
    public String getEnginNum() {
        return _engineNum;
    }

    public String getModelName() {
        return _modelName;
    }

    public String getPlantNo() {
        return _plantNo;
    }

    public Date getRegisterDate() {
        return _registerDate;
    }

    public Date getTransferDate() {
        return _transferDate;
    }

    public String getVin() {
        return _vin;
    }

    public boolean hasPlantNo() {
        return _hasPlantNo;
    }

    public boolean isTransfer() {
        return _isTransfer;
    }

}
