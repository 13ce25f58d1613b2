package com.dorvidex.customclass;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.dorvidex.models.PunchCard;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Sends one request to the server in the background. The parameters go form-encoded in a POST,
 * and the reply text comes back to the operator on the main thread, once, with the method string
 * it was given; "FAILURE" when the request failed. downloadFile saves the file to external
 * storage under the name given and answers with that name.
 * Without an operator the connector handles the reply itself: pending contact messages and
 * surveys are removed once sent, punch cards are put into the business, and the listening
 * screens are told by broadcast.
 */
public class DatabaseConnector extends AsyncTask<String, Void, String> {

	/**
	 * Called on the main thread once per task, with the method the connector was built with and
	 * either the reply text or "FAILURE".
	 */
	public interface NetworkOperator {
		void databaseResponse(String method, String response);
	}

	public static final String getBusiness = "getBusiness";
	public static final String getBusinessListPreviewData = "getBusinessListPreviewData";
	public static final String downloadFile = "downloadFile";
	public static final String updatePersonLogin = "updatePersonLogin";
	public static final String insertVideo = "insertVideo";
	public static final String likeDislikeMenuItem = "likeDislikeMenuItem";
	public static final String updatePerson = "updatePerson";
	public static final String sendNotificationAudience = "sendNotificationAudience";
	public static final String sendNotificationZip = "sendNotificationZip";
	public static final String birthdaySignUp = "birthdaySignUp";
	public static final String login = "login";
	public static final String redeemOneTimeOffers = "redeemOneTimeOffers";
	public static final String signUpInvisibleUser = "signUpInvisibleUser";
	public static final String updatePunches = "updatePunches";
	public static final String updateOneTimeOffers = "updateOneTimeOffers";
	public static final String favorite = "favorite";
	public static final String performRequest = "performRequest";
	public static final String attendEvent = "attendEvent";
	public static final String resetPassword = "resetPassword";
	public static final String getPeopleInfo = "getPeopleInfo";
	public static final String uploadDeviceToken = "uploadDeviceToken";
	public static final String uploadContactEmails = "uploadContactEmails";
	public static final String uploadSurvey = "uploadSurvey";

	public static boolean isMultiConference = false;
	/**
	 * Volatile because doInBackground reads it on the worker thread, so a change made on the main
	 * thread before execute is seen there.
	 */
	public static volatile String BusinessId = "1001";
	public static String BusinessGroupId = "77";
	/** The server's base address, ending in "/". Null means the string resource server_url. */
	public static String serverURL = null;

	private String method;
	private NetworkOperator networkOperator;
	private ContentValues params;
	private Activity activity;
	/**
	 * Id of the pending item that removePending deletes from the stored lists once the server
	 * reports success.
	 */
	private String extra;

	public DatabaseConnector(String method, NetworkOperator networkOperator, ContentValues params, Activity activity, String extra) {
		this.method = method;
		this.networkOperator = networkOperator;
		this.params = params;
		this.activity = activity;
		this.extra = extra;
	}

	/**
	 * Starts with no parameters; doInBackground still adds _command and business_id.
	 */
	public DatabaseConnector(String method, NetworkOperator networkOperator, Activity activity) {
		this(method, networkOperator, new ContentValues(), activity, null);
	}

	public static String getServerURL(Context context) {
		return serverURL != null ? serverURL : context.getString(R.string.server_url);
	}

	/**
	 * Returns the reply body when the status is 200 and the literal "FAILURE" in every other case.
	 */
	protected String doInBackground(String... urls) {
		// For downloadFile, the first execute argument is the file name or full URL, and params
		// are not sent.
		if (method.equals(downloadFile)) {
			return download(urls[0]);
		}

		// The business (or group) is read now, since it may have changed just before execute.
		if (!params.containsKey("_command"))
			params.put("_command", method);
		if (!params.containsKey("business_id"))
			params.put("business_id", BusinessId);
		// Unlike _command and business_id, these two overwrite any value the caller already set.
		if (method.equals(getBusinessListPreviewData))
			params.put("businessGroup_id", BusinessGroupId);
		if (method.equals(getBusiness))
			params.put("device_id", UniversalMethods.getDeviceId(activity));

		// Uri.Builder percent-encodes each key and value in keySet order. For example, {_command:
		// login, business_id: 1001} becomes "_command=login&business_id=1001".
		Uri.Builder builder = new Uri.Builder();
		for (String key : params.keySet()) {
			builder.appendQueryParameter(key, params.getAsString(key));
		}
		String query = builder.build().getEncodedQuery();

		OutputStream os = null;
		BufferedWriter writer = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(getServerURL(activity) + method);
			conn = (HttpURLConnection) url.openConnection();
			// 150000 ms is 150 seconds, used for both connecting and reading.
			conn.setReadTimeout(150000 /* milliseconds */);
			conn.setConnectTimeout(150000 /* milliseconds */);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			os = conn.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();

			// Sends the body and waits for the status line.
			int responseCode = conn.getResponseCode();
			StringBuffer sb = new StringBuffer();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String line;
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				// readLine drops the line breaks, so a multi-line reply comes back joined into one
				// line.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				return sb.toString();
			}
			else {
				// Any other status lands in the catch below and yields "FAILURE". The error body
				// is not read.
				throw new Exception(responseCode + "");
			}
		} catch (Exception e) {
			Timber.d(e, "ERROR");
		} finally {
			// Each close is tried on its own, so one failing close does not stop the rest.
			if (os != null) {
				try {
					os.close();
				} catch (final Exception e) {
				}
			}

			if (writer != null) {
				try {
					writer.close();
				} catch (final Exception e) {
				}
			}

			if (conn != null) {
				conn.disconnect();
			}

			if (reader != null) {
				try {
					reader.close();
				} catch (final Exception e) {
				}
			}
		}
		return "FAILURE";
	}

	/**
	 * A name without a scheme is fetched from the server. The file is written under a temporary
	 * name first, so it only exists under its own name once complete.
	 */
	private String download(String name) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			// name is the path relative to external storage. Without a scheme, it is also the path
			// after the server URL.
			File file = new File(Environment.getExternalStorageDirectory(), name);
			File partFile = new File(file.getPath() + ".part");
			// Creates the folders of a nested name such as "a/b.pdf". The result is not checked; a
			// failure shows when the part file is opened.
			file.getParentFile().mkdirs();

			URL url = new URL(name.startsWith("http") ? name : getServerURL(activity) + name);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(150000 /* milliseconds */);
			conn.setConnectTimeout(150000 /* milliseconds */);
			// No request method is set, so this is a GET. Any status other than 200 gives
			// "FAILURE".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception(conn.getResponseCode() + "");
			}

			is = conn.getInputStream();
			os = new FileOutputStream(partFile);
			byte[] b = new byte[2048];
			int length;
			while ((length = is.read(b)) != -1) {
				os.write(b, 0, length);
			}
			// Closed before the rename so every byte is in the part file. It is then set to null
			// so finally does not close it again.
			os.close();
			os = null;

			// If the rename fails, "FAILURE" is returned and the .part file stays on disk.
			if (partFile.renameTo(file)) {
				return name;
			}
		} catch (Exception e) {
			Timber.d(e, "ERROR");
		} finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (final Exception e) {
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
		return "FAILURE";
	}

	@Override
	protected void onPostExecute(String response) {
		// With an operator, it gets the whole reply and the built-in handling below is skipped.
		if (networkOperator != null) {
			networkOperator.databaseResponse(method, response);
		}
		else if (activity != null) {
			boolean success = false;
			try {
				// Anything that is not a JSON object with success "true", including "FAILURE",
				// leaves success false.
				success = UniversalMethods.getJsonElementString(new JsonParser().parse(response).getAsJsonObject(), "success").equals("true");
			} catch (Exception e) {
			}

			// When sending fails, the pending message is kept and no broadcast is sent.
			if (method.equals(uploadContactEmails) && success) {
				removePending("AwaitingMessages", "MessageName:", "MessageEmail:", "Message:");
			}
			else if (method.equals(uploadSurvey)) {
				if (success)
					removePending("Surveys", "Survey:", "SurveyPeople:");
				LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(success ? "SurveysCheckRefreshBusiness" : "SurveyRefreshFailure"));
			}
			else if (method.equals(updatePunches)) {
				// On failure the cards stay as they are, but the broadcast still hides the
				// progress bar.
				try {
					// Expects {"punchCard": [...]}. A missing key, a failure reply, or an activity
					// that is not a MainFragmentActivity throws and leaves the cards unchanged.
					JsonArray cards = new JsonParser().parse(response).getAsJsonObject().get("punchCard").getAsJsonArray();
					ArrayList<PunchCard> punchCards = new ArrayList<PunchCard>();
					for (int i = 0; i < cards.size(); i++) {
						punchCards.add(new PunchCard(cards.get(i).getAsJsonObject()));
					}
					((MainFragmentActivity) activity).business.punchCards = punchCards;
				} catch (Exception e) {
					Timber.d(e, "ERROR");
				}
				LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ReloadPunchCards"));
			}
		}
	}

	/**
	 * Removes the item named by extra from the ",,"-joined list under listKey, along with the
	 * values stored under each key prefix followed by that id.
	 */
	private void removePending(String listKey, String... keyPrefixes) {
		// getPreferences is scoped to the activity class, so only lists stored through the same
		// activity class are found.
		SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
		// The -1 limit keeps empty entries: "a,,b,," gives [a, b, ""]. Only the first entry equal
		// to extra is removed.
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList(preferences.getString(listKey, "").split(",,", -1)));
		ids.remove(extra);

		SharedPreferences.Editor editor = preferences.edit();
		// Removing b from [a, b, c] stores "a,,c".
		editor.putString(listKey, TextUtils.join(",,", ids));
		for (String keyPrefix : keyPrefixes) {
			editor.remove(keyPrefix + extra);
		}
		editor.commit();
	}
}
