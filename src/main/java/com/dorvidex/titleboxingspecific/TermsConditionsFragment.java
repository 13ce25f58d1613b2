/*
 * Shows a terms-and-conditions screen styled with the business's primary colour and logo. Tapping
 * the accept button saves true under the "AcceptedTerms" key and then pushes the login fragment
 * for the same section. loadPage builds the page when the view is first inflated and again on
 * every resume, so the styling and listener are reapplied whenever the fragment returns to the
 * foreground.
 */
package com.dorvidex.titleboxingspecific;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.R;

public class TermsConditionsFragment extends CustomFragment
{
	private static final long serialVersionUID = -4987684487280998093L;

	/**
	 * Create a new instance of the fragment
	 */
	
	public static TermsConditionsFragment newInstance(Section desiredSection, boolean ignorePageUpdates)
	{
	    // Putting the section and flag in the arguments Bundle keeps them when the framework
	    // recreates the fragment, since it then uses only the no-argument constructor.
	    TermsConditionsFragment newFragment = new TermsConditionsFragment();
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("section", desiredSection);
	    bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
	    newFragment.setArguments(bundle);
	    return newFragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View rootView = inflater.inflate(R.layout.termsconditions_fragment, container, false);
	    loadPage(rootView);
	    return rootView;
	}
	
	
	@Override
	public void onResume() 
	{
        super.onResume();
        // loadPage ignores a null view, so this does nothing if no view was created.
        loadPage(getView());
	}

	
	public void loadPage(View rootView)
	{
		if(rootView != null)
			{
				setupPage("", "", false, false, false, "", "");
				
				// accept terms button
				ReusedImageView acceptTermsImageView = (ReusedImageView) rootView.findViewById(R.id.acceptTermsImageView);
				acceptTermsImageView.setBackgroundColor(getBusiness().primaryColor);
				acceptTermsImageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Acceptance is saved before navigating, so the flag is already stored
						// when the login screen appears.
						UniversalMethods.storeBoolForKey(getActivity(), true, "AcceptedTerms");
						UniversalMethods.pushToFragment(getActivity(), TitleLoginFragment.newInstance(currentSection, false));
					}
				});
				
				ReusedImageView coverImageView = (ReusedImageView) getActivity().findViewById(R.id.termsCoverImageView);
				coverImageView.setImageWithName(getBusiness().logo);
			}
	     
	}
}
