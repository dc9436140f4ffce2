/*
 * Receives the deep-link intent that comes back from a browser login, keeps its URI in the static
 * LoginData and relaunches the host app. onCreate rejects a URI whose scheme does not carry the
 * configured ClientId. It then brings the app's launch intent, or LaunchActivity when one is set,
 * back to the front and closes itself. The static fields are shared with whatever code reads
 * LoginData, and ResetData clears it between attempts.
 */
package com.evrivel.mobile.eossdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Date;

public class EOSAuthHandlerActivity extends Activity {
  /**
   * Set when an instance is constructed, so it marks when a login callback arrived; it is 0 after
   * ResetData.
   */
  public static long LoginDataTimestamp;
  public static String ClientId = "";
  public static String LoginData = "";
  
  public static String LaunchActivity;
  static public void ResetData()
  {
    LoginData = "";
    LoginDataTimestamp = 0;
  }

  public EOSAuthHandlerActivity()
  {
    super();
    LoginDataTimestamp = new Date().getTime();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent it = getPackageManager().getLaunchIntentForPackage(getPackageName());
    if (it == null) {
      EOSLog.Eos.Error("Failed to get application intent");
      return;
    }
    
    Uri data = getIntent().getData();
    if (data != null) {
      // if the client id is known verify that it matches the incoming data
      String scheme = data.getScheme();
      if (scheme != null && !ClientId.isEmpty()) {
        // Example: scheme "eos.abc123" gives "abc123". A scheme with no "." makes indexOf return
        // -1, so the whole scheme is compared. Only ClientId is lowercased, so this part of the
        // scheme must already be lowercase to match.
        String dataClientId = scheme.substring((scheme.indexOf(".") + 1));
        String lowerCaseClientId = ClientId.toLowerCase();
        // the client id is the part of the scheme after its first "."
        if (!dataClientId.equals(lowerCaseClientId))
        {
          EOSLog.Eos.Error("Data scheme does not match client id. Scheme: " + scheme + " - ClientId: " + lowerCaseClientId);
          // if the scheme doesn't match the clientid anyone can intercept our auth login data. So always throw the data away.
          this.finishAndRemoveTask();
          return;
        }
      }
      
      EOSAuthHandlerActivity.LoginData = data.toString();
    } else {
      EOSLog.Eos.Error("Incoming intent without data");
      return;
    }
    String pkgName = it.getPackage();
    if (pkgName == null) {
      EOSLog.Eos.Error("Failed to get application package name");
      return;
    }

    // Launch a specific Activity when one is known
    if(LaunchActivity != null && !LaunchActivity.isEmpty())
    {
      EOSLog.Eos.Verbose("Launching Activity: " + LaunchActivity + " - from package: " + pkgName);
      it.setClassName(pkgName, LaunchActivity);
    }
    else
    {
      EOSLog.Eos.Warning("Unable to determine launch activity. Launching package: " + pkgName);
    }

    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity instead of
    // stacking a new one on top.
    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    startActivity(it);
    // Cleared after use, so a later callback launches the default launch intent unless
    // LaunchActivity is set again.
    LaunchActivity = null;
    this.finishAndRemoveTask();
  }
}
