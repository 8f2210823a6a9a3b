/*
 * Formats an amount with thousands separators and no decimals, so 123456.7 becomes "123,457".
 */
package com.elrara.apps.carcalc.calculate.util;

import java.text.DecimalFormat;

public class NumericUtil {

	public static String formatWithMark(double value) {
		DecimalFormat decimalFormat = new DecimalFormat("###,###");
		return decimalFormat.format(value);
		
	}

}
