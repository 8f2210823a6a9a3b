package com.obrabex.libs.carins.service.account.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a phone input to digits, at most 11, without separators: the text stays the number the
 * checks and the sign-in service compare.
 */
public class PhoneTextWatcher implements TextWatcher {

    private final EditText editText;

    public PhoneTextWatcher(EditText editText) {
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
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > 11) {
            digits = digits.substring(0, 11);
        }
        // The replace calls this again with clean text, which changes nothing.
        if (!digits.equals(s.toString())) {
            s.replace(0, s.length(), digits);
            editText.setSelection(s.length());
        }
    }
}
