package net.meldevex.FunnyFaceFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the picture at its top-left corner, the guide line of a drag, the detected face with
 * its landmarks and a status line.
 */
public class SampleView extends View {

	private Bitmap bm = null;
	private Point from = null, to = null;
	private Shape shape = null;
	private Rect face = null;
	private String status = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A new picture ends the drag that made it, so the guide line goes.
	 */
	public void setBM(Bitmap bm) {
		this.bm = bm;
		from = to = null;
	}

	public void setPoints(Point from, Point to) {
		this.from = from;
		this.to = to;
	}

	public void setShape(Shape shape, Rect face) {
		this.shape = shape;
		this.face = face;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bm != null)
			canvas.drawBitmap(bm, 0, 0, null);
		if (face != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GREEN);
			canvas.drawRect(face, paint);
			for (PointF p : shape.m_vPoint)
				canvas.drawCircle(p.x, p.y, 1.5f, paint);
		}
		if (from != null && to != null) {
			paint.setColor(Color.YELLOW);
			paint.setStrokeWidth(2);
			canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			paint.setStrokeWidth(0);
		}
		if (status != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTextSize(16);
			canvas.drawText(status, 4, getHeight() - 6, paint);
		}
	}
}
