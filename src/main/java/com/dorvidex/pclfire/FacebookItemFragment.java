/*
 * Shows a single Facebook post handed over through the fragment arguments. newInstance packs the
 * post, onCreateView unpacks it into item and calls loadPage, which applies fonts and colours and
 * fills in the text, image and tap targets. Each optional part of the post is hidden when its
 * string is empty.
 */
package com.dorvidex.pclfire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.FacebookItem;
import com.dorvidex.models.Section;

public class FacebookItemFragment extends CustomFragment {

    /**
     * The post being shown; it stays null if the argument is missing or is not a FacebookItem.
     */
    private FacebookItem item;

    private static final long serialVersionUID = -5121091497189693862L;

    /**
     * The post is stored under "facebookItem", the same key onCreateView reads; being passed to
     * putSerializable, each stored object must be Serializable.
     */
    public static FacebookItemFragment newInstance(Section section, boolean ignorePageUpdates, FacebookItem facebookItem) {
        FacebookItemFragment facebookItemFragment = new FacebookItemFragment();

        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        args.putSerializable("facebookItem", facebookItem);
        facebookItemFragment.setArguments(args);

        return facebookItemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // A value of the wrong type makes the cast throw, which is swallowed and leaves item
            // unchanged.
            try {
                Object receivedObject = args.getSerializable("facebookItem");
                if (receivedObject != null) {
                    item = (FacebookItem) receivedObject;
                }
            }
            catch (Exception e) {
                //Ignore
            }
        }

        View rootView = inflater.inflate(R.layout.facebookitem_fragment, container, false);

        // The page is set up before loadPage fills the freshly inflated views.
        setupPage("Facebook Post", null, true, false);
        loadPage(rootView);

        return rootView;
    }

    /**
     * Expects item to be set; it calls length() on description, picture, postDescription, link and
     * facebookURL, so each must be non-null.
     */
    public void loadPage(View rootView) {
        TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);
        TextView dateTextView = (TextView) rootView.findViewById(R.id.dateTextView);
        TextView facebookDescriptionTextView = (TextView) rootView.findViewById(R.id.facebookDescriptionTextView);

        View pictureView = rootView.findViewById(R.id.pictureView);
        ReusedImageView facebookImage = (ReusedImageView) rootView.findViewById(R.id.facebookImage);
        View playImageView = rootView.findViewById(R.id.facebookPlayButton);

        TextView viewOnFacebookTextView = (TextView) rootView.findViewById(R.id.viewOnFacebookTextView);
        View viewOnFacebookButton = rootView.findViewById(R.id.viewOnFacebookButton);

        UniversalMethods.setCustomFontTrebuchet(getActivity(), titleTextView);
        UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[]{dateTextView, descriptionTextView});

        titleTextView.setTextColor(getBusiness().primaryColor);
        titleTextView.setText(item.title);

        dateTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(item.creationDate, "M/dd/yy"));

        if (item.description.length() > 0) {
            descriptionTextView.setText(item.description);
            descriptionTextView.setLinkTextColor(getBusiness().primaryColor);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        // Without a picture the whole picture area is hidden and the play overlay is left as it
        // is; with one, the overlay shows only for video posts.
        if (item.picture.length() > 0) {
            facebookImage.setImageWithURL(item.picture);

            if (item.postType.equalsIgnoreCase("video")) {
                playImageView.setVisibility(View.VISIBLE);
            } else {
                playImageView.setVisibility(View.GONE);
            }
        } else {
            pictureView.setVisibility(View.GONE);
        }

        if (item.postDescription.length() > 0) {
            facebookDescriptionTextView.setText(item.postDescription);
            facebookDescriptionTextView.setLinkTextColor(getBusiness().primaryColor);
        } else {
            facebookDescriptionTextView.setVisibility(View.GONE);
        }

        // One listener serves the description, picture and post description, so a tap on any of
        // them opens item.link; with an empty link none of them gets a listener here.
        if (item.link.length() > 0) {
            View.OnClickListener openBrowser = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UniversalMethods.openBrowser(getActivity(), item.link);
                }
            };

            descriptionTextView.setOnClickListener(openBrowser);
            pictureView.setOnClickListener(openBrowser);
            facebookDescriptionTextView.setOnClickListener(openBrowser);
        }

        // The listener is set on the text, while an empty facebookURL hides the whole button
        // container.
        if (item.facebookURL.length() > 0) {
            viewOnFacebookTextView.setTextColor(getBusiness().primaryColor);

            viewOnFacebookTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UniversalMethods.openBrowser(getActivity(), item.facebookURL);
                }
            });
        } else {
            viewOnFacebookButton.setVisibility(View.GONE);
        }
    }
}
