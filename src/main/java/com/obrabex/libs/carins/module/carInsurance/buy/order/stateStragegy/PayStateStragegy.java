/*
 * Routes an order to the page for its status. transform switches on the status code and calls one
 * protected hook for each code or pair of codes, and each hook opens a page through OrderNavigator
 * or CarInsuranceRouter. The creating, data-added and paying pages receive this same strategy
 * object, so a subclass that overrides a hook keeps that behaviour on those pages.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy;

import android.app.Activity;

import com.obrabex.libs.carins.module.carInsurance.CarInsuranceRouter;
import com.obrabex.libs.carins.module.carInsurance.buy.order.CarInsuranceOrderInfo;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderNavigator;

public class PayStateStragegy implements IStateStragegy {

	protected void cancelAndExpired(Activity activity, CarInsuranceOrderInfo orderInfo) {
		OrderNavigator.startCancelledPage(activity, orderInfo);
	}

	protected void createing(Activity activity, CarInsuranceOrderInfo orderInfo) {
		OrderNavigator.startCreatingPage(activity, orderInfo, this);
	}

	protected void dataAdded(Activity activity, CarInsuranceOrderInfo orderInfo) {
		OrderNavigator.startDataAddedPage(activity, orderInfo, this);
	}

	protected void dataError(Activity activity, CarInsuranceOrderInfo orderInfo) {
		OrderNavigator.startDataErrorPage(activity, orderInfo);
	}

	protected void paySucc(Activity activity, CarInsuranceOrderInfo orderInfo) {
		CarInsuranceRouter.startPaySuccess(activity, orderInfo.getOrderId());
	}

	protected void paying(Activity activity, CarInsuranceOrderInfo orderInfo) {
		OrderNavigator.startPayingPage(activity, orderInfo, this);
	}

	@Override
	public void transform(Activity activity, CarInsuranceOrderInfo orderInfo) {
		// Codes 8 and 9 share cancelAndExpired. Any other code hits default and opens nothing, so
		// the calling page stays where it is.
		switch (orderInfo.getStatus()) {
		case 10:
			dataAdded(activity, orderInfo);
			break;
		case 1:
			createing(activity, orderInfo);
			break;
		case 3:
			dataError(activity, orderInfo);
			break;
		case 4:
			paying(activity, orderInfo);
			break;
		case 6:
			paySucc(activity, orderInfo);
			break;
		case 9:
		case 8:
			cancelAndExpired(activity, orderInfo);
			break;
		default:
			break;
		}
	}

}
