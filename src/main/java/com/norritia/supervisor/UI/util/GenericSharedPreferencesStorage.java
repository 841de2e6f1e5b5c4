/*
 * Saves and reads driver details, device identifiers, a splash flag and a vehicle number as
 * key/value pairs. Getters return an empty string or false when a key was never set.
 */
package com.norritia.supervisor.UI.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single instance over the private preference file "NorritiaDriverApp"; each setter commits at
 * once, so it writes synchronously on the calling thread.
 */
public class GenericSharedPreferencesStorage {

	/**
	 * Assigned only in getInstance, so getInstance must be called before any other method.
	 */
	private static SharedPreferences preferences = null;
	private static GenericSharedPreferencesStorage theInstance = null;
	private static Context mContext = null;

	private GenericSharedPreferencesStorage() {
	}

	public static GenericSharedPreferencesStorage getInstance(Context context) {

		mContext = context;

		if (theInstance == null) {

			theInstance = new GenericSharedPreferencesStorage();
		}

		// Fetched again on every call from the newest context.
		preferences = mContext.getSharedPreferences("NorritiaDriverApp", Context.MODE_PRIVATE);

		return theInstance;
	}

	public void setSplash() {
		SharedPreferences.Editor editor = preferences.edit();
		// Only ever set to true; no method in this class sets it back to false.
		editor.putBoolean("com.entuto.SplashShown", true);
		editor.commit();
	}

	public boolean getSplash() {
		return preferences.getBoolean("com.entuto.SplashShown", false);
	}

	public void setFirstName(String firstName) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("com.entuto.FirstName", firstName);
		editor.commit();
	}

	public void setLastName(String lastName) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("com.entuto.LastName", lastName);
		editor.commit();
	}

	public String getFirstName() {
		return preferences.getString("com.entuto.FirstName", "");
	}

	public String getLastName() {
		return preferences.getString("com.entuto.LastName", "");
	}
	
	public void setUniqueGPSAuthenticationID(String uniqueGPSAuthenticationID) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("com.entuto.uniqueGPSAuthenticationID", uniqueGPSAuthenticationID);
		editor.commit();
	}

	public String getUniqueGPSAuthenticationID() {
		return preferences.getString("com.entuto.uniqueGPSAuthenticationID", "");
	}
	
	public void setIMEI(String imei) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("com.entuto.IMEI", imei);
		editor.commit();
	}

	public String getIMEI() {
		return preferences.getString("com.entuto.IMEI", "");
	}
	
	public String getFirebaseDevRegID() {
		// Reads from a different preferences file, which is not written by this class. Unlike the
		// other getters, it returns null when no value is stored.
		SharedPreferences preferencesUtil = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		return preferencesUtil.getString("regId", null);
	}
	
	public void setVehicleNumber(String vehicleNumber) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("com.entuto.RegVehicleId", vehicleNumber);
		editor.commit();
	}

	public String getVehicleNumber() {
		return preferences.getString("com.entuto.RegVehicleId", "");
	}
	
}
