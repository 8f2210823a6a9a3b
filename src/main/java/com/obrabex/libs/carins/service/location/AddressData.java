/*
 * Holds an address as an ordered path of named, coded levels from the top level down, passed
 * between the location screens as a Serializable extra. Each further pick goes into a copy with
 * one more level, so the data a screen holds stays unchanged; the target depth decides when the
 * path is deep enough.
 */
package com.obrabex.libs.carins.service.location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressData implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<AddressItem> _itemList = new ArrayList<AddressItem>();
    private int _hierarchy;
    private boolean _hasChild = true;
    private String _carPlateNum;

    AddressData(String name, String code) {
        _itemList.add(new AddressItem(name, code));
    }

    AddressData(String name, String code, int hierarchy) {
        _hierarchy = hierarchy;
        _itemList.add(new AddressItem(name, code));
    }

    private AddressData(List<AddressItem> itemList, int hierarchy) {
        this._itemList.addAll(itemList);
        this._hierarchy = hierarchy;
    }

    public AddressData addToCopy(String name, String code) {
        // The private constructor copies the items into this object's own list, so appending
        // leaves the original alone; the copy starts with _hasChild true and no plate prefix.
        AddressData addressData = new AddressData(_itemList, _hierarchy);
        addressData._itemList.add(new AddressItem(name, code));
        return addressData;
    }

    public String getAddressCode() {
        // The list is never empty, since every constructor adds or copies at least one item.
        AddressItem last = _itemList.get(_itemList.size() - 1);
        return last._code;
    }

    /**
     * Three or more levels, e.g. [A, B, C], give B; two levels give B while _hasChild is true and
     * A once it is set false; one level gives A.
     */
    public String getCityName() {
        String defaultValue = "";
        if (_itemList.size() >= 3) {
            return _itemList.get(1)._name;
        } else if (_itemList.size() >= 2 && _hasChild) {
            return _itemList.get(1)._name;
        } else if (_itemList.size() > 0) {
            return _itemList.get(0)._name;
        } else {
            return defaultValue;
        }
    }

    public String getDetailAddress() {
        StringBuffer buffer = new StringBuffer();
        for (AddressItem item : _itemList) {
            buffer.append(item._name);
        }
        return buffer.toString();
    }

    /** The licence-plate prefix of the deepest level, e.g. "粤B" for 深圳. */
    public String getCarPlateNum() {
        return _carPlateNum;
    }

    void setCarPlateNum(String carPlateNum) {
        _carPlateNum = carPlateNum;
    }

    void setHasChild(boolean hasChild) {
        this._hasChild = hasChild;
    }

    // 判断地址是否到了指定的地址层次
    boolean isHierarchyEnouph() {
        // A hierarchy of 0 or less never counts as enough; with hierarchy 2, a path of two or more
        // levels does.
        if (_hierarchy > 0 && _hierarchy <= _itemList.size()) {
            return true;
        }
        return false;
    }

    static class AddressItem implements Serializable {
        private static final long serialVersionUID = 1L;
        String _name;
        String _code;

        AddressItem(String name, String code) {
            _name = name;
            _code = code;
        }
    }
}
