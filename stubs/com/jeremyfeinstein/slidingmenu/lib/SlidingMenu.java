/*
 * Small working replacement of the SlidingMenu library (the original is not available here):
 * only the members this app calls. It wraps the activity's content view, keeps a menu layout
 * behind it and slides the content aside to show the menu from the chosen side.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_CONTENT = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final List<View> ignoredViews = new ArrayList<View>();
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int aboveOffset;
	private float fadeDegree;
	private boolean menuShowing;
	private float downX;
	private boolean swipeStarted;
	private boolean closeOnUp;

	public SlidingMenu(Activity activity) {
		super(activity);
		// The menu is added first, so findViewById finds the menu's views before the content's.
		behind = new FrameLayout(activity);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above = new FrameLayout(activity);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	public void setMode(int mode) {
		this.mode = mode;
		applyBehindOffset();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		applyBehindOffset();
	}

	public void setAboveOffset(int offset) {
		// Stored only and not applied, unlike the library.
		aboveOffset = offset;
	}

	public void setFadeDegree(float degree) {
		// Stored only; unlike the library, nothing here fades the menu as it slides.
		fadeDegree = degree;
	}

	/** Moves the activity's content view into this container, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here; the library can also slide the whole window.
		ViewGroup contentParent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		above.addView(content);
		// The content keeps the window's background, so the menu does not show through it.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		above.setBackground(a.getDrawable(0));
		a.recycle();
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		// Jumps straight into place, where the library scrolls there with an animation.
		above.setTranslationX(mode == RIGHT ? -menuWidth() : menuWidth());
	}

	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
	}

	private int menuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	private void applyBehindOffset() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		lp.leftMargin = mode == RIGHT ? behindOffset : 0;
		lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
		behind.setLayoutParams(lp);
		if (menuShowing)
			showMenu();
	}

	/** A tap on the uncovered content closes the menu; a swipe in from the menu's edge opens it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || swipeStarted;
	}

	private boolean track(MotionEvent ev) {
		float x = ev.getX();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = x;
			boolean onMenuSide = mode == RIGHT ? x > getWidth() - menuWidth() : x < menuWidth();
			closeOnUp = menuShowing && !onMenuSide;
			swipeStarted = !menuShowing && touchModeAbove == TOUCHMODE_MARGIN && onMenuSide && !isIgnored(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipeStarted
				&& (mode == RIGHT ? downX - x : x - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			swipeStarted = false;
			showMenu();
			return true;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && closeOnUp) {
			closeOnUp = false;
			showContent();
			return true;
		}
		return closeOnUp;
	}

	private boolean isIgnored(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : ignoredViews) {
			if (v != null && v.isShown() && v.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getRawX(), (int) ev.getRawY()))
				return true;
		}
		return false;
	}
}
