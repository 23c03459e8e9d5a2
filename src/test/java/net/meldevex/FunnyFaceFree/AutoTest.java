package net.meldevex.FunnyFaceFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AutoTest {

	@Test
	public void autoAppliesTheFifteenPresetsInTurn() throws Exception {
		WarpFaceImageView editor = Editor.start(Editor.face());
		Button auto = (Button) editor.findViewById(R.id.cmd_auto);
		assertTrue(auto.isEnabled());
		assertEquals("B-Head", auto.getText());
		Bitmap loaded = Editor.shown(editor);

		auto.performClick();
		Editor.finishWarp(editor);
		Bitmap bigHead = Editor.shown(editor);
		assertEquals("Big Head", ReflectionHelpers.getField(editor.findViewById(R.id.sv), "status"));
		assertEquals("F-Face", auto.getText());
		assertFalse(editor.findViewById(R.id.cmd_undo).isEnabled());
		// The forehead is widened; the corner is left as it was.
		assertFalse(loaded.sameAs(bigHead));
		assertEquals(loaded.getPixel(5, 5), bigHead.getPixel(5, 5));

		for (int i = 1; i < 15; i++) {
			auto.performClick();
			Editor.finishWarp(editor);
		}
		assertEquals("Narrow Head", ReflectionHelpers.getField(editor.findViewById(R.id.sv), "status"));
		assertEquals("B-Head", auto.getText());
		// Each preset starts from the picture as loaded, so Big Head comes out the same again. While
		// it runs, a second Auto and a drag do nothing.
		auto.performClick();
		auto.performClick();
		Editor.drag(editor, 160, 120, 160, 230);
		assertTrue(bigHead.sameAs(Editor.shown(editor)));
		assertEquals("F-Face", auto.getText());
	}

	@Test
	public void faceDetectPlacesTheShapeOnTheFace() {
		PointF eyes = new PointF();
		Rect[] faces = FaceDetect.detectFace(Editor.face(), eyes);
		assertEquals(1, faces.length);
		// The oval spans x 100 to 220, y 50 to 190: the eyes sit in its upper half, centred.
		assertEquals(160, eyes.x, 1);
		assertTrue(eyes.y > 50 && eyes.y < 120);
		Shape shape = new Shape(true);
		shape.ScaleXY(faces[0].width() / 100.0, faces[0].height() / 100.0);
		shape.Translate(faces[0].left, faces[0].top);
		assertEquals(eyes.x, shape.getEyeMidPoint().x, 1);
		assertEquals(eyes.y, shape.getEyeMidPoint().y, 1);
		// The chin lands at the bottom of the oval.
		assertEquals(190, shape.m_vPoint[7].y, 5);

		assertEquals(0, FaceDetect.detectFace(Editor.picture(), eyes).length);
	}

	@Test
	public void generateRecMapAveragesTheBundledShapes() {
		Editor.start(null).generateRecMap();
		int points = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FunnyFace")) {
			String[] xy = item.msg.split(" ");
			// The averaged shape lies in the face's 100x100 box.
			assertTrue(item.msg, Math.abs(Float.parseFloat(xy[0]) - 50) < 50);
			points++;
		}
		assertEquals(68, points);
	}
}
