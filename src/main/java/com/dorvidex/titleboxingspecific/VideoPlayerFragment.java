/*
 * Builds a video-player screen from its layout, applying only the base class page setup. Like the
 * other screens, it gets its section and update flag from the arguments Bundle and runs loadPage
 * again on each resume.
 */
package com.dorvidex.titleboxingspecific;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.R;

public class VideoPlayerFragment extends CustomFragment
{
	private static final long serialVersionUID = 1102622830436367200L;

	/**
	 * Create a new instance of the fragment
	 */
	
	public static VideoPlayerFragment newInstance(Section desiredSection, boolean ignorePageUpdates)
	{
	    VideoPlayerFragment newFragment = new VideoPlayerFragment();
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("section", desiredSection);
	    bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
	    newFragment.setArguments(bundle);
	    return newFragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View rootView = inflater.inflate(R.layout.videoplayer_fragment, container, false);
	    loadPage(rootView);
	    return rootView;
	}
	
	@Override
	public void onResume() 
	{
        super.onResume();
        loadPage(getView());
	}

	
	public void loadPage(View rootView)
	{
		if(rootView != null)
			{
				// No controls are wired up here; the call only passes empty titles and false flags
				// to the base class.
				setupPage("", "", false, false, false, "", "");
				
			}
	     
	}
}
