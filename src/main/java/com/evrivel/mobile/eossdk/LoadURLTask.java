/*
 * A Callable run on the UI thread for a native load request. It reuses the browser registered for
 * the id, or builds a new one on the host Activity and registers it. It then starts the load with
 * the given cookies and display settings.
 */
package com.evrivel.mobile.eossdk;

import java.util.concurrent.Callable;

/**
 * Loads a URL on the UI thread, in the browser registered for the id or in a new one.
 */
public final class LoadURLTask implements Callable<Void> {

	public LoadURLTask(final EOSOverlayWidgetManager InManager, final EOSOverlayId InOverlayId, final String InURL, final String InUserAgentAddition, final EOSOverlayWebviewDisplaySettings InDisplaySettings, final String[] InCookies) {
		manager = InManager;
		overlayId = InOverlayId;
		url = InURL;
		userAgentAddition = InUserAgentAddition;
		displaySettings = InDisplaySettings;
		cookies = InCookies;
	}

	@Override
	public Void call() {
		EOSOverlayBrowser browser = manager.FindBrowser(overlayId);
		if (browser == null) {
			// The browser reads the user agent addition when it is made.
			EOSSDK.EOSUserAgent = userAgentAddition;
			browser = new EOSOverlayBrowser(EOSSDK.GetActivity(), overlayId, EOSOverlayJavascriptInterface.BridgeScript, displaySettings);
			// Registration lets the later script, answer and close tasks find this browser through
			// FindBrowser.
			manager.RegisterBrowser(browser, overlayId);
		}
		// This runs for reused browsers too, so a second load for the same id keeps the same web
		// view, as OverlayTest checks.
		browser.LoadURL(url, cookies, displaySettings);
		return null;
	}

	public final EOSOverlayWidgetManager manager;
	public final EOSOverlayId overlayId;
	public final String url;
	public final String userAgentAddition;
	public final EOSOverlayWebviewDisplaySettings displaySettings;
	public final String[] cookies;
}
