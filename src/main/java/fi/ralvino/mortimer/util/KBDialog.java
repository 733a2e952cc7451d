/*
 * Bottom-anchored dialog without a title that holds a text field, opens the soft keyboard and
 * forwards text changes to a KBInputListener. Input ends in one of three ways. The action key
 * reports completion as true, the back key reports false, and any other dismissal reports false.
 * The textCompleted flag stops the listener from hearing a second, contradictory report.
 */
package fi.ralvino.mortimer.util;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

public class KBDialog extends Dialog {
    private final KBView keyboardView;
    private final KBInputListener listener;

    /**
     * Set before the dismiss inside onTextCompleted, so that dismiss does not report a cancel
     * first.
     */
    private boolean textCompleted = false;
    
    public KBDialog(Context context, KBInputListener listener, String initText) {
        super(context);

        // The window is set up here because requestFeature must be called before setContentView.
        super.getWindow().setGravity(Gravity.BOTTOM);
        super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Asks for the soft keyboard to be shown as soon as the window gets focus.
        super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        this.listener = listener;
        this.keyboardView = new KBView(context);

        // The listener is added before setText, so the initial text also reaches onTextChanged and
        // becomes the last known text.
        this.keyboardView.addTextChangedListener(this.listener);
        this.keyboardView.setText(initText);

        super.setContentView(keyboardView);
    }

    @Override
    public void show() {
        super.show();
        // Focusing the field after show directs the keyboard's input to it.
        keyboardView.requestFocus();
    }

    @Override
    public void dismiss() {
        Log.d("AndroidKeyboard", "dismiss()");

        if (!textCompleted) {
            listener.onTextCompleted(false);
        }
        
        super.dismiss();
    }

    @Override
    protected void onStop() {
        Log.d("AndroidKeyboard", "onStop()");

        super.onStop();
        
        // Once stopped, the dialog sends no further text changes from this view to the listener.
        keyboardView.removeTextChangedListener(listener);
    }

    private void onTextCompleted(boolean wasActionButtonPressed) {
        textCompleted = true;
        
        // The order matters: the dialog is dismissed first, and only then does the listener get
        // the real outcome.
        dismiss();
        listener.onTextCompleted(wasActionButtonPressed);
    }

    private class KBView extends EditText implements TextView.OnEditorActionListener {

        public KBView(Context context) {
            super(context);

            super.setOnEditorActionListener(this);
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            outAttrs.actionLabel = null;
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its full-screen editor.
            outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_MASK_ACTION;

            // With fullEditor set to false, the connection keeps no editable buffer and delivers
            // committed text to this view as key events.
            return new BaseInputConnection(this, false);
        }

        @Override
        public boolean onCheckIsTextEditor() {
            // Makes the system treat this view as a text editor, so it can bring up the keyboard
            // for it.
            return true;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Back is caught before the keyboard consumes it. One press therefore ends the input
            // as a cancel instead of only hiding the keyboard.
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    KBDialog.this.onTextCompleted(false);
                    return true;
            }
            return super.onKeyPreIme(keyCode, event);
        }

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The IME's action key comes without a key event: it confirms as the key's release does.
			switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                // Press events are ignored, so a single key press confirms once, on release.
                case KeyEvent.ACTION_DOWN: {
                    break;
                }
                case KeyEvent.ACTION_UP: {
                    KBDialog.this.onTextCompleted(true);
                    break;
                }
            }
			// Every action is reported as consumed, so the view's default action handling never
			// runs as well.
			return true;
		}
    }
}
