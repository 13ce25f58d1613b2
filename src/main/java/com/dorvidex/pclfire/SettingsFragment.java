/*
 * Shows notification settings: one checkbox row per notification audience, a zip code field and a
 * save button, below a fixed header view. Each checkbox tap flips the audience's checked flag and
 * sends it at once, and it undoes the flip if the send cannot start. The save button sends the
 * zip, and databaseResponse handles that reply by storing the zip, re-enabling the button and
 * moving to the business's default section if one is set. When no audiences are loaded yet, a
 * receiver for "BusinessDataRefreshSuccess" is attached in onCreateView and detached in onDetach.
 */
package com.dorvidex.pclfire;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.NotificationAudience;
import com.dorvidex.models.Section;

public class SettingsFragment extends CustomFragment implements DatabaseConnector.NetworkOperator {	
	/**
	 * These fields point at the most recently inflated zip and button rows. Both the save click
	 * and databaseResponse read them.
	 */
	Button saveButton;
	EditText zipEditText;
	public ListViewAdapter adapter;
	CustomBroadCastReceiver reloadReceiver = null;
	
	public static SettingsFragment newInstance(Section section, boolean ignorePageUpdates) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", section);
		bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, container, false);

		ListView lv = (ListView) view.findViewById(R.id.settingsListView);
		
		adapter = new ListViewAdapter();
		lv.setAdapter(adapter);
		View headerView = inflater.inflate(R.layout.settings_header, null, false);
		lv.addHeaderView(headerView);
		
		// The receiver is attached only while the audience list is empty. Its reference is kept so
		// that onDetach can remove it.
		if (getBusiness().notificationAudiences.size() == 0) {  // not synched in w/ server yet
			reloadReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(reloadReceiver, getContext(), this, "BusinessDataRefreshSuccess", "BusinessDataRefreshSuccess");
		}
		
		setupPage(currentSection.name, currentSection.theId, false, true, true);        
        return view;
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
	public void onDetach() {
		// The receiver is detached before super.onDetach, while getContext is still available. The
		// field then holds whatever detachBroadcastReceiver returns.
		reloadReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(getContext(), reloadReceiver);
		super.onDetach();
	}
	
	@Override
	public void onResume() {
        super.onResume();
    }
	
	@Override
	public void databaseResponse(String method, String result) {
		// Only the zip response is handled here; replies to audience toggles change nothing on
		// screen.
		if (method == DatabaseConnector.sendNotificationZip) {
			UniversalMethods.showAlert(getContext(), "Settings have been successfully saved.");
			saveButton.setEnabled(true);
			getBusiness().notificationZip = zipEditText.getText().toString();
			// A negative defaultSectionId means there is no default. Otherwise it is matched as
			// text against section ids, for example 3 matches theId "3".
			if (getBusiness().defaultSectionId >= 0) {
				Section foundSection = null;
				for (Section checkSection : getBusiness().sectionArray) {
					if (checkSection.theId.equalsIgnoreCase("" + getBusiness().defaultSectionId)) {
						foundSection = checkSection;
						break;
					}
				}
				if (foundSection != null) {
					((MainFragmentActivity) getActivity()).pushToSectionFragment(foundSection);
				}
			}
		}
	}
	
	public class ListViewAdapter extends BaseAdapter {

		public int getCount() {
			// The two extra rows are the zip field and the save button. For example, 3 audiences
			// give 5 rows: positions 0 to 2 are audiences, 3 is the zip field and 4 is the button.
			// The header added with addHeaderView is not counted here.
			return getBusiness().notificationAudiences.size() + 2;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SetJavaScriptEnabled")
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			// Every row is inflated anew and convertView is ignored, since the three row kinds use
			// different layouts.
			if (position < getBusiness().notificationAudiences.size()) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.settings_item, parent, false);
				
				final NotificationAudience notificationAudience = getBusiness().notificationAudiences.get(position);
				
				if (notificationAudience != null) {
					final TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
					UniversalMethods.setCustomFontAvenir(getActivity(), nameTextView);
					
					final ImageView checkboxButton = (ImageView) view.findViewById(R.id.checkboxButton);
					nameTextView.setText(notificationAudience.name);
					
					if (notificationAudience.checked) {
						checkboxButton.setImageResource(R.drawable.checkbox_on);
						checkboxButton.setBackgroundColor(Color.parseColor("#a9a9a9"));
					} else {
						checkboxButton.setImageResource(R.drawable.checkbox_off);
						checkboxButton.setBackgroundColor(Color.TRANSPARENT);
					}
					
					checkboxButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The checkbox is flipped before sending, so the request carries the
							// new state as "yes" or "no".
							notificationAudience.checked = !notificationAudience.checked;
							if (notificationAudience.checked) {
								checkboxButton.setImageResource(R.drawable.checkbox_on);
								checkboxButton.setBackgroundColor(Color.parseColor("#a9a9a9"));
							} else {
								checkboxButton.setImageResource(R.drawable.checkbox_off);
								checkboxButton.setBackgroundColor(Color.TRANSPARENT);
							}
							
							ContentValues parameters = new ContentValues();
							parameters.put("_command", "sendNotificationAudience");
							
							parameters.put("device_id", UniversalMethods.getDeviceId(getActivity()));
							parameters.put("notificationAudience_id", notificationAudience.theId);
							parameters.put("checked", notificationAudience.checked ? "yes" : "no");
							
							// A false return means the send did not start, so the flag and the
							// checkbox image are flipped back.
							if (!UniversalMethods.sendNotificationAudience(getActivity(), SettingsFragment.this, parameters)) {
								notificationAudience.checked = !notificationAudience.checked;
								if (notificationAudience.checked) {
									checkboxButton.setImageResource(R.drawable.checkbox_on);
									checkboxButton.setBackgroundColor(Color.parseColor("#a9a9a9"));
								} else {
									checkboxButton.setImageResource(R.drawable.checkbox_off);
									checkboxButton.setBackgroundColor(Color.TRANSPARENT);
								}
							}
						}
					});
				}
			} else if (position == getBusiness().notificationAudiences.size()) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.form_textfield_item, parent, false);

				// This field is kept on the fragment because the save click and databaseResponse
				// both read the zip text from it. A row inflated again keeps the text typed so far.
				String zip = zipEditText == null ? getBusiness().notificationZip : zipEditText.getText().toString();
				zipEditText = (EditText) view.findViewById(R.id.editText);
				
		        zipEditText.setText(zip);
			} else if (position == getBusiness().notificationAudiences.size() + 1) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.form_button_item, parent, false);

				saveButton = (Button) view.findViewById(R.id.button);
		        saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button stays disabled until databaseResponse handles the zip reply
						// or the send fails to start, so repeated taps do not send twice.
						saveButton.setEnabled(false);
						
						ContentValues parameters = new ContentValues();
						parameters.put("_command", "sendNotificationZip");
						
						parameters.put("device_id", UniversalMethods.getDeviceId(getActivity()));
						parameters.put("zip", zipEditText.getText().toString());
						
						// When the send cannot start, the button is re-enabled and the user is
						// told a connection is needed.
						if (!UniversalMethods.sendNotificationZip(getActivity(), SettingsFragment.this, parameters)) {
							saveButton.setEnabled(true);
							UniversalMethods.showAlert(getContext(), "You must have an internet connection to save settings");
						}
					}
				});
			}
			
			// returns the view for the current row
			return view;
		}
	}	
}
