package com.smart.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.garvelia.MusicPlayerService;
import com.smart.exception.InvalidKeyFormatException;
import com.smart.exception.NullDataException;
import com.smart.exception.WronNumberOfArgumentsException;
import com.soltadex.common.classes.SoltadexUtilities;

/**
 * The activity every screen extends. onCreate asks setLayoutId() first, then takes the content
 * from setLayoutView() or, when that is null, from the layout id, and then runs
 * initComponents(), prepareViews() and setActionListeners(). It starts and binds the
 * MusicPlayerService, which is then reachable through musicSrv.
 */
public abstract class SmartActivity extends Activity implements AudioManager.OnAudioFocusChangeListener {

	public static MusicPlayerService musicSrv;
	private static final String KEY_PATTERN = "[A-Za-z0-9_]+";
	private boolean musicBound = false;

	private ServiceConnection musicConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof MusicPlayerService.MusicBinder) {
				musicSrv = ((MusicPlayerService.MusicBinder) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicBound = false;
		}
	};

	public abstract int setLayoutId();

	public abstract View setLayoutView();

	public abstract void initComponents();

	public abstract void prepareViews();

	public abstract void setActionListeners();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoltadexUtilities.mSmartAndroidActivity = this;
		Intent playIntent = new Intent(this, MusicPlayerService.class);
		startService(playIntent);
		musicBound = bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);

		int layoutId = setLayoutId();
		View layoutView = setLayoutView();
		if (layoutView != null) {
			setContentView(layoutView);
		} else {
			setContentView(layoutId);
		}
		initComponents();
		prepareViews();
		setActionListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SoltadexUtilities.mSmartAndroidActivity = this;
	}

	@Override
	protected void onDestroy() {
		if (musicBound) {
			try {
				unbindService(musicConnection);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			musicBound = false;
		}
		super.onDestroy();
	}

	public SmartApplication getSmartApplication() {
		return SmartApplication.REF_SMART_APPLICATION;
	}

	/**
	 * Starts the given screen, finishing the current one when asked.
	 */
	public void loadNew(Class<?> activityClass, Activity currentActivity, boolean finishCurrent) {
		currentActivity.startActivity(new Intent(currentActivity, activityClass));
		if (finishCurrent) {
			currentActivity.finish();
		}
	}

	/**
	 * Starts the given screen with the key/value pairs as string extras. Keys are letters, digits
	 * and underscores; every key and value must be non-null.
	 */
	public void loadNew(Class<?> activityClass, Activity currentActivity, boolean finishCurrent, String... keyValuePairs)
			throws WronNumberOfArgumentsException, InvalidKeyFormatException, NullDataException {
		if (keyValuePairs == null) {
			throw new NullDataException("key/value pairs are null");
		}
		if (keyValuePairs.length % 2 != 0) {
			throw new WronNumberOfArgumentsException("key/value pairs need an even count, got " + keyValuePairs.length);
		}
		Intent intent = new Intent(currentActivity, activityClass);
		for (int i = 0; i < keyValuePairs.length; i += 2) {
			String key = keyValuePairs[i];
			String value = keyValuePairs[i + 1];
			if (key == null || value == null) {
				throw new NullDataException("null key or value at pair " + (i / 2));
			}
			if (!key.matches(KEY_PATTERN)) {
				throw new InvalidKeyFormatException("invalid key: " + key);
			}
			intent.putExtra(key, value);
		}
		currentActivity.startActivity(intent);
		if (finishCurrent) {
			currentActivity.finish();
		}
	}
}
