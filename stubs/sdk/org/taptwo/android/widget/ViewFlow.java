// Stand-in for the pager widget ViewFlow: shows one adapter view at a time, pages by horizontal
// swipe, snaps to the next/previous page and tells its CircleFlowIndicator.
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

public class ViewFlow extends ViewGroup {

	private static final int SNAP_VELOCITY = 600;

	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private int current;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastX;
	private float downX;
	private float downY;
	private boolean dragging;

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The attribute set reaches only the superclass in this stub, so a side-buffer size set in XML
	 * has no effect, unlike the library's ViewFlow, which reads it.
	 */
	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	/**
	 * This stub builds every adapter view at once, passing no convertView, and never registers a
	 * data set observer, so data changes show only after another setAdapter call. The library's
	 * ViewFlow keeps just a small side buffer of views around the current page and refreshes
	 * itself when the adapter's data set changes.
	 */
	public void setAdapter(Adapter newAdapter) {
		adapter = newAdapter;
		current = 0;
		fillPages();
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
		tellIndicator();
	}

	public int getSelectedItemPosition() {
		return current;
	}

	/** Scrolls to the given page. */
	private void snapToScreen(int page) {
		if (getChildCount() == 0) {
			return;
		}
		current = Math.max(0, Math.min(page, getChildCount() - 1));
		int delta = current * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 500));
		invalidate();
		tellIndicator();
	}

	private void fillPages() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			addView(adapter.getView(i, null, this));
		}
		current = Math.max(0, Math.min(current, count - 1));
		scroller.forceFinished(true);
		scrollTo(current * getWidth(), 0);
		requestLayout();
		tellIndicator();
	}

	private void tellIndicator() {
		if (indicator != null) {
			indicator.onSwitched(current);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec,
					getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (scroller.isFinished()) {
			scrollTo(current * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			releaseTracker();
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		track(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			int x = getScrollX() + (int) (lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, max)), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int width = Math.max(getWidth(), 1);
			if (velocity > SNAP_VELOCITY && current > 0) {
				snapToScreen(current - 1);
			} else if (velocity < -SNAP_VELOCITY && current < getChildCount() - 1) {
				snapToScreen(current + 1);
			} else {
				snapToScreen((getScrollX() + width / 2) / width);
			}
			dragging = false;
			releaseTracker();
			break;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
