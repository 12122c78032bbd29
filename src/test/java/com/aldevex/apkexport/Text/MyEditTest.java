/*
 * Checks that MyEdit's input connection keeps the line break when the soft keyboard deletes or
 * composes over it.
 */
package com.aldevex.apkexport.Text;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import com.aldevex.apkexport.activities.TextEditor;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyEditTest {

    @Test
    public void softKeyboardDeleteKeepsTheLineBreakBeforeTheCursor() {
        // TextEditor reads this static data on creation, so it must be set before the activity is
        // built.
        TextEditor.data = "one\ntwo".getBytes(StandardCharsets.UTF_8);
        MyEdit edit = Robolectric.buildActivity(TextEditor.class).setup().get().editText;
        // Offset 4 is just after the newline in "one\n", so deleting one character before the
        // cursor would remove the break.
        edit.setSelection(4);
        edit.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        assertEquals("one\ntwo", edit.getText().toString());
    }

    @Test
    public void composingOverASelectionWithALineBreakKeepsIt() {
        TextEditor.data = "one\ntwo".getBytes(StandardCharsets.UTF_8);
        MyEdit edit = Robolectric.buildActivity(TextEditor.class).setup().get().editText;
        // The selection from 2 to 5 spans e, the newline and t, and the text must come out
        // unchanged.
        edit.setSelection(2, 5);
        edit.onCreateInputConnection(new EditorInfo()).setComposingText("x", 1);
        assertEquals("one\ntwo", edit.getText().toString());
    }
}
