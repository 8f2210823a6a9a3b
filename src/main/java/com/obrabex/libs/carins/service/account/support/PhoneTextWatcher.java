/*
 * A FilterTextWatcher for phone inputs. Its limit of 11 digits is the text
 * AccountValidator.checkPhone checks.
 */
package com.obrabex.libs.carins.service.account.support;

import android.widget.EditText;

/**
 * Keeps a phone input to digits, at most 11, without separators: the text stays the number the
 * checks and the sign-in service compare.
 */
public class PhoneTextWatcher extends FilterTextWatcher {

    public PhoneTextWatcher(EditText editText) {
        // "\\D" removes every non-digit, so pasted spaces or dashes disappear.
        super(editText, "\\D", 11);
    }
}
