package com.soltadex.common.classes;

import com.smart.framework.SmartActivity;

/**
 * Base of the splash screen: a SmartActivity whose subclass supplies the layout, the components
 * and the listeners.
 */
public abstract class SoltadexSplashMaster extends SmartActivity {
}
