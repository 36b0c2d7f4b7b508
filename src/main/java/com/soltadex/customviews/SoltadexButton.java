package com.soltadex.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button, usable in code and in layouts.
 */
public class SoltadexButton extends Button {

	public SoltadexButton(Context context) {
		super(context);
	}

	public SoltadexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
