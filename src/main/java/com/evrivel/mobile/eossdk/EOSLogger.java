/*
 * A per-category logger that first offers each message to the native SDK logger through the native
 * Log method. It falls back to android.util.Log only when the native side declines the message.
 * The level helpers all funnel into write, which picks an Android priority from the level and a
 * prefix from the category.
 */
package com.evrivel.mobile.eossdk;

public final class EOSLogger {
	public EOSLogger(EOSLog.Category category) {
		mCategory = category;
		// Only EOS and OVERLAY messages may reach Android's log; the internal categories are
		// dropped when native logging declines them.
		logToAndroid = category == EOSLog.Category.OVERLAY || category == EOSLog.Category.EOS;
	}

	public native static boolean Log(EOSLog.Category category,
      EOSLog.Level level, String msg);
  
  	public final EOSLog.Category mCategory;
	public final boolean logToAndroid;

  public void Display(String msg) {
    write(EOSLog.Level.DISPLAY, msg);
  }

  public void Error(String msg) {
    write(EOSLog.Level.ERROR, msg);
  }

  public void Fatal(String msg) {
    write(EOSLog.Level.FATAL, msg);
  }

  public void Log(String msg) {
    write(EOSLog.Level.LOG, msg);
  }

  public void Verbose(String msg) {
    write(EOSLog.Level.VERBOSE, msg);
  }

  public void VeryVerbose(String msg) {
    write(EOSLog.Level.VERY_VERBOSE, msg);
  }

  public void Warning(String msg) {
    write(EOSLog.Level.WARNING, msg);
  }
	
	public final void write(EOSLog.Level level, String msg) {
		do {
			// Log to the SDK's logger first.
			if (Log(mCategory, level, msg)) {
				return;
			}

			// Only send the message to android's logger if flagged.
			if (!logToAndroid) {
				return;
			}

			// Log to  android's logger.
			String prefix;
			switch (mCategory) {
				case EOS:{
					prefix = "LogEos";
				}
				break;
				case EOS_INTERNAL:{
					prefix = "LogEosInternal";
				}
				break;
				case OVERLAY:{
					prefix = "LogEosOverlay";
				}
				break;
				case OVERLAY_INTERNAL:{
					prefix = "LogOverlayInternal";
				}
				break;
				default:{
					prefix = "LogEosUnknown";
				}
				break;
			}//switch

			// Example: an OVERLAY warning that native logging declines becomes Log.w("EOSSDK",
			// "LogEosOverlay: " + msg).
			String output = prefix + ": " + msg;
			switch (level) {
				case WARNING: {
					android.util.Log.w("EOSSDK", output);
				}
				break;
				case LOG:
				case DISPLAY: {
					android.util.Log.i("EOSSDK", output);
				}
				break;
				case VERBOSE: {
					android.util.Log.d("EOSSDK", output);
				}
				break;
				case VERY_VERBOSE: {
					android.util.Log.v("EOSSDK", output);
				}
				break;
				// ERROR and FATAL both land here, at error priority.
				default: { //Catch all. using ERROR
					android.util.Log.e("EOSSDK", output);
				}
				break;
			}//switch
		} while (false);
	}
}
