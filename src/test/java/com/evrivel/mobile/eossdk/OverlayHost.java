/*
 * Base for the overlay tests. Before each test it starts a real Activity, registers it with the
 * SDK and clears the native stub's call record. After each test it empties the manager's browsers
 * and callback map and the valid domains, because all of these are static and would otherwise
 * carry over. Helpers run posted UI work, find a browser by id and reach the shadow web view.
 */
package com.evrivel.mobile.eossdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.evrivel.mobile.stubs.NativeLibrary;
import com.evrivel.mobile.stubs.RendererWebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * An app whose Activity has handed itself to the SDK. EOSOverlay's state is static, so each test
 * leaves it as it found it.
 */
public abstract class OverlayHost {

	protected Activity activity;

	@Before
	public void startApp() {
		// setup() takes the activity through create, start and resume, so its window and decor
		// view exist.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		EOSSDK.Init(activity);
		// Cleared so that each test sees only its own native calls.
		NativeLibrary.Calls.clear();
	}

	@After
	public void forgetOverlays() {
		// Without this, browsers from earlier tests would be found under the same ids.
		EOSOverlay.WidgetManager.browsers.clear();
		EOSOverlay.WidgetManager.callbackOverlayIds.clear();
		// Null clears the valid domains.
		EOSOverlay.SetValidDomains(null);
	}

	/** Runs what was posted to the UI thread, the page loads among it. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ViewGroup root() {
		// The decor view is the root that the overlays' views are added to, as OverlayTest
		// asserts.
		return (ViewGroup) activity.getWindow().getDecorView();
	}

	protected static EOSOverlayBrowser browser(final long instanceId, final long browserId) {
		// Returns null when no browser is registered for the pair.
		return EOSOverlay.WidgetManager.FindBrowser(new EOSOverlayId(instanceId, browserId));
	}

	protected static RendererWebView renderer(final EOSOverlayBrowser browser) {
		// Valid only while the browser still holds its web view.
		return (RendererWebView) shadowOf(browser.webView);
	}
}
