package com.obrabex.libs.carins.service.account.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a password input to visible ASCII characters (no spaces, no Chinese), at most 16.
 */
public class PasswordTextWatcher implements TextWatcher {

    private final EditText editText;

    public PasswordTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String password = s.toString().replaceAll("[^\\x21-\\x7e]", "");
        if (password.length() > 16) {
            password = password.substring(0, 16);
        }
        if (!password.equals(s.toString())) {
            s.replace(0, s.length(), password);
            editText.setSelection(s.length());
        }
    }
}
