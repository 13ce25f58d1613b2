/*
 * Builds a multipart body by hand: the upload type picks both the endpoint and the field names,
 * then come _command and business_id, the caller's values under those names, and the file part,
 * ended by the closing boundary. The task yields true only for a 200 reply whose JSON success is
 * "true"; any exception, other status or unparsable reply yields false, which onPostExecute turns
 * into uploadFail.
 */
package com.dorvidex.library;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.JsonParser;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Uploads the file at path, with the fields that go with its type, to the server as
 * multipart/form-data. Exactly one of uploadSuccess and uploadFail is then called on the main
 * thread.
 */
public class ImageUploader extends AsyncTask<String, Void, Boolean> {

	public interface ImageUpload {
		void uploadSuccess();
		void uploadFail();
	}

	public static final String uploadProfilePhoto = "uploadProfilePhoto";
	public static final String uploadPublicPhoto = "uploadPublicPhoto";
	public static final String uploadVideoPhoto = "uploadVideoPhoto";

	private Activity activity;
	private ImageUpload imageUpload;
	private String type;
	private String path;
	private String[] fields;

	/**
	 * Values are paired with the type's field names by position: values beyond the names are
	 * ignored, and names without a value are not sent.
	 */
	public ImageUploader(Activity activity, ImageUpload imageUpload, String type, String path, String... fields) {
		this.activity = activity;
		this.imageUpload = imageUpload;
		this.type = type;
		this.path = path;
		this.fields = fields;
	}

	protected Boolean doInBackground(String... unused) {
		// The field names, in the order the callers pass the values.
		String[] names;
		// Any other type, uploadVideoPhoto included, gets the six-field list.
		if (type.equals(uploadProfilePhoto))
			names = new String[]{"theId"};
		else if (type.equals(uploadPublicPhoto))
			names = new String[]{"title", "description"};
		else
			names = new String[]{"section_id", "location_id", "trainer_id", "uploader_id", "video_url", "title"};

		// The timestamp makes each request's boundary differ; the same string must appear in the
		// Content-Type header below and between every part.
		String boundary = "----ImageUploader" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		DataOutputStream os = null;
		InputStream fis = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(DatabaseConnector.getServerURL(activity) + type);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(150000 /* milliseconds */);
			conn.setConnectTimeout(150000 /* milliseconds */);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			os = new DataOutputStream(conn.getOutputStream());

			writeField(os, boundary, "_command", type);
			writeField(os, boundary, "business_id", DatabaseConnector.BusinessId);
			for (int i = 0; i < names.length && i < fields.length; i++) {
				writeField(os, boundary, names[i], fields[i]);
			}

			File file = new File(path);
			os.writeBytes("--" + boundary + "\r\n");
			// Encoded as UTF-8 rather than written with writeBytes, which keeps only the low byte
			// of each char and would mangle a non-ASCII file name.
			os.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
			os.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			fis = new FileInputStream(file);
			byte[] b = new byte[2048];
			int length;
			while ((length = fis.read(b)) != -1) {
				os.write(b, 0, length);
			}
			// The trailing "--" marks the final boundary and ends the body.
			os.writeBytes("\r\n--" + boundary + "--\r\n");
			os.flush();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StringBuffer sb = new StringBuffer();
				String line;
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				// A reply that is not a JSON object throws here and is caught, giving false.
				return UniversalMethods.getJsonElementString(new JsonParser().parse(sb.toString()).getAsJsonObject(), "success").equals("true");
			}
		} catch (Exception e) {
			Timber.d(e, "ERROR");
		} finally {
			try {
				if (fis != null) fis.close();
				if (os != null) os.close();
				if (reader != null) reader.close();
			} catch (final Exception e) {
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached for a non-200 status or after any exception.
		return false;
	}

	private void writeField(DataOutputStream os, String boundary, String name, String value) throws Exception {
		os.writeBytes("--" + boundary + "\r\n");
		os.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
		// A null value is sent as an empty field.
		os.write((value == null ? "" : value).getBytes("UTF-8"));
		os.writeBytes("\r\n");
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// With no listener the result is dropped.
		if (imageUpload != null) {
			if (success)
				imageUpload.uploadSuccess();
			else
				imageUpload.uploadFail();
		}
	}
}
