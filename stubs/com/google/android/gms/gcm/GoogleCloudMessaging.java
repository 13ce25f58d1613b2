/*
 * Stand-in for Google Play services' GoogleCloudMessaging: register() makes the registration id
 * on this device, from the package, the device's Android id and the sender ids (no network);
 * getMessageType() reads the type a pushed message carries.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_SEND_EVENT = "send_event";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// A new object each call, where Play services returns one shared instance.
		return new GoogleCloudMessaging(context);
	}

	/** Blocking in Play services, so callers run it off the main thread. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No senderIds");
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		StringBuilder source = new StringBuilder(context.getPackageName()).append('|').append(androidId);
		for (String senderId : senderIds)
			source.append('|').append(senderId);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes("UTF-8"));
			StringBuilder regId = new StringBuilder();
			for (byte b : digest)
				regId.append(String.format("%02x", b));
			return regId.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException("SERVICE_NOT_AVAILABLE", e);
		}
	}

	/** A message with no message_type extra is an ordinary message. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
