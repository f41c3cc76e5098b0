package com.obdelio.engine.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * Gives a stable id for this device, sent with every login.
 */
public class DeviceIdHelper
{
	private static final String PREFERENCE_KEY = "deviceId";

	/**
	 * Returns the device's ANDROID_ID; where the system has none, an id made once and kept in the
	 * app's preferences.
	 */
	public static synchronized String getDeviceId(Context context)
	{
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID counts as none.
		if (androidId != null && androidId.length() > 0)
		{
			return androidId;
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceId = preferences.getString(PREFERENCE_KEY, null);
		// Because the method is synchronized, two first calls in this process cannot both generate
		// an id. The commit writes before the method returns.
		if (deviceId == null)
		{
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString(PREFERENCE_KEY, deviceId).commit();
		}
		return deviceId;
	}
}
