// Stand-in for the device's face detection engine behind android.media.FaceDetector, which finds
// no face under Robolectric: it takes the bounding box of the skin-toned pixels as the one face.
package stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(FaceDetector.class)
public class ShadowFaceEngine {

	private float midX, midY, eyesDist;

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int x0 = w, y0 = h, x1 = -1, y1 = -1, count = 0;
		for (int i = 0; i < pixels.length; i++) {
			if (skin(pixels[i])) {
				x0 = Math.min(x0, i % w);
				x1 = Math.max(x1, i % w);
				y0 = Math.min(y0, i / w);
				y1 = Math.max(y1, i / w);
				count++;
			}
		}
		// A face fills at least 1% of the picture.
		if (count * 100 < pixels.length)
			return 0;
		// The eyes sit 34/76 of the face's width apart, 30/88 of its height below its top.
		eyesDist = (x1 - x0 + 1) * 34f / 76;
		midX = (x0 + x1) / 2f;
		midY = y0 + (y1 - y0 + 1) * 30f / 88;
		return 1;
	}

	@Implementation
	protected void fft_get_face(FaceDetector.Face face, int i) {
		ReflectionHelpers.setField(face, "mConfidence", 0.6f);
		ReflectionHelpers.setField(face, "mMidPointX", midX);
		ReflectionHelpers.setField(face, "mMidPointY", midY);
		ReflectionHelpers.setField(face, "mEyesDist", eyesDist);
	}

	private static boolean skin(int c) {
		int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
		return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15
				&& Math.abs(r - g) > 15;
	}
}
