/*
 * A FilterTextWatcher for password inputs. Its limit of 16 matches the upper bound in
 * AccountValidator.
 */
package com.obrabex.libs.carins.service.account.support;

import android.widget.EditText;

/**
 * Keeps a password input to visible ASCII characters (no spaces, no Chinese), at most 16.
 */
public class PasswordTextWatcher extends FilterTextWatcher {

    public PasswordTextWatcher(EditText editText) {
        // Removes every char outside 0x21 to 0x7e, so a space (0x20) is dropped too.
        super(editText, "[^\\x21-\\x7e]", 16);
    }
}
