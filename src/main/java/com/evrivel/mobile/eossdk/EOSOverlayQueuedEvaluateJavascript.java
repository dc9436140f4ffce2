/*
 * An immutable record of a script held back until the page can take it. It keeps the request id
 * and whether the result goes to the native library.
 */
package com.evrivel.mobile.eossdk;

/**
 * A script the deferred evaluator keeps until the page is ready for it.
 */
public final class EOSOverlayQueuedEvaluateJavascript {

	public EOSOverlayQueuedEvaluateJavascript(final long InCallbackId, final boolean InbWantsResult, final String InJavascript) {
		CallbackId = InCallbackId;
		bWantsResult = InbWantsResult;
		Javascript = InJavascript;
	}

	public final long CallbackId;
	public final boolean bWantsResult;
	public final String Javascript;
}
