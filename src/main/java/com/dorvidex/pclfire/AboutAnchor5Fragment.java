/*
 * Shows a fixed about page whose underlined web address opens in the browser when tapped. The
 * newInstance factory stores its inputs in the fragment arguments, and onCreateView inflates the
 * layout, wires the link and sets the page title through setupPage.
 */
package com.dorvidex.pclfire;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;

public class AboutAnchor5Fragment extends CustomFragment {

    private static final long serialVersionUID = -1715555674924051655L;

    /**
     * Arguments, unlike constructor fields, are kept by the framework when the fragment is
     * recreated, so the section and the flag survive a rotation.
     */
    public static AboutAnchor5Fragment newInstance(Section section,
                                                   boolean ignorePageUpdates) {
        AboutAnchor5Fragment f = new AboutAnchor5Fragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_anchor_fragment, container, false);

        TextView phoneTextView = v.findViewById(R.id.phoneTextView);

        TextView emailTextView = v.findViewById(R.id.emailTextView);

        String str1 = "harborcrest.example";
        SpannableString str1_underline = new SpannableString(str1);
        // The span runs from index 0 to the full length, so the whole address is underlined as a
        // link.
        str1_underline.setSpan(new UnderlineSpan(), 0, str1.length(), 0);
        emailTextView.setText(str1_underline);
        // The tap target is the text view itself; the shown text and the opened address are
        // separate literals, so both must be changed together.
        emailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniversalMethods.openBrowser(getActivity(),"http://www.harborcrest.example");
            }
        });



        setupPage("About Harbor Crest", null, true, false ,true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
