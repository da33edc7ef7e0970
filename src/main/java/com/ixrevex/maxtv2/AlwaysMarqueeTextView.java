/*
 * Keeps a TextView's marquee running regardless of real focus, because TextView only runs its
 * marquee for a focused view. The view always reports itself focused, ignores focus changes, and
 * forwards window focus only when it is gained.
 */
package com.ixrevex.maxtv2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView{

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		// Always true, so the marquee keeps scrolling even when another view holds focus.
		return true;
	}

	/**
	 * Left empty so focus moving elsewhere never reaches TextView's handling.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		// Only window focus gains are forwarded, so TextView never sees the window losing focus.
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}

}
