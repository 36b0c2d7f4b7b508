package com.soltadex.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's EditText, usable in code and in layouts.
 */
public class SoltadexEditText extends EditText {

	public SoltadexEditText(Context context) {
		super(context);
	}

	public SoltadexEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
