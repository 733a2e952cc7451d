package example;

import com.unity3d.player.UnityPlayer;
import com.valdaria.wememanager.WemeManagerActivity;

import fi.ralvino.mortimer.util.AndroidKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.widget.EditText;

/**
 * The host's part: plays Unity under Robolectric. It starts WemeManagerActivity as Unity's main activity,
 * calls the plug-ins' public methods by name as a game script does, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run()
	{
		Robolectric.buildActivity(WemeManagerActivity.class).setup();
		System.out.println("main activity: " + UnityPlayer.currentActivity);
		keyboard();
	}

	private void keyboard()
	{
		AndroidKeyboard.open("");
		EditText edit = (EditText) ShadowDialog.getLatestDialog().getWindow().getDecorView().findFocus();
		edit.setText("Ragnar");
		System.out.println("keyboard: visible=" + AndroidKeyboard.isVisible() + " text=" + AndroidKeyboard.getText());
		AndroidKeyboard.close();
		System.out.println("keyboard: visible=" + AndroidKeyboard.isVisible() + " done=" + AndroidKeyboard.isDone()
				+ " canceled=" + AndroidKeyboard.isCanceled() + " text=" + AndroidKeyboard.getText());
	}
}
