/*
 * Checks the home screen: the news pager of 14 items newest first, the events pager of 3, the
 * punch-card area that depends on a login, the pager position kept across a recreate, and custom
 * buttons that are not added twice after coming back. The title helper reads the title of the page
 * currently shown in a given pager, so tests set the current item and idle before reading it.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.dorvidex.customclass.UniversalMethods;

import org.junit.Test;

public class HomeTest extends AppTest {

	/**
	 * page(pager) is used as the fragment of the pager's shown page, whose view holds the title.
	 */
	private String title(ViewPager pager) {
		return ((TextView) page(pager).getView().findViewById(R.id.titleTextView)).getText().toString();
	}

	@Test
	public void newsPagerPagesThroughTheFeedNewestFirstAndATapOpensTheItem() {
		start();
		ViewPager news = (ViewPager) current().getView().findViewById(R.id.newsPagerView);
		assertEquals(14, news.getAdapter().getCount());
		assertEquals("Welcome", title(news));
		// Item 2 is the third news item; with the feed newest first it reads Parking.
		news.setCurrentItem(2);
		idle();
		assertEquals("Parking", title(news));

		page(news).getView().performClick();
		idle();
		assertTrue(current() instanceof NewsItemFragment);
		assertTrue(screen().contains("Lot B is open."));
	}

	@Test
	public void eventsPagerTapOpensTheEvent() {
		start();
		ViewPager events = (ViewPager) current().getView().findViewById(R.id.eventsPagerView);
		assertEquals(3, events.getAdapter().getCount());
		events.setCurrentItem(1);
		idle();
		page(events).getView().performClick();
		idle();
		assertTrue(current() instanceof ScrollingCategoryFragment);
		assertTrue(screen().contains("Workshop"));
	}

	@Test
	public void punchCardsShowOnlyWhenLoggedInElseTheSignUpButtonOpensThem() {
		start();
		View home = current().getView();
		assertEquals(View.GONE, home.findViewById(R.id.punchCardPagerHolder).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.punchCardButtonLayout).getVisibility());
		TextView signUp = (TextView) home.findViewById(R.id.punchCardButton);
		assertEquals("Sign up for Punch Cards", signUp.getText().toString());
		// Without a login, the sign-up button takes the place of the pager and leads to the punch
		// cards screen.
		signUp.performClick();
		idle();
		assertTrue(current() instanceof PunchCardsFragment);

		loggedInAs("pp1");
		// Reopens section 3 so the home is built again with the login in place.
		home = open("3").getView();
		assertEquals(View.VISIBLE, home.findViewById(R.id.punchCardPagerHolder).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.punchCardButtonLayout).getVisibility());
	}

	@Test
	public void homePagesShowTheSameItemsWhenTheSystemRecreatesTheApp() {
		start();
		ViewPager news = (ViewPager) current().getView().findViewById(R.id.newsPagerView);
		news.setCurrentItem(2);
		idle();
		controller.recreate();
		// recreate builds a new activity instance, so the field must be updated before it is used
		// again.
		activity = controller.get();
		idle();
		// The restored home, under the one the re-created app adds.
		news = (ViewPager) activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.newsPagerView);
		assertEquals("Parking", title(news));
	}

	@Test
	public void customButtonsShowOnceOnComingBackHome() {
		start();
		ViewPager news = (ViewPager) current().getView().findViewById(R.id.newsPagerView);
		news.setCurrentItem(2);
		idle();
		page(news).getView().performClick();
		idle();
		assertTrue(current() instanceof NewsItemFragment);
		UniversalMethods.popBackStack(activity);
		idle();
		// The holder must list each button once; adding them again on return would show
		// "Agenda\nMenu\nAgenda\nMenu\n".
		assertEquals("Agenda\nMenu\n", text(current().getView().findViewById(R.id.customButtonHolder)));
	}
}
