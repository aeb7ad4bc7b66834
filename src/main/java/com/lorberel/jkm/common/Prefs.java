/*
 * Keeps the signed-in user's id, name and logged-in flag in the app's default shared preferences
 * under one key each. Every setter writes synchronously with commit, so the value is on disk when
 * it returns.
 */
package com.lorberel.jkm.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

	private static final String KEY_USER_ID 	= "userId";
	private static final String KEY_USER_NAME 	= "userName";
	private static final String KEY_LOGGED_IN 	= "loggedIn";

	private SharedPreferences mPrefs;

	public Prefs(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public SharedPreferences getSharedPreference() {
		return mPrefs;
	}

	public void setUserId(long value) {
		mPrefs.edit().putLong(KEY_USER_ID, value).commit();
	}

	public long getUserId() {
		// Returns -1 when no id has been saved yet, for example before the first login.
		return mPrefs.getLong(KEY_USER_ID, -1);
	}

	public void setUserName(String userName) {
		mPrefs.edit().putString(KEY_USER_NAME, userName).commit();
	}

	public String getUserName() {
		// Returns null until a name has been saved; isLoggedIn likewise returns false until the
		// flag is set.
		return mPrefs.getString(KEY_USER_NAME, null);
	}

	public void setLoggedIn(boolean isLoggedIn) {
		mPrefs.edit().putBoolean(KEY_LOGGED_IN, isLoggedIn).commit();
	}

	public boolean isLoggedIn() {
		return mPrefs.getBoolean(KEY_LOGGED_IN, false);
	}

}
