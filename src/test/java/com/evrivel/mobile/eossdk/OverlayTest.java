/*
 * Covers an overlay's life in the view tree. This includes loading with cookies and a user agent,
 * reusing or making browsers by id, and closing by the native library, a dead renderer or the
 * close button. It also covers load errors, the close button's drag and margins, display settings
 * with hit boxes and safe area, the DPI scale, new windows and permission requests. Each test
 * opens a browser through EOSOverlay.LoadURL and idles the main looper so the posted load runs. It
 * then drives touches, the shadow web view's clients and native calls, and checks the views, the
 * native stub's call record and the log.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrivel.mobile.stubs.NativeLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest extends OverlayHost {

	private static final String URL = "https://overlay.example.com/p";

	/**
	 * Loads URL for instance 1 with one cookie and the given settings, which may be null. It then
	 * idles so the browser exists before it is looked up.
	 */
	private EOSOverlayBrowser open(final long browserId, final EOSOverlayWebviewDisplaySettings settings) {
		EOSOverlay.LoadURL(1, browserId, URL, new String[] {"sid=abc"}, "EOSSDK/1.0", settings);
		idle();
		return browser(1, browserId);
	}

	// Job 1
	@Test
	public void loadURLShowsAWebViewOverTheAppAndReportsTheLoad() {
		// A stale cookie for the same URL; the assertion below finds only the new one, so loading
		// clears old cookies first.
		CookieManager.getInstance().setCookie(URL, "old=1");
		final EOSOverlayBrowser browser = open(2, new EOSOverlayWebviewDisplaySettings());

		// Overlay views go straight into the decor view, above the app's content.
		assertSame(root(), browser.webView.getParent());
		assertEquals(View.VISIBLE, browser.webView.getVisibility());
		assertEquals(View.VISIBLE, browser.closeButton.getVisibility());
		// The loading bar is gone once the load has ended.
		assertEquals(View.GONE, browser.loadingBar.getVisibility());
		// The addition is appended to the default user agent after a space.
		assertTrue(browser.webView.getSettings().getUserAgentString().endsWith(" EOSSDK/1.0"));
		assertEquals("sid=abc", CookieManager.getInstance().getCookie(URL));
		assertEquals(URL, renderer(browser).getLastLoadedUrl());
		// OnLoadURL comes before the two status changes, and this is every native call the load
		// made.
		assertEquals(List.of("OnLoadURL(1, 2, true)", "OnBrowserStatusChange(1, 2, BEGIN_LOAD)", "OnBrowserStatusChange(1, 2, END_LOAD)"), NativeLibrary.Calls);
		// The browser and its web view hold one and the same settings object.
		assertSame(browser.GetDisplaySettings(), browser.webView.displaySettings);
	}

	@Test
	public void loadURLReusesTheBrowserOfAnIdAndMakesOneForANewId() {
		final EOSOverlayBrowser first = open(2, new EOSOverlayWebviewDisplaySettings());
		final EOSOverlayWebView webView = first.webView;

		// A second load for id 2 returns the same browser and keeps its web view.
		assertSame(first, open(2, null));
		assertSame(webView, first.webView);
		assertNotNull(first.GetDisplaySettings());
		// Passing null settings on reuse still leaves a settings object, with no hit box.
		assertFalse(first.GetDisplaySettings().bHitBox);

		final EOSOverlayBrowser second = open(3, null);
		assertNotSame(first, second);
		// A new id gets a separate browser, attached to the same root.
		assertSame(root(), second.webView.getParent());
	}

	// Job 2
	@Test
	public void endWebviewTakesTheOverlayOutOfTheViewTree() {
		final SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer lets the test see the listener an open overlay registers.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final EOSOverlayBrowser browser = open(2, null);
		// A listener is present while the overlay is open.
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		final List<View> views = List.of(browser.webView, browser.background, browser.loadingBar, browser.closeButton);
		// Cleared so that only the close's calls remain.
		NativeLibrary.Calls.clear();

		EOSOverlay.EndWebview(1, 2, 0);
		idle();

		for (final View view : views) {
			// Every overlay view has been detached.
			assertNull(view.getParent());
		}
		assertEquals(List.of("OnBrowserStatusChange(1, 2, CLOSED)"), NativeLibrary.Calls);
		assertNull(browser(1, 2));
		// With no registered browser, the DPI scale is NaN.
		assertTrue(Float.isNaN(EOSOverlay.GetDPIScale(1, 2)));
		// Closing removes the sensor listener.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void endWebviewOfAnUnknownIdIsAWarning() {
		// Browser 9 was never opened, so the close logs a warning and tells the native library
		// nothing.
		EOSOverlay.EndWebview(1, 9, 0);
		idle();

		assertTrue(NativeLibrary.Calls.isEmpty());
		assertTrue(logged("No such browser"));
	}

	@Test
	public void aDeadRendererEndsTheOverlayAsCrashed() {
		final EOSOverlayBrowser browser = open(2, null);
		final WebView webView = browser.webView;

		// Delivered straight to the web view client with no idle, so the teardown happens within
		// this call.
		renderer(browser).getWebViewClient().onRenderProcessGone(webView, new RenderProcessGoneDetail() {
			@Override
			public boolean didCrash() {
				return true;
			}

			@Override
			public int rendererPriorityAtExit() {
				return 0;
			}
		});

		// The old web view is detached, and the status reported is CRASHED, not CLOSED.
		assertNull(webView.getParent());
		assertEquals("OnBrowserStatusChange(1, 2, CRASHED)", NativeLibrary.Calls.get(NativeLibrary.Calls.size() - 1));
	}

	@Test
	public void onlyAMainFrameErrorIsALoadErrorAndPageDataStaysOutOfTheLog() {
		final EOSOverlayBrowser browser = open(2, null);
		final WebViewClient client = renderer(browser).getWebViewClient();
		final WebResourceError error = new WebResourceError() {
			@Override
			public int getErrorCode() {
				return -2;
			}

			@Override
			public CharSequence getDescription() {
				return "net::ERR_NAME_NOT_RESOLVED";
			}
		};
		// Cleared so that only error reports are counted.
		NativeLibrary.Calls.clear();

		// A failed sub-resource outside the main frame is not a load error.
		client.onReceivedError(browser.webView, request("https://cdn.example.com/a.png", false), error);
		assertTrue(NativeLibrary.Calls.isEmpty());

		client.onReceivedError(browser.webView, request(URL, true), error);
		client.onReceivedHttpError(browser.webView, request(URL, true), new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
		// A main-frame network error and a main-frame HTTP 500 each report LOAD_ERROR once.
		assertEquals(Collections.nCopies(2, "OnBrowserStatusChange(1, 2, LOAD_ERROR)"), NativeLibrary.Calls);

		// Neither the failed URL, the error description nor the HTTP reason phrase is written to
		// the log.
		assertFalse(logged("cdn.example.com") || logged("ERR_NAME_NOT_RESOLVED") || logged("Server Error"));
	}

	// Job 3
	@Test
	@Config(qualifiers = "xxhdpi")
	public void aTapOnTheXEndsTheOverlayAndADragMovesIt() {
		final EOSOverlayBrowser browser = open(2, null);
		final EOSOverlayClosedButton button = browser.closeButton;
		// At xxhdpi the density is 3. The point is 15 px right and below the origin the button
		// reports, so the DOWN lands on the X.
		final float x = button.getLeft() + button.GetOriginX() + 15;
		final float y = button.getTop() + button.GetOriginY() + 15;

		root().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		// A move of 100 px left and 100 px down is a drag, not a tap.
		root().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 100, y + 100));
		root().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 100, y + 100));
		// The offsets record the drag, and the button stays attached.
		assertEquals(-100, button.offsetX, 0);
		assertEquals(100, button.offsetY, 0);
		assertSame(root(), button.getParent());

		// The new touch point follows the button's moved position.
		final float movedX = button.getLeft() + button.GetOriginX() + 15;
		final float movedY = button.getTop() + button.GetOriginY() + 15;
		root().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, movedX, movedY));
		// Releasing only 2 px from the DOWN still counts as a tap.
		root().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, movedX + 2, movedY));

		// A tap on the X ends the overlay: the button is detached, the web view reference is
		// cleared and CLOSED is reported.
		assertNull(button.getParent());
		assertNull(browser.webView);
		assertEquals("OnBrowserStatusChange(1, 2, CLOSED)", NativeLibrary.Calls.get(NativeLibrary.Calls.size() - 1));
	}

	@Test
	public void theMarginsOfTheXFollowTheRotation() {
		final ViewGroup.MarginLayoutParams portrait = (ViewGroup.MarginLayoutParams) open(2, null).closeButton.getLayoutParams();
		// In portrait both side margins are 30.
		assertEquals(30, portrait.leftMargin);
		assertEquals(30, portrait.rightMargin);

		// The display is rotated before opening browser 3, whose button is laid out under the new
		// rotation.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		final ViewGroup.MarginLayoutParams landscape = (ViewGroup.MarginLayoutParams) open(3, null).closeButton.getLayoutParams();
		assertEquals(30, landscape.rightMargin);
		assertEquals(30, landscape.bottomMargin);
		// In landscape the 30 moves to the right and bottom margins, so the bottom margin differs
		// from portrait.
		assertNotEquals(portrait.bottomMargin, landscape.bottomMargin);
	}

	// Job 4
	@Test
	public void displaySettingsAreKeptPerBrowserAndHitBoxesLetOtherTouchesThroughToTheGame() {
		final List<MotionEvent> gameTouches = new ArrayList<>();
		final View game = new View(activity);
		// A content view under the overlay records the touches that get through to the game.
		game.setOnTouchListener((view, event) -> gameTouches.add(event));
		activity.setContentView(game);
		final EOSOverlayBrowser browser = open(2, null);

		final EOSOverlayWebviewDisplaySettings settings = new EOSOverlayWebviewDisplaySettings();
		settings.bHitBox = true;
		// Left 10 and top 10, with 50 width and 50 height, because right and bottom hold the size
		// here, not the edges.
		settings.HitBox = new Rect(10, 10, 50, 50);
		// Returns true for a known browser, and the settings object itself is kept.
		assertTrue(EOSOverlay.SetDisplaySettings(1, 2, settings));
		assertSame(settings, EOSOverlay.GetDisplaySettings(1, 2));
		// An unknown browser gives false and null.
		assertFalse(EOSOverlay.SetDisplaySettings(1, 9, settings));
		assertNull(EOSOverlay.GetDisplaySettings(1, 9));

		root().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
		// (20, 20) is inside the box, so the web view takes the touch and the game sees nothing.
		assertTrue(gameTouches.isEmpty());
		root().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
		// (200, 200) is outside the box, so the web view refuses the touch and it reaches the
		// game.
		assertEquals(1, gameTouches.size());
	}

	@Test
	public void hitBoxRules() {
		final EOSOverlayWebView webView = open(2, null).webView;
		final EOSOverlayWebviewDisplaySettings settings = new EOSOverlayWebviewDisplaySettings();
		webView.SetDisplaySettings(settings);
		// Without a hit box every touch is taken.
		assertTrue(webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200)));

		settings.bHitBox = true;
		settings.HitBox = new Rect(10, 10, 50, 50);
		// The box spans 10 to 60 on each axis with the far edge included, so 60 is in and 61 is
		// out.
		assertTrue(webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 60)));
		assertFalse(webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 61, 20)));

		settings.AdditionalHitBoxes = List.of(new Rect(100, 100, 10, 10));
		// Additional boxes replace the main one, so (20, 20) no longer counts while (105, 105)
		// lies within 100 to 110.
		assertFalse(webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20)));
		assertTrue(webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 105, 105)));

		settings.AdditionalHitBoxes = List.of();
		// An empty list still replaces the main box, so no touch is taken.
		assertFalse(webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 105, 105)));

		webView.SetDisplaySettings(null);
		// With no settings object, touches are refused as well.
		assertFalse(webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200)));
	}

	@Test
	public void theSafeAreaLaysTheWebViewOutByTheWindowAndTheBackdrop() {
		final EOSOverlayWebviewDisplaySettings settings = new EOSOverlayWebviewDisplaySettings();
		settings.bUseSafeArea = true;
		final EOSOverlayWebView webView = open(2, settings).webView;
		final Rect frame = new Rect();
		// This is the window's visible frame that the margins are compared against.
		webView.getWindowVisibleDisplayFrame(frame);
		final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();

		// Empty insets are enough to make the web view lay itself out again.
		webView.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
		// The top margin equals the frame's top, and the right and bottom margins equal the space
		// from the frame to the root's edges.
		assertEquals(frame.top, margins.topMargin);
		assertEquals(root().getWidth() - frame.right, margins.rightMargin);
		assertEquals(root().getHeight() - frame.bottom, margins.bottomMargin);

		settings.bUseBackdropSize = 1;
		settings.BackdropHeightOffsetPercent = 0.25f;
		webView.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
		// A quarter of the frame's height is added to the top: for a frame 800 high starting at 0,
		// the margin becomes 200.
		assertEquals(frame.top + (int) (0.25f * frame.height()), margins.topMargin);
		// The backdrop offset also makes the bottom margin larger.
		assertTrue(margins.bottomMargin > root().getHeight() - frame.bottom);
	}

	// Job 5
	@Test
	@Config(qualifiers = "xxhdpi")
	public void theDPIScaleIsTheWebViewsDensity() {
		open(2, null);

		// xxhdpi has density 3, which is reported as the scale, while an unknown browser gives
		// NaN.
		assertEquals(3.0f, EOSOverlay.GetDPIScale(1, 2), 0);
		assertTrue(Float.isNaN(EOSOverlay.GetDPIScale(1, 9)));
	}

	// Job 9
	@Test
	public void aNewWindowsLinkGoesToABrowserOrElseToTheClipboard() {
		final EOSOverlayBrowser browser = open(2, null);

		openWindow(browser, "https://store.example.com/a");
		// The new window's first navigation opens the link as a VIEW intent from the activity.
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://store.example.com/a"), intent.getData());

		// With activity checks on, no activity resolves the VIEW intent, so the link is copied to
		// the clipboard instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		openWindow(browser, "https://store.example.com/b");
		final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://store.example.com/b", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void permissionRequestsAreRefused() {
		final EOSOverlayBrowser browser = open(2, null);
		final boolean[] denied = {false};

		// The request asks for video capture, and the test records whether deny was called.
		renderer(browser).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
			@Override
			public Uri getOrigin() {
				return Uri.parse(URL);
			}

			@Override
			public String[] getResources() {
				return new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
			}

			@Override
			public void grant(final String[] resources) {
			}

			@Override
			public void deny() {
				denied[0] = true;
			}
		});

		// The request was denied.
		assertTrue(denied[0]);
	}

	/** The page's window.open: the new window's first navigation goes to url. */
	private static void openWindow(final EOSOverlayBrowser browser, final String url) {
		// The message carries a WebViewTransport for the client to fill with the new window.
		final Message message = Message.obtain(new Handler(Looper.getMainLooper()));
		message.obj = browser.webView.new WebViewTransport();
		// Not a dialog, and opened by a user gesture.
		renderer(browser).getWebChromeClient().onCreateWindow(browser.webView, false, true, message);
		final WebView window = ((WebView.WebViewTransport) message.obj).getWebView();
		// The new window's client sees its first navigation as a main-frame request.
		shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, request(url, true));
	}

	private static MotionEvent touch(final int action, final float x, final float y) {
		final long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	private static boolean logged(final String text) {
		// True if any EOSSDK log line contains the text.
		return ShadowLog.getLogsForTag("EOSSDK").stream().anyMatch(log -> log.msg.contains(text));
	}

	private static WebResourceRequest request(final String url, final boolean mainFrame) {
		// A GET request with a user gesture, not a redirect and with no headers; only the URL and
		// the frame flag vary.
		return new WebResourceRequest() {
			@Override
			public Uri getUrl() {
				return Uri.parse(url);
			}

			@Override
			public boolean isForMainFrame() {
				return mainFrame;
			}

			@Override
			public boolean isRedirect() {
				return false;
			}

			@Override
			public boolean hasGesture() {
				return true;
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public Map<String, String> getRequestHeaders() {
				return Map.of();
			}
		};
	}
}
