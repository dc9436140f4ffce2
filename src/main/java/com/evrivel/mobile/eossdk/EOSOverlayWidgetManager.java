package com.evrivel.mobile.eossdk;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("unused")
/**
* The EOSOverlayWidgetManager handles the EOSOverlayBrowser instances and runs browser actions on the UI thread.
* Local caching is done for the EOSOverlayBrowser.
**/
public final class EOSOverlayWidgetManager
{
	/**
	 * Begins loading web view from given URL.
	 *
	 * @param InOverlayId used to uniquely identify the browser from which this method was invoked
	 * @param InURL the URL to invoke
	 * @param InCookies cookies to set for the URL
	 * @param InUserAgentAddition additional string for the user agent
	 * @param InDisplaySettings the settings about the window visuals
	 **/
	public void LoadURL(EOSOverlayId InOverlayId, final String InURL, final String[] InCookies, final String InUserAgentAddition, EOSOverlayWebviewDisplaySettings InDisplaySettings )
	{
		// A null value is replaced by defaults here, so the UI task always receives settings.
		if(InDisplaySettings  == null)
		{
			EOSLog.Overlay.Warning(InOverlayId + " EOSOverlayWidgetManager.LoadURL: no DisplaySettings, creating default ones instead");
			InDisplaySettings = new EOSOverlayWebviewDisplaySettings();
		}

		// Runs on the UI thread and is never awaited. LoadURL returns before loading starts, and
		// an exception in the task stays inside the FutureTask instead of reaching the caller.
		final FutureTask<Void> loadURLOnUIThread = new FutureTask<>(new LoadURLTask(this, InOverlayId, InURL, InUserAgentAddition, InDisplaySettings, InCookies));
		EOSSDK.GetActivity().runOnUiThread(loadURLOnUIThread);

	}


	/**
	 * Returns density of current display.
	 *
	 * @param InOverlayId used to uniquely identify the browser from which this method was invoked
	 * @return pixel density
	 **/
	public float GetDPIScale(final EOSOverlayId InOverlayId)
	{
		// NaN signals an unknown browser. Callers must test it with Float.isNaN, because NaN never
		// equals itself.
		float DPIScale = Float.NaN;

		final EOSOverlayBrowser browser = FindBrowser(InOverlayId);
		if(null != browser)
		{
			DPIScale = browser.GetDPIScale();
		}
		else
		{
			EOSLog.Overlay.Error("Failed to get DPI scale for " + InOverlayId);
		}
		return DPIScale;
	}

	/**
	 * Executes JS String on webpage via WebView.
	 *
	 * @param InOverlayId used to uniquely identify the browser from which this method was invoked
	 * @param InCallbackId id of the callback for the result
	 * @param InJSString javascript string to be executed by webpage
	 **/
	public void EvaluateJS(final EOSOverlayId InOverlayId, final long InCallbackId, final String InJSString)
	{
		final FutureTask<Void> evaluateJSOnUIThread = new FutureTask<>(new EvaluateJSTask(this, InOverlayId, InCallbackId, InJSString));
		EOSSDK.GetActivity().runOnUiThread(evaluateJSOnUIThread);
	}

	/**
	 * Ends the browser's web view on the UI thread.
	 *
	 * @param InOverlayId used to uniquely identify the browser from which this method was invoked
	 * @param InReason the reason the native library gives for ending the web view
	 **/
	public void EndWebview(final EOSOverlayId InOverlayId, final long InReason)
	{
		// Like the other posted tasks, this returns before the browser has ended.
		final FutureTask<Void> endWebViewOnUIThread = new FutureTask<>(new OverlayBrowserTask(this, InOverlayId));
		EOSSDK.GetActivity().runOnUiThread(endWebViewOnUIThread);
	}

	/**
	 * Gives new id unique to the Java side. If a call to GetNextJavascriptCallbackId is made again, a new unique id is forwarded
	 *
	 * @return Id generated. This can be used to store the entity in ExecuteJavascriptFunction and accessed later in InvokeJavascriptCallback
	 **/
	public long GetNextJavascriptCallbackId()
	{
		// Starts at 0 and is atomic, so concurrent callers get distinct ids. After Long.MAX_VALUE
		// it wraps to Long.MIN_VALUE.
		return callbackIdCounter.getAndIncrement();
	}

	/**
	 * Sets the display settings.
	 *
	 * @param InOverlayId used to uniquely identify the browser from which this method was invoked
	 * @param InDisplaySettings the settings about the window visuals
	 */
	public boolean SetDisplaySettings(final EOSOverlayId InOverlayId, EOSOverlayWebviewDisplaySettings InDisplaySettings)
	{
		if(InDisplaySettings  == null)
		{
			EOSLog.Overlay.Warning(InOverlayId + " EOSOverlayWidgetManager.SetDisplaySettings: no DisplaySettings, creating default ones instead");
			InDisplaySettings = new EOSOverlayWebviewDisplaySettings();
		}

		final EOSOverlayBrowser browser = FindBrowser(InOverlayId);
		if(browser == null)
		{
			EOSLog.Overlay.Warning(InOverlayId + " EOSOverlayWidgetManager.SetDisplaySettings, No such browser can be found");
			return false;
		}

		// Unlike LoadURL, this runs on the calling thread rather than being posted to the UI
		// thread.
		browser.SetDisplaySettings(InDisplaySettings);
		return true;
	}

	/**
	 * Gets the display settings.
	 *
	 * @param InOverlayId used to uniquely identify the browser from which this method was invoked
	 */
	public EOSOverlayWebviewDisplaySettings GetDisplaySettings(final EOSOverlayId InOverlayId)
	{

		final EOSOverlayBrowser browser = FindBrowser(InOverlayId);
		if(browser == null)
		{
			EOSLog.Overlay.Warning(InOverlayId + " EOSOverlayWidgetManager.GetDisplaySettings, No such browser can be found");
			return null;
		}

		// Null means no browser is registered under this id.
		return browser.GetDisplaySettings();
	}

	/**
	 * Invokes a callback with the given id and result on the UI thread.
	 *
	 * @param InInstanceId the instance of the browser from which this method was invoked
	 * @param InCallbackId generated id to keep track of the entity executed before InvokeJavascriptCallback was called
	 * @param InResult javascript string to return
	 * @param InbIsSuccess whether the page's promise is resolved rather than rejected
	 *
	 **/
	public void InvokeJavascriptCallback(final String InResult, final long InCallbackId, final long InInstanceId, final boolean InbIsSuccess)
	{
		final FutureTask<Void> InvokeCallbackOnUIThread = new FutureTask<>(new InvokeJavascriptCallbackTask(this, InInstanceId, InCallbackId, InResult, InbIsSuccess));
		EOSSDK.GetActivity().runOnUiThread(InvokeCallbackOnUIThread);
	}

	/**
	 * Stores OverlayId for use later. ID is primarily for accessing proper browser when processing results from
	 * the webpage, such as from invoking a callback.
	 *
	 * @param InOverlayId used to uniquely identify the browser from which this method was invoked
	 * @param InCallbackId generated id to keep track of the entity executed before InvokeJavascriptCallback was called
	 * @return true if the id was stored, false otherwise.
	 */
	public boolean StoreOverlayIdForCallback(final EOSOverlayId InOverlayId, final long InCallbackId)
	{
		// An existing mapping is kept. A duplicate callback id returns false and does not
		// overwrite the stored overlay id.
		return callbackOverlayIds.putIfAbsent(InCallbackId, InOverlayId) == null;
	}

	/**
	 * Retrieves the overlay ID from the lookup map.
	 * The entry is invalidated upon retrieval.
	 *
	 * @param InCallbackId generated id to keep track of the entity executed before InvokeJavascriptCallback was called
	 * @return the overlay ID for the specified valid callback ID or null if no such callback ID was found
	 */
	public EOSOverlayId RetrieveOverlayIdForCallback(final long InCallbackId)
	{
		// One-shot lookup. The entry is removed, so a second call with the same id returns null.
		return callbackOverlayIds.remove(InCallbackId);
	}

	/**
	 * Finds the browser in cache.
	 * @param InOverlayId used to uniquely identify the browser from which this method was invoked
	 * @return the cached browser or null if none is found
	 **/
	public EOSOverlayBrowser FindBrowser(final EOSOverlayId InOverlayId)
	{
		return browsers.get(InOverlayId);
	}

	/**
	 * Caches the browser passed as a parameter.
	 * @param InBrowser browser created which is to be cached.
	 * @param InOverlayId used to uniquely identify the browser from which this method was invoked
	 * @return true if browser is cached for the first! time
	 **/
	public boolean RegisterBrowser(final EOSOverlayBrowser InBrowser, final EOSOverlayId InOverlayId)
	{
		// The first registration wins. A later browser with the same id is not cached and gets
		// false.
		return browsers.putIfAbsent(InOverlayId, InBrowser) == null;
	}

	/**
	 * Removes the browser passed as a parameter from cache.
	 * @param InBrowser browser to remove from cache.
	 * @return true if the browser was cached
	 **/
	public boolean UnregisterBrowser(final EOSOverlayBrowser InBrowser)
	{
		// Removes InBrowser only; another browser cached under the same id stays.
		return browsers.remove(InBrowser.OverlayId, InBrowser);
	}

	/**
	 * Stores the overlay ID for the callback and passes the javascript function to EOSOverlay.
	 *
	 * @param InOverlayId used to uniquely identify the browser from which this method was invoked
	 * @param InCallbackId generated id to keep track of the entity executed before InvokeJavascriptCallback was called
	 * @param InJavascript javascript string to evaluate
	 **/
	public void OnExecuteJavascriptFunction(final EOSOverlayId InOverlayId, final long InCallbackId, final String InJavascript)
	{
		// The id must be stored before the native call, so the later result can find its browser.
		// On a duplicate callback id, the call is logged with a stack trace and not forwarded.
		if(!this.StoreOverlayIdForCallback(InOverlayId, InCallbackId))
		{
			EOSLog.Overlay.Error(InOverlayId + " EOSOverlayWidgetManager.OnExecuteJavascriptFunction, StoreOverlayIdForCallback failed, CallbackId: " + InCallbackId + ", \n" + Log.getStackTraceString(new Exception()));
			return;
		}
		EOSOverlay.OnExecuteJavascriptFunction(InOverlayId.InstanceId, InOverlayId.BrowserId, InJavascript);
	}

	/* class attributes */
	public final ConcurrentHashMap<EOSOverlayId, EOSOverlayBrowser> browsers = new ConcurrentHashMap<>();

	public final AtomicLong callbackIdCounter = new AtomicLong();

	public final ConcurrentHashMap<Long, EOSOverlayId> callbackOverlayIds = new ConcurrentHashMap<>();
}
