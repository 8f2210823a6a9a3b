/*
 * Builds a serializable car-insurance order snapshot from one server JSON object. parse reads the
 * shared fields and hands the vehicle, company, price and missing-image sections to the private
 * helpers. It then maps the raw status through translateStatus and fills only the extra text
 * fields that belong to the resulting status, so every other status field stays null. Callers read
 * the result through getters, and setAddress is the only mutator. Any required key that is absent
 * makes org.json throw JSONException, so parse yields either a complete object or nothing.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.text.TextUtils;

import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.module.carInsurance.buy.InsuranceCarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.buy.InsurancePriceEntity;
import com.obrabex.libs.carins.module.mine.address.MineAddressEntity;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInsuranceOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Internal status codes returned by getStatus; they are not the server's raw codes, which
	 * translateStatus maps onto them, so raw 8 becomes STATUS_DONE (7), not 8.
	 */
	public static final int STATUS_CREATING = 1;			// 正在创建订单 
	public static final int STATUS_VERIFY_FAIL = 2; 		// 已创建预单，待支付，但校验失败， 不能继续购买
	public static final int STATUS_DATA_ERROR = 3;			// 料不全，无法投保
	public static final int STATUS_PAYING = 4;				// 待支付
	public static final int STATUS_PAY_CONFIRMED = 5;		// 待确认
	public static final int STATUS_PAY_SUCC = 6;			// 支付成功待承保
	public static final int STATUS_DONE = 7;				// 交易完成，已承保
	public static final int STATUS_CANCEL = 8;				// 已取消
	public static final int STATUS_EXPIRED = 9;				// 已过期
	public static final int STATUS_DATA_ADDED = 10;			// 投保资料需补充
	public static final int STATUS_SUCC_AND_REFUNDED = 11;	// 已完成，但部分应支付金额被退
	public static final int STATUS_VERIFY_ERROR_TO_REFUND = 13;//待退款 
	public static final int STATUS_VERIFY_ERROR_AND_REFUNDED = 14; // 退款成功 
	
	/**
	 * Bit 0x100 (256) in the raw status flags the pay-first flow and the low bits carry the base
	 * state, so raw 257 is base 1 with the flag set; translateStatus still matches the whole raw
	 * value, flag included.
	 */
	private static final int PAY_FIRST_PROCESS_STATUS_MARK = 0x100; 
	
	/**
	 * Holds a translated STATUS_* value as produced by translateStatus, not the raw server code.
	 */
	private int _status;
	private boolean _isPayFirstProcess;
	private String _orderId;
	private String _sessionId;
	private String _createdDate;
	private double _orderPrice;
	private double _orderPaidAmount;
	private MineAddressEntity _addressEntity;
	private String _passivePersonName;
	private InsuranceCarInfoEntity _carInfoEntity;
	private InsurancePriceEntity _priceEntity;
	private OrderCompanyEntity _companyEntity;
	/**
	 * The text, tip and link fields from here on are filled by parse only for their matching
	 * status; for any other status they keep null.
	 */
	private String _verifyErrorMsg;
	private String _paySuccDesc;
	private String _paySuccTips;
	private String _paySuccTipsLink;
	private String _succRefundedDesc;
	private String _succRefundedTips;
	private String _succRefundedTIpsLink;
	private String[] _dataErrorTips;
	/**
	 * Unlike the text fields, these two amounts are read for every status, right after
	 * construction.
	 */
	private double _orderAmountUsed;
	private double _orderAmountRefunded;
	private String _dataAddedTips;
	private List<OrderDataAddedInfoEntity> _dataAddedInfoEntity;
	private String _payUrl;
	private String _waitingDesc;
	private String _waitingTips;
	private String _waitingTipsLink;
	private String _verifyErrorToRefundMsg;
	private String _verifyErrorToRefundTips;
	private String _verifyErrorAndRefundedMsg;
	private String _verifyErrorAndRefundedTips;
	
	/**
	 * Private, so parse is the only way to create an instance; the status-specific fields are
	 * assigned after this returns.
	 */
	private CarInsuranceOrderInfo(
			String orderId, String createdDate,
			String sessionId, boolean isPayFirstProcess,
			double orderPrice, double orderPaidAmount, 
			String passivePersonName, MineAddressEntity addressEntity,
			InsuranceCarInfoEntity carInfoEntity,
			InsurancePriceEntity priceEntity, OrderCompanyEntity companyEntity,
			int status) {

		this._orderId = orderId;
		this._createdDate = createdDate;
		this._sessionId = sessionId;
		this._orderPrice = orderPrice;
		this._orderPaidAmount = orderPaidAmount;
		this._status = status;
		this._addressEntity = addressEntity;
		this._passivePersonName = passivePersonName;
		this._isPayFirstProcess = isPayFirstProcess;
		this._carInfoEntity = carInfoEntity;
		this._priceEntity = priceEntity;
		this._companyEntity = companyEntity;
	}
	
	/**
	 * ParseException comes from the date parsing in parseCarInfo and parseInsurancePrice, and
	 * JSONException from any missing required key.
	 */
	public static CarInsuranceOrderInfo parse(JSONObject jsonObj) throws ParseException, JSONException{
		
		String orderId;
		String createdDate;
		String sessionId;
		double orderPrice, orderPaidAmount;
		InsuranceCarInfoEntity carInfoEntity;
		InsurancePriceEntity priceEntity;
		OrderCompanyEntity companyEntity;
		MineAddressEntity addressEntity;
		String passivePersonName;
		int isSetAddress;
		int rawStatus, status;
		boolean isPayFirstProcess;
		JSONObject addressJsonObj;
		JSONObject insuranceJsonObj;
		
		orderId = jsonObj.getString("orderId");
		createdDate = jsonObj.getString("createdDatetime");
		sessionId = jsonObj.getString("sessionId");
		
		// The address is built only when isSetAddress equals 1 and addressInfo is present;
		// otherwise getAddress returns null until setAddress is called.
		isSetAddress = jsonObj.getInt("isSetAddress");
		
		addressEntity = null;
		if (1 == isSetAddress && jsonObj.has("addressInfo")) {
			addressJsonObj = jsonObj.getJSONObject("addressInfo");
			addressEntity = new MineAddressEntity(
					"", 
					addressJsonObj.getString("cityName"), 
					addressJsonObj.getString("cityCode"), 
					addressJsonObj.getString("receiverName"),
					addressJsonObj.getString("receiverPhoneNo"),
					addressJsonObj.getString("street"),
					false);
		}
		
		orderPrice = jsonObj.getDouble("orderAmount");
		orderPaidAmount = jsonObj.getDouble("paidAmount");
		// insurance, vehicleInfo, company and insurant are required, while force and biz may be
		// absent; optJSONObject then gives null, which picks the price-entity shape in
		// parseInsurancePrice.
		insuranceJsonObj = jsonObj.getJSONObject("insurance");
		carInfoEntity = parseCarInfo(insuranceJsonObj.getJSONObject("vehicleInfo"));
		companyEntity = parseCompany(insuranceJsonObj.getJSONObject("company"));
		priceEntity = parseInsurancePrice(
				insuranceJsonObj.getDouble("totalPremium"), 
				insuranceJsonObj.optJSONObject("force"), 
				insuranceJsonObj.optJSONObject("biz"));
		passivePersonName = insuranceJsonObj.getJSONObject("insurant").getString("name");
		rawStatus = jsonObj.getInt("status");
		// Example: raw 259 & 0x100 = 256, so the flag is true; raw 3 & 0x100 = 0, so it stays
		// false.
		isPayFirstProcess = false;
		if ((rawStatus & PAY_FIRST_PROCESS_STATUS_MARK) == PAY_FIRST_PROCESS_STATUS_MARK) {
			isPayFirstProcess = true;
		}
		
		status = translateStatus(rawStatus);
		CarInsuranceOrderInfo ins = new CarInsuranceOrderInfo(
				orderId, createdDate, sessionId, isPayFirstProcess,
				orderPrice, orderPaidAmount, passivePersonName,
				addressEntity, carInfoEntity, priceEntity, companyEntity,
				status);
		
		// actualAmount and refundAmount must be in every payload, even for states without a
		// refund, or parse throws.
		ins._orderAmountUsed = jsonObj.getDouble("actualAmount");
		ins._orderAmountRefunded = jsonObj.getDouble("refundAmount");
		
		// Only the branch for the translated status reads extra keys; STATUS_DONE and
		// STATUS_EXPIRED fall to default and read nothing more.
		switch (status) {
		case STATUS_CREATING:
			// Pay-first orders still being created skip the notice keys entirely, so their waiting
			// fields stay null.
			if (!isPayFirstProcess) {
				ins._waitingDesc = jsonObj.getString("notice");
				
				// noticeExplain is optional here, but when present both title and url are
				// required.
				JSONObject noticeExplain = jsonObj.optJSONObject("noticeExplain");
				if (null != noticeExplain) {
					ins._waitingTips = noticeExplain.getString("title");
					ins._waitingTipsLink = noticeExplain.getString("url");
				}
			}
			break;
		case STATUS_VERIFY_FAIL:
			ins._verifyErrorMsg = jsonObj.getString("message");
			break;
		case STATUS_DATA_ERROR:
			// An empty array yields a zero-length String[], not null.
			JSONArray tips = jsonObj.getJSONArray("humanInvokeExplain");
			String[] arr = new String[tips.length()];
			for (int i = 0; i < tips.length() ; i++) {
				arr[i] = tips.getString(i);
			}
			ins._dataErrorTips = arr;
			break;
		case STATUS_PAYING:
		// Both awaiting payment and awaiting confirmation carry the payment URL.
		case STATUS_PAY_CONFIRMED:
			ins._payUrl = jsonObj.getString("paymentUrl");
			break;
		case STATUS_PAY_SUCC:
			ins._paySuccDesc = jsonObj.getString("notice");
			JSONObject noticeExplain = jsonObj.optJSONObject("noticeExplain");
			if (null != noticeExplain) {
				ins._paySuccTips = noticeExplain.getString("title");
				ins._paySuccTipsLink = noticeExplain.getString("url");
			}
			break;
		case STATUS_DATA_ADDED:
			ins._dataAddedTips = jsonObj.getString("message");
			ins._dataAddedInfoEntity = parseOrderDataAddedInfo(jsonObj.getJSONArray("lackedImage"));
			break;
		case STATUS_SUCC_AND_REFUNDED:
			// Unlike the creating and pay-success branches, noticeExplain is required here, so its
			// absence fails the whole parse.
			JSONObject explain = jsonObj.getJSONObject("noticeExplain");
			ins._succRefundedDesc = jsonObj.getString("notice");
			ins._succRefundedTips = explain.getString("title");
			ins._succRefundedTIpsLink = explain.getString("url");
			break;
			
		case STATUS_VERIFY_ERROR_TO_REFUND:
			ins._verifyErrorToRefundMsg = jsonObj.getString("message");
			ins._verifyErrorToRefundTips = jsonObj.getString("notice");
			break;
		case STATUS_VERIFY_ERROR_AND_REFUNDED:
			ins._verifyErrorAndRefundedMsg = jsonObj.getString("message");
			ins._verifyErrorAndRefundedTips = jsonObj.getString("notice");
			break;
		default:
			break;
		}
		
		return ins;
	}
	
	/**
	 * Each base state has an unflagged and a flagged (base + 256) code where both are listed, but
	 * the pairs are not uniform: raw 6 gives STATUS_VERIFY_FAIL while 262 gives STATUS_DATA_ADDED,
	 * and 4, 7 and 266 all give STATUS_EXPIRED. Any unlisted value, such as 0 or 256, falls to
	 * STATUS_CREATING.
	 */
	private static int translateStatus(int rawStatus) {
		int status;
		
		switch (rawStatus) {
		case 1:
		case 257:
			status = STATUS_PAYING;
			break;
		case 2:
		case 258:
			status = STATUS_PAY_CONFIRMED;
			break;
		case 6:
			status = STATUS_VERIFY_FAIL;
			break;
		case 3:
		case 259:
			status = STATUS_PAY_SUCC;
			break;
		case 8:
		case 264:
			status = STATUS_DONE;
			break;
		case 4:
		case 266:
		case 7:
			status = STATUS_EXPIRED;
			break;
		case 262:
		case 267:
			status = STATUS_DATA_ADDED;
			break;
		case 265: 
			status = STATUS_SUCC_AND_REFUNDED;
			break;
		case 5:
		case 263:
			status = STATUS_DATA_ERROR;
			break;
		case 260:
			status = STATUS_VERIFY_ERROR_TO_REFUND;
			break;
		case 261:
			status = STATUS_VERIFY_ERROR_AND_REFUNDED;
			break;
		default:
			status = STATUS_CREATING;
			break;
		}

		return status;
	}
	
	/**
	 * Reads location, plate, VIN, engine number, model, dates, the owner object and the
	 * modelDetail object; every key except transferredDate is required.
	 */
	private static InsuranceCarInfoEntity parseCarInfo(JSONObject jsonObj) throws ParseException, JSONException {
		
		String plantNo;
		boolean hasPlantNo;
		String engineNo;
		String vinNo;
		Date firstRegisterDate;
		String ownerName;
		String ownerIdentity;
		String ownerPhone;
		String cityCode;	
		String cityName;
		String modelName;
		CarType carType;
		JSONObject ownerJsonObj;
		JSONObject modelJsonObj;
		Date transferDate;
		String transferDateStr;
		
		cityCode = jsonObj.getString("cityCode");
		cityName = jsonObj.getString("cityName");
		plantNo = jsonObj.getString("plateNo");
		vinNo = jsonObj.getString("vin");
		engineNo = jsonObj.getString("engineNo");
		modelName = jsonObj.getString("modelName");
		firstRegisterDate = DateUtils.parse(jsonObj.getString("registerDate"));
		transferDate = null;
		// A missing, null or empty transferredDate leaves transferDate null, and the transfer flag
		// passed to the entity is derived from that null check.
		transferDateStr = jsonObj.optString("transferredDate", null);
		if (!TextUtils.isEmpty(transferDateStr)) {
			transferDate = DateUtils.parse(transferDateStr);
		}
		ownerJsonObj = jsonObj.getJSONObject("owner");
		ownerName = ownerJsonObj.getString("name");
		ownerIdentity = ownerJsonObj.getString("idcard");
		ownerPhone = ownerJsonObj.getString("mobile");
		modelJsonObj = jsonObj.getJSONObject("modelDetail");
		// newCarPrice is read with getLong, so a fractional value is truncated by org.json.
		carType = new CarType(modelJsonObj.getString("title"), modelJsonObj.getString("modelId"), modelJsonObj.getLong("newCarPrice"));
		
		// A plate counts as present only when the string is non-empty, so "" gives hasPlantNo
		// false.
		hasPlantNo = !TextUtils.isEmpty(plantNo);
		
		return new InsuranceCarInfoEntity(
				cityName, cityCode, plantNo, hasPlantNo, ownerPhone, 
				ownerIdentity, ownerName, carType, modelName, vinNo, 
				engineNo, firstRegisterDate, transferDate != null, transferDate);
	}	
	
	/**
	 * The brief slogan comes from "desc" and the full one from "fullName"; the big and small logo
	 * entries become the normal and square logos.
	 */
	private static OrderCompanyEntity parseCompany(JSONObject jsonObj) throws JSONException {
		
		String companyId;
		String companyName;
		String companyLogo;
		String companySquareLogo;
		String companySloganFull;
		String companySloganBrief;
		String companyTel;
		ArrayList<String> freeServiceList;
		JSONArray freeServiceListJSONArr;
		JSONObject logoJsonObj;
		
		companyId = jsonObj.getString("providerId");
		companyName = jsonObj.getString("name");
		companySloganFull = jsonObj.getString("fullName");
		companyTel = jsonObj.getString("phone");
		logoJsonObj = jsonObj.getJSONObject("logo");
		companyLogo = logoJsonObj.getString("big");
		companySquareLogo = logoJsonObj.getString("small");
		companySloganBrief = jsonObj.getString("desc");
		freeServiceListJSONArr = jsonObj.getJSONArray("freeService");
		freeServiceList = new ArrayList<String>();
		// The free-service strings are copied in array order; an empty array gives an empty list.
		for (int i = 0; i < freeServiceListJSONArr.length(); i++) {
			freeServiceList.add(freeServiceListJSONArr.getString(i));
		}
		
		// The trailing null is the order insurance-number list, which this payload does not
		// supply.
		return new OrderCompanyEntity(
				companyId, companyName, companyLogo, 
				companySquareLogo, companySloganBrief, companySloganFull, 
				companyTel, freeServiceList, null); 
	}
	
	/**
	 * Picks one of three entity shapes. Force only returns early with premium, tax and start date.
	 * Biz only returns the biz total first and the overall total second. Both present use the full
	 * constructor. When both are null, control reaches the final return with null date strings and
	 * a null item list.
	 */
	private static InsurancePriceEntity parseInsurancePrice(
			double totalPremium, JSONObject jsonObjForce, JSONObject jsonObjBiz) 
					throws ParseException, JSONException {
		
		double forcePremium;
		double forceTax;
		double totalPremiumBiz;
		List<InsurancePriceEntity.BusinessItemPriceEntity> itemInfoList;
		String forceStartDateStr = null;
		String bizStartDateStr = null;
		
		forcePremium = 0.0d;
		forceTax = 0.0d;
		
		if (null != jsonObjForce) {
			forcePremium = jsonObjForce.getDouble("premium");
			forceTax = jsonObjForce.getDouble("tax");
			forceStartDateStr = jsonObjForce.getString("startDate");
			if (null == jsonObjBiz) {
				return new InsurancePriceEntity(totalPremium, forcePremium, forceTax, 
						DateUtils.parse(forceStartDateStr));
			}
		} 
		
		totalPremiumBiz = 0.0d;
		itemInfoList = null;
		if (null != jsonObjBiz) {
			bizStartDateStr = jsonObjBiz.getString("startDate");
			totalPremiumBiz = jsonObjBiz.getDouble("totalPremium");
			JSONArray jsonArrBiz = jsonObjBiz.getJSONArray("list");
			
			itemInfoList = new ArrayList<InsurancePriceEntity.BusinessItemPriceEntity>(jsonArrBiz.length()); 
			for (int i = 0; i < jsonArrBiz.length(); i++) {
				JSONObject itemObj = jsonArrBiz.getJSONObject(i);
				String name = itemObj.getString("typeName");
				// optDouble gives NaN when premium is missing, optInt gives 0, so hasDeductible is
				// false, and amount is null when absent.
				double price = itemObj.optDouble("premium");
				boolean hasDeductible = itemObj.optInt("hasDeductible") == 1;
				String amount = itemObj.optString("amount", null);
				itemInfoList.add(new InsurancePriceEntity.BusinessItemPriceEntity(name, 
						price, hasDeductible, amount));
			}
			
			if (null == jsonObjForce) {
				return new InsurancePriceEntity(totalPremiumBiz, totalPremium, 
						DateUtils.parse(bizStartDateStr), itemInfoList);
			}
		}
		
		return new InsurancePriceEntity(totalPremium, forcePremium, forceTax, 
				DateUtils.parse(forceStartDateStr), totalPremiumBiz, 
				DateUtils.parse(bizStartDateStr), itemInfoList);
	}
	
	/**
	 * Each lackedImage entry becomes an imageType/imageName pair in array order; an empty array
	 * gives an empty list.
	 */
	private static List<OrderDataAddedInfoEntity> parseOrderDataAddedInfo(JSONArray jsonArr) throws JSONException {
		List<OrderDataAddedInfoEntity> list = new ArrayList<OrderDataAddedInfoEntity>();
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject infoJsonObj = jsonArr.getJSONObject(i);
			String typeId = infoJsonObj.getString("imageType");
			String desc = infoJsonObj.getString("imageName");
			list.add(new OrderDataAddedInfoEntity(typeId, desc));
		}
		return list;
	}

	public int getStatus() {
		return _status;
	}
	
	public boolean isPayFirstProcess() {
		return _isPayFirstProcess;
	}
	
	public String getOrderId() {
		return _orderId;
	}

	public String getSessionId() {
		return _sessionId;
	}
	
	public String getCreatedDate() {
		return _createdDate;
	}

	public double getOrderPrice() {
		return _orderPrice;
	}

	public double getOrderPaidAmount() {
		return _orderPaidAmount;
	}

	public MineAddressEntity getAddress() {
		return _addressEntity;
	}
	
	/**
	 * The only mutator, letting a caller attach an address after parse, for example when
	 * isSetAddress was not 1 and the address came back null.
	 */
	public void setAddress(MineAddressEntity address) {
		this._addressEntity = address;
	}
	
	public InsurancePriceEntity getPriceEntity() {
		return this._priceEntity;
	}
	
	public InsuranceCarInfoEntity getCarInfoEntity() {
		return this._carInfoEntity;
	}

	/**
	 * This and the following delegating getters assume the car and company entities are set, which
	 * parse always does.
	 */
	public String getCarPlantNo() {
		return _carInfoEntity.getPlantNo();
	}

	public String getCarType() {
		return _carInfoEntity.getCarType().getName();
	}
	
	public String getOrderCompanyIcon() {
		return this._companyEntity.getCompanyLogo();
	}
	
	public String getCompanySquareLogo() {
		return this._companyEntity.getCompanySquareLogo();
	}
	
	public String getCompanyId() {
		return _companyEntity.getCompanyId();
	}
	
	public String getVerifyErrorMsg() {
		return _verifyErrorMsg;
	}
	
	public String getPassivePersonName() {
		return this._passivePersonName;
	}
	
	public String getPaySuccDesc() {
		return this._paySuccDesc;
	}
	
	public String getPaySuccTips() {
		return _paySuccTips;
	}
	
	public String getPaySuccTipsLink() {
		return this._paySuccTipsLink;
	}
	
	public String getSuccRefundedDesc() {
		return _succRefundedDesc;
	}
	
	public String getSuccRefundedTips() {
		return this._succRefundedTips;
	}
	
	public String getSuccRefundedTipsLink() {
		return this._succRefundedTIpsLink;
	}
	
	public String[] getDataErrorTips() {
		return this._dataErrorTips;
	}
	
	public double getOrderAmountUsed() {
		return this._orderAmountUsed;
	}
	
	public double getOrderAmountRefunded() {
		return this._orderAmountRefunded;
	}
	
	public List<OrderDataAddedInfoEntity> getDataAddedInfoEntity() {
		return this._dataAddedInfoEntity;
	}
	
	public String getPayUrl() {
		return this._payUrl;
	}
	
	public String getVerifyErrorToRefundMsg() {
		return _verifyErrorToRefundMsg;
	}
	
	public String getVerifyErrorToRefundTips() {
		return _verifyErrorToRefundTips;
	}
	
	public String getVerifyErrorAndRefundedTips() {
		return _verifyErrorAndRefundedTips;
	}
	
	public String getVerifyErrorAndRefundedMsg() {
		return _verifyErrorAndRefundedMsg;
	}
}
