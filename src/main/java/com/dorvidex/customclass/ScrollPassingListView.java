/*
 * Lets a list nested in a TopScrollView pass vertical drags to that parent while the list is at
 * its top, the same way as the grid view. initWithParent must be called first; until then the list
 * handles every touch itself.
 */
package com.dorvidex.customclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.Serializable;

public class ScrollPassingListView extends ListView implements Serializable {
	private static final long serialVersionUID = 5369576491801564779L;
	TopScrollView parent;
	/**
	 * Raw screen Y of the last touch event, rounded up, so drag deltas ignore this view's own
	 * movement.
	 */
	float prevY = 0,newY = 0;

	public ScrollPassingListView(final Context context) {
		super( context );
	}

	public ScrollPassingListView(final Context context, final AttributeSet attrs ) {
		super( context, attrs );
	}

	public ScrollPassingListView(final Context context, final AttributeSet attrs, final int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
	}

	public boolean amAtTop() {
		// Same as the grid view: the first child sits at the top padding.
		return getChildCount() == 0 || ( getChildAt( 0 ).getTop() - getPaddingTop() == 0 &&  getFirstVisiblePosition() == 0 );
	}

	public void initWithParent( final TopScrollView parent )
	{
		this.parent = parent;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent( final MotionEvent ev )
	{
		if ( parent != null )
		{
			newY = (float) Math.ceil(ev.getRawY());
			// Downward drags, negative deltas, always go to the parent; upward ones only until the
			// parent reports its bottom, after which the list scrolls normally.
			if ( ev.getAction() == MotionEvent.ACTION_MOVE && amAtTop() && ( (int)(prevY-newY) < 0 || !parent.amAtBottom() )) {
					parent.scrollBy( 0, (int)(prevY-newY));
				prevY = newY;
				return false;
			}
			else
			{
				prevY = newY;
			}
		}

		return super.onTouchEvent( ev );
	}
}
