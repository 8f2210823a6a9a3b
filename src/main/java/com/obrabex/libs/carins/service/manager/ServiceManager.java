/*
 * Keeps one service object per interface class in a static map, with all access synchronized on
 * the class.
 */
package com.obrabex.libs.carins.service.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * The module's one service lookup: a host registers an implementation of an interface, the screens
 * ask for it. Nothing registered gives null, which the screens read as "feature off".
 */
public class ServiceManager {

    /**
     * Keyed by the exact class passed to register, so a service is found only under that class,
     * not its supertypes; registering a type again replaces the earlier service.
     */
    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static synchronized <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public static synchronized <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
