/*
 * A Callable that hands a settings object to a browser's web view on the UI thread. Once the web
 * view has been removed, it only logs a warning.
 */
package com.evrivel.mobile.eossdk;

import java.util.concurrent.Callable;

/**
 * Applies display settings to a browser's web view on the UI thread.
 */
public final class SetDisplaySettingsCallable implements Callable<Void> {

	public SetDisplaySettingsCallable(final EOSOverlayBrowser InBrowser, final EOSOverlayWebviewDisplaySettings InDisplaySettings) {
		browser = InBrowser;
		displaySettings = InDisplaySettings;
	}

	@Override
	public Void call() {
		final EOSOverlayWebView webView = browser.webView;
		// webView is null after the overlay ends, so a late settings call must stop here.
		if (webView == null) {
			EOSLog.Overlay.Warning(browser.OverlayId + " SetDisplaySettingsCallable, WebView already removed");
			return null;
		}
		// The web view keeps the object itself, so later field changes take effect. In
		// OverlayTest.hitBoxRules, touches follow the fields changed after this call.
		webView.SetDisplaySettings(displaySettings);
		return null;
	}

	public final EOSOverlayBrowser browser;
	public final EOSOverlayWebviewDisplaySettings displaySettings;
}
