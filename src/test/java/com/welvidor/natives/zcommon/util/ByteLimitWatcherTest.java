package com.welvidor.natives.zcommon.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ByteLimitWatcherTest {

    @Test
    public void cutsInputPastTheLimitAndCountsWideCharsTwice() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        Button clear = new Button(RuntimeEnvironment.getApplication());
        TextView counter = new TextView(RuntimeEnvironment.getApplication());
        ByteLimitWatcher watcher = new ByteLimitWatcher(edit, clear);
        watcher.setMaxLength(6);
        watcher.setCounterView(counter);
        edit.addTextChangedListener(watcher);

        type(edit, "abcdefgh");
        assertEquals("abcdef", edit.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals("6/6", counter.getText().toString());

        // "ab" then a wide char: 2 doubled to 4, plus 2 = 6; a fourth char is cut.
        edit.setText("");
        type(edit, "ab\u4e2d\u6587");
        assertEquals("ab\u4e2d", edit.getText().toString());
        assertEquals("3/3", counter.getText().toString());

        edit.getText().clear();
        assertEquals(View.GONE, clear.getVisibility());
    }

    /** Types the text at the cursor, one char at a time, as a keyboard does. */
    private static void type(EditText edit, String text) {
        for (char c : text.toCharArray()) {
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
        }
    }
}
