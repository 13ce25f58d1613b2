/*
 * Lists the surveys the user has not yet taken, either those linked to one event or those not
 * hidden from the main section, and opens a survey's intro when a row is tapped.
 * generateActiveArray builds activeArray from the business's survey items, and the inner adapter
 * reads that shared list for its count, rows and taps. A broadcast receiver is created in
 * onCreateView and unregistered in onDetach. onResume asks the adapter to redraw.
 */
package com.dorvidex.pclfire;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.Section;
import com.dorvidex.models.SurveyItem;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveysFragment extends CustomFragment {

	public class ListViewAdapter extends BaseAdapter implements Serializable {

		private static final long serialVersionUID = -6878940396745143513L;

		public ListViewAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// The adapter reports zero rows while activeArray is still null, that is, before
			// generateActiveArray has run.
			return (activeArray == null ? 0 : activeArray.size());
		}

		@Override
		public Object getItem(int position) {
			// Rows do not go through getItem. They read activeArray directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View theView = convertView;

			// Colors and fonts are applied only to newly inflated rows. Recycled rows keep their
			// styling, and only their text is rebound below.
			if (theView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				theView = inflater.inflate(R.layout.survey_item, parent, false);

				TextView titleTextView = (TextView) theView.findViewById(R.id.titleTextView);
				TextView questionsTextView = (TextView) theView.findViewById(R.id.questionsTextView);
				// Add text styles
				titleTextView.setTextColor(getBusiness().primaryColor);

				UniversalMethods.setCustomFontTrebuchet(getActivity(), titleTextView);
				UniversalMethods.setCustomFontAvenir(getActivity(), questionsTextView);

				theView.findViewById(R.id.dividerLine).setBackgroundColor(getBusiness().dividerColor);
			}

			TextView titleTextView = (TextView) theView.findViewById(R.id.titleTextView);
			TextView questionsTextView = (TextView) theView.findViewById(R.id.questionsTextView);

			SurveyItem currSurveyItem = activeArray.get(position);

			titleTextView.setText(currSurveyItem.title);

			if (currSurveyItem.type == null || currSurveyItem.type.length() == 0 || currSurveyItem.type.equalsIgnoreCase("questions")) {
				questionsTextView.setText(currSurveyItem.surveyQuestions.size() + " Questions");
			} else {
				questionsTextView.setText("Select Favorite");
			}

			// Setup Listener
			theView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The list is read again at tap time, and the taken check is repeated, so a
					// survey finished since the list was built shows an alert instead of opening.
					SurveyItem currSurveyItem = activeArray.get(position);

					if (!currSurveyItem.userHasTakenSurvey(getActivity(), true)) {
						SurveyItemIntroFragment surveyItemIntroFragment = SurveyItemIntroFragment.newInstance((MainFragmentActivity) getActivity(), currentSection, false, currSurveyItem, false);

						// newInstance returns null when it has already pushed the question screen
						// itself, so only a non-null result is pushed here.
						if (surveyItemIntroFragment != null) UniversalMethods.pushToFragment(getActivity(), surveyItemIntroFragment);
					} else {
						UniversalMethods.showAlert(getActivity(), "You have already taken this survey.");
					}
				}
			});

			return theView;
		}
	}

	private static final long serialVersionUID = -3515364568246029074L;

	public ListViewAdapter listViewAdapter;
	CustomBroadCastReceiver messageReceiver = null;
	private ArrayList<SurveyItem> activeArray;
	private EventItem eventObject;

	/*
	 * Creates a new instance of this fragment
	 */
	public static SurveysFragment newInstance(Section sectionObject, boolean ignorePageUpdates, EventItem eventObj) {
		SurveysFragment f = new SurveysFragment();

		Bundle args = new Bundle();
		args.putSerializable("section", sectionObject);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		args.putSerializable("eventObject", eventObj);
		f.setArguments(args);

		return f;
	}

	// ===========================================
	// Fragment Lifecycle Methods
	// ===========================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle b = this.getArguments();

		if (b != null) {
			try {
				Serializable eventSerializable = b.getSerializable("eventObject");
				if (eventSerializable != null) eventObject = (EventItem) eventSerializable;
			} catch (Exception e) {
			}
		}

		View v = inflater.inflate(R.layout.surveys_fragment, container, false);

		// Setup Broadcast Receiver
		messageReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(messageReceiver, getActivity(), this, "SurveysFragment", "reloadSurveysListView");

		// Setup List View
		ListView lv = (ListView) v.findViewById(R.id.surveysListView);
		listViewAdapter = new ListViewAdapter();

		lv.setAdapter(listViewAdapter);

		if (currentSection != null) {
			if (eventObject != null) {
				// An event's list is titled with the event title plus " Surveys" and no section
				// id. Otherwise the section's name and id are used. setupPage is skipped entirely
				// when currentSection is null.
				this.setupPage(eventObject.title + " Surveys", null, true, true);
			} else {
				this.setupPage(currentSection.name, currentSection.theId, false, true);
			}
		}

		// The list is built after the adapter is attached, and the adapter reports zero rows until
		// then.
		this.generateActiveArray();

		return v;
	}

	// ===========================================
	// Page Setup Methods
	// ===========================================

	public void generateActiveArray() {
		// With an event, a survey is kept when its theId is in the event's surveysArray. Without
		// one, a survey is kept when hideFromMainSection is false. Both paths drop surveys already
		// taken and keep surveyItems order.
		if (eventObject != null) {
			// Get Array Of Surveys Specific To This Event
			activeArray = new ArrayList<SurveyItem>();

			for (SurveyItem checkItem : getBusiness().surveyItems) {
				if (eventObject.surveysArray.contains(checkItem.theId)) {
					if (!checkItem.userHasTakenSurvey(getActivity(), true)) {
						activeArray.add(checkItem);
					}
				}
			}
		} else {
			// Generate Active Array From Surveys Not Hidden From Main Section
			activeArray = new ArrayList<SurveyItem>();
			for (SurveyItem checkItem : getBusiness().surveyItems) {
				if (!checkItem.hideFromMainSection) {
					if (!checkItem.userHasTakenSurvey(getActivity(), true)) {
						activeArray.add(checkItem);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// This redraws from the current activeArray but does not rebuild it.
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		// Unregister Broadcast
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);

		// The receiver is unregistered before this call, while getActivity still returns the host
		// activity.
		super.onDetach();
	}
}
