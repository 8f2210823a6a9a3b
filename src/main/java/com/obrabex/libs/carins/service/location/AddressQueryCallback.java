/*
 * Adapts the address provider's callback to an AddressQueryListener: a non-empty list of area
 * levels is folded into one AddressData at hierarchy 0, starting from the first item.
 */
package com.obrabex.libs.carins.service.location;

import com.elrara.libs.AddressProvider;
import com.elrara.libs.AreaItem;

import java.util.List;

/**
 * Turns the provider's address path into an AddressData for the listener; an empty path fails.
 */
class AddressQueryCallback implements AddressProvider.Callback {
    private final AddressQueryListener listener;

    AddressQueryCallback(AddressQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(List<AreaItem> items) {
        // An empty list must not reach toAddress, whose get(0) would throw.
        if (items.isEmpty()) {
            listener.onFail();
        } else {
            listener.onResult(toAddress(items, 0));
        }
    }

    /** The path as an AddressData whose plate prefix is the deepest level's. */
    static AddressData toAddress(List<AreaItem> items, int hierarchy) {
        AddressData addressData = new AddressData(items.get(0).getName(), items.get(0).getCode(), hierarchy);
        // Each further level goes through addToCopy and its result replaces addressData, e.g.
        // [province, city, district] adds city, then district.
        for (AreaItem item : items.subList(1, items.size())) {
            addressData = addressData.addToCopy(item.getName(), item.getCode());
        }
        // The plate prefix comes from the last item only; earlier levels' plates are not read.
        addressData.setCarPlateNum(items.get(items.size() - 1).getPlate());
        return addressData;
    }
}
