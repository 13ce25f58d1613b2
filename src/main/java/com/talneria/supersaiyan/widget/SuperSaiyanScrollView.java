/*
 * Draws a fast-scroll thumb over the first AbsListView among its children and lets the user drag
 * it to jump through the list. The thumb's place comes from the list's first visible position when
 * idle, and from the finger's y while dragging; a view-tree scroll listener redraws it whenever
 * the list scrolls. A drag starts in onInterceptTouchEvent, then onTouchEvent moves the list
 * through scrollToY until the finger lifts. The dragging flag, dragY, sections and overlayText are
 * shared between the touch methods and dispatchDraw. When the adapter is a SectionIndexer, the
 * drag steps by section and shows the section's name in a centred overlay.
 */
package com.talneria.supersaiyan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import com.talneria.supersaiyan.R;

/**
 * Wraps a list or grid (its first AbsListView child) and draws a fast-scroll thumb along its
 * right edge. Dragging the thumb scrolls the list and, when the list's adapter is a
 * SectionIndexer, shows the current section's name in an overlay in the middle of the view.
 */
public class SuperSaiyanScrollView extends FrameLayout {
	/**
	 * Values of the overlaySizeScheme attribute; any other value, including the default 1, keeps
	 * the normal width and text size.
	 */
	private static final int SCHEME_SMALL = 0;
	private static final int SCHEME_LARGE = 2;
	private static final int SCHEME_XLARGE = 3;
	private static final int THEME_LIGHT = 1;

	private Drawable thumb;
	private Drawable overlay;
	private Paint overlayPaint;
	private int overlayWidth;
	private int overlayHeight;
	/**
	 * Horizontal band, measured from the right edge, in which a press can grab the thumb.
	 */
	private int touchWidth;

	private boolean dragging = false;
	private float dragY;
	/**
	 * Sections read from the adapter once, at the start of each drag; null when the adapter is not
	 * a SectionIndexer.
	 */
	private Object[] sections;
	/**
	 * Label drawn in the overlay during a drag; null when there are no sections, so no overlay is
	 * drawn.
	 */
	private String overlayText;

	/**
	 * Any scroll in the window redraws this view, so the thumb follows the list when it scrolls by
	 * flinging or by code as well as by dragging.
	 */
	private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			invalidate();
		}
	};

	public SuperSaiyanScrollView(Context context) {
		this(context, null);
	}

	public SuperSaiyanScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SuperSaiyanScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A FrameLayout skips drawing by default, so without this dispatchDraw would not draw the
		// thumb.
		setWillNotDraw(false);
		Resources res = context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperSaiyanScrollView, defStyle, 0);

		int widthRes = R.dimen.ssjn__overlay_width_normal;
		int textSizeRes = R.dimen.ssjn__overlay_text_size_normal;
		int scheme = a.getInt(R.styleable.SuperSaiyanScrollView_ssjn_overlaySizeScheme, 1);

		if (scheme == SCHEME_SMALL) {
			widthRes = R.dimen.ssjn__overlay_width_small;
			textSizeRes = R.dimen.ssjn__overlay_text_size_small;
		} else if (scheme == SCHEME_LARGE) {
			widthRes = R.dimen.ssjn__overlay_width_large;
			textSizeRes = R.dimen.ssjn__overlay_text_size_large;
		} else if (scheme == SCHEME_XLARGE) {
			widthRes = R.dimen.ssjn__overlay_width_xlarge;
			textSizeRes = R.dimen.ssjn__overlay_text_size_xlarge;
		}

		boolean light = a.getInt(R.styleable.SuperSaiyanScrollView_ssjn_overlayTheme, 0) == THEME_LIGHT;
		overlayWidth = a.getDimensionPixelSize(R.styleable.SuperSaiyanScrollView_ssjn_overlayWidth, res.getDimensionPixelSize(widthRes));
		overlayHeight = a.getDimensionPixelSize(R.styleable.SuperSaiyanScrollView_ssjn_overlayHeight, res.getDimensionPixelSize(R.dimen.ssjn__overlay_height));
		float textSize = a.getDimension(R.styleable.SuperSaiyanScrollView_ssjn_overlayTextSize, res.getDimension(textSizeRes));
		// The text colour defaults to black on the light popup and white on the dark one, so the
		// label contrasts with the chosen background.
		int textColor = a.getColor(R.styleable.SuperSaiyanScrollView_ssjn_overlayTextColor, light ? Color.BLACK : Color.WHITE);
		a.recycle();

		thumb = res.getDrawable(R.drawable.fastscroll_thumb_holo);
		overlay = res.getDrawable(light ? R.drawable.popup_full_bright : R.drawable.popup_full_dark);
		overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		overlayPaint.setTextAlign(Paint.Align.CENTER);
		overlayPaint.setTextSize(textSize);
		overlayPaint.setColor(textColor);
		// The grab band is at least 48 dp wide even when the thumb image is narrower; at density 2
		// that is 96 px.
		touchWidth = Math.max(thumb.getIntrinsicWidth(), (int) (48 * res.getDisplayMetrics().density));
	}

	/**
	 * Call after the list's data changed: ends any drag and redraws the thumb for the new
	 * contents.
	 */
	public void refresh() {
		dragging = false;
		// Drops the pressed state that startDrag set, so the thumb no longer draws as pressed.
		thumb.setState(View.EMPTY_STATE_SET);
		invalidate();
	}

	/**
	 * Returns the first AbsListView child, or null when there is none; every other method finds
	 * the list through this call.
	 */
	private AbsListView getListView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				return (AbsListView) getChildAt(i);
			}
		}

		return null;
	}

	/**
	 * Fast scrolling applies only when the list has an adapter, has laid out at least one row, and
	 * shows fewer rows than the adapter holds; a list that fits on screen gets no thumb.
	 */
	private boolean canFastScroll(AbsListView list) {
		return list != null && list.getAdapter() != null && list.getChildCount() > 0
				&& list.getChildCount() < list.getAdapter().getCount();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(scrollListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before super detaches, while this view's tree observer is still the one the
		// listener was added to.
		getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		AbsListView list = getListView();

		if (!canFastScroll(list)) {
			return;
		}

		int thumbHeight = thumb.getIntrinsicHeight();
		int range = getHeight() - thumbHeight;
		int thumbTop;

		// While dragging, the thumb is centred on the finger; otherwise it is placed by how far
		// the list has scrolled.
		if (dragging) {
			thumbTop = (int) (dragY - thumbHeight / 2);
		} else {
			int hidden = list.getAdapter().getCount() - list.getChildCount();
			// The first visible position is scaled over the positions that can be scrolled past.
			// For example, height 1000 and thumb height 100 give a range of 900; with 100 items
			// and 10 rows shown, 90 are hidden, so first position 45 puts the top at 900 * 45 / 90
			// = 450.
			thumbTop = range * list.getFirstVisiblePosition() / Math.max(1, hidden);
		}

		// Clamps so the thumb never leaves the view, whether near the ends of a drag or when the
		// first position passes the hidden count.
		thumbTop = Math.max(0, Math.min(range, thumbTop));
		thumb.setBounds(getWidth() - thumb.getIntrinsicWidth(), thumbTop, getWidth(), thumbTop + thumbHeight);
		thumb.draw(canvas);

		if (dragging && overlayText != null && overlayText.length() > 0) {
			int left = (getWidth() - overlayWidth) / 2;
			int top = (getHeight() - overlayHeight) / 2;
			overlay.setBounds(left, top, left + overlayWidth, top + overlayHeight);
			overlay.draw(canvas);
			// Ascent is negative and descent positive, so subtracting half their sum moves the
			// baseline to put the text's middle on the overlay's centre line.
			float baseline = top + overlayHeight / 2 - (overlayPaint.descent() + overlayPaint.ascent()) / 2;
			canvas.drawText(overlayText, left + overlayWidth / 2, baseline, overlayPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes over only a press that lands in the grab band and vertically within the thumb's
		// bounds from the last draw; other touches go to the list as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - touchWidth
				&& thumb.getBounds().top <= ev.getY() && ev.getY() <= thumb.getBounds().bottom
				&& canFastScroll(getListView())) {
			startDrag(ev.getY());
			return true;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a drag under way, touches get the FrameLayout's own handling.
		if (!dragging) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollToY(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			thumb.setState(View.EMPTY_STATE_SET);
			invalidate();
			break;
		}

		return true;
	}

	private void startDrag(float y) {
		dragging = true;
		// Stops ancestors from taking the gesture as their own scroll while the thumb is dragged.
		getParent().requestDisallowInterceptTouchEvent(true);
		thumb.setState(new int[] { android.R.attr.state_pressed });
		Adapter adapter = getListView().getAdapter();
		sections = adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
		// The list jumps on the press itself, not only on the first move.
		scrollToY(y);
	}

	private void scrollToY(float y) {
		AbsListView list = getListView();
		dragY = y;
		// The finger's y as a fraction of the view's height, clamped to 0..1 so drags above or
		// below the view go to the ends.
		float fraction = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
		int count = list.getAdapter().getCount();
		int position;

		if (sections != null && sections.length > 0) {
			// Each section gets an equal slice of the height. For example, 26 sections and y 500
			// of 1000 give fraction 0.5 and section 13; the min keeps fraction 1 on the last
			// section, 25.
			int section = Math.min(sections.length - 1, (int) (fraction * sections.length));
			position = ((SectionIndexer) list.getAdapter()).getPositionForSection(section);
			overlayText = String.valueOf(sections[section]);
		} else {
			// Without sections, the fraction picks an item directly: 100 items at fraction 0.5
			// give position 50, and fraction 1 gives 100, which the min turns into 99.
			position = Math.min(count - 1, (int) (fraction * count));
			overlayText = null;
		}

		list.setSelection(position);
		invalidate();
	}
}
