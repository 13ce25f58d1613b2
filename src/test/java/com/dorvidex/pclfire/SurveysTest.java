/*
 * Takes surveys through the app against the test backend. It covers a question survey answered and
 * uploaded, and a favourite vote whose results come from the server. It also checks that free text
 * is kept when paging back, and how the conclusion's More Surveys button acts with and without a
 * surveys section. Last, a survey taken offline stays queued in the activity preferences until the
 * activity resumes with a network.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.dorvidex.customclass.UniversalMethods;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SurveysTest extends AppTest {

	/**
	 * Checks the dialog's message, presses its positive button and idles, so the submission's
	 * follow-up runs before the next assertion.
	 */
	private void confirm(String question) {
		assertEquals(question, alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private SharedPreferences preferences() {
		return activity.getPreferences(Context.MODE_PRIVATE);
	}

	/** Answers the "Feedback" survey from the list: yes, 4 and "Great". */
	private void takeFeedback() {
		open("7");
		tap("Feedback");
		answerFeedback();
	}

	/** Answers the "Feedback" survey from its intro: yes, 4 and "Great". */
	private void answerFeedback() {
		assertTrue(current() instanceof SurveyItemIntroFragment);
		// The intro counts three questions, and the taps below answer each one in turn.
		assertTrue(screen().contains("3 Questions"));
		tap("Start Survey");
		assertTrue(screen().contains("Enjoying it?"));
		tap("Yes");
		tap("Next");
		tap("+");
		tap("Next");
		((EditText) current().getView().findViewById(R.id.responseEditText)).setText("Great");
		tap("Submit");
		confirm("Would you like to submit this survey?");
		assertTrue(screen().contains("Thanks for your input."));
	}

	@Test
	public void answeredSurveyIsUploadedAndLeavesTheList() {
		start();
		takeFeedback();
		// Uploading empties the "Surveys" queue key. The default "x" keeps the wait going while
		// the key is still missing, and once it is empty the per-survey answers are gone too.
		waitFor(() -> preferences().getString("Surveys", "x").isEmpty());
		assertFalse(preferences().contains("Survey:su1"));

		tap("More Surveys");
		// The answered Feedback survey has left the list; only Best venue with its Select Favorite
		// line remains.
		assertEquals("Best venue\nSelect Favorite\n", screen());
	}

	@Test
	public void favouriteVoteShowsTheServersResultsAndATakenSurveyOpensOnThem() {
		start();
		open("7");
		tap("Best venue");
		tap("Start Survey");
		tap("South Hall");
		confirm("Would you like to submit the survey with this selection?");
		// The percentages come from the server's reply; with this single vote, South Hall holds
		// 100%.
		waitFor(() -> screen().contains("South Hall\n100%"));

		open("7");
		tap("Best venue");
		// A survey that has already been voted opens straight on its results, not on the intro.
		assertTrue(current() instanceof SurveyItemFragment);
		assertTrue(screen().contains("Here are the results so far."));
	}

	@Test
	public void freeTextAnswersKeepTheirPlaceWhenEmptyAndTheirTextWhenReturnedTo() throws Exception {
		// Turns the first question into a free-text response. Offline, the answers stay stored
		// locally, so their joined string can be read back.
		startCached(data -> data.getAsJsonArray("surveyQuestion").get(0).getAsJsonObject().addProperty("type", "response"));
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		open("7");
		tap("Feedback");
		tap("Start Survey");
		// Moves on with the first response left empty. The empty answer still keeps its place: "",
		// "4" and "Great" joined by ",," give ",,4,,Great".
		tap("Next");
		tap("+");
		tap("Next");
		((EditText) current().getView().findViewById(R.id.responseEditText)).setText("Great");
		// Going back and then forward again must show the text typed before leaving the question.
		activity.findViewById(R.id.topLeftButton).performClick();
		tap("Next");
		assertEquals("Great", ((EditText) current().getView().findViewById(R.id.responseEditText)).getText().toString());
		tap("Submit");
		confirm("Would you like to submit this survey?");
		assertEquals(",,4,,Great", preferences().getString("Survey:su1", ""));
	}

	@Test
	public void moreSurveysWithoutASurveysSectionStaysOnTheConclusion() throws Exception {
		// Removing the template 7 section leaves no surveys list, so the survey is reached through
		// the home screen's news pager instead.
		startCached(data -> data.getAsJsonArray("section").asList().removeIf(s -> s.getAsJsonObject().get("template_id").getAsString().equals("7")));
		ViewPager news = current().getView().findViewById(R.id.newsPagerView);
		// Moves the pager forward from page 0 until the current page mentions Feedback.
		for (int i = 0; !text(page(news).getView()).contains("Feedback"); i++) {
			news.setCurrentItem(i);
			idle();
		}
		page(news).getView().performClick();
		idle();
		answerFeedback();
		tap("More Surveys");
		// With no surveys section to go to, More Surveys keeps the conclusion on screen.
		assertTrue(screen().contains("Thanks for your input."));
	}

	@Test
	public void favouriteVoteOfASectionWithOneVenueListsItToChoose() throws Exception {
		// Moving the first location to section 0 leaves the vote with one venue. That venue is
		// still listed, in a LocationsFragment, to be chosen.
		startCached(data -> data.getAsJsonArray("location").get(0).getAsJsonObject().addProperty("section_id", "0"));
		open("7");
		tap("Best venue");
		tap("Start Survey");
		assertTrue(current() instanceof LocationsFragment);
		tap("South Hall");
		confirm("Would you like to submit the survey with this selection?");
		waitFor(() -> screen().contains("South Hall\n100%"));
	}

	@Test
	public void surveyTakenOfflineStaysQueuedUntilTheNextResume() {
		start();
		// A stored login id makes the queued survey also record its taker, under SurveyPeople:su1.
		UniversalMethods.storeStringForKey(activity, "pp1", "loginID");
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		takeFeedback();
		// Offline, the survey id is queued under "Surveys" and the answers "yes,,4,,Great" under
		// Survey:su1.
		assertEquals("su1", preferences().getString("Surveys", ""));
		assertEquals("yes,,4,,Great", preferences().getString("Survey:su1", ""));
		assertEquals("pp1", preferences().getString("SurveyPeople:su1", ""));

		open("7");
		assertEquals("Best venue\nSelect Favorite\n", screen());
		tap("Best venue");
		assertTrue(current() instanceof SurveyItemIntroFragment);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Pausing and resuming with the saved network back sends the queue, which the wait then
		// sees emptied.
		controller.pause().resume();
		waitFor(() -> preferences().getString("Surveys", "x").isEmpty());
	}
}
