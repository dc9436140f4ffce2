/*
 * Stand-in for the web view's renderer, which Robolectric does not have: a loaded URL runs the
 * page-load callbacks (started, progress 100, finished) on the main looper, as a page that loads
 * would, and the page takes each touch the web view hands it. No page is fetched and no script
 * runs: the scripts the web view is given are kept, in order, with the callbacks that take their
 * results.
 */
package com.evrivel.mobile.stubs;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@Implements(WebView.class)
public class RendererWebView extends ShadowWebView {

	@RealObject
	private WebView webView;

	private int progress = 0;

	public record Script(String javascript, ValueCallback<String> callback) {}

	public final List<Script> Scripts = new ArrayList<>();

	@Implementation
	@Override
	protected void loadUrl(final String url) {
		super.loadUrl(url);
		progress = 0;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (wasDestroyCalled()) {
				return;
			}
			final WebViewClient client = getWebViewClient();
			final WebChromeClient chrome = getWebChromeClient();
			if (client != null) {
				client.onPageStarted(webView, url, null);
			}
			progress = 100;
			if (chrome != null) {
				chrome.onProgressChanged(webView, progress);
			}
			if (client != null) {
				client.onPageFinished(webView, url);
			}
		});
	}

	@Implementation
	@Override
	protected void evaluateJavascript(final String script, final ValueCallback<String> callback) {
		super.evaluateJavascript(script, callback);
		// No callback is ever invoked here, unlike Android's WebView, which hands each callback
		// the script's result on the main thread; a test must call it itself from Scripts.
		Scripts.add(new Script(script, callback));
	}

	@Implementation(methodName = "onTouchEvent")
	protected boolean pageTakesTouch(final MotionEvent event) {
		return true;
	}

	@Implementation
	protected int getProgress() {
		return progress;
	}
}
