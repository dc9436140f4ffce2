/*
 * Checks that the overlay's next-launch flag starts out true and that setting it to false is both
 * read back and stored in shared preferences.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 10
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends OverlayHost {

	@Test
	public void theOverlayIsEnabledForNextLaunchUntilSetOtherwise() {
		assertTrue(EOSOverlay.GetEnabledForNextLaunch());

		EOSOverlay.SetEnabledForNextLaunch(false);

		assertFalse(EOSOverlay.GetEnabledForNextLaunch());
		// Reads the stored key directly with a default of true, so false here can only come from
		// the setter having written it.
		assertFalse(activity.getSharedPreferences(activity.getPackageName() + "_eos", Context.MODE_PRIVATE)
			.getBoolean("EOSSDK.OverlayEnabledForNextLaunch", true));
	}
}
