/*
 * Lists the business's punch cards, one row per card, showing its title, valid punches as a
 * progress bar and percentage, redemptions, and expiry. onCreateView attaches a broadcast
 * receiver, asks logged-out users to sign up, log in or leave, and adds an optional header from
 * the section's "PunchCardTextImage" customization. It then attaches an adapter that reads
 * getBusiness().punchCards directly. onResume asks UniversalMethods.updatePunchCards to refresh
 * and shows the activity's top progress bar when that call returns true. onDetach removes the
 * receiver that onCreateView attached.
 */
package com.dorvidex.pclfire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.PunchCard;
import com.dorvidex.models.PunchCardPunch;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCustomization;

import java.io.Serializable;

import timber.log.Timber;

public class PunchCardsFragment extends CustomFragment {
    private static final long serialVersionUID = -7793649457112978369L;
    public ListViewAdapter listViewAdapter = null;

    CustomBroadCastReceiver messageReceiver = null;

    /**
     * Puts the section and flag in the arguments Bundle under "section" and "ignorePageUpdates",
     * so Android can restore them when it recreates the fragment.
     */
    public static PunchCardsFragment newInstance(Section section, boolean ignorePageUpdates) {
        PunchCardsFragment f = new PunchCardsFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        f.setArguments(args);

        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned receiver replaces the field, and onDetach passes that same instance back to
        // detachBroadcastReceiver.
        messageReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(messageReceiver, getActivity(), this, "PunchCardsFragment", "ReloadPunchCards");// Creating the receiver

        View v = inflater.inflate(R.layout.punchcards_fragment, container, false);

        // A null or empty stored "loginID" counts as logged out. The dialog cannot be dismissed
        // without pressing a button, and the view below is still built behind it.
        if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") == null || UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("You must login or sign up in order to use punch cards.")
                    .setCancelable(false)
                    .setPositiveButton("Sign Up", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((MainFragmentActivity) getActivity()).pushToFragment(SignUpFragment.newInstance(currentSection, false));
                        }
                    }).setNeutralButton("Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((MainFragmentActivity) getActivity()).pushToFragment(LoginFragment.newInstance(currentSection, false, null));
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Chooses where Cancel goes. A section whose id matches
                            // defaultSectionId wins and ends the loop. Otherwise the last template
                            // "3" section wins. For [A(t3), B(t3)] with no default match the
                            // result is B. With no match of either kind the home fragment opens.
                            Section searchSection = null;

                            for (Section s : getBusiness().sectionArray) {
                                // defaultSectionId is turned into a string so it can be compared
                                // with theId, ignoring case.
                                if (s.theId.equalsIgnoreCase("" + getBusiness().defaultSectionId)) {
                                    searchSection = s;
                                    break;
                                }

                                if (s.template_id.equalsIgnoreCase("3")) searchSection = s;
                            }

                            if (searchSection != null) ((MainFragmentActivity) getActivity()).pushToSectionFragment(searchSection);
                            else ((MainFragmentActivity) getActivity()).pushToHomeFragment();

                        }
                    }).create().show();

        }

        setupPage(currentSection.name, currentSection.theId, false, true, true);

        ListView lv = (ListView) v.findViewById(R.id.listView);

        // SETUP LIST VIEW HEADER
        {
            SectionCustomization sc = currentSection.getSectionCustomization(getActivity(), "PunchCardTextImage");

            // The header is added only when there is header text (custom1) or an image name
            // (custom2). Both views start GONE, and each is shown only when its own value is
            // non-empty.
            if (sc != null && (sc.custom1.length() > 0 || sc.custom2.length() > 0)) {
                View headerView = inflater.inflate(R.layout.punchcards_header, lv, false);

                ReusedImageView imageView = (ReusedImageView) headerView.findViewById(R.id.punchCardImageView);
                TextView textView = (TextView) headerView.findViewById(R.id.punchCardTextView);
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);

                if (sc.custom1.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(sc.custom1);
                }

                if (sc.custom2.length() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageWithName(sc.custom2);
                }

                // The header is added before setAdapter below. ListView keeps header rows out of
                // the positions it passes to the adapter, so position 0 in getView is still the
                // first punch card.
                lv.addHeaderView(headerView);
            }
        }
        // END LIST VIEW HEADER

        listViewAdapter = new ListViewAdapter();
        lv.setAdapter(listViewAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("WE ARE NOW RESUMING THE VIEW");

        // The progress bar is shown only when updatePunchCards reports true.
        if (UniversalMethods.updatePunchCards(getActivity(), null)) {
            ((MainFragmentActivity)getActivity()).findViewById(R.id.topProgressBar).setVisibility(View.VISIBLE);
        }



    }

    @Override
    public void onDetach() {
        // Mirrors the attach in onCreateView. The field takes the returned value.
        messageReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(getActivity(), messageReceiver);
        super.onDetach();
    }

    /**
     * Reads the live getBusiness().punchCards list on every call, holding no copy. getItem returns
     * null, and item ids are just positions.
     */
    public class ListViewAdapter extends BaseAdapter implements Serializable {
        private static final long serialVersionUID = 5980598776941904857L;

        @Override
        public int getCount() {
            return getBusiness().punchCards.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Fonts are set only when a row is inflated, and recycled rows keep them. The views
            // are looked up again below because this block's variables go out of scope.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.punchcard_item, parent, false);

                TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                TextView progressTextView = (TextView) view.findViewById(R.id.progressTextView);
                UniversalMethods.setCustomFontTrebuchet(getActivity(), titleTextView);
                UniversalMethods.setCustomFontAvenir(getActivity(), progressTextView);
            }

            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            TextView progressTextView = (TextView) view.findViewById(R.id.progressTextView);
            TextView expirationTextView = (TextView) view.findViewById(R.id.expirationTextView);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            final PunchCard punchCard = getBusiness().punchCards.get(position);

            {
                titleTextView.setText(punchCard.title);
            }

            {
                // A punch counts only if it is both valid for this activity and marked punched.
                int totalPunched = 0;

                for (PunchCardPunch pcp : punchCard.punchCardPunches) {
                    if (pcp.isValidPunch(getActivity()) && pcp.punched) totalPunched++;
                }

                // For example, 3 counted punches out of 10 required gives 0.3. With
                // requiredPunches of zero, float division gives Infinity, or NaN when nothing is
                // punched, rather than throwing.
                float progress = ((float) totalPunched / (float) punchCard.requiredPunches);

                LightingColorFilter lightingColorFilter;

                // A complete card, progress of 1 or more, gets one fixed filter, and any other
                // card gets another. Both branches set a filter so that a recycled row never keeps
                // the previous card's tint.
                if (progress >= 1) {
                    int mul = Color.argb(255, 6, 194, 3);
                    int add = Color.argb(255, 6, 194, 3);
                    lightingColorFilter = new LightingColorFilter(mul, add);
                    progressBar.getProgressDrawable().setColorFilter(lightingColorFilter);
                } else {
                    int mul = Color.argb(255, 255, 180, 0);
                    int add = Color.argb(255, 84, 36, 0);
                    lightingColorFilter = new LightingColorFilter(mul, add);
                    progressBar.getProgressDrawable().setColorFilter(lightingColorFilter);
                }

                // A scale of 1000 keeps tenths of a percent: 0.3 becomes 300. A value above 1000,
                // such as 1200 for 12 of 10 punches, is clamped by ProgressBar to its max.
                progressBar.setMax(1000);
                progressBar.setProgress((int) (1000 * progress));

                {
                    String filledString = "";
                    // Formats with two decimals in the default locale, e.g. "30.00%".
                    String percentageStr = String.format("%.2f", 100 * progress) + "%";

                    // If the last decimal digit is '0' it is removed. "30.00%" becomes "30.0%" and
                    // "12.50%" becomes "12.5%", while "33.33%" is left unchanged.
                    if (percentageStr.charAt(percentageStr.length() - 2) == '0') {
                        percentageStr =  percentageStr.substring(0, percentageStr.length() - 2) + "%";
                    }

                    // A negative redemption count shows only the percentage. A count of 1 uses the
                    // singular form, and 0 reads "Redeemed 0 times".
                    if (punchCard.punchCardRedemptions >= 0) {
                        if (punchCard.punchCardRedemptions == 1) filledString = "Redeemed 1 time";
                        else filledString = "Redeemed " + punchCard.punchCardRedemptions + " times";
                        progressTextView.setText(percentageStr + " - " + filledString);
                    } else {
                        progressTextView.setText(percentageStr);
                    }
                }
            }

            {
                String expirationString = UniversalMethods.getExpirationDateStringFromMillescondsString(punchCard.expirationDate);

                // INVISIBLE keeps the row's layout space when there is no expiry string.
                if (expirationString.length() == 0) {
                    expirationTextView.setVisibility(View.INVISIBLE);
                } else {
                    expirationTextView.setVisibility(View.VISIBLE);
                }

                // An "Expired" result leaves the view visible but blank. Any other non-empty
                // result is shown after "Expires: ".
                if (expirationString.equalsIgnoreCase("Expired") || expirationString.length() == 0) {
                    expirationTextView.setText("");
                } else {
                    expirationTextView.setText("Expires: " + expirationString);
                }
            }

            // The listener is replaced on every bind, so a recycled row opens the card it
            // currently shows, captured in the final punchCard.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UniversalMethods.pushToFragment(getActivity(), PunchCardDetailsFragment.newInstance(currentSection, false, punchCard));
                }
            });

            return view;
        }
    }
}
