/*
 * Checks MaxInputTextWatcher with a limit of 2. It types, inserts and pastes into an EditText and
 * records every callback in order.
 */
package com.obrabex.libs.common.ui;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MaxInputTextWatcherTest {

    @Test
    public void keepsTextWithinTheLimit() {
        final List<String> events = new ArrayList<String>();
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.addTextChangedListener(new MaxInputTextWatcher(edit, 2, new MaxInputTextWatcher.Callback() {
            @Override
            public void onMaxInputReached(int maxInputCount) {
                events.add("max " + maxInputCount);
            }

            @Override
            public void onTextChanged(String editStr, int maxInputCount) {
                events.add(editStr);
            }
        }));

        edit.append("1");
        edit.append("2");
        edit.append("3");
        assertEquals("12", edit.getText().toString());
        // Inserting 9 at index 1 makes 192, which must be cut back to 12, not 19.
        edit.getText().insert(1, "9");
        assertEquals("the typed character is the one taken out", "12", edit.getText().toString());
        edit.setText("");
        edit.getText().append("3456");
        assertEquals("a paste keeps its first characters", "34", edit.getText().toString());
        // onTextChanged reports the text after trimming. "max 2" follows only when input went past
        // the limit: typing the second character reaches 2 without it, while the third keystroke,
        // the insert and the paste each add it.
        assertEquals(Arrays.asList("1", "12", "12", "max 2", "12", "max 2", "", "34", "max 2"), events);
    }
}
