/*
 * Receives the outcome of an address query: one resolved AddressData, or a failure.
 */
package com.obrabex.libs.carins.service.location;

public interface AddressQueryListener {
    void onResult(AddressData addressData);

    void onFail();
}
