/*
 * Compact card that shows the title, date and location of one upcoming event, with a button that
 * opens that event's detail screen. Every constructor runs init, which inflates the layout and
 * wires the button. setUpNextEventView later supplies the activity, section and event that the
 * click handler reads.
 */
package com.dorvidex.customclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvidex.models.EventItem;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.EventItemFragment;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.R;

public class NextEventView extends RelativeLayout {
	Section currentSection;
	EventItem nextEvent;
	
	MainFragmentActivity activity;
	
	TextView titleTextView;
	TextView dateLocationTextView;
	View moreInfoButton;
	
	public NextEventView(Context context, AttributeSet attrs, int defStyle) {
	   super(context, attrs, defStyle);
	   init();
	}

	public NextEventView(Context context, AttributeSet attrs) {
	   super(context, attrs);
	   init();
	}

	public NextEventView(Context context) {
	   super(context);
	   init();
	}	
	
	@SuppressLint("NewApi")
	public NextEventView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
		inflate(getContext(), R.layout.nexteventview, this);
		
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setMaxLines(2);
		dateLocationTextView = (TextView)findViewById(R.id.dateLocationTextView);
		moreInfoButton = findViewById(R.id.moreInfoButton);
		
		// The listener reads the fields at click time, so setUpNextEventView must run before the
		// button is tapped.
		moreInfoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventItemFragment.pushToEventItem(activity, currentSection, nextEvent);
			}
		});
	}
	
	public void setUpNextEventView(MainFragmentActivity activity, Section currentSection, EventItem eventItem) {
		this.currentSection = currentSection;
		this.activity = activity;
		this.nextEvent = eventItem;
		
		titleTextView.setText(nextEvent.title);
		dateLocationTextView.setText(nextEvent.getDateLocationString());
		
		// This cast needs the button's background to be a GradientDrawable; its fill is set to the
		// business primary color.
		GradientDrawable bgShape = (GradientDrawable)moreInfoButton.getBackground();
		bgShape.setColor(activity.business.primaryColor);
	}
}
