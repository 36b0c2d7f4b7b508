package com.soltadex.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView, usable in code and in layouts.
 */
public class SoltadexTextView extends TextView {

	public SoltadexTextView(Context context) {
		super(context);
	}

	public SoltadexTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
