package com.quaralia.ztb.bizlogic.secret;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：3x3 的点按行编号 1..9（左上为 1），划过的点连成一串数字。
 * 点数少于 5 个时 onComplete 收到 ""。
 */
public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private static final int MIN_POINTS = 5;

	private final float[] centerX = new float[9];
	private final float[] centerY = new float[9];
	private float radius;
	private final List<Integer> selected = new ArrayList<Integer>();
	private float moveX, moveY;
	private boolean drawing;
	private boolean finished;
	private OnCompleteListener listener;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(2 * density);
		circlePaint.setColor(0xFFB0B0B0);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setColor(0xFF3078C0);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(5 * density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setColor(0xFF3078C0);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * 清除当前划出的图案
	 */
	public void clearPassword() {
		selected.clear();
		drawing = false;
		finished = false;
		invalidate();
	}

	/**
	 * 新密码保存后调用：密码由页面存进配置 imagepass，这里只清除划出的图案
	 */
	public void resetPassWord(String password) {
		clearPassword();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int availW = w - getPaddingLeft() - getPaddingRight();
		int availH = h - getPaddingTop() - getPaddingBottom();
		float side = Math.min(availW, availH);
		float cell = side / 3;
		float left = getPaddingLeft() + (availW - side) / 2;
		float top = getPaddingTop() + (availH - side) / 2;
		for (int i = 0; i < 9; i++) {
			centerX[i] = left + cell * (i % 3 + 0.5f);
			centerY[i] = top + cell * (i / 3 + 0.5f);
		}
		radius = cell * 0.3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1), b = selected.get(i);
			canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], linePaint);
		}
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX[last], centerY[last], moveX, moveY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			canvas.drawCircle(centerX[i], centerY[i], radius, circlePaint);
			if (selected.contains(i)) {
				canvas.drawCircle(centerX[i], centerY[i], radius * 0.4f, selectedPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (finished) {
				selected.clear();
				finished = false;
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			drawing = true;
			addHitPoint();
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				addHitPoint();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				if (!selected.isEmpty()) {
					finished = true;
					invalidate();
					if (listener != null) {
						listener.onComplete(selected.size() < MIN_POINTS ? "" : getPattern());
					}
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		}
		invalidate();
		return true;
	}

	private void addHitPoint() {
		for (int i = 0; i < 9; i++) {
			float dx = moveX - centerX[i], dy = moveY - centerY[i];
			if (!selected.contains(i) && dx * dx + dy * dy <= radius * radius * 1.69f) {
				selected.add(i);
				return;
			}
		}
	}

	private String getPattern() {
		StringBuilder sb = new StringBuilder();
		for (int i : selected) {
			sb.append(i + 1);
		}
		return sb.toString();
	}
}
