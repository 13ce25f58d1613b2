/*
 * Shows one punch card: a header with image, title, description, the punch code to present, a
 * redemption count and a congratulations line, then one row per required punch. onCreateView reads
 * the card from the "punchCard" argument and derives the code and the completed state from its
 * punch records. The adapter draws the rows, each numbered from 1, with the card's punch photo and
 * a tinted check mark that is shown at full opacity or dimmed.
 */
package com.dorvidex.pclfire;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.PunchCard;
import com.dorvidex.models.PunchCardPunch;
import com.dorvidex.models.Section;

public class PunchCardDetailsFragment extends CustomFragment {
    private static final long serialVersionUID = -7833272622455994745L;
    private PunchCard punchCard;
    
    public static PunchCardDetailsFragment newInstance(Section section, boolean ignorePageUpdates, PunchCard punchCard) {
        PunchCardDetailsFragment newFragment = new PunchCardDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        args.putSerializable("punchCard", punchCard);
        newFragment.setArguments(args);
        return newFragment;
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing or wrongly typed argument is swallowed here, leaving punchCard unchanged.
        Bundle extras = getArguments();
        if (extras != null) {
            try {
                Object punchCardObject = extras.getSerializable("punchCard");
                if (punchCardObject != null)
                    punchCard = (PunchCard)punchCardObject;
            } catch (Exception e) { }
        }
        
        View view = inflater.inflate(R.layout.punchcarddetails_fragment, container, false);
        ListView listView = (ListView)view.findViewById(R.id.listView);
        View headerView = inflater.inflate(R.layout.punchcarddetails_header, listView, false);
        // An empty photo name hides the header image.
        if (punchCard.photo.length() > 0)
            ((ReusedImageView)headerView.findViewById(R.id.imageView)).setImageWithName(punchCard.photo);
        else
            headerView.findViewById(R.id.imageView).setVisibility(View.GONE);
        ((TextView)headerView.findViewById(R.id.titleTextView)).setText(punchCard.title);
        ((TextView)headerView.findViewById(R.id.descriptionTextView)).setText(punchCard.punchDescription);
        
        // Each valid punch not yet punched clears the completed flag and overwrites serverCode, so
        // the last such punch in list order wins. Example: [p1 punched, p2 and p3 valid and
        // unpunched] shows p3's code.
        boolean punchCardFulfilled = true;
        String serverCode = "Refresh Your App To Get Your Punch Code";
        for (PunchCardPunch punch : punchCard.punchCardPunches) {
            if (punch.isValidPunch(getActivity()) && !punch.punched) {
                punchCardFulfilled = false;
                serverCode = punch.punchCode;
            }
        }
        
        // Complete means no valid punch is outstanding and there are at least requiredPunches
        // records; then the last record's code is shown. With every record punched but only 2 of 3
        // required, no code is set and the refresh text stays.
        if (punchCardFulfilled && punchCard.punchCardPunches.size() >= punchCard.requiredPunches) {
            PunchCardPunch lastPunch = punchCard.punchCardPunches.get(punchCard.punchCardPunches.size() - 1);
            serverCode = lastPunch.punchCode;
        }
        
        ((TextView)headerView.findViewById(R.id.serverCodeTextView)).setText(serverCode);
        
        // Zero still shows the count; only a negative value hides it.
        if (punchCard.punchCardRedemptions >= 0) {
            headerView.findViewById(R.id.redemptionNumLayout).setVisibility(View.VISIBLE);
            ((TextView)headerView.findViewById(R.id.redemptionNumTextView)).setText("" + punchCard.punchCardRedemptions);
        }
        else
            headerView.findViewById(R.id.redemptionNumLayout).setVisibility(View.GONE);
        
        // Uses the same completion test as the code above.
        if (punchCardFulfilled && punchCard.punchCardPunches.size() >= punchCard.requiredPunches)
            headerView.findViewById(R.id.congratulationsTextView).setVisibility(View.VISIBLE);
        else
            headerView.findViewById(R.id.congratulationsTextView).setVisibility(View.GONE);
        
        listView.addHeaderView(headerView);
        
        // A 20-pixel grey footer strip; ListView children need AbsListView layout params.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 20));
        linearLayout.setBackgroundColor(Color.parseColor("#D1D1D1"));
        listView.addFooterView(linearLayout);
        
        PunchCardDetailsFragment.ListViewAdapter listViewAdapter = new PunchCardDetailsFragment.ListViewAdapter();
        listView.setAdapter(listViewAdapter);
        
        setupPage(punchCard.title, currentSection.theId, true, true, true);
        return view;
    }
    
    public void onResume() {
        super.onResume();
    }
    
    public class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows requiredPunches, not the number of punch records.
            return punchCard.requiredPunches;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * TargetApi lets the theme-taking getDrawable overload compile, while the SDK_INT check
         * keeps older devices on the one-argument call.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Font, tinted check mark and punch photo are the same for every row, so they are set
            // only on first inflation and recycled rows keep them.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.punchcardpunch_item, parent, false);
                TextView countTextView = (TextView)view.findViewById(R.id.countTextView);
                UniversalMethods.setCustomFontTrebuchet(getActivity(), countTextView);
                
                ReusedImageView checkMarkImageView = (ReusedImageView)view.findViewById(R.id.checkMarkImageView);
                
                Drawable checkMarkDraw;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                     checkMarkDraw = getResources().getDrawable(R.drawable.check_mark, getActivity().getTheme());
                else
                     checkMarkDraw = getResources().getDrawable(R.drawable.check_mark);
                // SRC_ATOP paints the primary colour over only the drawable's opaque pixels,
                // keeping the check mark's shape.
                checkMarkDraw.setColorFilter(getBusiness().primaryColor, PorterDuff.Mode.SRC_ATOP);
                
                checkMarkImageView.setImageDrawable(checkMarkDraw);
                
                ReusedImageView photoImageView = (ReusedImageView)view.findViewById(R.id.photoImageView);
                if (punchCard.punchPhoto.length() > 0)
                    photoImageView.setImageWithName(punchCard.punchPhoto);
            }
            
            TextView countTextView = (TextView)view.findViewById(R.id.countTextView);
            ReusedImageView photoImageView = (ReusedImageView)view.findViewById(R.id.photoImageView);
            ReusedImageView checkMarkImageView = (ReusedImageView)view.findViewById(R.id.checkMarkImageView);
            countTextView.setText("" + (position + 1));
            
            boolean shouldShowPunch = true;
            // Rows before the last punch record are always shown. From there on, a row is dimmed
            // when fewer records exist than required, and otherwise shown only if every record is
            // punched. Example: 3 records and 5 required shows rows 1–2 and dims 3–5; 5 records
            // and 5 required shows rows 1–4, and row 5 only once all five are punched.
            if (!(punchCard.punchCardPunches.size() - 1 > position)) {
                if (punchCard.requiredPunches > punchCard.punchCardPunches.size()) {
                    shouldShowPunch = false;
                } else {
                    for (PunchCardPunch punch : punchCard.punchCardPunches) {
                        if (!punch.punched) {
                            shouldShowPunch = false;
                            break;
                        }
                    }
                }
            }
            
            if (shouldShowPunch) {
                // A zero-length AlphaAnimation with fillAfter sets the opacity at once and holds
                // it. Both branches apply one because a recycled row may still hold the other
                // alpha.
                Animation animation = new AlphaAnimation(1f, 1f);
                animation.setDuration(0);
                animation.setFillAfter(true);
                photoImageView.startAnimation(animation);
                checkMarkImageView.setVisibility(View.VISIBLE);
            }
            else {
                Animation animation = new AlphaAnimation(0.4f, 0.4f);
                animation.setDuration(0);
                animation.setFillAfter(true);
                photoImageView.startAnimation(animation);
                // INVISIBLE keeps the check mark's space, so every row keeps the same layout.
                checkMarkImageView.setVisibility(View.INVISIBLE);
            }
            
            return view;
        }
    }
}
