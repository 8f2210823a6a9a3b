/*
 * A TextWatcher that remembers where each change inserted text and, once the text is longer than
 * the cap, deletes the excess from that inserted span before telling its callback.
 */
package com.obrabex.libs.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Caps an EditText at maxInputCount characters. Characters typed or pasted past the cap are taken
 * out again and onMaxInputReached is called; any other change reports the current text through
 * onTextChanged.
 */
public class MaxInputTextWatcher implements TextWatcher {

    public interface Callback {
        void onMaxInputReached(int maxInputCount);

        void onTextChanged(String editStr, int maxInputCount);
    }

    private EditText _editText;
    private int _maxInputCount;
    private Callback _callback;

    // Where the last change put its new characters.
    private int _changeStart;
    private int _changeCount;

    public MaxInputTextWatcher(EditText editText, int maxInputCount, Callback callback) {
        _editText = editText;
        _maxInputCount = maxInputCount;
        _callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Saved for afterTextChanged, which sees only the resulting text.
        _changeStart = start;
        _changeCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int over = s.length() - _maxInputCount;
        if (over > 0) {
            // The extra characters come off the end of what was just put in, e.g. typing "3"
            // after "12" with a cap of 2 leaves "12". The removal comes back through this watcher
            // and reports the kept text.
            int end = Math.min(_changeStart + _changeCount, s.length());
            if (end - over >= _changeStart) {
                s.delete(end - over, end);
            } else {
                // When the excess is larger than the inserted span, everything past the cap is
                // cut, e.g. "12345" already over a cap of 3 and then shortened by one becomes
                // "1234", and then "123".
                s.delete(_maxInputCount, s.length());
            }
            if (null != _callback) {
                // With this watcher on the EditText, the nested call from delete has already
                // reported the kept text through onTextChanged, so onMaxInputReached comes after
                // it.
                _callback.onMaxInputReached(_maxInputCount);
            }
            return;
        }
        if (null != _callback) {
            _callback.onTextChanged(_editText.getText().toString(), _maxInputCount);
        }
    }
}
