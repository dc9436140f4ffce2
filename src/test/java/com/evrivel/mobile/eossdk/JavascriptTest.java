/*
 * Tests the script paths between the native library and the page: the valid-domain list, scripts
 * held until a valid page has started, and results reported back by request id. It also checks
 * that bridge calls are answered once through their callback id. Each test drives EOSOverlay's
 * static entry points and idles the main looper to run the posted work. It then reads the scripts
 * the shadow web view recorded and the calls the native stub logged.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrivel.mobile.stubs.NativeLibrary;
import com.evrivel.mobile.stubs.RendererWebView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JavascriptTest extends OverlayHost {

	/**
	 * Returns the recorded scripts as text, in the order the web view was asked to run them.
	 */
	private static List<String> scripts(final EOSOverlayBrowser browser) {
		return renderer(browser).Scripts.stream().map(RendererWebView.Script::javascript).collect(Collectors.toList());
	}

	/**
	 * The stub records each native call as formatted text; this takes the newest.
	 */
	private static String lastCall() {
		return NativeLibrary.Calls.get(NativeLibrary.Calls.size() - 1);
	}

	// Job 6
	@Test
	public void validDomainsAreKeptAsSet() {
		EOSOverlay.SetValidDomains(new String[] {"example.com", "example.org"});
		// The domains are kept in the order given.
		assertEquals(List.of("example.com", "example.org"), EOSOverlay.GetValidDomains());

		// Null clears the list rather than failing.
		EOSOverlay.SetValidDomains(null);
		assertTrue(EOSOverlay.GetValidDomains().isEmpty());
	}

	// Job 7
	@Test
	public void aScriptWaitsForTheStartOfAValidPageAndItsResultReachesTheNativeLibrary() {
		EOSOverlay.SetValidDomains(new String[] {"example.com"});
		EOSOverlay.LoadURL(1, 2, "https://overlay.example.com/p", null, "EOSSDK/1.0", null);
		EOSOverlay.EvaluateJS(1, 2, 7, "1+1");
		final EOSOverlayBrowser browser = browser(1, 2);
		// Nothing has run yet, because the load and the script were only posted and the script
		// waits for the page.
		assertTrue(scripts(browser).isEmpty());

		idle();
		// On a valid page the bridge script runs first, then the queued script.
		assertEquals(List.of(EOSOverlayJavascriptInterface.BridgeScript, "1+1"), scripts(browser));

		// The bridge script's result is not wanted, so its "null" produces no native call. The
		// queued script's "2" is reported under request 7.
		renderer(browser).Scripts.get(0).callback().onReceiveValue("null");
		renderer(browser).Scripts.get(1).callback().onReceiveValue("2");
		assertEquals("OnEvaluateJavascriptResult(1, 2, 7, 2)", lastCall());
		// Exactly one result reached the native library.
		assertEquals(1, NativeLibrary.Calls.stream().filter(call -> call.startsWith("OnEvaluateJavascriptResult")).count());

		EOSOverlay.EvaluateJS(1, 2, 8, "3");
		idle();
		// Once the page is ready, a new script runs as soon as its posted task does, without
		// waiting for another page start.
		assertEquals("3", renderer(browser).getLastEvaluatedJavascript());
	}

	@Test
	public void noScriptRunsOnAPageOutsideTheValidDomainsUntilAValidOneStarts() {
		EOSOverlay.SetValidDomains(new String[] {"example.com"});
		// This host is not under example.com, while overlay.example.com in the previous test
		// counts as under it.
		EOSOverlay.LoadURL(1, 2, "https://elsewhere.test/p", null, "EOSSDK/1.0", null);
		EOSOverlay.EvaluateJS(1, 2, 7, "1+1");
		idle();
		final EOSOverlayBrowser browser = browser(1, 2);
		assertTrue(scripts(browser).isEmpty());
		// The script is logged as skipped but is not dropped; it stays queued.
		assertTrue(ShadowLog.getLogsForTag("EOSSDK").stream().anyMatch(log -> log.msg.contains("Skipping JS Evaluation")));

		EOSOverlay.LoadURL(1, 2, "https://overlay.example.com/p", null, "EOSSDK/1.0", null);
		idle();
		// Loading a valid page in the same browser runs the bridge script and then the script held
		// since the invalid page.
		assertEquals(List.of(EOSOverlayJavascriptInterface.BridgeScript, "1+1"), scripts(browser));
	}

	@Test
	public void aScriptForAnUnknownBrowserIsAWarning() {
		// Browser 9 was never loaded.
		EOSOverlay.EvaluateJS(1, 9, 7, "1+1");
		idle();

		assertTrue(NativeLibrary.Calls.isEmpty());
		// The overlay id prints as [I:instance B:browser] at the start of the warning.
		assertTrue(ShadowLog.getLogsForTag("EOSSDK").stream().anyMatch(log -> log.msg.contains("[I:1 B:9] EvaluateJSTask")));
	}

	// Job 8
	@Test
	public void thePagesBridgeCallIsAnsweredThroughItsCallbackIdOnce() throws Exception {
		EOSOverlay.SetValidDomains(new String[] {"example.com"});
		EOSOverlay.LoadURL(1, 2, "https://overlay.example.com/p", null, "EOSSDK/1.0", null);
		idle();
		final EOSOverlayBrowser browser = browser(1, 2);
		// The page reaches the SDK only through this name.
		final EOSOverlayJavascriptInterface bridge = (EOSOverlayJavascriptInterface) renderer(browser).getJavascriptInterface("eosBridgeJs");

		final long callbackId = bridge.ExecuteJavascriptFunction("{\"op\":\"x\"}");
		// The page's JSON is wrapped unchanged, together with the id the call returned.
		assertEquals("OnExecuteJavascriptFunction(1, 2, {\"callbackId\":" + callbackId + ",\"arguments\":{\"op\":\"x\"}})", lastCall());

		EOSOverlay.InvokeJavascriptCallback("{\"ok\":1}", callbackId, 1, true);
		idle();
		// The answer is sent as one object holding the id, the success flag and the native JSON,
		// and is passed to the bridge script's resolveBridgePromise.
		assertEquals("window.__eos_detail__.resolveBridgePromise( {\"callbackId\":" + callbackId + ",\"isSuccess\":true,\"arguments\":{\"ok\":1}})",
			renderer(browser).getLastEvaluatedJavascript());

		final int evaluated = renderer(browser).Scripts.size();
		EOSOverlay.InvokeJavascriptCallback("{\"ok\":1}", callbackId, 1, true);
		idle();
		// The second answer runs nothing, because the first answer used up the id.
		assertEquals(evaluated, renderer(browser).Scripts.size());
		// With the id unknown, the error names only the instance, with B:? in place of the
		// browser.
		assertTrue(ShadowLog.getLogsForTag("EOSSDK").stream().anyMatch(log -> log.msg.contains("[I:1 B:?]")));
	}
}
