/*
 * A Callable run on the UI thread for a native close request. It finds the browser for the id,
 * ends its web view and removes it from the manager. An unknown id only logs a warning.
 */
package com.evrivel.mobile.eossdk;

import java.util.concurrent.Callable;

/**
 * Ends the browser registered for the id on the UI thread and unregisters it.
 */
public final class OverlayBrowserTask implements Callable<Void> {

	public OverlayBrowserTask(final EOSOverlayWidgetManager InManager, final EOSOverlayId InOverlayId) {
		manager = InManager;
		overlayId = InOverlayId;
	}

	@Override
	public Void call() {
		final EOSOverlayBrowser browser = manager.FindBrowser(overlayId);
		if (browser == null) {
			EOSLog.Overlay.Warning(overlayId + " OverlayBrowserTask, No such browser can be found");
			return null;
		}
		browser.EndWebview(false);
		// Unregistering after the end means FindBrowser then returns null and GetDPIScale gives
		// NaN for this id, as OverlayTest checks.
		manager.UnregisterBrowser(browser);
		return null;
	}

	public final EOSOverlayWidgetManager manager;
	public final EOSOverlayId overlayId;
}
