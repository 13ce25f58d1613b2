/*
 * A small working replacement of the app's backend server, run on this machine by the tests and
 * the start (JDK com.sun.net.httpserver, state kept in memory). It serves the business JSON and the
 * conference-group preview from the app's bundled data (src/main/assets, read from the working
 * directory), serves images and files by name, and carries out every command the app sends
 * (the form field _command, or a multipart upload), answering in the shapes the app reads.
 * E-mails it would send (new passwords, contact messages) are kept in mail, and the leads that the
 * lead form posts to oasiscrm/leadcapture_01.asp in leads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendServer {

	static final File assets = new File("src/main/assets");
	static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);

	/** Every e-mail the server has sent: {to, subject, text}. */
	public static final List<JsonObject> mail = new ArrayList<>();
	/** Every lead the lead form has sent, its fields as sent. */
	public static final List<Map<String, String>> leads = new ArrayList<>();

	static HttpServer server;
	static final Map<String, JsonObject> businesses = new HashMap<>();
	static final Map<String, JsonArray> groupPeople = new HashMap<>();
	public static final Map<String, JsonObject> devices = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>();
	static int nextId = 100000;

	/** Starts with empty state on the port (0: any free one); returns the base URL, ending in "/". */
	public static synchronized String start(int port) throws IOException {
		stop();
		for (Map<?, ?> m : List.of(businesses, groupPeople, devices, uploads)) m.clear();
		mail.clear();
		leads.clear();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", BackendServer::handle);
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] reply;
		try {
			if (ex.getRequestMethod().equals("GET")) {
				// images: imageServe.php?url=<name>&w=..; other files: /<name>
				String name = ex.getRequestURI().getPath().substring(1);
				if (name.equals("imageServe.php")) name = form(ex.getRequestURI().getRawQuery()).get("url");
				reply = file(name);
				if (reply == null) status = 404;
				else ex.getResponseHeaders().set("Content-Type", String.valueOf(URLConnection.guessContentTypeFromName(name)));
			} else {
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Map<String, String> p = new HashMap<>();
				byte[] upload = type.startsWith("multipart/form-data") ? multipart(body, type.substring(type.indexOf("boundary=") + 9), p) : null;
				if (upload == null) p = form(new String(body, StandardCharsets.UTF_8));
				String answer = "Thank you";
				if (ex.getRequestURI().getPath().equals("/oasiscrm/leadcapture_01.asp")) leads.add(p);
				else answer = command(p, upload);
				if (answer == null) status = 404;
				// like PHP's json_encode, non-ASCII goes out as unicode escapes (the app reads its cache byte by byte)
				StringBuilder sb = new StringBuilder();
				for (char ch : String.valueOf(answer).toCharArray()) sb.append(ch < 128 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
				reply = answer == null ? null : sb.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (reply == null) reply = new byte[0];
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply);
		}
	}

	/** Carries out one command; returns the reply text, or null for an unknown command. */
	static String command(Map<String, String> p, byte[] upload) throws Exception {
		String c = p.getOrDefault("_command", "");
		if (c.equals("getBusinessListPreviewData")) return text("businessListPreviewData" + p.get("businessGroup_id") + ".txt");
		JsonObject business = business(p.get("business_id"));
		JsonArray people = people(business, p);
		JsonObject device = device(p.get("device_id"));
		JsonObject person = find(array(business, "people"), "id", p.get("theId"));
		String ok = reply("success", "true");
		switch (c) {
		case "getBusiness":
			return view(business, device).toString();
		case "signUpNewInvisibleUser":
			if (!p.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply("response", "invalidEmail");
			if (find(people, "email", p.get("email")) != null) return reply("response", "alreadyExists");
			person = record(p, "email", "firstName", "lastName", "password");
			person.addProperty("zip", p.get("zipCode"));
			person.addProperty("business_id", p.containsKey("businessGroup_id") ? "" : p.get("business_id"));
			person.addProperty("visible", "yes");
			person.addProperty("isActive", "yes");
			people.add(person);
			return reply("response", "success", "id", string(person, "id"), "visible", "yes");
		case "login":
		case "loginPeople":
			person = find(people, "email", p.get("email"));
			if (person == null || p.getOrDefault("password", "").isEmpty() || !p.get("password").equalsIgnoreCase(string(person, "password")))
				return reply("result", "no user");
			return person.toString();
		case "getPeopleInfo":
			return person == null ? null : person.toString();
		case "updatePerson":
		case "updatePersonLogin":
			if (person == null) return null;
			// a new password is taken only with the right old one
			if (!p.getOrDefault("newPassword", "").isEmpty()) {
				if (!string(person, "password").isEmpty() && !string(person, "password").equalsIgnoreCase(p.get("oldPassword"))) return reply("response", "wrongPassword");
				person.addProperty("password", p.get("newPassword"));
			}
			for (Map.Entry<String, String> e : p.entrySet())
				if (!List.of("_command", "theId", "business_id", "newPassword", "oldPassword", "locationId").contains(e.getKey())) person.addProperty(e.getKey(), e.getValue());
			if (p.containsKey("locationId")) person.addProperty("location_id", p.get("locationId"));
			return ok;
		case "forgotPasswordPeopleEmail":
		case "resetPassword":
			person = c.equals("resetPassword") ? find(array(business, "people"), "id", p.get("personId")) : find(people, "email", p.get("email"));
			if (person != null) {
				String password = Long.toString((long) (Math.random() * Long.MAX_VALUE), 36).substring(0, 8);
				person.addProperty("password", sha512(password));
				mail(string(person, "email"), "Your new password", "Your new password is " + password);
			}
			return ok;
		case "uploadContactEmails":
			mail(string(info(business), "contactEmail"), "Message from " + p.get("name") + " <" + p.get("email") + ">", p.get("message"));
			return ok;
		case "uploadDeviceToken":
			device.addProperty("token", p.get("token"));
			device.addProperty("loginId", p.get("loginId"));
			return ok;
		case "sendNotificationAudience":
			object(device, "audience").addProperty(p.get("notificationAudience_id"), p.get("checked"));
			return ok;
		case "sendNotificationZip":
			device.addProperty("zip", p.get("zip"));
			return ok;
		case "birthdaySignUp":
			LocalDate.parse(p.get("birthday"), BIRTHDAY);
			device.addProperty("firstName", p.get("firstName"));
			device.addProperty("birthday", p.get("birthday"));
			return ok;
		case "likeDislikeMenuItem":
			JsonObject menuItem = find(array(business, "menuItem"), "id", p.get("menuItem_id"));
			if (menuItem == null) return null;
			object(menuItem, "menuItemLikeDislike").addProperty("menuItem_id", p.get("menuItem_id"));
			object(menuItem, "menuItemLikeDislike").addProperty("status", p.get("status"));
			return ok;
		case "setFavorite":
			JsonArray favorites = array(business, "favorite");
			for (int i = favorites.size() - 1; i >= 0; i--) {
				JsonObject f = favorites.get(i).getAsJsonObject();
				if (string(f, "people_id").equals(p.get("people_id")) && string(f, "object_id").equals(p.get("object_id")) && string(f, "tableName").equals(p.get("tableName"))) favorites.remove(i);
			}
			if (p.getOrDefault("isFavorite", "").equals("true")) favorites.add(record(p, "people_id", "object_id", "tableName"));
			return ok;
		case "attendEvent":
			JsonObject event = find(array(business, "eventItem"), "id", p.get("event_id"));
			String attendee = p.getOrDefault("people_id", "");
			if (event == null || attendee.isEmpty() || attendee.equals("-1")) return reply("success", "false");
			JsonArray attendees = array(event, "attendeeLink");
			attendees.remove(new JsonPrimitive(attendee));
			if (p.getOrDefault("attend_event", "").equals("yes")) {
				if (number(event, "maxPeople") > 0 && attendees.size() >= number(event, "maxPeople")) return reply("success", "false");
				attendees.add(attendee);
			}
			return ok;
		case "redeemOneTimeOffers":
			JsonObject offer = find(array(business, "coupon"), "punchCode", p.get("offerCode"));
			if (offer == null || p.getOrDefault("offerCode", "").isEmpty()) return reply("response", "invalidCode");
			if (string(offer, "redeemed").equals("yes")) return reply("response", "alreadyRedeemed");
			offer.addProperty("redeemed", "yes");
			return reply("response", "success");
		case "updateOneTimeOffers":
			JsonObject offers = new JsonObject();
			offers.add("oneTimeOffer", view(business, device).get("coupon"));
			return offers.toString();
		case "updatePunchCards":
			JsonObject punchCards = new JsonObject();
			punchCards.add("punchCard", punchCards(array(business, "punchCard").deepCopy(), p.get("login_id")));
			return punchCards.toString();
		case "uploadSurvey":
			JsonObject survey = find(array(business, "surveyItem"), "id", p.get("survey_id"));
			if (survey == null) return null;
			array(survey, "answers").add(p.get("results"));
			String taker = p.getOrDefault("people_id", "-1");
			if (!taker.isEmpty() && !taker.equals("-1") && !array(survey, "peopleLink").contains(new JsonPrimitive(taker))) array(survey, "peopleLink").add(taker);
			return ok;
		case "insertVideo":
		case "uploadVideoPhoto":
			JsonObject video = record(p, "section_id", "location_id", "uploader_id", "trainer_id", "video_url", "picture_url", "title");
			video.addProperty("date", "" + System.currentTimeMillis() / 1000);
			if (upload != null) video.addProperty("picture_url", store(video, p, upload));
			array(business, "video").add(video);
			return ok;
		case "uploadPublicPhoto":
			JsonObject photo = record(p, "title", "description");
			photo.addProperty("creationDate", "" + System.currentTimeMillis() / 1000);
			photo.addProperty("imageName", store(photo, p, upload));
			array(business, "photoItem").add(photo);
			return ok;
		case "uploadProfilePhoto":
			if (person == null) return null;
			person.addProperty("photo", store(person, p, upload));
			return ok;
		}
		return null;
	}

	/**
	 * The business as this device sees it: its settings, birthday offers, survey results and its
	 * login's punches applied, no passwords.
	 */
	static JsonObject view(JsonObject business, JsonObject device) throws Exception {
		JsonObject view = business.deepCopy();
		for (JsonElement e : array(view, "notificationAudience")) {
			JsonObject audience = e.getAsJsonObject();
			if (object(device, "audience").has(string(audience, "id"))) audience.add("checked", object(device, "audience").get(string(audience, "id")));
		}
		if (device.has("zip")) view.add("notificationZip", device.get("zip"));
		punchCards(array(view, "punchCard"), string(device, "loginId"));
		JsonArray coupons = new JsonArray();
		for (JsonElement e : array(view, "coupon")) {
			JsonObject coupon = e.getAsJsonObject();
			if (string(coupon, "isOneTimeOffer").equalsIgnoreCase("yes") && coupon.remove("redeemed") != null) continue;
			if (string(coupon, "isBirthdayOffer").equalsIgnoreCase("yes")) {
				coupon.addProperty("birthdayStatus", "none");
				coupon.addProperty("daysUntilBirthday", "");
				if (device.has("birthday")) {
					LocalDate today = LocalDate.now();
					LocalDate birthday = LocalDate.parse(string(device, "birthday"), BIRTHDAY).withYear(today.getYear());
					if (birthday.isBefore(today)) birthday = birthday.plusYears(1);
					long days = ChronoUnit.DAYS.between(today, birthday);
					coupon.addProperty("birthdayStatus", days == 0 ? "active" : "inactive");
					coupon.addProperty("daysUntilBirthday", "" + days);
				}
			}
			coupons.add(coupon);
		}
		view.add("coupon", coupons);
		for (JsonElement e : array(view, "people")) e.getAsJsonObject().remove("password");
		// results: the first answers ranked, named after the location or menu item they name
		for (JsonElement e : array(view, "surveyItem")) {
			JsonObject survey = e.getAsJsonObject();
			JsonElement answers = survey.remove("answers");
			if (answers == null || answers.getAsJsonArray().size() < number(survey, "minimumUsersResults")) continue;
			Map<String, Integer> counts = new HashMap<>();
			for (JsonElement answer : answers.getAsJsonArray()) counts.merge(answer.getAsString().split(",,", -1)[0], 1, Integer::sum);
			List<String> ranked = new ArrayList<>(counts.keySet());
			ranked.sort((a, b) -> counts.get(b) - counts.get(a));
			JsonArray results = new JsonArray();
			for (String answer : ranked) {
				JsonObject item = find(array(view, "location"), "id", answer);
				if (item == null) item = find(array(view, "menuItem"), "id", answer);
				JsonObject result = new JsonObject();
				result.addProperty("place", "" + (results.size() + 1));
				result.addProperty("name", item == null ? answer : string(item, item.has("name") ? "name" : "title"));
				result.addProperty("percent", Math.round(counts.get(answer) * 100.0 / answers.getAsJsonArray().size()) + "%");
				result.addProperty("item_id", answer);
				results.add(result);
			}
			survey.add("surveyResults", results);
		}
		return view;
	}

	/** Keeps in each card only the punches of this person; returns the cards. */
	static JsonArray punchCards(JsonArray cards, String login) {
		for (JsonElement card : cards) {
			JsonArray punches = array(card.getAsJsonObject(), "punchesArray");
			for (int i = punches.size() - 1; i >= 0; i--)
				if (!string(punches.get(i).getAsJsonObject(), "people_id").equalsIgnoreCase(String.valueOf(login))) punches.remove(i);
		}
		return cards;
	}

	static JsonObject business(String id) throws IOException {
		if (!businesses.containsKey(id)) {
			String json = text("businessData" + id + ".txt");
			if (json == null) throw new IOException("no business " + id);
			businesses.put(id, JsonParser.parseString(json).getAsJsonObject());
		}
		return businesses.get(id);
	}

	/** The people of the group (a global account) or of the business. */
	static JsonArray people(JsonObject business, Map<String, String> p) {
		if (p.containsKey("businessGroup_id"))
			return groupPeople.computeIfAbsent(p.get("businessGroup_id"), k -> new JsonArray());
		return array(business, "people");
	}

	static JsonObject device(String id) {
		return devices.computeIfAbsent(String.valueOf(id), k -> new JsonObject());
	}

	static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement e : array) {
			if (e.isJsonObject() && value != null && string(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
		}
		return null;
	}

	static JsonArray array(JsonObject o, String key) {
		if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
		return o.getAsJsonArray(key);
	}

	static JsonObject object(JsonObject o, String key) {
		if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
		return o.getAsJsonObject(key);
	}

	static String string(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
	}

	/** A new record with a fresh id and the given fields copied from the request. */
	static JsonObject record(Map<String, String> p, String... keys) {
		JsonObject o = new JsonObject();
		o.addProperty("id", "" + nextId++);
		for (String key : keys) o.addProperty(key, p.getOrDefault(key, ""));
		return o;
	}

	static int number(JsonObject o, String key) {
		try {
			return o.get(key).getAsInt();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The business record: business[0], or the whole object when it is one flat record. */
	static JsonObject info(JsonObject business) {
		return business.has("business") ? business.getAsJsonArray("business").get(0).getAsJsonObject() : business;
	}

	/** A JSON object of the given key, value pairs. */
	static String reply(String... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
		return o.toString();
	}

	/** Keeps an uploaded file, served by name afterwards; returns that name. */
	static String store(JsonObject owner, Map<String, String> p, byte[] upload) {
		String name = "upload" + string(owner, "id") + "_" + p.getOrDefault("filename", "file").replaceAll("[^\\w.-]", "_");
		uploads.put(name, upload);
		return name;
	}

	static void mail(String to, String subject, String text) {
		JsonObject m = new JsonObject();
		m.addProperty("to", to);
		m.addProperty("subject", subject);
		m.addProperty("text", text);
		mail.add(m);
	}

	static byte[] file(String name) throws IOException {
		if (name == null || name.contains("..")) return null;
		if (uploads.containsKey(name)) return uploads.get(name);
		File f = new File(assets, name);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	static String text(String name) throws IOException {
		byte[] b = file(name);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	static String sha512(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static Map<String, String> form(String query) {
		Map<String, String> p = new HashMap<>();
		if (query == null || query.isEmpty()) return p;
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	/** Reads the text parts into p (the file name as "filename"); returns the file part. */
	static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
		byte[] file = new byte[0];
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary.replace("\"", ""))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) continue;
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				p.put("filename", new String(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				file = content.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return file;
	}
}
