/*
 * Checks that a plain start opens the home screen, titled "Home", for the bundled business with id
 * 1001.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void startsOnTheHomeScreenOfTheBundledBusiness() {
		start();
		assertEquals("Home", ((TextView) activity.findViewById(R.id.topText)).getText().toString());
		assertEquals("1001", activity.business.theId);
		assertTrue(current() instanceof HomeFragment);
	}
}
