// Stand-in for the host's launcher and window system: starts an activity as Android's launcher
// does, writes what the screen shows to target/<name>.png and prints the toasts shown.
// mvn -q test -Dtest=Launch#editor, or -Dtest=Launch#camera (-Dcamera.picture=<a JPEG> to take it).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.FileOutputStream;

import net.meldevex.FunnyFaceFree.R;
import net.meldevex.FunnyFaceFree.WarpFaceCamera;
import net.meldevex.FunnyFaceFree.WarpFaceImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric tests build each activity from a launcher intent, draw its decor view to a PNG and
 * print every toast shown so far; camera first plays the surface callbacks and, when
 * camera.picture is set, presses the camera key and opens the editor it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void editor() throws Exception {
		show(Robolectric.buildActivity(WarpFaceImageView.class, launcher()).setup().get(), "editor");
	}

	@Test
	public void camera() throws Exception {
		WarpFaceCamera camera = Robolectric.buildActivity(WarpFaceCamera.class, launcher()).setup().get();
		startSurface((SurfaceView) camera.findViewById(R.id.surface));
		show(camera, "camera");
		if (System.getProperty("camera.picture") != null) {
			camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
			Intent next = shadowOf(camera).getNextStartedActivity();
			show(Robolectric.buildActivity(WarpFaceImageView.class, next).setup().get(), "editor");
		}
	}

	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/**
	 * The window system's part: the surface is created, then sized.
	 */
	public static void startSurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
	}

	static void show(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/" + name + ".png");
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
	}
}
