/*
 * Holds one purchase cost result: a linked car entity, insertion time, purchase type, statutory
 * fees and commercial insurance items, plus total interest when one is set. It is Serializable, so
 * it can be stored or passed whole between components. getTotalCost adds the car price,
 * getNecessaryCost and getCommercialInsuranceCost, plus interest when it is non-zero.
 */
package com.elrara.apps.carcalc.calculate;

import java.io.Serializable;

/**
 * 计算结果实体类
 * 
 */
public class CalculateEntity implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/** 汽车引用实体 */
	private CarInfoEntity		carInfoEntity;

	private long				time;										// 插入时间

	/**
	 * Stays 0 unless set, and 0 adds nothing to the total.
	 */
	private int					grossInterest		= 0;					// 总利息

	/**
	 * Only stored and returned here; no method in this class reads it.
	 */
	private int					type;										// 购车方式

	private int					purchaseTax;								// 购置税

	private int					licenseCost;								// 上牌费

	private int					vehicleTax;									// 车船税

	private int					forceInsurance;								// 交强险

	private int					thirdPartyInsurance;						// 第三方责任险

	private int					excludingInsurance;							// 不计免赔险

	private int					noLiabilityInsurance;						// 无过失责任险

	private int					carLossInsurance;							// 车损险

	private int					carRobInsurance;							// 全车盗抢险

	private int					burnLossInsurance;							// 自燃损失险

	private int					scratchInsurance;							// 剐痕险

	private int					personLiabilityInsurance;					// 司机乘客责任险

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public int getPurchaseTax() {
		return purchaseTax;
	}

	public int getLicenseCost() {
		return licenseCost;
	}

	public int getVehicleTax() {
		return vehicleTax;
	}

	public int getForceInsurance() {
		return forceInsurance;
	}

	public int getThirdPartyInsurance() {
		return thirdPartyInsurance;
	}

	public int getExcludingInsurance() {
		return excludingInsurance;
	}

	public int getNoLiabilityInsurance() {
		return noLiabilityInsurance;
	}

	public int getCarLossInsurance() {
		return carLossInsurance;
	}

	public int getCarRobInsurance() {
		return carRobInsurance;
	}

	public int getBurnLossInsurance() {
		return burnLossInsurance;
	}

	public int getScratchInsurance() {
		return scratchInsurance;
	}

	public int getPersonLiabilityInsurance() {
		return personLiabilityInsurance;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setPurchaseTax(int purchaseTax) {
		this.purchaseTax = purchaseTax;
	}

	public void setLicenseCost(int licenseCost) {
		this.licenseCost = licenseCost;
	}

	public void setVehicleTax(int vehicleTax) {
		this.vehicleTax = vehicleTax;
	}

	public void setForceInsurance(int forceInsurance) {
		this.forceInsurance = forceInsurance;
	}

	public void setThirdPartyInsurance(int thirdPartyInsurance) {
		this.thirdPartyInsurance = thirdPartyInsurance;
	}

	public void setExcludingInsurance(int excludingInsurance) {
		this.excludingInsurance = excludingInsurance;
	}

	public void setNoLiabilityInsurance(int noLiabilityInsurance) {
		this.noLiabilityInsurance = noLiabilityInsurance;
	}

	public void setCarLossInsurance(int carLossInsurance) {
		this.carLossInsurance = carLossInsurance;
	}

	public void setCarRobInsurance(int carRobInsurance) {
		this.carRobInsurance = carRobInsurance;
	}

	public void setBurnLossInsurance(int burnLossInsurance) {
		this.burnLossInsurance = burnLossInsurance;
	}

	public void setScratchInsurance(int scratchInsurance) {
		this.scratchInsurance = scratchInsurance;
	}

	public void setPersonLiabilityInsurance(int personLiabilityInsurance) {
		this.personLiabilityInsurance = personLiabilityInsurance;
	}

	public int getTotalCost() {
		// Both branches give the same sum, since a zero interest adds nothing. Example: price
		// 100000, necessary costs 12000, commercial insurance 5000 and interest 3000 give 120000;
		// with interest 0 the total is 117000.
		return grossInterest == 0 ? carInfoEntity.getPrice() + getNecessaryCost() + getCommercialInsuranceCost()
				: carInfoEntity.getPrice() + getNecessaryCost() + getCommercialInsuranceCost() + grossInterest;
	}

	public void setGrossInterest(int grossInterest) {
		this.grossInterest = grossInterest;
	}

	public int getGrossInterest() {
		return grossInterest;
	}

	public CarInfoEntity getCarInfoEntity() {
		return carInfoEntity;
	}

	public void setCarInfoEntity(CarInfoEntity carInfoEntity) {
		this.carInfoEntity = carInfoEntity;
	}

	/**
	 * 必要费用总支出
	 */
	public int getNecessaryCost() {
		// The compulsory insurance is counted here with the taxes and fees, not among the
		// commercial policies.
		return purchaseTax + licenseCost + vehicleTax + forceInsurance;
	}

	/**
	 * 商业保险总数
	 */
	public int getCommercialInsuranceCost() {
		// This sums all eight commercial insurance items; any item that was never set counts as 0.
		return thirdPartyInsurance + excludingInsurance + noLiabilityInsurance + carLossInsurance + carRobInsurance + burnLossInsurance
				+ scratchInsurance + personLiabilityInsurance;
	}
}
