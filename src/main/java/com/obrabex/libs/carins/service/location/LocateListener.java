/*
 * Receives the region codes of the device's position, or a failure of locating or resolving.
 */
package com.obrabex.libs.carins.service.location;

public interface LocateListener {
    void onLocated(LocationInfo locationInfo);

    void onFailed();
}
