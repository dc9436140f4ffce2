/*
 * Exposes a single method to the page's script. Each call takes a fresh callback id from the
 * shared widget manager and sends the page's JSON, wrapped with that id, to the native library. It
 * returns the id so the bridge script can key its pending promise. The native answer later returns
 * through EOSOverlay.InvokeJavascriptCallback under the same id, and the manager maps that id back
 * to this overlay.
 */
package com.evrivel.mobile.eossdk;

import android.webkit.JavascriptInterface;

/**
 * The page's way to the SDK, added to the web view as "eosBridgeJs".
 */
public final class EOSOverlayJavascriptInterface {

	/**
	 * Run first on each page of a valid domain. window.__eos_detail__.call(args) hands args to the
	 * SDK and returns a promise kept under the callback id; resolveBridgePromise settles it with the
	 * native library's answer.
	 */
	public static final String BridgeScript = "window.__eos_detail__=window.__eos_detail__||(function(){var p={};return{"
		+ "call:function(a){return new Promise(function(s,f){p[eosBridgeJs.ExecuteJavascriptFunction(JSON.stringify(a))]={s:s,f:f};});},"
		+ "resolveBridgePromise:function(d){var c=p[d.callbackId];if(!c)return;delete p[d.callbackId];(d.isSuccess?c.s:c.f)(d.arguments);}};})();";

	/**
	 * The id is stored so that each call is reported for the overlay whose page made it.
	 */
	public EOSOverlayJavascriptInterface(final EOSOverlayId InOverlayId) {
		overlayId = InOverlayId;
	}

	/**
	 * Called by the page with its arguments as JSON. The native library receives
	 * {"callbackId":N,"arguments":...} and answers with EOSOverlay.InvokeJavascriptCallback under N.
	 *
	 * @return the callback id N
	 */
	@JavascriptInterface
	public long ExecuteJavascriptFunction(final String InArgumentsString) {
		// Ids come from the manager that every overlay shares, not from this instance.
		final long callbackId = EOSOverlay.WidgetManager.GetNextJavascriptCallbackId();
		EOSLog.OverlayInternal.VeryVerbose(overlayId + " EOSOverlayJavascriptInterface.ExecuteJavascriptFunction, CallbackId: " + callbackId
			+ ", Arguments: " + EOSLog.Redact(InArgumentsString));
		// InArgumentsString is inserted unquoted, so it must already be JSON. For example,
		// {"op":"buy"} with id 5 becomes {"callbackId":5,"arguments":{"op":"buy"}}.
		final String argumentString = "{\"callbackId\":" + callbackId + ",\"arguments\":" + InArgumentsString + "}";
		EOSOverlay.WidgetManager.OnExecuteJavascriptFunction(overlayId, callbackId, argumentString);
		// The bridge script stores the promise's resolve and reject functions under this returned
		// value.
		return callbackId;
	}

	public final EOSOverlayId overlayId;
}
