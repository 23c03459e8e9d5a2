package net.meldevex.FunnyFaceFree;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

public class FaceDetect {

	private static final int MAX_FACES = 5;

	/**
	 * Returns a rectangle a face, placed so that Shape(true) scaled to it lays its eyes on the
	 * face's eyes (they sit 34 apart around (50, 40) in the shape's 100x100 box), and sets eyeMid
	 * to the first face's eye mid-point.
	 */
	public static Rect[] detectFace(Bitmap bm, PointF eyeMid) {
		// The detector reads RGB_565 pixels only.
		if (bm.getConfig() != Bitmap.Config.RGB_565)
			bm = bm.copy(Bitmap.Config.RGB_565, false);
		FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
		int n = new FaceDetector(bm.getWidth(), bm.getHeight(), MAX_FACES).findFaces(bm, faces);
		Rect[] r = new Rect[n];
		for (int i = 0; i < n; i++) {
			PointF mid = new PointF();
			faces[i].getMidPoint(mid);
			if (i == 0)
				eyeMid.set(mid);
			int side = (int) (faces[i].eyesDistance() * 100 / 34);
			int left = (int) (mid.x - side * 0.5), top = (int) (mid.y - side * 0.4);
			r[i] = new Rect(left, top, left + side, top + side);
		}
		return r;
	}
}
