/*
 * A full-screen transparent view that draws a small X near the top-right corner. The user can drag
 * the X within margin limits, and a tap on it closes the owning browser. The X's position comes
 * from insets picked in onSizeChanged plus a drag offset. The inner SafeArea listener rewrites the
 * view's margins on every orientation change, and those margins bound where a drag may go. Touches
 * outside the X return false, so they fall through to the views below.
 */
package com.evrivel.mobile.eossdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class EOSOverlayClosedButton extends View implements View.OnTouchListener{

	public final EOSOverlayBrowser browser;

	public float downRawX,downRawY;
	
	public final Paint whitePaint;
	public final Paint blackPaint;
	public float offsetX;
	public float offsetY;
	public float dragStartOffsetX;
	public float dragStartOffsetY;
	/**
	 * Side length of the X in pixels; it also offsets the origin and sizes the hit box.
	 */
	private final float padding = 30;
	public final RectF bounds = new RectF();
	private final SafeArea safeArea;

	public EOSOverlayClosedButton(Context context, ViewGroup rootView, EOSOverlayBrowser browser) {

		super(context);
		offsetX = offsetY =0;
		this.browser = browser;

		// Prepare the style for the closing 'X' button
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStrokeWidth(5);
		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStrokeWidth(10);

		ViewGroup.LayoutParams rootViewLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.addView(this, rootViewLayout);
		// Created after addView, so getLayoutParams already returns the FrameLayout.LayoutParams
		// that SafeArea casts to MarginLayoutParams.
		safeArea = new SafeArea(this);

		this.setOnTouchListener(this);
		this.hideCloseButton();
		this.setOutlineProvider(null);
		this.invalidate();
	}

	public void hideCloseButton() {
		this.setVisibility(View.GONE);
	}

	public void showCloseButton() {
		this.setVisibility(View.VISIBLE);
	}
	
	public void destroy() {
		
		this.setOnTouchListener(null);
		// Disabling the orientation listener stops it from editing the layout params of a view
		// that has been removed.
		safeArea.disable();
		if (getParent() != null) {
			ViewGroup group = (ViewGroup)getParent();
			group.removeView(this);	
		}
		
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		float x, y;
		x = GetOriginX();
		y = GetOriginY();

		float endX = x + padding;
		float endY = y + padding;
		
		// Draw the cross outline
		float offset = 2;
		canvas.drawLine(x - offset, y - offset, endX + offset, endY + offset, blackPaint);
		canvas.drawLine(x - offset, endY + offset, endX + offset, y - offset, blackPaint);

		// Draw the cross
		canvas.drawLine(x, y, endX, endY, whitePaint);
		canvas.drawLine(x, endY, endX, y, whitePaint);

		// Invalidating inside draw schedules another frame, so the X is redrawn continuously.
		invalidate();
	}

	public float viewWidth = 0;
	public float insetRight = 0;
	public float insetTop = 0;
	
	public float GetOriginX() {
		// Example: a view 1080 px wide at density 3 in portrait gives insetRight 81, so x is 1080
		// - 81 + 30 = 1029 and the X reaches 1059 before any drag offset.
		return viewWidth - insetRight + padding + offsetX;
	}
	
	public float GetOriginY() {
		// In the same portrait case insetTop is 144, so y is 144 - 30 = 114.
		return insetTop - padding + offsetY;
	}

	public float pixelsFromDp(float dp) {
		return dp * getContext().getResources().getDisplayMetrics().density;
	}

	// listen to view size change / reset offset
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Any drag offset is dropped when the size changes, so the X returns to its default corner
		// after a rotation.
		offsetX = 0;
		offsetY = 0;
		
		this.bounds.set(0, 0, w, h);
		viewWidth = bounds.width();

		// On the first layout, a view wider than tall gets the landscape insets (48dp right, 27dp
		// top); otherwise it gets the portrait insets.
		if (oldw == 0 && oldh == 0)
		{
			if (w > h)
			{
				insetRight = pixelsFromDp(48);
				insetTop = pixelsFromDp(27);
			}
			else
			{
				insetRight = pixelsFromDp(27);
				insetTop = pixelsFromDp(48);
			}
		}
		else if (w < oldw && h > oldh)
		{
			insetRight = pixelsFromDp(27);
			insetTop = pixelsFromDp(48);
		}
		else if (w == oldh && h == oldw)
		{
			insetRight = pixelsFromDp(48);
			insetTop = pixelsFromDp(27);
		}
	}

	@Override
	public boolean performClick() {
		// A tap closes the browser as a normal close, which reports CLOSED.
		browser.EndWebview(false);
		return super.performClick();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final float threshold = 10.0f;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				dragStartOffsetX = downRawX - offsetX;
				dragStartOffsetY = downRawY - offsetY;

				// Returning false for a touch outside the hit box means this view gets no MOVE or
				// UP for that gesture, so the page below receives it.
				if(IsTouchInside(event.getX(), event.getY())){return true;}
				return false;
			}
			case MotionEvent.ACTION_MOVE:
			{
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

				float ox = GetOriginX() - offsetX;
				float oy = GetOriginY() - offsetY;
				
				// Example: dragging 40 px right from an untouched start makes newOx the default
				// origin plus 40. The move is kept only while that point stays inside the margins
				// set by SafeArea.
				float newOx = event.getRawX() - dragStartOffsetX + ox;
				float newOy = event.getRawY() - dragStartOffsetY + oy;
				
				int width = view.getWidth();
				int height = view.getHeight();

				if ( newOx > lp.leftMargin && 
				(newOx < (width - lp.rightMargin)) && 
				newOy > lp.topMargin && 
				newOy < (height - lp.bottomMargin)){
					offsetX = event.getRawX() - dragStartOffsetX;
					offsetY = event.getRawY() - dragStartOffsetY;
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			{
				float upRawX = event.getRawX();
				float upRawY = event.getRawY();

				float upDX = upRawX - downRawX;
				float upDY = upRawY - downRawY;

				// Movement under 10 px on both axes counts as a tap, so a short drag does not
				// close the browser.
				if (Math.abs(upDX) < threshold && Math.abs(upDY) < threshold)
				{
					return performClick();
				}
				else
				{
					return true;
				}
			}
			default: return false;
		}
	}
		
	public boolean IsTouchInside(float x, float y) {
		float centerX = GetOriginX();
		float centerY = GetOriginY();
		float touchMargin = padding / 2;
		// Example: origin (1029, 114) gives a box from (1014, 99) to (1074, 159), reaching 15 px
		// beyond each end of the X.
		return new RectF(centerX - touchMargin, centerY - touchMargin, centerX + padding + touchMargin, centerY+ padding + touchMargin).contains(x, y);
	}	

	/**
	 * Ignores the sensor angle it receives and re-reads the display rotation each time. It sets
	 * the margins that bound dragging in onTouch.
	 */
	public class SafeArea extends android.view.OrientationEventListener {

		public final EOSOverlayClosedButton button;

		public SafeArea(EOSOverlayClosedButton button) {

			super(button.getContext());
			this.button = button;
			// Applied once at construction, so the margins are set before any orientation event
			// arrives.
			onOrientationChanged(0);
			enable();
		}

		@Override
		public void onOrientationChanged(int orientation)
		{
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			int rotation = windowManager.getDefaultDisplay().getRotation();
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();

		   switch(rotation) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
				{
					lp.leftMargin = 30;
					lp.rightMargin = 30;
					Resources resources = button.getResources();
					// A system dimension that is missing resolves to id 0 and counts as 0 px.
					int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
					int sbVal = resourceId > 0? resources.getDimensionPixelSize(resourceId) : 0;

					resources = button.getResources();
					resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
					int navVal = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
					
					// Portrait keeps 30 px on both sides, half the status bar height at the top
					// and half the navigation bar height at the bottom.
					lp.topMargin = sbVal/2;
					lp.bottomMargin = navVal/2;
				}
				break;
				case Surface.ROTATION_90:
				{
					
					lp.leftMargin = 30;
					Resources resources = button.getResources();
					int resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
					int nvlVal = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
					
					// At rotation 90 the right side gets half the landscape navigation bar height;
					// rotation 270 does the same on the left.
					lp.rightMargin = nvlVal/2;
				}
				break;
				case Surface.ROTATION_270:
				{
					Resources resources = button.getResources();
					int resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
					int nvlVal = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
					
					lp.leftMargin = nvlVal/2;
					lp.rightMargin = 30;
				}
				break;
				}

			// landscape rotations keep half the status bar on top and a fixed bottom margin
			if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180)
			{
				Resources resources = button.getResources();
				int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
				int sbVal = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;

				lp.topMargin = sbVal/2;
				lp.bottomMargin = 30;
			}
			// setLayoutParams triggers a new layout with these margins.
			button.setLayoutParams(lp);
		}

	}

}
