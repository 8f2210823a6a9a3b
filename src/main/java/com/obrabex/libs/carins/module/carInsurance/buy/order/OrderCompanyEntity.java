/*
 * Company record for an order: everything CarCompanySelectEntity holds plus a square logo string.
 * CarInsuranceOrderInfo.parseCompany fills that logo from the logo's small entry and passes null
 * for the insurance-number list.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderCompanyEntity extends CarCompanySelectEntity {

	private String _companySquareLogo;
	
	public OrderCompanyEntity(String companyId, String companyName,
			String companyLogo, String companySquareLogo, String companySloganBrief,
			String companySloganFull, String companyTel,
			ArrayList<String> freeServiceList, List<String> orderInsuranceNoList) {
		
		super(companyId, companyName, companyLogo, companySloganBrief, 
				companySloganFull, companyTel, freeServiceList, orderInsuranceNoList);
		this._companySquareLogo = companySquareLogo;
	}
	
	public String getCompanySquareLogo() {
		return this._companySquareLogo;
	}

}
