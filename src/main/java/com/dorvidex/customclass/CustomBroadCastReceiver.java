/*
 * Delivers local broadcasts to one owner object, choosing the owner method to call from a type
 * string. createAttachBroadcastReceiver replaces a previous receiver, builds a new one and
 * registers it with LocalBroadcastManager for a single action. detachBroadcastReceiver unregisters
 * it and clears owner and type, and it returns null in every case, so callers can assign the
 * result to drop their reference. onReceive casts owner to the class that its type names and
 * refreshes lists, views or data on it.
 */
package com.dorvidex.customclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dorvidex.pclfire.ConferenceDetailFragment;
import com.dorvidex.pclfire.FinderFragment;
import com.dorvidex.pclfire.HomeFragment;
import com.dorvidex.pclfire.LikesDislikesFragment;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.MenusFragment;
import com.dorvidex.pclfire.OffersFragment;
import com.dorvidex.pclfire.PunchCardsFragment;
import com.dorvidex.pclfire.R;
import com.dorvidex.pclfire.SettingsFragment;
import com.dorvidex.pclfire.SurveyItemFragment;
import com.dorvidex.pclfire.SurveysFragment;

import java.io.Serializable;

public class CustomBroadCastReceiver extends BroadcastReceiver implements Serializable {
	private static final long serialVersionUID = 8157292919396264204L;
	
	/**
	 * Private, so instances come only from createAttachBroadcastReceiver, which also registers
	 * them.
	 */
	private CustomBroadCastReceiver(Object owner, String type) {
		this.owner = owner;
		this.type = type;
	}
	
	Object owner;
	String type;
	
	public static CustomBroadCastReceiver createAttachBroadcastReceiver(CustomBroadCastReceiver broadcastReceiver, Context context, Object owner, String type, String identifier) {
		if (broadcastReceiver!=null) {
			// Unregisters the previous receiver first so that a re-attaching owner does not keep
			// an old registration delivering twice.
			detachBroadcastReceiver(context, broadcastReceiver);
		}

		CustomBroadCastReceiver receiver = new CustomBroadCastReceiver(owner, type);
		// The action name only selects which broadcasts arrive; the type string alone decides the
		// handling.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(identifier));

		return receiver;
	}
	
	public static CustomBroadCastReceiver detachBroadcastReceiver(Context context, CustomBroadCastReceiver broadcastReceiver) {
		// A null context skips unregistration, but the fields are still cleared below.
		if(context!=null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
		}
		
		if (broadcastReceiver!=null) {
			// With owner and type null, onReceive ignores any broadcast that still reaches this
			// instance.
			broadcastReceiver.owner = null;
			broadcastReceiver.type = null;
			broadcastReceiver = null;
		}
		
		return broadcastReceiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Dispatches the broadcast to the owner according to the receiver's type
		
		if (this.type!=null&&this.owner!=null) {
			// Types match case-insensitively, the first matching branch runs, and unknown types do
			// nothing.
			if(this.type.equalsIgnoreCase("ReusedImageView")) {
				
				((ReusedImageView)this.owner).loadImage();
				
			} else if (this.type.equalsIgnoreCase("MenusFragment")) {
				
				// This type serves both list fragments; the class check is exact, so any other
				// owner class is cast to MenusFragment.
				if (this.owner.getClass().equals(LikesDislikesFragment.class)) {
					((LikesDislikesFragment)this.owner).listViewAdapter.notifyDataSetChanged();
				} else {
					((MenusFragment)this.owner).listViewAdapter.notifyDataSetChanged();
				}
				
			} else if (this.type.equalsIgnoreCase("SurveysFragment")) {
				
				((SurveysFragment)this.owner).generateActiveArray();
				((SurveysFragment)this.owner).listViewAdapter.notifyDataSetChanged();
				
			} else if (this.type.equalsIgnoreCase("PunchCardsFragment")) {
				
				((PunchCardsFragment)this.owner).listViewAdapter.notifyDataSetChanged();
				
				// Hides the activity's top progress bar once punch card data has arrived.
				MainFragmentActivity mfa = (MainFragmentActivity)((PunchCardsFragment)this.owner).getActivity();
				mfa.findViewById(R.id.topProgressBar).setVisibility(View.GONE);
				
			} else if (this.type.equalsIgnoreCase("OffersFragment")) {
				
				// Any exception here is swallowed and skips the remaining offer steps.
				try {
					
					((OffersFragment)this.owner).resetOffersArray();
					
					// After resetting offers, the stored category is reselected so the filter
					// still applies.
					if (((OffersFragment)this.owner).categoryObject != null) {
						((OffersFragment)this.owner).categoryButtonSelected(((OffersFragment)this.owner).categoryObject);
					}
					
					((OffersFragment)this.owner).listViewAdapter.notifyDataSetChanged();
					
				} catch (Exception e) {
					
				}
				
			} else if (this.type.equalsIgnoreCase("FinderFragment")) {
				
				// Permission is checked at delivery time: when granted, the search runs; otherwise
				// an alert appears only if a search was in progress, and searching stops.
				if (ContextCompat.checkSelfPermission(((FinderFragment)this.owner).getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					((FinderFragment)this.owner).performLocationSearch();
				} else {
					if (((FinderFragment)this.owner).amSearching) {
						UniversalMethods.showAlert(((FinderFragment)this.owner).getActivity(), "You must allow location access in order to find our beer near you.");
					}
					((FinderFragment)this.owner).stopSearching();
				}
				
			}  else if (this.type.equalsIgnoreCase("BusinessDataRefreshSuccess")) {
				
				// For a conference owner, the "businessId" extra is forwarded, or an empty string
				// when it is null or the extras cannot be read; other owner classes ignore the
				// extra.
				if (this.owner.getClass().equals(ConferenceDetailFragment.class)) {
					String businessId = "";
					
					try {
						businessId = intent.getExtras().getString("businessId");
						
						if (businessId == null) {
							businessId = "";
						}
					} catch (Exception e) {
						
					}
					((ConferenceDetailFragment)this.owner).businessDataRefreshSuccess(businessId);
				} else if (this.owner.getClass().equals(HomeFragment.class)) {
					((HomeFragment)this.owner).loadPage(((HomeFragment)this.owner).getView());
				} else if (this.owner.getClass().equals(SurveyItemFragment.class)) {
					((SurveyItemFragment)this.owner).refreshResults();
				} else if (this.owner.getClass().equals(SettingsFragment.class)) {
					((SettingsFragment)this.owner).adapter.notifyDataSetChanged();
				}
				
			} else if (this.type.equalsIgnoreCase("BusinessDataRefreshFailure")) {
				
				// A home owner reloads its page just as it does on success.
				if (this.owner.getClass().equals(ConferenceDetailFragment.class)) {
					((ConferenceDetailFragment)this.owner).businessDataRefreshFailure();
				} else if (this.owner.getClass().equals(HomeFragment.class)) {
					((HomeFragment)this.owner).loadPage(((HomeFragment)this.owner).getView());
				} else if (this.owner.getClass().equals(SurveyItemFragment.class)) {
					((SurveyItemFragment)this.owner).refreshResults();
				}
				
			} else if (this.type.equalsIgnoreCase("ReloadMenuTableViewContents")) {
				
				// Same owner split as the "MenusFragment" type, with a list reload instead of an
				// adapter refresh.
				if (this.owner.getClass().equals(LikesDislikesFragment.class)) {
					((LikesDislikesFragment)this.owner).reloadListView();
				} else {
					((MenusFragment)this.owner).reloadListView();
				}
				
			} else if (this.type.equalsIgnoreCase("ReloadLikesDislikesTableViewContents")) {
				
				((LikesDislikesFragment)this.owner).reloadListView();
				
			} else if (this.type.equalsIgnoreCase("SurveyRefreshFailure")) {
				
				// Only a survey item owner reacts to this type.
				if (this.owner.getClass().equals(SurveyItemFragment.class)) {
					((SurveyItemFragment)this.owner).refreshResults();
				}	
				
			} else if (this.type.equalsIgnoreCase("SurveysCheckRefreshBusiness")) {
				
				// Only a survey item owner reacts; other owner classes ignore it.
				if (this.owner.getClass().equals(SurveyItemFragment.class)) {
					((SurveyItemFragment)this.owner).checkRefreshBusiness();
				}
				
			}
		}
	}
}
