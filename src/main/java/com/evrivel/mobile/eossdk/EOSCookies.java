/*
 * Clears the cookie store that every overlay's web view shares, and reports the result through the
 * given callback.
 */
package com.evrivel.mobile.eossdk;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

/**
 * The web views' cookies, which all overlays share.
 */
public final class EOSCookies {

	/**
	 * Removes every cookie, then calls InCallback (with whether any was removed).
	 */
	public static void RemoveAllCookies(final ValueCallback<Boolean> InCallback) {
		// CookieManager is one instance per process, so this also clears cookies set for any other
		// open overlay.
		CookieManager.getInstance().removeAllCookies(InCallback);
	}
}
