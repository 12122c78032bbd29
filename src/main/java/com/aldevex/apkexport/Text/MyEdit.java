/*
 * An EditText that refuses edits which would remove or overwrite a line break, and that, while mod
 * is 1, turns gamepad buttons and Enter into D-pad cursor moves. Hardware keys arrive through
 * onKeyDown, soft-keyboard input through the InputConnection wrapper built in
 * onCreateInputConnection, and menu actions through onTextContextMenuItem. All three inspect the
 * current selection, mostly via hasNewlineSelected. Cut and paste work on the whole text when the
 * view is unfocused, and pasted text goes through StringEscaper before insertion.
 */
package com.aldevex.apkexport.Text;

import app.text.StringEscaper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;

public class MyEdit extends EditText {

    /**
     * Only the value 1 enables the gamepad mapping in onKeyDown; with any other value every key
     * except a guarded Backspace reaches EditText unchanged. Changed through setMod.
     */
    public int mod=1;

    // Maps gamepad buttons and Enter to cursor movement
    public final boolean handleSpecialKey(int keyCode) {
        // Each synthetic event is a key down. It goes straight to super.onKeyDown, so
        // it skips this class's newline guard and cannot recurse.
        KeyEvent event;
        // L2, right thumb, Start and left thumb become left, up, right and down. Enter also
        // becomes down, so with mod 1 a hardware Enter moves the caret instead of inserting a
        // newline. Any other key returns false, so the caller falls back to normal handling.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BUTTON_L2:
                event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_LEFT);
                super.onKeyDown(event.getKeyCode(),event);
                return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_UP);
                super.onKeyDown(event.getKeyCode(),event);
                return true;
            case KeyEvent.KEYCODE_BUTTON_START:
                event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_RIGHT);
                super.onKeyDown(event.getKeyCode(),event);
                return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_DOWN);
                super.onKeyDown(event.getKeyCode(),event);
                return true;
            case KeyEvent.KEYCODE_ENTER:
                event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_DOWN);
                super.onKeyDown(event.getKeyCode(),event);
                return true;

        }
        return false;
    }

    /**
     * With a bare caret it checks the character just before it, or the first character when the
     * caret is at 0. For the text a, line break, b with the caret at 2, it reads index 1, the
     * break, and returns true. With a selection it scans the whole selected range. Empty text with
     * a caret yields an empty range and false.
     */
    public final boolean hasNewlineSelected() {
        CharSequence text = getText();
        int start = getSelectionStart(), end = getSelectionEnd();
        if (start == end && text.length() != 0) {
            final int newStart = start > 0 ? start - 1 : start;
            if (text.charAt(newStart) == '\n') {
                return true;
            }
            return false;
        }
        // Selection ends are reversed when the anchor lies after the caret, hence min and max.
        text = text.subSequence(Math.min(start, end), Math.max(start, end));
        if (text.toString().indexOf('\n') != -1) {
            return true;
        }
        return false;
    }


    public MyEdit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    /**
     * Wraps the connection from EditText so that soft-keyboard edits pass the same newline guards
     * as hardware keys; most calls forward to it unchanged.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        final InputConnection connection = super.onCreateInputConnection(editorInfo);
        return new InputConnection() {
            public boolean beginBatchEdit() {
                return connection.beginBatchEdit();
            }

            public boolean clearMetaKeyStates(int states) {
                return connection.clearMetaKeyStates(states);
            }

            public void closeConnection() {

            }

            public boolean commitCompletion(CompletionInfo text) {
                return connection.commitCompletion(text);
            }

            // commitContent, commitCorrection, deleteSurroundingTextInCodePoints,
            // setComposingRegion and requestCursorUpdates all answer false without forwarding, so
            // those keyboard requests are not applied.
            public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
                return false;
            }

            public boolean commitCorrection(CorrectionInfo correctionInfo) {
                return false;
            }

            // Unlike the delete path, a bare caret never blocks typing here. Only a non-empty
            // selection containing a newline swallows the text, and returning true makes the
            // keyboard treat it as handled.
            public boolean commitText(CharSequence text, int newCursorPosition) {
                CharSequence currentText = getText();
                int start = MyEdit.this.getSelectionStart(), end = MyEdit.this.getSelectionEnd();
                if (start != end) {
                    currentText = currentText.subSequence(Math.min(start, end), Math.max(start, end));
                    if (currentText.toString().indexOf('\n') != -1) {
                        return true;
                    }
                }

                return connection.commitText(text, newCursorPosition);
            }

            // A soft keyboard's delete gets the same newline guard as Backspace in onKeyDown.
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (hasNewlineSelected()) {
                    return true;
                }
                return connection.deleteSurroundingText(beforeLength, afterLength);
            }

            public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
                return false;
            }

            public boolean endBatchEdit() {
                return connection.endBatchEdit();
            }

            public boolean finishComposingText() {
                return connection.finishComposingText();
            }

            public int getCursorCapsMode(int reqModes) {
                return connection.getCursorCapsMode(reqModes);
            }

            public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
                return connection.getExtractedText(request, flags);
            }

            // getHandler and getSelectedText report nothing instead of forwarding to the wrapped
            // connection.
            public Handler getHandler() {
                return null;
            }

            public CharSequence getSelectedText(int flags) {
                return null;
            }

            public CharSequence getTextAfterCursor(int length, int flags) {
                return connection.getTextAfterCursor(length, flags);
            }

            public CharSequence getTextBeforeCursor(int length, int flags) {
                return connection.getTextBeforeCursor(length, flags);
            }

            public boolean performContextMenuAction(int id) {
                return connection.performContextMenuAction(id);
            }

            public boolean performEditorAction(int actionCode) {
                return connection.performEditorAction(actionCode);
            }

            public boolean performPrivateCommand(String action, Bundle data) {
                return connection.performPrivateCommand(action, data);
            }

            public boolean reportFullscreenMode(boolean enabled) {
                return connection.reportFullscreenMode(enabled);
            }

            public boolean requestCursorUpdates(int cursorUpdateMode) {
                return false;
            }

            public boolean sendKeyEvent(KeyEvent event) {
                return connection.sendKeyEvent(event);
            }

            public boolean setComposingRegion(int start, int end) {
                return false;
            }

            // Composing text over a selection that holds a newline is dropped as in commitText.
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                // The start != end check keeps hasNewlineSelected from looking at the character
                // before a bare caret, so composing right after a line break still works.
                if (MyEdit.this.getSelectionStart() != MyEdit.this.getSelectionEnd() && hasNewlineSelected()) {
                    return true;
                }
                return connection.setComposingText(text, newCursorPosition);
            }

            public boolean setSelection(int start, int end) {
                return connection.setSelection(start, end);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Backspace guard runs before the gamepad mapping. Deleting at a caret just after a
        // newline, or over a selection containing one, is consumed and nothing is deleted.
        if (keyCode == KeyEvent.KEYCODE_DEL && hasNewlineSelected()) {
            return true;
        }
        if(mod==1 && handleSpecialKey(keyCode)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles text menu actions itself; when the view lacks focus, the range covers the whole
     * text. Ids not listed return false so the caller can handle them.
     */
    public boolean onTextContextMenuItem(int id) {
        boolean focused;
        int selectionStart, selectionEnd;
        Editable text;
        focused = isFocused();

        selectionStart = getSelectionStart();
        selectionEnd = getSelectionEnd();

        text = getText();
        if (!focused) {
            selectionStart = 0;
            selectionEnd = text.length();
        }
        int min = Math.min(selectionStart, selectionEnd);
        int max = Math.max(selectionStart, selectionEnd);

        // Clamped to zero so that subSequence, delete and replace below never get a negative
        // index, since a missing selection reports -1.
        if (min < 0) {
            min = 0;
        }
        if (max < 0) {
            max = 0;
        }

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);

        Object span = new NoCopySpan.Concrete();

        switch (id) {
            case android.R.id.selectAll:
                super.onTextContextMenuItem(android.R.id.selectAll);
                return true;

            case android.R.id.cut:
                text.removeSpan(span);
                // Cut with no selection takes the whole text.
                if (min == max) {
                    min = 0;
                    max = text.length();
                }
                {
                    CharSequence shownText=null;
                    final TransformationMethod transformationMethod = getTransformationMethod();
                    if (transformationMethod == null) {
                        shownText = text;
                    } else {
                        // The clipboard gets the text as the view's transformation method shows
                        // it, while the deletion applies to the underlying text at the same
                        // indices. If the range holds a newline, nothing is copied or deleted, yet
                        // the action still reports true.
                        shownText = transformationMethod.getTransformation(text, this);
                    }
                    if(shownText.subSequence(min, max).toString().indexOf('\n')==-1){
                        clipboard.setText(shownText.subSequence(min, max));
                        text.delete(min, max);
                    }
                    return true;
                }


            case android.R.id.copy:
                super.onTextContextMenuItem(android.R.id.copy);
                return true;
            case android.R.id.paste:
                text.removeSpan(span);
                CharSequence paste = clipboard.getText();
                // An empty clipboard, or a selection holding a newline as in cut, leaves the text
                // unchanged.
                if (paste != null && text.subSequence(min, max).toString().indexOf('\n') == -1) {
                    // The caret moves to the end of the range first, then the range is replaced
                    // with the escaped clipboard text. With an empty selection this inserts at the
                    // caret; when unfocused, the whole text is replaced.
                    Selection.setSelection(text, max);
                    text.replace(min, max, StringEscaper.escape(paste.toString()));
                }
                return true;

            case android.R.id.addToDictionary:
                super.onTextContextMenuItem(android.R.id.addToDictionary);
                return true;

            /*
             * These ids do not require any special treatment.
             */
            case android.R.id.copyUrl:
                super.onTextContextMenuItem(android.R.id.copyUrl);
                return true;
            case android.R.id.switchInputMethod:
                super.onTextContextMenuItem(android.R.id.switchInputMethod);
                return true;
            case android.R.id.startSelectingText:
                super.onTextContextMenuItem(android.R.id.startSelectingText);
                return true;
            case android.R.id.stopSelectingText:
                super.onTextContextMenuItem(android.R.id.stopSelectingText);
                return true;
        }
        return false;
    }

    /**
     * Takes effect on the next key press handled by onKeyDown.
     */
    public void setMod(int mod) {
        this.mod=mod;
    }
}
