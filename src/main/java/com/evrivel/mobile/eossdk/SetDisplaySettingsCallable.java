package com.evrivel.mobile.eossdk;

import java.util.concurrent.Callable;

/**
 * Applies display settings to a browser's web view on the UI thread.
 */
public final class SetDisplaySettingsCallable implements Callable<Void> {

	public SetDisplaySettingsCallable(final int InTaskId, final EOSOverlayBrowser InBrowser, final EOSOverlayWebviewDisplaySettings InDisplaySettings) {
		taskId = InTaskId;
		browser = InBrowser;
		displaySettings = InDisplaySettings;
	}

	@Override
	public Void call() {
		EOSLog.OverlayInternal.VeryVerbose(browser.OverlayId + " SetDisplaySettingsCallable, TaskId: " + taskId);
		final EOSOverlayWebView webView = browser.webView;
		if (webView == null) {
			EOSLog.Overlay.Warning(browser.OverlayId + " SetDisplaySettingsCallable, WebView already removed");
			return null;
		}
		webView.SetDisplaySettings(displaySettings);
		return null;
	}

	public final int taskId;
	public final EOSOverlayBrowser browser;
	public final EOSOverlayWebviewDisplaySettings displaySettings;
}
