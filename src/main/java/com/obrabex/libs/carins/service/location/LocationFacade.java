/*
 * Static entry points to the location features: locating the device through the Locator singleton,
 * picking an address through an AddressCommand fragment, querying an address by province and city
 * code, and resolving a city name. AddressCommand shows itself, queues an AddressSelectAction,
 * then turns the result for request code 1000 into either a selected AddressData or a
 * cancellation.
 */
package com.obrabex.libs.carins.service.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elrara.libs.AddressProvider;
import com.obrabex.libs.carins.common.CommandFragment;

public class LocationFacade {

    public static final void locate(Context context, LocateListener listener) {
        // The Locator is initialised with the context before each request.
        Locator.getInstance().init(context);
        Locator.getInstance().requestLocation(listener);
    }

    public static final void selectAddress(Activity activity, AddressCommand command) {
        // The hierarchy is set before showIn, so it is in place when the selection action is
        // queued.
        command.setHierarchy(0);//无层次
        command.showIn(activity);
    }

    public static final void queryAddress(Context context, LocationInfo request, AddressQueryListener listener) {
        // The district is passed as null, so the query stops at the city level.
        AddressProvider.getInstance(context).queryAddress(request.getProvinceCode(), request.getCityCode(),
                null, new AddressQueryCallback(listener));
    }

    public static final void resolveCity(Context context, String city, CityResolveListener listener) {
        CityResolver.getInstance(context).resolve(city, listener);
    }

    public static abstract class AddressCommand extends CommandFragment {
        String title;
        int hierarchy = 0;

        @Override
        public void showIn(Activity activity) {
            super.showIn(activity);
            startSelection();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results for other request codes return at once, without reaching the superclass.
            if (requestCode != 1000) {
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);

            // A result that is not RESULT_OK, or one without an "address_selected" extra, ends in
            // onCancelled; a present address goes to onAddressSelected.
            if (resultCode != Activity.RESULT_OK) {
                onCancelled();
            } else {
                AddressData addressData = (AddressData) data
                        .getSerializableExtra("address_selected");
                if (addressData == null) {
                    onCancelled();
                } else {
                    onAddressSelected(addressData);
                }
            }
        }

        public abstract void onAddressSelected(AddressData addressData);

        public abstract void onCancelled();

        private void startSelection() {
            setPendingAction(new AddressSelectAction(this));
        }

        void setHierarchy(int hierarchy) {
            this.hierarchy = hierarchy;
        }
    }

}
