/*
 * Cleans an EditText as the user types. afterTextChanged removes every match of a regex, cuts the
 * rest to a maximum length, and writes back only when something changed. That check ends the
 * re-entry the write itself causes.
 */
package com.obrabex.libs.carins.service.account.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes from an input the characters a pattern matches and keeps at most max of the rest.
 */
public class FilterTextWatcher implements TextWatcher {

    private final EditText editText;
    /**
     * A regex for String.replaceAll; every match is dropped, not just the first.
     */
    private final String removed;
    private final int max;

    public FilterTextWatcher(EditText editText, String removed, int max) {
        this.editText = editText;
        this.removed = removed;
        this.max = max;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // E.g. with "\\D" and max 11, "138-1234 5678" becomes "13812345678".
        String kept = s.toString().replaceAll(removed, "");
        if (kept.length() > max) {
            // Cut after filtering, so removed characters don't count toward max.
            kept = kept.substring(0, max);
        }
        // The replace calls this again with clean text, which changes nothing.
        if (!kept.equals(s.toString())) {
            s.replace(0, s.length(), kept);
            // The cursor goes to the end after a rewrite, because the old position may no longer
            // exist.
            editText.setSelection(s.length());
        }
    }
}
