/*
 * Serializable holder for a person's name, ID card number and phone, passed between activities in
 * intent extras.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.text.TextUtils;

import java.io.Serializable;

public class PersonEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 姓名 */
    private String _name;
    /** 身份证号 */
    private String _cardId;
    /** 电话号码 */
    private String _phone;

    /**
     * Arguments go name, card ID, phone, and swapping the last two still compiles.
     */
    public PersonEntity(String name, String cardId, String phone) {
        this._name = name;
        this._cardId = cardId;
        this._phone = phone;
    }

    public String getCardId() {
        return _cardId;
    }

    public String getName() {
        return _name;
    }

    public String getPhone() {
        return _phone;
    }

    /**
     * True only when all three fields are non-null and non-empty.
     */
    public boolean isAllInfo() {
        return !TextUtils.isEmpty(_name) && !TextUtils.isEmpty(_cardId) && !TextUtils.isEmpty(_phone); 
    }
}
