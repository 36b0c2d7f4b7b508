package com.smart.framework;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application object. REF_SMART_APPLICATION is set when it is created, and all shared state
 * lives in one preferences file.
 */
public class SmartApplication extends Application {

	public static SmartApplication REF_SMART_APPLICATION;
	private static final String PREFERENCES_NAME = "SmartPreferences";

	@Override
	public void onCreate() {
		super.onCreate();
		REF_SMART_APPLICATION = this;
	}

	public SharedPreferences readSharedPreferences() {
		return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void writeSharedPreferences(String key, String value) {
		readSharedPreferences().edit().putString(key, value).commit();
	}

	public void writeSharedPreferences(String key, boolean value) {
		readSharedPreferences().edit().putBoolean(key, value).commit();
	}
}
