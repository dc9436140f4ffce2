package com.evrivel.mobile.eossdk;

import java.util.ArrayList;

/**
* This class allows JavaScript to be evaluated either in a pending queue or forwards it to the web page.
* The pending queue is evaluated with the call to EvaluatePending() on the forwarding evaluator.
* Switching back with Defer() puts all further JavaScript back into the queue.
**/
public class EOSOverlayEvaluatorJS
{
	/**
	 * Two evaluators share this interface, and the owner switches between them. Callers go through
	 * Get(), so they never need to know whether JavaScript runs now or is queued.
	 */
	public interface IEvaluatorJS
	{
		boolean EvaluateJS(long InCallbackId, boolean bWantsResult, String InJavascript);

		/**
		 * The default is a no-op. The deferred evaluator inherits it, so calling EvaluatePending()
		 * on it leaves the queue untouched.
		 */
		default void EvaluatePending() {}
	}

	/**
	 * Field initializers run before this body, so deferredEvaluator is already non-null when it is
	 * assigned here.
	 */
	public EOSOverlayEvaluatorJS(final EOSOverlayWebView InWebView, final EOSOverlayId InOverlayId)
	{
		webView = InWebView;
		overlayId = InOverlayId;
		// JavaScript is queued until Forward() is called
		currentEvaluator = deferredEvaluator;
	}

	public IEvaluatorJS Defer()
	{
		currentEvaluator = deferredEvaluator;
		return currentEvaluator;
	}
	public IEvaluatorJS Forward()
	{
		currentEvaluator = forwardEvaluator;
		return currentEvaluator;
	}
	public IEvaluatorJS Get() { return currentEvaluator; }

	/**
	 * Compares by identity against the two final evaluators. No other evaluator instance can
	 * satisfy either check.
	 */
	public boolean IsDeferred() { return currentEvaluator == deferredEvaluator; }
	public boolean IsForwarded() { return currentEvaluator == forwardEvaluator; }

	public final EOSOverlayWebView webView;
	public final EOSOverlayId overlayId;
	/**
	 * Holds EOSOverlayQueuedEvaluateJavascript entries in enqueue order. Only the deferred
	 * evaluator adds to it, and only EvaluatePending() empties it.
	 */
	public final ArrayList<EOSOverlayQueuedEvaluateJavascript> pendingJavascript = new ArrayList<>();

	public IEvaluatorJS currentEvaluator;

	/**
	* The deferred evaluator puts all JavaScript into a pending queue.
	* Once the WebView is ready to accept JavaScript, the invoker must call IEvaluatorJS::EvaluatePending() on the forward evaluator.
	**/
	public final IEvaluatorJS deferredEvaluator = new IEvaluatorJS() {
		@Override
		public boolean EvaluateJS(long InCallbackId, boolean bWantsResult, String InEvalJS) {
			// ArrayList.add always returns true, so queuing never reports failure.
			return pendingJavascript.add(new EOSOverlayQueuedEvaluateJavascript(InCallbackId, bWantsResult, InEvalJS));
		}
	};

	/**
	* The forward evaluator passes JavaScript straight to the WebView.
	* EvaluatePending() evaluates all queued JavaScript and then clears the queue.
	**/
	public final IEvaluatorJS forwardEvaluator = new IEvaluatorJS() {
		@Override
		public boolean EvaluateJS(long InCallbackId, boolean bWantsResult, String InEvalJS) {
			// Evaluation is asynchronous. The true returned below only means the script was handed
			// to the WebView, not that it ran.
			webView.evaluateJavascript(InEvalJS, new EvaluateJSResultCallback(EOSOverlayEvaluatorJS.this, InCallbackId, bWantsResult));
			return true;
		}
		@Override
		public void EvaluatePending() {
			// Replays in enqueue order through this forwarding evaluator, whatever
			// currentEvaluator currently is.
			pendingJavascript.forEach(evaluateJavascript ->
			{
				EvaluateJS(evaluateJavascript.CallbackId, evaluateJavascript.bWantsResult, evaluateJavascript.Javascript);
			});
			// The list is cleared only after the loop, because changing it inside forEach throws
			// ConcurrentModificationException.
			pendingJavascript.clear();
		}
	};
}
