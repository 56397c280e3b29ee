/*
 * Stand-in written for this project (stubs/): the SlidingMenu library is not served by any
 * reachable registry. A side menu beside the activity's content, with only the members that
 * iuMenuTablas uses; it shows and hides without animation. The content keeps its full
 * width and slides aside by the menu's width while the menu shows.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private int mode, touchModeAbove;
	private float fadeDegree;
	private View menu, contenido;
	private int behindWidth = LayoutParams.WRAP_CONTENT;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/**
	 * Only stored; unlike SlidingMenu, this stub never fades the menu.
	 */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** Moves the activity's content view into this view, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup marco = (ViewGroup) activity.findViewById(android.R.id.content);
		contenido = marco.getChildAt(0);
		marco.removeView(contenido);
		addView(contenido, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		marco.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu at the left, over the content, hidden until showMenu. */
	public void setMenu(int layout) {
		if (menu != null)
			removeView(menu);
		menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
		menu.setVisibility(View.GONE);
		addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		if (menu != null)
			menu.getLayoutParams().width = width;
	}

	/**
	 * animate is ignored, so the menu shows at once, unlike SlidingMenu, which slides it in when
	 * animate is true.
	 */
	public void showMenu(boolean animate) {
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
			contenido.setTranslationX(behindWidth);
		}
	}

	private void showContent() {
		menu.setVisibility(View.GONE);
		contenido.setTranslationX(0);
	}

	private boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	/** A tap on the content while the menu shows hides the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isMenuShowing() && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > menu.getRight()) {
			showContent();
			return true;
		}
		return false;
	}
}
