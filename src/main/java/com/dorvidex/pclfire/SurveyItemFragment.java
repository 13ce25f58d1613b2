/*
 * Runs one survey inside a fragment: it shows the questions one at a time, collects the answers,
 * stores and uploads them on submit, and then shows either a thank-you view or a ranked results
 * list. Answers live in resultsDictionary, keyed by question index, and currentQuestion and
 * currentScore hold the question on screen and its answer. The click handlers set currentScore and
 * call setScoreWithCurrent, or move currentQuestion and call loadQuestion, until nextButtonPressed
 * joins all answers and passes them to submitSurvey. A fragment built with a surveyResults string
 * skips the questions and submits at once. When showResults refreshes, showLoader registers
 * broadcast receivers that onDetach later detaches, and refreshResults swaps in the refreshed
 * survey and clears the progress bar.
 */
package com.dorvidex.pclfire;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Location;
import com.dorvidex.models.MenuItem;
import com.dorvidex.models.Section;
import com.dorvidex.models.SurveyItem;
import com.dorvidex.models.SurveyQuestion;
import com.dorvidex.models.SurveyResult;

import java.io.Serializable;
import java.util.HashMap;

public class SurveyItemFragment extends CustomFragment implements MainFragmentActivity.BackInterface{

	private static final long serialVersionUID = 3365106335688303431L;

	/**
	 * The survey being shown, read from the arguments in onCreateView and replaced by its
	 * refreshed copy in refreshResults.
	 */
	private SurveyItem item;
	/**
	 * Zero-based index into item.surveyQuestions; loadQuestion clamps it to the list bounds.
	 */
	private int currentQuestion = 0;
	/**
	 * Answer to the question on screen as a string: "yes", "no" or "none" for yesNo questions,
	 * free text for response questions, and "1" to "5" for rating questions.
	 */
	private String currentScore;
	/**
	 * Maps each question index, written as a decimal string ("0", "1", ...), to that question's
	 * answer string.
	 */
	private HashMap<String, String> resultsDictionary;
	private EditText responseEditText;
	/**
	 * Set once submitSurvey has stored the answers; backButtonPressed reads it to choose between
	 * cancelling and leaving.
	 */
	private Boolean stored = false;
	/**
	 * When true, the conclusion view hides its more-surveys button and the back button pops twice
	 * instead of opening the surveys list.
	 */
	private boolean skipMoreSurveys = false;
	CustomBroadCastReceiver businessDataRefreshSuccess = null;
	CustomBroadCastReceiver businessDataRefreshFailure = null;
	CustomBroadCastReceiver surveyRefreshFailure = null;
	CustomBroadCastReceiver surveysCheckRefreshBusiness = null;
	//When this string is set, load the page. Take the answered results and upload them.
	private String surveyResponse;

    /**
     * Set by showLoader and cleared by refreshResults; onResume reads it to show the activity's
     * progress bar again.
     */
    private boolean loadingIndicatorShouldShow = false;

	/**
	 * Same as the five-argument factory with no pre-filled answers, so the arguments hold no
	 * "surveyResults" key.
	 */
	public static SurveyItemFragment newInstance(Section section, boolean ignorePageUpdates, SurveyItem item, boolean skipMoreSurveys) {
		return newInstance(section,ignorePageUpdates,item,skipMoreSurveys,null);
	}
	public static SurveyItemFragment newInstance(Section section, boolean ignorePageUpdates, SurveyItem item, boolean skipMoreSurveys, String surveyResults) {
		SurveyItemFragment newFragment = new SurveyItemFragment();

		Bundle args = new Bundle();
		args.putSerializable("section", section);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		args.putSerializable("surveyItem", item);
		args.putBoolean("skipMoreSurveys", skipMoreSurveys);
		// The key is left out when there are no answers, and onCreateView then reads the missing
		// key as an empty string.
		if (surveyResults!=null){
			args.putString("surveyResults", surveyResults);
		}
		newFragment.setArguments(args);
		return newFragment;
	}

	/**
	 * Reads the arguments, inflates the question layout, and then takes one of three paths: submit
	 * the passed-in answers, start the questions, or show results for a survey the user has
	 * already taken.
	 */
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 

		Bundle args = getArguments();
		if (args!=null){
			try{
				skipMoreSurveys = args.getBoolean("skipMoreSurveys");
				if (args.getString("surveyResults") != null){
					surveyResponse = args.getString("surveyResults");
				}
				else{
					surveyResponse = "";
				}
				
				Serializable serializedData = args.getSerializable("surveyItem");
				if (serializedData != null) {
					item = (SurveyItem) serializedData;        		
				}	
			}catch (Exception e){
	        	
	        }
		}

		// Inflate the view for the fragment based on layout XML
		View rootView = inflater.inflate(R.layout.surveyitemquestion_fragment, container, false); 

		// The map is rebuilt on every view creation, so answers start from their defaults each
		// time the view is made.
		this.resultsDictionary = new HashMap<String, String>();

		setupPage(item.title, null, true, true, false, false, "","");
		
		// A non-empty surveyResponse means the answers came in with the arguments, so they are
		// submitted straight away; if userHasTakenSurvey reports true, the results are shown
		// instead of the questions.
		if (surveyResponse != null && surveyResponse.length() > 0){
			if (item.showResults){
				showLoader();
			}
			submitSurvey(surveyResponse, rootView);
			//This will prevent the submitSurvey from happening twice
			args.remove("surveyResults");
			surveyResponse = "";
		}
		//If the user hasn't taken the survey, load the next questions and setup the page
		else if (!item.userHasTakenSurvey(getActivity(), false)){
			//Setup the results dictionary with empty values
			for (int i=0;i<item.surveyQuestions.size(); i++){
				// Default answers: "none" selects neither yes nor no, "" leaves the response field
				// empty, and "3" starts every other question at the middle of the 1 to 5 rating
				// range.
				if (item.surveyQuestions.get(i).type.equalsIgnoreCase("yesNo")){
					this.resultsDictionary.put(""+i, "none");
				}
				else if (item.surveyQuestions.get(i).type.equalsIgnoreCase("response")){
					this.resultsDictionary.put(""+i, "");
				}
				else{
					this.resultsDictionary.put(""+i, "3");
				}
			}
			// loadPage must run first because it sets responseEditText and the button listeners
			// that loadQuestion and setScoreWithCurrent rely on.
			loadPage(rootView); 	
			loadQuestion(rootView);
			return rootView;
		}
		else{
			// Passing true shows the loader and asks for fresh business data, so results that
			// arrive later can be filled in by refreshResults.
			this.showResults(rootView,true);
		}
		return rootView; 
	} 
    
    /**
     * Shows the activity's top progress bar and registers four receivers for named broadcasts,
     * keeping each in its field so onDetach can detach it; the flag lets onResume show the bar
     * again.
     */
    public void showLoader(){
		this.loadingIndicatorShouldShow = true;
		((MainFragmentActivity) getActivity()).findViewById(R.id.topProgressBar).setVisibility(View.VISIBLE);
        this.businessDataRefreshSuccess = CustomBroadCastReceiver.createAttachBroadcastReceiver(this.businessDataRefreshSuccess, getActivity(), SurveyItemFragment.this, "BusinessDataRefreshSuccess", "BusinessDataRefreshSuccess");
        this.businessDataRefreshFailure = CustomBroadCastReceiver.createAttachBroadcastReceiver(this.businessDataRefreshFailure, getActivity(), SurveyItemFragment.this, "BusinessDataRefreshFailure", "BusinessDataRefreshFailure");
        this.surveyRefreshFailure = CustomBroadCastReceiver.createAttachBroadcastReceiver(this.surveyRefreshFailure, getActivity(), SurveyItemFragment.this, "SurveyRefreshFailure", "SurveyRefreshFailure");
        this.surveysCheckRefreshBusiness = CustomBroadCastReceiver.createAttachBroadcastReceiver(this.surveysCheckRefreshBusiness, getActivity(), SurveyItemFragment.this, "SurveysCheckRefreshBusiness", "SurveysCheckRefreshBusiness");
    }

    @Override 
    public void onResume(){ 
        super.onResume(); 
        // The progress bar belongs to the activity and may be reset while this fragment is paused,
        // so it is shown again on every return while a load is still pending; refreshResults
        // clears the flag.
        if (this.loadingIndicatorShouldShow){
    		((MainFragmentActivity) getActivity()).findViewById(R.id.topProgressBar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both callers run it after showLoader, so the bar is normally visible when the business data
     * is requested.
     */
    public void checkRefreshBusiness(){
    	//Update business data again
    	int visibility=((MainFragmentActivity) getActivity()).findViewById(R.id.topProgressBar).getVisibility();
    	// Business data is only re-requested while the top progress bar is
    	// showing, as showLoader leaves it.
    	if (visibility==View.VISIBLE){
			((MainFragmentActivity) getActivity()).getBusiness(false, true); 
    	}
    }

    /**
     * Takes the refreshed survey from the business data and brings the results list up to date;
     * any exception inside is caught, and the progress bar is hidden either way.
     */
    public void refreshResults(){
		try{		
			//Pick up the refreshed copy of this survey item from the business data.
			for (SurveyItem compare : this.getBusiness().surveyItems){
				// Surveys are matched by id, ignoring case, and only the first match is used.
				if (item.theId.equalsIgnoreCase(compare.theId)){
					item = compare;
					// Writing the refreshed item back into the arguments means a view made again
					// later starts from the new copy.
					this.getArguments().putSerializable("surveyItem", compare);
					break;
				}
			}
			//If the results are table hidden and the results are not null, just insert the table over the hidden one.
			if (getView().findViewById(R.id.resultsListView).getVisibility()!=View.VISIBLE && item.surveyResults != null && item.surveyResults.size()>0){
				//Load the results listview adapter
				ListViewAdapter pageListAdapter = new ListViewAdapter(); 
				// A list that was hidden for lack of results gets a fresh adapter and replaces the
				// need-more-responses layout once results exist.
				ListView listView = (ListView)getView().findViewById(R.id.resultsListView);
	            listView.setAdapter(pageListAdapter);
	            pageListAdapter.notifyDataSetChanged();    
	            getView().findViewById(R.id.resultsListView).setVisibility(View.VISIBLE);
	            getView().findViewById(R.id.needMoreResponsesLayout).setVisibility(View.GONE);
			}
			else{
				// Otherwise the existing adapter is told to redraw; it reads item on every call,
				// so it picks up the replaced survey.
				ListView listView = (ListView)getView().findViewById(R.id.resultsListView);
				ListViewAdapter listViewAdapter = (ListViewAdapter)listView.getAdapter();
	            listViewAdapter.notifyDataSetChanged();    
			}
		} catch (Exception e){
		}

		this.loadingIndicatorShouldShow = false;
		((MainFragmentActivity) getActivity()).findViewById(R.id.topProgressBar).setVisibility(View.GONE);

	}

	/**
	 * Applies fonts and business colors to the question views and wires every button, including
	 * the activity's top buttons, to this fragment.
	 */
	public void loadPage(View rootView){
		TextView questionNumberTextView = (TextView) rootView.findViewById(R.id.questionNumberTextView);
		TextView questionTextView = (TextView) rootView.findViewById(R.id.questionTextView);
		TextView yourRatingWordTextView = (TextView) rootView.findViewById(R.id.yourRatingWordTextView);
		TextView yourAnswerWordTextView = (TextView) rootView.findViewById(R.id.yourAnswerWordTextView);
		TextView ratingTextView = (TextView) rootView.findViewById(R.id.ratingTextView);
		TextView nextQuestionWordTextView = (TextView) rootView.findViewById(R.id.nextQuestionWordTextView);
		TextView yesText = (TextView) rootView.findViewById(R.id.yesTextView);
		TextView noText = (TextView) rootView.findViewById(R.id.noTextView);

		UniversalMethods.setCustomFontTrebuchet(this.getActivity(),new TextView[] { yesText, noText }, true);
		UniversalMethods.setCustomFontTrebuchet(this.getActivity(),new TextView[] { questionNumberTextView, yourRatingWordTextView, yourAnswerWordTextView, ratingTextView, nextQuestionWordTextView });
		UniversalMethods.setCustomFontAvenir(this.getActivity(), new TextView[] { questionTextView });
		questionNumberTextView.setTextColor(this.getBusiness().primaryColor);
		ratingTextView.setTextColor(this.getBusiness().primaryColor);
		nextQuestionWordTextView.setTextColor(this.getBusiness().primaryColor);

		yourRatingWordTextView.setTextColor(this.getBusiness().secondaryColor);

		// Kept in a field because the response text is read and written from several methods, some
		// of which are called without a root view.
		this.responseEditText = (EditText) rootView.findViewById(R.id.responseEditText);

		rootView.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyItemFragment.this.currentScore = "no";
				SurveyItemFragment.this.setScoreWithCurrent(getView());
			}
		} );

		rootView.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyItemFragment.this.currentScore = "yes";
				SurveyItemFragment.this.setScoreWithCurrent(getView());
			}
		} );

		rootView.findViewById(R.id.decreaseButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The score is parsed, changed by one and stored back as text, e.g. "3" becomes
				// "2"; setScoreWithCurrent then hides this button once the score reaches 1.
				SurveyItemFragment.this.currentScore = ""+(Integer.parseInt(SurveyItemFragment.this.currentScore)-1);
				SurveyItemFragment.this.setScoreWithCurrent(getView());
			}
		} );

		rootView.findViewById(R.id.increaseButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyItemFragment.this.currentScore = ""+(Integer.parseInt(SurveyItemFragment.this.currentScore)+1);
				SurveyItemFragment.this.setScoreWithCurrent(getView());
			}
		} );

		rootView.findViewById(R.id.nextQuestionButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyItemFragment.this.nextButtonPressed();
			}
		} );

		// The activity's top left and right buttons act as Cancel/Previous and Next/Submit,
		// matching the labels loadQuestion sets.
		this.getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyItemFragment.this.cancelButtonPressed();
			}
		} );

		this.getActivity().findViewById(R.id.topRightButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyItemFragment.this.nextButtonPressed();
			}
		} );

	}

	/**
	 * Shows the question at currentQuestion with its saved answer, picks which of the three answer
	 * panels is visible, and relabels the navigation buttons for the first and last questions.
	 */
	public void loadQuestion(View rootView){
		TextView questionNumberTextView = (TextView) rootView.findViewById(R.id.questionNumberTextView);
		TextView questionTextView = (TextView) rootView.findViewById(R.id.questionTextView);
		TextView nextQuestionWordTextView = (TextView) rootView.findViewById(R.id.nextQuestionWordTextView);
		SurveyQuestion question = this.item.surveyQuestions.get(this.currentQuestion);

		questionNumberTextView.setText("Question "+(this.currentQuestion+1)); //will be 1 to the length of the array
		// Rating questions, meaning any type other than yesNo and response, get the 1 to 5 scale
		// appended to their text.
		questionTextView.setText(((!question.type.equalsIgnoreCase("yesNo") && !question.type.equalsIgnoreCase("response")) ? question.question+" "+"(1 being the worst - 5 being the best)" : question.question));
		// The saved answer is copied back into currentScore so that going back to a question shows
		// what was chosen before.
		this.currentScore = this.resultsDictionary.get(""+this.currentQuestion);
		this.setScoreWithCurrent(rootView);

		View ratingView = rootView.findViewById(R.id.ratingView);
		View yesNoView = rootView.findViewById(R.id.yesNoView);
		View responseView = rootView.findViewById(R.id.responseView);

		if (question.type.equalsIgnoreCase("yesNo")){
			ratingView.setVisibility(View.GONE);
			yesNoView.setVisibility(View.VISIBLE);
			responseView.setVisibility(View.GONE);
		}
		else if (question.type.equalsIgnoreCase("response")){
			ratingView.setVisibility(View.GONE);
			yesNoView.setVisibility(View.GONE);
			responseView.setVisibility(View.VISIBLE);
			// The field shows the saved answer on every load, so a returning response question
			// shows what was typed before.
			this.responseEditText.setText(this.currentScore);
		}
		else{
			ratingView.setVisibility(View.VISIBLE);
			yesNoView.setVisibility(View.GONE);
			responseView.setVisibility(View.GONE);			
		}

		// On the last question, e.g. index 4 of 5, the right button reads Submit, and
		// nextButtonPressed then asks to submit instead of moving on.
		if (this.currentQuestion>=this.item.surveyQuestions.size()-1){
			this.currentQuestion = this.item.surveyQuestions.size()-1; 
			this.updateRightButton("Submit");
			nextQuestionWordTextView.setText("Submit");
		}
		else{
			this.updateRightButton("Next");
			nextQuestionWordTextView.setText("Next");
		}

		// On the first question the left button reads Cancel, and cancelButtonPressed then offers
		// to leave the survey instead of going back.
		if (this.currentQuestion<=0){
			this.currentQuestion = 0; 
			this.updateLeftButton("Cancel");
		}
		else{
			this.updateLeftButton("Previous");
		}

	}

	/**
	 * Saves currentScore as the current question's answer and redraws the answer panel; rootView
	 * is only used for yesNo and rating questions, so callers on a response question may pass
	 * null.
	 */
	public void setScoreWithCurrent(View rootView){
		SurveyQuestion question = this.item.surveyQuestions.get(this.currentQuestion);
		// The answer is stored before the rating clamp below, so the map holds the value as it was
		// set.
		this.resultsDictionary.put(""+this.currentQuestion,""+this.currentScore);
		if (question.type.equalsIgnoreCase("yesNo")){
			TextView yesText = (TextView) rootView.findViewById(R.id.yesTextView);
			TextView noText = (TextView) rootView.findViewById(R.id.noTextView);
			if (this.currentScore.equalsIgnoreCase("yes")){
				yesText.setTextColor(this.getBusiness().primaryColor);
				noText.setTextColor(Color.parseColor("#8a8a8a"));
			}
			else if (this.currentScore.equalsIgnoreCase("no")){
				yesText.setTextColor(Color.parseColor("#8a8a8a"));
				noText.setTextColor(this.getBusiness().primaryColor);
			}
			else{
				yesText.setTextColor(Color.parseColor("#8a8a8a"));
				noText.setTextColor(Color.parseColor("#8a8a8a"));
			}
		}
		else if (question.type.equalsIgnoreCase("response")){
			this.responseEditText.setText(this.currentScore);
		}
		else{
			TextView ratingTextView = (TextView) rootView.findViewById(R.id.ratingTextView);

			ratingTextView.setText(""+this.currentScore);
			this.resultsDictionary.put(""+this.currentQuestion,""+this.currentScore);
			// Hiding the buttons at the ends keeps the score between 1 and 5, e.g. at "5" the
			// increase button turns invisible and the score stays "5"; the clamp also resets
			// currentScore if a stored value lies outside that range.
			if (Integer.parseInt(this.currentScore)<=1){
				rootView.findViewById(R.id.decreaseButton).setVisibility(View.INVISIBLE);
				this.currentScore = "1"; 
			}
			else{
				rootView.findViewById(R.id.decreaseButton).setVisibility(View.VISIBLE);
			}
			if (Integer.parseInt(this.currentScore)>=5){
				rootView.findViewById(R.id.increaseButton).setVisibility(View.INVISIBLE);
				this.currentScore = "5"; 
			}
			else{
				rootView.findViewById(R.id.increaseButton).setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Saves any typed response, then either moves to the next question or, on the last one, asks
	 * for confirmation and submits the joined answers.
	 */
	public void nextButtonPressed(){
		SurveyQuestion question = this.item.surveyQuestions.get(this.currentQuestion);
		// Typed text only reaches the map here and in cancelButtonPressed, so the response field
		// is read before the question changes.
		if (question.type.equalsIgnoreCase("response")){
			this.currentScore = this.responseEditText.getText().toString();
			this.setScoreWithCurrent(null);
		}
		if (this.currentQuestion >= this.item.surveyQuestions.size()-1){
			UniversalMethods.showAlert(this.getActivity(), "Would you like to submit this survey?", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					String submitResults = "";
					for (int i=0; i<SurveyItemFragment.this.item.surveyQuestions.size(); i++){
						// Answers are joined with ",," in question order, e.g. three questions
						// answered "yes", "4", "" become "yes,,4,,". The first question starts the
						// string even when its answer is empty, so every answer keeps its slot.
						if (i==0){
							submitResults = SurveyItemFragment.this.resultsDictionary.get(i+"");
						}
						else{
							submitResults = submitResults + ",," + SurveyItemFragment.this.resultsDictionary.get(i+"");
						}
					}
					SurveyItemFragment.this.submitSurvey(submitResults, getView());										
				}
			} , true);

		}
		else{
			this.currentQuestion++; 
			this.loadQuestion(this.getView());
		}
	}

	/**
	 * Marks the survey as taken, stores and uploads the answer string, adds the logged-in id to
	 * the survey's people list if one is stored, and then replaces the questions with results or a
	 * conclusion.
	 */
	public void submitSurvey(String submitResults, View rootView){
		// The taken flag is stored under a key built from the survey id, e.g. id "12" gives
		// "Survey12Taken".
		UniversalMethods.storeBoolForKey(this.getActivity(), true, "Survey"+this.item.theId+"Taken");
		UniversalMethods.storeSurvey(this.getActivity(), this.item.theId, submitResults);
		this.stored = true;
		UniversalMethods.uploadSurveys(this.getActivity(), true);
		// The people list only grows when a non-empty loginID is stored.
		if (UniversalMethods.getStoredStringForKey(this.getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(this.getActivity(), "loginID").length()>0){
			this.item.peopleArray.add(UniversalMethods.getStoredStringForKey(this.getActivity(), "loginID"));
		}
		this.setupPage(this.item.title,null,false,false);
		//Load the results or the conclusion
		if (this.item.showResults){
			this.showResults(rootView, false);
		}
		else{
			// Without results, the scroll view's question content is removed and the thank-you
			// layout takes its place.
			ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
			scrollView.removeAllViews();
			LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		    		    
			View conclusionView = inflater.inflate(R.layout.surveyitemconclusion_fragment, scrollView, false);

			UniversalMethods.setCustomFontTrebuchet(this.getActivity(), (TextView) conclusionView.findViewById(R.id.thatsItWordTextView));
			UniversalMethods.setCustomFontAvenir(this.getActivity(), (TextView) conclusionView.findViewById(R.id.thanksForInputWordTextView));
			scrollView.addView(conclusionView);

			// The more-surveys button opens the surveys list unless skipMoreSurveys was set.
			if (this.skipMoreSurveys){
				conclusionView.findViewById(R.id.moreSurveysButton).setVisibility(View.GONE);
			}
			else{
				conclusionView.findViewById(R.id.moreSurveysButton).setVisibility(View.VISIBLE);
				conclusionView.findViewById(R.id.moreSurveysButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((MainFragmentActivity)getActivity()).pushToSurveysFragment();
					}
				} );				
			}
		}
		// Other screens listening for these local broadcasts can redraw their survey and menu
		// lists after a submit.
		LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(new Intent("reloadSurveysListView"));
		LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(new Intent("reloadMenuTables"));

	}
	/**
	 * Hides the question scroll view and adds the results layout to the root, showing either the
	 * ranked list or a need-more-responses message.
	 */
	public void showResults(View rootView, boolean shouldRefresh){
		if (shouldRefresh){
			//Show the loading indicator
            showLoader();
        	//Update business data
			this.checkRefreshBusiness();
		}

		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
		// The scroll view is hidden rather than emptied, and refreshResults later finds the
		// results list by id in the fragment's view.
		scrollView.setVisibility(View.GONE);
		LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		    		    
		View conclusionView = inflater.inflate(R.layout.surveyitemresultsfragment, (ViewGroup) rootView, false);

		UniversalMethods.setCustomFontTrebuchet(this.getActivity(), (TextView) conclusionView.findViewById(R.id.thatsItWordTextView));
		UniversalMethods.setCustomFontAvenir(this.getActivity(), (TextView) conclusionView.findViewById(R.id.thanksForInputWordTextView));

		// With no results yet, the list stays hidden so that refreshResults can attach an adapter
		// once data arrives.
		if (this.item.surveyResults==null || this.item.surveyResults.size()==0){
			conclusionView.findViewById(R.id.resultsListView).setVisibility(View.GONE);
			conclusionView.findViewById(R.id.needMoreResponsesLayout).setVisibility(View.VISIBLE);
		}
		else{
			//Load the results listview adapter here
			ListViewAdapter pageListAdapter = new ListViewAdapter(); 
			ListView listView = (ListView)conclusionView.findViewById(R.id.resultsListView);
            listView.setAdapter(pageListAdapter);
            pageListAdapter.notifyDataSetChanged();    
            listView.setVisibility(View.VISIBLE);
            conclusionView.findViewById(R.id.needMoreResponsesLayout).setVisibility(View.GONE);


		}
		((ViewGroup) rootView).addView(conclusionView);

	}

	/**
	 * Saves any typed response, then either steps back one question or, on the first question,
	 * asks for confirmation and pops the back stack.
	 */
	public void cancelButtonPressed(){
		SurveyQuestion question = this.item.surveyQuestions.get(this.currentQuestion);
		if (question.type.equalsIgnoreCase("response")){
			this.currentScore = this.responseEditText.getText().toString();
			this.setScoreWithCurrent(null);
		}
		// At index 0 there is no earlier question, so the left button offers to cancel instead.
		if (this.currentQuestion <= 0){
			UniversalMethods.showAlert(this.getActivity(), "Are you sure you want to cancel this survey?", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					UniversalMethods.popBackStack(SurveyItemFragment.this.getActivity());
				}
			} , true);

		}
		else{
			this.currentQuestion--; 
			this.loadQuestion(this.getView());
		}
	}

    /**
     * Detaches each of the four receivers and stores whatever detachBroadcastReceiver returns back
     * into its field, so a later showLoader starts from those values.
     */
    @Override
    public void onDetach(){
    	this.businessDataRefreshSuccess = CustomBroadCastReceiver.detachBroadcastReceiver(getContext(), this.businessDataRefreshSuccess);
    	this.businessDataRefreshFailure = CustomBroadCastReceiver.detachBroadcastReceiver(getContext(), this.businessDataRefreshFailure);
    	this.surveyRefreshFailure = CustomBroadCastReceiver.detachBroadcastReceiver(getContext(), this.surveyRefreshFailure);
    	this.surveysCheckRefreshBusiness = CustomBroadCastReceiver.detachBroadcastReceiver(getContext(), this.surveysCheckRefreshBusiness);
        super.onDetach();
    }

    /**
     * Lists item.surveyResults as rows showing place, name and percent; a tapped row opens the
     * matching location or menu item.
     */
    public class ListViewAdapter extends BaseAdapter implements Serializable { 
		private static final long serialVersionUID = 6945158403424441619L;
		public ListViewAdapter() { 
			super(); 
		} 

		@Override
		public int getCount() { 
			// A null results list counts as zero rows.
			return SurveyItemFragment.this.item.surveyResults == null ? 0 : SurveyItemFragment.this.item.surveyResults.size(); 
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
		public View getView(final int position, View view, ViewGroup parent) 
		{ 
			// A recycled row is reused as it is, so fonts are set only on newly inflated rows,
			// while text and the click listener are set on every call.
			View listItemView = view; 
			if (listItemView == null) 
			{ 
				LayoutInflater inflater = (LayoutInflater)SurveyItemFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		    		    
				listItemView = inflater.inflate(R.layout.surveyresult_item, parent, false); 

				TextView placeTextView = (TextView) listItemView.findViewById(R.id.placeTextView);
				TextView nameTextView = (TextView) listItemView.findViewById(R.id.nameTextView);
				TextView percentTextView = (TextView) listItemView.findViewById(R.id.percentTextView);
				
				UniversalMethods.setCustomFontTrebuchet(SurveyItemFragment.this.getActivity(), new TextView[] { nameTextView, placeTextView }, true);
				UniversalMethods.setCustomFontTrebuchet(SurveyItemFragment.this.getActivity(), percentTextView, false);

			} //end if(listItemView==null) 
			
			// The result is read from item at draw time, so a refreshed survey shows once the
			// adapter is notified.
			final SurveyResult result = SurveyItemFragment.this.item.surveyResults.get(position);

			TextView placeTextView = (TextView) listItemView.findViewById(R.id.placeTextView);
			TextView nameTextView = (TextView) listItemView.findViewById(R.id.nameTextView);
			TextView percentTextView = (TextView) listItemView.findViewById(R.id.percentTextView);

			placeTextView.setText(result.place);
			nameTextView.setText(result.name);
			percentTextView.setText(result.percent);

			listItemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// topLocation results open the first location whose id matches, ignoring case.
					if (SurveyItemFragment.this.item.type.equalsIgnoreCase("topLocation")){
						for (Location location : SurveyItemFragment.this.getBusiness().locations){
							if (location.theId.equalsIgnoreCase(result.item_id)){
								LocationsFragment.openLocation(getActivity(),SurveyItemFragment.this.getBusiness(), location,SurveyItemFragment.this.currentSection, true);
								return;
							}
						}
					}
					else if (SurveyItemFragment.this.item.type.equalsIgnoreCase("topBeer") || SurveyItemFragment.this.item.type.equalsIgnoreCase("topMenu")){
						// topBeer and topMenu results push a detail fragment for each menu item
						// whose id matches; other survey types do nothing on tap.
						for (MenuItem item : SurveyItemFragment.this.getBusiness().menuItemArray){
							if (item.theId.equalsIgnoreCase(result.item_id)){
								UniversalMethods.pushToFragment(SurveyItemFragment.this.getActivity(), MenuItemDetailFragment.newInstance(SurveyItemFragment.this.currentSection, false, item, true));
							}
						}
					}
				}
			} );

			return listItemView; 
		} 
	}

	/**
	 * Handles the back button in three cases, always returning false: answers passed in as
	 * arguments, a survey still being taken, and a survey already stored.
	 */
	@Override
	public Boolean backButtonPressed() {
		if (this.surveyResponse != null && this.surveyResponse.length()>0){
			//Need to pop this thing two extra times. 
			UniversalMethods.popBackStack(this.getActivity());
			UniversalMethods.popBackStack(this.getActivity());
			UniversalMethods.popBackStack(this.getActivity());
		}
		else if (!this.stored){
			// Before submission, back behaves like the left button: it steps to the previous
			// question or asks to cancel.
			this.cancelButtonPressed();
		}
		else{
			// After submission, back either pops twice or opens the surveys list, following the
			// same setting that hides the more-surveys button.
			if (this.skipMoreSurveys){
				UniversalMethods.popBackStack(this.getActivity());
				UniversalMethods.popBackStack(this.getActivity());			
			}
			else{
				((MainFragmentActivity)this.getActivity()).pushToSurveysFragment();				
			}
		}
		
		return false;
	}
}
