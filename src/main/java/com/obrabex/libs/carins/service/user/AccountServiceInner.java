/*
 * Makes sure one instance of itself is registered in ServiceManager under its own class.
 */
package com.obrabex.libs.carins.service.user;

import com.obrabex.libs.carins.service.manager.ServiceManager;

/**
 * The module's own account service, which the insurance screens set up (CarInputActivity's
 * initServices). While it is registered in the service lookup, a signed-in user may insure with
 * the third party (AccountManager.isThirdPartyEnabled).
 */
public class AccountServiceInner {

    public static void init() {
        // Registers only when none is there, so repeated init calls keep the first instance.
        if (ServiceManager.getService(AccountServiceInner.class) == null) {
            ServiceManager.register(AccountServiceInner.class, new AccountServiceInner());
        }
    }
}
