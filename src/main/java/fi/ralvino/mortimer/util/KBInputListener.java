/*
 * Adds to TextWatcher's callbacks one more, which takes whether the action button was pressed.
 */
package fi.ralvino.mortimer.util;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher {
    void onTextCompleted(boolean wasActionButtonPressed);
}
