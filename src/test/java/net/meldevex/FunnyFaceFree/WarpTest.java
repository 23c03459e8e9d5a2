/*
 * Checks drag warps, Undo and Redo, Reset, drags that end outside the picture and touches that
 * start outside it. All of them run on Editor.picture, with its black square at (100, 100).
 */
package net.meldevex.FunnyFaceFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarpTest {

	@Test
	public void dragMovesThePictureUnderIt() throws Exception {
		WarpFaceImageView editor = Editor.start(Editor.picture());
		Bitmap before = Editor.shown(editor);
		Editor.drag(editor, 100, 100, 150, 110);
		Bitmap after = Editor.shown(editor);
		// At (150, 110) the drag's weight is 1, so the source is (150 - 50, 110 - 10) = (100, 100)
		// exactly.
		assertEquals(before.getPixel(100, 100), after.getPixel(150, 110));
		assertNotEquals(before.getPixel(150, 110), after.getPixel(150, 110));
		// (300, 200) is 30600 squared from (150, 110), beyond 4 x (50² + 10²) = 10400, so it keeps
		// its pixel.
		assertEquals(before.getPixel(300, 200), after.getPixel(300, 200));
		assertTrue(editor.findViewById(R.id.cmd_undo).isEnabled());
	}

	@Test
	public void undoRedoAndReset() throws Exception {
		WarpFaceImageView editor = Editor.start(Editor.picture());
		Bitmap before = Editor.shown(editor);
		Editor.drag(editor, 100, 100, 150, 110);
		Bitmap warped = Editor.shown(editor);
		Button undo = (Button) editor.findViewById(R.id.cmd_undo);

		// Undo turns into Redo, and a second click puts the warp back.
		undo.performClick();
		assertTrue(before.sameAs(Editor.shown(editor)));
		assertEquals("Redo", undo.getText());
		undo.performClick();
		assertTrue(warped.sameAs(Editor.shown(editor)));
		assertEquals("Undo", undo.getText());

		// After a second drag, Reset still returns the picture as loaded.
		Editor.drag(editor, 200, 50, 180, 80);
		Editor.click(editor, R.id.cmd_reset);
		assertTrue(before.sameAs(Editor.shown(editor)));
		// Reset leaves nothing to undo.
		assertFalse(undo.isEnabled());
	}

	@Test
	public void dragEndingOutsideIsClippedAlongItsLine() throws Exception {
		WarpFaceImageView editor = Editor.start(Editor.picture());
		Bitmap before = Editor.shown(editor);
		// From (100, 100) towards (-100, 60): the line meets the left border at (0, 80).
		Editor.drag(editor, 100, 100, -100, 60);
		// The clipped end is where the warp's weight is 1, so it shows the source pixel exactly.
		assertEquals(before.getPixel(100, 100), Editor.shown(editor).getPixel(0, 80));
	}

	@Test
	public void touchOutsideThePictureDoesNothing() throws Exception {
		WarpFaceImageView editor = Editor.start(Editor.picture());
		Bitmap before = Editor.shown(editor);
		// y 260 is below the 240-high picture, so the gesture is ignored even though it ends
		// inside.
		Editor.touch(editor.findViewById(R.id.sv), MotionEvent.ACTION_DOWN, 100, 260);
		Editor.touch(editor.findViewById(R.id.sv), MotionEvent.ACTION_UP, 100, 100);
		Editor.finishWarp(editor);
		assertTrue(before.sameAs(Editor.shown(editor)));
		assertFalse(editor.findViewById(R.id.cmd_undo).isEnabled());
	}
}
