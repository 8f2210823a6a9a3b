/*
 * Moves a page on to wherever a freshly queried order belongs; Serializable so it can be passed as
 * an intent extra.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy;

import android.app.Activity;

import com.obrabex.libs.carins.module.carInsurance.buy.order.CarInsuranceOrderInfo;

import java.io.Serializable;

public interface IStateStragegy extends Serializable {
	void transform(Activity activity, CarInsuranceOrderInfo orderInfo);
}
