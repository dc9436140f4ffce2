package com.evrivel.mobile.eossdk;

import android.graphics.Rect;

import java.util.List;

/**
 * How a browser's web view is shown. The native library fills the fields; a new instance holds the
 * defaults: no hit box, no safe area, no backdrop.
 */
public final class EOSOverlayWebviewDisplaySettings {

	/** Whether only touches inside HitBox (or AdditionalHitBoxes) reach the page. */
	public boolean bHitBox = false;

	/** In dp: left and top, then width as right and height as bottom. */
	public Rect HitBox = new Rect();

	/** Replaces HitBox when set. */
	public List<Rect> AdditionalHitBoxes = null;

	/** Whether the web view is laid out by the window's insets. */
	public boolean bUseSafeArea = false;

	/** Greater than 0 to offset the safe area by BackdropHeightOffsetPercent. */
	public int bUseBackdropSize = 0;

	/** A fraction of the safe area's height. */
	public float BackdropHeightOffsetPercent = 0;
}
