/*
 * Handles page-level events for one overlay WebView. Console output goes to the SDK log by level,
 * and pop-up windows are captured so their links open in an external browser. Dialogs, file
 * choosers, geolocation and permission requests are logged as errors and then either refused or
 * left to the WebView's defaults. Every log line is prefixed with the overlay id given to the
 * constructor, and the activity is used to start the external browser.
 */
package com.evrivel.mobile.eossdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.PersistableBundle;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
* The WebChromeClient is called on events triggered by the WebView.
**/
public final class EOSOverlayWebChromeClient
	extends WebChromeClient
{
	public EOSOverlayWebChromeClient(final Activity activity, final EOSOverlayId InOverlayId)
	{
		OverlayId = InOverlayId;
		this.activity = activity;
	}

	@Override
	public void onGeolocationPermissionsHidePrompt()
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onGeolocationPermissionsHidePrompt");
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String InOrigin, GeolocationPermissions.Callback InCallback)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onGeolocationPermissionsShowPrompt");
	}

	@Override
	public boolean onJsAlert(WebView InWebView, String InUrl, String InMessage, JsResult InResult)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onJsAlert");
		// Returning false leaves the dialog to the WebView's default handling; the other onJs
		// callbacks and the file chooser below do the same.
		return false;
	}

	@Override
	public boolean onJsBeforeUnload(WebView InWebView, String InUrl, String InMessage, JsResult InResult)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onJsBeforeUnload");
		return false;
	}

	@Override
	public boolean onJsConfirm(WebView InWebView, String InUrl, String InMessage, JsResult InResult)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onJsConfirm");
		return false;
	}

	@Override
	public boolean onJsPrompt(WebView InWebView, String InUrl, String InMessage, String InDefaultValue, JsPromptResult InResult)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onJsPrompt");
		return false;
	}

	@Override
	public void onPermissionRequest(PermissionRequest InRequest)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onPermissionRequest");
		// Deny all permissions
		InRequest.deny();
	}

	@Override
	public void onPermissionRequestCanceled(PermissionRequest InRequest)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onPermissionRequestCanceled");
	}

	@Override
	public void onProgressChanged(WebView InWebView, int InProgress)
	{
		EOSLog.OverlayInternal.VeryVerbose(OverlayId + " EOSWebChromeClient onProgressChanged: " + InProgress + "%");
	}

	@Override
	public boolean onShowFileChooser(WebView InWebView, ValueCallback<Uri[]> InFilePathCallback, FileChooserParams InFileChooserParams)
	{
		EOSLog.Overlay.Error(OverlayId + " EOSWebChromeClient unexpected onShowFileChooser");
		return false;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage InConsoleMessage)
	{
		final String message = OverlayId + " EOSWebChromeClient, [console] "
			+ EOSLog.Redact(InConsoleMessage.message())
			+ " at " + InConsoleMessage.lineNumber()
			+ ": " + InConsoleMessage.sourceId();
		// DEBUG goes to Verbose, ERROR to Error, LOG and TIP to Log, and WARNING to Warning; any
		// other level is dropped.
		switch (InConsoleMessage.messageLevel())
		{
		case DEBUG:
			EOSLog.OverlayInternal.Verbose(message);
			break;
		case ERROR:
			EOSLog.OverlayInternal.Error(message);
			break;
		case LOG:
		case TIP:
			EOSLog.OverlayInternal.Log(message);
			break;
		case WARNING:
			EOSLog.OverlayInternal.Warning(message);
			break;
		default:
			break;
		}
		// Returning true marks the message as handled, so the WebView does not print it to its own
		// log as well.
		return true;
	}

	/**
	 * Toast for the last link copied to the clipboard, kept so that a newer link can cancel it
	 * instead of queueing behind it.
	 */
	public Toast lastToast = null;

	@Override
	public boolean onCreateWindow(WebView InWebView, boolean InbIsDialog, boolean InbIsUserGesture, Message InResultMessage)
	{
		// Create a new webview to capture link
		WebView wv = new WebView(InWebView.getContext());
		// The pop-up view gets its own client, which intercepts navigation in the pop-up, hands
		// the URL to an external browsable activity, and then destroys the view.
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView InWebView, WebResourceRequest InRequest)
			{
				try
				{
					// Link will be redirected to browser for termination
					Intent intent = new Intent()
						.setAction("android.intent.action.VIEW")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
						.addCategory("android.intent.category.BROWSABLE")
						.setData(InRequest.getUrl());

					activity.startActivity(intent);
				}
				catch (Exception e)
				{
					// No activity could take the URL, so it is copied to the clipboard as plain
					// text and, on older systems, also shown in a toast.
					EOSLog.Eos.Error("Unable to find activity for launching URL. " + e.getMessage());
					String url = InRequest.getUrl().toString();

					ClipboardManager clipboard = (ClipboardManager) InWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

					if (clipboard != null)
					{
						final String orgLabel = "epic_url";

						ClipData clip = ClipData.newPlainText(orgLabel, url);

						final boolean bIsSensitive = false;

						PersistableBundle extra = new PersistableBundle();
						// ClipDescription.EXTRA_IS_SENSITIVE exists only from API 33, so older
						// versions put the same key as a literal string; false keeps the URL
						// visible in clipboard previews.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
						{
							extra.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, bIsSensitive);
						}
						else
						{
							extra.putBoolean("android.content.extra.IS_SENSITIVE", bIsSensitive);
						}
						clip.getDescription().setExtras(extra);

						clipboard.setPrimaryClip(clip);
					}

					// The toast appears only up to API 32, because from API 33 the system shows
					// its own notice when the clipboard changes.
					if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2)
					{
						if (lastToast != null)
						{
							lastToast.cancel();
							lastToast = null;
						}
						lastToast = Toast.makeText(InWebView.getContext(), url, Toast.LENGTH_LONG);
						lastToast.show();
					}
					return false;
				}
				finally
				{
					// InWebView here is the pop-up view handed to this client, not the overlay.
					// The finally block destroys it after both success and failure, and it still
					// runs before the false return in the catch completes.
					InWebView.destroy();
				}

				// Reached only when the external activity started; true cancels loading the URL in
				// the pop-up.
				return true;
			}
		});

		// The pop-up is handed back through the transport in the result message, and sending the
		// message completes window creation.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) InResultMessage.obj;
		transport.setWebView(wv);
		InResultMessage.sendToTarget();

		// Return true to indicate a new window is created
		return true;
	}

	public final EOSOverlayId OverlayId;
	public final Activity activity;
}
