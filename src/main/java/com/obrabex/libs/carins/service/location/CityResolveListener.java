/*
 * Receives the region codes the server found for a city or a position, or a failure.
 */
package com.obrabex.libs.carins.service.location;

public interface CityResolveListener {
    void onResolved(LocationInfo locationInfo);

    void onFailed();
}
