// Stand-in for AChartEngine's org.achartengine.GraphicalView (not served on Maven Central); own code.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A plain View that draws one series of labelled values as bars, a line, points or pie slices.
 * Only what com.elnefen.Statistics needs.
 */
public class GraphicalView extends View {

	/**
	 * AChartEngine's GraphicalView is built from a chart object and draws it with axes, legend,
	 * zoom and pan. This stub takes the chart kind, labels, values and colours directly and draws
	 * only the plain bars, line, points or slices below.
	 */
	public enum Kind { BAR, LINE, POINT, PIE }

	private final Kind kind;
	private final String[] labels;
	private final double[] values;
	private final int[] colors;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** colors: one per value, or null for a single series colour. */
	public GraphicalView(Context context, Kind kind, String[] labels, double[] values, int[] colors) {
		super(context);
		this.kind = kind;
		this.labels = labels;
		this.values = values;
		this.colors = colors;
	}

	public Kind getKind() { return kind; }

	public String[] getLabels() { return labels; }

	public double[] getValues() { return values; }

	private int colorAt(int i) {
		return colors != null ? colors[i] : Color.rgb(51, 153, 255);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = values.length;
		float w = getWidth(), h = getHeight();
		if (n == 0 || w == 0 || h == 0) return;
		double max = 0, sum = 0;
		for (double v : values) { max = Math.max(max, v); sum += v; }
		paint.setTextSize(Math.max(10, h / 20));
		if (kind == Kind.PIE) {
			if (sum <= 0) return;
			float r = Math.min(w, h) / 2 - 4;
			RectF oval = new RectF(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
			float start = -90;
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < n; i++) {
				float sweep = (float) (values[i] * 360 / sum);
				paint.setColor(colorAt(i));
				canvas.drawArc(oval, start, sweep, true, paint);
				start += sweep;
			}
			return;
		}
		float bottom = h - paint.getTextSize() - 4, top = paint.getTextSize() + 4, slot = w / n;
		float prevX = 0, prevY = 0;
		for (int i = 0; i < n; i++) {
			float x = slot * i + slot / 2;
			float y = max > 0 ? (float) (bottom - (bottom - top) * values[i] / max) : bottom;
			paint.setColor(colorAt(i));
			paint.setStyle(Paint.Style.FILL);
			if (kind == Kind.BAR)
				canvas.drawRect(x - slot / 3, y, x + slot / 3, bottom, paint);
			else {
				canvas.drawCircle(x, y, 5, paint);
				if (kind == Kind.LINE && i > 0) {
					paint.setStrokeWidth(3);
					canvas.drawLine(prevX, prevY, x, y, paint);
				}
			}
			prevX = x;
			prevY = y;
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			if (labels != null && i < labels.length) canvas.drawText(labels[i], x, h - 4, paint);
			if (values[i] > 0) canvas.drawText(values[i] == Math.rint(values[i]) ? String.valueOf((long) values[i])
					: String.format("%.2f", values[i]), x, y - 4, paint);
		}
	}
}
