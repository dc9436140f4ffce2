package com.evrivel.mobile.eossdk;

import java.util.concurrent.Callable;

/**
 * Ends the browser registered for the id on the UI thread and unregisters it.
 */
public final class OverlayBrowserTask implements Callable<Void> {

	public OverlayBrowserTask(final int InTaskId, final EOSOverlayWidgetManager InManager, final EOSOverlayId InOverlayId) {
		taskId = InTaskId;
		manager = InManager;
		overlayId = InOverlayId;
	}

	@Override
	public Void call() {
		EOSLog.OverlayInternal.VeryVerbose(overlayId + " OverlayBrowserTask, TaskId: " + taskId);
		final EOSOverlayBrowser browser = manager.FindBrowser(overlayId);
		if (browser == null) {
			EOSLog.Overlay.Warning(overlayId + " OverlayBrowserTask, No such browser can be found");
			return null;
		}
		browser.EndWebview(false);
		manager.UnregisterBrowser(browser);
		return null;
	}

	public final int taskId;
	public final EOSOverlayWidgetManager manager;
	public final EOSOverlayId overlayId;
}
