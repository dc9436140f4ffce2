/*
 * Reports the load progress of one overlay WebView. Page start, page finish and main-frame
 * failures go to EOSOverlay as status changes tagged with the overlay's instance and browser ids.
 * The delegate is told of page start, page finish and a lost render process. Every navigation
 * stays in the WebView, SSL errors abort the load, and each event is logged.
 */
package com.evrivel.mobile.eossdk;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
* This class is in charge of receiving status events from the webpage.
**/
class EOSOverlayWebViewClient
	extends WebViewClient
{
	public EOSOverlayWebViewClient(final EOSOverlayId InOverlayId, EOSOverlayWebViewClientDelegate InDelegate)
	{
		super();
		OverlayId = InOverlayId;
		delegate = InDelegate;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView InWebView, WebResourceRequest InRequest)
	{
		// False lets the WebView load every requested URL itself.
		return false;
	}

	@Override
	public void onLoadResource(WebView InWebView, String InUrl)
	{
		EOSLog.OverlayInternal.VeryVerbose(OverlayId + " EOSOverlayWebViewClient.onLoadResource, URL: " + EOSLog.Redact(InUrl));
		super.onLoadResource(InWebView, InUrl);
	}

	@Override
	public void onPageFinished(WebView InWebView, String InUrl)
	{
		EOSLog.OverlayInternal.Log(OverlayId + " EOSOverlayWebViewClient.onPageFinished, URL: " + EOSLog.Redact(InUrl));
		super.onPageFinished(InWebView, InUrl);

		// onPageFinished can arrive while the page is still loading: at progress 80 nothing is
		// reported, while at 100 both END_LOAD and the delegate fire.
		final int progress = InWebView.getProgress();
		// Only report the end of loading once the progress has reached 100%.
		if (progress >= 100)
		{
			EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, EOSOverlay.BrowserStatus.END_LOAD);
			delegate.onPageFinished();
		}
	}

	@Override
	public void onPageStarted(WebView InWebView, String InUrl, Bitmap InFavIcon)
	{
		EOSLog.OverlayInternal.Log(OverlayId + " EOSOverlayWebViewClient.onPageStarted, URL: " + EOSLog.Redact(InUrl));
		super.onPageStarted(InWebView, InUrl, InFavIcon);
		// The delegate hears of the start before BEGIN_LOAD is sent to EOSOverlay.
		delegate.onPageStarted(InUrl);
		EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId,  EOSOverlay.BrowserStatus.BEGIN_LOAD);
	}

	@Override
	public void onReceivedError(WebView InWebView, WebResourceRequest InWebResourceRequest, WebResourceError InWebResourceError)
	{
		EOSLog.Overlay.Warning(OverlayId + " EOSOverlayWebViewClient.onReceivedError, IsMainFrame: " + InWebResourceRequest.isForMainFrame() + ", Request URL: " + EOSLog.Redact(InWebResourceRequest.getUrl().toString()) + ", Error Code: " + EOSLog.RedactInt(InWebResourceError.getErrorCode()) + ", Error: " + EOSLog.Redact(InWebResourceError.getDescription().toString()));
		super.onReceivedError(InWebView, InWebResourceRequest, InWebResourceError);

		// Failures of subresources such as images or scripts are only logged; only a main-frame
		// failure sends LOAD_ERROR.
		if (InWebResourceRequest.isForMainFrame())
		{
			EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, EOSOverlay.BrowserStatus.LOAD_ERROR);
		}
	}

	@Override
	public void onReceivedHttpError(WebView InWebView, WebResourceRequest InWebResourceRequest, WebResourceResponse InWebResourceResponse)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSOverlayWebViewClient.onReceivedHttpError, IsMainFrame: " + InWebResourceRequest.isForMainFrame() + ", Request URL: " + EOSLog.Redact(InWebResourceRequest.getUrl().toString()) + ", Error Status Code: " + EOSLog.RedactInt(InWebResourceResponse.getStatusCode()) + ", Error: " + EOSLog.Redact(InWebResourceResponse.getReasonPhrase()));
		super.onReceivedHttpError(InWebView, InWebResourceRequest, InWebResourceResponse);

		// HTTP error statuses follow the same rule: an error response for a subresource is only
		// logged.
		if (InWebResourceRequest.isForMainFrame())
		{
			EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, EOSOverlay.BrowserStatus.LOAD_ERROR);
		}
	}

	@Override
	public void onReceivedSslError(WebView InWebView, SslErrorHandler InHandler, SslError InError)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSOverlayWebViewClient.onReceivedSslError, URL: " + EOSLog.Redact(InError.getUrl()) + ", Primary Error: " + EOSLog.RedactInt(InError.getPrimaryError()) + ", Error: " + EOSLog.Redact(InError.toString()));
		// Cancelling refuses the certificate, so the load stops instead of proceeding.
		InHandler.cancel();
	}

	@Override
	public boolean onRenderProcessGone(WebView InWebView, RenderProcessGoneDetail InDetail)
	{
		// When didCrash is false, the system ended the renderer, and this is logged as OOM.
		EOSLog.Overlay.Error(OverlayId + " EOSOverlayWebViewClient.onRenderProcessGone, Browser termination unexpected. Sending crashed status, Detail: " + EOSLog.Redact(InDetail.toString()) + ", " + (InDetail.didCrash() ? "Unexpected crash" : "OOM"));

		super.onRenderProcessGone(InWebView, InDetail);
		delegate.onRenderProcessGone();
		// Returning true tells the WebView that the app handled the loss, so the app process keeps
		// running; the dead WebView must not be used again.
		return true;
	}

	public final EOSOverlayId OverlayId;
	public final EOSOverlayWebViewClientDelegate delegate;
}
