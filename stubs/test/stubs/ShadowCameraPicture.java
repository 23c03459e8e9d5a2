// Stand-in for the camera's picture, which Robolectric's camera hands as empty arrays: the JPEG is
// the file that the system property camera.picture names (what stands before the lens), or none.
package stubs;

import android.hardware.Camera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraPicture extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		// A device takes a picture only from a running preview, and stops the preview to take it.
		if (!isPreviewing())
			throw new RuntimeException("takePicture failed");
		stopPreview();
		String file = System.getProperty("camera.picture");
		byte[] data = null;
		try {
			if (file != null)
				data = Files.readAllBytes(Paths.get(file));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (shutter != null)
			shutter.onShutter();
		if (jpeg != null)
			jpeg.onPictureTaken(data, camera);
	}
}
