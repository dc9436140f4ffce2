/*
 * Stand-in for the native library's logger, which is not part of this project: it takes no
 * message, so EOSLogger sends EOS and OVERLAY messages on to Android's log.
 */
package com.evrivel.mobile.stubs;

import com.evrivel.mobile.eossdk.EOSLog;
import com.evrivel.mobile.eossdk.EOSLogger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EOSLogger.class)
public class NativeLogger {

	@Implementation
	public static boolean Log(final EOSLog.Category category, final EOSLog.Level level, final String msg) {
		return false;
	}
}
