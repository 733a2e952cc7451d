/*
 * Tests AndroidKeyboard's text dialog in four cases: close, the IME's Done action, a call to open
 * from another thread, and the back key. open shows a dialog whose focused EditText holds the
 * text, and isVisible, isDone, isCanceled and getText report the dialog's state. Each test builds
 * WemeManagerActivity first, then reaches the EditText through ShadowDialog's latest dialog. close
 * and the back key count as cancels; the Done action confirms. In every case the typed text stays
 * readable.
 */
package fi.ralvino.mortimer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.valdaria.wememanager.WemeManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
public class AndroidKeyboardTest {
	/**
	 * Opens with empty text, takes the dialog window's focused view as the EditText and replaces
	 * its text.
	 */
	private EditText openAndType(String text) {
		AndroidKeyboard.open("");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.getWindow().getDecorView().findFocus();
		edit.setText(text);
		return edit;
	}

	@Test
	public void typesAndCloses() {
		Robolectric.buildActivity(WemeManagerActivity.class).setup();
		openAndType("hello");
		assertTrue(AndroidKeyboard.isVisible());
		assertFalse(AndroidKeyboard.isDone());
		assertEquals("hello", AndroidKeyboard.getText());

		// close cancels: done and cancelled both turn true, and the typed text is kept.
		AndroidKeyboard.close();
		assertFalse(AndroidKeyboard.isVisible());
		assertTrue(AndroidKeyboard.isDone());
		assertTrue(AndroidKeyboard.isCanceled());
		assertEquals("hello", AndroidKeyboard.getText());
	}

	@Test
	public void softKeyboardTypesAfterTheInitialTextAndDoneConfirms() {
		Robolectric.buildActivity(WemeManagerActivity.class).setup();
		// The initial text can be read back at once, before any input.
		AndroidKeyboard.open("Bjarni");
		EditText edit = (EditText) ShadowDialog.getLatestDialog().getWindow().getDecorView().findFocus();
		assertEquals("Bjarni", AndroidKeyboard.getText());

		// Android's part: the shown dialog's window takes the input focus.
		shadowOf(Looper.getMainLooper()).idle();
		((ShadowViewRootImpl) Shadow.extract(edit.getViewRootImpl())).callWindowFocusChanged(true);
		// Gets the input connection as an IME would. The test expects commitText to append at the
		// end, giving "Bjarni Ironside".
		InputConnection connection = edit.onCreateInputConnection(new EditorInfo());
		connection.commitText(" Ironside", 1);
		// Done through the connection confirms: the dialog hides, the call is done and not
		// cancelled.
		connection.performEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bjarni Ironside", AndroidKeyboard.getText());
		assertFalse(AndroidKeyboard.isVisible());
		assertTrue(AndroidKeyboard.isDone());
		assertFalse(AndroidKeyboard.isCanceled());
	}

	@Test
	public void openFromTheGameThreadWaitsForTheDialogAndTheImeActionConfirms() throws Exception {
		Robolectric.buildActivity(WemeManagerActivity.class).setup();
		// open runs on a thread other than the main one. After join nothing is done or cancelled
		// yet, and the dialog shows only once the main looper idles.
		Thread game = new Thread(() -> AndroidKeyboard.open("Ivar"));
		game.start();
		game.join();
		// the UI thread has not shown the dialog yet
		assertFalse(AndroidKeyboard.isDone());
		assertFalse(AndroidKeyboard.isCanceled());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AndroidKeyboard.isVisible());

		// the IME's action key comes without a key event
		((EditText) ShadowDialog.getLatestDialog().getWindow().getDecorView().findFocus()).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// onEditorAction with Done confirms and keeps the initial "Ivar".
		assertTrue(AndroidKeyboard.isDone());
		assertFalse(AndroidKeyboard.isCanceled());
		assertEquals("Ivar", AndroidKeyboard.getText());
	}

	@Test
	public void backKeyCancels() {
		Robolectric.buildActivity(WemeManagerActivity.class).setup();
		EditText edit = openAndType("x");
		// Back arrives through onKeyPreIme, before the IME sees it. It hides the dialog and
		// cancels.
		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(AndroidKeyboard.isVisible());
		assertTrue(AndroidKeyboard.isCanceled());
	}
}
