package com.dorvidex.customclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.dorvidex.library.ImageUploader;
import com.dorvidex.models.MenuItem;
import com.dorvidex.models.NewsFeedItem;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Universal used Methods
 * Methods used at various points around the app for various purposes.
 * The created methods typically need to be accessed at different locations throughout the app.
 */
public class UniversalMethods {

    /*
    Static variables
     */

    private static String PrivateImagesURL = null; // null: the server setting, DatabaseConnector.getServerURL
    /**
     * Refresh period in whatever unit callers use; it is only stored and returned here, and stays
     * 0 until setRefreshPeriod is called.
     */
    private static long PrivateRefreshPeriod = 0;

    /*
    Public variable Getters and Setters
     */

    public static void setAlpha(View view, int alpha) {
        //check if its reused image, if so use its new setAlpha(int)
        if (view != null && view.getClass() == ReusedImageView.class) {
            ((ReusedImageView) view).setAlpha(alpha);
        }
        // Both branches can apply: a ReusedImageView gets its own setAlpha(int) and then, if it
        // has a background drawable, that drawable's alpha is set as well. Drawable alpha runs 0
        // (transparent) to 255 (opaque). A null view does nothing.
        if (view != null && view.getBackground() != null)
            view.getBackground().setAlpha(alpha);
    }
    /**
     * Varargs form that defaults to the bold face, delegating to the array overload below.
     */
    public static void setCustomFontTrebuchet(Activity activity, TextView... textViews) {
        setCustomFontTrebuchet(activity, textViews, true);
    }
    /**
     * Chooses the bold or regular Trebuchet asset and applies a single Typeface instance to every
     * view in the array. The asset files must exist in the app's assets folder, or createFromAsset
     * fails.
     */
    public static void setCustomFontTrebuchet(Activity activity, TextView[] textViews, Boolean bold) {
        String fontString = "trebuchet-ms-bold.ttf";
        if (!bold)
            fontString = "trebuchet-ms.ttf";


        // A new Typeface is loaded from assets on every call; it is not cached between calls.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), fontString);
        for (TextView txt : textViews) {
            txt.setTypeface(font);
        }
    }
    /**
     * Loads the light Avenir asset once per call and applies it to every given view.
     */
    public static void setCustomFontAvenir(Activity activity, TextView... textViews) {
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "avenir-light.ttf");
        for (TextView txt : textViews) {
            txt.setTypeface(font);
        }
    }

    //image loading
    public static String setupImageURL(String url, int width, int height, String aspectType) {
        // Same as the full form, but with black-and-white turned off.
        return setupImageURL(url, width, height, aspectType, false);
    }
    /**
     * Produces one of two URL shapes. For an http(s) url, the result is a complete URL with sizing
     * options appended to its path. For anything else, the result is only a query string, and
     * getImagesURL must be put in front of it to make a full URL.
     */
    public static String setupImageURL(String url, int width, int height, String aspectType, boolean blackWhite) {
        //see if the image is a google cloud image
        String returnURL = url;
        String blackWhiteString = "0";
        if (blackWhite) {
            blackWhiteString = "1";
        }
        if (url.startsWith("http")) {
            //if starts with http, then it is a google cloud image url
            String stringStart = "http://";
            int rangeStart = 7;
            if (url.startsWith("https")) {
                stringStart = "https://";
                rangeStart = 8;
            }
            returnURL = stringStart + url.substring(rangeStart);

            // Splits on the literal ".com/"; Pattern.quote stops the dot from acting as a regex
            // wildcard. Only pieces[0] and pieces[1] are joined back together.
            String[] pieces = returnURL.split(Pattern.quote(".com/"));
            if (pieces.length > 1) {
                returnURL = pieces[0] + ".com/" + pieces[1];
            }
            // A non-positive width and height together request the original size ("=s0"). If only
            // one of them is non-positive, it is still written as a number.
            if (width <= 0 && height <= 0) {
                returnURL = returnURL + "=s0";
            } else {
                returnURL = returnURL + "=w" + width + "-h" + height;
            }
            // "fill" adds the crop flag; any other aspect type, such as "fit", adds nothing on
            // this branch.
            if (aspectType.equalsIgnoreCase("fill")) {
                returnURL = returnURL + "-c";
            }
            if (blackWhite) {
                returnURL = returnURL + "-fbw=1";
            }
        } else {
            //else it is served through the images url as query parameters
            try {
                // Example: "menu/a b.png", 100, 100, "fit" gives
                // "url=menu%2Fa+b.png&w=100&h=100&aspect_type=fit&bw=0". If encoding throws, the
                // raw url is returned unchanged.
                returnURL = "url=" + URLEncoder.encode(url, "UTF-8") + "&w=" + width + "&h=" + height + "&aspect_type=" + aspectType + "&bw=" + blackWhiteString;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return returnURL;
    }
    /**
     * Returns the base for query-style image URLs, which is either the configured URL or the
     * server URL followed by "imageServe.php?".
     */
    public static String getImagesURL() {
        return getImagesURL("");
    }
    /**
     * For an http file name it returns "", so that getImagesURL(u) + setupImageURL(u, ...) leaves
     * the absolute URL as it is. For other names it returns the base ending in "?", ready for the
     * query string from setupImageURL.
     */
    public static String getImagesURL(String fileName) {
        if (fileName.length() > 0 && !fileName.equals("")) {
            //check if it is google cloud
            if (fileName.startsWith("http"))
                return "";
        }
        // The server fallback is read from MainFragmentActivity's app context on every call
        // whenever no images URL has been set.
        return PrivateImagesURL != null ? PrivateImagesURL : DatabaseConnector.getServerURL(MainFragmentActivity.getAppContext()) + "imageServe.php?";
    }
    /**
     * Returns the value last passed to setRefreshPeriod, or 0 if it was never set.
     */
    public static long getRefreshPeriod() {
        return PrivateRefreshPeriod;
    }
    /**
     * imagesURL must be non-null, because endsWith is called on it right after it is stored.
     */
    public static void setImagesURL(String imagesURL) {
        UniversalMethods.PrivateImagesURL = imagesURL;
        if (!PrivateImagesURL.endsWith("?")) {
            PrivateImagesURL += "?";
        }
    }
    /**
     * Overwrites the shared period for every later caller of getRefreshPeriod.
     */
    public static void setRefreshPeriod(long refreshPeriod) {
        UniversalMethods.PrivateRefreshPeriod = refreshPeriod;
    }

    /*
    UNIVERSALLY USED METHODS THROUGHOUT THE APP
     */
    public static void setCustomFontTrebuchet(Activity activity, TextView textView) {
        // Single-view form of the Trebuchet helper, defaulting to bold.
        setCustomFontTrebuchet(activity, textView, true);
    }
    /**
     * Same asset choice as the array overload, applied to one view.
     */
    public static void setCustomFontTrebuchet(Activity activity, TextView textView, Boolean bold) {
        String fontString = "trebuchet-ms-bold.ttf";
        if (!bold)
            fontString = "trebuchet-ms.ttf";


        Typeface font = Typeface.createFromAsset(activity.getAssets(), fontString);
        textView.setTypeface(font);
    }
    /**
     * Single-view form of the Avenir helper.
     */
    public static void setCustomFontAvenir(Activity activity, TextView textView) {
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "avenir-light.ttf");
        textView.setTypeface(font);
    }
    /**
     * Returns the SHA-512 digest of str as 128 lowercase hex characters, or "" if anything throws.
     * The bytes come from the platform default charset, so the same text could hash differently on
     * platforms with a different default.
     */
    public static String createSHA512(String str) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(str.getBytes());
            byte[] mdbytes = md.digest();

            //convert the byte to hex format method
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mdbytes.length; i++) {
                String toP = Integer.toHexString(0xff & mdbytes[i]);
                // Integer.toHexString drops the leading zero, so byte 0x0A gives "a". Padding
                // turns it into "0a" and keeps every byte at exactly two characters.
                while (toP.length() < 2){
                    toP = "0" + toP;
                }
                sb.append(toP);
            }

            result = sb.toString();
        } catch (Exception ex){}

        return result;
    }
    /**
     * Each request helper below follows the same pattern. It checks connectivity, alerting the
     * user when offline, then starts a DatabaseConnector for its request constant and returns true
     * only if the request was started.
     */
    public static Boolean updatePersonLogin(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.updatePersonLogin, networkOperator, params, activity, null).execute();
            return true;
        }

        return false;
    }
    public static Boolean insertVideo(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.insertVideo, networkOperator, params, activity, null).execute();
            return true;
        }

        return false;
    }
    /**
     * Builds the like/dislike parameters from the menu item's id and the given status before it
     * checks connectivity.
     */
    public static Boolean updateLikeDislikeRequest(Activity activity, MenuItem menuItem, String status) {
        ContentValues params = new ContentValues();
        params.put("menuItem_id", menuItem.theId);
        params.put("status", status);
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.likeDislikeMenuItem, null, params, activity, null).execute();
            // Online it returns true with no callback receiver (null operator). Offline it calls
            // setUserLikesDislikes on the menu item with an empty string and returns false.
            return true;
        } else {
            //only set user likes/dislikes when it is not connected
            menuItem.setUserLikesDislikes(activity, "");
        }

        return false;
    }
    public static Boolean updatePerson(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.updatePerson, networkOperator, params, activity, null).execute();
            return true;
        }

        return false;
    }
    public static Boolean sendNotificationAudience(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.sendNotificationAudience, networkOperator, params, activity, null).execute();
            return true;
        }

        return false;
    }
    public static Boolean sendNotificationZip(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.sendNotificationZip, networkOperator, params, activity, null).execute();
            return true;
        }

        return false;
    }
    public static Boolean birthdaySignUp(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.birthdaySignUp, networkOperator, params, activity, null).execute();
            return true;
        }

        return false;
    }
    public static Boolean login(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.login, networkOperator, params, activity, null).execute();
            return true;
        }

        return false;
    }
    public static Boolean redeemOneTimeOffers(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.redeemOneTimeOffers, networkOperator, params, activity, null).execute();
            return true;
        }

        return false;
    }
    /**
     * The connectivity check passes false, so the generic offline alert is not shown; this method
     * shows its own message instead.
     */
    public static Boolean signUp(Activity activity, DatabaseConnector.NetworkOperator networkOperator, String firstName, String lastName, String email, String password, String zipCode, Boolean isGlobalAccount) {
        ContentValues params = new ContentValues();
        params.put("_command", "signUpNewInvisibleUser");
        params.put("email", email);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("zipCode", zipCode);
        // The password is sent only as its SHA-512 hex digest, never as plain text. An empty
        // result from createSHA512 would be sent as-is.
        params.put("password", UniversalMethods.createSHA512(password));
        // Global accounts also carry a type flag and the business group id taken from
        // DatabaseConnector.
        if (isGlobalAccount) {
            params.put("type", "global");
            params.put("businessGroup_id", DatabaseConnector.BusinessGroupId);
        }

        if (UniversalMethods.isConnectedToInternet(activity, false)) {
            new DatabaseConnector(DatabaseConnector.signUpInvisibleUser, networkOperator, params, activity, null).execute();
            return true;
        } else {
            UniversalMethods.showAlert(activity, "Sorry, please check your internet connection.");
        }

        return false;
    }
    /**
     * Sends a punch-card refresh only for a logged-in user. Returns false when there is no login,
     * when the stored id is "-1", or when offline.
     */
    public static Boolean updatePunchCards(Activity activity, DatabaseConnector.NetworkOperator networkOperator) {
        // "-1" is the not-logged-in marker that uploadDeviceToken and storeSurvey also use, so it
        // is rejected here along with the empty string.
        if (UniversalMethods.getStoredStringForKey(activity, "loginID").length() > 0 && !UniversalMethods.getStoredStringForKey(activity, "loginID").equalsIgnoreCase("-1")) {
            //update punch cards
            ContentValues params = new ContentValues();
            params.put("_command", "updatePunchCards");
            params.put("login_id", UniversalMethods.getStoredStringForKey(activity, "loginID"));

            if (UniversalMethods.isConnectedToInternet(activity, true)) {
                new DatabaseConnector(DatabaseConnector.updatePunches, networkOperator, params, activity, null).execute();
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the telephony device id when it looks meaningful, otherwise the ANDROID_ID setting,
     * and "" if both are unavailable. Any exception from the telephony call, such as a missing
     * permission, leaves the id empty and so leads to the fallback.
     */
    public static String getDeviceId(Activity activity) {
        String uniqueId = "";
        try {
            TelephonyManager tm = (TelephonyManager) activity.getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            uniqueId = tm.getDeviceId();
        } catch (Exception ex) {

        }

        // Ids shorter than 5 characters, empty or null, are treated as unusable.
        if (uniqueId == null || uniqueId.length() == 0 || uniqueId.length() < 5) {
            //no usable device id, use the android id instead
            uniqueId = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            //check if only - 0000-000-000-000-0000 or ***********
            int nonAsteriskZeroCount = 0;
            // Counts the characters that are neither '0' nor '*'. Dashes count. For example
            // "0000-000-000-000-0000" has only its 4 dashes, which is fewer than 5, so ANDROID_ID
            // is used.
            char[] vars = uniqueId.toCharArray();
            for (Character character : vars) {
                if (character != '0' && character != '*') {
                    nonAsteriskZeroCount++;
                }
            }

            //if it only has *********** or 0000-000-000-000-000, then revert to android device ID
            if (nonAsteriskZeroCount < 5) {
                uniqueId = Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }

        //if still nothing
        if (uniqueId == null) {
            uniqueId = "";
        }

        return uniqueId;
    }
    /**
     * Asks for one-time offers keyed by the id from getDeviceId rather than by login.
     */
    public static Boolean updateOneTimeOffers(Activity activity, DatabaseConnector.NetworkOperator networkOperator) {
        ContentValues params = new ContentValues();
        params.put("_command", "updateOneTimeOffers");
        params.put("device_id", getDeviceId(activity));

        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.updateOneTimeOffers, networkOperator, params, activity, null).execute();
            return true;
        }

        return false;
    }
    /**
     * Unlike the helpers above, this one and the three below show a second alert when offline.
     * isConnectedToInternet has already shown its own alert because it was passed true.
     */
    public static Boolean setFavorite(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.favorite, networkOperator, params, activity, null).execute();
            return true;
        } else {
            UniversalMethods.showAlert(activity, "Sorry, please check your internet connection.");
        }

        return false;
    }
    public static Boolean performRequest(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.performRequest, networkOperator, params, activity, null).execute();
            return true;
        } else {
            UniversalMethods.showAlert(activity, "Sorry, please check your internet connection.");
        }

        return false;
    }
    public static Boolean attendEvent(Activity activity, DatabaseConnector.NetworkOperator networkOperator, ContentValues params) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new DatabaseConnector(DatabaseConnector.attendEvent, networkOperator, params, activity, null).execute();
            return true;
        } else {
            UniversalMethods.showAlert(activity, "Sorry, please check your internet connection.");
        }

        return false;
    }
    /**
     * Starts an ImageUploader for the profile photo at path, linked to theId. execute("") passes a
     * single empty argument.
     */
    public static Boolean uploadPeopleProfilePhoto(Activity activity, ImageUploader.ImageUpload networkOperator, String path, String theId) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new ImageUploader(activity, networkOperator, ImageUploader.uploadProfilePhoto, path, theId).execute("");
            return true;
        } else {
            UniversalMethods.showAlert(activity, "Sorry, please check your internet connection.");
        }

        return false;
    }
    /**
     * Sends the photo together with section, location, trainer, uploader, video URL and title
     * metadata.
     */
    public static Boolean uploadVideoPhoto(Activity activity, ImageUploader.ImageUpload networkOperator, String path, String section_id, String location_id, String trainer_id, String uploader_id, String video_url, String title) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            new ImageUploader(activity, networkOperator, ImageUploader.uploadVideoPhoto, path, section_id, location_id, trainer_id, uploader_id, video_url, title).execute("");
            return true;
        } else {
            UniversalMethods.showAlert(activity, "Sorry, please check your internet connection.");
        }

        return false;
    }
    /**
     * Joins the stored login id and the current epoch milliseconds with no separator. For example,
     * login "42" at 1234567 ms gives "421234567.mp4". A logged-out user gets just the millisecond
     * value.
     */
    public static String getKeyStringForTime(Activity activity) {
        Date date = new Date();
        long dateTime = date.getTime();
        return UniversalMethods.getStoredStringForKey(activity, "loginID") + dateTime + ".mp4";
    }
    /**
     * Returns nothing, so callers learn the outcome only through networkOperator.
     */
    public static void requestResetPassword(Activity activity, DatabaseConnector.NetworkOperator networkOperator, String peopleId) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            ContentValues params = new ContentValues();
            params.put("personId", peopleId);
            new DatabaseConnector(DatabaseConnector.resetPassword, networkOperator, params, activity, null).execute();
        } else {
            UniversalMethods.showAlert(activity, "Sorry, please check your internet connection.");
        }
    }
    /**
     * Requests the profile of attendeeId, sent as "theId".
     */
    public static Boolean getPeopleInfo(Activity activity, DatabaseConnector.NetworkOperator networkOperator, String attendeeId) {
        if (UniversalMethods.isConnectedToInternet(activity, true)) {
            ContentValues params = new ContentValues();
            params.put("theId", attendeeId);
            new DatabaseConnector(DatabaseConnector.getPeopleInfo, networkOperator, params, activity, null).execute();
            return true;
        } else {
            UniversalMethods.showAlert(activity, "Sorry, please check your internet connection.");
        }
        return false;
    }
    /**
     * Builds a full-screen translucent dialog from the layout but does not show it; the caller
     * must call show().
     */
    public static Dialog createPopUpMenu(int mainLayoutId, int fadeBackgroundId, float alphaLevel, Context context, int keyboardToBringUp) {
        // inflate the pop up layout
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = li.inflate(mainLayoutId, null);

        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(popUpView);

        // Passing -1 skips the fade. Otherwise the view with that id gets alphaLevel through
        // setAlphaForView; if no view has that id, nothing happens.
        if (fadeBackgroundId != -1)
            UniversalMethods.setAlphaForView(popUpView.findViewById(fadeBackgroundId), alphaLevel);
        // Any non-zero value forces the soft keyboard open. The value itself is not used to pick a
        // field.
        if (keyboardToBringUp != 0) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        return dialog;
    }
    public static void setAlphaForView(View view, float alphaLevel) {
        if (view != null) {
            // A zero-length animation from alphaLevel to alphaLevel, kept after it ends, makes the
            // view look faded without changing its own alpha property. Clearing the view's
            // animation undoes it.
            AlphaAnimation alpha = new AlphaAnimation(alphaLevel, alphaLevel);
            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            view.startAnimation(alpha);
        }
    }
    /**
     * Sorts the given list in place, with the greater creationDate first, and returns the same
     * list object.
     */
    public static ArrayList<NewsFeedItem> sortNewsFeedItems(ArrayList<NewsFeedItem> tempNewsFeedItems) {
        //sort the created items
        Collections.sort(tempNewsFeedItems, new Comparator<NewsFeedItem>() {
            // The arguments are swapped in the compareTo call, which is what gives the descending
            // order.
            public int compare(NewsFeedItem item1, NewsFeedItem item2) {
                //sort by news feed item creation date
                return item2.creationDate.compareTo(item1.creationDate);
            }
        });

        return tempNewsFeedItems;
    }
    /**
     * Sorts in place by the integer "position" value, lowest first, and returns the same list.
     */
    public static ArrayList<HashMap<String,String>> sortItemsByPosition(ArrayList<HashMap<String,String>> items) {
        Collections.sort(items, new Comparator<HashMap<String,String>>() {
                    public int compare(HashMap<String,String> item1, HashMap<String,String> item2) {
                        // A missing or non-numeric "position" makes parseInt throw, and the
                        // exception escapes the sort. Example: positions "3" and "1" compare as 2,
                        // so "1" ends up first.
                        int pos1 = Integer.parseInt(item1.get("position"));
                        int pos2 = Integer.parseInt(item2.get("position"));

                        return (pos1-pos2);
                    }
                }
        );

        return items;
    }

    /**
     * Returns true only when a new download was started. If the file already exists,
     * networkOperator is called at once with the url and the method returns false. Any exception
     * is logged and also gives false.
     */
    public static boolean downloadFile(Activity activity, DatabaseConnector.NetworkOperator networkOperator, String url, boolean alreadyDownloading) {
        try {
            boolean shouldAllow = false;
            try {
                // Without read permission, a request is made and this call does nothing more; the
                // caller has to call again after the user grants it.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    shouldAllow = true;
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                            5);
                }
            } catch (Exception ex) {
                //permission check failed, continue anyway
                shouldAllow = true;
            }

            // shouldAllow is also true when the permission check itself threw, so the file lookup
            // still runs.
            if (shouldAllow) {
                // url is used as a path relative to the external storage root, which is also where
                // the download is expected to land.
                File file = new File(Environment.getExternalStorageDirectory(), url);
                if (!file.exists()) {
                    // alreadyDownloading lets callers avoid starting a second download of the same
                    // file.
                    if (!alreadyDownloading && UniversalMethods.isConnectedToInternet(activity, true)) {
                        new DatabaseConnector(DatabaseConnector.downloadFile, networkOperator, activity).execute(url);
                        return true;
                    }
                } else {
                    //file already exists
                    if (activity != null) {
                        // For an existing file, the callback runs synchronously with the
                        // downloadFile constant and the url.
                        networkOperator.databaseResponse(DatabaseConnector.downloadFile, url);
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e("Error", ex);
        }
        return false;
    }
    /**
     * Reads the default display size through the app context from MainFragmentActivity, so it does
     * not need an Activity.
     */
    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) MainFragmentActivity.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) MainFragmentActivity.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    /**
     * Saves the image view's bitmap as a PNG in the public Downloads folder and returns a file Uri
     * for sharing. Returns null when write permission has just been requested, when the drawable
     * is not a BitmapDrawable, or when writing fails.
     */
    public static Uri getLocalBitmapUri(Activity activity, ReusedImageView imageView) {
        boolean finishMethod = true;
        try {
            // A missing permission triggers a request and skips the export; the caller must call
            // again after it is granted.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        4);

                finishMethod = false;
            }
        } catch (Exception ex) {
            //permission check failed, continue anyway
        }

        // Extract Bitmap from ImageView drawable
        if (finishMethod && imageView.getDrawable() instanceof BitmapDrawable) {
            // Only BitmapDrawable contents can be exported. Other drawable types fall through to
            // the null return.
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            if (bmp != null) {
                Uri bmpUri = null;
                FileOutputStream out = null;
                try {
                    // The timestamped name gives each export its own file, and mkdirs creates the
                    // Downloads folder if it is missing.
                    File file =  new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                    bmpUri = Uri.fromFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    }catch (Exception ex){}
                }
                return bmpUri;
            }
        }
        return null;
    }
    /**
     * Returns true only when an active network exists and reports itself connected. When showAlert
     * is true, the offline message is shown before false is returned.
     */
    public static Boolean isConnectedToInternet(Activity activity, Boolean showAlert) {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if ((networkInfo != null && networkInfo.isConnected())) {
            return true;
        } else {
            if (showAlert) {
                UniversalMethods.showAlert(activity, "You are not connected to the internet");
            }
            return false;
        }
    }
    /**
     * Adds the fragment on top of whatever is in fragmentHolder, so the earlier fragment stays
     * underneath. The transaction is put on the back stack, so popBackStack removes the new
     * fragment.
     */
    public static void addToFragment(FragmentActivity activity, Fragment fragment) {
        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();
        ft.addToBackStack(null);
        ft.add(R.id.fragmentHolder, fragment);
        ft.commit();
    }
    /**
     * Replaces the content of fragmentHolder; the back stack entry lets popBackStack bring back
     * what was there before.
     */
    public static void pushToFragment(FragmentActivity activity, Fragment fragment) {
        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.fragmentHolder, fragment);
        ft.commit();
    }
    /**
     * Pops the most recent back-stack transaction asynchronously.
     */
    public static void popBackStack(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }
    /**
     * The input is treated as seconds since the epoch and multiplied by 1000. For example "60"
     * becomes 60000 ms. It is formatted in the device's default time zone with US locale names,
     * and a non-numeric input throws NumberFormatException.
     */
    public static String getDateStringWithMillisecondsString(String milliseconds, String format) {
        SimpleDateFormat simpleFormat = new SimpleDateFormat(format, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(milliseconds) * 1000);
        return simpleFormat.format(calendar.getTime());
    }

    /**
     * Same as above, but formatted in the named zone. An unknown zone id makes
     * TimeZone.getTimeZone fall back to GMT.
     */
    public static String getDateStringWithMillisecondsString(String milliseconds, String format, String timeZone) {
        SimpleDateFormat simpleFormat = new SimpleDateFormat(format, Locale.US);
        simpleFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(milliseconds) * 1000);
        return simpleFormat.format(calendar.getTime());
    }

    /**
     * Turns an expiry given in epoch seconds into a label: "Expired", "Today", "Tomorrow" or "N
     * Days" within a week, or "MMM d, yyyy" beyond that. A null or empty input returns "".
     */
    public static String getExpirationDateStringFromMillescondsString(String dateString) {
        //convert the end date into date string
        String result = "";

        if (dateString != null && dateString.length() != 0) {
            Calendar todayCalendar = Calendar.getInstance();

            Calendar calendar = Calendar.getInstance();
            // If parsing fails, the calendar keeps the current time, so the label comes out as
            // "Today".
            if (dateString != null && dateString.length() > 0) {
                try {
                    calendar.setTimeInMillis(Long.parseLong(dateString) * 1000);
                } catch (Exception ex) {
                }
            }

            // The seconds difference is computed from whole seconds on both sides, truncating the
            // milliseconds first.
            Double timeFromNow = (double) (calendar.getTimeInMillis() / 1000 - todayCalendar.getTimeInMillis() / 1000);
            // Days are rounded up. For example 2.5 days ahead gives 3, shown as "3 Days". Half a
            // day in the past gives ceil(-0.5) = 0, which is still "Today", while 1.2 days in the
            // past gives -1, "Expired".
            int numDays = (int) Math.ceil(timeFromNow / (3600 * 24));

            // numDays 7 shows "7 Days". From 8 days on, the calendar date is shown instead.
            if (numDays <= 7) {
                //return days away
                result = numDays == 0 ? "Today" : (numDays == 1 ? "Tomorrow" : (numDays < 0 ? "Expired" : numDays + " Days"));
            } else {
                SimpleDateFormat simpleFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
                result = simpleFormat.format(calendar.getTime());
            }
        }
        return result;
    }

    /**
     * Formats epoch seconds as month name plus day with an English ordinal suffix, adding " at
     * h:mma" unless allDay is "yes" (case-insensitive). Any failure, such as a bad number or a
     * null allDay, returns "".
     */
    public static String getSpecializedDateFormatFromMillisecondsString(String milliseconds, String allDay) {
        //convert the end date into date string
        String result = "";

        try {
            // This first formatter only yields the day number, which is used to pick the suffix.
            SimpleDateFormat timeFormat = new SimpleDateFormat("d", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(milliseconds) * 1000);
            String date = timeFormat.format(calendar.getTime());
            // The checks for 11, 12 and 13 keep those days on "th". For example 21 gives "21st",
            // 22 gives "22nd" and 12 gives "12th".
            if (date.endsWith("1") && !date.endsWith("11")) {
                if (allDay.equalsIgnoreCase("yes")) {
                    timeFormat = new SimpleDateFormat("MMMM d'st'", Locale.US);
                } else {
                    timeFormat = new SimpleDateFormat("MMMM d'st' 'at' h:mma", Locale.US);
                }
            } else if (date.endsWith("2") && !date.endsWith("12")) {
                if (allDay.equalsIgnoreCase("yes")) {
                    timeFormat = new SimpleDateFormat("MMMM d'nd'", Locale.US);
                } else {
                    timeFormat = new SimpleDateFormat("MMMM d'nd' 'at' h:mma", Locale.US);
                }
            } else if (date.endsWith("3") && !date.endsWith("13")) {
                if (allDay.equalsIgnoreCase("yes")) {
                    timeFormat = new SimpleDateFormat("MMMM d'rd'", Locale.US);
                } else {
                    timeFormat = new SimpleDateFormat("MMMM d'rd' 'at' h:mma", Locale.US);
                }
            } else {
                if (allDay.equalsIgnoreCase("yes")) {
                    timeFormat = new SimpleDateFormat("MMMM d'th'", Locale.US);
                } else {
                    timeFormat = new SimpleDateFormat("MMMM d'th' 'at' h:mma", Locale.US);
                }
            }
            // The chosen pattern is applied to the same instant in the device's default zone.
            result = timeFormat.format(calendar.getTime());
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Same ordinal formatting, but in the named time zone. Timed output also ends with the zone's
     * short name, from the "z" pattern letter.
     */
    public static String getSpecializedDateFormatFromMillisecondsString(String milliseconds, String allDay, String timeZone) {
        //convert the end date into date string
        String result = "";

        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("d", Locale.US);
            // The zone is set before the day is read, so the suffix is picked from the day in that
            // zone, not on the device.
            timeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(milliseconds) * 1000);
            String date = timeFormat.format(calendar.getTime());
            if (date.endsWith("1") && !date.endsWith("11")) {
                if (allDay.equalsIgnoreCase("yes")) {
                    timeFormat = new SimpleDateFormat("MMMM d'st'", Locale.US);
                } else {
                    timeFormat = new SimpleDateFormat("MMMM d'st' 'at' h:mma z", Locale.US);
                }
            } else if (date.endsWith("2") && !date.endsWith("12")) {
                if (allDay.equalsIgnoreCase("yes")) {
                    timeFormat = new SimpleDateFormat("MMMM d'nd'", Locale.US);
                } else {
                    timeFormat = new SimpleDateFormat("MMMM d'nd' 'at' h:mma z", Locale.US);
                }
            } else if (date.endsWith("3") && !date.endsWith("13")) {
                if (allDay.equalsIgnoreCase("yes")) {
                    timeFormat = new SimpleDateFormat("MMMM d'rd'", Locale.US);
                } else {
                    timeFormat = new SimpleDateFormat("MMMM d'rd' 'at' h:mma z", Locale.US);
                }
            } else {
                if (allDay.equalsIgnoreCase("yes")) {
                    timeFormat = new SimpleDateFormat("MMMM d'th'", Locale.US);
                } else {
                    timeFormat = new SimpleDateFormat("MMMM d'th' 'at' h:mma z", Locale.US);
                }
            }

            // Each branch creates a new formatter in the default zone, so the zone must be set
            // again here. Without it, the printed day could differ from the day the suffix was
            // chosen for.
            timeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            result = timeFormat.format(calendar.getTime());
        } catch (Exception ex) {
        }

        return result;
    }
    /**
     * Opens the url with ACTION_VIEW. A bad url or no app to handle it is logged and otherwise
     * ignored.
     */
    public static void openBrowser(Activity activity, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        } catch (Exception ex) {
            Timber.d(ex, "ERROR HERE BROWSER");
        }
    }
    /**
     * Shows a plain alert whose OK button runs listener. alertIsCancelable adds a Cancel button.
     */
    public static void showAlert(Context context, String message, DialogInterface.OnClickListener listener, Boolean alertIsCancelable) {
        UniversalMethods.showAlert(context, message, false, false, listener, alertIsCancelable);
    }
    /**
     * OK-only alert that just dismisses.
     */
    public static void showAlert(Context context, String message) {
        UniversalMethods.showAlert(context, message, false, false, null, false);
    }
    public static void showAlert(Context context, String message, Boolean shouldFinish) {
        UniversalMethods.showAlert(context, message, shouldFinish, false, null, false);
    }
    public static void showAlert(Context context, String message, Boolean shouldFinish, Boolean activityFinish) {
        UniversalMethods.showAlert(context, message, shouldFinish, activityFinish, null, false);
    }
    /**
     * Every alert is built with setCancelable(false), so back or an outside tap cannot dismiss it;
     * alertIsCancelable only adds a Cancel button with no listener.
     */
    public static void showAlert(final Context context, final String message, final Boolean shouldFinish, final Boolean activityFinish, DialogInterface.OnClickListener listener, Boolean alertIsCancelable) {
        DialogInterface.OnClickListener listener1 = listener;
        // When shouldFinish is true, the caller's listener is replaced. OK then finishes the
        // activity only if activityFinish is also true; with activityFinish false, OK just
        // dismisses.
        if (shouldFinish) {
            listener1 = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (shouldFinish && activityFinish) {
                        // In the finishing case, context must be an Activity, or this cast throws
                        // when OK is pressed.
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(false).setPositiveButton("Ok", listener1);
        if (alertIsCancelable) {
            builder.setNegativeButton("Cancel", null);
        }
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * These preference helpers use activity.getPreferences, which stores into a file per activity
     * class, so a value written from one activity is not seen through another. commit() writes
     * synchronously before returning.
     */
    public static void storeStringForKey(Activity activity, String storeString, String key) {
        // Restore preferences
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, storeString);
        editor.commit();
    }
    public static void storeBoolForKey(Activity activity, boolean storeBoolean, String key) {
        // Restore preferences
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, storeBoolean);
        editor.commit();
    }
    /**
     * Returns false for a key that was never stored.
     */
    public static boolean getStoredBoolForKey(Activity activity, String key) {
        // Restore preferences
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }
    public static String getStoredStringForKey(Activity activity, String key) {
        // Returns "" for a missing key or a null activity. Callers rely on that to test login with
        // length() > 0.
        return activity != null ? activity.getPreferences(Context.MODE_PRIVATE).getString(key, "") : "";
    }
    /**
     * Removes the key named by string from this activity's preferences.
     */
    public static void removeString(Activity activity, String string) {
        // Restore preferences
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(string);
        editor.commit();
    }
    /**
     * Queues a contact message under the smallest non-negative integer id that is not yet in the
     * "AwaitingMessages" list, storing name, email and text under id-suffixed keys.
     */
    public static void storeContactEmail(Activity activity, String firstName, String lastName, String email, String message) {
        // Restore preferences
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The limit -1 keeps empty pieces, so an empty list splits to [""], and id 0 is then free.
        String[] awaitingMessages = preferences.getString("AwaitingMessages", "").split(",,", -1);
        Boolean available = false;
        int newMessage = 0;
        // Example: list "0,,2" gives ids 0 and 2. Id 0 is taken, id 1 is free, so the message gets
        // id 1 and the list becomes "0,,2,,1". Ids are compared case-insensitively as text.
        while(!available) {
            Boolean exists = false;
            for (String messageId : awaitingMessages) {
                if (messageId.equalsIgnoreCase("" + newMessage)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                available = true;
            } else {
                newMessage++; //increase the message id and recheck
            }
        }

        editor.putString("MessageName:" + newMessage, firstName + " " + lastName);
        editor.putString("MessageEmail:" + newMessage, email);
        editor.putString("Message:" + newMessage, message);
        // The first entry is written without a leading separator, so the split above never
        // produces an empty first piece for a non-empty list.
        if (preferences.getString("AwaitingMessages", "").length() == 0) {
            editor.putString("AwaitingMessages", "" + newMessage);
        } else {
            editor.putString("AwaitingMessages", preferences.getString("AwaitingMessages", "") + ",," + newMessage);
        }
        editor.commit();
    }
    /**
     * Silently does nothing when offline because the check passes false. Otherwise it registers
     * the push token together with the device id and the login.
     */
    public static void uploadDeviceToken(Activity activity, String token) {
        if (UniversalMethods.isConnectedToInternet(activity, false)) {
            Timber.d("DEVICE TOKEN REGISTRATION: UPLOADING: %s", token);
            //upload it
            ContentValues params = new ContentValues();
            params.put("token", token);

            String deviceId = UniversalMethods.getDeviceId(activity);
            params.put("device_id", deviceId);
            //if logged in, use the login id else default to -1
            String loginId = getStoredStringForKey(activity, "loginID");
            // Logged-out users are sent as "-1", the same marker used by storeSurvey and checked
            // by updatePunchCards.
            if (loginId.length() == 0) {
                loginId = "-1";
            }
            params.put("loginId", loginId);

            //upload device token
            new DatabaseConnector(DatabaseConnector.uploadDeviceToken, null, params, activity, "").execute();
        }
    }
    /**
     * Starts one upload per queued message id when online, passing each id to the connector.
     * Nothing is removed from preferences here, so the queue is left as it is by this method.
     */
    public static void uploadContactEmails(Activity activity) {
        if (UniversalMethods.isConnectedToInternet(activity, false)) {
            // Restore preferences
            SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
            String awaitingMessages = preferences.getString("AwaitingMessages", "");
            // The length check avoids splitting an empty list into [""] and uploading a blank
            // message under id "".
            if (awaitingMessages.length() > 0) {
                String[] messageIds = awaitingMessages.split(",,", -1);
                for (String id : messageIds) {
                    ContentValues params = new ContentValues();
                    params.put("name", preferences.getString("MessageName:" + id, ""));
                    params.put("email", preferences.getString("MessageEmail:" + id, ""));
                    params.put("message", preferences.getString("Message:" + id, ""));

                    //upload contact messages
                    new DatabaseConnector(DatabaseConnector.uploadContactEmails, null, params, activity, id).execute();
                }
            }
        }
    }
    /**
     * Saves survey results and the submitting login ("-1" if none) under keys suffixed with the
     * survey id. The id is added to the "Surveys" list once; storing the same survey again
     * overwrites its results but not the list.
     */
    public static void storeSurvey(Activity activity, String surveyId, String results) {
        String loginId = "-1";

        // The stored id is read twice; both reads return the same preference value.
        if (UniversalMethods.getStoredStringForKey(activity, "loginID") != null && UniversalMethods.getStoredStringForKey(activity, "loginID").length() > 0) {
            loginId = UniversalMethods.getStoredStringForKey(activity, "loginID");
        }

        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        //store its survey results and meta data
        editor.putString("Survey:" + surveyId, results);
        editor.putString("SurveyPeople:" + surveyId, loginId);

        // Ids are split on ",," with empty pieces kept and matched case-insensitively, so "A1" and
        // "a1" count as the same survey.
        String surveys = preferences.getString("Surveys", "");
        String[] surveyIds = surveys.split(",,", -1);
        Boolean contains = false;
        for (String id : surveyIds) {
            if (id.equalsIgnoreCase(surveyId)) {
                contains = true;
                break;
            }
        }
        //only update if id is not part of survey list
        if (!contains) {
            // The first id is written without a separator so later splits have no empty leading
            // piece.
            if (surveys.length() > 0) {
                editor.putString("Surveys", surveys + ",," + surveyId);
            } else {
                editor.putString("Surveys", surveyId);
            }
        }
        editor.commit();
    }
    /**
     * Uploads every stored survey while online. The "SurveyRefreshFailure" local broadcast reports
     * cases a refresh cannot complete: offline or an empty list (only when refresh is true), more
     * than one stored survey during a refresh, or a survey with no stored login.
     */
    public static void uploadSurveys(Activity activity, boolean refresh) {
        if (UniversalMethods.isConnectedToInternet(activity, false)) {
            Timber.d("UPLOADING SURVERY");
            SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
            String surveys = preferences.getString("Surveys", "");
            if (surveys.length() > 0) {
                // A list that is non-empty splits into at least one id; empty pieces are kept.
                String[] surveyIds = surveys.split(",,", -1);

                //check to see if single surveyId refresh
                if (refresh) {
                    //if single survey refresh and len of surveyIds greater than 1, then cant be single surveyID
                    boolean singleSurveyID = false;
                    // During a refresh only a single stored survey counts as success. With two or
                    // more, the failure broadcast is sent, yet every survey below is still
                    // uploaded.
                    if (refresh && surveyIds.length == 1) {
                        singleSurveyID = true;
                    }

                    if (!singleSurveyID) {
                        Intent intent = new Intent("SurveyRefreshFailure");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                }

                // Each survey with a stored login is uploaded with its results and login, and its
                // id is passed to the connector.
                for (String id : surveyIds) {
                    if (preferences.getString("SurveyPeople:" + id, "") != null && preferences.getString("SurveyPeople:" + id, "").length() > 0) {
                        Timber.d("GOT PEOPLE UPLOADED: %s", preferences.getString("SurveyPeople:" + id, ""));
                        Timber.d("GOT RESULTS UPLOADED: %s", preferences.getString("Survey:" + id, ""));
                        Timber.d("SURVEY ID: %s", id);

                        ContentValues params = new ContentValues();
                        params.put("survey_id", id);
                        params.put("results", preferences.getString("Survey:" + id, ""));
                        params.put("people_id", preferences.getString("SurveyPeople:" + id, ""));

                        //upload survey results
                        new DatabaseConnector(DatabaseConnector.uploadSurvey, null, params, activity, id).execute();
                    } else {
                        //send error broadcast request
                        Intent intent = new Intent("SurveyRefreshFailure");
                        // This failure broadcast is sent whether or not refresh is set.
                        // storeSurvey always writes at least "-1", so it only fires for an id
                        // whose login key is absent.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                }
            } else {
                // An empty survey list is treated as a failure only for refresh callers.
                if (refresh) {
                    //send error broadcast request
                    Intent intent = new Intent("SurveyRefreshFailure");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }
        } else {
            // Offline uploads are skipped; only refresh callers hear about it through the
            // broadcast.
            if (refresh) {
                //send error broadcast request
                Intent intent = new Intent("SurveyRefreshFailure");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }
    /**
     * Calls number directly with ACTION_CALL. Without CALL_PHONE permission it only requests it
     * and returns, so the caller must retry after it is granted.
     */
    public static void openPhoneIntent(Activity activity, String number) {
        boolean shouldAllow = true;
        try {
            // If the permission check itself throws, shouldAllow stays true and the call is
            // attempted.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                shouldAllow = false;

                ActivityCompat.requestPermissions(activity,
                        new String[]{"android.permission.CALL_PHONE"},
                        1);
            }
        } catch(Exception ex) {}
        // Devices with no telephony hardware get an alert naming the number instead of a call
        // intent.
        if (shouldAllow) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                // device do not have telephony service
                UniversalMethods.showAlert(activity, "You must use a phone in order to call " + number);
            } else {
                // device has telephony service
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                // The number is appended to "tel:" unencoded, so it should contain only dialable
                // characters.
                activity.startActivity(intent);
            }
        }
    }
    /**
     * Opens a chooser for sending an email to the given address with an empty subject and body.
     * startActivity is not guarded, so a failure throws to the caller.
     */
    public static void openEmailIntent(Activity activity, String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        //need this to prompts email client only
        emailIntent.setType("message/rfc822");

        activity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }
    /**
     * Opens a map app either at the coordinates labeled with the name, or with a search for the
     * encoded street address. Any exception is swallowed.
     */
    public static void openMapsIntent(Activity activity, String name, String latitude, String longitude, String address1, String city, String state, String zip) {
        try {
            // URLEncoder encodes spaces as "+". For example "1 Main St; Town, ST 12345" becomes
            // "1+Main+St%3B+Town%2C+ST+12345".
            String address = URLEncoder.encode(address1 + "; " + city + ", " + state + " " + zip, "UTF-8");
            String encodedName = URLEncoder.encode(name, "UTF-8");

            Intent i;
            i = new Intent(android.content.Intent.ACTION_VIEW);
            // Only null is checked here, so empty latitude or longitude strings still take the
            // coordinate form.
            if (latitude != null && longitude != null) {
                i.setData(Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + encodedName + ")"));
            } else {
                i.setData(Uri.parse("geo:0,0?q=" + address));
            }
            // The intent is started only if some installed app can handle geo URIs, so nothing
            // happens and no error is shown otherwise.
            if (i.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(i);
            }
        } catch (Exception ex){}
    }
    public static boolean isValidEmail(Context context, String email, Boolean showGeneralAlert) {
        boolean isValid = true;
        if (!(email.contains("@") && email.contains("."))) {
            isValid = false;
            if (showGeneralAlert) {
                UniversalMethods.showAlert(context, "You must enter in a valid email address.");
            }
        }

        return isValid;
    }
    /**
     * Decodes the file downsampled toward the target size and rotates it by its EXIF orientation.
     * Any exception, including division by zero when targetW or targetH is 0, returns null.
     */
    public static Bitmap getImageWithDimensionsFromFilePath(String imagePath, int targetW, int targetH) {
        Bitmap bm;
        Timber.d("GET PHOTO SIZED: %sx%s", targetW, targetH);
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight without allocating pixels.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);
            int photoW = bmOptions.outWidth;
            // The scale is computed by integer division. For example, a 4000x3000 photo for
            // 1000x1000 gives min(4, 3) = 3. The decoder rounds inSampleSize down to a power of
            // two, so 3 decodes at half size (2000x1500).
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            bm = BitmapFactory.decodeFile(imagePath, bmOptions);

            // Rotations of 90, 180 and 270 are applied with a matrix into a new bitmap. Flipped
            // and other EXIF orientations are left as decoded.
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix m = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                m.postRotate(270);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            }
        } catch (Exception ex) {
            bm = null;
        }
        return bm;
    }
    /**
     * Returns "" when the key is missing (get returns null) or the value cannot be read as a
     * string, such as a JSON null or an object.
     */
    public static String getJsonElementString(JsonObject object, String name) {
        String value;
        try {
            value = object.get(name).getAsString();
        } catch (Exception ex) {
            value = "";
        }
        return value;
    }
    /**
     * Returns 0 when the key is missing or the value cannot be read as an int, for example "abc".
     */
    public static int getJsonElementInt(JsonObject object, String name) {
        int value;
        try {
            value = object.get(name).getAsInt();
        } catch (Exception ex) {
            value = 0;
        }
        return value;
    }
    /**
     * Hides the soft keyboard using editText's window token, so editText must be attached to a
     * window.
     */
    public static void dismissKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Shows textView with text when text is non-empty; otherwise hides it with GONE so it takes no
     * space.
     */
    public static void setUpPageText(TextView textView, String text) {
        if (text != null && text.length() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when every entry is null or "", including for an empty array. Returns false as
     * soon as one non-empty entry is found.
     */
    public static Boolean areAllEmptyOrNull(String[] strings) {
        for (String string : strings) {
            if (string != null && string.length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes dashes, brackets and spaces, then rebuilds the number from the right: the last 10
     * digits get "(xxx) ", the last 7 get a dash, and any leading country part is separated by a
     * space. For example "15551234567" becomes "1 (555) 123-4567", "5551234567" becomes "(555)
     * 123-4567" and "1234567" becomes "123-4567". Other characters such as "+" or "." are kept.
     */
    public static String stringToPhoneNumberFormat(String number) {
        String result = number.replace("-", "").replace("(", "").replace(")", "").replace(" ", "");

        //add spaces
        if (result.length() > 10) {
            // For the 11-digit example, this gives "1 5551234567": the country part, a space, then
            // the last 10 digits.
            result = result.substring(0, result.length() - 10) + " " + result.substring(result.length() - 10, result.length());
        }

        //add bracket
        if (result.length() >= 10) {
            // Continuing the example: "1 (5551234567", then "1 (555) 1234567" once the closing
            // bracket goes in before the last 7 characters.
            result = result.substring(0, result.length() - 10) + "(" + result.substring(result.length() - 10, result.length());
            result = result.substring(0, result.length() - 7) + ") " + result.substring(result.length() - 7, result.length());
        }

        //add dashes
        if (result.length() >= 7) {
            // The final step puts a dash before the last 4 characters, giving "1 (555) 123-4567".
            result = result.substring(0, result.length() - 4) + "-" + result.substring(result.length() - 4, result.length());
        }

        return result;
    }
    /**
     * Multiplies by the display density and rounds to the nearest pixel. For example, 10 dp at
     * density 2.0 gives 20 px, and 3 dp at 1.5 gives (int) 5.0 = 5.
     */
    public static int dpToPixels(Context context, int dps) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dps * scale + 0.5f);
    }
    /**
     * Divides by densityDpi/160 and truncates. For example, 25 px at 320 dpi gives 12 dp.
     */
    public static int pixelsToDp(int px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px / (metrics.densityDpi / 160f));
    }
    /**
     * A null businessId yields just "menuPlaceHolder-".
     */
    public static String getMenuPlaceholderName(String businessId) {
        return "menuPlaceHolder-" + (businessId == null ? "" : businessId);
    }
    /**
     * Fixed marker value returned to callers; nothing else in this class reads it.
     */
    public static int getMenuPlaceholderInt() {
        return -2;
    }
    /**
     * Keeps the placeholder for a business in step with imageName. The preference key
     * placeholderName holds the name of the image downloaded to cacheDir/placeholderName.png, and
     * placeholderName-LOCAL-businessId holds a matching bundled asset name. Nothing happens for a
     * null context, an empty business id, or an imageName equal to the stored one, compared
     * case-insensitively.
     */
    public static void storePlaceholderImage(final Context context, final String imageName, final String placeholderName, String businessIdPre) {
        final String businessId = businessIdPre == null ? "" : businessIdPre;

        // Preferences here come from the fixed "MainFragmentActivity" file, which loadPlaceholder
        // also reads, rather than from getPreferences.
        if (context != null && businessId.length() > 0) {
            final SharedPreferences preferences = context.getSharedPreferences("MainFragmentActivity", Context.MODE_PRIVATE);
            String storedImageName = preferences.getString(placeholderName, "");

            // An empty imageName clears the state: the cached file and its key are removed if
            // present; otherwise only the bundled asset key is removed.
            if (imageName.length() == 0) {
                if (storedImageName != null && storedImageName.length() > 0) {
                    //remove the cached image
                    File file = new File(context.getCacheDir(), placeholderName + ".png");
                    file.delete();

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(placeholderName);
                    editor.commit();
                } else {
                    String storedAssetImageName = preferences.getString(placeholderName + "-LOCAL-" + businessId, "");
                    //now check if the business has stored the asset image name
                    if (storedAssetImageName != null && storedAssetImageName.length() > 0) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove(placeholderName + "-LOCAL-" + businessId);
                        editor.commit();
                    }
                }
            } else if (storedImageName == null || !storedImageName.equalsIgnoreCase(imageName)) {
                //know that the business does not have the image
                //first check if anything is stored in the local asset with the business name
                String storedAssetImageName = preferences.getString(placeholderName + "-LOCAL-" + businessId, "");

                // Any failure while listing assets or setting up the download is swallowed, and
                // the stored state is left unchanged.
                try {
                    List<String> assetsArray = Arrays.asList(context.getResources().getAssets().list(""));
                    // A bundled asset with the same name is recorded only if none is recorded yet,
                    // so loadPlaceholder can show it while the download runs.
                    if (storedAssetImageName == null || storedAssetImageName.length() == 0) {
                        //if it is not, then check if the new image name is found in the local
                        if (assetsArray.contains(imageName)) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(placeholderName + "-LOCAL-" + businessId, imageName);
                            editor.commit();
                        }
                    }
                    // The download always overwrites the same cache file for this placeholder
                    // name.
                    File file = new File(context.getCacheDir(), placeholderName + ".png");
                    final String path = file.getAbsolutePath();
                    int imageWidthHeight = getWidthHeightDimensionForPlaceholder(context);

                    // Requests a square image sized by screen density with the "fit" aspect type.
                    final String urlString = UniversalMethods.setupImageURL(imageName, imageWidthHeight, imageWidthHeight, "fit");

                    // The download runs on its own thread, so this method returns before the file
                    // is written; loadPlaceholder keeps showing the previous state until the
                    // thread commits.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            InputStream is = null;
                            OutputStream os = null;
                            try {
                                URL url;

                                // getImagesURL returns "" for http names, so this is either the
                                // absolute sized URL or the image server base plus the query
                                // string.
                                url = new URL(UniversalMethods.getImagesURL(urlString) + urlString);

                                is = url.openStream();
                                os = new FileOutputStream(path);

                                byte[] b = new byte[2048];
                                int length;

                                while ((length = is.read(b)) != -1) {
                                    os.write(b, 0, length);
                                }

                                // The new name is recorded only after the full stream has been
                                // copied, so a failed download leaves the earlier name and file
                                // key in place.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString(placeholderName, imageName);
                                //remove the local asset, its base has been overriden
                                editor.remove(placeholderName + "-LOCAL-" + businessId);
                                editor.commit();
                            } catch (Exception ex) {
                                Timber.d(ex, "MENU PLACE HOLDER: ERROR: ");
                            } finally {
                                try {
                                    if (is != null) is.close();
                                } catch (Exception e2) {
                                }
                                try {
                                    if (is != null) os.close();
                                } catch (Exception e2) {
                                }
                            }
                        }
                    });
                    thread.start();
                } catch (Exception ex) {
                }
            }
        }
    }
    /**
     * Returns the cached download when one is recorded, else the recorded bundled asset scaled to
     * the density size, else the app's default placeholder drawable. businessId must be the same
     * one used when storing.
     */
    public static Bitmap loadPlaceholder(final Context context, final String placeholderName, String businessId) {
        SharedPreferences preferences = context.getSharedPreferences("MainFragmentActivity", Context.MODE_PRIVATE);
        String storedImageName = preferences.getString(placeholderName, "");

        Bitmap returnBitmap;
        //do load placeholder
        if (storedImageName != null && storedImageName.length() > 0) {
            // decodeFile returns null for a missing or unreadable file, and that null is also what
            // this method returns.
            File file = new File(context.getCacheDir(), placeholderName + ".png");
            final String path = file.getAbsolutePath();
            returnBitmap = BitmapFactory.decodeFile(path);

            // A failed decode tries to forget the recorded name through removeString. That helper
            // needs an Activity and writes to that activity's own preferences; for any other
            // context the cast throws and is ignored.
            if (returnBitmap == null) {
                //remove the storedImageName
                try {
                    removeString((Activity)context, placeholderName);
                } catch (Exception ex) {}
            }
        } else {
            //now check if the business has stored the asset image name
            String storedAssetImageName = preferences.getString(placeholderName + "-LOCAL-" + businessId, "");
            // Bundled assets are decoded at the same square size that storePlaceholderImage
            // requests from the server.
            int imageWidthHeight = getWidthHeightDimensionForPlaceholder(context);
            if (storedAssetImageName != null && storedAssetImageName.length() > 0) {
                returnBitmap = ReusedImageView.createBitmapFromAsset(context, storedAssetImageName, imageWidthHeight, imageWidthHeight);
            } else {
                // Used when neither a downloaded nor a bundled placeholder is recorded.
                returnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_item_placeholder);
            }
        }

        return returnBitmap;
    }

    /**
     * Maps screen density to a square placeholder size in pixels: low 75, medium 100, high 150,
     * extra high 200. Every other density, including in-between values such as 213 and all higher
     * buckets, gets 300.
     */
    public static int getWidthHeightDimensionForPlaceholder(Context context) {
        //know the specs of the width and height based on dpi
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dpi = displayMetrics.densityDpi;
        int pxSize;
        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW:
                pxSize = 75;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                pxSize = 100;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                pxSize = 150;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                pxSize = 200;
                break;
            default:
                pxSize = 300;
                break;
        }

        return pxSize;
    }

    /**
     * Returns true when the package manager knows appPackage, and false when it throws
     * NameNotFoundException.
     */
    public static boolean isAppInstalled(Activity activity, String appPackage) {
        PackageManager packageManager = activity.getPackageManager();
        boolean app_installed = false;

        try {
            packageManager.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    /**
     * Scales the red, green and blue channels by factor with rounding and caps each at 255, while
     * alpha stays unchanged. For example, channels 128, 64, 32 with factor 0.5 become 64, 32, 16,
     * and with factor 2.5 they become 255, 160, 80.
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r,255),
                Math.min(g,255),
                Math.min(b,255));
    }

}
