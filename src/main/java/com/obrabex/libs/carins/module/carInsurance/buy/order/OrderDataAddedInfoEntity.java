/*
 * Serializable, so it can be put into an Intent or a Bundle. Its type also keys each slot's saved
 * state in PhotoItemView.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import java.io.Serializable;

/**
 * One photo the insurer asks for ("lackedImage"): its type, sent with the upload, and its name.
 */
public class OrderDataAddedInfoEntity implements Serializable {

    /**
     * Fixed, so serialized copies stay readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private String _type;
    private String _name;

    public OrderDataAddedInfoEntity(String type, String name) {
        this._type = type;
        this._name = name;
    }

    public String getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }
}
