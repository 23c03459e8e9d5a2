package net.meldevex.FunnyFaceFree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: pictures they make, the editor started on one, and what its picture view
 * shows.
 */
class Editor {

	/**
	 * A 320x240 picture (the screen's width) shaded across, with a black square around (100, 100).
	 */
	static Bitmap picture() {
		Bitmap bm = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++)
				bm.setPixel(x, y, Math.abs(x - 100) < 6 && Math.abs(y - 100) < 6 ? 0xff000000
						: 0xff000000 | (x * 255 / 320) << 16 | (y * 255 / 240) << 8 | 0xff);
		return bm;
	}

	/**
	 * A face: a skin-toned oval on blue.
	 */
	static Bitmap face() {
		Bitmap bm = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++)
				bm.setPixel(x, y, Math.pow((x - 160) / 60.0, 2) + Math.pow((y - 120) / 70.0, 2) <= 1
						? 0xffe0ac69 : 0xff2850a0);
		return bm;
	}

	/**
	 * Starts the editor as the launcher does; a null picture means none was loaded.
	 */
	static WarpFaceImageView start(Bitmap picture) {
		WarpFaceImageView.bm = picture;
		return Robolectric.buildActivity(WarpFaceImageView.class).setup().get();
	}

	static void click(WarpFaceImageView editor, int id) {
		editor.findViewById(id).performClick();
	}

	static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void drag(WarpFaceImageView editor, int x0, int y0, int x1, int y1) throws Exception {
		View sv = editor.findViewById(R.id.sv);
		touch(sv, MotionEvent.ACTION_DOWN, x0, y0);
		touch(sv, MotionEvent.ACTION_MOVE, x1, y1);
		touch(sv, MotionEvent.ACTION_UP, x1, y1);
		finishWarp(editor);
	}

	/**
	 * Presses a dialog's button, as a user does.
	 */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for the running warp and lets the main thread take its result.
	 */
	static void finishWarp(WarpFaceImageView editor) throws Exception {
		Thread warper = ReflectionHelpers.getField(editor, "mWarper");
		if (warper != null)
			warper.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * What the picture view shows.
	 */
	static Bitmap shown(WarpFaceImageView editor) {
		View sv = editor.findViewById(R.id.sv);
		Bitmap shot = Bitmap.createBitmap(sv.getWidth(), sv.getHeight(), Bitmap.Config.ARGB_8888);
		sv.draw(new Canvas(shot));
		return shot;
	}
}
