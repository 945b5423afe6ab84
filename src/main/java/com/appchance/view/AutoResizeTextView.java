/*
 * Each text or size change measures the text at the starting size, then lowers the size one pixel
 * at a time. It stops when the text fits the width between the compound paddings or reaches the
 * floor.
 */
package com.appchance.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.appchance.util.Calculation;

/** A one-line TextView whose text shrinks from its given size, down to 8dp, until it fits its width. */
public class AutoResizeTextView extends TextView {

	/**
	 * Read after the superclass constructor, so it is the XML or default size. Every fit starts
	 * over from it, so shorter text grows back.
	 */
	private float maxSize = getTextSize();
	private float minSize = Calculation.convertDpToPixel(8, getContext());

	public AutoResizeTextView(Context context) {
		super(context);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		fit(getWidth());
	}

	private void fit(int width) {
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Before layout the width is 0, so nothing is measured.
		if (available <= 0)
			return;
		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = maxSize;
		paint.setTextSize(size);
		// E.g. max 40px, floor 16px at density 2: text 300px wide against 200px available shrinks
		// until it fits, but never below 16.
		while (size > minSize && paint.measureText(text) > available)
			paint.setTextSize(--size);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
