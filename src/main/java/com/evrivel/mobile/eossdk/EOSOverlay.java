/*
 * A static entry point between native overlay code and the Android widgets. Each call turns an
 * (instanceId, browserId) pair into a new EOSOverlayId and forwards it to the single shared
 * EOSOverlayWidgetManager. The native methods at the end carry results back the other way: browser
 * status changes, load results, bridge calls and JavaScript results. EOSOverlayBrowser consults
 * the valid-domain list kept here before letting a page receive evaluated JavaScript. The enable
 * flag is stored through EOSPreferences so that it takes effect on the next launch.
 */
package com.evrivel.mobile.eossdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class EOSOverlay {
	
	public static final EOSOverlayWidgetManager WidgetManager = new EOSOverlayWidgetManager();
	/**
	 * Starts empty, so no page host matches until SetValidDomains supplies domains.
	 */
	public static List<String> mValidDomains = Collections.emptyList();
	
	public static boolean GetEnabledForNextLaunch() {
		return EOSPreferences.GetEnabledForNextLaunch();
	}

	public static List<String> GetValidDomains() {
		return mValidDomains;
	}

	public static void SetValidDomains(final String[] validDomains) {
		// Arrays.asList wraps the given array in a fixed-size list backed by that array. Passing
		// null resets the list to empty, so no host matches any domain.
		if (validDomains != null)
			mValidDomains = Arrays.asList(validDomains);
		else
			mValidDomains = Collections.emptyList();
	}

	public static void SetEnabledForNextLaunch(boolean enable) {
		EOSPreferences.SetEnabledForNextLaunch(enable);
	}

	public static boolean SetDisplaySettings(
		final long instanceId,
		final long browserId, 
		final EOSOverlayWebviewDisplaySettings displaySettings) {

		final EOSOverlayId overlayId = new EOSOverlayId(instanceId, browserId);
		return WidgetManager.SetDisplaySettings(overlayId, displaySettings);
	}

	public static EOSOverlayWebviewDisplaySettings GetDisplaySettings(
		final long instanceId,
		final long browserId) {
		
		final EOSOverlayId overlayId = new EOSOverlayId(instanceId, browserId);
		return WidgetManager.GetDisplaySettings(overlayId);
	}
	
	public static float GetDPIScale(
		final long instanceId,
		final long browserId) {

			final EOSOverlayId overlayId = new EOSOverlayId(instanceId, browserId);
			return WidgetManager.GetDPIScale(overlayId);
	}

	public static void LoadURL(
		final long instanceId, 
		final long browserId,
		final String url,
		final String[] cookies,
		final String eosUserAgent,
		final EOSOverlayWebviewDisplaySettings displaySettings) {
		
		final EOSOverlayId overlayId = new EOSOverlayId(instanceId, browserId);
		WidgetManager.LoadURL(overlayId, url, cookies, eosUserAgent, displaySettings);
	}
	
	public static void EndWebview(
		final long instanceId,
		final long browserId,
		final long reason) {
		
		final EOSOverlayId overlayId = new EOSOverlayId(instanceId, browserId);
		WidgetManager.EndWebview(overlayId, reason);	
	}
	
	public static void EvaluateJS(
		final long instanceId,
		final long browserId,
		final long requestId,
        final String jsIn) {

		final EOSOverlayId overlayId = new EOSOverlayId(instanceId, browserId);
		WidgetManager.EvaluateJS(overlayId, requestId, jsIn);
	}
	
	public static void InvokeJavascriptCallback(
		final String argumentsString,
		final long callbackId,
		final long instanceId, 
        final boolean bIsSuccess) {

		// Only the instance id is passed here; unlike the other forwarding methods, no
		// EOSOverlayId is built.
		WidgetManager.InvokeJavascriptCallback(argumentsString, callbackId, instanceId, bIsSuccess);
	}

	/**
	 * EOSOverlayBrowser.EndWebview reports CLOSED or CRASHED, depending on whether the render
	 * process died.
	 */
	public enum BrowserStatus {
		BEGIN_LOAD,
		END_LOAD,
		LOAD_ERROR,
		CLOSED,
		CRASHED;	
	}
	
	public static native void OnBrowserStatusChange(final long instanceId, final long browserId, final BrowserStatus status);
	public static native void OnLoadURL(final long instanceId, final long browserId, final boolean success);
	public static native void OnExecuteJavascriptFunction(final long instanceId, final long browserId, String argumentString);
	public static native void OnEvaluateJavascriptResult(final long instanceId, final long browserId, final long requestId, final String jsOut);
}
