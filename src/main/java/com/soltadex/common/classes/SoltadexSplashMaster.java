package com.soltadex.common.classes;

import android.os.Handler;
import android.util.Log;

import com.garvelia.R;
import com.garvelia.SoltadexHomeActivity;
import com.smart.exception.InvalidKeyFormatException;
import com.smart.exception.NullDataException;
import com.smart.exception.WronNumberOfArgumentsException;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.SmartActivity;

/**
 * Base of the start screens (the splash and the Login screen): a SmartActivity whose subclass
 * supplies the layout, the components and the listeners, and that shows a failed start call as
 * responseMessageHandler does.
 */
public abstract class SoltadexSplashMaster extends SmartActivity {

	protected void responseMessageHandler(final int responseCode, boolean finishActivityOnConnectionProblem) {
		// For code 599 with the flag set, no dialog is shown. The home activity opens after 2000
		// ms.
		if (responseCode == 599 && finishActivityOnConnectionProblem) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					 
						try {
							loadNew(SoltadexHomeActivity.class, SoltadexSplashMaster.this, true,"IN_USERID","0");
						} catch (WronNumberOfArgumentsException e) {
							e.printStackTrace();
						} catch (InvalidKeyFormatException e) {
							e.printStackTrace();
						} catch (NullDataException e) { 
							e.printStackTrace();
						}
				 
				}
			}, 2000);
		} else {
			// The string resource named "code" plus the response code, e.g. R.string.code404 (else
			// code500). Pressing OK opens the home activity.
			SoltadexUtilities.getCustomOkDialog(getString(R.string.splash), SoltadexUtilities.getCodeMessage(this, responseCode), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {
				@Override
				public void NeutralMethod() {
					Log.v("NeutralMethod"," code "+responseCode);
					try {
						loadNew(SoltadexHomeActivity.class, SoltadexSplashMaster.this, true,"IN_USERID","0");
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
			});
			
		}
	}
}
