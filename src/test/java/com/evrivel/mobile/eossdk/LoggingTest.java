/*
 * Checks which logger messages reach Android's log under tag EOSSDK, and at what priority. The
 * overlay logger's warning and the SDK logger's verbose message are written with a category
 * prefix. The internal overlay logger's error is not written.
 */
package com.evrivel.mobile.eossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Job 12
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

	@Test
	public void aMessageTheNativeLoggerLeavesGoesToAndroidsLogUnlessItIsInternal() {
		EOSLog.Overlay.Warning("page slow");
		// The token passes through Redact, so the logged text must not contain it.
		EOSLog.Eos.Verbose("login " + EOSLog.Redact("eos.client://token=secret"));
		EOSLog.OverlayInternal.Error("internal");

		final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EOSSDK");
		// There are only two entries, because the internal category is left out.
		assertEquals(2, logs.size());
		assertEquals(Log.WARN, logs.get(0).type);
		// The message carries its category as a LogEosOverlay: prefix.
		assertEquals("LogEosOverlay: page slow", logs.get(0).msg);
		// VERBOSE maps to Android's DEBUG priority.
		assertEquals(Log.DEBUG, logs.get(1).type);
		// Only the placeholder from Redact reaches the log, not the token.
		assertFalse(logs.get(1).msg.contains("secret"));
	}
}
