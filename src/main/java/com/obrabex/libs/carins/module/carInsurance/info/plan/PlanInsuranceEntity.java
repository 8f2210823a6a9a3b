/*
 * Holds one coverage for the plan screens. It carries a code and name, current and default tick,
 * an optional relied-on coverage, optional amount options and an optional non-deductible choice. A
 * coverage counts as selected only while the coverage it relies on is selected too, checked up the
 * chain of rely links. The copyAndSet methods build new entities that share the nested params and
 * non-deductible objects, while select, checkNon and putParamsAndNonductible change an entity in
 * place. All classes are Serializable so they can travel in intents and saved state; _relyCode is
 * text that callers turn into _relyInsurance.
 */
package com.obrabex.libs.carins.module.carInsurance.info.plan;

import java.io.Serializable;

/**
 * 创建方案的险种
 */
public class PlanInsuranceEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _code;		// 险种代码
	private String _name;		// 险种名
	
	private boolean _isSelected = false;	// 是否被勾选
	private boolean _defaultSelected = false;	// 是否默认被勾选
	
	private PlanInsuranceEntity _relyInsurance = null; // 依赖险种：该险种存在的前提是依赖险种被选中
	private String _relyCode; // 依赖险种代码：后会转换成对应的entity
	
	private PlanParamsEntity _paramsEntity; // 参数设置：单独的一个险种中参数
	private PlanNonDeductibleEntity _nonductibleEntity; // 不计免赔率：单独一个险种的不计免赔
	/**
	 * 险种信息
	 * @param argCode 险种代码
	 * @param argName 险种名
	 * @param nonDeductible 可选择不计免赔率，不支持不计免赔的险种传null
	 * @param paramsEntity 可选择的参数，不支持的险种传null
	 * @param defaultSelected 默认是否被勾选
	 */
	public PlanInsuranceEntity(String argCode, String argName,
			PlanNonDeductibleEntity nonDeductible, PlanParamsEntity paramsEntity, boolean defaultSelected){
		this(argCode, argName, nonDeductible, paramsEntity, defaultSelected, null);
	}
	
	/**
	 * 险种信息
	 * @param argCode 险种代码
	 * @param argName 险种名
	 * @param nonDeductible 可选择不计免赔率，不支持不计免赔的险种传null
	 * @param paramsEntity 可选择的参数，不支持的险种传null
	 * @param defaultSelected 默认是否被勾选
	 * @param relyInsurance 依赖于哪一个险种
	 */
	public PlanInsuranceEntity(String argCode, String argName,
			PlanNonDeductibleEntity nonDeductible, PlanParamsEntity paramsEntity,
			boolean defaultSelected, PlanInsuranceEntity relyInsurance){
		this._code = argCode;
		this._name = argName;
		this._nonductibleEntity = nonDeductible;
		this._paramsEntity = paramsEntity;
		this._defaultSelected = defaultSelected;
		// The current tick starts from the default, so reset later returns to this same state.
		this._isSelected = this._defaultSelected;
		this._relyInsurance = relyInsurance;
	}
	
	/**
	 * Shallow copy: the new entity shares the params, non-deductible and relied-on objects, so a
	 * change made to a shared nested object shows in both entities.
	 */
	private PlanInsuranceEntity copy(){
		PlanInsuranceEntity newInsurance = new PlanInsuranceEntity();
		newInsurance._code = this._code;
		newInsurance._name = this._name;
		newInsurance._nonductibleEntity = this._nonductibleEntity;
		newInsurance._paramsEntity = this._paramsEntity;
		newInsurance._defaultSelected = this._defaultSelected;
		newInsurance._isSelected = this._isSelected;
		newInsurance._relyCode = this._relyCode;
		newInsurance._relyInsurance = this._relyInsurance;
		return newInsurance;
	}
	
	/**
	 * Does nothing for coverages without a non-deductible entity.
	 */
	public void checkNon(boolean nonChecked){
		if(_nonductibleEntity == null){
			return;
		}
		if(nonChecked){
			_nonductibleEntity.check();
		} else{
			_nonductibleEntity.unCheck();
		}
	}
	
	public PlanInsuranceEntity copyAndSet(PlanNonDeductibleEntity nonductibleEntity){
		PlanInsuranceEntity entity = copy();
		entity._nonductibleEntity = nonductibleEntity;
		return entity;
	}
	
	public PlanInsuranceEntity copyAndSet(PlanParamsEntity paramsEntity){
		PlanInsuranceEntity entity = copy();
		entity._paramsEntity = paramsEntity;
		return entity;
	}
	
	/**
	 * Sets both flags on the copy; when defaultSelected is true, a later reset leaves the copy
	 * ticked.
	 */
	public PlanInsuranceEntity copyAndSet(boolean defaultSelected, boolean isSelected){
		PlanInsuranceEntity entity = copy();
		entity._defaultSelected = defaultSelected;
		entity._isSelected = isSelected;
		return entity;
	}
	
	public String getCode() {
		return _code;
	}

	public String getName() {
		return _name;
	}

	public PlanNonDeductibleEntity getNondeductiable() {
		return _nonductibleEntity;
	}

	public PlanParamsEntity getParamsEntity() {
		return _paramsEntity;
	}
	
	public String getRelyCode() {
		return _relyCode;
	}
	
	public PlanInsuranceEntity getRelyInsurance() {
		return _relyInsurance;
	}

	/**
	 * 判断是否可编辑
	 */
	public boolean isEditable(){
		// Editable when either part exists. PlanFragment shows its edit link in that case, and
		// InsuranceEditActivity hides whichever part is null.
		return _paramsEntity != null || _nonductibleEntity != null;
	}
	
	public boolean isRelyEnable(){
		// True when there is no relied-on coverage. Otherwise it follows that coverage's
		// isSelected, which checks further up the chain in turn.
		return _relyInsurance == null || _relyInsurance.isSelected();
	}
	
	public boolean isSelected() {
		// Both conditions must hold. For example, with _isSelected true and the relied-on coverage
		// unticked the result is false; ticking that coverage again gives true without touching
		// this entity.
		return isRelyEnable() && _isSelected;
	}

	/**
	 * Takes the other entity's nested objects by reference. Code, name, ticks and rely link stay
	 * as they were.
	 */
	public void putParamsAndNonductible(PlanInsuranceEntity entity){
		this._nonductibleEntity = entity._nonductibleEntity;
		this._paramsEntity = entity._paramsEntity;
	}
	
	/**
	 * Restores the tick, the non-deductible choice and the option index to their defaults; the
	 * rely link is kept.
	 */
	public void reset(){
		_isSelected = _defaultSelected;
		if(_nonductibleEntity != null){
			_nonductibleEntity.reset();
		}
		if(_paramsEntity != null){
			_paramsEntity.reset();
		}
	}
	
	public void select(){
		_isSelected = true;
	}
	
	/**
	 * Matches the option by id through selecte; does nothing for coverages without options.
	 */
	public void selectedParam(InsuranceParamEntity argParams){
		if(_paramsEntity != null){
			_paramsEntity.selecte(argParams);
		}
	}
	
	public void setRelyCode(String relyCode) {
		this._relyCode = relyCode;
	}
	
	public void setRelyInsurance(PlanInsuranceEntity relyInsurance){
		this._relyInsurance = relyInsurance;
	}
	
	public void unSelect(){
		_isSelected = false;
	}
	
	public PlanInsuranceEntity() {
	}
	
	public static class InsuranceParamEntity implements Serializable {

		private static final long serialVersionUID = 1L;

		private String _id;
		private String _desc;
		
		/**
		 * 险种选项
		 * @param argId 自定义id
		 * @param argDesc 选项描述
		 */
		public InsuranceParamEntity(String argId, String argDesc){
			this._id = argId;
			this._desc = argDesc;
		}
		
		public String getDesc() {
			return _desc;
		}	

		public String getId() {
			return _id;
		}
	}
	
	/**
	 * 不计免赔率
	 */
	public static class PlanNonDeductibleEntity implements Serializable {
		
		private static final long serialVersionUID = 1L;
		private boolean _defaultNonDeductible = false;
		private boolean _selectedNonDeductible = false;	

		/**
		 * Starts checked exactly when the default is checked, so reset returns to this state.
		 */
		public PlanNonDeductibleEntity(boolean defaultNonDeductible){
			this._defaultNonDeductible = defaultNonDeductible;
			this._selectedNonDeductible = this._defaultNonDeductible;
		}
		
		final void check(){
			this._selectedNonDeductible = true;
		}
		
		final void reset(){
			this._selectedNonDeductible = _defaultNonDeductible; 
		}
		
		final void unCheck(){
			this._selectedNonDeductible = false;
		}
		
		public boolean isChecked(){
			return this._selectedNonDeductible;
		}
		
	}
	
	/**
	 * 参数选项装载
	 */
	public static class PlanParamsEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		private int _defaultIndex = 0;
		private int _selectedIndex;
		private String _paramsName;
		private InsuranceParamEntity[] _params;
		
		public PlanParamsEntity(){
			
		}
		
		/**
		 * 险种参数
		 * @param argParamsName 参数说明
		 * @param argParams 可选参数
		 * @param argDefaultIndex 初始化时被选中的参数
		 */
		public PlanParamsEntity(String argParamsName, InsuranceParamEntity[] argParams, int argDefaultIndex) {
			this._paramsName = argParamsName;
			this._params = argParams;		
			// A default past the last option leaves both indices at 0. For example, three options
			// with a default of 5 select index 0.
			if(argDefaultIndex < _params.length){
				this._defaultIndex = argDefaultIndex;
				this._selectedIndex = this._defaultIndex;
			}
		}
		
		/**
		 * Shares the options array with the original; only the indices are independent.
		 */
		private PlanParamsEntity copy(){
			PlanParamsEntity newEntity = new PlanParamsEntity();
			newEntity._paramsName = this._paramsName;
			newEntity._defaultIndex = this._defaultIndex;
			newEntity._selectedIndex = this._selectedIndex;
			newEntity._params = this._params;
			return newEntity;
		}
		
		final void reset(){
			_selectedIndex = _defaultIndex;
		}
		
		/**
		 * Sets both the default and the current index. Unlike selecte(int), the index is taken as
		 * given, so callers pass one within getParams().
		 */
		public PlanParamsEntity copyAndSet(int defaultIndex){
			PlanParamsEntity entity = copy();
			entity._defaultIndex = defaultIndex;
			entity._selectedIndex = entity._defaultIndex;
			return entity;
		}
		
		public InsuranceParamEntity[] getParams() {
			return _params;
		}

		public String getParamsName() {
			return _paramsName;
		}

		public int getSelectedIndex() {
			return _selectedIndex;
		}

		public InsuranceParamEntity getSelectedParam() {
			// With the default index of 0, this needs at least one option.
			return _params[_selectedIndex];
		}

		/**
		 * 索引选中
		 * @param argIndex 所有的选项中的某一个
		 * @return 是否选中成功
		 */
		public boolean selecte(int argIndex){
			// An out-of-range index leaves the selection unchanged and returns false.
			if(argIndex >= 0 && argIndex < _params.length){
				_selectedIndex = argIndex;
				return true;
			}
			return false;
		}
		
		/**
		 * 对象选中
		 * @param argParam 需要设置对象，必须是_params中的一个
		 * @return 是否选中成功
		 */
		public boolean selecte(InsuranceParamEntity argParam){
			if(argParam == null){
				return false;
			}
			// Compares ids and stops at the first match, so an option object with an equal id also
			// works.
			for(int i=0; i<_params.length; i++){
				if(_params[i].getId().equals(argParam.getId())){
					_selectedIndex = i;
					return true;
				}
			}
			return false;
		}
		
	}
	
}
