/*
 * Drives the app's InputMethodService against an EditText in a Robolectric activity: its input
 * view must hold 11 keys, key codes must type into the focused field, and delete must remove the
 * last character or the whole selection.
 */
package isee.vitrin.tvl.services;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    @Test
    public void digitsTypeIntoTheFocusedFieldAndDeleteRemovesTheCharacterOrSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();

        InputMethodService keyboard = Robolectric.buildService(InputMethodService.class).create().get();
        KeyboardView view = (KeyboardView) keyboard.onCreateInputView();
        assertEquals("0-9 and delete", 11, view.getKeyboard().getKeys().size());
        // No input session is started here, so the platform service's started-connection field is
        // set by reflection to the EditText's own connection, where typed keys must land.
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, keyboard, "mStartedInputConnection",
                field.onCreateInputConnection(new EditorInfo()));

        for (char digit : "0912".toCharArray())
            keyboard.onKey(digit, null);
        assertEquals("0912", field.getText().toString());
        keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("091", field.getText().toString());
        // Selecting the first two characters of "091" makes the next delete remove "09" at once,
        // leaving "1".
        field.setSelection(0, 2);
        keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("1", field.getText().toString());
    }
}
