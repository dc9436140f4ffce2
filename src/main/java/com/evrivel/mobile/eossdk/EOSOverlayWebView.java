/*
 * WebView subclass for one overlay that filters touches through the hit boxes of its current
 * display settings and passes accepted touches on to normal WebView handling. The display settings
 * are set from outside and can be replaced at any time. Density is read once, at construction.
 */
package com.evrivel.mobile.eossdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

@SuppressLint("ViewConstructor")
public class EOSOverlayWebView
	extends WebView
{
	public EOSOverlayWebView(final Context InActivity, final EOSOverlayId InOverlayId)
	{
		super(InActivity);
		overlayId = InOverlayId;
		density = InActivity.getResources().getDisplayMetrics().density;
	}

	public float GetDensity()
	{
		return density;
	}

	public boolean SetDisplaySettings(EOSOverlayWebviewDisplaySettings InDisplaySettings)
	{
		displaySettings = InDisplaySettings;
		return true;
	}

	@Override
	public void destroy()
	{
		// After destroying, the view is also detached from its parent so the layout no longer
		// holds it.
		super.destroy();
		if (getParent() != null)
		{
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/**
	 * Treats right and bottom as width and height measured from left and top, with edges included:
	 * left 10 and right 50 accept x from 10 to 60.
	 */
	public static boolean IsWithinHitBox(float InX, float InY, Rect InHitBox)
	{
		return InX >= InHitBox.left
			&& InX <= InHitBox.left + InHitBox.right
			&& InY >= InHitBox.top
			&& InY <= InHitBox.top + InHitBox.bottom;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Pixels become density-independent units rounded to the nearest whole number: x 301 at
		// density 2 gives 150.5 + 0.5, which truncates to 151.
		final float X = (int)(event.getX() / density + 0.5f);
		final float Y = (int)(event.getY() / density + 0.5f);
		// Without a hit box the whole view accepts touches
		boolean bIsWithinHitBox = displaySettings != null && (!displaySettings.bHitBox
			|| (displaySettings.AdditionalHitBoxes == null
				? IsWithinHitBox(X, Y, displaySettings.HitBox)
				: displaySettings.AdditionalHitBoxes.stream().anyMatch((rect) -> IsWithinHitBox(X, Y, rect))));

		EOSLog.OverlayInternal.VeryVerbose(overlayId + " onTouchEvent, isWithinHitBox: " + bIsWithinHitBox +
				", isEnabled: " + isEnabled() + ", isClickable: " + isClickable() +
				", X: " + X + ", Y: " + Y + ", Density: " + density);


		// With no display settings nothing is accepted, and when additional hit boxes exist they
		// replace HitBox. Returning false leaves the touch unconsumed.
		if (bIsWithinHitBox && isEnabled() && isClickable()) {
			return super.onTouchEvent(event);
		}

		return false;
	}

	@Override
	public boolean performClick()
	{
		EOSLog.OverlayInternal.VeryVerbose(overlayId + " performClick, isEnabled: " + isEnabled() +
				", isClickable: " + isClickable());

		if (isEnabled() && isClickable()) {
			return super.performClick();
		}

		return false;
	}

	public final EOSOverlayId overlayId;
	public final float density;
	public EOSOverlayWebviewDisplaySettings displaySettings;
}
