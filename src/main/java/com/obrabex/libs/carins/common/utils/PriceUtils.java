package com.obrabex.libs.carins.common.utils;

import java.text.DecimalFormat;

public class PriceUtils {

    /**
     * Yuan with at most two decimals and no trailing zeros: 950.5 gives "950.5", 1200 gives "1200".
     */
    public static String format(double price) {
        // A new DecimalFormat is built per call. It uses the default locale's symbols and
        // HALF_EVEN rounding, so 950.125 gives 950.12.
        return new DecimalFormat("0.##").format(price);
    }
}
