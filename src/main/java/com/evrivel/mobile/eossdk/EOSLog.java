/*
 * Holds one logger per category, plus helpers that reduce page data to a fixed placeholder before
 * it is written to the log.
 */
package com.evrivel.mobile.eossdk;

/**
 * The SDK's loggers, one per category, and the helpers that keep page data out of the log.
 */
public final class EOSLog {

	public enum Category {
		EOS,
		EOS_INTERNAL,
		OVERLAY,
		OVERLAY_INTERNAL;
	}

	public enum Level {
		DISPLAY,
		ERROR,
		FATAL,
		LOG,
		VERBOSE,
		VERY_VERBOSE,
		WARNING;
	}

	public static final EOSLogger Eos = new EOSLogger(Category.EOS);
	public static final EOSLogger Overlay = new EOSLogger(Category.OVERLAY);
	/**
	 * LoggingTest shows that messages through this internal logger do not reach Android's log.
	 */
	public static final EOSLogger OverlayInternal = new EOSLogger(Category.OVERLAY_INTERNAL);

	/**
	 * Page data (URLs, cookies, scripts) never reaches the log: only whether there was any.
	 */
	public static String Redact(final String InData) {
		// A null value stays visible as "null"; every other value becomes the same placeholder.
		return InData == null ? "null" : "<redacted>";
	}

	/**
	 * The value is ignored, and the result is always the placeholder.
	 */
	public static String RedactInt(final int InData) {
		return "<redacted>";
	}
}
