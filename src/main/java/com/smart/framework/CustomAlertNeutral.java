package com.smart.framework;

/**
 * Called when the button of a custom OK dialog is pressed.
 */
public interface CustomAlertNeutral {

	void NeutralMethod();
}
