/*
 * Checks the editor's start-up with the demo picture, the Auto button on a picture with no face,
 * the confirm-before-quit dialog on Back and the ad link.
 */
package net.meldevex.FunnyFaceFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@Test
	public void startShowsADemoPictureAcrossTheScreen() {
		// A null picture makes the editor fall back to a demo picture and show a hint toast.
		WarpFaceImageView editor = Editor.start(null);
		assertTrue(ShadowToast.showedToast("Click-and-Drag to warp this photo!"));
		// Every demo picture is 4:3, so 320 wide on this screen makes it 240 high.
		Bitmap shown = Editor.shown(editor);
		// The screenshot starts transparent, so an opaque (319, 239) and a transparent (0, 241)
		// show the picture fills exactly 320x240.
		assertEquals(255, Color.alpha(shown.getPixel(319, 239)));
		assertEquals(0, Color.alpha(shown.getPixel(0, 241)));
		// The buttons are wired: Snapshot asks the camera app for a picture.
		Editor.click(editor, R.id.cmd_snapshot);
		assertEquals("android.media.action.IMAGE_CAPTURE",
				shadowOf(editor).getNextStartedActivity().getAction());
	}

	@Test
	public void noFaceDisablesAuto() {
		WarpFaceImageView editor = Editor.start(Editor.picture());
		// Editor.picture holds no face, so Auto is off and a toast says why.
		assertFalse(((Button) editor.findViewById(R.id.cmd_auto)).isEnabled());
		assertTrue(ShadowToast.showedToast("No single face be detected. Auto warp feature is disabled!"));
	}

	@Test
	public void backAsksBeforeQuitting() {
		WarpFaceImageView editor = Editor.start(null);
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(quit).getTitle());
		// The negative button keeps the editor open; press idles the main looper so the click's
		// effects run before the check.
		Editor.press(quit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(editor.isFinishing());

		// Each Back opens a new dialog, and its positive button finishes the activity.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Editor.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void adLinkOpensTheDownloadPage() {
		WarpFaceImageView editor = Editor.start(null);
		editor.doAdLink();
		Intent link = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link is compared with the field itself, so the test keeps no copy of the address.
		assertEquals(BuzzcityAD.downloadUrl, link.getDataString());
	}
}
