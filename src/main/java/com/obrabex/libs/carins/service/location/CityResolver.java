/*
 * Asks the server at one path to turn a city name or a latitude and longitude into province and
 * city codes; both requests use ResolveCallback, which maps the JSON reply onto a LocationInfo or
 * a failure for the listener.
 */
package com.obrabex.libs.carins.service.location;

import android.content.Context;
import android.location.Location;

import com.obrabex.libs.carins.service.http.request.ApiRequest;

import org.json.JSONObject;

/**
 * Region codes from the server: of a city by its name, or of the city a position lies in.
 */
public class CityResolver {
    private static final String PATH = "/mobile/v1/location/resolve_city.sgi";
    private static CityResolver instance;

    /**
     * One instance per process; the context argument is not used by this method.
     */
    public static synchronized CityResolver getInstance(Context context) {
        if (instance == null) {
            instance = new CityResolver();
        }
        return instance;
    }

    public void resolve(String city, CityResolveListener listener) {
        ApiRequest.create(PATH, new ResolveCallback(listener)).addParam("city", city).send();
    }

    /**
     * Package-private, for Locator; coordinates go as decimal strings, e.g. latitude 31.5 is sent
     * as "31.5".
     */
    void resolve(Location location, CityResolveListener listener) {
        ApiRequest.create(PATH, new ResolveCallback(listener))
                .addParam("lat", String.valueOf(location.getLatitude()))
                .addParam("lng", String.valueOf(location.getLongitude())).send();
    }

    private static class ResolveCallback implements ApiRequest.Callback {
        private final CityResolveListener listener;

        ResolveCallback(CityResolveListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(JSONObject data) {
            // optString gives "" for a missing key, so a reply without codes still resolves, with
            // empty codes; the district is always null.
            listener.onResolved(new LocationInfo(data.optString("province_code"),
                    data.optString("city_code"), null));
        }

        @Override
        public void onFail(int code, String msg) {
            // The code and message are dropped; the listener only learns that it failed.
            listener.onFailed();
        }
    }
}
