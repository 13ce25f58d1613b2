/*
 * Checks agenda section 6 and its event detail: the tabs shown with and without a login, the
 * attend button that adds or removes the person from an event, the highlight on attended rows, the
 * refusal while offline, filtering by conference type, and opening an event from a scrolled list.
 * The helpers read the current fragment's pager and event e1 from the activity's business on each
 * call, so they reflect the latest state. attend() depends on the business being replaced after
 * the server replies: it waits until the e1 object it finds differs by identity from the one seen
 * before the click.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.People;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class EventsTest extends AppTest {

	private ViewPager pager() {
		return current().getView().findViewById(R.id.pager);
	}

	/**
	 * Joins the page titles with single spaces and trims the trailing one, so three pages give
	 * "Info Documents Surveys".
	 */
	private String tabs() {
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < pager().getAdapter().getCount(); i++)
			tabs.append(pager().getAdapter().getPageTitle(i)).append(' ');
		return tabs.toString().trim();
	}

	private String attendText() {
		return ((TextView) page(0).findViewById(R.id.attendEventTextView)).getText().toString();
	}

	/**
	 * Returns null when no event has id e1.
	 */
	private EventItem keynote() {
		for (EventItem event : activity.business.eventItems)
			if (event.theId.equals("e1"))
				return event;
		return null;
	}

	/** Taps the attend button and waits for the business the server sends after its reply. */
	private void attend() {
		EventItem before = keynote();
		page(0).findViewById(R.id.attendEventButton).performClick();
		// Compares references, not contents, so the wait ends only once a new EventItem for e1 is
		// in the business.
		waitFor(() -> keynote() != before);
	}

	@Test
	public void eventRowOpensItsDetail() {
		start();
		open("6");
		tap("Keynote");
		// Without a login there is no Attendees tab and the attend layout is hidden.
		assertEquals("Info Documents Surveys", tabs());
		String info = text(page(0));
		for (String shown : new String[]{"Keynote", "North Hall", "Opening talk.", "Slides", "Ann Lee"})
			assertTrue(shown, info.contains(shown));
		assertEquals(View.GONE, page(0).findViewById(R.id.attendEventLayout).getVisibility());
	}

	@Test
	public void attendingIsSentAndMarksTheEvent() {
		start();
		loggedInAs("pp3");
		open("6");
		tap("Keynote");
		assertEquals("Info Attendees Documents Surveys", tabs());
		assertEquals("Add to My Agenda", attendText());

		attend();
		assertEquals("Remove from My Agenda", attendText());
		assertTrue(keynote().attendeesArray.contains("pp3"));

		UniversalMethods.popBackStack(activity);
		idle();
		ListView list = current().getView().findViewById(R.id.eventsListView);
		int eventColor = activity.getResources().getColor(R.color.eventColor);
		// After attending, the row at child 1 carries the event color and the row at child 2 does
		// not.
		assertEquals(eventColor, ((ColorDrawable) list.getChildAt(1).findViewById(R.id.eventItemBackground).getBackground()).getColor());
		assertFalse(eventColor == ((ColorDrawable) list.getChildAt(2).findViewById(R.id.eventItemBackground).getBackground()).getColor());

		// A second attend on the same event removes the person again.
		tap("Keynote");
		attend();
		assertEquals("Add to My Agenda", attendText());
		assertFalse(keynote().attendeesArray.contains("pp3"));
	}

	@Test
	public void attendingOfflineChangesNothingAndOnlineJoins() {
		start();
		loggedInAs("pp3");
		open("6");
		tap("Keynote");
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		page(0).findViewById(R.id.attendEventButton).performClick();
		// Uses idle() rather than attend(), since no change of the business is expected here.
		idle();
		assertEquals("Sorry, please check your internet connection.", alert());
		assertEquals("Add to My Agenda", attendText());
		assertFalse(keynote().attendeesArray.contains("pp3"));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		attend();
		assertEquals("Remove from My Agenda", attendText());
		assertTrue(keynote().attendeesArray.contains("pp3"));
	}

	@Test
	public void anEventWithoutAGroupShowsOnlyOutsideThePreConference() throws Exception {
		startCached(data -> {
			for (JsonElement event : data.getAsJsonArray("eventItem"))
				event.getAsJsonObject().remove("eventGroup_id");
		});
		loggedInAs("pp3");
		open("6");
		assertTrue(screen().contains("Keynote"));

		for (People person : activity.business.peopleArray)
			if (person.theId.equals("pp3"))
				person.conference_type = "preConferenceOnly";
		open("6");
		assertFalse(screen().contains("Keynote"));
	}

	/**
	 * A 300dp-high screen makes the list scroll; the test scrolls it to position 2 before tapping
	 * Workshop.
	 */
	@Test
	@Config(qualifiers = "h300dp")
	public void anEventWithAttendeesOpensFromAScrolledAgenda() {
		start();
		loggedInAs("pp3");
		open("6");
		ListView list = current().getView().findViewById(R.id.eventsListView);
		list.setSelection(2);
		idle();
		// Confirms the list really scrolled, so the tap hits a row whose child index differs from
		// its adapter position.
		assertEquals(2, list.getFirstVisiblePosition());
		tap("Workshop");
		assertEquals("Info Attendees", tabs());
		assertTrue(text(page(1)).contains("Bob Ray"));
	}
}
