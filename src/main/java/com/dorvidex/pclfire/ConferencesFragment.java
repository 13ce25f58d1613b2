/*
 * Shows the conferences of the activity's business group as a list, with an optional header
 * picture, a top bar whose left button is Login, Logout or a hidden developer-mode counter, and a
 * Refresh button on the right. On resume it loads the business group, sets up the top bar and asks
 * DatabaseConnector for preview data, unless the last stored refresh is newer than the refresh
 * period. The answer comes back through databaseResponse. On a background thread it saves the
 * response to a private file, stores the refresh time and loads the JSON into the activity's
 * business group. Back on the UI thread it redraws the top bar and notifies the adapter. The
 * adapter reads rows straight from the group's previewBusinessesArray, so the list shows new data
 * only after notifyDataSetChanged.
 */
package com.dorvidex.pclfire;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.Section;
import com.dorvidex.models.Tutorial;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Map;

import timber.log.Timber;

/**
 * This Fragment represents any page that the user should see the universal top banner.
 */
public class ConferencesFragment extends CustomFragment implements DatabaseConnector.NetworkOperator {

	/**
	 * List header inflated in onCreateView; setTopLeftButton shows it only when the business group
	 * has a non-empty picture name.
	 */
	private View headerView;
	private ListViewAdapter listViewAdapter;
	private static final long serialVersionUID = -1059978459291364678L;

	/**
	 * Counts taps on the blank top-left button; a top-right tap toggles developer mode only when
	 * this is exactly 5, then resets it to 0. Five left taps then one right tap toggles it, while
	 * six left taps then a right tap only resets the count.
	 */
	private int developerModeCount = 0;

	/**
	* Return a new instance of this fragment.
	*/
	public static ConferencesFragment newInstance(Section newSection, boolean ignorePageUpdates) {
		// Both values are kept in the arguments Bundle, under the keys "section" and
		// "ignorePageUpdates", so they survive when the system re-creates the fragment.
		ConferencesFragment newFragment = new ConferencesFragment();
		Bundle args = new Bundle();
		args.putSerializable("section", newSection);
		args.putBoolean("ignorePageUpdates",ignorePageUpdates);
		newFragment.setArguments(args);
		return newFragment;
	}

	/**
	 * Picks one of three top-bar setups: Logout when a login is required and stored, Login when
	 * one is required and missing, and a blank button otherwise. It then wires Refresh and the
	 * header picture, and does nothing when the view is null.
	 */
	public void setTopLeftButton(View view) {
		if (view != null) {
			// Only a stored, non-empty "loginGlobalID" counts as logged in. With no business group
			// loaded yet, no login is asked for.
			if (getBusinessGroup() != null && getBusinessGroup().requireAppLogin) {
				if (UniversalMethods.getStoredStringForKey(getActivity(),"loginGlobalID") != null && UniversalMethods.getStoredStringForKey(getActivity(),"loginGlobalID").length() > 0) {
					setupPage(getBusinessGroup() != null ? getBusinessGroup().name : "Conferences",null,false,true,false,false,"Logout","Refresh");
					getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removing the stored id and calling this method again redraws the
							// bar, so the button turns back into Login.
							UniversalMethods.removeString(getActivity(),"loginGlobalID");
							setTopLeftButton(getView());
						}
					});
				} else {
					setupPage(getBusinessGroup() != null ? getBusinessGroup().name : "Conferences",null,false,true,false,false,"Login","Refresh");
					getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							String messageString = "You must login or sign up in order to proceed.";
							// When sign-up is allowed the dialog gets a Sign Up button and a
							// message that mentions it; otherwise only Login and Cancel are
							// offered.
							if (getBusinessGroup().allowSignUp) {
								builder = builder.setPositiveButton("Sign Up", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
										    SignUpFragment signUp = SignUpFragment.newInstance(currentSection,false);
										    // Marked as a global account so the sign-up applies to
										    // the whole group rather than to one business.
										    signUp.isGlobalAccount = true;
											UniversalMethods.pushToFragment(getActivity(), signUp);
							           }
								});
							} else {
								messageString = "You must login in order to proceed.";
							}
							builder = builder.setMessage(messageString)
							       .setCancelable(false);
							builder.setNeutralButton("Login", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   LoginFragment loginFragment = LoginFragment.newInstance(currentSection, false, null);
						        	   loginFragment.isGlobalAccount = true;
								       UniversalMethods.pushToFragment(getActivity(), loginFragment);
						           }
						    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						           // Cancel has no action of its own; the dialog button simply
						           // dismisses the dialog.
						           public void onClick(DialogInterface dialog, int id) {
						           }
						    });
							AlertDialog alert = builder.create();
							alert.show();
						}
					});
				}
			} else {
				// The label is only spaces, so the button looks empty and its taps only feed the
				// developer-mode counter.
				setupPage(getBusinessGroup() != null ? getBusinessGroup().name : "Conferences",null,false,true,false,false,"    ","Refresh");
				getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						developerModeCount = developerModeCount+1;
					}
				});
			}
			getActivity().findViewById(R.id.topRightButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The developer-mode check runs before the counter is reset below, so the five
					// taps must come directly before this tap.
					if (developerModeCount == 5) {
						if (UniversalMethods.getStoredBoolForKey(getActivity(),"developerMode")) {
							UniversalMethods.removeString(getActivity(),"developerMode");
							UniversalMethods.showAlert(getActivity(),"Disabled");
						} else {
							UniversalMethods.storeBoolForKey(getActivity(),true,"developerMode");
							UniversalMethods.showAlert(getActivity(),"Enabled");
						}
					}
					developerModeCount = 0;
					// Passes true so this manual refresh skips the refresh-period throttle;
					// nothing is fetched while offline.
					if (UniversalMethods.isConnectedToInternet(getActivity(), true)) {
						((MainFragmentActivity)getActivity()).showRefreshingView();
						refreshBusinessListPreviewData(true);
					}
				}
			});
			((MainFragmentActivity)getActivity()).showHideTopMenuButton(false);
			// Any exception here, for example with no business group loaded yet, is swallowed and
			// leaves the header as it was.
			try {
				if (getBusinessGroup().picture != null && getBusinessGroup().picture.length() > 0) {
					headerView.setVisibility(View.VISIBLE);
					ReusedImageView headerImageView = (ReusedImageView)headerView.findViewById(R.id.headerImageView);
					headerImageView.setImageWithName(getBusinessGroup().picture);
				} else {
					headerView.setVisibility(View.GONE);
				}
			} catch (Exception e) {}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.conferences_fragment, container, false); 
		// The header is added before setAdapter and starts hidden, until setTopLeftButton learns
		// whether the group has a picture.
		ListView conferencesListView = (ListView) view.findViewById(R.id.conferencesListView);
		headerView = inflater.inflate(R.layout.conference_header, conferencesListView, false);
		conferencesListView.addHeaderView(headerView);
		headerView.setVisibility(View.GONE);
		listViewAdapter = new ListViewAdapter();
		conferencesListView.setAdapter(listViewAdapter);
		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		((MainFragmentActivity)getActivity()).loadBusinessGroup();
		
		// Resetting here means taps made before leaving the page do not count toward the five.
		developerModeCount = 0;
		setTopLeftButton(getView());
		
		// Make TopMenu Gray
		try{
			((MainFragmentActivity)getActivity()).findViewById(R.id.topMenu).setBackgroundColor(Color.GRAY);
		}catch(Exception e){};

		// Not forced, so a recent refresh is skipped by the throttle in
		// refreshBusinessListPreviewData.
		if (UniversalMethods.isConnectedToInternet(getActivity(),true)) {
			refreshBusinessListPreviewData(false);
		}
		
		if (getBusinessGroup() != null) {
			// Tutorials are checked here for data already loaded, and again in databaseResponse
			// once fresh data arrives.
			Tutorial.checkShowTutorials(getActivity(), getBusinessGroup().tutorials, null, "businessList");
		}
		
	}

	
	// downloads business list preview data
	public void refreshBusinessListPreviewData(boolean shouldOverride) {
		
		try{
			// Throttle: with a refresh period of 3600, a stored time of 1000 and a current time of
			// 2000, the gap of 1000 is under 3600, so no request is made. A stored value of length
			// 0 means refresh. Any exception, such as a null value or a number that won't parse,
			// is caught and the refresh goes ahead.
			if (!shouldOverride && UniversalMethods.getRefreshPeriod() > 0){
				String lastRefreshTime = UniversalMethods.getStoredStringForKey(getActivity(), "LastBusinessGroupDataRefresh:"+DatabaseConnector.BusinessGroupId);
				if (lastRefreshTime.length() > 0){
					long lastTime = Long.parseLong(lastRefreshTime);
					// In seconds, to match the value databaseResponse stores under the same key.
					long currentTime = System.currentTimeMillis() / 1000;
					
					Timber.w("REFRESH COMPARE: " + lastTime + " AND "+UniversalMethods.getRefreshPeriod()+" AND "+currentTime + " AND DIF "+(currentTime-lastTime));
					
					if (currentTime-lastTime < UniversalMethods.getRefreshPeriod()){
						Timber.w("DONT REFRESH GROUP: "+DatabaseConnector.BusinessGroupId);
						return;
					}
				}
			}
		}catch(Exception e){};
		
		Timber.w("DO REFRESH GROUP: "+DatabaseConnector.BusinessGroupId);
		// The result comes back asynchronously through databaseResponse with this same request
		// key.
		new DatabaseConnector(DatabaseConnector.getBusinessListPreviewData,ConferencesFragment.this,getActivity()).execute();
	}
	@Override
	public void databaseResponse(String whichResponse,String responseString) {
		// Only the preview-data answer is handled; any other response key is ignored.
		if (whichResponse.equalsIgnoreCase(DatabaseConnector.getBusinessListPreviewData)) {
			// File writing and JSON parsing run off the UI thread; every view change is posted
			// back with runOnUiThread.
			AsyncTask.execute(new Runnable() {

			    @Override
			    public void run() {
			    	FileOutputStream fos = null;
					try 
					{
						// One file per business group id; opening it in MODE_PRIVATE replaces any
						// earlier contents.
						fos = getActivity().openFileOutput("businessListPreviewData"+DatabaseConnector.BusinessGroupId, Context.MODE_PRIVATE);
		   	            fos.write(responseString.getBytes());
		   	            fos.flush();
		   	            
		   	            // set refresh time
		   	            long timeInSeconds = System.currentTimeMillis() / 1000;
		   	            // The time is stored before the JSON is parsed, so a response that fails
		   	            // to parse still counts as a refresh for the throttle period.
		   	            UniversalMethods.storeStringForKey(getActivity(),timeInSeconds+"","LastBusinessGroupDataRefresh:"+DatabaseConnector.BusinessGroupId);
		   	            
		   	            JsonObject infoFile = new JsonParser().parse(responseString).getAsJsonObject();
		   	            ((MainFragmentActivity)getActivity()).businessGroup.loadWithJSON(getActivity(),infoFile);

		   	            // The business group has already been updated, so the redrawn bar and the
		   	            // notified adapter both read the new data.
		   	            getActivity().runOnUiThread(new Runnable() {
		   	            	@Override
		   					public void run() {
		   	            		setTopLeftButton(getView());
		   	            		listViewAdapter.notifyDataSetChanged();

								// show tutorials once the data is loaded
								if (getBusinessGroup() != null) {
									Tutorial.checkShowTutorials(getActivity(), getBusinessGroup().tutorials, null, "businessList");
								}
		   					}
		   				});
					}catch (Exception e) {
						// On failure the list keeps showing whatever the business group held
						// before.
						Timber.d(e,"FAIL SAVE 2");
					} finally {
		   	            // The refreshing view is hidden on success and on failure alike, but only
		   	            // while the fragment is still attached to an activity.
		   	            if (getActivity() != null){
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									((MainFragmentActivity)getActivity()).hideRefreshingView();
								}
							});
						}
						if(fos != null) {
							try {
								fos.close();
							} catch (Exception e) {}
						}
					}
			    }
			});
		}
	}

	/**
	 * A simple BaseAdapter subclass for the listview on the conferencesFragment.
	 */
	public class ListViewAdapter extends BaseAdapter implements Serializable {

		private static final long serialVersionUID = 9207142772743127408L;

		@Override
		public int getCount() {
			// With no business group loaded the list is empty, and getView is never reached.
			return (getBusinessGroup() != null ? getBusinessGroup().previewBusinessesArray.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			// Rows take their business directly by position from the business group, so no item
			// object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is not reused; the annotation
			// turns off the lint warning for that pattern.
			View rowView = inflater.inflate(R.layout.conference_item, parent, false);
			final Business currBusiness = getBusinessGroup().previewBusinessesArray.get(position);

			// Setup date1 & date2 based on dates loaded
			Map<String, String> businessDates = currBusiness.getEarliestAndLatestEvent(getBusinessGroup());
			// Without event dates the whole date block is hidden, whatever hideConferenceDate
			// says.
			if (businessDates == null) {
				// if not found, dont show it
				LinearLayout dateLayout = (LinearLayout)rowView.findViewById(R.id.dateHolderLayout);
				dateLayout.setVisibility(View.GONE);
			} else {
				LinearLayout dateLayout = (LinearLayout)rowView.findViewById(R.id.dateHolderLayout);
				if (currBusiness.hideConferenceDate) {
					dateLayout.setVisibility(View.GONE);
				} else {
					dateLayout.setVisibility(View.VISIBLE);
					TextView date1TextView = (TextView)rowView.findViewById(R.id.date1TextView);
					TextView date2TextView = (TextView)rowView.findViewById(R.id.date2TextView);
					TextView untilTextView = (TextView)rowView.findViewById(R.id.untilTextView);
					date1TextView.setText(businessDates.get("start"));
					date2TextView.setText(businessDates.get("end"));

					// Hide date2 and until textviews if both dates are the same
					if (date1TextView.getText() != null && (date2TextView.getText() == null || date2TextView.getText().toString().equalsIgnoreCase(date1TextView.getText().toString()))) {
						date2TextView.setVisibility(View.GONE);
						untilTextView.setVisibility(View.GONE);
					} else {
						date2TextView.setVisibility(View.VISIBLE);
						untilTextView.setVisibility(View.VISIBLE);
					}
					date1TextView.setTextColor(currBusiness.secondaryColor);
					date2TextView.setTextColor(currBusiness.secondaryColor);
				}
			}

			TextView businessNameTextView = (TextView) rowView.findViewById(R.id.businessNameTextView);
			businessNameTextView.setText(currBusiness.name);
			// A group-wide text colour, when enabled, replaces each business's own primary colour
			// for the name only.
			if (getBusinessGroup().shouldOverrideBusinessColors) {
				businessNameTextView.setTextColor(getBusinessGroup().businessTextColor);
			} else {
				businessNameTextView.setTextColor(currBusiness.primaryColor);
			}

			TextView cityStateTextView = (TextView) rowView.findViewById(R.id.cityStateTextView);
			// Joins whatever parts exist: city "Springfield" with state "IL" gives "Springfield,
			// IL", and city "Springfield" with an empty state gives just "Springfield". The row is
			// hidden when both are empty or the group turns the feature off.
			if (getBusinessGroup().shouldShowCityState && (currBusiness.contactCity.length() > 0 || currBusiness.contactState.length() > 0)) {
				String locationString = "";
				if (currBusiness.contactCity.length() > 0 && currBusiness.contactState.length() > 0) {
					locationString = currBusiness.contactCity + ", " + currBusiness.contactState;
				} else if (currBusiness.contactCity.length() > 0) {
					locationString = currBusiness.contactCity;
				} else {
					locationString = currBusiness.contactState;
				}
				cityStateTextView.setVisibility(View.VISIBLE);
				cityStateTextView.setText(locationString);
				cityStateTextView.setTextColor(currBusiness.primaryColor);
			} else {
				cityStateTextView.setVisibility(View.GONE);
			}

			ReusedImageView conferenceImageView = (ReusedImageView)rowView.findViewById(R.id.conferenceImageView);
			// An empty small-photo name hides the image instead of leaving an empty space.
			if (currBusiness.conferencePhotoSmall.length() > 0) {
				conferenceImageView.setVisibility(View.VISIBLE);
				conferenceImageView.setImageWithName(currBusiness.conferencePhotoSmall);
			} else {
				conferenceImageView.setVisibility(View.GONE);
			}

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainFragmentActivity)getActivity()).hideRefreshingView();
					ConferenceDetailFragment conferenceFragment = ConferenceDetailFragment.newInstance(currBusiness);
					UniversalMethods.pushToFragment(getActivity(), conferenceFragment);
				}
			});

			return rowView;
		}
	}
}
