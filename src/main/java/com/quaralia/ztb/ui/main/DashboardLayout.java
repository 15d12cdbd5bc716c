/*
 * Measures and places its visible children in a three-column grid of equal cells, with enough rows
 * to hold all of them. onMeasure and onLayout both derive the row count from visibleCount, so the
 * two passes agree on the grid.
 */
package com.quaralia.ztb.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of home icons: the children in a grid of three columns, each centred in its cell.
 * Invisible children keep their cell; gone ones are skipped.
 */
public class DashboardLayout extends ViewGroup {
	private static final int COLUMNS = 3;

	public DashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int visibleCount() {
		int n = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				n++;
			}
		}
		return n;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows round up and never drop below one: 7 visible children give (7+2)/3 = 3 rows, and
		// none give 1. Each child may use at most a third of the width and one row's share of the
		// height, unless that side is UNSPECIFIED. The grid then asks for the widest child times
		// three and the tallest child times rows.
		int rows = Math.max(1, (visibleCount() + COLUMNS - 1) / COLUMNS);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childW = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.AT_MOST);
		int childH = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height / rows, MeasureSpec.AT_MOST);
		int maxW = 0, maxH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childW, childH);
			maxW = Math.max(maxW, child.getMeasuredWidth());
			maxH = Math.max(maxH, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(maxW * COLUMNS, widthMeasureSpec),
				resolveSize(maxH * rows, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int rows = Math.max(1, (visibleCount() + COLUMNS - 1) / COLUMNS);
		int cellW = (r - l) / COLUMNS;
		int cellH = (b - t) / rows;
		int cell = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The cell index counts only non-GONE children. At 480 px width each cell is 160 px,
			// so a 100 px child in cell 4 lands in column 1, row 1, at left 160 + 30 = 190.
			int left = (cell % COLUMNS) * cellW + (cellW - w) / 2;
			int top = (cell / COLUMNS) * cellH + (cellH - h) / 2;
			child.layout(left, top, left + w, top + h);
			cell++;
		}
	}
}
