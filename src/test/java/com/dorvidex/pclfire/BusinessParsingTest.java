/*
 * Tests Business.setBusinessDataWithJSON on hand-written JSON, pinning its fallbacks. A colour
 * that is missing or cannot be parsed becomes gray, and the divider becomes #d9d9d9. "YES" reads
 * as true and "no" as false. A defaultSectionId that is not a number becomes -1. Without a
 * "business" array, the whole object is read as the business.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.dorvidex.models.Business;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class BusinessParsingTest extends AppTest {

	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	@Test
	public void flagsColoursAndDefaultSectionFallBackWhenMissingOrInvalid() {
		start();
		Business business = new Business();
		// Gives only primaryColor, so secondary and divider colours fall back, and a
		// defaultSectionId that is not a number.
		business.setBusinessDataWithJSON(activity, json("{\"business\":[{\"id\":\"5\",\"primaryColor\":\"#FF0000\",\"hideDock\":\"YES\",\"hideSideMenu\":\"no\",\"defaultSectionId\":\"abc\"}],"
				+ "\"section\":[{\"id\":\"1\",\"template_id\":\"3\",\"name\":\"Start\"}]}"));
		assertEquals("5", business.theId);
		assertEquals(Color.RED, business.primaryColor);
		assertEquals(Color.GRAY, business.secondaryColor);
		assertEquals(Color.parseColor("#d9d9d9"), business.dividerColor);
		assertTrue(business.hideDock);
		assertEquals(false, business.hideSideMenu);
		assertEquals(-1, business.defaultSectionId);
		assertEquals("Start", business.sectionArray.get(0).name);
		// Parsing this JSON leaves the list of advertisements empty.
		assertTrue(business.advertisements.isEmpty());
	}

	@Test
	public void badColourOrMissingBusinessArrayReadsTheWholeObjectAndKeepsTheLists() {
		start();
		Business business = activity.business;
		int sections = business.sectionArray.size();

		// An empty section array leaves the sections already loaded by the started app in place,
		// so their count stays the same.
		business.setBusinessDataWithJSON(activity, json("{\"business\":[{\"id\":\"1001\",\"name\":\"Renamed\",\"primaryColor\":\"blue-ish\"}],\"section\":[]}"));
		assertEquals(Color.GRAY, business.primaryColor);
		assertEquals(sections, business.sectionArray.size());

		// A flat object without a "business" array: its own name and colour are read.
		business.setBusinessDataWithJSON(activity, json("{\"id\":\"1001\",\"name\":\"Flat\",\"primaryColor\":\"#00FF00\",\"section\":[]}"));
		assertEquals("Flat", business.name);
		assertEquals(Color.GREEN, business.primaryColor);
		assertEquals(sections, business.sectionArray.size());
	}
}
