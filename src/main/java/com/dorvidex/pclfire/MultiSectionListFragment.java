/*
 * Shows the sections that the current section links to and opens the one the user taps.
 * onCreateView resolves each linked id against the business's section list and filters the matches
 * by the stored login state and each section's privacy, building sectionsList. The inner adapter
 * reads sectionsList directly to draw rows. A tap on a row hands that row's section to
 * MainFragmentActivity with "keepStack". onResume only redraws the rows and does not rebuild the
 * list.
 */
package com.dorvidex.pclfire;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;

import java.io.Serializable;
import java.util.ArrayList;

public class MultiSectionListFragment extends CustomFragment {

    private static final long serialVersionUID = -1438902610035846628L;

    private ArrayList<Section> sectionsList = new ArrayList<Section>();
    private ListViewAdapter listViewAdapter;

    /**
     * Packs the section and the flag into the arguments bundle under "section" and
     * "ignorePageUpdates", which the framework keeps when it re-creates the fragment.
     */
    public static MultiSectionListFragment newInstance(Section section, boolean ignorePageUpdates) {

        MultiSectionListFragment fragment = new MultiSectionListFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        View view = inflater.inflate(R.layout.multisectionlist_fragment, container, false);

        setupPage(this.currentSection.name, this.currentSection.theId, false, true);

        // The list is rebuilt on each view creation, so returning to this fragment from the back
        // stack does not add the same sections again.
        sectionsList = new ArrayList<Section>();

        // Row order follows multiSectionLinks, not sectionArray. An id that matches no section
        // adds nothing, and an id listed twice adds its section twice.
        for (String section_id : this.currentSection.multiSectionLinks) {
            for (Section section : this.getBusiness().sectionArray) {
                // Ids match case-insensitively. If loginID is stored and loginVisible is true,
                // every linked section is added. If loginID is stored and loginVisible is false,
                // only "public" sections are added, and template 16 sections are dropped even when
                // public. If no loginID is stored, only "public" sections are added.
                if (section_id.equalsIgnoreCase(section.theId)) {
                    // Logged in with login hidden: skip template 16 sections
                    if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() > 0 && !UniversalMethods.getStoredBoolForKey(getActivity(), "loginVisible") && section.template_id.equalsIgnoreCase("16")) { }
                    else if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() > 0 && UniversalMethods.getStoredBoolForKey(getActivity(), "loginVisible")) { sectionsList.add(section); }
                    else if (section.privacy.equals("public")) { sectionsList.add(section); }
                    // Stops at the first section with this id, so a later duplicate id in
                    // sectionArray is never considered.
                    break;
                }
            }
        }

        ListView lv = (ListView) view.findViewById(R.id.multiSectionsListView);
        // The adapter is created only after sectionsList is filled, because getCount and getView
        // read that field directly.
        listViewAdapter = new ListViewAdapter();
        lv.setAdapter(listViewAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This redraws rows from the existing sectionsList. Links or login changes made elsewhere
        // show up only after onCreateView runs again.
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * getItem returns null, so any caller has to use the position to index sectionsList.
     */
    public class ListViewAdapter extends BaseAdapter implements Serializable {

        private static final long serialVersionUID = 1503282233308645672L;

        @Override
        public int getCount() {

            if (sectionsList==null) { return 0; }
            else { return sectionsList.size(); }
        }

        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // Font, title colour and divider colour are set only when a row is inflated, because a
            // recycled row keeps them.
            if (view == null) {

                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.multisection_item, parent, false);

                TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                UniversalMethods.setCustomFontTrebuchet(getActivity(), titleTextView);
                titleTextView.setTextColor(getBusiness().primaryColor);
                view.findViewById(R.id.dividerLine).setBackgroundColor(getBusiness().dividerColor);
            }

            // The child views are looked up on every bind, since convertView may be a recycled row
            // that showed another section.
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            ReusedImageView iconImageView = (ReusedImageView) view.findViewById(R.id.iconImageView);

            final Section section = sectionsList.get(position);

            titleTextView.setText(section.name);
            // "yes" in showIcon wins over the image pack and shows the business dock icon. When
            // neither applies, the icon is cleared, so a recycled row drops its previous icon.
            if (section.showIcon.equalsIgnoreCase("yes")) {
                iconImageView.setImageWithName(getBusiness().dockIcon, -1, false);
            } else if (section.imagePack != null) {
                iconImageView.setImageWithName(section.imagePack.dockImage, -1, false);
            } else {
                iconImageView.setLocalImage(android.R.color.transparent);
            }

            // A new listener is attached on every bind and captures this row's section, so a
            // recycled row opens the section it now shows. The cast requires the host activity to
            // be a MainFragmentActivity.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainFragmentActivity) getActivity()).pushToSectionFragment(section, "keepStack");
                }
            });

            return view;
        }
    }
}
