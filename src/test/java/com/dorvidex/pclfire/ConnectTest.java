/*
 * Tests the Connect section's forms against the stub server. Business 1001 opens a contact form
 * whose message arrives as mail. Business 1 opens a lead form whose fields arrive as a lead. The
 * checks also cover leaving a form, refusing missing fields, queueing a message while offline, and
 * the birthday sign-up. The contact tests follow one order: open the form, fill in fields, send,
 * confirm the alert, then wait for the server's record and for the "AwaitingMessages" queue to
 * empty.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Spinner;

import com.dorvidex.customclass.DatabaseConnector;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

public class ConnectTest extends AppTest {

	/**
	 * Template 10 is the Connect section, and its message-us row opens the contact form for the
	 * default business.
	 */
	private void openContactForm() {
		start();
		open("10");
		current().getView().findViewById(R.id.messageUsHolder).performClick();
		idle();
		assertTrue(current() instanceof ContactFragment);
	}

	private void send() {
		activity.findViewById(R.id.topRightButton).performClick();
		idle();
	}

	/**
	 * The queue of unsent messages kept in the activity's preferences; empty once everything
	 * queued has been sent.
	 */
	private String pending() {
		return activity.getPreferences(Context.MODE_PRIVATE).getString("AwaitingMessages", "");
	}

	private void writeMessage() {
		fill(R.id.firstNameEditText, "Dana");
		fill(R.id.lastNameEditText, "Fox");
		fill(R.id.emailEditText, "dana@example.org");
		fill(R.id.messageEditText, "Is there parking?");
		send();
		// Sending first asks for confirmation; only OK on that alert goes on to send.
		assertEquals("Would you like to submit this form?", alert());
		ok();
		idle();
	}

	@Test
	public void contactFormMessageReachesTheServerAndThanks() {
		openContactForm();
		writeMessage();
		// The mail goes to the business's address with a subject built from the sender's name and
		// email.
		waitFor(() -> BackendServer.mail.size() == 1);
		JsonObject mail = BackendServer.mail.get(0);
		assertEquals("info@example.org", mail.get("to").getAsString());
		assertEquals("Message from Dana Fox <dana@example.org>", mail.get("subject").getAsString());
		assertEquals("Is there parking?", mail.get("text").getAsString());
		assertTrue(current().getView().findViewById(R.id.thanksWordTextView).isShown());
		waitFor(() -> pending().isEmpty());
	}

	/** Opens business 1's lead form and fills in what it needs, from West Virginia. */
	private void fillLeadForm() {
		open("10");
		current().getView().findViewById(R.id.messageUsHolder).performClick();
		idle();
		assertTrue(current() instanceof OOTBContactFragment);
		fill(R.id.firstNameEditText, "Dana");
		fill(R.id.lastNameEditText, "Fox");
		fill(R.id.emailEditText, "dana@example.org");
		fill(R.id.messageEditText, "Please call me.");
		Spinner states = current().getView().findViewById(R.id.stateSpinner);
		// Selects the spinner entry equal to "WV" by scanning its items.
		for (int i = 0; i < states.getCount(); i++)
			if (states.getItemAtPosition(i).equals("WV"))
				states.setSelection(i);
	}

	@Test
	public void contactFormLeftAtOnceWithCancel() {
		openContactForm();
		activity.findViewById(R.id.topLeftButton).performClick();
		idle();
		// Runs the main looper 250 ms ahead, so the delayed step of leaving the form runs before
		// the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(current() instanceof ConnectFragment);
	}

	@Test
	public void leadFormOfBusinessOneReachesTheServer() {
		start();
		// Switched only after start, so the app loads business 1001's data while the forms follow
		// business 1; the finally block restores the static even when an assertion fails.
		DatabaseConnector.BusinessId = "1";
		try {
			fillLeadForm();
			send();
			waitFor(() -> alert().equals("Your message has been sent!"));
		} finally {
			DatabaseConnector.BusinessId = "1001";
		}
		Map<String, String> lead = BackendServer.leads.get(0);
		// Joins the lead's fields into one string so that one assertion checks them all, including
		// the fixed type "Android App".
		assertEquals("Dana Fox dana@example.org Please call me. Android App WV", lead.get("FirstName") + " " + lead.get("LastName")
				+ " " + lead.get("Email") + " " + lead.get("_Comments2") + " " + lead.get("Type") + " " + lead.get("State"));
	}

	@Test
	public void leavingTheLeadFormWhileItIsSentKeepsTheAppRunning() {
		start();
		DatabaseConnector.BusinessId = "1";
		try {
			fillLeadForm();
			activity.findViewById(R.id.topRightButton).performClick();
			// Goes back right after the send tap, while the lead is still on its way.
			activity.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			waitFor(() -> BackendServer.leads.size() == 1);
			idle();
		} finally {
			DatabaseConnector.BusinessId = "1001";
		}
		// The lead still arrives and the app is left on the Connect screen.
		assertTrue(current() instanceof ConnectFragment);
	}

	@Test
	public void contactFormRefusesMissingFields() {
		openContactForm();
		send();
		assertEquals("No first name was entered.", alert());
		ok();
		fill(R.id.firstNameEditText, "Dana");
		send();
		assertEquals("No message was entered.", alert());
		ok();
		fill(R.id.messageEditText, "Hello");
		fill(R.id.emailEditText, "dana");
		send();
		assertEquals("You must enter in a valid email address.", alert());
		idle();
		assertTrue(BackendServer.mail.isEmpty());
	}

	@Test
	public void offlineMessageWaitsAndIsSentOnTheNextResume() {
		openContactForm();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the app reports being offline; the saved network info is put back
		// later.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		writeMessage();
		assertEquals("You aren't currently connected to the internet, but the next time you connect and open the app, the message will send.", alert());
		assertTrue(current().getView().findViewById(R.id.thanksWordTextView).isShown());
		// The message waits in the queue, which holds "0", and nothing has reached the server yet.
		assertEquals("0", pending());
		assertTrue(BackendServer.mail.isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Pausing and resuming the activity while online sends the queued message.
		controller.pause().resume();
		waitFor(() -> BackendServer.mail.size() == 1);
		assertEquals("Is there parking?", BackendServer.mail.get(0).get("text").getAsString());
		waitFor(() -> pending().isEmpty());
	}

	@Test
	public void birthdaySignUpReachesTheServer() throws Exception {
		// Adds a birthday offer with status "none" to the cached coupons, so the screen prompts to
		// sign up for birthday rewards.
		startCached(data -> {
			JsonObject offer = new JsonObject();
			offer.addProperty("id", "o9");
			offer.addProperty("title", "Birthday treat");
			offer.addProperty("section_id", "119");
			offer.addProperty("isBirthdayOffer", "yes");
			offer.addProperty("birthdayStatus", "none");
			data.getAsJsonArray("coupon").add(offer);
		});
		tap("You haven't signed up for Birthday rewards yet.");
		assertTrue(current() instanceof BirthdaySignUpFragment);
		current().getView().findViewById(R.id.saveButton).performClick();
		// Saving with the fields empty is refused.
		assertEquals("Please fill in all of the fields.", alert());
		ok();

		fill(R.id.firstNameEditText, "Dana");
		current().getView().findViewById(R.id.chooseDateButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 2 is March, sent as "05 Mar 1990".
		picker.updateDate(1990, 2, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		current().getView().findViewById(R.id.saveButton).performClick();
		waitFor(() -> alert().equals("Your birthday has been set."));
		// Finds the device record on the server that now has a birthday.
		JsonObject device = BackendServer.devices.values().stream().filter(d -> d.has("birthday")).findFirst().get();
		assertEquals("Dana", device.get("firstName").getAsString());
		assertEquals("05 Mar 1990", device.get("birthday").getAsString());
	}
}
