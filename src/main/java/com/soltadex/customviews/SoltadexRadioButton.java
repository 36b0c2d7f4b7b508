package com.soltadex.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * The app's RadioButton, usable in code and in layouts.
 */
public class SoltadexRadioButton extends RadioButton {

	public SoltadexRadioButton(Context context) {
		super(context);
	}

	public SoltadexRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
