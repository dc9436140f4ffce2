/*
 * Callbacks from the web view client to the owning browser: page start with its URL, page finish,
 * and loss of the render process.
 */
package com.evrivel.mobile.eossdk;

/**
 * What EOSOverlayWebViewClient tells the browser that owns the web view.
 */
public interface EOSOverlayWebViewClientDelegate {
	void onPageStarted(String url);

	void onPageFinished();

	void onRenderProcessGone();
}
