/*
 * Holds one car-insurance quote split into a force part (price, tax, start date) and a business
 * part (total, start date, per-item list), plus an overall total, a reward and a notice. Instances
 * come from the public constructors, which cover force-only, business-only or both, or from parse,
 * which reads the server JSON and checks its item list against an InsurancePlanInfoEntity. No flag
 * records whether a part is present. isForceSelected and isBusinessSelected infer it from that
 * part's price being above zero, so a part priced at zero reads as absent.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.obrabex.libs.carins.common.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsurancePriceEntity implements Serializable {
	
    /**
     * Only parse sets this, from "notice". Objects built by the public constructors keep null here
     * and 0 in _reward.
     */
    private String _priceNotice;
    
    private long _reward;
	
	private double _totalPrice;

	private double _forcePrice;
	
	private double _taxPrice;
	
	private Date _forceStartDate;
    
    private Date _businessStartDate;
	
    private List<BusinessItemPriceEntity> _businessPriceList;
    
	private double _businessTotalPrice;
	
	/**
	 * Leaves every field at its default so parse can fill in only the parts present in the JSON.
	 */
	private InsurancePriceEntity() {
		
	}
	
	/**
	 * 只包含强制险
	 * @param totalPrice
	 * @param forcePrice
	 * @param taxPrice
	 * @param forceStartDate
	 */
	public InsurancePriceEntity(double totalPrice, double forcePrice,
			double taxPrice, Date forceStartDate) {
		// Passes 0 as the business total and null for the business date and list, so
		// isBusinessSelected returns false and getPriceItemList returns null.
		this(totalPrice, forcePrice, taxPrice, forceStartDate, 0, null, null);
	}
	
	/**
	 * 包含交强险和商业险
	 * @param totalPrice
	 * @param forcePrice
	 * @param taxPrice
	 * @param forceStartDate
     * @param businessTotalPrice 商业险总额
     * @param businessPriceList 商业险明细
     * @param businessStartDate 商业险日期
	 */
	public InsurancePriceEntity(double totalPrice, double forcePrice,
			double taxPrice, Date forceStartDate, 
                    double businessTotalPrice, 
                    Date businessStartDate,
                    List<BusinessItemPriceEntity> businessPriceList) {
		super();
		this._totalPrice = totalPrice;
		this._forcePrice = forcePrice;
		this._taxPrice = taxPrice;
		this._forceStartDate = forceStartDate;
        this._businessStartDate = businessStartDate;
        this._businessPriceList = businessPriceList;
		this._businessTotalPrice = businessTotalPrice;
	}
	
	/**
	 *  只包含商业险
	 * @param totalPrice
	 * @param businessTotalPrice 商业险总额
	 * @param businessPriceList 商业险明细
	 * @param businessStartDate 商业险日期
	 */
	public InsurancePriceEntity(double totalPrice
			, double businessTotalPrice
			, Date businessStartDate
			, List<BusinessItemPriceEntity> businessPriceList) {
		// A zero force price and tax with a null force date make isForceSelected return false.
		this(totalPrice, 0, 0, null, businessTotalPrice, businessStartDate, businessPriceList);
	}
	
	/**
	 * 包括两个险总价
	 * @param json
	 * @return
	 * @throws ParseException
	 * @throws JSONException
	 */
	public static InsurancePriceEntity parse(InsurancePlanInfoEntity planInfo, String json) throws ParseException, JSONException {
		JSONObject jsonObj = new JSONObject(json);
		
		InsurancePriceEntity entity = new InsurancePriceEntity();
		
		// These three keys are required: getDouble, getLong and getString throw JSONException when
		// a key is missing, so an incomplete reply fails as a whole.
		entity._totalPrice = jsonObj.getDouble("totalPremium");
		entity._reward = jsonObj.getLong("bonus");
		entity._priceNotice = jsonObj.getString("notice");
		
		//解析交强险数据
		JSONObject forceObj = jsonObj.optJSONObject("force");
		// optJSONObject returns null when "force" is absent, which leaves the force price at 0 and
		// makes isForceSelected report false.
		if (forceObj != null) {
			entity._forcePrice = forceObj.getDouble("premium");
			entity._forceStartDate = DateUtils.parseDate(forceObj.getString("beginDate"));
			entity._taxPrice = forceObj.getDouble("tax");
		}
		
		//解析商业险数据
		JSONObject businessObj = jsonObj.optJSONObject("biz");
		// Without "biz" the business list stays null and planInfo is never read, so planInfo may
		// be null only for replies that have no business part.
		if (businessObj != null) {
			//基础属性
			entity._businessStartDate = DateUtils.parseDate(businessObj.getString("beginDate"));
			entity._businessTotalPrice = businessObj.getDouble("totalPremium");
			//不计免赔条款
			double deductiblePremium = businessObj.getDouble("deductiblePremium");
			
			//解析商业险明细数据
			JSONArray bizArrJson = businessObj.getJSONArray("quoteResult");
			
			// The reply must quote exactly as many items as the plan holds, and this check runs
			// before any item is built. PriceErrorException is unchecked, so callers must catch it
			// separately from the declared exceptions.
			if (planInfo.getBusinessNum() != bizArrJson.length()) {
				throw new PriceErrorException("business size unmatched");
			}
			List<BusinessItemPriceEntity> itemList = new ArrayList<BusinessItemPriceEntity>();
			for (int i = 0; i < bizArrJson.length(); i++) {
				JSONObject itemObj = bizArrJson.getJSONObject(i);
				String bizCode = itemObj.getString("type");
				// Each quoted "type" must match a plan item. The plan supplies the display name
				// and the nondeductible flag, and the reply supplies only the premium.
				InsurancePlanInfoEntity.InsurancePlanBusinessEntity businessInfo = planInfo.getBusinessInfo(bizCode);
				if (businessInfo == null) {
                    throw new PriceErrorException("business code unmatch:" + itemObj.getString("type"));
                }
				
				double priceNum = itemObj.getDouble("premium");
				boolean isNondeductable = businessInfo.isNondeductiable();
				// The plan's parameter description wins when it is non-empty. Otherwise the item's
				// "amount" is used, and optString with a null fallback leaves the parameter null
				// when that key is absent.
				if (TextUtils.isEmpty(businessInfo.getParamsDes())) {
					itemList.add(new BusinessItemPriceEntity(businessInfo.getName()
							, priceNum
							, isNondeductable
							, itemObj.optString("amount", null)));
				} else {
					itemList.add(new BusinessItemPriceEntity(businessInfo.getName()
							, priceNum
							, isNondeductable
							, businessInfo.getParamsDes()));
				}
				
			}
			
			// Adds one extra row after the matched items, with the fixed name, the flag set to
			// false and no parameter, so the list can hold one entry more than getBusinessNum.
			// Example: three plan items and a deductiblePremium of 120.5 give four rows, the last
			// priced 120.5. A value of 0 adds no row.
			if (deductiblePremium > 0) {
				itemList.add(new BusinessItemPriceEntity("\u4e0d\u8ba1\u514d\u8d54\u9669"
						, deductiblePremium
						, false
						, null));
			}
			
			entity._businessPriceList = itemList;
			
		}
		
		return entity;
	}
	
	/**
	 * 商业险时间
	 * @return
	 */
    public Date getBusinessStartDate() {
        return _businessStartDate;
    }
	
	public double getBusinessTotalPrice() {
		return _businessTotalPrice;
	}
	
	public double getForcePrice() {
		return _forcePrice;
	}
	
	public Date getForceStartDate() {
		return _forceStartDate;
	}
	
    public List<BusinessItemPriceEntity> getPriceItemList() {
        return _businessPriceList;
    }

    public String getPriceNotice() {
        return _priceNotice;
    }
    
    public long getReward() {
        return _reward;
    }
    
	public double getTaxPrice() {
		return _taxPrice;
	}
	
	public double getTotalPrice() {
		return _totalPrice;
	}
	
	/**
	 * Presence is inferred from price: a business total of 0, as set by the force-only constructor
	 * or by a reply without "biz", reads as not selected.
	 */
	public boolean isBusinessSelected() {
		return _businessTotalPrice > 0;
	}

	public boolean isForceSelected() {
	    return _forcePrice > 0;
	}
	

	/**
	 * One priced line of the business part. Its fields are fixed at construction and only read
	 * back.
	 */
	public static class BusinessItemPriceEntity implements Serializable {

		private String _name;
		private String _paramString;
		private double _price;
		private boolean _isNondeductible;
	
		public BusinessItemPriceEntity(String name, double price, boolean isNondeductible, String paramString) {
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

	/**
	 * parse throws this when the quoted items and the plan disagree in count or in code.
	 */
	public static class PriceErrorException extends RuntimeException {
	    private static final long serialVersionUID = 1L;

	    public PriceErrorException() {
	        super();
	    }

	    public PriceErrorException(String detailMessage) {
	        super(detailMessage);
	    }

	}
}
