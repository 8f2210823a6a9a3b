/*
 * Checks each edit's inserted text, keeping digits and X and upper-casing x. getFilters pairs it
 * with an 18-character LengthFilter.
 */
package com.obrabex.libs.carins.common.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * ID card input: digits and X only (x is turned into X), at most 18 characters.
 */
public class IdCardInputFilter implements InputFilter {

    public static InputFilter[] getFilters() {
        return new InputFilter[] { new IdCardInputFilter(), new InputFilter.LengthFilter(18) };
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            // Character.isDigit also accepts non-ASCII digits, such as full-width ones.
            char c = source.charAt(i);
            if (Character.isDigit(c) || c == 'X' || c == 'x') {
                kept.append(Character.toUpperCase(c));
            }
        }
        // null accepts the insert unchanged; otherwise the kept text replaces it, so "12x" becomes
        // "12X" and "1a2" becomes "12".
        return kept.toString().equals(source.subSequence(start, end).toString()) ? null : kept;
    }
}
