package net.meldevex.FunnyFaceFree;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The 68 face landmarks: 0-14 the outline from the top-left down to the chin (7) and up to the
 * top-right, 15-20 and 21-26 the brows, 27-31 and 32-36 the eyes (31 and 36 their centres),
 * 37-47 and 67 the nose, 48-66 the mouth. Left and right are the picture's.
 */
public class Shape {

	/**
	 * The mean face in a 100x100 box, x and y of each landmark in turn.
	 */
	private static final float[] MEAN = {
		12,38, 13,50, 15,61, 19,72, 24,82, 31,90, 40,96, 50,98, 60,96, 69,90, 76,82, 81,72, 85,61, 87,50, 88,38,
		20,30, 27,26, 36,26, 44,30, 36,29, 27,29,
		80,30, 73,26, 64,26, 56,30, 64,29, 73,29,
		26,40, 33,37, 40,40, 33,43, 33,40,
		74,40, 67,37, 60,40, 67,43, 67,40,
		45,42, 44,52, 41,60, 44,64, 50,66, 56,64, 59,60, 56,52, 55,42, 47,62, 53,62,
		38,77, 42,74, 46,72, 50,72, 54,72, 58,74, 62,77, 58,81, 54,83, 50,84, 46,83, 42,81,
		45,78, 50,79, 55,78, 55,76, 50,76, 45,76, 50,77, 50,60 };

	public PointF[] m_vPoint = new PointF[68];
	public Context context = null;

	/**
	 * The mean face when mean is set, else 68 points at 0.
	 */
	public Shape(boolean mean) {
		for (int i = 0; i < 68; i++)
			m_vPoint[i] = mean ? new PointF(MEAN[2 * i], MEAN[2 * i + 1]) : new PointF();
	}

	public void ScaleXY(double sx, double sy) {
		for (PointF p : m_vPoint)
			p.set((float) (p.x * sx), (float) (p.y * sy));
	}

	public void Translate(float dx, float dy) {
		for (PointF p : m_vPoint)
			p.offset(dx, dy);
	}

	public int getDistance(int i, int j) {
		return (int) PointF.length(m_vPoint[i].x - m_vPoint[j].x, m_vPoint[i].y - m_vPoint[j].y);
	}

	public PointF getEyeMidPoint() {
		return new PointF((m_vPoint[31].x + m_vPoint[36].x) / 2, (m_vPoint[31].y + m_vPoint[36].y) / 2);
	}

	/**
	 * Reads the 68 points from a raw resource, a line "x y" each, as printData writes them.
	 */
	public void readDataFromFile(int rawId) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(rawId)));
			for (int i = 0; i < 68; i++) {
				String[] xy = in.readLine().trim().split("\\s+");
				m_vPoint[i].set(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			}
			in.close();
		} catch (IOException e) {
			Log.e("FunnyFace", "readDataFromFile: " + e.toString());
		}
	}

	public void printData() {
		for (PointF p : m_vPoint)
			Log.i("FunnyFace", p.x + " " + p.y);
	}
}
