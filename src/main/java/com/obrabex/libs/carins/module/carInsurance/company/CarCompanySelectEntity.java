/*
 * Serializable holder for one insurance company in company selection: ids, names, logo,
 * descriptions, phone, detail description lines and platform list. The constructor sets these and
 * only getters read them. Only the nested recommendation can be attached afterwards, through
 * setEntity, and it is null until then. The lists are kept as the references passed in.
 */
package com.obrabex.libs.carins.module.carInsurance.company;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarCompanySelectEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String _companyId;
	private String _companyName;
	private String _companyLogo;
	private String _companyDesc;
	private String _companyFullName;
	private String _companyPhone;
	private ArrayList<String> _companyDetailDescList;
	private List<String> _platformList;
	/**
	 * Stays null unless setEntity is called; the constructors never set it.
	 */
	private CarCompanyRecommendEntity _entity;
	
	/**
	 * Leaves every field null; it can only be called from this package or a subclass.
	 */
	protected CarCompanySelectEntity(){}
	
	public CarCompanySelectEntity(String companyId, String companyName, String companyLogo, String companyDesc, 
			String companyFullName, String companyPhone, ArrayList<String> companyDetailDescList, List<String> platformList) {
		this._companyId = companyId;
		this._companyName = companyName;
		this._companyLogo = companyLogo;
		this._companyDesc = companyDesc;
		this._companyFullName = companyFullName;
		this._companyPhone = companyPhone;
		this._companyDetailDescList = companyDetailDescList;
		this._platformList = platformList;
	}

	public String getCompanyDesc() {
		return _companyDesc;
	}

	public ArrayList<String> getCompanyDetailDescList() {
		return _companyDetailDescList;
	}

	public String getCompanyFullName() {
		return _companyFullName;
	}

	public String getCompanyId() {
		return _companyId;
	}

	public String getCompanyLogo() {
		return _companyLogo;
	}

	public String getCompanyName() {
		return _companyName;
	}
	
	public String getCompanyPhone() {
		return _companyPhone;
	}

	public CarCompanyRecommendEntity getEntity() {
		return _entity;
	}

	public List<String> getPlatformList() {
		return _platformList;
	}

	public void setEntity(CarCompanyRecommendEntity entity) {
		this._entity = entity;
	}

	
	/**
	 * Must itself be Serializable, because it sits in a field of the serializable outer object; a
	 * non-null _entity of a non-serializable type would make serialization fail.
	 */
	public static class CarCompanyRecommendEntity implements Serializable {
		
		private static final long serialVersionUID = 1L;
		private String _recommendTitle;
		private String _recommendDesc;
		
		public CarCompanyRecommendEntity(String recommendTitle, String recommendDesc) {
			this._recommendTitle = recommendTitle;
			this._recommendDesc = recommendDesc;
		}

		public String getRecommendDesc() {
			return _recommendDesc;
		}

		public String getRecommendTitle() {
			return _recommendTitle;
		}
	}
}
