package com.evrivel.mobile.eossdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gets or sets preferences for the SDK at run-time.
 */
public class EOSPreferences
{
	/**
	 * Whether the overlay will be enabled for the next launch.
	 */
	public static boolean GetEnabledForNextLaunch()
	{
		final Context context = EOSSDK.GetApplicationContext();
		// The file is named after the package plus "_eos", so "com.example.app" reads
		// "com.example.app_eos". The overlay counts as enabled when nothing has been stored yet.
		return context.getSharedPreferences(context.getPackageName() + "_eos", Context.MODE_PRIVATE)
			.getBoolean("EOSSDK.OverlayEnabledForNextLaunch", true);
	}

	public static void SetEnabledForNextLaunch(boolean bEnabled)
	{
		final Context context = EOSSDK.GetApplicationContext();
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + "_eos", Context.MODE_PRIVATE).edit();
		editor.putBoolean("EOSSDK.OverlayEnabledForNextLaunch", bEnabled);
		// apply() writes to disk in the background. A read in the same process sees the new value
		// right away.
		editor.apply();
	}
}
