/*
 * Stand-in for the SDK's native library, which is not part of this project: in its place
 * Robolectric calls these methods for EOSOverlay's native ones. Each call is recorded, in order,
 * and printed.
 */
package com.evrivel.mobile.stubs;

import com.evrivel.mobile.eossdk.EOSOverlay;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EOSOverlay.class)
public class NativeLibrary {

	/** What the native library received, one entry per call, such as "OnLoadURL(1, 2, true)". */
	public static final List<String> Calls = new ArrayList<>();

	@Implementation
	public static void OnBrowserStatusChange(final long instanceId, final long browserId, final EOSOverlay.BrowserStatus status) {
		record("OnBrowserStatusChange(" + instanceId + ", " + browserId + ", " + status + ")");
	}

	@Implementation
	public static void OnLoadURL(final long instanceId, final long browserId, final boolean success) {
		record("OnLoadURL(" + instanceId + ", " + browserId + ", " + success + ")");
	}

	@Implementation
	public static void OnExecuteJavascriptFunction(final long instanceId, final long browserId, final String argumentString) {
		record("OnExecuteJavascriptFunction(" + instanceId + ", " + browserId + ", " + argumentString + ")");
	}

	@Implementation
	public static void OnEvaluateJavascriptResult(final long instanceId, final long browserId, final long requestId, final String jsOut) {
		record("OnEvaluateJavascriptResult(" + instanceId + ", " + browserId + ", " + requestId + ", " + jsOut + ")");
	}

	private static synchronized void record(final String call) {
		Calls.add(call);
		System.out.println("native library received " + call);
	}
}
