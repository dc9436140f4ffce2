/*
 * Delivers the native answer to a page's bridge call on the UI thread. The callback id alone finds
 * the overlay that made the call, then that overlay's browser is looked up and runs the answer in
 * the page. An unknown id logs an error and a missing browser logs a warning; in neither case does
 * anything reach the page.
 */
package com.evrivel.mobile.eossdk;

import java.util.concurrent.Callable;

/**
 * Hands the native library's answer to a page's bridge call back to the page, on the UI thread.
 */
public final class InvokeJavascriptCallbackTask implements Callable<Void> {

	public InvokeJavascriptCallbackTask(final EOSOverlayWidgetManager InManager, final long InInstanceId, final long InCallbackId, final String InResult, final boolean InbIsSuccess) {
		manager = InManager;
		instanceId = InInstanceId;
		callbackId = InCallbackId;
		result = InResult;
		bIsSuccess = InbIsSuccess;
	}

	@Override
	public Void call() {
		// The id maps back to the overlay that issued it. JavascriptTest shows that a second
		// answer with the same id finds nothing, so each id is answered once.
		final EOSOverlayId overlayId = manager.RetrieveOverlayIdForCallback(callbackId);
		if (overlayId == null) {
			// With no overlay id found, only the instance id is known, and it prints as [I:1 B:?].
			EOSLog.Overlay.Error(EOSOverlayId.UnknownBrowserIdString(instanceId) + " InvokeJavascriptCallbackTask, Unknown CallbackId: " + callbackId);
			return null;
		}
		final EOSOverlayBrowser browser = manager.FindBrowser(overlayId);
		if (browser == null) {
			EOSLog.Overlay.Warning(overlayId + " InvokeJavascriptCallbackTask, No such browser can be found, CallbackId: " + callbackId);
			return null;
		}
		// The browser turns the result, id and success flag into the resolveBridgePromise call the
		// page runs.
		browser.InvokeJavascriptCallback(result, callbackId, bIsSuccess);
		return null;
	}

	public final EOSOverlayWidgetManager manager;
	/**
	 * Used only to name the instance in the log when the callback id is unknown.
	 */
	public final long instanceId;
	public final long callbackId;
	public final String result;
	public final boolean bIsSuccess;
}
