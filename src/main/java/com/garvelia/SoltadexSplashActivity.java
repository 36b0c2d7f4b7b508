package com.garvelia;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soltadex.common.classes.SoltadexSplashMaster;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.common.configuration.SoltadexGlobalConfiguration;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.oauth.SoltadexOauth;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;
import util.Inventory;

/**
 * SoltadexSplashActivity is first of all launched as soon as application is executed. <br/>
 * This activity is responsible for conformation of login status of user. <br/>
 * If user is already logged-in, then this activity redirects user to required <br/>
 * activity.(It depends on configuration whether directly default activity need be shown) <br/>
 * If user is not already logged in then this activity redirects user to login <br/>
 * activity of application. User need to provide his login credential to access its <br/>
 * private area of website.
 * 
 */
public class SoltadexSplashActivity extends SoltadexSplashMaster{
	private LinearLayout lnrSync;
	private SoltadexGlobalConfiguration globalConfiguration;
	private JomMusicDataProvider jomMusicDataProvider;
	private  IabHelper mHelper;
	/**
	 * In-app purchaser
	 */
	private static final String LICENSE_KEY ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Owning any one of these four products counts as an active plan.
	 */
	private static final String SUBSCRIPTION_ID_MEMBER_SHIP = "com.garvelia.membership_plan";
	private static final String SUBSCRIPTION_ID_DJ_BETA = "com.garvelia.djbeta";
	private static final String SUBSCRIPTION_ID_FEATURE = "com.garvelia.feature_plan";
	private static final String SUBSCRIPTION_ID_UNSIGNED = "com.garvelia.unsigned_plan";
    /**
     * Only the inventory callback sets this to true. Any read before that query finishes sees
     * false.
     */
    private boolean hasActivePlan = false;
	private final String TAG = "SoltadexSplashActivity";
	@Override
	public void onAudioFocusChange(int focusChange) {
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public int setLayoutId() {
		// Applies the default configuration as a side effect of supplying the layout id.
		SoltadexApplicationConfiguration.setDefaultConfiguration(SoltadexSplashActivity.this);
		return R.layout.soltadex_splash;
	}

	@Override
	public void initComponents() {
		lnrSync = (LinearLayout) findViewById(R.id.lnrSync);
		globalConfiguration = new SoltadexGlobalConfiguration(SoltadexSplashActivity.this);
		jomMusicDataProvider = new JomMusicDataProvider(SoltadexSplashActivity.this);
		// A missing "iconPreloader" key reads as false, so the sync panel shows until the flag is
		// stored as true.
		if (!getSmartApplication().readSharedPreferences().getBoolean("iconPreloader", false)) {
			lnrSync.setVisibility(View.VISIBLE);
		}
		// This function is used for validating the user.
		authentication();
		
		SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("SP_IS_INITIAL_LAUNCH", "0");
	}

	@Override
	public View setLayoutView() {
		return null;
	}

	@Override
	public void setActionListeners() {

	}

	@Override
	public void prepareViews() {
		Log.d("INAPPPURCHASE", "Starting setup.");
		// Setup is asynchronous. The inventory is queried only after setup succeeds; on failure
		// hasActivePlan stays false.
		mHelper = new IabHelper(this,LICENSE_KEY);
		mHelper.startSetup(new
				 IabHelper.OnIabSetupFinishedListener() {
		 public void onIabSetupFinished(IabResult result) {
			 if (!result.isSuccess()) {
			 // Oh noes, there was a problem.
				 Log.d("SoltadexSplashActivity", "In-app Billing setup failed: " +
				 result);
			 } else {
			 // Hooray, IAB is fully set up. Now, let's get an inventory of
			 // stuff we own.
				 Log.d("SoltadexSplashActivity", "In-app Billing is set up OK");
									
				 mHelper.queryInventoryAsync(mGotInventoryListener);
				 
			 }
		}
		});
	}
	
	/**
	 * Kept as a field so the setup callback can pass it to queryInventoryAsync.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                Toast.makeText(SoltadexSplashActivity.this, "Failed to query inventory: " + result, Toast.LENGTH_LONG).show();
                return;
            } else {
            	Log.d(TAG, "SUBSCRIPTION_ID_MEMBER_SHIP : " + inventory.hasPurchase(SUBSCRIPTION_ID_MEMBER_SHIP));
            	Log.d(TAG, "SUBSCRIPTION_ID_DJ_BETA :" + inventory.hasPurchase(SUBSCRIPTION_ID_DJ_BETA));
            	Log.d(TAG, "SUBSCRIPTION_ID_FEATURE : " + inventory.hasPurchase(SUBSCRIPTION_ID_FEATURE));
            	Log.d(TAG, "SUBSCRIPTION_ID_UNSIGNED :" + inventory.hasPurchase(SUBSCRIPTION_ID_UNSIGNED));
            
                // The order of checks does not change the outcome. Each owned product sets the
                // same flag, and none clears it.
                if(inventory.hasPurchase(SUBSCRIPTION_ID_MEMBER_SHIP)){
                	hasActivePlan = true;
                }else if(inventory.hasPurchase(SUBSCRIPTION_ID_DJ_BETA)){
                	hasActivePlan = true;
                }else if(inventory.hasPurchase(SUBSCRIPTION_ID_FEATURE)){
                	hasActivePlan = true;
                }else if(inventory.hasPurchase(SUBSCRIPTION_ID_UNSIGNED)){
                	hasActivePlan = true;
                }
              
                Log.d(TAG, "Query inventory was successful.");

                return;
            }

  
        }
    };

	/**
	 * This method will check user's authentication status, if user is already <br/>
	 * logged-in then it will automatically redirects user to respected Menu item <br/>
	 * else directs to login activity later.
	 */
	private void authentication() {
		// With login not required and no saved login params (null or empty text), the login steps
		// are skipped.
		if (!SoltadexGlobalConfiguration.isLoginRequired() && (SoltadexUtilities.getLoginParams() == null || SoltadexUtilities.getLoginParams().toString().length() <= 0)) {
			loadGlobalConfiguration();
		} else {
			// This is case when user try to logged out from system then it
			// should be redirected to SoltadexLoginActivity.
			if (!getSmartApplication().readSharedPreferences().getBoolean("isLoggedOut", true)) { 
				// Auto-login must answer 200 before the global configuration loads, and that load
				// must also answer 200. Any other code goes to responseMessageHandler.
				SoltadexOauth.getInstance(SoltadexSplashActivity.this).autoLogin(SoltadexUtilities.getLoginParams().toString(), new WebCallListener() {
					@Override
					public void onProgressUpdate(int progressCount) {
					}

					@Override
					public void onCallComplete(int responseCode, String responseStr, ArrayList<HashMap<String, String>> resultData, Object otherData) {
						if (responseCode == 200) {
							globalConfiguration.loadGlobalConfiguration(new WebCallListener() {
								@Override
								public void onProgressUpdate(int progressCount) {
								}

								@Override
								public void onCallComplete(int responseCode, String responseStr, ArrayList<HashMap<String, String>> resultData, Object otherData) {
									if (responseCode == 200) {
										// No store purchase but a saved "memberRedirectionUrl"
										// leads to cancelSubscription, which still ends in
										// launchDefaultActivity.
										if(hasActivePlan) {
										launchDefaultActivity();
										}else if (!TextUtils.isEmpty(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("memberRedirectionUrl", ""))) {
					                        // no store purchase found but a redirection url is stored: cancel the saved plan
					                        cancelSubscription();
					                    } else {
					                    	launchDefaultActivity();
					                    }
									} else {
										responseMessageHandler(responseCode, true);
									}
								}
							});
						} else {
							responseMessageHandler(responseCode, true);
						}
					}
				});
			} else {
				loadNew(SoltadexLoginActivity.class, this, true);
			}
		}
	}
	
	private void loadGlobalConfiguration() {
		globalConfiguration.loadGlobalConfiguration(new WebCallListener() {
			@Override
			public void onProgressUpdate(int progressCount) {
			}

			@Override
			public void onCallComplete(int responseCode, String responseStr, ArrayList<HashMap<String, String>> resultData, Object otherData) {
				if (responseCode == 200) {
					launchDefaultActivity();
				} else {
					responseMessageHandler(responseCode, true);
				}
			}

			
		});
	}
	
	private void launchDefaultActivity() {
		// An empty "defaultLandingScreen" opens the home activity with IN_USERID "0".
		if (getSmartApplication().readSharedPreferences().getString("defaultLandingScreen", "").length() > 0) {
			try {
				Intent intent = new Intent();
				// The stored value is used as a class name. If starting it throws, the catch below
				// falls back to the home activity.
				intent.setClassName(SoltadexSplashActivity.this, getSmartApplication().readSharedPreferences().getString("defaultLandingScreen", ""));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("IN_OBJ", getSmartApplication().readSharedPreferences().getString("lastActivityIntent", ""));
				startActivity(intent);
			} catch (Exception e) {
				try {
					loadNew(SoltadexHomeActivity.class, this, true,"IN_USERID","0");
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}finally{
				// Runs whether or not the landing activity started, so the splash never stays on
				// the back stack on this path.
				finish();
			}
			finish();
		} else {
			try {
				loadNew(SoltadexHomeActivity.class, this, true,"IN_USERID","0");
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private void cancelSubscription(){
        try{
        JSONObject	user_active_plan=null;
        // A missing "activePlanDetail" gives "", which is not valid JSON. That exception, like a
        // missing "planID" or "subscriptionID", lands in the catch, which still launches the
        // default activity.
        user_active_plan = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("activePlanDetail",""));
        Log.v("@@@USER ACTIVE PLAN",user_active_plan.toString());
		jomMusicDataProvider.cancelSubscription(user_active_plan.getString("planID"), user_active_plan.getString("subscriptionID"),new WebCallListener() {
				@Override
				public void onProgressUpdate(int progressCount) {
				}

				@Override
				public void onCallComplete(int responseCode, String responseStr, ArrayList<HashMap<String, String>> resultData, Object otherData) {
					// Runs for every response code, so a failed cancellation does not block the
					// app.
					launchDefaultActivity();
				}

				
			});
        }catch(Exception e){
        	e.printStackTrace();
        	launchDefaultActivity();
        }
    }
	


}
