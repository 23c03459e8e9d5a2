package net.meldevex.FunnyFaceFree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Full-screen landscape camera preview. The centre key or the camera key takes a JPEG and hands it
 * to WarpFaceImageView.
 */
public class WarpFaceCamera extends Activity implements SurfaceHolder.Callback {

	private Camera camera;
	private boolean isPreviewRunning = false;
	private SurfaceView surfaceView;
	// ---stores the reference to the surface---
	private SurfaceHolder surfaceHolder;
	private boolean debug = false;

	// ---when image is taken, store it as a Bitmap and pass it to WarpFaceImageView--
	// ---JPEG picture---
	Camera.PictureCallback mPictureCallbackJpeg = new PictureCallback() {
		public void onPictureTaken(byte[] imageData, Camera c) {

			if (debug) {
				Log.e(getString(R.string.app_name),
						"TFM: " + Runtime.getRuntime().freeMemory());
			}
			// Asks for a collection before decoding so a full-size JPEG is less likely to hit
			// OutOfMemoryError.
			System.gc();
			Runtime.getRuntime().gc();
			if (debug) {
				Log.e(getString(R.string.app_name),
						"TFM: " + Runtime.getRuntime().freeMemory());
			}
			if (null != imageData) {
				if (debug) {
					Log.e(getString(R.string.app_name), "JPEG data.length = "
							+ imageData.length);
				}
				try {
					// ---display the image---
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decodes at a quarter of the width and height, so 1/16 of the pixels, and
					// RGB_565 uses 2 bytes per pixel. A 2048x1536 JPEG becomes 512x384, which is
					// 393,216 bytes.
					opts.inSampleSize = 4;
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					// WarpFaceImageView reads the picture from this static field, so it must be
					// set before that activity starts.
					WarpFaceImageView.bm = BitmapFactory.decodeByteArray(
							imageData, 0, imageData.length, opts);

					if (debug) {
						Log.e(getString(R.string.app_name),
								WarpFaceImageView.bm.getWidth() + " x "
										+ WarpFaceImageView.bm.getHeight());
					}

					Intent intent = new Intent(WarpFaceCamera.this,
							WarpFaceImageView.class);
					startActivity(intent);
					// Finishing destroys the surface, and surfaceDestroyed then stops and releases
					// the camera.
					WarpFaceCamera.this.finish();
				} catch (OutOfMemoryError e) {
					MyUtil.showAlert(WarpFaceCamera.this, "Error: ", 0,
							e.toString(), "[ OK ]", false);
					// The preview stopped for the picture, so it is restarted as below.
					camera.startPreview();
					isPreviewRunning = true;
				}
			} else {
				// takePicture stops the preview, so without JPEG data the preview is restarted and
				// the user can try again.
				camera.startPreview();
				isPreviewRunning = true;
			}
		}
	};

	// ---to listen to when the view is touched---
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// ---take a picture when touched---
			// A picture is taken only from a running preview, which takePicture stops, so the
			// touch's later events and further touches wait for the restarted preview.
			if (isPreviewRunning) {
				isPreviewRunning = false;
				camera.takePicture(null, null, mPictureCallbackJpeg);
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// ---for displaying messages on screen---
		Toast.makeText(this, "Click CameraKey/CentralKeyPad to take a picture!",
				Toast.LENGTH_SHORT).show();

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.camera);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		surfaceView = (SurfaceView) findViewById(R.id.surface);
		surfaceView.setOnTouchListener(mTouchListener);
		// ---get the current view's surface holder---
		surfaceHolder = surfaceView.getHolder();

		// ---add the callback interface methods defined---
		surfaceHolder.addCallback(this);

		// ---tells Android that this surface will have its data---
		// ---constantly replaced---
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the default handling, which closes the activity. Keys other than back,
		// center and camera return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// As for a touch: a second press, or a held key, waits for the running preview.
			if (isPreviewRunning) {
				isPreviewRunning = false;
				camera.takePicture(null, null, mPictureCallbackJpeg);
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		surfaceView.requestFocus();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onStop() {
		super.onStop();
	}

	// ---called when the surface is created---
	public void surfaceCreated(SurfaceHolder holder) {
		// ---opens the camera---
		if (!isPreviewRunning)
			camera = Camera.open();
	}

	// ---called when the surface changes---
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// ---restarts the preview on the new surface---
		if (isPreviewRunning)
			camera.stopPreview();
		try {
			if (debug) {
				Log.e(getString(R.string.app_name), w + " X " + h);
			}
			Parameters params = camera.getParameters();
			Size pictureSize = params.getPictureSize();
			Size previewSize = params.getPreviewSize();
			if (debug) {
				Log.e(getString(R.string.app_name), "getPictureSize:"
						+ pictureSize.width + "X" + pictureSize.height
						+ " getPreviewSize:" + previewSize.width + "X"
						+ previewSize.height);
			}
			// The display must be attached before startPreview.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Set only after the preview has started, so surfaceChanged calls stopPreview only on
			// a running preview.
			isPreviewRunning = true;
		} catch (Exception e) {
			if (debug) {
				Log.e(getString(R.string.app_name), "surfaceChanged: "
						+ e.toString());
			}
		}
	}

	// ---called when the surface is destroyed---
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (debug) {
			Log.e(getString(R.string.app_name), "surfaceDestroyed ");
		}
		// Releases the camera so it can be opened again by this or another app.
		camera.stopPreview();
		isPreviewRunning = false;
		camera.release();
	}
}
