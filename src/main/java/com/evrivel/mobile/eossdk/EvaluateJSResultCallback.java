/*
 * Bound to one evaluation. When the web view reports the script's result, it logs the result
 * redacted. Only if the result was requested does it forward it with the overlay's instance and
 * browser ids and the request id.
 */
package com.evrivel.mobile.eossdk;

import android.webkit.ValueCallback;

/**
 * Receives a script's result from the web view and, where it is wanted, hands it to the native
 * library under the request id.
 */
public final class EvaluateJSResultCallback implements ValueCallback<String> {

	public EvaluateJSResultCallback(final EOSOverlayEvaluatorJS InEvaluator, final long InRequestId, final boolean InbWantsResult) {
		evaluator = InEvaluator;
		requestId = InRequestId;
		bWantsResult = InbWantsResult;
	}

	@Override
	public void onReceiveValue(final String InResult) {
		// The overlay id is read from the evaluator, so the result is reported for the browser
		// that ran the script.
		final EOSOverlayId overlayId = evaluator.overlayId;
		EOSLog.OverlayInternal.VeryVerbose(overlayId + " EvaluateJSResultCallback, RequestId: " + requestId
			+ ", bWantsResult: " + bWantsResult
			+ ", Result: " + EOSLog.Redact(InResult));
		// An unwanted result ends here. In JavascriptTest, the bridge script's "null" result
		// produces no native call.
		if (bWantsResult) {
			EOSOverlay.OnEvaluateJavascriptResult(overlayId.InstanceId, overlayId.BrowserId, requestId, InResult);
		}
	}

	public final EOSOverlayEvaluatorJS evaluator;
	public final long requestId;
	public final boolean bWantsResult;
}
