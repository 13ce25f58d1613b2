/*
 * Shows the current business's menu items in two lists, those the user liked and those the user
 * disliked, with two segmented buttons choosing which list the ListView shows. The showDislikes
 * flag selects the list. updateTopButtons restyles the buttons to match and calls reloadListView,
 * which rebuilds both lists from the business menu and tells the adapter to redraw. The adapter
 * always reads through getCurrentMenuArray, so setting the flag and reloading is enough to switch
 * lists. Broadcast receivers registered in onCreateView are detached in onDetach.
 */
package com.dorvidex.pclfire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.models.MenuItem;
import com.dorvidex.models.Section;

import java.io.Serializable;
import java.util.ArrayList;

public class LikesDislikesFragment extends CustomFragment {

	private static final long serialVersionUID = -2778170939433164143L;
	/**
	 * Selects which list the adapter shows; false means the likes list.
	 */
	public boolean showDislikes = false;
	public ArrayList<MenuItem> likeMenuArray = new ArrayList<MenuItem>();
	public ArrayList<MenuItem> dislikeMenuArray = new ArrayList<MenuItem>();
	public ListViewAdapter listViewAdapter = null;

	CustomBroadCastReceiver reloadReceiver = null;
	CustomBroadCastReceiver reloadContentsReceiver = null;
	CustomBroadCastReceiver reloadLikesDislikesContentsReceiver = null;

	public static LikesDislikesFragment newInstance(Section section,
			boolean ignorePageUpdates) {
		LikesDislikesFragment f = new LikesDislikesFragment();

		Bundle args = new Bundle();
		args.putSerializable("section", section);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View v = inflater.inflate(R.layout.likesdislikes_fragment, container,
				false);

		ListView lv = (ListView) v.findViewById(R.id.likesDislikesListView);
		// The adapter is set before updateTopButtons runs, because that call ends in
		// reloadListView, which calls notifyDataSetChanged on listViewAdapter.
		listViewAdapter = new ListViewAdapter();
		lv.setAdapter(listViewAdapter);

		updateTopButtons(v);

		TextView likesButton = (TextView) v.findViewById(R.id.likesButton);
		TextView dislikesButton = (TextView) v.findViewById(R.id.dislikesButton);

		likesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDislikes = false;
				// The click parameter v is the tapped button, so the fragment's root view is
				// fetched instead to find both buttons.
				updateTopButtons(getView());
			}
		});

		dislikesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDislikes = true;
				updateTopButtons(getView());

			}
		});

		// The menu-table reload receiver is registered only when the section's customizations
		// mention "checkbox" or the section has like/dislike settings. The other two receivers are
		// always registered.
		if ((currentSection.customizations.length() > 0 && currentSection.customizations
				.contains("checkbox"))
				|| currentSection.getMenuLikeDislikeSettings(getActivity()) != null) {
			reloadReceiver = CustomBroadCastReceiver
					.createAttachBroadcastReceiver(reloadReceiver,
							getActivity(), this, "MenusFragment",
							"reloadMenuTables");
		}

		reloadContentsReceiver = CustomBroadCastReceiver
				.createAttachBroadcastReceiver(reloadContentsReceiver,
						getActivity(), this, "ReloadMenuTableViewContents",
						"ReloadMenuTableViewContents");

		reloadLikesDislikesContentsReceiver = CustomBroadCastReceiver
				.createAttachBroadcastReceiver(
						reloadLikesDislikesContentsReceiver, getActivity(),
						this, "ReloadLikesDislikesTableViewContents",
						"ReloadLikesDislikesTableViewContents");

		setupPage(currentSection.name, currentSection.theId, false, true, true,
				"", "");

		return v;
	}

	/**
	 * Builds new lists on each call rather than clearing the old ones. An item whose status
	 * matches "like" or "dislike", ignoring case, goes into that list, and any other status leaves
	 * it out of both.
	 */
	public void reloadListView() {
		likeMenuArray = new ArrayList<MenuItem>();
		dislikeMenuArray = new ArrayList<MenuItem>();

		for (MenuItem checkObject : getBusiness().menuItemArray) {
			String likeDislikeStatus = checkObject.getUserLikeDislikeStatus(
					getActivity());
			if (likeDislikeStatus.equalsIgnoreCase("like")) {
				likeMenuArray.add(checkObject);
			} else if (likeDislikeStatus.equalsIgnoreCase("dislike")) {
				dislikeMenuArray.add(checkObject);
			}
		}

		listViewAdapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	public void updateTopButtons(View theView) {
		TextView likesButton = (TextView) theView.findViewById(R.id.likesButton);
		TextView dislikesButton = (TextView) theView
				.findViewById(R.id.dislikesButton);

		GradientDrawable gdLikes = new GradientDrawable();
		// Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners. So {5,5,0,0,0,0,5,5} rounds only the left corners of the likes button, and the
		// dislikes array rounds only the right corners, making the pair look like one segmented
		// control.
		gdLikes.setCornerRadii(new float[] { 5, 5, 0, 0, 0, 0, 5, 5 });
		gdLikes.setStroke(1, getBusiness().primaryColor);

		GradientDrawable gdDisLikes = new GradientDrawable();
		gdDisLikes.setCornerRadii(new float[] { 0, 0, 5, 5, 5, 5, 0, 0 });
		gdDisLikes.setStroke(1, getBusiness().primaryColor);

		// The selected button gets a primary-colour fill with white text, and the other gets a
		// white fill with primary-coloured text. Both keep a 1-pixel border in the primary colour.
		if (showDislikes) {
			likesButton.setTextColor(getBusiness().primaryColor);
			dislikesButton.setTextColor(Color.WHITE);

			gdLikes.setColor(Color.WHITE);
			gdDisLikes.setColor(getBusiness().primaryColor);
		} else {
			likesButton.setTextColor(Color.WHITE);
			dislikesButton.setTextColor(getBusiness().primaryColor);

			gdLikes.setColor(getBusiness().primaryColor);
			gdDisLikes.setColor(Color.WHITE);
		}

		// If setBackground throws an exception, the same drawables are applied through
		// setBackgroundDrawable instead.
		try {
			likesButton.setBackground(gdLikes);
			dislikesButton.setBackground(gdDisLikes);
		} catch (Exception ex) {
			likesButton.setBackgroundDrawable(gdLikes);
			dislikesButton.setBackgroundDrawable(gdDisLikes);
		}

		reloadListView();
	}

	public ArrayList<MenuItem> getCurrentMenuArray() {
		return showDislikes ? dislikeMenuArray : likeMenuArray;
	}

	public class ListViewAdapter extends BaseAdapter implements Serializable {
		private static final long serialVersionUID = -4434031519447965277L;

		@Override
		public int getCount() {
			return getCurrentMenuArray().size();
		}

		@Override
		public Object getItem(int position) {
			// getView finds each row's item through getCurrentMenuArray, not through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("RtlHardcoded")
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			MenuItem menuItem = getCurrentMenuArray().get(position);

			// A recycled row is passed on as it is, and only a missing one is inflated. The view
			// returned by setUpUpdatedMenuCellView is the one shown.
			View v = convertView;

			if (v == null) {
				v = inflater.inflate(R.layout.menuitem_item, parent, false);
			}

			v = MenusFragment.setUpUpdatedMenuCellView(
					(MainFragmentActivity) getActivity(), v, menuItem,
					currentSection, getBusiness(), false, position,
					null, (ListView) LikesDislikesFragment.this.getView().findViewById(R.id.likesDislikesListView));

			return v;
		}
	}

	@Override
	public void onDetach() {
		// Each receiver field takes the value returned by detachBroadcastReceiver before the
		// fragment detaches.
		reloadReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(
				getActivity(), reloadReceiver);
		reloadContentsReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(
				getActivity(), reloadContentsReceiver);
		reloadLikesDislikesContentsReceiver = CustomBroadCastReceiver
				.detachBroadcastReceiver(getActivity(),
						reloadLikesDislikesContentsReceiver);
		
		super.onDetach();
	}

}
