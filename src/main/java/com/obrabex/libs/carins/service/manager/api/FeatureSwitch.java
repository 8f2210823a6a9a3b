/*
 * One yes/no answer supplied by the host; the module reads it back through
 * ServiceManager.getService.
 */
package com.obrabex.libs.carins.service.manager.api;

/**
 * The licence and ID card photo reading (OCR) of the info screens: on while the host has
 * registered a switch that says so (ServiceManager.register(FeatureSwitch.class, ...)).
 */
public interface FeatureSwitch {
    boolean isEnabled();
}
