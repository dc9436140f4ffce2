/*
 * Checks how the login redirect activity handles an incoming VIEW intent. A redirect whose scheme
 * names this client is stored in LoginData and the game activity is started again. A redirect for
 * another client is discarded, any redirect is kept while no client id is set, and an intent with
 * no URI is logged. Each test builds the handler with the intent through Robolectric, then reads
 * the static login fields and the activity the handler started.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Job 11
@RunWith(RobolectricTestRunner.class)
public class AuthHandlerTest {

	/**
	 * Robolectric's test application supplies the package that both component names use.
	 */
	private final String packageName = RuntimeEnvironment.getApplication().getPackageName();

	@Before
	public void knowTheLaunchActivity() {
		// Registers a MainActivity launcher entry in the app's package with MAIN and LAUNCHER
		// filters.
		final ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
		// The redirects below carry this id in lowercase after "eos.", so eos.myclient matches it.
		EOSAuthHandlerActivity.ClientId = "MyClient";
	}

	@After
	public void resetLoginData() {
		// The handler's fields are static, so each test resets them to keep its results from
		// leaking into the next.
		EOSAuthHandlerActivity.ResetData();
		EOSAuthHandlerActivity.LaunchActivity = null;
	}

	private static Activity redirect(final String data) {
		// A null data string gives an intent with no URI, the case the last test checks.
		final Intent intent = new Intent(Intent.ACTION_VIEW, data == null ? null : Uri.parse(data));
		// Only create() is run, and the assertions show the handler has already acted by then.
		return Robolectric.buildActivity(EOSAuthHandlerActivity.class, intent).create().get();
	}

	@Test
	public void theRedirectOfThisClientIsKeptAndTheGameStartedAgain() {
		// The fully qualified class name of the activity to start after the redirect.
		EOSAuthHandlerActivity.LaunchActivity = packageName + ".GameActivity";
		final Activity handler = redirect("eos.myclient://login?code=1");

		assertEquals("eos.myclient://login?code=1", EOSAuthHandlerActivity.LoginData);
		final Intent started = shadowOf(handler).getNextStartedActivity();
		assertEquals(packageName + ".GameActivity", started.getComponent().getClassName());
		// Masking the flags checks that these three are set while allowing any others.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_DOCUMENT,
			started.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_DOCUMENT));
		// The handler finishes itself after passing the redirect on.
		assertTrue(handler.isFinishing());
		// LaunchActivity is cleared once it has been used.
		assertNull(EOSAuthHandlerActivity.LaunchActivity);
	}

	@Test
	public void aRedirectOfAnotherClientIsThrownAway() {
		final Activity handler = redirect("eos.otherclient://login?code=1");

		// A redirect for another client leaves LoginData as an empty string rather than null.
		assertEquals("", EOSAuthHandlerActivity.LoginData);
		assertNull(shadowOf(handler).getNextStartedActivity());
		assertTrue(handler.isFinishing());
	}

	@Test
	public void aRedirectIsKeptWhileTheClientIdIsUnknown() {
		// An empty client id stops redirects from being rejected by scheme.
		EOSAuthHandlerActivity.ClientId = "";
		final Activity handler = redirect("eos.myclient://login?code=1");

		assertEquals("eos.myclient://login?code=1", EOSAuthHandlerActivity.LoginData);
		// An activity is still started even though LaunchActivity is unset.
		assertNotNull(shadowOf(handler).getNextStartedActivity());
	}

	@Test
	public void aRedirectWithoutDataIsAnError() {
		final Activity handler = redirect(null);

		assertNull(shadowOf(handler).getNextStartedActivity());
		// The message reaches Android's log under tag EOSSDK, with the LogEos category prefix.
		assertTrue(ShadowLog.getLogsForTag("EOSSDK").stream().anyMatch(log -> log.msg.equals("LogEos: Incoming intent without data")));
	}
}
