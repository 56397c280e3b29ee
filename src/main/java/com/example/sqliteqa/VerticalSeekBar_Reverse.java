/*
 * SeekBar laid out and dragged along its vertical axis. Measuring and size changes pass height and
 * width swapped to the horizontal superclass, drawing rotates the canvas, and a touch's height
 * maps to progress, so 0 sits at the top.
 */
package com.example.sqliteqa;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and dragged vertically, with progress 0 at the top and max at the bottom.
 */
public class VerticalSeekBar_Reverse extends SeekBar {

	/**
	 * Own copy of the listener, because onTouchEvent does not pass touches to the superclass and
	 * must report the start and end of tracking itself.
	 */
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar_Reverse(Context context) {
		super(context);
	}

	public VerticalSeekBar_Reverse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar_Reverse(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as a horizontal bar whose length is the available height, then swaps the
		// measured size back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// Girada 90 grados: el principio de la barra queda arriba
		c.rotate(90);
		c.translate(0, -getWidth());
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null)
				listener.onStartTrackingTouch(this);
		// DOWN falls through, so a tap also sets progress at once.
		case MotionEvent.ACTION_MOVE:
			// Maps touch height linearly to progress: with max 100 and height 200, a touch at y 50
			// gives 25.
			setProgress((int) (getMax() * event.getY() / getHeight()));
			// Repeats the swapped size change so the superclass lays out the thumb again.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null)
				listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
