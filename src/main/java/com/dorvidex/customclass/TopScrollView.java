/*
 * A ScrollView that shares one vertical drag with a single list or grid inside it. While the
 * scroll view is not at its bottom it scrolls normally; once it is at the bottom, moves go to the
 * child, either by not intercepting them or by forwarding the finger delta through smoothScrollBy.
 * Until setListView or setGridView is called it behaves as a plain ScrollView. A downward drag
 * past the touch slop while the child is at its top lets the scroll view take the move again,
 * revealing the content above.
 */
package com.dorvidex.customclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class TopScrollView extends ScrollView {

	/**
	 * At most one of these two is non-null, because each setter clears the other.
	 */
	public ScrollPassingListView listViewReference;
	public ScrollPassingGridView gridViewReference;
	public AbsListView childView;

	public TopScrollView(Context context) {
		super(context);
		finishInit();
	}

	public TopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		finishInit();
	}

	public TopScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		finishInit();
	}

	/**
	 * Distance in pixels a touch may move before it counts as a drag; every constructor reads it
	 * once from ViewConfiguration.
	 */
	int mTouchSlop;

	public void finishInit() {
		final ViewConfiguration vc = ViewConfiguration.get(getContext());
		mTouchSlop = vc.getScaledTouchSlop();
	}

	public void setListView(ScrollPassingListView listViewReference2) {
		gridViewReference = null;

		setOverScrollMode(OVER_SCROLL_NEVER);
		listViewReference2.setOverScrollMode(OVER_SCROLL_NEVER);

		listViewReference = listViewReference2;
		listViewReference.initWithParent(this);
	}

	public void setGridView(ScrollPassingGridView gridViewReference2) {
		listViewReference = null;

		setOverScrollMode(OVER_SCROLL_NEVER);
		gridViewReference2.setOverScrollMode(OVER_SCROLL_NEVER);

		gridViewReference = gridViewReference2;
		gridViewReference.initWithParent(this);
	}

	boolean mIsScrolling;

	/**
	 * True only when the last child's bottom lines up exactly with the visible bottom: bottom
	 * 2400, height 1800 and scrollY 600 give 0. Needs at least one child.
	 */
	public boolean amAtBottom() {
		View view = getChildAt(getChildCount() - 1);
		int diff = (view.getBottom() - (getHeight() + getScrollY()));// Calculate the scrolldiff
		if (diff == 0) {
			return true;
		}
		return false;
	}

	public boolean childViewAtTop() {
		if(listViewReference != null && listViewReference.amAtTop()) {
			return true;
		}
		else if(gridViewReference != null && gridViewReference.amAtTop()) {
			return true;
		}
		return false;
	}

	public boolean childViewExists() {
		if(listViewReference != null) {
			return true;
		}
		else if(gridViewReference != null) {
			return true;
		}
		return false;
	}

	public void smoothScrollChildView(int size) {
		if(listViewReference != null) {
			listViewReference.smoothScrollBy(size,1);
		}
		else if(gridViewReference != null) {
			gridViewReference.smoothScrollBy(size,1);
		}
	}
	
	float yPrec;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;

		if(childViewExists()) {
			final int action = MotionEventCompat.getActionMasked(event);
			switch(action){
			case MotionEvent.ACTION_DOWN:
				yPrec = event.getY();
				// falls through
			case MotionEvent.ACTION_MOVE: {
				final float y = event.getY();
				final float yDiff = y - yPrec;
				// onTouchEvent takes its first delta of an intercepted drag from here.
				prevY = event.getRawY();

				// yPrec is only set on DOWN, so yDiff is the total travel since touch-down, and a
				// positive value means the finger moved down. With slop 16, a down at 100 and a
				// move at 130 give 30, which starts a scroll.
				if (yDiff > mTouchSlop) {
					mIsScrolling = true;
				}

				break;
			}

			default:
				break;
			}

			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				mIsScrolling = false;
			}

			// keep the move for the child list while the scroll view sits at its bottom
			if(mIsScrolling && childViewAtTop()) {
				result = super.onInterceptTouchEvent(event);
			}
			else if(!amAtBottom() || event.getAction() != MotionEvent.ACTION_MOVE) {
				result = super.onInterceptTouchEvent(event);
			}
		}
		else {
			result = super.onInterceptTouchEvent(event);
		}

		return result;
	}

	float prevY = 0, newY = 0;

	@SuppressLint("ClickableViewAccessibility")
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		newY = event.getRawY();
		final int action = MotionEventCompat.getActionMasked(event);

		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsScrolling = false;
		}
		// At the bottom, an upward finger move, or any move while the child is not at its top, is
		// forwarded as prevY - newY pixels over 1 ms. For example, prevY 500 and newY 480 scroll
		// the child 20 px, and false is returned without the ScrollView handling the event.
		if (event.getAction()  == MotionEvent.ACTION_MOVE) {
			if(amAtBottom()) {
				if((int)(prevY - newY) > 0 || !childViewAtTop()) {
					// pass the finger movement on to the child list
					smoothScrollChildView((int)(prevY - newY));
					prevY = newY;
					return result;
				}
			}
		}

		// Every other event updates prevY and gets normal ScrollView handling, which is how a
		// downward drag with the child at its top scrolls the outer view.
		prevY = newY;
		result = super.onTouchEvent(event);
		return result;
	}   
}
