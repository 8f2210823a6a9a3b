/*
 * Tracks one insurance company's quote as it moves from requested to priced or failed, while
 * standing in for the company itself. It extends CarCompanySelectEntity but forwards each
 * overridden company getter, and setEntity, to the wrapped company passed to the constructor.
 * setPrice stores a successful quote and moves the status to STATUS_PRICE_SUCC. Other states are
 * set through setStatus and, for failures, setFailTips.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity.CarCompanyRecommendEntity;

/**
 * 报价实体
 *
 */
public class PriceEntity extends CarCompanySelectEntity {

    private static final long serialVersionUID = 1L;
    
    /** 价格进展状态 */
    public static final int STATUS_PRICE_GETTING = 0;
    /** 价格进展状态 */
    public static final int STATUS_PRICE_FAIL = 1;
    /** 价格进展状态 */
    public static final int STATUS_PRICE_SUCC = 2;
    /** 价格进展状态 */
    public static final int STATUS_PRICE_HAVE_INSURNANCE = 3;
    /** 价格进展状态 */
    public static final int STATUS_PRICE_ADJUST = 4;
    
    /** 保险公司 */
    private CarCompanySelectEntity _companyEntity;
    /** 是否推荐 */
    private boolean _isRecommand;
    /** 保险报价 */
    private long _price;
    /** 奖励金额 */
    private long _reward;
    /** 会话id */
    private String _sessionId;
    /** 状态 */
    private int _status;
    /** 数据包字符串 */
    private String _packetData;
    /** 平台标识 */
    private String _platform;
    /** 错误描述 */
    private String _failTips;
    
    /**
     * Every quote starts in STATUS_PRICE_GETTING. companyEntity must be non-null, since the
     * overridden getters dereference it.
     */
    public PriceEntity(CarCompanySelectEntity companyEntity) {
        _status = STATUS_PRICE_GETTING;
        _companyEntity = companyEntity;
    }
    
    public CarCompanySelectEntity getCompany() {
        return _companyEntity;
    }

    /**
     * Like the other overridden getters, this answers from the wrapped company rather than from
     * this object.
     */
    @Override
    public String getCompanyDesc() {
        return _companyEntity.getCompanyDesc();
    }

    @Override
    public String getCompanyFullName() {
        return _companyEntity.getCompanyFullName();
    }

    @Override
    public String getCompanyId() {
        return _companyEntity.getCompanyId();
    }

    @Override
    public String getCompanyLogo() {
        return _companyEntity.getCompanyLogo();
    }

    @Override
    public String getCompanyName() {
        return _companyEntity.getCompanyName();
    }

    @Override
    public String getCompanyPhone() {
        return _companyEntity.getCompanyPhone();
    }

    @Override
    public CarCompanySelectEntity.CarCompanyRecommendEntity getEntity() {
        return _companyEntity.getEntity();
    }

    public String getFailTips() {
        return _failTips;
    }

    public String getPacketData() {
        return _packetData;
    }

    public String getPlatform() {
        return _platform;
    }

    public long getPrice() {
        return _price;
    }

    public long getReward() {
        return _reward;
    }
    
    public String getSessionId() {
        return _sessionId;
    }
    
    public int getStatus() {
        return _status;
    }
    
    public boolean isRecomend() {
        return _isRecommand;
    }
    
    @Override
    public void setEntity(CarCompanySelectEntity.CarCompanyRecommendEntity entity) {
        _companyEntity.setEntity(entity);
    }

    public void setFailTips(String failTips) {
        _failTips = failTips;
    }

    public void setPlatform(String platform) {
        _platform = platform;
    }

    /**
     * Sets all quote fields in one call and always ends in the success status, whatever the
     * previous status was.
     */
    public void setPrice(String sessionId, long price, String packetData, long reward, boolean isRecommand, String platform) {
        _sessionId = sessionId;
        _price = price;
        _packetData = packetData;
        _reward = reward;
        _isRecommand = isRecommand;
        _platform = platform;
        setStatus(STATUS_PRICE_SUCC);
    }
    
    /**
     * Accepts any int without checking. The STATUS_PRICE constants are the values this class
     * defines.
     */
    public void setStatus(int status) {
        this._status = status;
    }

    
}
