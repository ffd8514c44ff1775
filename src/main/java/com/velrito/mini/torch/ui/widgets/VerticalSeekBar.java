/*
 * Turns a standard SeekBar on its side. It swaps width and height when measuring and sizing,
 * rotates the canvas before drawing, and maps the touch height to progress itself. The overridden
 * setter keeps a copy of the listener so touch handling can send the start and stop tracking
 * callbacks.
 */
package com.velrito.mini.torch.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched vertically: the bottom is 0, the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result back, so the bar's length runs
		// along the view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree rotation the drawing would sit above the view; shifting by -height
		// brings it back inside.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mListener != null) {
					mListener.onStartTrackingTouch(this);
				}
				// fall through
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// The top of the view maps to max and the bottom to 0. For example, max 100,
				// height 400 and y 100 give 100 - 25 = 75. Touches outside the view are clamped to
				// the range 0..max.
				int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
				setProgress(Math.max(0, Math.min(getMax(), progress)));
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
					mListener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}
}
