/*
 * Shows one person's profile page: name, subtitle, social links, contact rows, bio, and a button
 * that copies the person into the device's contacts. The static builder assembles the tabbed
 * container in which this page is the "Info" tab, next to optional Attending, Documents and
 * per-relationship tabs. The person comes from the fragment arguments in onCreateView. onResume
 * and businessFinishedRefreshing then replace it with the entry from the business's people list
 * whose id matches ignoring case, and call loadPage to rebind every view. The stored "loginID" and
 * "loginVisible" values decide whether the viewer is on their own profile, which changes the tabs
 * and which buttons appear.
 */
package com.dorvidex.pclfire;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.People;
import com.dorvidex.models.Relationship;
import com.dorvidex.models.Section;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Implements NetworkOperator so databaseResponse receives server replies, and RefreshInterface so
 * it can be passed to the activity's business refresh and reload the person in
 * businessFinishedRefreshing.
 */
public class PeopleProfile extends CustomFragment implements DatabaseConnector.NetworkOperator, MainFragmentActivity.RefreshInterface {
	private static final long serialVersionUID = 8279828733557757221L;

	/**
	 * Returns a ScrollingCategoryFragment whose header list and fragment list are filled in step,
	 * so index i of one always pairs with index i of the other. Tabs are added in this order:
	 * Info, then Attending (only for a logged-in, visible viewer), Documents when the person has
	 * any, and one tab per relationship. A null person skips all of this and returns the home
	 * fragment for the section matching template "3".
	 */
	public static CustomFragment pushToPeopleProfile(Activity context, Business business, Section currentSection, People person) {
		if (person != null) {
			ArrayList<String> sectionHeaderArray = new ArrayList<>();
			ArrayList<CustomFragment> fragmentList = new ArrayList<>();
			sectionHeaderArray.add("Info");
			fragmentList.add(PeopleProfile.newInstance(currentSection, true, person));
			// Attending is considered only when a non-empty login id is stored and the
			// "loginVisible" flag is set; otherwise the tab list never contains it.
			if (UniversalMethods.getStoredStringForKey(context, "loginID") != null && UniversalMethods.getStoredStringForKey(context, "loginID").length() > 0
					&& UniversalMethods.getStoredBoolForKey(context, "loginVisible")) {
				// Stops at the first event whose attendees include this person's id, so at most
				// one Attending tab is added however many events match. The tab is built from the
				// person rather than from the matched event.
				for (EventItem checkEvent : business.eventItems) {
					if (checkEvent.attendeesArray.contains(person.theId)) {
						sectionHeaderArray.add("Attending");
						fragmentList.add(EventsFragment.newInstance(currentSection, true, null, person, null));
						break;
					}
				}

				// The logged-in user sees their own attending list first
				if (fragmentList.size() > 1 && sectionHeaderArray.size() > 1 && UniversalMethods.getStoredStringForKey(context, "loginID").equalsIgnoreCase(person.theId)) {
					// At this point only Info (index 0) and possibly Attending (index 1) exist, so
					// the size checks guarantee index 1 is Attending. It is moved to the front of
					// both lists together to keep headers and fragments paired, for example
					// ["Info","Attending"] becomes ["Attending","Info"].
					CustomFragment attendingFragment = fragmentList.get(1);
					fragmentList.remove(1);
					fragmentList.add(0, attendingFragment);
					String attendingHeader = sectionHeaderArray.get(1);
					sectionHeaderArray.remove(1);
					sectionHeaderArray.add(0, attendingHeader);

				}

			}
			// The Documents tab is added only when the person's document list is non-empty.
			if (person.documentArray.size() > 0) {
				sectionHeaderArray.add("Documents");
				fragmentList.add(DocumentsFragment.newInstance(currentSection, true, null, null, null, person, null));
			}
			// Each relationship adds its own tab headed by its name, so two relationships with the
			// same name produce two tabs with the same header.
			for (Relationship currRelationship : person.relationshipArray) {
				sectionHeaderArray.add(currRelationship.name);
				fragmentList.add(PeopleFragment.newInstance(currentSection, true, null, null, currRelationship));
			}
			// The page title is the person's display string built with false. The fragment list is
			// passed as a new ArrayList copy.
			return ScrollingCategoryFragment.newInstance(currentSection, true, person.getDisplayString(false), sectionHeaderArray,
                    new ArrayList<>(fragmentList));
		}
		else {
			// Casts the context to MainFragmentActivity to find the section, so a different
			// Activity type would throw ClassCastException here.
			return HomeFragment.newInstance(((MainFragmentActivity) context).findSectionFromTemplate("3"), false);
		}
	}

	/**
	 * The argument keys must match what onCreateView reads; "person" is the only key read in this
	 * class. Section and person are stored as Serializable, so both types must serialize.
	 */
	public static PeopleProfile newInstance(Section section, boolean ignorePageUpdates, People person) {
        PeopleProfile fragment = new PeopleProfile();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        args.putSerializable("person", person);
        fragment.setArguments(args);
        return fragment;
    }
	
	// Private Class Variables
	private People person;
	
	/**
	 * Restores the person from the arguments. Any failure while reading or casting is swallowed,
	 * which leaves the field unchanged. The page title is set only when an inherited
	 * currentSection exists. The views are inflated here but not filled; filling happens in
	 * onResume through loadPage.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			try {
				Serializable personObject = args.getSerializable("person");
				if (personObject != null) {
					person = (People) personObject; 
				}
			}
			catch (Exception theException) {
			}
		}
		View v = inflater.inflate(R.layout.peopleprofile_fragment, container, false);
		if (currentSection != null) {
			setupPage(person.getDisplayString(), currentSection.theId, false, true);
		}
	
		return v;
	}

	/**
	 * Replaces the person with the business's current entry whose id matches ignoring case, then
	 * rebinds the page. If no entry matches, the copy from the arguments stays.
	 */
	@Override
	public void onResume() {
		super.onResume();
		for (People personObject : getBusiness().peopleArray) {
			if (personObject.theId.equalsIgnoreCase(person.theId)) {
				person = personObject;
				break;
			}
		}
		loadPage(getView());
	}

	/**
	 * Fills every view of the profile from the current person and the business colours. It runs
	 * again on each resume and after each business refresh, so it sets both visibility branches
	 * every time and re-attaches all click listeners rather than relying on earlier state.
	 */
	public void loadPage(View v) {
		final ReusedImageView profileImageView = v.findViewById(R.id.profileImageView);
		TextView nameTextView = v.findViewById(R.id.nameTextView);
		TextView companyTopTextView = v.findViewById(R.id.locationTextView);
		TextView contactWordTextView = v.findViewById(R.id.contactWordTextView);
		TextView emailWordTextView = v.findViewById(R.id.emailWordTextView);
		TextView emailTextView = v.findViewById(R.id.emailTextView);
		TextView mobilePhoneWordTextView = v.findViewById(R.id.mobilePhoneWordTextView);
		TextView mobilePhoneTextView = v.findViewById(R.id.mobilePhoneTextView);
		TextView workPhoneWordTextView = v.findViewById(R.id.workPhoneWordTextView);
		TextView workPhoneTextView = v.findViewById(R.id.workPhoneTextView);
		TextView webWordTextView = v.findViewById(R.id.webWordTextView);
		TextView webTextView = v.findViewById(R.id.webTextView);
        TextView addressWordTextView = v.findViewById(R.id.addressWordTextView);
		TextView addressTextView = v.findViewById(R.id.addressTextView);
		TextView aboutWordTextView = v.findViewById(R.id.aboutWordTextView);
		final TextView bioTextView = v.findViewById(R.id.bioTextView);


		View emailHolder = v.findViewById(R.id.emailHolder);
		View mobilePhoneHolder = v.findViewById(R.id.mobilePhoneHolder);
		View workPhoneHolder = v.findViewById(R.id.workPhoneHolder);
		View webHolder = v.findViewById(R.id.webHolder);
		View addressHolder = v.findViewById(R.id.addressHolder);
		View contactHolder = v.findViewById(R.id.contactHolder);
		View aboutHolder = v.findViewById(R.id.aboutHolder);
		final TextView editInfoWordTextView = v.findViewById(R.id.editInfoTextView);
		TextView basicInfoHeaderTextView = v.findViewById(R.id.basicInfoHeaderTextView);
		TextView actionHeaderTextView = v.findViewById(R.id.actionHeaderTextView);

		RelativeLayout personalFacebookButton = v.findViewById(R.id.peopleFacebookButton);
		RelativeLayout personalTwitterButton = v.findViewById(R.id.peopleTwitterButton);
		RelativeLayout personalLinkedInButton = v.findViewById(R.id.peopleLinkedInButton);
        RelativeLayout personalGooglePlusButton = v.findViewById(R.id.peopleGooglePlusButton);
        RelativeLayout businessFacebookButton = v.findViewById(R.id.businessFacebookButton);
		RelativeLayout businessLinkedInButton = v.findViewById(R.id.businessLinkedInButton);
        RelativeLayout addressBookButton = v.findViewById(R.id.addressBookButton);

        TextView facebookTextView = v.findViewById(R.id.facebookTextView);
        TextView twitterTextView = v.findViewById(R.id.twitterTextView);
        TextView linkedInTextView = v.findViewById(R.id.linkedInTextView);
        TextView googlePlusTextView = v.findViewById(R.id.googlePlusTextView);
        TextView businessFacebookTextView = v.findViewById(R.id.businessFacebookTextView);
        TextView businessLinkedInTextView = v.findViewById(R.id.businessLinkedInTextView);
        TextView addressBookTextView = v.findViewById(R.id.addressBookTextView);

        // All eight divider lines take the business divider colour.
        v.findViewById(R.id.dividerLine1).setBackgroundColor(getBusiness().dividerColor);
        v.findViewById(R.id.dividerLine2).setBackgroundColor(getBusiness().dividerColor);
        v.findViewById(R.id.dividerLine3).setBackgroundColor(getBusiness().dividerColor);
        v.findViewById(R.id.dividerLine4).setBackgroundColor(getBusiness().dividerColor);
        v.findViewById(R.id.dividerLine5).setBackgroundColor(getBusiness().dividerColor);
        v.findViewById(R.id.dividerLine6).setBackgroundColor(getBusiness().dividerColor);
        v.findViewById(R.id.dividerLine7).setBackgroundColor(getBusiness().dividerColor);
        v.findViewById(R.id.dividerLine8).setBackgroundColor(getBusiness().dividerColor);

        // Action labels use the secondary colour; names and section headings get the primary
        // colour further down.
        facebookTextView.setTextColor(getBusiness().secondaryColor);
        twitterTextView.setTextColor(getBusiness().secondaryColor);
        linkedInTextView.setTextColor(getBusiness().secondaryColor);
        googlePlusTextView.setTextColor(getBusiness().secondaryColor);
        businessFacebookTextView.setTextColor(getBusiness().secondaryColor);
        businessLinkedInTextView.setTextColor(getBusiness().secondaryColor);
        addressBookTextView.setTextColor(getBusiness().secondaryColor);

		// Own profile means a non-empty stored login id that equals the person's id exactly
		// (case-sensitive here, unlike the case-insensitive match in the builder) and a set
		// "loginVisible" flag. The address book button is hidden on your own profile.
		if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() > 0 
				&& person.theId.equals(UniversalMethods.getStoredStringForKey(getActivity(), "loginID")) && UniversalMethods.getStoredBoolForKey(getActivity(), "loginVisible")) {
			addressBookButton.setVisibility(View.GONE);
		}
		else {
			addressBookButton.setVisibility(View.VISIBLE);
		}

		// On tap, checks contact permissions, scans existing contact data for the same name, and
		// otherwise writes one new contact as a single batch of inserts.
		addressBookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Starts true, so if checking the permission throws, the exception is swallowed
				// and the tap continues as if access were granted.
				boolean hasPermission = true;
				try {

					// When a permission is missing, this tap only asks for both, with request code
					// 2. The contacts are read for a duplicate and then written on a later tap once
					// access is granted.
					if (ContextCompat.checkSelfPermission(getActivity(),
							Manifest.permission.WRITE_CONTACTS)
							!= PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(),
							Manifest.permission.READ_CONTACTS)
							!= PackageManager.PERMISSION_GRANTED) {
						hasPermission = false;
						ActivityCompat.requestPermissions(getActivity(),
								new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
								2);
					}
				}catch (Exception ignored) {}

				if (hasPermission) {

					// String concatenation turns a null first or last name into the text "null",
					// so DisplayName is never null and the later null checks on it always pass.
					String DisplayName = person.firstName + " " + person.lastName;
					String MobileNumber = person.mobilePhone;
					String WorkNumber = person.workPhone;
					String emailID = person.email;
					String company = person.company;
					String jobTitle = person.jobTitle;

					// Queries every Data row with no selection and reads only DATA1. The name is
					// therefore compared against DATA1 of all data kinds, not just names. The
					// match is exact and case-sensitive: "Ana Lee" does not match "ana lee".
					Cursor c = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DATA1}, null, null, null);
					boolean hasUser = false;
					try {
						while (c.moveToNext()) {
							String name = c.getString(0);
							Timber.d("test: %s", name);
							if (name != null && DisplayName != null) {
								if (name.equals(DisplayName)) {
									hasUser = true;
								}
							}
						}
					} finally {
						// The cursor is closed in finally so it is released even if reading a row
						// throws.
						c.close();
					}

					if (hasUser) {
						UniversalMethods.showAlert(getActivity(), "A user with this name already exists in your contacts.");
					} else {
						Timber.d("Name: %s", DisplayName);
						ArrayList<ContentProviderOperation> ops = new ArrayList<>();
						// The raw contact insert is the first operation, so this index is 0. Every
						// later row uses withValueBackReference on it so that it attaches to the
						// raw contact id produced by that insert. A null account type and name
						// create a contact not tied to any account.
						int rawContactInsertIndex = ops.size();
						ops.add(ContentProviderOperation.newInsert(
								ContactsContract.RawContacts.CONTENT_URI)
								.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
								.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
								.build());

						if (DisplayName != null) {
							Timber.d("Name2: %s", DisplayName);
							ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, DisplayName).build());
						}

						// Only null is skipped for the mobile, work and email rows, so an empty
						// string still produces a row with an empty value.
						if (MobileNumber != null) {
							Timber.d("Name3: %s", MobileNumber);
							ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, MobileNumber)
									.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
						}

						if (WorkNumber != null) {
							ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, WorkNumber)
									.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
						}

						// The email row is stored with the custom type.
						if (emailID != null) {
							ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactInsertIndex)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Email.DATA, emailID)
									.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM).build());
						}

						// The organisation row is added only when both company and job title are
						// non-empty; having just one of them adds nothing.
						if (!company.equals("") && !jobTitle.equals("")) {

							ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactInsertIndex)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
									.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
									.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle)
									.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());
						}


						// When the photo name is longer than 10 characters, the image comes from
						// the view's drawing cache. What is saved is the bitmap currently
						// displayed, compressed to JPEG at quality 100, not a fresh download.
						if (person.photo.length() > 10) {

							profileImageView.buildDrawingCache();
							Bitmap bmp = profileImageView.getDrawingCache();
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							byte[] photoByteArray = stream.toByteArray();

							ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawContactInsertIndex)
									.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photoByteArray)
									.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE).build());

						}
						// All queued inserts go in one applyBatch call on the contacts authority.
						// Success or any exception is reported to the user in an alert.
						try {
							getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
							Timber.d(" no error: ");
							UniversalMethods.showAlert(getActivity(), "The contact has been successfully added.");
						} catch (Exception e) {
							e.printStackTrace();
							Timber.d(e, "error");
							UniversalMethods.showAlert(getActivity(), "Something went wrong while attempting to add the contact.");
						}
					}
				}
			}
		});
		
		
		
		// Body and value texts get the Avenir font; names, headings and action labels get
		// Trebuchet, with true passed as the extra argument.
		UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[] {
				companyTopTextView, emailWordTextView, emailTextView, mobilePhoneWordTextView, mobilePhoneTextView,
                workPhoneWordTextView, workPhoneTextView, webWordTextView, webTextView, addressWordTextView, addressTextView,
				bioTextView
		});

		UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[] {
				nameTextView, contactWordTextView, aboutWordTextView, editInfoWordTextView,
				basicInfoHeaderTextView, actionHeaderTextView, facebookTextView, twitterTextView, linkedInTextView, googlePlusTextView,
				businessFacebookTextView, businessLinkedInTextView, addressBookTextView
		}, true);

        Timber.d("REUSE: SETTING ROUNDED OUT");
        // Loads the person's photo by name into the profile view, using default_profile_pic as the
        // fallback drawable.
        profileImageView.setImageWithName(person.photo, R.drawable.default_profile_pic, true);

		nameTextView.setTextColor(getBusiness().primaryColor);
		contactWordTextView.setTextColor(getBusiness().primaryColor);
		aboutWordTextView.setTextColor(getBusiness().primaryColor);
		editInfoWordTextView.setTextColor(getBusiness().secondaryColor);

		companyTopTextView.setLinkTextColor(getBusiness().primaryColor);
		emailTextView.setLinkTextColor(getBusiness().primaryColor);
		mobilePhoneTextView.setLinkTextColor(getBusiness().primaryColor);
		workPhoneTextView.setLinkTextColor(getBusiness().primaryColor);
		webTextView.setLinkTextColor(getBusiness().primaryColor);
		addressTextView.setLinkTextColor(getBusiness().primaryColor);
		bioTextView.setLinkTextColor(getBusiness().primaryColor);

		// Builds the name from the first name, appends the last name after a space when the first
		// name was set, and falls back to the company when both are empty. For example, first
		// "Ana" and last "Lee" gives "Ana Lee"; first "" and last "Lee" gives "Lee".
		if (person.firstName != null) {
			if (person.firstName.length() > 0) {
				nameTextView.setText(person.firstName);
			}
		}

		if (person.lastName != null) {
			if (person.lastName.length() > 0) {
				if (nameTextView.getText().toString().length() > 0) {
					nameTextView.setText(nameTextView.getText() + " " + person.lastName);
				}
				else {
					nameTextView.setText(person.lastName);
				}
			}
		}

		if (nameTextView.getText().toString().length() == 0) {
			nameTextView.setText(person.company);
		}

		// The line under the name comes from the person's getSubstringProfile value.
		UniversalMethods.setUpPageText(companyTopTextView, person.getSubstringProfile());

		// Each social button appears only for a non-null, non-empty link. The click listener reads
		// the field when tapped, so after the person is replaced it opens the new person's link.
		if (person.personalFacebook != null) {
			if (person.personalFacebook.length() > 0) {
				personalFacebookButton.setVisibility(View.VISIBLE);
				personalFacebookButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UniversalMethods.openBrowser(getActivity(), person.personalFacebook);
					}
				});
			}
			else {
				personalFacebookButton.setVisibility(View.GONE);
			}
		}
		else {
			personalFacebookButton.setVisibility(View.GONE);
		}

		if (person.personalTwitter != null) {
			if (person.personalTwitter.length() > 0) {
				personalTwitterButton.setVisibility(View.VISIBLE);
				personalTwitterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UniversalMethods.openBrowser(getActivity(), person.personalTwitter);
					}
				});
			}
			else {
				personalTwitterButton.setVisibility(View.GONE);
			}
		}
		else {
			personalTwitterButton.setVisibility(View.GONE);
		}

		if (person.personalLinkedIn != null) {
			if (person.personalLinkedIn.length() > 0) {
				personalLinkedInButton.setVisibility(View.VISIBLE);
				personalLinkedInButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UniversalMethods.openBrowser(getActivity(), person.personalLinkedIn);
					}
				});
			}
			else {
				personalLinkedInButton.setVisibility(View.GONE);
			}
		}
		else {
			personalLinkedInButton.setVisibility(View.GONE);
		}

		if (person.personalGooglePlus != null) {
			if (person.personalGooglePlus.length() > 0) {
				personalGooglePlusButton.setVisibility(View.VISIBLE);
				personalGooglePlusButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UniversalMethods.openBrowser(getActivity(), person.personalGooglePlus);
					}
				});
			}
			else {
				personalGooglePlusButton.setVisibility(View.GONE);
			}
		}
		else {
			personalGooglePlusButton.setVisibility(View.GONE);
		}

		if (person.businessFacebook != null) {
			if (person.businessFacebook.length() > 0) {
				businessFacebookButton.setVisibility(View.VISIBLE);
				businessFacebookButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UniversalMethods.openBrowser(getActivity(), person.businessFacebook);
					}
				});
			}
			else {
				businessFacebookButton.setVisibility(View.GONE);
			}
		}
		else {
			businessFacebookButton.setVisibility(View.GONE);
		}

		if (person.businessLinkedIn != null) {
			if (person.businessLinkedIn.length() > 0) {
				businessLinkedInButton.setVisibility(View.VISIBLE);
				businessLinkedInButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UniversalMethods.openBrowser(getActivity(), person.businessLinkedIn);
					}
				});
			}
			else {
				businessLinkedInButton.setVisibility(View.GONE);
			}
		}
		else {
			businessLinkedInButton.setVisibility(View.GONE);
		}
		
        // The whole contact section is hidden unless areAllEmptyOrNull rejects these nine fields.
        // Inside it, each row is shown only when its own value is non-null and non-empty.
        if (!UniversalMethods.areAllEmptyOrNull(new String[] {person.email, person.workPhone, person.website,
                person.mobilePhone, person.address_line1, person.address_line2, person.city,
                person.state, person.zip})) {
            contactHolder.setVisibility(View.VISIBLE);

            if (person.email != null) {
                if (person.email.length() > 0) {
                    emailHolder.setVisibility(View.VISIBLE);
                    emailTextView.setText(person.email);
                }
                else {
                    emailHolder.setVisibility(View.GONE);
                }
            }
            else {
                emailHolder.setVisibility(View.GONE);
            }

            if (person.mobilePhone != null) {
                if (person.mobilePhone.length() > 0) {
                    mobilePhoneHolder.setVisibility(View.VISIBLE);
                    mobilePhoneTextView.setText(person.mobilePhone);
                }
                else {
                    mobilePhoneHolder.setVisibility(View.GONE);
                }
            }
            else {
                mobilePhoneHolder.setVisibility(View.GONE);
            }

            if (person.workPhone != null) {
                if (person.workPhone.length() > 0) {
                    // The work number is shown exactly as stored, with no formatting applied.
                    String formattedPhoneNumber = person.workPhone;
                    workPhoneHolder.setVisibility(View.VISIBLE);
                    workPhoneTextView.setText(formattedPhoneNumber);
                }
                else {
                    workPhoneHolder.setVisibility(View.GONE);
                }
            }
            else {
                workPhoneHolder.setVisibility(View.GONE);
            }

            if (person.website != null) {
                if (person.website.length() > 0) {
                    webHolder.setVisibility(View.VISIBLE);
                    webTextView.setText(person.website);
                }
                else {
                    webHolder.setVisibility(View.GONE);
                }
            }
            else {
                webHolder.setVisibility(View.GONE);
            }

            // The address row appears when any one of the five address parts is non-empty. The
            // non-empty parts are then joined into lines separated by newlines.
            if ((person.address_line1 != null && person.address_line1.length() > 0) ||
                    (person.address_line2 != null && person.address_line2.length() > 0) ||
                    (person.city != null && person.city.length() > 0) || (person.state != null && person.state.length() > 0) ||
                    (person.zip != null && person.zip.length() > 0)) {

                addressHolder.setVisibility(View.VISIBLE);

                String addressString = "";

                if (person.address_line1 != null) {
                    // Next line's address
                    if (person.address_line1.length() > 0) {
                        if (addressString.length() > 0) {
                            addressString = addressString + "\n";
                        }
                        addressString = addressString + person.address_line1;
                    }
                }

                if (person.address_line2 != null) {
                    // Next line's address
                    if (person.address_line2.length() > 0) {
                        if (addressString.length() > 0) {
                            addressString = addressString + "\n";
                        }
                        addressString = addressString + person.address_line2;
                    }
                }

                // The city line is always written as "city, state zip" once any of the three is
                // set, so null parts appear as "null". For example, city "Springfield", state "IL"
                // and zip "" gives "Springfield, IL ".
                if ((person.city != null && person.city.length() > 0 || (person.state != null && person.state.length() > 0) ||
                        (person.zip != null && person.zip.length() > 0))) {
                    // Next line's address
                    if (addressString.length() > 0) {
                        addressString = addressString + "\n";
                    }
                    addressString = addressString + person.city + ", " + person.state + " " + person.zip;
                }
                addressTextView.setText(addressString);
            }
            else {
                addressHolder.setVisibility(View.GONE);
            }
        }
        else {
            contactHolder.setVisibility(View.GONE);
        }

		// The About section follows areAllEmptyOrNull for the bio alone. The bio text itself is
		// shown only when it is non-null and non-empty.
		if (!UniversalMethods.areAllEmptyOrNull(new String[] {person.bio})) {
			aboutHolder.setVisibility(View.VISIBLE);

			if (person.bio != null) {
				if (person.bio.length() > 0) {
					bioTextView.setVisibility(View.VISIBLE);
					bioTextView.setText(person.bio);
				}
				else {
					bioTextView.setVisibility(View.GONE);
				}
			}
			else {
				bioTextView.setVisibility(View.GONE);
			}
		}
		else {
			aboutHolder.setVisibility(View.GONE);
		}

		// Uses the same own-profile test as the address book button, but with the opposite effect:
		// the edit button is shown only on your own profile.
		if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() > 0 
				&& person.theId.equals(UniversalMethods.getStoredStringForKey(getActivity(), "loginID")) && UniversalMethods.getStoredBoolForKey(getActivity(), "loginVisible")) {
			v.findViewById(R.id.editInfoButton).setVisibility(View.VISIBLE);
		}
		else {
			v.findViewById(R.id.editInfoButton).setVisibility(View.GONE);
		}
		
		// Opens EditProfile for the current person, with page updates not ignored.
		v.findViewById(R.id.editInfoButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UniversalMethods.pushToFragment(getActivity(), EditProfile.newInstance(currentSection, false, person));
			}
		});
	}
	
	/**
	 * Reacts only to the resetPassword reply: it starts a business refresh with this fragment as
	 * the callback, then tells the user to check their email. Replies for any other method are
	 * ignored.
	 */
	@Override
	public void databaseResponse(String method, String response) {
		if (method.equalsIgnoreCase(DatabaseConnector.resetPassword)) {
			((MainFragmentActivity) getActivity()).refreshBusinessWithInterface(this, true);
			UniversalMethods.showAlert(getActivity(), "Please check your email for your password, then edit your profile and change your password.");
		}
	}

	/**
	 * Runs the same id lookup as onResume once the refreshed business data is available, then
	 * redraws the page through loadPage.
	 */
	@Override
	public void businessFinishedRefreshing() {
		for (People personObject : getBusiness().peopleArray) {
			if (personObject.theId.equalsIgnoreCase(person.theId)) {
				person = personObject;
				break;
			}
		}

		loadPage(getView());
	}
}
