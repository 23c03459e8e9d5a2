/*
 * Checks the camera screen. A camera key press turns the JPEG named by the camera.picture property
 * into the editor's picture and hands over to the editor. A touch with no photo set keeps the
 * preview running. start builds the activity and brings its preview surface up, and lens reaches
 * the Camera held in its camera field by reflection.
 */
package net.meldevex.FunnyFaceFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stubs.Launch;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@After
	public void takeThePictureAway() {
		// Cleared after each test, so a later test starts with no photo.
		System.clearProperty("camera.picture");
	}

	static WarpFaceCamera start() {
		WarpFaceCamera camera = Robolectric.buildActivity(WarpFaceCamera.class).setup().get();
		Launch.startSurface((SurfaceView) camera.findViewById(R.id.surface));
		return camera;
	}

	static ShadowCamera lens(WarpFaceCamera camera) {
		return shadowOf((Camera) ReflectionHelpers.getField(camera, "camera"));
	}

	@Test
	public void cameraKeyHandsThePhotoToTheEditor() throws Exception {
		File jpeg = File.createTempFile("lens", ".jpg");
		LoadSaveTest.write(Editor.picture(), Bitmap.CompressFormat.JPEG, jpeg);
		System.setProperty("camera.picture", jpeg.getPath());
		WarpFaceCamera camera = start();
		assertTrue(lens(camera).isPreviewing());

		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		// A second press before the screen closes takes no picture.
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		// Editor.picture is 320x240, so the editor gets it at a quarter of each side.
		assertEquals(80, WarpFaceImageView.bm.getWidth());
		assertEquals(60, WarpFaceImageView.bm.getHeight());
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(WarpFaceImageView.class.getName(), next.getComponent().getClassName());
		// The camera screen closes itself once it has handed the photo over.
		assertTrue(camera.isFinishing());
		// Finishing takes the surface away, which releases the camera.
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) camera.findViewById(R.id.surface)).getFakeSurfaceHolder();
		// Calling surfaceDestroyed on each registered callback plays the surface going away.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
		assertTrue(lens(camera).isReleased());

		WarpFaceImageView editor = Robolectric.buildActivity(WarpFaceImageView.class, next).setup().get();
		Editor.click(editor, R.id.cmd_upload);
		// The demo picture gets a different warning, so this prompt shows the photo counts as the
		// user's own.
		assertTrue(LoadSaveTest.alert().startsWith("Warning: By upload"));
	}

	@Test
	public void touchWithoutAPictureRestartsThePreview() {
		WarpFaceCamera camera = start();
		// No camera.picture is set here, so the touch finds no photo; it is still consumed and the
		// preview goes on.
		assertTrue(camera.findViewById(R.id.surface).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		assertTrue(lens(camera).isPreviewing());
		assertNull(shadowOf(camera).getNextStartedActivity());
		assertFalse(camera.isFinishing());
	}
}
