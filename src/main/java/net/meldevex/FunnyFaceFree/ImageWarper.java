package net.meldevex.FunnyFaceFree;

import android.graphics.Point;

/**
 * Warps src into dst so that the content at each from[i] shows at to[i]. Each point moves the
 * pixels within twice its drag length, falling off smoothly; pixels outside every such circle
 * keep their value. Calls owner.DoneWithWarping() when dst is written.
 */
public class ImageWarper extends Thread {

	private WarpFaceImageView owner;
	private int[] src, dst;
	private int width, height;
	private Point[] to, from;

	public ImageWarper(WarpFaceImageView owner, int[] src, int[] dst, int width, int height,
			Point[] to, Point[] from) {
		this.owner = owner;
		this.src = src;
		this.dst = dst;
		this.width = width;
		this.height = height;
		this.to = to;
		this.from = from;
	}

	public void run() {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Inverse mapping: find where in src the pixel (x, y) of dst comes from.
				double sx = x, sy = y;
				for (int i = 0; i < to.length; i++) {
					double dx = from[i].x - to[i].x, dy = from[i].y - to[i].y;
					double r2 = 4 * (dx * dx + dy * dy);
					double ex = x - to[i].x, ey = y - to[i].y;
					double d2 = ex * ex + ey * ey;
					if (d2 < r2) {
						double w = (1 - d2 / r2) * (1 - d2 / r2);
						sx += w * dx;
						sy += w * dy;
					}
				}
				dst[y * width + x] = sample(sx, sy);
			}
		}
		owner.DoneWithWarping();
	}

	/**
	 * Bilinear sample of src at (x, y), clamped to the image.
	 */
	private int sample(double x, double y) {
		x = Math.max(0, Math.min(width - 1, x));
		y = Math.max(0, Math.min(height - 1, y));
		int x0 = (int) x, y0 = (int) y;
		int x1 = Math.min(x0 + 1, width - 1), y1 = Math.min(y0 + 1, height - 1);
		double fx = x - x0, fy = y - y0;
		int a = src[y0 * width + x0], b = src[y0 * width + x1];
		int c = src[y1 * width + x0], d = src[y1 * width + x1];
		int result = 0xff000000;
		for (int shift = 0; shift < 24; shift += 8) {
			double top = ((a >> shift) & 0xff) * (1 - fx) + ((b >> shift) & 0xff) * fx;
			double bottom = ((c >> shift) & 0xff) * (1 - fx) + ((d >> shift) & 0xff) * fx;
			result |= ((int) Math.round(top * (1 - fy) + bottom * fy)) << shift;
		}
		return result;
	}
}
