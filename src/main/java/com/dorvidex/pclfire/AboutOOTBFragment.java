/*
 * Builds an about page with three image buttons that hand off to other apps: one dials a phone
 * number, one opens a website and one starts an email. The factory method packs the section and
 * the update flag into the fragment arguments; onCreateView inflates the layout, attaches the
 * three click listeners and sets the page title.
 */
package com.dorvidex.pclfire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;

public class AboutOOTBFragment extends CustomFragment {

    private static final long serialVersionUID = -3078037374660251367L;

    /**
     * Keeping the inputs in the arguments bundle lets the framework rebuild the fragment with them
     * after a configuration change.
     */
    public static AboutOOTBFragment newInstance(Section section,
                                                boolean ignorePageUpdates) {
        AboutOOTBFragment f = new AboutOOTBFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_ootb_fragment, container, false);





        ReusedImageView callUsImageView = v.findViewById(R.id.callUsImageView);
        ReusedImageView visitUsImageView = v.findViewById(R.id.visitUsImageView);
        ReusedImageView emailUsImageView = v.findViewById(R.id.emailUsImageView);

        // Each listener calls a UniversalMethods helper with a fixed target string and passes the
        // hosting activity to launch from.
        callUsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniversalMethods.openPhoneIntent(getActivity(),"5550100123");
            }
        });
        visitUsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniversalMethods.openBrowser(getActivity(),"http://brightlineapps.example/");
            }
        });
        emailUsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniversalMethods.openEmailIntent(getActivity(),"customercare@brightlineapps.example");
            }
        });

        // Runs on every view creation, so the title is set again whenever the view is rebuilt.
        setupPage("About Brightline", null, true, false ,true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
