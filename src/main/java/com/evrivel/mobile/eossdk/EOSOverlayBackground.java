/*
 * A full-screen translucent view added to the root to dim the game behind the overlay. It refuses
 * clicks and focus, so the touches it receives go on to the views beneath it.
 */
package com.evrivel.mobile.eossdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Dims the game behind the overlay. It is not clickable, so touches that the web view leaves
 * pass through it to the game.
 */
public final class EOSOverlayBackground extends android.view.View {

	public EOSOverlayBackground(final Activity activity, final ViewGroup rootView) {
		super(activity);
		// An alpha of 128 out of 255 gives black at about half opacity.
		setBackgroundColor(Color.argb(128, 0, 0, 0));
		setClickable(false);
		setFocusable(false);
		rootView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void destroy() {
		// Removing only while attached lets destroy run a second time without error.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
