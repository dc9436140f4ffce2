/*
 * Drives the SDK end to end the way a host app and its native library would, printing each step.
 * The activity starts and registers itself, then the native side sets the valid domains, loads a
 * page and asks for a script. The page then calls the bridge, the native side answers under the
 * returned callback id, and the overlay is closed. Each EOSOverlay call only posts work to the
 * main looper, so every step idles the looper first. The browser is looked up only after the
 * posted load has run.
 */
package com.evrivel.mobile.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.evrivel.mobile.eossdk.EOSOverlay;
import com.evrivel.mobile.eossdk.EOSOverlayBrowser;
import com.evrivel.mobile.eossdk.EOSOverlayId;
import com.evrivel.mobile.eossdk.EOSOverlayJavascriptInterface;
import com.evrivel.mobile.eossdk.EOSSDK;
import com.evrivel.mobile.stubs.NativeLibrary;
import com.evrivel.mobile.stubs.RendererWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the host: an app whose Activity hands itself to the SDK, then the native library opening
 * an overlay, running a script in it, answering the page's bridge call and closing it. Run it with
 * mvn -q test -Dtest=OverlayExample
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayExample {

	/** The app's Activity. */
	public static class GameActivity extends Activity {
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Registers the activity before any overlay call, since a browser made by LoadURL is
			// built on the Activity handed over here.
			EOSSDK.Init(this);
		}
	}

	@Test
	public void run() throws Exception {
		// setup() runs onCreate, so Init has happened before the first overlay call below.
		Robolectric.buildActivity(GameActivity.class).setup();

		step("native library calls SetValidDomains({\"example.com\"})");
		// overlay.example.com lies under this domain, so the page loaded next counts as valid and
		// gets the bridge script and the queued script.
		EOSOverlay.SetValidDomains(new String[] {"example.com"});

		step("native library calls LoadURL(1, 2, \"https://overlay.example.com/store\", {\"session=demo\"}, \"EOSSDK/1.0\", null)");
		EOSOverlay.LoadURL(1, 2, "https://overlay.example.com/store", new String[] {"session=demo"}, "EOSSDK/1.0", null);
		// browser() idles the looper first, because the browser is only made when the posted load
		// runs.
		final RendererWebView webView = (RendererWebView) shadowOf(browser().webView);

		step("native library calls EvaluateJS(1, 2, 7, \"document.title\")");
		// Request id 7 labels the result the native library would get back for this script.
		EOSOverlay.EvaluateJS(1, 2, 7, "document.title");
		// Robolectric's web view runs no script, so no result comes back to the native library here.
		System.out.println("the web view runs: " + webView.Scripts.get(webView.Scripts.size() - 1).javascript());

		step("the page calls eosBridgeJs with {\"op\":\"buy\"}");
		// The interface is registered on the web view under the same name the bridge script calls.
		final EOSOverlayJavascriptInterface bridge = (EOSOverlayJavascriptInterface) webView.getJavascriptInterface("eosBridgeJs");
		bridge.ExecuteJavascriptFunction("{\"op\":\"buy\"}");
		final String received = NativeLibrary.Calls.get(NativeLibrary.Calls.size() - 1);
		// The stub records the call as text ending in ')', such as OnExecuteJavascriptFunction(1,
		// 2, {"callbackId":5,"arguments":{"op":"buy"}}). Cutting from the first '{' to just before
		// the last character leaves the JSON, and its callbackId is what the answer must carry.
		final long callbackId = new JSONObject(received.substring(received.indexOf('{'), received.length() - 1)).getLong("callbackId");

		step("native library calls InvokeJavascriptCallback(\"{\\\"bought\\\":true}\", " + callbackId + ", 1, true)");
		// The answer must carry the id the bridge handed out, because the script the web view then
		// runs settles the page's promise kept under that id.
		EOSOverlay.InvokeJavascriptCallback("{\"bought\":true}", callbackId, 1, true);
		System.out.println("the web view runs: " + webView.Scripts.get(webView.Scripts.size() - 1).javascript());

		step("native library calls EndWebview(1, 2, 0)");
		EOSOverlay.EndWebview(1, 2, 0);
		// A null step only idles, so the close's posted work and its output run before the test
		// ends.
		step(null);
	}

	/**
	 * Idles first so that any posted LoadURL has already made and registered the browser for (1,
	 * 2).
	 */
	private static EOSOverlayBrowser browser() {
		shadowOf(Looper.getMainLooper()).idle();
		return EOSOverlay.WidgetManager.FindBrowser(new EOSOverlayId(1, 2));
	}

	/** Lets the UI thread run what was posted (the native library prints what it received), then names the next call. */
	private static void step(final String next) {
		shadowOf(Looper.getMainLooper()).idle();
		if (next != null) {
			System.out.println(next);
		}
	}
}
