package com.obrabex.libs.carins.module.carInsurance.info;

/**
 * The insurance session of the flow (created from the car info, queried by the later screens).
 * One per process; clear drops it when the flow ends.
 */
public class PlanSessionManager {

    private static PlanSessionManager instance;

    public static synchronized PlanSessionManager getInstance() {
        if (instance == null) {
            instance = new PlanSessionManager();
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }
}
