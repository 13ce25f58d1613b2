/*
 * Lists the business's offers for the current section, filtered by the selected category, or by a
 * Location's offer ids when one is given. activeArray holds an optional header item followed by
 * Offer objects, and ListViewAdapter draws it. It is rebuilt by resetOffersArray when the view is
 * created and by categoryButtonSelected on resume and when a category changes. onResume also
 * requests fresh one-time offers, and databaseResponse rebuilds the list from the reply. Tapping
 * an active row opens OffersDetailFragment or BirthdaySignUpFragment. The scroll position saved on
 * a non-birthday tap is restored on the next onResume.
 */
package com.dorvidex.pclfire;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvidex.customclass.CategoryFragment;
import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.DisplayRule;
import com.dorvidex.models.Location;
import com.dorvidex.models.MenuItem;
import com.dorvidex.models.Offer;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;

import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

public class OffersFragment extends CategoryFragment implements DatabaseConnector.NetworkOperator {

	private static final long serialVersionUID = 497420412259288063L;
	/**
	 * Mixed list: index 0 may hold one header MenuItem, and the rest are Offer objects. The
	 * adapter tells them apart by exact class.
	 */
	private ArrayList<Object> activeArray;
	public ListViewAdapter listViewAdapter;
	/**
	 * When set, the location's offer ids take the place of the section and category filters.
	 */
	private Location location;
	/**
	 * Attached in onCreateView and detached in onDetach.
	 */
	CustomBroadCastReceiver messageReceiver = null;

    public static OffersFragment newInstance(Section section, boolean ignorePageUpdates, SectionCategory categoryObject) {
		// Same as the four-argument version with no location.
		return newInstance(section, ignorePageUpdates, categoryObject,null);
	}
    public static OffersFragment newInstance(Section section, boolean ignorePageUpdates, SectionCategory categoryObject,Location location) {
        OffersFragment fragment = new OffersFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("section", section);
        bundle.putBoolean("ignorePageUpdates",ignorePageUpdates);
        bundle.putSerializable("categoryObject", categoryObject);
		bundle.putSerializable("location", location);
        fragment.setArguments(bundle);

        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				Serializable serializedLocation = bundle.getSerializable("location");
				if(serializedLocation != null) {
					location = (Location)serializedLocation;

				}

			} catch (Exception ex) {
			}
		}

		// Listens for "ReloadOffers", the action OffersDetailFragment broadcasts after it replaces
		// the business offer list.
		messageReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(messageReceiver,getActivity(),this,"OffersFragment","ReloadOffers");

		Timber.d("CREATING OFFERS FRAGMENT");
		View view = inflater.inflate(R.layout.offers_fragment, container, false);

		// Fills activeArray before the adapter is attached, so the first layout already has rows.
		resetOffersArray();

		ListView lv = (ListView) view.findViewById(R.id.offersListView);
		listViewAdapter = new ListViewAdapter();
		lv.setAdapter(listViewAdapter);

		loadPage(view);
		return view;
    }//end onCreateView
    /**
     * Builds the list without any category filter. Offers whose display rule is None are skipped.
     * Without a location, an offer is kept when its section_id is "-1", which is accepted for
     * every section, or equals the current section id. With a location, only offers whose id is in
     * location.offerArray are kept.
     */
    public void resetOffersArray(){
		activeArray = new ArrayList<Object>();

		checkAddHeaderText();

		ArrayList<Offer> offersArray = Offer.sortOffers(getBusiness().offerArray,false);

		for(Offer offerToCheck:offersArray){

			if(offerToCheck.getDisplayRuleType()==DisplayRule.DisplayRuleType.None){
				continue;
			}
			if(location == null) {
				if (offerToCheck.section_id.equalsIgnoreCase("-1") || offerToCheck.section_id.equalsIgnoreCase(currentSection.theId)) {
					activeArray.add(offerToCheck);
				}
			}else{
				if(location.offerArray.contains(offerToCheck.theId)){
					activeArray.add(offerToCheck);
				}
			}

		}
	}

	public void checkAddHeaderText(){


		// A category's own header text wins. Failing that, the category with id "-1" uses the
		// section's allCategoryHeaderText. With no category there is never a header.
		if(categoryObject!=null && categoryObject.headerText!=null && categoryObject.headerText.length()>0) {

			MenuItem mi = new MenuItem();
			mi.setAsHeaderItem(categoryObject.headerText);
			activeArray.add(mi);
		}else if(categoryObject!=null && categoryObject.theId.equalsIgnoreCase("-1") && currentSection.allCategoryHeaderText!=null && currentSection.allCategoryHeaderText.length()>0){
			MenuItem mi = new MenuItem();
			mi.setAsHeaderItem(currentSection.allCategoryHeaderText);
			activeArray.add(mi);
		}

	}


	@Override
	public void onResume() {
		super.onResume();

		// Reapplies the category filter, because resetOffersArray in onCreateView builds the
		// unfiltered list.
		if (categoryObject != null) {
			categoryButtonSelected(categoryObject);
		}

		listViewAdapter.notifyDataSetChanged();

		// The reply comes back to databaseResponse because this fragment is passed as the
		// operator. The returned flag is ignored here.
		UniversalMethods.updateOneTimeOffers(getActivity(), this);
		// lastIndex and lastTop are inherited fields, set by a row tap. Resetting them to -1 makes
		// the restore happen once only.
		if(lastIndex != -1 || lastTop != -1){
			ListView lv = (ListView) getView().findViewById(R.id.offersListView);
			lv.setSelectionFromTop(lastIndex,lastTop);
			lastIndex = -1;
			lastTop = -1;
		}

	}

	public void loadPage(View view) {
		if(view != null) {
			setupPage(currentSection.name, currentSection.theId, false, true, true, false, "", "");
			listViewAdapter.notifyDataSetChanged();
		}
	}//end loadPage

	@Override
	public void categoryButtonSelected(SectionCategory categoryObject){
		categoryButtonSelected(categoryObject,getView());
	}
	@Override
	public void categoryButtonSelected(SectionCategory categoryObject,View view){
		// The list is emptied and the adapter notified before rebuilding, so the ListView never
		// sees a stale count during the rebuild.
		activeArray.clear();
		listViewAdapter.notifyDataSetChanged();

		checkAddHeaderText();

		ArrayList<Offer> offersArray = Offer.sortOffers(getBusiness().offerArray,false);

		for(Offer offerToCheck:offersArray){
			if(offerToCheck.getDisplayRuleType()==DisplayRule.DisplayRuleType.None){
				continue;
			}
			if(location == null) {

				// Without a location, the offer must pass the section test and then either appear
				// by id in the category's objectArray, or the category id must be "-1", which
				// accepts all. For example, category "7" with objectArray ["12"] keeps only offer
				// "12" of the section's offers. With a location, the category is ignored.
				if ((offerToCheck.section_id.equalsIgnoreCase("-1") || offerToCheck.section_id.equalsIgnoreCase(currentSection.theId)) && ((categoryObject.objectArray != null && categoryObject.objectArray.contains(offerToCheck.theId)) || categoryObject.theId.equals("-1"))) {
					activeArray.add(offerToCheck);
				}
			}else{
				if(location.offerArray.contains(offerToCheck.theId)){
					activeArray.add(offerToCheck);
				}
			}

		}

		listViewAdapter.notifyDataSetChanged();
	}
    /**
     * Treats every reply as a one-time-offer list and does not check command. A parse failure is
     * only logged and leaves the current list and business offers as they are.
     */
    @Override
    public void databaseResponse(String command, String response) {
		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonobject = parser.parse(response).getAsJsonObject();
			Timber.d("OFFERSS: %s",jsonobject.toString());


			ArrayList<Offer> offerArray = new ArrayList<Offer>();

			try {
				JsonArray offerElements = jsonobject.get("oneTimeOffer").getAsJsonArray();
				for (int i = 0; i < offerElements.size(); i++) {
					JsonElement offerElement = offerElements.get(i);
					Offer offer = new Offer(offerElement.getAsJsonObject());
					offerArray.add(offer);
				}

			} catch (Exception exe) {
				Timber.d(exe, "101");

			}
			getBusiness().offerArray = offerArray;
			resetOffersArray();
			// resetOffersArray gives the unfiltered list, which the category filter then replaces
			// whenever a category is set.
			if (categoryObject != null) {
				categoryButtonSelected(categoryObject);
			}
			listViewAdapter.notifyDataSetChanged();
		} catch (Exception exe) {
			Timber.d(exe, "ERROR UPDATING LOCAL BUSINESS");
		}
    }

	@Override
	public void onDetach() {
		// Detaching here pairs with the attach in onCreateView, so broadcasts stop reaching the
		// fragment once it leaves its activity.
		messageReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(getActivity(),messageReceiver);
		super.onDetach();
	}
	public class ListViewAdapter extends BaseAdapter implements Serializable {
        private static final long serialVersionUID = 7332713337711931051L;

		@Override
		public int getCount() {
			return activeArray == null ? 0 : activeArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; rows read activeArray directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Object object = activeArray.get(position);
			// Exact class match, so a subclass of MenuItem would be drawn as an offer. Header
			// cells are built fresh each time and never reuse convertView.
			if (object.getClass() == MenuItem.class) {
				LayoutInflater menuInflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = ((MenuItem)object).setUpHeaderCell(menuInflater,parent);
			}else{
				View rowView = convertView;
				// A recycled view whose id is menuitem_item is replaced by a freshly inflated
				// offer_item row instead of being reused.
				if(rowView == null || rowView.getId()==R.id.menuitem_item){
					LayoutInflater inflater =(LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.offer_item, parent, false);
				}

				final Offer offer = (Offer)activeArray.get(position);
				TextView offerTitleTextView = (TextView)rowView.findViewById(R.id.offerTitleTextView);
				TextView offerExpirationDateTextView = (TextView)rowView.findViewById(R.id.offerExpirationDateTextView);
				RelativeLayout comingSoonLayout = (RelativeLayout)rowView.findViewById(R.id.comingSoonLayout);
				ImageView couponImageView = (ImageView)rowView.findViewById(R.id.couponImageView);
				final ImageView lockImageView = (ImageView)rowView.findViewById(R.id.lockImageView);
				// Rows are recycled, so every state that an earlier offer may have set is reset
				// here: the lock, the coming-soon overlay and the color filter.
				lockImageView.setVisibility(View.GONE);
            final ReusedImageView offerImageView = (ReusedImageView)rowView.findViewById(R.id.offerImageView);
				offerTitleTextView.setText(offer.title);

				String expirationString = UniversalMethods.getExpirationDateStringFromMillescondsString(offer.expirationDate);

				// With no expiration date the line is hidden, unless a preview or birthday branch
				// below shows it again.
				if(expirationString.length() == 0) {
					offerExpirationDateTextView.setVisibility(View.GONE);
				}else{
					offerExpirationDateTextView.setVisibility(View.VISIBLE);
				}
				// Preview offers show their start date instead. Otherwise "Expired" and the empty
				// string are shown as they are, and any other value gets the "Expires: " prefix.
				if(offer.getDisplayRuleType() == DisplayRule.DisplayRuleType.Preview){
					offerExpirationDateTextView.setVisibility(View.VISIBLE);
					offerExpirationDateTextView.setText("Starts: "+offer.getActiveStartDate());
				}
				else {
					if (expirationString.equalsIgnoreCase("Expired") || expirationString.length() == 0) {
						offerExpirationDateTextView.setText(expirationString);
					} else {
						offerExpirationDateTextView.setText("Expires: " + expirationString);
					}
				}

				// Preview images are drawn black-and-white. argb(0,0,0,0) clears the tint, and
				// argb(127,0,0,0) darkens the image to roughly half.
				offerImageView.isBlackWhite = offer.getDisplayRuleType() == DisplayRule.DisplayRuleType.Preview;
				offerImageView.setImageWithName(offer.picture);
				comingSoonLayout.setVisibility(View.INVISIBLE);
				offerImageView.setColorFilter(Color.argb(0, 0, 0, 0));
				if(offer.getDisplayRuleType() == DisplayRule.DisplayRuleType.Preview){
					comingSoonLayout.setVisibility(View.VISIBLE);
					couponImageView.setColorFilter(getBusiness().primaryColor);
					offerImageView.setColorFilter(Color.argb(127, 0, 0, 0));
				}
				// A birthday offer whose status is Inactive shows the coming-soon overlay and a
				// countdown; for example, daysUntilBirthday 12 gives "12 Days to go!". Any other
				// status that is not Active shows the lock icon and the enable prompt.
				if(offer.isBirthdayOffer){
					if(offer.birthdayStatus != Offer.BirthdayStatus.Active){
						if(offer.birthdayStatus ==Offer.BirthdayStatus.Inactive){
							comingSoonLayout.setVisibility(View.VISIBLE);
							couponImageView.setColorFilter(getBusiness().primaryColor);
							offerImageView.setColorFilter(Color.argb(127, 0, 0, 0));
							offerExpirationDateTextView.setVisibility(View.VISIBLE);
							offerExpirationDateTextView.setText(offer.daysUntilBirthday + " Days to go!");
						}else{
							comingSoonLayout.setVisibility(View.GONE);
							offerExpirationDateTextView.setVisibility(View.VISIBLE);
							offerExpirationDateTextView.setText("You haven't enabled birthday rewards.");
							lockImageView.setVisibility(View.VISIBLE);
							offerImageView.setColorFilter(Color.argb(127, 0, 0, 0));
						}
					}
				}

				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// Only offers whose display rule is Active respond to taps, so Preview
						// rows do nothing. Birthday offers with status Active or Inactive open the
						// detail screen, and every other status opens the birthday sign-up. Only
						// the non-birthday branch saves the scroll position.
						if(offer.isBirthdayOffer && offer.getDisplayRuleType()==DisplayRule.DisplayRuleType.Active){
							if(offer.birthdayStatus == Offer.BirthdayStatus.Active) {
								UniversalMethods.pushToFragment(getActivity(), OffersDetailFragment.newInstance(currentSection, false, offer));
							}else if(offer.birthdayStatus == Offer.BirthdayStatus.Inactive){
								UniversalMethods.pushToFragment(getActivity(), OffersDetailFragment.newInstance(currentSection, false, offer));
							}else{
								UniversalMethods.pushToFragment(getActivity(), new BirthdaySignUpFragment());
							}
						}else if(offer.getDisplayRuleType()==DisplayRule.DisplayRuleType.Active) {
							// remember the scroll position so onResume can restore it
							ListView lv = (ListView) OffersFragment.this.getView().findViewById(R.id.offersListView);
							lastIndex = lv.getFirstVisiblePosition();
							View v = lv.getChildAt(0);
							// The offset of the first visible child, measured from the list's top
							// padding. A child top of 40 with padding 16 gives 24; an empty list
							// gives 0.
							lastTop = (v == null) ? 0 : (v.getTop() - lv.getPaddingTop());
							UniversalMethods.pushToFragment(getActivity(), OffersDetailFragment.newInstance(currentSection, false, offer));
						}

					}
				});
				convertView = rowView;

			}
			return convertView;
		}
	}
}
