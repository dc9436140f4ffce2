/*
 * Keeps the host Activity in a static field so that overlay code can reach it and its application
 * context. Init must run before either getter is used.
 */
package com.evrivel.mobile.eossdk;

import android.app.Activity;
import android.content.Context;

/**
 * Holds what the SDK needs from the app that embeds it. The app hands its Activity over with Init
 * before the native library calls into the overlay.
 */
public final class EOSSDK {

	/**
	 * Appended to the web view's default user agent. LoadURL sets it before a browser is made.
	 */
	public static String EOSUserAgent = "";

	/**
	 * Static, so there is one Activity for the whole process, and a later Init replaces it.
	 */
	private static Activity activity;

	public static void Init(final Activity InActivity) {
		activity = InActivity;
		EOSLog.Eos.Log("EOSSDK.Init, Activity: " + InActivity.getClass().getName());
	}

	public static Activity GetActivity() {
		return activity;
	}

	public static Context GetApplicationContext() {
		// Requires Init to have run first, since it dereferences the stored Activity.
		return activity.getApplicationContext();
	}
}
