/*
 * The second half of a load, run once the old cookies have been cleared; it ignores whether any
 * were removed. It checks the web view still exists, then sets the new cookies and applies the
 * settings. It then tells the native library the load was accepted, starts loading, and shows the
 * web view and close button.
 */
package com.evrivel.mobile.eossdk;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

/**
 * Runs once the old cookies are gone: sets the given cookies for the URL, applies the display
 * settings, loads the URL and shows the overlay.
 */
public final class LoadUrlCallback implements ValueCallback<Boolean> {

	public LoadUrlCallback(final EOSOverlayBrowser InBrowser, final String InURL, final String[] InCookies, final EOSOverlayWebviewDisplaySettings InDisplaySettings) {
		browser = InBrowser;
		url = InURL;
		cookies = InCookies;
		displaySettings = InDisplaySettings;
	}

	@Override
	public void onReceiveValue(final Boolean bRemoved) {
		final EOSOverlayId overlayId = browser.OverlayId;
		// The overlay may have ended while the cookies were being cleared. The native library then
		// gets OnLoadURL with false, and nothing loads.
		if (browser.webView == null) {
			EOSLog.Overlay.Warning(overlayId + " LoadUrlCallback, WebView already removed");
			EOSOverlay.OnLoadURL(overlayId.InstanceId, overlayId.BrowserId, false);
			return;
		}

		// Null cookies skip this loop; otherwise each cookie string is set for the URL being
		// loaded.
		if (cookies != null) {
			for (final String cookie : cookies) {
				CookieManager.getInstance().setCookie(url, cookie);
			}
		}
		browser.SetDisplaySettings(displaySettings);

		// This is reported before loadUrl, so the native library sees OnLoadURL ahead of the
		// BEGIN_LOAD and END_LOAD statuses, the order OverlayTest asserts.
		EOSOverlay.OnLoadURL(overlayId.InstanceId, overlayId.BrowserId, true);
		browser.webView.loadUrl(url);

		browser.SetVisibility(browser.webView, true);
		// closeButton may be null, and is then simply not shown.
		if (browser.closeButton != null) {
			browser.closeButton.showCloseButton();
		}
	}

	public final EOSOverlayBrowser browser;
	public final String url;
	public final String[] cookies;
	public final EOSOverlayWebviewDisplaySettings displaySettings;
}
