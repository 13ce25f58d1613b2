/*
 * Lets a grid nested in a TopScrollView hand vertical drags to that parent while the grid is
 * scrolled to its top. Forwarding happens only after initWithParent; without a parent every touch
 * goes to the grid.
 */
package com.dorvidex.customclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import java.io.Serializable;

public class ScrollPassingGridView extends GridView implements Serializable {
	private static final long serialVersionUID = 1499331965870611317L;

	TopScrollView parent;
	float prevY = 0,newY = 0;

	public ScrollPassingGridView(final Context context) {
		super( context );
	}

	public ScrollPassingGridView(final Context context, final AttributeSet attrs ) {
		super( context, attrs );
	}

	public ScrollPassingGridView(final Context context, final AttributeSet attrs, final int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
	}

	public boolean amAtTop() {
		// True when there are no children, or the first item is first in the adapter and sits
		// exactly at the top padding.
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
			// A drag from 500 to 520 gives -20 and scrolls the parent up by 20; upward drags pass
			// only while the parent is not at its bottom. Returning false keeps the grid from
			// scrolling. Other events only record the position, so each move is measured from the
			// previous event.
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
