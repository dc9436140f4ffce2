/*
 * Owns one overlay web page and the views stacked around it: a background, the WebView, a loading
 * bar and a draggable close button, all added to the activity's root view. The constructor builds
 * this stack in z-order and queues an initial script. Native requests for loading, scripting and
 * display changes then arrive through EOSOverlay. Every script goes through an
 * EOSOverlayEvaluatorJS, which is deferred at each page start and forwarded only when the page
 * host is on the valid-domain list. EndWebview tears the stack down once and reports CLOSED or
 * CRASHED to native code.
 */
package com.evrivel.mobile.eossdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsCompat.Type;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class EOSOverlayBrowser implements EOSOverlayWebViewClientDelegate {
	
	@SuppressLint("SetJavaScriptEnabled")
    public EOSOverlayBrowser(final Activity activity, final EOSOverlayId overlayid, final String js, final EOSOverlayWebviewDisplaySettings displaySettings) {
		EOSLog.OverlayInternal.VeryVerbose(String.valueOf(overlayid) + " EOSOverlayBrowser() (Data)"
		+ ", JavaScript: " + EOSLog.Redact(js));
		
		OverlayId = overlayid;
		
		// Create background
		ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
		// The background is added before the WebView, and the loading bar and close button after
		// it, so the later views draw on top.
		background = new EOSOverlayBackground(activity, rootView);
		
		// Create new browser
		webView = new EOSOverlayWebView(activity, overlayid);
		
		// setting javascript object bridge
		webView.addJavascriptInterface(new EOSOverlayJavascriptInterface(overlayid), "eosBridgeJs");
		
		// add the EOSUserAgent
		final WebSettings Settings = webView.getSettings();
		final String DefaultUserAgent = Settings.getDefaultUserAgent(activity);
		final String UserAgentSuffix = " " + EOSSDK.EOSUserAgent;
		// The SDK user agent is appended after a space, so the platform's default string stays
		// intact in front.
		Settings.setUserAgentString(DefaultUserAgent + UserAgentSuffix);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		EOSOverlayWebChromeClient webChromeClient = new EOSOverlayWebChromeClient(activity, overlayid);
		webView.setWebChromeClient(webChromeClient);
		
		EOSOverlayWebViewClient webclient = new EOSOverlayWebViewClient(overlayid, this);
		webView.setWebViewClient(webclient);
		webView.setBackgroundColor(Color.TRANSPARENT); // prevent from blanking all the screen
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setOutlineProvider(null);
		// Starts invisible and ignores touches until SetVisibility is called with true.
		SetVisibility(webView, false); // hidden initially

		ViewGroup.LayoutParams rootViewLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.addView(webView, rootViewLayout);

		if (displaySettings != null && displaySettings.bUseSafeArea)
		{
			// Registered only when safe-area mode is requested; otherwise the WebView keeps its
			// full-screen MATCH_PARENT layout.
			ViewCompat.setOnApplyWindowInsetsListener(webView, new SafeAreaListener(this, activity));
		}

		webView.invalidate();

		evaluator = new EOSOverlayEvaluatorJS(this.webView, overlayid);
		// The initial script is handed to the evaluator before any page has started, with request
		// id 0 and no result wanted.
		evaluator.Get().EvaluateJS(0, false, js);

		// Create loading bar
		loadingBar = new EOSOverlayLoadingBar(activity, rootView);
		loadingBar.bringToFront();
		
		// A failure here is only logged; closeButton stays null, and EndWebview skips the null
		// button.
		try {
			closeButton = new EOSOverlayClosedButton(activity, rootView, this);
		}
		catch (final Exception e) {
			EOSLog.Overlay.Error(String.valueOf(OverlayId) + " EOSOverlayBrowser close button error " + e);
		}
	}

	/* Functions for webview interaction */
	
	public boolean EndWebview(final boolean bCrashed) {
		
		// A second call lands here, as does a call after the render process died, so CLOSED or
		// CRASHED is reported at most once per browser.
		if (webView == null) {
			EOSLog.Overlay.Warning(String.valueOf(OverlayId) + " EOSOverlayBrowser.EndWebview, WebView already removed");
			return false;
		}
		
		// Remove loading bar
		if (loadingBar != null) {
			loadingBar.destroy();
			loadingBar = null;
		}
		
		// Remove close button
		if (closeButton != null) {
			closeButton.destroy();
			closeButton = null;
		}
		
		// Remove background
		if (background != null) {
			background.destroy();
			background = null;
		}
		
		// Remove webview
		webView.destroy();
		webView = null;

		EOSLog.Overlay.Log(String.valueOf(OverlayId) + " EOSOverlayBrowser.EndWebview, bCrashed:" + bCrashed);

		// Sent only after every view has been removed, so native code sees the status once the
		// overlay is off screen.
		EOSOverlay.OnBrowserStatusChange(OverlayId.InstanceId, OverlayId.BrowserId, 
			bCrashed ? EOSOverlay.BrowserStatus.CRASHED : EOSOverlay.BrowserStatus.CLOSED);
		
		return true;
	}
	
	public boolean EvaluateJS(final long RequestId, final boolean bWantsResult, final String jsIn) {
		
		EOSLog.OverlayInternal.VeryVerbose(String.valueOf(OverlayId) + " EOSOverlayBrowser.EvaluateJS"
		+ ", RequestId: " + RequestId 
		+ ", bWantsResult: " + bWantsResult
		+ ", ReadyToEvaluateJavascript: " + evaluator.IsForwarded()
		+ ", Javascript: " + EOSLog.Redact(jsIn));
		
		if (webView == null) {
			EOSLog.Overlay.Warning(String.valueOf(OverlayId) + " EOSOverlayBrowser.EvaluateJS" 
			+ ", No Browser"
			+ ", RequestId: " + RequestId 
			+ ", bWantsResult: " + bWantsResult);
			return false;
		}
		// Returns false only when no WebView exists; otherwise it returns the evaluator's result.
		return evaluator.Get().EvaluateJS(RequestId, bWantsResult, jsIn);
	}
	
	//Using WebView density
	public float GetDPIScale() {
		
		if (webView == null) {
			EOSLog.Overlay.Error("Failed to get DPI scale");
			// NaN tells callers the WebView is missing, rather than returning a plausible-looking
			// scale.
			return Float.NaN;
		}
		return webView.GetDensity();
	}

	public EOSOverlayWebviewDisplaySettings GetDisplaySettings() {
		// Never null unless SetDisplaySettings was given null, because the field starts with a
		// default settings object.
		return displaySettings.get();	
	}

	
	public boolean InvokeJavascriptCallback(final String argumentsString, final long callbackId, final boolean bIsSuccess) {
		
		EOSLog.OverlayInternal.VeryVerbose(String.valueOf(OverlayId) + " EOSOverlayBrowser.InvokeJavascriptCallback"
		+ ", CallbackId: " +  callbackId
		+ ", IsSuccess: " + bIsSuccess
		+ ", ArgumentsString: " + EOSLog.Redact(argumentsString));
		
		if (webView == null) {
			EOSLog.Overlay.Warning(String.valueOf(OverlayId) + " EOSOverlayBrowser.InvokeJavascriptCallback (No WebView)"
			+ ", CallbackId: " +  callbackId);
			return false;
		}
		try { 
			JSONObject json = new JSONObject();
			json.put("callbackId", callbackId);
			json.put("isSuccess", bIsSuccess);
			// Splice the arguments into the JSON object before its closing brace.
			StringBuilder Json_eosDetailCall = new StringBuilder();
				Json_eosDetailCall.append("window.__eos_detail__.resolveBridgePromise( ");
				Json_eosDetailCall.append(json);
				// Example: callbackId 5, bIsSuccess true and argumentsString [1,2] build
				// window.__eos_detail__.resolveBridgePromise(
				// {"callbackId":5,"isSuccess":true,"arguments":[1,2]}). argumentsString is
				// inserted unescaped, so it must already be a JSON value.
				Json_eosDetailCall.deleteCharAt(Json_eosDetailCall.length() - 1);
				Json_eosDetailCall.append(",\"arguments\":")
				.append(argumentsString)
				.append("}")
				.append(")");

			// No result is expected here, so -1 is used as RequestId.
			final long RequestId = -1;
			return evaluator.Get().EvaluateJS(RequestId, false, Json_eosDetailCall.toString());
		}
		catch (JSONException e) {
			EOSLog.Overlay.Error(String.valueOf(OverlayId) + " EOSOverlayBrowser.InvokeJavascriptCallback, JSONObject error: " + EOSLog.Redact(e.toString()));
			e.printStackTrace();
		} 
		return false;
	}
	
	 // load the URL
	public void LoadURL(final String URLStr, final String[] Cookies, final EOSOverlayWebviewDisplaySettings displaySettings) {
		
		EOSLog.Overlay.Log(String.valueOf(OverlayId) + " EOSOverlayBrowser.LoadURL");
		EOSLog.OverlayInternal.VeryVerbose(String.valueOf(OverlayId) + " EOSOverlayBrowser.LoadURL (Data)"
		+ ", URL: " + EOSLog.Redact(URLStr)
		+ ", Cookies: " + EOSLog.Redact(Arrays.toString(Cookies)));
		
		// clear all existing cookies before loading the page.
		EOSCookies.RemoveAllCookies(new LoadUrlCallback(this, URLStr, Cookies, displaySettings));
	}

	public void SetDisplaySettings(final EOSOverlayWebviewDisplaySettings displaySettings)
	{
		EOSLog.OverlayInternal.VeryVerbose(String.valueOf(OverlayId) + " EOSOverlayBrowser.SetDisplaySettings: " + displaySettings);
		// Stored first, so SafeAreaListener reads the new values on its next inset pass even
		// before the UI-thread task runs.
		this.displaySettings.set(displaySettings);
		
		{
			FutureTask<?> task = new FutureTask<>(new SetDisplaySettingsCallable(this, displaySettings));
			// runOnUiThread runs the task at once when already on the UI thread and posts it
			// otherwise; nothing waits on the FutureTask's result.
			EOSSDK.GetActivity().runOnUiThread(task);
		}
		
	}
	public void SetVisibility(final View webview, final boolean visibility) {
		
		EOSLog.OverlayInternal.VeryVerbose(String.valueOf(OverlayId) + " EOSOverlayBrowser.SetVisibility:" + visibility);
		
		if (visibility) {
			webview.setVisibility(View.VISIBLE);
			webview.setClickable(true);
			webview.setFocusable(true);
			webview.setEnabled(true);
			webview.setFocusableInTouchMode(true);
		} 
		else {
			// INVISIBLE keeps the view's layout space, and turning off clicks and focus stops the
			// hidden WebView from taking touches meant for the views beneath it.
			webview.setVisibility(View.INVISIBLE);
			webview.setClickable(false);
			webview.setFocusable(false);
			webview.setEnabled(false);
			webview.setFocusableInTouchMode(false);
		}
	}

	public EOSOverlayBackground background = null;
	public EOSOverlayWebView webView = null;
	public EOSOverlayLoadingBar loadingBar = null;
	public EOSOverlayClosedButton closeButton = null;
	public final EOSOverlayEvaluatorJS evaluator;
	public final EOSOverlayId OverlayId;
	/**
	 * Shared between callers of SetDisplaySettings and the inset listener, hence the
	 * AtomicReference.
	 */
	public final AtomicReference<EOSOverlayWebviewDisplaySettings> displaySettings = new AtomicReference<>(new EOSOverlayWebviewDisplaySettings());
	public boolean isClosing = false;


	@Override
	public void onPageStarted(final String url){
	// Only forward JavaScript evaluation to pages on a valid domain.
		
		evaluator.Defer();
		String host = Uri.parse(url).getHost();
		if (host != null) {
			boolean bMatchFound = false;
			for (String domain : EOSOverlay.GetValidDomains()) {
				// This is a suffix match: host "store.example.com" passes with domain
				// "example.com". Empty entries are skipped because every host ends with "".
				if (domain.isEmpty() == false && host.endsWith(domain)) {
					evaluator.Forward();
					bMatchFound = true;
					break;
				}
			}
			if (bMatchFound == false) {
				EOSLog.Overlay.Warning("Skipping JS Evaluation for domain: " + host);
			}
		}
		else {
			EOSLog.Overlay.Warning("Unable to parse host from URL: " + url);
			// Returns before EvaluatePending, leaving queued scripts untouched for this page.
			return;
		}
		// Runs for matching and non-matching hosts alike; the Forward or Defer state set above
		// decides what the evaluator does with its queue.
		evaluator.Get().EvaluatePending();
	}

	
	@Override
	public void onPageFinished(){
		if (loadingBar != null) {
			loadingBar.hideLoadingBar();
		}
	}
	
	@Override
	public void onRenderProcessGone() {
		//kill any ongoing web browser session
		EndWebview(true);
	}
	
	/**
	 * Fits the WebView into the window's visible frame by turning that frame into margins. When a
	 * backdrop is used, the frame is first shrunk by BackdropHeightOffsetPercent at the top and at
	 * the bottom.
	 */
	private static class SafeAreaListener implements androidx.core.view.OnApplyWindowInsetsListener
	{
		private final EOSOverlayBrowser browser;
		private final Activity activity;

		private SafeAreaListener(final EOSOverlayBrowser browser, final Activity activity)
		{
			this.browser = browser;
			this.activity = activity;
		}

		@Override
		public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets)
		{
			EOSOverlayWebviewDisplaySettings webDisplaySettings = browser.GetDisplaySettings();
			if (webDisplaySettings != null)
			{
				Rect safeArea = new Rect();
				v.getWindowVisibleDisplayFrame(safeArea);

				if (webDisplaySettings.bUseBackdropSize > 0)
				{
					int baseSafeAreaTop = safeArea.top;

					// Example: a visible frame with top 0, bottom 2000 and percent 0.1 gives top
					// 200. After the bottom check the height is 1800, so 180 is taken off and
					// bottom becomes 1820. A negative percent that would push top below 0 is
					// clamped to 0.
					int updatedSafeAreaTop = (safeArea.top + (int) (webDisplaySettings.BackdropHeightOffsetPercent * safeArea.height()));
					if (updatedSafeAreaTop < 0)
					{
						updatedSafeAreaTop = 0;
					}
					safeArea.top = updatedSafeAreaTop;

					int inset = 0;
					if (insets.isVisible(Type.navigationBars()))
					{
						inset = insets.getInsets(Type.navigationBars()).bottom;
					}
					else if (insets.isVisible(Type.statusBars()))
					{
						inset = insets.getInsets(Type.statusBars()).top;
					}
					else if(insets.isVisible(Type.displayCutout()))
					{
						inset = insets.getInsets(Type.displayCutout()).top;
					}

					// Keeps bottom at least the original top plus the navigation-bar bottom inset
					// plus the first visible bar inset chosen above. This happens before the
					// bottom offset is subtracted.
					if (safeArea.bottom < baseSafeAreaTop + insets.getInsets(Type.navigationBars()).bottom + inset)
					{
						safeArea.bottom = baseSafeAreaTop + insets.getInsets(Type.navigationBars()).bottom + inset;
					}

					safeArea.bottom -= (int) (webDisplaySettings.BackdropHeightOffsetPercent * safeArea.height());
				}

				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				layoutParams.leftMargin = safeArea.left;
				layoutParams.topMargin = safeArea.top;
				// Right and bottom margins are the distances from the frame's edges to the root
				// view's edges.
				layoutParams.rightMargin = v.getRootView().getWidth() - safeArea.right;
				layoutParams.bottomMargin = v.getRootView().getHeight() - safeArea.bottom;

				activity.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							v.setLayoutParams(layoutParams);
						}
					});
			}
			
			// The insets are returned unchanged, not consumed.
			return insets;
		}
	}
}
