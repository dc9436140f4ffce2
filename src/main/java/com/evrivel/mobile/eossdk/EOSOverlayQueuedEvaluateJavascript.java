package com.evrivel.mobile.eossdk;

/**
 * A script the deferred evaluator keeps until the page is ready for it.
 */
public final class EOSOverlayQueuedEvaluateJavascript {

	public EOSOverlayQueuedEvaluateJavascript(final long InCallbackId, final boolean InbClearPendingEvaluations, final String InJavascript) {
		CallbackId = InCallbackId;
		bClearPendingEvaluations = InbClearPendingEvaluations;
		Javascript = InJavascript;
	}

	public final long CallbackId;
	public final boolean bClearPendingEvaluations;
	public final String Javascript;
}
