package com.obrabex.libs.carins.module.carInsurance.buy;

import java.io.Serializable;

/**
 * One row of the commercial price list. The parameter string may be null, as it is for the added
 * nondeductible row.
 */
public class InsurancePriceEntity$BusinessItemPriceEntity implements Serializable {

	private String _name;
	private String _paramString;
	private double _price;
	private boolean _isNondeductible;
	
	public InsurancePriceEntity$BusinessItemPriceEntity(String name, double price, boolean isNondeductible, String paramString) {
		this._name = name;
		this._price = price;
		this._isNondeductible = isNondeductible;
		this._paramString = paramString;
	}

	public String getName() {
		return _name;
	}

	public String getParamString() {
		return _paramString;
	}

	public double getPrice() {
		return _price;
	}

	public boolean isNondeductible() {
		return _isNondeductible;
	}

}
