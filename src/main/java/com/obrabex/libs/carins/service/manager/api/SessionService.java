package com.obrabex.libs.carins.service.manager.api;

/**
 * The host's sign-in session, registered with ServiceManager. Without one, relogin stays off.
 */
public interface SessionService {

    /** True when the module may send the user to sign in again when the server asks for it. */
    boolean isReloginEnabled();
}
