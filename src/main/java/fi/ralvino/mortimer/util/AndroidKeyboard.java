/*
 * Static, synchronized facade that the game thread polls to drive a text-entry dialog. open()
 * resets the state and asks the UI thread to build and show a KBDialog. The dialog reports edits
 * and completion back through the KBInputListener methods, which update volatile fields that the
 * game reads. Results are read by polling isDone until it is true, then calling getText and
 * isCanceled. close() dismisses the dialog on the UI thread.
 */
package fi.ralvino.mortimer.util;

import android.app.Activity;
import android.text.Editable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidKeyboard implements KBInputListener {
    static final String logTag = "AndroidKeyboard";

    /**
     * The single instance that every static method delegates to. The synchronized statics
     * serialise calls from the game thread, but not the runnables that run on the UI thread.
     */
    private static final AndroidKeyboard instance = new AndroidKeyboard();
    
    // Written on the UI thread and read on the game's.
    private volatile KBDialog inputDialog = null;

    /**
     * Latest text seen by onTextChanged. It is cleared on open, so a new session never returns the
     * previous session's text.
     */
    private volatile String lastKnownInputText = "";
    /**
     * True only when the dialog ended through the keyboard's action key.
     */
    private volatile boolean wasActionButtonPressed = false;
    // From open() until the UI thread has shown the dialog, which isn't done yet.
    private volatile boolean opening = false;
    
    private AndroidKeyboard() { }

    public static synchronized void open(String initText) {
        instance.doOpen(initText);
    }

    public static synchronized void close() {
        instance.doClose();
    }

    public static synchronized boolean isDone() {
        return instance.doIsDone();
    }

    public static synchronized boolean isCanceled() {
        return instance.doIsCanceled();
    }

    public static synchronized boolean isVisible() {
        return instance.doIsVisible();
    }

    public static synchronized String getText() {
        return instance.doGetText();
    }
    
    public static synchronized String setText(String initText) {
        return instance.doGetText();
    }

    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    private void doOpen(final String initText) {
        // Checked on the calling thread. The UI-thread runnable checks again, because another open
        // could have shown a dialog in between.
        if (doIsVisible()) {
            Log.e(logTag, "open() " + "Already visible. Ignore.");
            return;
        }
    	
        wasActionButtonPressed = false;
        lastKnownInputText = "";
        // Set before posting, so that isDone stays false until the dialog is actually shown.
        // Without it, a poll right after open would see no visible dialog and report done.
        opening = true;
        
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (doIsVisible()) {
                    Log.e(logTag, "open() " + "Already visible. Ignore.");
                    // Cleared on this early-return path too, or isDone would stay false for good.
                    opening = false;
                    return;
                }

                inputDialog = new KBDialog(getActivity(), AndroidKeyboard.this, initText);
               
                inputDialog.show();
                opening = false;
            }
        });
    }

    private void doClose() {
        // Dismissal runs on the UI thread. The dialog's dismiss reports a cancel through
        // onTextCompleted(false) unless a completion was already reported.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inputDialog == null) {
                    Log.e(logTag, "close() " + "Already closed. Ignore.");
                    return;
                }

                inputDialog.dismiss();
                inputDialog = null;
            }
        });
    }

    private boolean doIsVisible() {
        return (inputDialog != null) && inputDialog.isShowing();
    }

    public boolean doIsDone() {
        // Worked cases: while opening, false; dialog shown without the action key, false; action
        // key pressed, true even before the dialog closes; dialog gone, true.
        return !opening && (!doIsVisible() || wasActionButtonPressed);
    }

    public boolean doIsCanceled() {
        // Finishing without the action key counts as canceled, for example after the back key or
        // close().
        return doIsDone() && !wasActionButtonPressed;
    }

    public String doGetText() {
        return lastKnownInputText;
    }
    
    // KBInputListener:
    @Override public void afterTextChanged(Editable s) { }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    	// Stores a String snapshot of the text rather than the live CharSequence.
    	lastKnownInputText = s.toString();
    }

    @Override public void onTextCompleted(boolean wasActionButtonPressed) {
        Log.d(logTag, "onTextCompleted(" + wasActionButtonPressed + ")");
        
        this.wasActionButtonPressed = wasActionButtonPressed;
    }
}
