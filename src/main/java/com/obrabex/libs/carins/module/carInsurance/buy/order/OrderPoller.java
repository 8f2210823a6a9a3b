/*
 * Schedules repeated order queries on a Handler, while the caller compares each answer's status
 * with the status the order had at first. The caller calls next after an unchanged answer and stop
 * when it leaves.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.os.Handler;

/**
 * Paces the status queries of an order that is being created: the next query runs INTERVAL after
 * an answer that still has the order's status, until stop().
 */
public class OrderPoller {

    static final long INTERVAL = 3000;

    private final CarInsuranceOrderInfo orderInfo;
    /**
     * Built with the constructing thread's looper, which that thread must have; the queries run on
     * that thread.
     */
    private final Handler handler = new Handler();
    private boolean stopped;

    public OrderPoller(CarInsuranceOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /** True while the latest answer has the status the order was polled in. */
    public boolean isUnchanged(CarInsuranceOrderInfo latest) {
        return latest.getStatus() == orderInfo.getStatus();
    }

    public void next(Runnable query) {
        if (!stopped) {
            handler.postDelayed(query, INTERVAL);
        }
    }

    public void stop() {
        stopped = true;
        // Removes every pending query, so a query posted just before stop never runs. next does
        // nothing from then on.
        handler.removeCallbacksAndMessages(null);
    }
}
