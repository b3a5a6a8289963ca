/*
 * Supplies a soft keyboard built from the number_pad layout and turns its key presses into edits
 * on the focused text field. onCreateInputView builds the view and registers the service as the
 * listener, so onKey then commits one character per key or deletes. The other listener callbacks
 * have empty bodies.
 */
package isee.vitrin.tvl.services;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;

import isee.vitrin.tvl.R;

public class InputMethodService extends android.inputmethodservice.InputMethodService implements KeyboardView.OnKeyboardActionListener {

    @Override
    public View onCreateInputView() {
        KeyboardView kv = (KeyboardView) getLayoutInflater().inflate(R.layout.keyboard_view, null);
        Keyboard keyboard = new Keyboard(this, R.xml.number_pad);
        kv.setKeyboard(keyboard);
        kv.setOnKeyboardActionListener(this);
        return kv;
    }

    @Override
    public void onPress(int i) {
    }

    @Override
    public void onRelease(int i) {
    }

    @Override
    public void onKey(int i, int[] ints) {
        // No connection means no field is bound to the keyboard, so the key is dropped.
        InputConnection ic = getCurrentInputConnection();
        if (ic == null)
            return;
        switch (i) {
            case Keyboard.KEYCODE_DELETE:
                CharSequence selectedText = ic.getSelectedText(0);
                // With no selection this removes the one character before the cursor; otherwise
                // committing an empty string replaces the selected text.
                if (TextUtils.isEmpty(selectedText)) {
                    ic.deleteSurroundingText(1, 0);
                } else {
                    ic.commitText("", 1);
                }
                break;
            default:
                // Any other key code is treated as a character code, so code 49 commits "1".
                char code = (char) i;
                ic.commitText(String.valueOf(code), 1);
        }
    }

    @Override
    public void onText(CharSequence charSequence) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }
}
