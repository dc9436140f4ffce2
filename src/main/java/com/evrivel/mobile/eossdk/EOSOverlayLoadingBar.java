/*
 * Shows an indeterminate progress bar across the top of the root view while a page loads.
 * OverlayTest finds it GONE once the load has ended, and destroy detaches it when the overlay
 * closes.
 */
package com.evrivel.mobile.eossdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * An indeterminate bar at the top of the screen while the page loads. It takes no touches.
 */
public final class EOSOverlayLoadingBar extends ProgressBar {

	public EOSOverlayLoadingBar(final Activity activity, final ViewGroup rootView) {
		// The horizontal style attribute gives a thin bar rather than a spinner.
		super(activity, null, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(true);
		setClickable(false);
		setFocusable(false);
		// The bar spans the full width at its own height, pinned to the top of the FrameLayout
		// root.
		rootView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	public void hideLoadingBar() {
		// GONE rather than INVISIBLE, so the bar keeps no space in the layout.
		setVisibility(View.GONE);
	}

	public void destroy() {
		// Guarded so that a second destroy on an already detached bar does nothing.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
