/*
 * Receives push-message intents on an IntentService worker thread and turns those meant for this
 * app's business into a system notification. onHandleIntent checks the business id or
 * business-group id in the extras and may download an attachment image. It then calls
 * sendNotification, which reads the image state that onHandleIntent left in the instance fields. A
 * tapped notification opens a photo gallery for image messages and the main activity otherwise. If
 * the screen is off, the device is woken briefly, and the broadcast receiver's wake lock is
 * released after every intent.
 */
package com.dorvidex.pclfire;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.models.PhotoItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * TargetApi lets the isInteractive call compile against the newer API, while the runtime SDK check
 * in sendNotification sends older devices to isScreenOn.
 */
@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
public class GcmIntentService extends IntentService {
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * notificationImage, hasImage and notificationImageName carry state from onHandleIntent into
	 * sendNotification. IntentService handles one intent at a time, so these fields are not
	 * written by two calls at once.
	 */
	Bitmap notificationImage;
	boolean hasImage;
	String notificationImageName;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Every notification is posted with this same id, so a new message replaces the one already
	 * shown instead of stacking beside it.
	 */
	public static final int NOTIFICATION_ID = 1;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			boolean send = false;
			// With multiple conferences the extras must match the group id, and otherwise the
			// single business id. The match ignores case, and a missing id means no notification.
			if (DatabaseConnector.isMultiConference) {
				// make sure its the right business
				if (extras.getString("businessGroup_id") != null
						&& extras
								.getString("businessGroup_id")
								.equalsIgnoreCase(
										DatabaseConnector.BusinessGroupId)) {
					send = true;
				}
			} else {

				// make sure its the right business
				if (extras.getString("business_id") != null
						&& extras
								.getString("business_id")
								.equalsIgnoreCase(
										DatabaseConnector.BusinessId)) {
					send = true;
				}
			}

			if (send) {
				// The image download runs on the IntentService worker thread, so it blocks only
				// this intent. If the download fails, notificationImage is null but hasImage is still true.
				if (extras.getString("attachment-url") != null) {
					notificationImage = getBitmapFromURL(extras.getString("attachment-url"));

					if (extras.getString("attachment-url-name") != null) {
						// When the extras carry no name, the field keeps whatever value an earlier
						// intent set.
						notificationImageName = extras
								.getString("attachment-url-name");
					}
					hasImage = true;
				} else {
					hasImage = false;
				}
				sendNotification(extras.getString("message"),
						extras.getString("title"));
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

    @SuppressLint("Wakelock")
	private void sendNotification(String msg, String title) {
        // A message missing either its text or its title is dropped, though onHandleIntent still
        // releases the wake lock afterwards.
        if(msg != null && title != null)
        {
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            PendingIntent contentIntent = null;
            if (hasImage) {
                Intent photoGalleryIntent = new Intent(this, PhotoGalleryFragment.class);

                PhotoItem photoItem = new PhotoItem();
                photoItem.imageName = notificationImageName;

                ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
                photoItems.add(photoItem);
                photoGalleryIntent.putExtra("photoItems", photoItems);
                photoGalleryIntent.putExtra("photoItem", photoItem);

                // The back stack built from MainFragmentActivity's declared parents makes Back
                // lead from the gallery into the app. FLAG_UPDATE_CURRENT replaces the extras of
                // any earlier pending intent that has request code 0.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(MainFragmentActivity.class);
                stackBuilder.addNextIntent(photoGalleryIntent);

                contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent mainIntent = new Intent(this, MainFragmentActivity.class);
                contentIntent = PendingIntent.getActivity(this, 0,
                        mainIntent, 0);
            }

            // The shared static list is created on first use, and every accepted message is
            // appended to it.
            if(MainFragmentActivity.notificationMessages == null)
            {
                MainFragmentActivity.notificationMessages = new ArrayList<String>();
            }

            MainFragmentActivity.notificationMessages.add(msg);

            NotificationCompat.Builder mBuilder = null;
            if (hasImage) {
                mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(title)
                                .setStyle(
                                        new NotificationCompat.BigPictureStyle()
                                                .bigLargeIcon(notificationImage).bigPicture(notificationImage))
                                .setContentText(msg).setAutoCancel(true);
            } else {
                mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(title)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                                .setContentText(msg).setAutoCancel(true);
            }

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

            boolean isScreenOn = false;
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            {
                isScreenOn = pm.isInteractive(); // check if screen is on

            }
            else
            {
                isScreenOn = pm.isScreenOn();
            }

            // When the screen is off, two wake locks are taken, each acquired with a 10000 ms
            // timeout, so each releases itself after 10 seconds without an explicit release call.
            if (!isScreenOn) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                wl.acquire(10000);
                PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                wl_cpu.acquire(10000);
            }
        }
	}

	/**
	 * Downloads and decodes the image synchronously and returns null on any IOException.
	 * BitmapFactory also returns null when the data is not a decodable image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
