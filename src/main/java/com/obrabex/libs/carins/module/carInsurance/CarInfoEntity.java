/*
 * Holds one car-insurance session's vehicle, driver, insurer and plan choices as a serializable
 * value that callers mostly change by copying. Each copyAndSet variant starts from the private
 * copy(), which carries every field over by reference, then overwrites one group of fields on the
 * new instance and leaves the receiver untouched. The plain setters and clearDetail change the
 * instance in place instead. The static methods keep entities in CarInfoStore keyed by the car
 * driver number. initCache first folds any legacy record into that store, then overlays the stored
 * driver and vehicle details onto the caller's default entity.
 */
package com.obrabex.libs.carins.module.carInsurance;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanInsuranceEntity;
import com.obrabex.libs.carins.service.cache.SmartCacheManager;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CarInfoEntity implements Serializable {
	 private static final long serialVersionUID = 1L;
	 private String 		_address;
	 private String 		_addressCode;
	 private String 		_carDriverNum;
	 private String 		_carNum;
	 private String 		_carTypeName;
	 private String 		_driverId;
	 private String 		_driverName;
	 private String 		_driverPhone;
	 private String 		_engineNum;
	 private String 		_priceData;
	 private String 		_selectCompanyId;
	 private String 		_selectCompanyName;
	 /**
	  * Set by copyAndSet(sessionId, companyId, companyName) and by copyAndSetSessionId; copy()
	  * carries it into every later copy.
	  */
	 private String 		_sessionId;
	 /**
	  * Like _centerName, this is changed in place only by its chaining setter and is carried over
	  * by copy().
	  */
	 private String 		_centerId;
	 private String 		_centerName;
	 private boolean 		_hasCarDriveNum;
	 private boolean 		_isForceSelected;
     private boolean 		_isTransfer;
     private CarType 		_carType;
     /**
      * When non-null this alone makes isDetailSatisfy true, and clearDetail leaves it in place;
      * only clearSmartEntity removes it.
      */
     private CarSmartEntity _carSmartEntity;
     private CarCompanySelectEntity _selectedCompany;
     private Date 			_registerDate;
     private Date 			_transferDate;
     /**
      * Copies share this list object, because copy() assigns the reference, so changing its
      * contents through one entity shows through every copy made from it.
      */
     private List<CarCompanySelectEntity> _companyList;
     private List<PlanInsuranceEntity> _businessSelectedList;
     
     /**
      * Used only by copy(), which leaves every field at its default until assigned, so a field
      * that copy() does not assign is lost by every copyAndSet call.
      */
     private CarInfoEntity() {
    	
     }
     
     /**
      * Delegates with no driver name or id, not a transfer, and no transfer date.
      */
     public CarInfoEntity(String address, String addressCode, String carDriverNum, boolean hasCarDriveNum, String driverPhone) {
    	 this(address, addressCode, carDriverNum, hasCarDriveNum, driverPhone, null, null, false, null);
     }
     
     public CarInfoEntity(String address, String addressCode, String carDriverNum, 
    		 boolean hasCarDriveNum, String driverPhone, boolean isTransfer, Date transferDate) {
    	 // Same as the five-argument form, but the transfer flag and date are given; driver name
    	 // and id stay null.
    	 this(address, addressCode, carDriverNum, hasCarDriveNum, driverPhone, null, null, isTransfer, transferDate);
     }
     
     /**
      * Vehicle, company, plan, session and centre fields start null or false here and are filled
      * later through copyAndSet or the setters.
      */
     public CarInfoEntity(String address, String addressCode, String carDriverNum, boolean hasCarDriveNum, 
    		String driverPhone, String driverName, String driverId, boolean isTransfer, Date transferDate) {
    	_address = address;
 		_addressCode = addressCode;
 		_carDriverNum = carDriverNum;
 		_hasCarDriveNum = hasCarDriveNum;
 		_driverPhone = driverPhone;
 		_isTransfer = isTransfer;
 		_driverName = driverName;
 		_driverId = driverId;
 		_transferDate = transferDate;
     }
     
     /**
      * Shallow: the lists, CarSmartEntity, CarType, selected company and Date objects are shared
      * with the copy, not duplicated.
      */
     private CarInfoEntity copy() {
   	    CarInfoEntity en = new CarInfoEntity();
   	    en._address = _address;
   	    en._addressCode = _addressCode;
   	    en._carDriverNum = _carDriverNum;
   	    en._carNum = _carNum;
   	    en._carSmartEntity = _carSmartEntity;
   	    en._carTypeName = _carTypeName;
   	    en._carType = _carType;
   	    en._selectedCompany = _selectedCompany;
   	    en._companyList = _companyList;
   	    en._driverId = _driverId;
   	    en._driverName = _driverName;
   	    en._driverPhone = _driverPhone;
   	    en._engineNum = _engineNum;
   	    en._hasCarDriveNum = _hasCarDriveNum;
   	    en._isTransfer = _isTransfer;
   	    en._registerDate = _registerDate;
   	    en._transferDate = _transferDate;
   	    en._isForceSelected = _isForceSelected;
   	    en._businessSelectedList = _businessSelectedList;
   	    en._priceData = _priceData;
   	    en._sessionId = _sessionId;
   	    en._selectCompanyId = _selectCompanyId;
   	    en._selectCompanyName = _selectCompanyName;
   	    en._centerId = _centerId;
   	    en._centerName = _centerName;
   	    return en;
     }
     
     /**
      * Returns the flag set through copyAndSetPlan.
      */
     public boolean isForceSelected() {
 		return _isForceSelected;
 	 }
     
     /**
      * Mutates this entity, clearing only the four manually entered vehicle fields; with a smart
      * entity still set, hasDetail and isDetailSatisfy stay true afterwards.
      */
     public void clearDetail() {
    	 set(null, null, null, null);
     }
     
     /**
      * Works in place, unlike copyAndSet(CarSmartEntity), which leaves this entity unchanged.
      */
     public void clearSmartEntity() {
    	 _carSmartEntity = null;
     }
     
     public CarInfoEntity copyAndSet(CarSmartEntity carSmartEntity) {
    	 CarInfoEntity en = copy();
    	 en.set(carSmartEntity);
    	 return en;
     }
	 
	 public CarInfoEntity copyAndSet(CarType carType) {
		 CarInfoEntity en = copy();
		 en._carType = carType;
		 return en;
	 }
     
     /**
      * The selected company is stored as given and is not checked against the list.
      */
     public CarInfoEntity copyAndSet(CarCompanySelectEntity selectedCompany, List<CarCompanySelectEntity> companyList) {
		 CarInfoEntity en = copy();
		 en._companyList = companyList;
		 en._selectedCompany = selectedCompany;
		 return en;
	 }
     
     /**
      * Sets the selected company's id and name strings, which are separate from the
      * _selectedCompany object; that object is left as it was.
      */
     public CarInfoEntity copyAndSet(String sessionId, String companyId, String companyName) {
    	 CarInfoEntity en = copy();
    	 en._sessionId = sessionId;
    	 en._selectCompanyId = companyId;
    	 en._selectCompanyName = companyName;
    	 return en;
     }
     
     public CarInfoEntity copyAndSet(String carTypeName, String carNum, String engineNum, Date registerDate) {
    	 CarInfoEntity en = copy();
    	 en._carTypeName = carTypeName;
    	 en._carNum = carNum;
    	 en._engineNum = engineNum;
    	 en._registerDate = registerDate;
    	 return en;
     }
     
     /**
      * Changes the same five fields as the short constructor but keeps every other field of this
      * entity.
      */
     public CarInfoEntity copyAndSet(String address, String addressCode, String carDriverNum, boolean hasCarDriveNum, 
    		 																 String driverPhone) {
    	 CarInfoEntity en = copy();
    	 en._address = address;
    	 en._addressCode = addressCode;
    	 en._carDriverNum = carDriverNum;
    	 en._hasCarDriveNum = hasCarDriveNum;
    	 en._driverPhone = driverPhone;
    	 return en;
     }
     
     /**
      * Differs from the vehicle-details overload only by the boolean third argument; initCache
      * chains the two to take a cached record's driver and vehicle fields.
      */
     public CarInfoEntity copyAndSet(String driverName, String driverId, boolean isTransfer, Date transferDate) {
    	 CarInfoEntity en = copy();
    	 en._driverName = driverName;
    	 en._driverId = driverId;
    	 en._isTransfer = isTransfer;
    	 en._transferDate = transferDate;
    	 return en;
     }
     
     /**
      * Replaces only the list; _selectedCompany is kept even if it is not in the new list.
      */
     public CarInfoEntity copyAndSet(List<CarCompanySelectEntity> companyList) {
     	
     	CarInfoEntity en = copy();
     	en._companyList = companyList;
     	return en;
     }
     
     public CarInfoEntity copyAndSetPlan(boolean isForceSelected, List<PlanInsuranceEntity> businessSelectedList) {
     	CarInfoEntity en = copy();
     	en._isForceSelected = isForceSelected;
     	en._businessSelectedList = businessSelectedList;
     	return en;
     }
     
     /**
      * Unlike the three-argument overload, this keeps the selected company id and name.
      */
     public CarInfoEntity copyAndSetSessionId(String sessionId) {
     	
     	CarInfoEntity en = copy();
     	en._sessionId = sessionId;
     	return en;
     }
     
     public String getAddress() {
   	     return _address;
     }
     
     public String getAddressCode() {
   	     return _addressCode;
     }
     
     public List<PlanInsuranceEntity> getBusinessSelected() {
    	 return _businessSelectedList;
     }
     
     public String getCarDriverNum() {
   	     return _carDriverNum;
     }
     
     public String getCarNum() {
   	     return _carNum;
     }
     
     public CarSmartEntity getCarSmartEntity() {
   	     return _carSmartEntity;
     }
     
     public CarType getCarType() {
    	 return _carType;
     }
     
     public String getCarTypeName() {
		return _carTypeName;
	 }
     
     public List<CarCompanySelectEntity> getCompanyList() {
   	     return _companyList;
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
     
     public String getEngineNum() {
    	 return _engineNum;
     }
     
     public Date getRegisterDate() {
   	     return _registerDate;
     }
     
     public String getSelectCompanyId() {
		 return _selectCompanyId;
	 }
	 
	 public String getSelectCompanyName() {
	     return _selectCompanyName;
	 }
	 
	 public CarCompanySelectEntity getSelectedCompany() {
	 	 return _selectedCompany;
	 }
	
	 public String getSessionId() {
		 return _sessionId;
	 }
     
     public Date getTransferDate() {
   	     return _transferDate;
     }
     
     public boolean hasCarDriveNum() {
    	 return _hasCarDriveNum;
     }
    
    /**
     * True if any one detail is present; TextUtils.isEmpty treats null and "" alike, so a car
     * number of "" counts as absent while a non-empty one alone gives true.
     */
    public boolean hasDetail() {
    	return _carSmartEntity != null ||
    		   !TextUtils.isEmpty(_carTypeName) ||
    		   !TextUtils.isEmpty(_carNum) ||
    		   !TextUtils.isEmpty(_engineNum) ||
    		   _registerDate != null;
    }
    
    public boolean isDetailSatisfy() {
    	// Because && binds tighter than ||, this needs either a smart entity or all four manual
    	// fields; with type, number and engine set but no register date, it is false while
    	// hasDetail is true.
    	return _carSmartEntity != null || 
    		   !TextUtils.isEmpty(_carTypeName) && !TextUtils.isEmpty(_carNum) &&
    		   !TextUtils.isEmpty(_engineNum) && _registerDate != null;
    }
    
    public boolean isTransfer() {
   	    return _isTransfer;
    }
     
    public static List<CarInfoEntity> getAllFromCache(Context context) {
   	    // The order of this list decides which entry initCache drops when the store is full.
   	    return CarInfoStore.loadAll(context);
    }
     
    /**
     * defaultCarEntity must be non-null, because its car driver number is the lookup key.
     */
    public static CarInfoEntity initCache(Context context, final CarInfoEntity defaultCarEntity) {
    	// Merging first puts any legacy record into the keyed store before the lookup below.
    	mergeCacheIfNeed(context);
        CarInfoEntity carInfoEntity = CarInfoStore.load(context, defaultCarEntity.getCarDriverNum());
        CarInfoEntity onlineCacheCarEntity;
        if(carInfoEntity != null) {
        	// On a hit the result is a new entity: driver name and id, the transfer flag and date,
        	// and the four vehicle fields come from the cache, and all else (address, phone, smart
        	// entity, company, plan, session) comes from the default.
        	onlineCacheCarEntity = defaultCarEntity.copyAndSet(carInfoEntity.getDriverName(), carInfoEntity.getDriverId(),
        			carInfoEntity.isTransfer(), carInfoEntity.getTransferDate())
        			.copyAndSet(carInfoEntity.getCarTypeName(), carInfoEntity.getCarNum(), 
        			carInfoEntity.getEngineNum(), carInfoEntity.getRegisterDate());
        } else {
        	// On a miss the same default instance is returned, not a copy, and nothing is saved
        	// here; saving is left to saveToCache.
        	onlineCacheCarEntity = defaultCarEntity;
        	if(CarInfoStore.isFull(context)) {
        		List<CarInfoEntity> entityList = CarInfoStore.loadAll(context);
        		// Drops the last element of the list loadAll returns.
        		CarInfoEntity latestEntity = entityList.get(entityList.size() - 1);
        		CarInfoStore.remove(context, latestEntity.getCarDriverNum());
        	}
        }
        return onlineCacheCarEntity;
     }
     
     private static void mergeCacheIfNeed(Context context) {
   	    
        // A legacy record, when present, leads to clearing SmartCacheManager for this context and
        // re-saving that record under its car driver number.
        CarInfoEntity carInfoEntity = CarInfoStore.loadLegacy(context);
        if(carInfoEntity != null) {
        	
            SmartCacheManager.getInstance().clear(context);
            saveToCache(context, carInfoEntity);
        }
     }
     
     public static void saveToCache(Context context, CarInfoEntity carInfoEntity) {
	      // Null is ignored; saving another entity with the same car driver number goes to the
	      // same key.
	      if(carInfoEntity != null) {
		   	   CarInfoStore.save(context, carInfoEntity.getCarDriverNum(), carInfoEntity);
	      }
     }
     
     private void set(CarSmartEntity carSmartEntity) {
   	     _carSmartEntity = carSmartEntity;
     }
     
     /**
      * 设置车辆信息
      */
     private void set(String carTypeName, String carNum, String engineNum, Date registerDate) {
    	 // Only clearDetail calls this, with all nulls; the vehicle-details copyAndSet assigns
    	 // these fields on the copy directly.
    	 _carTypeName = carTypeName;
    	 _carNum = carNum;
    	 _engineNum = engineNum;
    	 _registerDate = registerDate;
     }
     
     public void setCarNum(String carNum) {
    	 // These setters change this instance in place, so every holder of it sees the new value,
    	 // unlike the copyAndSet methods.
    	 _carNum = carNum;
     }
     
     public void setCarTypeName(String carTypeName) {
    	 _carTypeName = carTypeName;
     }
     
     public void setDriverId(String driverId) {
   	     _driverId = driverId;
     }
     
     public void setDriverName(String driverName) {
   	     _driverName = driverName;
     }
     
     public void setEngineNum(String engineNum) {
   	     _engineNum = engineNum;
     }
     
     public void setRegisterDate(Date registerDate) {
   	     _registerDate = registerDate;
     }

     /**
      * The service centre the car is insured through; set in place, returns this entity.
      */
     public CarInfoEntity setCenterId(String centerId) {
    	 _centerId = centerId;
    	 return this;
     }

     /**
      * Like setCenterId, this returns this entity so calls can be chained.
      */
     public CarInfoEntity setCenterName(String centerName) {
    	 _centerName = centerName;
    	 return this;
     }

    /**
     * Has no setters, so its values are fixed at construction, which lets copies of CarInfoEntity
     * share one instance.
     */
    public static class CarSmartEntity implements Serializable {
         
	     private static final long serialVersionUID = 1L;
         
         private String _carType;
         private String _carNum;
         private String _carEnginNum;
         private String _driverName;
         private String _driverId;
         private Date _registerDate;
     
         /**
          * The id comes before the name here, and they are stored as driver id and driver name in
          * that order.
          */
         public CarSmartEntity(String carType,String carNum,String carEnginNum,Date rigistDate,String carUserId,String carUserName) {
    	 
    	     _carType = carType;
    	     _carNum = carNum;
    	     _carEnginNum = carEnginNum;
    	     _registerDate = rigistDate;
    	     _driverId = carUserId;
    	     _driverName = carUserName;
         }
     
         public String getCarEngineNum() 
         {
           return this._carEnginNum;
         }
     
         public String getCarNum() 
         {
           return this._carNum;
         }
     
         public String getCarType() 
         {
           return this._carType;
         }
     
         public String getDriverId() 
         {
           return this._driverId;
         }
     
         public String getDriverName() 
         {
           return this._driverName;
         }
     
         public Date getRegisterDate()
         {
           return this._registerDate;
         }
    }

    /**
     * Stored on CarInfoEntity through copyAndSet(CarType); the price is a whole long number as
     * passed in.
     */
    public static class CarType implements Serializable {
	 
	     private static final long serialVersionUID = 1L;

	     private String _name;
	     private String _code;
	     private long _price;
	 
	     public CarType(String name, String code, long price) {
	 
		     _name = name;
		     _code = code;
		     _price = price;
	     }
    
	     public String getCode() {
	 	     return _code;
	     }
	 
	     public String getName() {
		     return _name;
	     }
	 
	     public long getPrice() {
	 	     return _price;
	     }
    }
}
