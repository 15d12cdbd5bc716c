// Stand-in for the pager widget's CircleFlowIndicator: one dot per ViewFlow page, the current
// one filled.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewFlow viewFlow;
	private int current;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	/**
	 * The attribute set reaches only the superclass in this stub, so XML settings for colours or
	 * radius are ignored and every dot has a fixed 4dp radius; the library's CircleFlowIndicator
	 * reads these from its styled attributes.
	 */
	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		radius = 4 * getResources().getDisplayMetrics().density;
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(0xFF555555);
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setStrokeWidth(radius / 4);
		inactivePaint.setColor(0xFF999999);
	}

	public void setViewFlow(ViewFlow flow) {
		viewFlow = flow;
		requestLayout();
		invalidate();
	}

	/** Called by the ViewFlow when its page changes. */
	public void onSwitched(int position) {
		current = position;
		requestLayout();
		invalidate();
	}

	private int count() {
		return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int n = count();
		int w = (int) (n * 2 * radius + Math.max(n - 1, 0) * 2 * radius) + getPaddingLeft()
				+ getPaddingRight() + 1;
		int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = count();
		float step = 4 * radius;
		float total = n * 2 * radius + Math.max(n - 1, 0) * 2 * radius;
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(x + i * step, y, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
