/*
 * A Callable run on the UI thread for a native script request. It finds the browser for the id and
 * hands it the script, always asking for the result back. If the browser is missing, it only logs
 * a warning.
 */
package com.evrivel.mobile.eossdk;

import java.util.concurrent.Callable;

/**
 * Runs the native library's script in the browser of the id on the UI thread; its result is wanted.
 */
public final class EvaluateJSTask implements Callable<Void> {

	public EvaluateJSTask(final EOSOverlayWidgetManager InManager, final EOSOverlayId InOverlayId, final long InCallbackId, final String InJavascript) {
		manager = InManager;
		overlayId = InOverlayId;
		callbackId = InCallbackId;
		javascript = InJavascript;
	}

	@Override
	public Void call() {
		final EOSOverlayBrowser browser = manager.FindBrowser(overlayId);
		if (browser == null) {
			// The tests match this warning by its prefix, the id printed as [I:1 B:9].
			EOSLog.Overlay.Warning(overlayId + " EvaluateJSTask, No such browser can be found, CallbackId: " + callbackId);
			return null;
		}
		// Passing true is what makes EvaluateJSResultCallback forward the result under callbackId.
		browser.EvaluateJS(callbackId, true, javascript);
		return null;
	}

	public final EOSOverlayWidgetManager manager;
	public final EOSOverlayId overlayId;
	public final long callbackId;
	public final String javascript;
}
