package com.smart.framework;

import android.content.DialogInterface;

/**
 * Called when the neutral button of an OK dialog is pressed.
 */
public interface AlertNeutral {

	void NeutralMathod(DialogInterface dialog, int id);
}
