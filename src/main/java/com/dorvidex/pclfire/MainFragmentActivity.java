/*
 * Hosts the app's single screen: it loads the business or conference-group data, builds the
 * sliding side menu and the bottom dock from that data's sections, and swaps fragments into the
 * fragment holder when a section is chosen. Business data comes first from an internal file, then
 * from a bundled asset. It is refreshed over the network through DatabaseConnector, whose reply
 * arrives in databaseResponse, is handled on a background task and is applied on the main thread.
 * The business field, the menu and dock lists and selectedMenuItem are shared by the menu adapter,
 * the dock builder and the section router, so the business must be loaded before any of them run.
 * The activity also handles permission results, camera and gallery results for a pending image or
 * video operator, push registration, rotating dock advertisements and the back and menu keys.
 */
package com.dorvidex.pclfire;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Advertisement;
import com.dorvidex.models.Business;
import com.dorvidex.models.BusinessGroup;
import com.dorvidex.models.Location;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;
import com.dorvidex.titleboxingspecific.TitleLoginFragment;
import com.dorvidex.titleboxingspecific.UploadFragment;
import com.dorvidex.titleboxingspecific.VideosFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class MainFragmentActivity extends FragmentActivity implements DatabaseConnector.NetworkOperator {
	public static HashMap<String,String> loadingMap = new HashMap<String,String>();
	/**
	 * Read once in onCreate and reset to false, so the splash dialog appears at most once each
	 * time the flag is set.
	 */
	static boolean showSplashScreen = false;
	protected Dialog SplashDialog;
	
	/**
	 * Queue of alert texts shown one after another by displayNotificationMessages; the head is
	 * removed only when its dialog is dismissed.
	 */
	public static ArrayList<String> notificationMessages;
	SharedPreferences prefs;
	/**
	 * Id of the highlighted section, compared case-insensitively against section ids and
	 * multi-section links in the side menu and dock; empty until setRightMenuSelected is called.
	 */
	String selectedMenuItem = "";
	/**
	 * Application context captured in onCreate; getAppContext returns null until the first
	 * activity has been created.
	 */
	private static Context context;
	View headerView;
	View footerView;
	View refreshView;
	/**
	 * Current business, read by the menu adapter, the dock, the section router and the header
	 * buttons; the load methods create it once and then update it in place.
	 */
	public Business business;
	public BusinessGroup businessGroup;
	ArrayList<Section> menuItems;
	ArrayList<Section> dockItems;
	/**
	 * Created by setUpRightMenu, which firstLoadBusiness and updateRightMenu call while it is
	 * still null.
	 */
	public SlidingMenu rightMenu;
	RightSideMenuListAdapter rightSideMenuListAdapter;
	/**
	 * One-shot listener told when the next business data request finishes; cleared after use and
	 * whenever a fragment is pushed.
	 */
	RefreshInterface refreshInterface;
	BackInterface backInterface;
	/**
	 * Advertisement now on screen, chosen by the updateAd loop and read by the advertisement click
	 * listener.
	 */
	Advertisement currentAdvertisement = null;
	/**
	 * Created by the first updateAd call; its being non-null is what stops later calls from
	 * starting a second rotation.
	 */
	Handler adHandler = null;

	GoogleCloudMessaging gcm;
	public String currentRegId = "";
	public static final String EXTRA_MESSAGE = "message";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    static final String TAG = "GCMDemo";
    AtomicInteger msgId = new AtomicInteger();
    
    /**
     * Pending requester of an image or video and the form field it belongs to; set by the dispatch
     * methods, read in onActivityResult and cleared afterwards.
     */
    UserImageOperator imageOperator;
    UserMovieOperator movieOperator;
    
    String imageName;
    String movieName;
    
    /**
     * Absolute paths of the files created for camera output; filled by createImageFile and
     * createVideoFile and reported back when the capture returns.
     */
    String imagePath;
    String moviePath;
    
    
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult.
     */
    int REQUEST_TAKE_PHOTO = 1;
    int REQUEST_PICK_PHOTO = 2;
    int REQUEST_TAKE_VIDEO = 3;
    
    /**
     * When set, receives an activity result that no photo or video branch claimed, and is cleared
     * after one use.
     */
    CallbackManager callbackManager = null;
    
    /**
     * Shows a full-screen dialog the user cannot dismiss; a timer removes it after 10000 ms unless
     * removeSplashScreen ran earlier.
     */
    protected void showSplashScreen() {
        SplashDialog = new Dialog(this, R.style.SplashScreen);
        SplashDialog.setContentView(R.layout.splash_screen);
        SplashDialog.setCancelable(false);
        SplashDialog.show();
        
        Timer t = new Timer(); 
        t.schedule(new TimerTask() {
          @Override
          public void run() {
            removeSplashScreen();
          }
        }, 10000);
    }
    
    /**
     * Nulling the dialog makes a repeated call, such as the timer firing after an earlier removal,
     * do nothing.
     */
    protected void removeSplashScreen() {
        if (SplashDialog != null) {
            SplashDialog.dismiss();
            SplashDialog = null;
        }
    }
    
	public static Context getAppContext() {
        return MainFragmentActivity.context;
    }
	
	/**
	 * setContentView must run before the top-bar fonts and firstLoadBusiness look up views, and
	 * the one-time cache purge runs before any stored business data is read.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	try {
	// Computes a Base64 SHA digest of each signing certificate of the named package and logs it; a
	// missing package or digest algorithm is ignored.
	PackageInfo info = this.getPackageManager().getPackageInfo("com.dorvidex.newgraphics", PackageManager.GET_SIGNATURES);
	for (Signature signature : info.signatures) {
	MessageDigest md = MessageDigest.getInstance("SHA");
	md.update(signature.toByteArray());
	String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
	Log.d("KeyHash:", keyHash);
	Timber.e("KEY HASH: %s", keyHash);
	}
	} catch (PackageManager.NameNotFoundException e) {

	} catch (NoSuchAlgorithmException e) {

	}
	
		// Plants a debug tree so that later Timber calls are written to the log.
		Timber.plant(new Timber.DebugTree()); 
		
		setContentView(R.layout.main_activity);
		
		
		// Stored statically so code without an activity reference can reach a context through
		// getAppContext.
		context = getApplicationContext();
		

		deleteInitialCachedData();
		
		if(MainFragmentActivity.showSplashScreen){
          showSplashScreen();
          MainFragmentActivity.showSplashScreen = false;
		}
		
		UniversalMethods.setCustomFontTrebuchet(this, (TextView)findViewById(R.id.topText),(TextView)findViewById(R.id.topRightButton),(TextView)findViewById(R.id.topLeftButton));
 
		firstLoadBusiness();
	}
	/**
	 * Runs once per version key: the flag is saved before the purge, so a crash part-way does not
	 * repeat it, and a new version string makes it run again. Deletion is attempted for each file
	 * in internal storage except those whose decoded cache key equals businessData, ignoring case.
	 */
	public void deleteInitialCachedData(){
		try{
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
	        String version = "1.3";
	        
	        String hasLaunchedString = preferences.getString("initialDelete"+version, "no");
	        
	        if(hasLaunchedString.equalsIgnoreCase("no")){
	          SharedPreferences.Editor editor = preferences.edit();
	          editor.putString("initialDelete"+version, "yes");
	          editor.commit();
	          
		        // A null listing throws inside the loop, and the outer catch ends the pass
		        // silently.
		        String[] fileNames = this.getFilesDir().list();
		        for (String strFile : fileNames){
		        	String checkString = strFile;
		            // File names may carry three trailing fields separated by '::', which are
		            // stripped to get the key. With four parts the first is kept; with more, all
		            // but the last three are rejoined, e.g. 'a::b::c::d::e' gives five parts, the
		            // loop keeps indices 0 and 1, and the key is 'a::b'.
		            String[] checkArray = checkString.split("::");
		            if(checkArray.length == 4){
		              checkString = checkArray[0];
		            }
		            else if(checkArray.length > 4){
		              String fullString = "";

		              for(int i = 0;i<checkArray.length - 3;i++){
		                if(fullString.equals("")){
		                  fullString = checkArray[i];
		                }
		                else{
		                  fullString = fullString+"::"+checkArray[i];
		                }
		              }

		              checkString = fullString;
		            }

		            // Keys of the form url=...&w=... are reduced to the text between those two
		            // markers, taking the shortest match.
		            if(checkString.startsWith("url=") && checkString.contains("&w=")){
		              Pattern MY_PATTERN = Pattern.compile(Pattern.quote("url=") + "(.*?)" + Pattern.quote("&w="));
		              Matcher m = MY_PATTERN.matcher(checkString);
		              if (m.find()) {
		                checkString = m.group(1);
		              }
		            }

		            try{
		              // A malformed encoding leaves the key unchanged.
		              checkString = URLDecoder.decode(checkString,"UTF-8");
		            }
		            catch(Exception ex){

		            }


		            String firstPostCheck = checkString;

		            Timber.d("POST CHECK: %s", firstPostCheck);

		            // proceed marks a file to keep; any file left unmarked is deleted.
		            boolean proceed = false;
		            
		            if("businessData".equalsIgnoreCase(firstPostCheck)){
		            	proceed = true;
		            }
		            
		            if(!proceed){
		            	File file = new File(this.getFilesDir(), strFile);
		            	
		            	// A failed delete is only logged, and the loop moves on to the next file.
		            	boolean deleted = file.delete();
		            			
		            	if(deleted){
		            		Timber.d("%s", strFile);
		            		Timber.d("SUCCESSFUL DELETE: "+strFile);
		            	}
		            	else{
		            		Timber.d("DELETE FAILED...");
		            	}
		                
		            	
		            }

		          
		        }
	        }
		}
		catch(Exception ex){
		}
	}
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		switch(requestCode){
		// Broadcasts a response whether or not location was granted, leaving the receiver to check
		// the permission itself.
		case 0:
			//Location required
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LocationPermissionResponse"));
			
			break;
		case 1:
			//Make Calls Request
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				UniversalMethods.showAlert(MainFragmentActivity.this, "Success! This application can now start phone calls. Please try again.");
		    } 
		    else {
		    	UniversalMethods.showAlert(MainFragmentActivity.this, "You need to allow the permission in order to make phone calls.");
			 }
			break;
		case 2:
			//Add To Contacts Request
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				UniversalMethods.showAlert(MainFragmentActivity.this, "Success! This application can now add to your contacts. Please try again.");
		    } 
		    else {
		    	UniversalMethods.showAlert(MainFragmentActivity.this, "You need to allow the permission in order to add to your contacts.");
			 }
			break;
		case 3:
			//Take Photos Request
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Code 3 comes from dispatchTakePictureIntent, which saved the field name and
				// operator before asking, so a grant retries the capture with them and a denial
				// drops them.
				dispatchTakePictureIntent(imageName,imageOperator);
		    } 
		    else {
		    	resetImageOperator();
			 }
			break;
		case 4:
			//Share Items Request
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				UniversalMethods.showAlert(MainFragmentActivity.this, "Success! You can now share images. Please try again.");
		    } 
		    else {
		    	UniversalMethods.showAlert(MainFragmentActivity.this, "You need to allow the permission in order to share images.");
			 }
			break;
		case 5:
			//Access Downloaded Documents Request
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				UniversalMethods.showAlert(MainFragmentActivity.this, "Success! You can access downloaded documents. Please try again.");
		    } 
		    else {
		    	UniversalMethods.showAlert(MainFragmentActivity.this, "You need to allow the permission in order to view downloaded documents.");
			 }
			break;
		}
	}
	
	/**
	 * Each resume asks for fresh business data subject to the refresh throttle in getBusiness,
	 * retries pending uploads, shows queued alerts, checks for a changed intro message and
	 * registers again for push messages.
	 */
	public void onResume(){
		super.onResume();
		this.getBusiness(true,false);
		UniversalMethods.uploadSurveys(this, false);
		
		UniversalMethods.uploadContactEmails(this);
		
		displayNotificationMessages();
		willShowUpdateIntroMessage();
		
		checkSendGCMToken();
		Timber.d("WE ARE RESUMING MAIN FRAGMENT");
	}
	
	@Override
	protected void onDestroy(){
		// The advertisement rotation reposts itself, so it is removed here to let this activity go.
		if(adHandler != null){
			adHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Shows the intro message once per distinct text: the URL-encoded text is compared with the
	 * value stored under a key tied to the business id, and saved before the alert is shown.
	 */
	public void willShowUpdateIntroMessage(){
		try{
			if(business != null){
				String introMessageDisplayedString = "IntroMessageDisplayed"+business.theId;
		      
				String storedIntro = UniversalMethods.getStoredStringForKey(this, introMessageDisplayedString);
				// A null intro message makes encode throw, which the catch swallows, so nothing is
				// shown.
				String businessIntro = URLEncoder.encode(business.androidIntroMessage, "UTF-8");
		    
				if((business.androidIntroMessage != null) && (business.androidIntroMessage.length() > 0) && (storedIntro != null) && !storedIntro.equalsIgnoreCase(businessIntro)){
		    	UniversalMethods.storeStringForKey(this, businessIntro, introMessageDisplayedString);
		    	UniversalMethods.showAlert(this, business.androidIntroMessage);
				}
			}
		}
		catch(Exception ex){
			
		}
	}
	/**
	 * Shows the first queued message; dismissing it removes that message and calls this again, so
	 * the queue drains one dialog at a time.
	 */
	public void displayNotificationMessages(){
		if((notificationMessages != null) && (notificationMessages.size() > 0)){
			String alertMessage = notificationMessages.get(0);
			
			UniversalMethods.showAlert(MainFragmentActivity.this, alertMessage, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					try{
						MainFragmentActivity.notificationMessages.remove(0);
						displayNotificationMessages();
					}
					catch(Exception ex){
						
					}
				}
			}, false);
		}
	}
	/**
	 * Chooses the data shown at start-up. In multi-conference mode a remembered business_id is
	 * kept only if it is in the group preview and has local data; otherwise it is forgotten and a
	 * placeholder business leads to the conference list. In other cases the stored file for
	 * DatabaseConnector.BusinessId is used, or the bundled asset when no stored file parses.
	 */
	public void firstLoadBusiness(){
		
		// The menu must exist before loadBusinessWithJsonObject updates it.
		if(rightMenu == null){
			setUpRightMenu();
		}
		
		if(DatabaseConnector.isMultiConference){
			loadBusinessGroup();
			if(DatabaseConnector.isMultiConference && (UniversalMethods.getStoredStringForKey(this, "business_id").length() > 0)){
				boolean foundConference = false;
				// The loop stops at the first id match; foundConference is set only if local data
				// also exists, so a matching id without data is removed.
				for(Business previewBusiness: businessGroup.previewBusinessesArray){
					if(previewBusiness.theId.equalsIgnoreCase(UniversalMethods.getStoredStringForKey(this, "business_id"))){
						if(Business.checkForLocalBusinessData(this, UniversalMethods.getStoredStringForKey(this, "business_id"))){
							DatabaseConnector.BusinessId = UniversalMethods.getStoredStringForKey(this, "business_id");
							foundConference = true;
						}
						break;
					}
				}
				
				if(foundConference == false){
					UniversalMethods.removeString(this, "business_id");
				}
			}
		}
		
		
		if(DatabaseConnector.isMultiConference && (UniversalMethods.getStoredStringForKey(this, "business_id").length() == 0)){
			// An empty JSON object gives a placeholder so the business field is non-null while the
			// conference list is shown.
			business = new Business();
			business.setPropertiesForJSON(this, new JsonObject());
			
			finishSettingUpApp();
		}
		else{
			JsonObject object = loadStoredBusinessData(DatabaseConnector.BusinessId);
			if(object != null){
				loadBusinessWithJsonObject(object,true);
			}
			else{
				// localLoad returns null on failure, in which case loadBusinessWithJsonObject
				// still finishes setup with an unfilled business.
				object = localLoad(DatabaseConnector.BusinessId);
				loadBusinessWithJsonObject(object,true);
			}
		}
	}
	/**
	 * Prefers the group preview saved in internal storage and falls back to the bundled asset.
	 */
	public void loadBusinessGroup(){
		JsonObject object = loadBusinessListPreviewData();
		if(object != null){
			businessGroup = new BusinessGroup(this, object);
		}
		else{
			localBusinessListPreviewDataLoad();
		}
	}
	
	/**
	 * Returns null when the file is missing, empty or does not parse as a JSON object; a read
	 * error stops reading and whatever was read so far is parsed.
	 */
	public JsonObject loadBusinessListPreviewData(){
		JsonObject object = null;
		FileInputStream fis = null;
		try {
			StringBuffer fileContent = new StringBuffer("");
			
			try{
				fis = openFileInput("businessListPreviewData"+DatabaseConnector.BusinessGroupId);
				InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
				
				int ch;
				
				try{
					// Reads one char at a time; the stream is closed in the finally block.
					while( (ch = reader.read()) != -1)
				  		fileContent.append((char)ch);
				  	
				}
				catch(IOException ex){
					
				}
			}
			catch(FileNotFoundException ex){
				
			}
			
			 // The file is read as UTF-8, the charset it was written in, so any text comes back
			 // unchanged.
			 if ((fileContent != null) && fileContent.length() != 0) {
				 
				 String data = fileContent.toString();
				 
				 JsonParser parser = new JsonParser();
				 object = parser.parse(data).getAsJsonObject();
			 }
		}
		catch (Exception e) {
		}
		finally {
		    try {if (fis != null) fis.close();}
		    catch (Exception e) {}
		}
		
		return object;
	}
	/**
	 * Reads the group preview bundled in assets; on any failure the BusinessGroup is still built,
	 * from a null object.
	 */
	public void localBusinessListPreviewDataLoad(){
		JsonObject businessGroupObject = null;
		InputStream is = null;
		BufferedReader br = null;
		boolean isGZip = false;
		JsonReader jsr = null;
		
		try {
			is = getAssets().open("businessListPreviewData"+DatabaseConnector.BusinessGroupId+".txt");
		    
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		    
				try {
					jsr = new JsonReader(br);
				}
				catch (Exception e) {
				}
			
			JsonParser parser = new JsonParser();
			businessGroupObject = parser.parse(jsr).getAsJsonObject();
		}
		catch (Exception e) {
			Timber.d(e,"LOCAL LOAD ERROR");
		}
		finally {
		    try {if (is != null) is.close();}
		    catch (IOException e) {}
		    
		    try {if (br != null) br.close();}
		    catch (IOException e) {}
		    
		    try {if (isGZip) jsr.close();}
		    catch (IOException e) {}
		}
		
		businessGroup = new BusinessGroup(this, businessGroupObject);
	}
	
	/**
	 * Both refresh-overlay toggles swallow any exception, so they do nothing when the view is
	 * missing.
	 */
	public void showRefreshingView(){
		try{
			findViewById(R.id.refreshingView).setVisibility(View.VISIBLE);
		}
		catch(Exception ex){}
	}
	public void hideRefreshingView(){
		try{
			findViewById(R.id.refreshingView).setVisibility(View.GONE);
		}
		catch(Exception ex){}
	}
	/**
	 * When getBusiness declines (throttled, offline, or no conference chosen) the overlay is
	 * hidden, the listener dropped and false returned; on true the listener is called later from
	 * databaseResponse.
	 */
	public Boolean refreshBusinessWithInterface(RefreshInterface theInterface, boolean overrideRefresh){
		this.refreshInterface = theInterface;
		this.showRefreshingView();

		Boolean toReturn = true;

		if(getBusiness(true,overrideRefresh) == false){
			this.hideRefreshingView();
			refreshInterface = null;
            toReturn = false;
		}

		return toReturn;
	}
	
	/**
	 * Invisible rather than gone, so the top bar keeps the button's space.
	 */
	public void showHideBackButton(Boolean show){
		if(show){
			findViewById(R.id.topBackButton).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.topBackButton).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A business with hideSideMenu keeps the button hidden whatever show says, and TOUCHMODE_NONE
	 * also stops the menu opening by a swipe. Needs business and rightMenu to be set.
	 */
	public void showHideTopMenuButton(Boolean show){
		if(show && !business.hideSideMenu){
			findViewById(R.id.topRightMenuButton).setVisibility(View.VISIBLE);
			rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
		else{
			findViewById(R.id.topRightMenuButton).setVisibility(View.INVISIBLE);
			rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}
	/**
	 * A titled left button takes the back button's place; an empty or null title hides it and
	 * drops its click listener.
	 */
	public void showLeftButton(String title){
		TextView leftButton = (TextView)findViewById(R.id.topLeftButton);
		
		if((title != null) && (title.length() > 0)){
			showHideBackButton(false);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(title);
		}
		else{
			leftButton.setVisibility(View.INVISIBLE);
			leftButton.setText("");
			leftButton.setOnClickListener(null);
		}
	}
	
	public void hideProgressBar(){
		findViewById(R.id.topProgressBar).setVisibility(View.GONE);
	}
	/**
	 * A titled right button replaces the menu button; an empty or null title restores the menu
	 * button through showHideTopMenuButton(true).
	 */
	public void showRightButton(String title){
		TextView rightButton = (TextView)findViewById(R.id.topRightButton);
		
		if((title != null) && (title.length() > 0)){
			showHideTopMenuButton(false);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(title);
		}
		else{
			showHideTopMenuButton(true);
			rightButton.findViewById(R.id.topRightButton).setVisibility(View.INVISIBLE);
			rightButton.setText("");
			rightButton.setOnClickListener(null);
		}
	}
	
	/**
	 * Starts a network request for the current business and returns true only when one was
	 * started; the reply arrives in databaseResponse. In multi-conference mode with no chosen
	 * business nothing is requested. Unless overrideRefresh is set, a positive refresh period
	 * throttles requests against the last refresh time, stored in seconds.
	 */
	public Boolean getBusiness(boolean showAlert, boolean overrideRefresh){
		boolean getBusiness = true;
		
		if(DatabaseConnector.isMultiConference && (UniversalMethods.getStoredStringForKey(this, "business_id").length() == 0)){
			getBusiness = false;
		}
		
		if(getBusiness){
			try{
				// Make sure the app doesn't refresh too soon
				if(!overrideRefresh && (UniversalMethods.getRefreshPeriod() > 0)){
					String lastRefreshString = UniversalMethods.getStoredStringForKey(this, "LastBusinessDataRefresh:"+DatabaseConnector.BusinessId);
					
					if(lastRefreshString.length() > 0){
						long lastRefresh = Long.parseLong(lastRefreshString);
						long currentTime = System.currentTimeMillis()/1000;
						
						Timber.w("REFRESH COMPARE: "+lastRefresh+" AND "+UniversalMethods.getRefreshPeriod()+" AND "+currentTime+" AND DIF "+(currentTime-lastRefresh));
						
						// Example: last refresh 1000, now 1200, period 300: the gap of 200 is
						// below 300, so failure is broadcast and no request is made. An unparsable
						// stored time falls into the catch and the request goes ahead.
						if((currentTime - lastRefresh) < UniversalMethods.getRefreshPeriod()){
							LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BusinessDataRefreshFailure"));
							
							Timber.w("DONT REFRESH: "+DatabaseConnector.BusinessId);
							
							return false;
						}
						
					}
				}
			}
			catch(Exception ex){
				
			}
			
			Timber.w("DO REFRESH: "+DatabaseConnector.BusinessId);
			
			if(UniversalMethods.isConnectedToInternet(this, showAlert)){
				DatabaseConnector dbConnec = new DatabaseConnector(DatabaseConnector.getBusiness,this,this);
				dbConnec.execute();
				return true;
			}
			else{
				// When offline, listeners get the failure broadcast and false is returned.
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BusinessDataRefreshFailure"));
			}
		}

		return false;
	}
	
	/**
	 * Reads the business JSON that databaseResponse saved under businessData plus the id; null
	 * when missing, empty or unparsable.
	 */
	public JsonObject loadStoredBusinessData(String BusinessId){
		JsonObject object = null;
		FileInputStream fis = null;
		try {
			StringBuffer fileContent = new StringBuffer("");
			
			try{
				fis = openFileInput("businessData"+BusinessId);
				InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
				
				int ch;
				
				try{
					while( (ch = reader.read()) != -1)
				  		fileContent.append((char)ch);
				  	
				}
				catch(IOException ex){
					
				}
			}
			catch(FileNotFoundException ex){
				
			}
			
			 if ((fileContent != null) && fileContent.length() != 0) {
				 
				 String data = fileContent.toString();
				 
				 JsonParser parser = new JsonParser();
				 object = parser.parse(data).getAsJsonObject();
				 
			 }
		}
		catch (Exception e) {
		}
		finally {
		    try {if (fis != null) fis.close();}
		    catch (Exception e) {}
		}
		
		return object;
	}
	
	/**
	 * Bundled asset fallback for a business id; returns null and logs when the asset is missing or
	 * does not parse.
	 */
	public JsonObject localLoad(String BusinessId){
		JsonObject business = null;
		InputStream is = null;
		BufferedReader br = null;
		boolean isGZip = false;
		JsonReader jsr = null;
		
		try {
			is = getAssets().open("businessData"+BusinessId+".txt");
		    
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		    
				try {
					jsr = new JsonReader(br);
				}
				catch (Exception e) {
				}
			
			JsonParser parser = new JsonParser();
			business = parser.parse(jsr).getAsJsonObject();
		}
		catch (Exception e) {
			Timber.d(e,"LOCAL LOAD ERROR");
		}
		finally {
		    try {if (is != null) is.close();}
		    catch (IOException e) {}
		    
		    try {if (br != null) br.close();}
		    catch (IOException e) {}
		    
		    try {if (isGZip) jsr.close();}
		    catch (IOException e) {}
		}
		
		Timber.d("LOADING 3");
		return business;
	}
	
	/**
	 * Creates the Business once and then updates it in place. The update and the UI work are
	 * posted to the main thread, which reads the business, because databaseResponse calls this
	 * from a background task.
	 */
	public void loadBusinessWithJsonObject(final JsonObject object, final boolean finishSettingUpApp){
		// Creating the object here, before the posted update runs, gives callers a non-null
		// business at once.
		if(business == null){
			business = new Business();
		}
		
		if(object != null){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					business.setBusinessDataWithJSON(MainFragmentActivity.this, object);
					
					findViewById(R.id.topMenu).setBackgroundColor(business.secondaryColor);
					
					// In multi-conference mode the menu and dock are left to other callers, such
					// as finishSettingUpApp and setRightMenuSelected.
					if(!DatabaseConnector.isMultiConference){
						findViewById(R.id.topMenu).setBackgroundColor(business.secondaryColor);
						
						updateRightMenu();
						setUpDockScrollView();
					}
					
					if(finishSettingUpApp)
						finishSettingUpApp();
				}
			});
		}
		else{
			// With no data only setup is finished, also on the main thread because it commits a
			// fragment transaction.
			if(finishSettingUpApp){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						finishSettingUpApp();
					}
				});
			}
		}
	}

	/**
	 * Adds the first fragment to the holder without a back stack entry: the conference list in
	 * multi-conference mode without a chosen business, otherwise the home section (template 3).
	 * Then it may push a default section on top.
	 */
	public void finishSettingUpApp(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		boolean pushToDefaultSection = true;
		if(DatabaseConnector.isMultiConference){
			// A chosen conference rebuilds the side menu before its home fragment is added.
			if(UniversalMethods.getStoredStringForKey(this, "business_id").length() > 0){
				
				updateRightMenu();
				
				if(business == null){
					pushToDefaultSection = false;
					
					Fragment fragment = ConferencesFragment.newInstance(null, false);
					fragmentTransaction.add(R.id.fragmentHolder, fragment);
					fragmentTransaction.commit();
				}
				else{
					Section firstSection = findSectionFromTemplate("3");
					Fragment fragment = HomeFragment.newInstance(firstSection, false);
					fragmentTransaction.add(R.id.fragmentHolder, fragment);
					fragmentTransaction.commit();
				}
			}
			else{
				pushToDefaultSection = false;
				
				Fragment fragment = ConferencesFragment.newInstance(null, false);
				fragmentTransaction.add(R.id.fragmentHolder, fragment);
				fragmentTransaction.commit();
			}
		}
		else{
			Section firstSection = findSectionFromTemplate("3");
			
			Fragment fragment = HomeFragment.newInstance(firstSection, false);
			fragmentTransaction.add(R.id.fragmentHolder, fragment);
			fragmentTransaction.commit();	
		}
		
		// Settings (template 26) wins the first time it is found, and the pushedToSettings flag
		// then stops it winning again; otherwise the section whose id equals defaultSectionId is
		// taken, the last one if several match. A negative defaultSectionId turns this off.
		if(pushToDefaultSection && (business.defaultSectionId >= 0)){
			Section defaultSection = null;
			
			for(Section checkSection: business.sectionArray){
				if(checkSection.template_id.equalsIgnoreCase("26") && !UniversalMethods.getStoredBoolForKey(this, "pushedToSettings")){
					UniversalMethods.storeBoolForKey(this, true, "pushedToSettings");
					
					defaultSection = checkSection;
					break;
				}
				else if(checkSection.theId.equalsIgnoreCase(""+business.defaultSectionId)){
					defaultSection = checkSection;
				}
			}
			
			if(defaultSection != null){
				// Home is not pushed again because it was just added.
				if(!defaultSection.template_id.equalsIgnoreCase("3")){
					pushToSectionFragment(defaultSection);
				}
			}
		}
	}
	
	/**
	 * Registers for push messages whenever Play Services is usable; onResume calls this each time.
	 */
	public void checkSendGCMToken(){
		Timber.d("DEVICE TOKEN REGISTRATION: WE ARE CHECK SENDING GCM TOKEN");
		// Check device for Play Services APK.
        if (checkPlayServices()) {
        	Timber.d("DEVICE TOKEN REGISTRATION: GOT GOOGLE PLAY SERVICES");
        	
            gcm = GoogleCloudMessaging.getInstance(this);
            registerInBackground();
        } else {
            Timber.d("DEVICE TOKEN REGISTRATION: No valid Google Play Services APK found.");
        }
	}
	
	@TargetApi(21)
	public void setUpRightMenu(){
		// Right-side sliding menu over the content; the dock is ignored so drags on it do not open
		// the menu.
		rightMenu = new SlidingMenu(this);
		rightMenu.addIgnoredView(findViewById(R.id.dock));
		rightMenu.setMode(SlidingMenu.RIGHT);
		rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	
		// The behind offset leaves the menu as wide as the slider_home_off drawable: for a 1080 px
		// screen and a 200 px drawable it is 880, giving a 200 px panel. The Lollipop branch only
		// passes the theme to getDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			rightMenu.setBehindOffset(UniversalMethods.getScreenWidth()-(getResources().getDrawable(R.drawable.slider_home_off, getTheme()).getIntrinsicWidth()));
		    rightMenu.setAboveOffset(getResources().getDrawable(R.drawable.slider_home_off, getTheme()).getIntrinsicWidth());
		} else {
		    rightMenu.setBehindOffset(UniversalMethods.getScreenWidth()-(getResources().getDrawable(R.drawable.slider_home_off).getIntrinsicWidth()));
		    rightMenu.setAboveOffset(getResources().getDrawable(R.drawable.slider_home_off).getIntrinsicWidth());
		}
		
		rightMenu.setFadeDegree(0.35f);
		rightMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		rightMenu.setMenu(R.layout.right_menu);
		
		ListView rightListView = (ListView)rightMenu.findViewById(R.id.rightSideListView);
		
		// Header and footer come from the same layout; each shows one of its two version labels,
		// and updateRightMenu later shows the powered-by holder in just one of them.
		headerView = View.inflate(this, R.layout.sidemenu_header, null);
		headerView.findViewById(R.id.versionTextView1).setVisibility(View.VISIBLE);
		headerView.findViewById(R.id.versionTextView2).setVisibility(View.GONE);
		
		footerView = View.inflate(this, R.layout.sidemenu_header, null);
		footerView.findViewById(R.id.versionTextView1).setVisibility(View.GONE);
		footerView.findViewById(R.id.versionTextView2).setVisibility(View.VISIBLE);
		
		try{
		PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		
		TextView testView1 = (TextView)this.headerView.findViewById(R.id.versionTextView1);
		TextView testView2 = (TextView)this.footerView.findViewById(R.id.versionTextView2);
		testView1.setText(info.versionName);
		testView2.setText(info.versionName);
		
		// Half-transparent white, alpha 127 of 255.
		testView1.setTextColor(Color.argb(127, 255, 255, 255));
		testView2.setTextColor(Color.argb(127, 255, 255, 255));
		}
		catch(Exception ex){
			
		}
		
		// The about buttons in header and footer open the about fragment as a new root and close
		// the menu if it is open.
		View ootbButton1 = headerView.findViewById(R.id.aboutOOTBButton);
		View anchor5Button1 = headerView.findViewById(R.id.aboutAnchor5Button);
		ootbButton1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				UniversalMethods.pushToFragment(MainFragmentActivity.this, AboutAnchor5Fragment.newInstance(null, false));
				if(rightMenu.isMenuShowing())
					rightMenu.toggle();
			}
		});
		anchor5Button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(business.useNonCobrandedGraphics){
					UniversalMethods.pushToFragment(MainFragmentActivity.this, AboutAnchor5Fragment.newInstance(null, false));
				}
				else{
					UniversalMethods.pushToFragment(MainFragmentActivity.this, AboutAnchor5Fragment.newInstance(null, false));
				}
				if(rightMenu.isMenuShowing())
					rightMenu.toggle();
			}
		});
		
		View ootbButton2 = footerView.findViewById(R.id.aboutOOTBButton);
		View anchor5Button2 = footerView.findViewById(R.id.aboutAnchor5Button);
		ootbButton2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				UniversalMethods.pushToFragment(MainFragmentActivity.this, AboutAnchor5Fragment.newInstance(null, false));
				if(rightMenu.isMenuShowing())
					rightMenu.toggle();
			}
		});
		anchor5Button2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(business.useNonCobrandedGraphics){
					UniversalMethods.pushToFragment(MainFragmentActivity.this, AboutAnchor5Fragment.newInstance(null, false));
				}
				else{
					UniversalMethods.pushToFragment(MainFragmentActivity.this, AboutAnchor5Fragment.newInstance(null, false));
				}
				if(rightMenu.isMenuShowing())
					rightMenu.toggle();
			}
		});
		
		// Header and footer are added before setAdapter, which older ListView versions require.
		rightListView.addHeaderView(headerView);
		rightListView.addFooterView(footerView);
		rightSideMenuListAdapter = new RightSideMenuListAdapter();
		rightListView.setAdapter(rightSideMenuListAdapter);
		
	}
	
	/**
	 * In multi-conference mode with no chosen business there is no menu to build.
	 */
	public void updateRightMenu(){
		if(!DatabaseConnector.isMultiConference || (UniversalMethods.getStoredStringForKey(this, "business_id").length() > 0)){
			updateRightMenu(business);
		}
	}
	
	/**
	 * Rebuilds menuItems from the business sections and refreshes the list. A section is listed
	 * when showsOnSide is yes and it passes the login rule: with a stored loginID and loginVisible
	 * set, any such section; otherwise only public ones, and template 16 is left out when a
	 * loginID exists without loginVisible.
	 */
	public void updateRightMenu(Business business){
		if(rightMenu == null){
			setUpRightMenu();
		}
		
		if(rightMenu != null){
			ReusedImageView logoutView1 = (ReusedImageView)headerView.findViewById(R.id.loginCoverImageView);
	        ReusedImageView logoutView2 = (ReusedImageView)footerView.findViewById(R.id.loginCoverImageView);
	        
	        ReusedImageView poweredView = (ReusedImageView)findViewById(R.id.poweredByOOTBImageView);
	        
	        if(business.useNonCobrandedGraphics){
	          if(business.useOurEventAppGraphics){
	        	  logoutView1.setImageResource(R.drawable.anchor5_sidebar);
	        	  logoutView2.setImageResource(R.drawable.anchor5_sidebar);
	          }
	          else{
	        	  logoutView1.setImageResource(R.drawable.anchor5_sidebar);
	        	  logoutView2.setImageResource(R.drawable.anchor5_sidebar);
	          }
	        }
	        else{
	          if(business.useOurEventAppGraphics){
	        	  logoutView1.setImageResource(R.drawable.anchor5_sidebar);
	        	  logoutView2.setImageResource(R.drawable.anchor5_sidebar);
	          }
	          else{
	        	  logoutView1.setImageResource(R.drawable.anchor5_sidebar);
	        	  logoutView2.setImageResource(R.drawable.anchor5_sidebar);
	          }
	        }
			
			// The powered-by image inside the menu follows the business flag.
			if(business.hideDockPoweredByOOTB){
				rightMenu.findViewById(R.id.poweredByOOTBImageView).setVisibility(View.GONE);
			}
			else{
				rightMenu.findViewById(R.id.poweredByOOTBImageView).setVisibility(View.VISIBLE);
			}
			
			rightMenu.setBackgroundColor(business.sidebarColor);
			menuItems = new ArrayList<Section>();
			
			for(Section checkShowSection: business.sectionArray){
				if(checkShowSection.showsOnSide.equals("yes") && ((UniversalMethods.getStoredStringForKey(this, "loginID") == null) || (UniversalMethods.getStoredStringForKey(this, "loginID").length() <= 0) || UniversalMethods.getStoredBoolForKey(this, "loginVisible") || !checkShowSection.template_id.equalsIgnoreCase("16"))){
					if((UniversalMethods.getStoredStringForKey(this, "loginID") != null) && (UniversalMethods.getStoredStringForKey(this, "loginID").length() > 0) && UniversalMethods.getStoredBoolForKey(this, "loginVisible")){
						menuItems.add(checkShowSection);
						continue;
					}
					else{
						if(checkShowSection.privacy.equals("public")){
							menuItems.add(checkShowSection);
							continue;
						}
					}
				}
			}
			
			// Sorted ascending by sidePosition; Collections.sort is stable, so equal positions
			// keep section order.
			Collections.sort(menuItems, new Comparator<Section>() {
				@Override
				public int compare(Section item1, Section item2) {
					return item1.sidePosition - item2.sidePosition;
				}
			});
			
			// bottom puts the powered-by holder in the footer; any other value puts it in the
			// header.
			if(business.poweredByLocation.equalsIgnoreCase("bottom")){
				footerView.findViewById(R.id.sideMenuViewHolder).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.sideMenuViewHolder).setVisibility(View.GONE);
			}
			else{
				footerView.findViewById(R.id.sideMenuViewHolder).setVisibility(View.GONE);
				headerView.findViewById(R.id.sideMenuViewHolder).setVisibility(View.VISIBLE);
			}
			
			rightSideMenuListAdapter.notifyDataSetChanged();
		}
	}
	
	public void topRightMenuButtonPressed(View v){
		rightMenu.toggle();
	}
	
	public void topBackButtonPressed(View v){
		UniversalMethods.popBackStack(this);
	}
	
	/**
	 * Highlights a section in both the side menu and the dock; the dock is rebuilt in full.
	 */
	public void setRightMenuSelected(String selected){
		selectedMenuItem = selected;
		rightSideMenuListAdapter.notifyDataSetChanged();
		setUpDockScrollView();
	}
	
	public void pushToSectionFragment(Section selectedSection){
		pushToSectionFragment(selectedSection,null);
	}
	
	/**
	 * Opens a section by its template id. Category templates (5, 6, 8, 12, 17, 18, 19) get one
	 * child fragment per category inside a ScrollingCategoryFragment; templates 11 and 28 open a
	 * browser and return; unknown templates fall back to a home fragment. condition goes to
	 * pushToFragment, where keepStack keeps the back stack.
	 */
	public void pushToSectionFragment(Section selectedSection, String condition){
		CustomFragment fragment = null;
		
		// A business without a section of the asked template has nothing to open.
		if(selectedSection == null){
			return;
		}
		
		String template_id = selectedSection.template_id;
		
		//Home
        if(template_id.equals("3")){
        	fragment = HomeFragment.newInstance(selectedSection,false);
        }
        else if(template_id.equals("4")){
        	fragment = NewsFragment.newInstance(selectedSection, false);
        }
        else if(template_id.equals("5")){
        	ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();
        	
        	for(SectionCategory currCategory: selectedSection.getCategoryArray(this)){
            	fragmentList.add(PhotosFragment.newInstance(selectedSection,true,currCategory)); 
        	}

        	ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(selectedSection,false,selectedSection.name,null,new ArrayList<CustomFragment>(fragmentList));
        	fragment = scrollFragment;
        }
        else if(template_id.equals("6")){
        	ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();
        	
        	for(SectionCategory currCategory: selectedSection.getCategoryArray(this)){
        		fragmentList.add(EventsFragment.newInstance(selectedSection,true,currCategory,null,null)); 
        	}

        	ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(selectedSection,false,selectedSection.name,null,new ArrayList<CustomFragment>(fragmentList));
        	fragment = scrollFragment;
        }
        else if(template_id.equals("7")){
        	fragment = SurveysFragment.newInstance(selectedSection, false,null);
        }
        else if(template_id.equals("8")){
        	ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();
        	
        	for(SectionCategory currCategory: selectedSection.getCategoryArray(this)){
        		fragmentList.add(ServicesFragment.newInstance(selectedSection,true,currCategory)); 
        	}

        	ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(selectedSection,false,selectedSection.name,null,new ArrayList<CustomFragment>(fragmentList));
        	fragment = scrollFragment;
        }
        else if(template_id.equals("9")){
        	fragment = LocationsFragment.newInstance(selectedSection, false);
        }
        else if(template_id.equals("10")){
        	fragment = ConnectFragment.newInstance(selectedSection, false);
        }
        else if(template_id.equals("11")){
        	// The section website wins; an empty or null one falls back to the business website.
        	if((selectedSection.website != null) && (selectedSection.website.length() > 0)){
        		UniversalMethods.openBrowser(this, selectedSection.website);	
        	}
        	else{
        		UniversalMethods.openBrowser(this, business.website);
        	}
        	
        	return;
        }
        else if(template_id.equals("12")){
        	ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();
        	
        	for(SectionCategory currCategory: selectedSection.getCategoryArray(this)){
        		fragmentList.add(PeopleFragment.newInstance(selectedSection,true,currCategory,null)); 
        	}
        	
        	ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(selectedSection,false,selectedSection.name,null,new ArrayList<CustomFragment>(fragmentList));
        	fragment = scrollFragment;
        }
        else if(template_id.equals("13")){
        	fragment = VideosFragment.newInstance(selectedSection, false,null,false,null);
        }
        else if(template_id.equals("14")){
        	fragment = UploadFragment.newInstance(selectedSection, false);
        }
        else if(template_id.equals("15")){
        	fragment = VideosFragment.newInstance(selectedSection, false,null,true,null);
        }
        else if(template_id.equals("17")){
        	ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();
        	
        	for(SectionCategory currCategory: selectedSection.getCategoryArray(this)){
        		fragmentList.add(DocumentsFragment.newInstance(selectedSection,true,currCategory,null,null,null,null)); 
        	}

        	ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(selectedSection,false,selectedSection.name,null,new ArrayList<CustomFragment>(fragmentList));
        	fragment = scrollFragment;
        }
        else if(template_id.equals("18")){
        	ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();
	       	
        	for(SectionCategory currCategory: selectedSection.getCategoryArray(this)){
        		fragmentList.add(MenusFragment.newInstance(selectedSection,true,currCategory,null)); 
        	}
	
	       	ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(selectedSection,false,selectedSection.name,null,new ArrayList<CustomFragment>(fragmentList));
	       	fragment = scrollFragment;
        }
        else if(template_id.equals("19")){
        	ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();
	       	
        	for(SectionCategory currCategory: selectedSection.getCategoryArray(this)){
        		fragmentList.add(OffersFragment.newInstance(selectedSection,true,currCategory)); 
        	}
	
	       	ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(selectedSection,false,selectedSection.name,null,new ArrayList<CustomFragment>(fragmentList));
	       	fragment = scrollFragment;
        }
        else if(template_id.equals("16")){
        	// A logged-in, visible user sees their profile when their id is among the business
        	// people; an id not found is cleared and the login screen is shown.
        	if((UniversalMethods.getStoredStringForKey(this, "loginID") != null) && (UniversalMethods.getStoredStringForKey(this, "loginID").length() > 0) && UniversalMethods.getStoredBoolForKey(this, "loginVisible")){
	        		People passPerson = null;
	        		for(People person: business.peopleArray){
	        			if(person.theId.equals(UniversalMethods.getStoredStringForKey(this, "loginID"))){
	        				passPerson = person;
	        				break;
	        			}
	        		}
	        		
	        		if(passPerson == null){
	        			UniversalMethods.removeString(this, "loginVisible");
	        			UniversalMethods.removeString(this, "loginID");
	        			
	        			fragment = LoginFragment.newInstance(selectedSection,false,null);
	        		}
	        		else{
	        			fragment = PeopleProfile.pushToPeopleProfile(this, business, selectedSection, passPerson);
	        		}
        	}
        	else{
        		fragment = LoginFragment.newInstance(selectedSection,false,null);
        	}
        }
        else if(template_id.equals("21")){
        	fragment = TestimonialsFragment.newInstance(selectedSection, false);
        }
        else if(template_id.equals("22")){
        	fragment = PunchCardsFragment.newInstance(selectedSection, false);
        }
        else if(template_id.equals("23")){
        	// Finder does the same clearing as pushToFragment, then pushes through
        	// UniversalMethods.pushToFragment and skips the common tail.
        	fragment = FinderFragment.newInstance(selectedSection, false);
        	fragment.currentSection = selectedSection;
        	refreshInterface = null;
    		findViewById(R.id.refreshingView).setVisibility(View.GONE);
    		backInterface = null;
    		displayNotificationMessages();
    		
    		if(rightMenu.isMenuShowing())
    			rightMenu.toggle();
    		
    		UniversalMethods.pushToFragment(this, fragment);
    		
    		return;
        }
        else if(template_id.equals("24")){
        	fragment = MultiSectionListFragment.newInstance(selectedSection, false);
        }
        else if(template_id.equals("25")){
        	fragment = LikesDislikesFragment.newInstance(selectedSection, false);
        }
        else if(template_id.equals("26")){
        	fragment = SettingsFragment.newInstance(selectedSection, false);
        }
        else if(template_id.equals("28")){
        	String websiteString = "https://app-widgets.example/widgetsPlain.php?section="+selectedSection.theId+"&business_id="+business.theId;
        	UniversalMethods.openBrowser(this,websiteString);
        	
        	return;
        }
        else if(template_id.equals("logout")){
    			UniversalMethods.removeString(this, "loginVisible");
        		UniversalMethods.removeString(this, "loginID");
			
        		if(DatabaseConnector.isMultiConference){
        			UniversalMethods.removeString(this, "business_id");
        			
        			pushToFragment(ConferencesFragment.newInstance(null, false));
        			return;
        		}
        		else{
        			fragment = HomeFragment.newInstance(selectedSection,false);
        			
        			// In single-business mode a default section found by id is opened through a
        			// recursive call after the menu and dock are rebuilt for the logged-out state;
        			// otherwise the first home-template section is used, and if none exists the
        			// home fragment keeps the logout section.
        			if(business.defaultSectionId >= 0){
						Section defaultSection = null;
						
						for(Section checkSection: business.sectionArray){
							if(checkSection.theId.equalsIgnoreCase(""+business.defaultSectionId)){
								defaultSection = checkSection;
								break;
							}
						}
						
						if(defaultSection != null){
							selectedSection = defaultSection;
							
							updateRightMenu();
			        		setUpDockScrollView();
			        		
							pushToSectionFragment(defaultSection);
							return;
						}
        			}
        			
        			for(Section checkSection: business.sectionArray){
        				if(checkSection.template_id.equals("3")){
        					selectedSection = checkSection;
        					fragment = HomeFragment.newInstance(selectedSection,false);
        					break;
        				}
        			}
        		}
        		
        		updateRightMenu();
        		setUpDockScrollView();
        }
        else{
        	fragment = HomeFragment.newInstance(selectedSection,false);
        }
        																												

        fragment.currentSection = selectedSection;
        
        pushToFragment(fragment, condition);
	}
	
	/**
	 * Returns the first section with that template id, or null; the pushTo helpers below rely on
	 * pushToSectionFragment returning early on null.
	 */
	public Section findSectionFromTemplate(String template_id){
		Section toReturn = null;
		
		for(Section checkSection: business.sectionArray){
			if(checkSection.template_id.equals(template_id)){
				toReturn = checkSection;
				break;
			}
		}
		
		return toReturn;
	}
	
	public void pushToHomeFragment(){
		Section firstSection = findSectionFromTemplate("3");
		pushToSectionFragment(firstSection);
	}
	public void pushToPhotosFragment(){
		Section photosSection = findSectionFromTemplate("5");
		pushToSectionFragment(photosSection);
	}
	public void pushToNewsFragment(){
		Section newsSection = findSectionFromTemplate("4");
		pushToSectionFragment(newsSection);
	}
	public void pushToEventsFragment(){
		Section eventSection = findSectionFromTemplate("6");
		pushToSectionFragment(eventSection);
	}
	public void pushToSurveysFragment(){
		Section surveysSection = findSectionFromTemplate("7");
		pushToSectionFragment(surveysSection);
	}
	public void pushToServicesFragment(){
		Section servicesSection = findSectionFromTemplate("8");
		pushToSectionFragment(servicesSection);
	}
	public void pushToLocationsFragment(){
		Section connectSection = findSectionFromTemplate("9");
		pushToSectionFragment(connectSection);
	}
	public void pushToConnectFragment(){
		Section connectSection = findSectionFromTemplate("10");
		pushToSectionFragment(connectSection);
	}
	public void pushToPeopleFragment(){
		Section peopleSection = findSectionFromTemplate("12");
		pushToSectionFragment(peopleSection);
	}
	public void pushToVideoFragment(){
		Section videoSection = findSectionFromTemplate("13");
		pushToSectionFragment(videoSection);
	}
	public void pushToUploadFragment(){
		Section uploadSection = findSectionFromTemplate("14");
		pushToSectionFragment(uploadSection);
	}
	public void pushToFavoriteFragment(){
		Section favoriteSection = findSectionFromTemplate("15");
		pushToSectionFragment(favoriteSection);
	}
	public void pushToProfileFragment(){
		Section profileSection = findSectionFromTemplate("16");
		pushToSectionFragment(profileSection);
	}
	
	public void pushToFragment(Fragment fragment){
		pushToFragment(fragment, null);
	}
	
	/**
	 * Pushing clears the per-fragment listeners, hides the refresh overlay, shows queued alerts
	 * and closes the menu. With keepStack the transaction joins the back stack; otherwise the
	 * whole back stack is popped first, so the new fragment becomes the root.
	 */
	public void pushToFragment(Fragment fragment, String condition){
		refreshInterface = null;
		findViewById(R.id.refreshingView).setVisibility(View.GONE);
		backInterface = null;
		displayNotificationMessages();
		

		if(rightMenu.isMenuShowing())
			rightMenu.toggle();
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	
	    if ((condition != null) && condition.equalsIgnoreCase("keepStack")) {
	        ft.addToBackStack(null);
	    }
	    else{
	        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    }
	    
	    ft.replace(R.id.fragmentHolder, fragment);
	    ft.commit();
	}
	
	/**
	 * Called by DatabaseConnector with the request name and raw reply. For getBusiness the work
	 * moves to a background task because it parses and writes a file; other replies only hide the
	 * overlay.
	 */
	public void databaseResponse(String method, final String response){
		if(method.equalsIgnoreCase(DatabaseConnector.getBusiness)){
			AsyncTask.execute(new Runnable(){
				public void run() {
					FileOutputStream fos = null;
					
					try {
						JsonParser parser = new JsonParser();
						JsonObject object = parser.parse(response).getAsJsonObject();
						
						// The id comes from the first element of the business array; a reply
						// without it throws and is reported as a failure.
						String businessId = object.get("business").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
						
						// The raw reply is saved as businessData plus the id, which
						// loadStoredBusinessData reads at the next start.
						fos = openFileOutput("businessData"+businessId, Context.MODE_PRIVATE);
						fos.write(response.getBytes());
						fos.flush();
						
						// Refresh time in seconds, matching the throttle check in getBusiness.
						String currentTime = ""+System.currentTimeMillis()/1000;
						
						UniversalMethods.storeStringForKey(MainFragmentActivity.this, currentTime, "LastBusinessDataRefresh:"+businessId);
						
						// The shown business is updated only when the reply is for it: the
						// configured id in single-business mode, or the id of the loaded business.
						if(((!DatabaseConnector.isMultiConference && DatabaseConnector.BusinessId.equalsIgnoreCase(businessId))) || ((business != null) && (business.theId != null) && business.theId.equalsIgnoreCase(businessId))){
							loadBusinessWithJsonObject(object,false);
						}
						
						Intent intent = new Intent("BusinessDataRefreshSuccess");
						intent.putExtra("businessId", businessId);
						
						LocalBroadcastManager.getInstance(MainFragmentActivity.this).sendBroadcast(intent);
					}
					catch(Exception ex){
						LocalBroadcastManager.getInstance(MainFragmentActivity.this).sendBroadcast(new Intent("BusinessDataRefreshFailure"));
						
						Timber.d(ex,"FAIL SAVE 1");
					}
					finally {
						try{
							if(fos != null)
								fos.close();
						}
						catch(Exception ex){}
					}
					
					// Runs after success or failure, so a waiting refresh listener is called once
					// either way.
					MainFragmentActivity.this.runOnUiThread(new Runnable(){
						public void run() {
							if(refreshInterface != null){
								refreshInterface.businessFinishedRefreshing();
								refreshInterface = null;
							}
							
							findViewById(R.id.refreshingView).setVisibility(View.GONE);
						}
					});
				}
			});
		}
		else{
			findViewById(R.id.refreshingView).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Logs out a user whose person entry is marked inactive and replaces the whole back stack with
	 * the login screen for template 16.
	 */
	public void checkIfCurrentUserIsActive(){
		if((UniversalMethods.getStoredStringForKey(this, "loginID") != null) && (UniversalMethods.getStoredStringForKey(this, "loginID").length() > 0)){
			for(People checkPerson: business.peopleArray){
				if(checkPerson.theId.equals(UniversalMethods.getStoredStringForKey(this, "loginID")) && checkPerson.isActive.equals("no")){
					UniversalMethods.removeString(this, "loginID");
					UniversalMethods.showAlert(this, "Your account has been deactivated so you have been logged out.");
					
					if(rightMenu.isMenuShowing())
						rightMenu.toggle();
					
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					ft.replace(R.id.fragmentHolder, TitleLoginFragment.newInstance(findSectionFromTemplate("16"), false));
				    ft.commit();
				}
			}
		}
	}
	
	public void setUpDockScrollView(){
		// As with the side menu, nothing is built in multi-conference mode before a business is
		// chosen.
		if(!DatabaseConnector.isMultiConference || (UniversalMethods.getStoredStringForKey(this, "business_id").length() > 0)){
			setUpDockScrollView(business);
		}
	}
	/**
	 * Rebuilds the dock from scratch on each call. Sections are chosen by the same login rule as
	 * the side menu, using showsOnDock, and sorted by dockPosition.
	 */
	public void setUpDockScrollView(Business business){
		if(business != null){
			findViewById(R.id.dock).setBackgroundColor(business.primaryColor);
			
			LinearLayout dockScrollView = (LinearLayout)findViewById(R.id.dockItemHolder);
			dockScrollView.removeAllViews();
			
			dockItems = new ArrayList<Section>();
			
			for(Section checkShowSection: business.sectionArray){
				if(checkShowSection.showsOnDock.equals("yes") && ((UniversalMethods.getStoredStringForKey(this, "loginID") == null) || (UniversalMethods.getStoredStringForKey(this, "loginID").length() <= 0) || UniversalMethods.getStoredBoolForKey(this, "loginVisible") || !checkShowSection.template_id.equalsIgnoreCase("16"))){
					if((UniversalMethods.getStoredStringForKey(this, "loginID") != null) && (UniversalMethods.getStoredStringForKey(this, "loginID").length() > 0) && UniversalMethods.getStoredBoolForKey(this, "loginVisible")){
						dockItems.add(checkShowSection);
						continue;
					}
					else{
						if(checkShowSection.privacy.equals("public")){
							dockItems.add(checkShowSection);
							continue;
						}
					}
				}
			}
			
			Collections.sort(dockItems, new Comparator<Section>() {
				@Override
				public int compare(Section item1, Section item2) {
					return item1.dockPosition - item2.dockPosition;
				}
			});
			
			// i advances only after the regular item, so the back button is added just before the
			// item at logoutDockPosition. Example: with position 2 it sits between the second and
			// third items; a position at or beyond the item count adds no back button.
			for(int i = 0;i<dockItems.size();){
				View dockIcon = null;
				TextView titleTextView = null;
				ReusedImageView dockImage = null;
				
				if((business.logoutDockPosition == i) && DatabaseConnector.isMultiConference){
					if(business != null){
						if(business.businessGroupShowBackButtonInDock){
							dockIcon = View.inflate(this, R.layout.dock_item, null);
							titleTextView = (TextView)dockIcon.findViewById(R.id.titleTextView);
							
							UniversalMethods.setCustomFontAvenir(this, titleTextView);
							
							// Empty text or image falls back to Logout and the local logout icon.
							if(business.businessGroupBackButtonDockText.length() > 0){
								titleTextView.setText(business.businessGroupBackButtonDockText);
							}
							else{
								titleTextView.setText("Logout");
							}
							
							dockImage = (ReusedImageView)dockIcon.findViewById(R.id.dockImageView);
							
							if(business.businessGroupBackButtonImage.length() > 0){
								dockImage.setImageWithName(business.businessGroupBackButtonImage);
							}
							else{
								dockImage.setLocalImage(R.drawable.logout_icon);
							}
							
							titleTextView.setTextColor(Color.argb(127, 255, 255, 255));
							UniversalMethods.setAlpha(dockImage, 127);
							
							// Tapping routes a synthetic logout section through
							// pushToSectionFragment.
							dockIcon.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									Section correctSection = new Section();
									correctSection.showIcon = "no";
									correctSection.template_id = "logout";
									correctSection.theId = "logout";
									
									pushToSectionFragment(correctSection);
								}
							});
							
							dockScrollView.addView(dockIcon);
						}
					}
				}
				final Section currSection = dockItems.get(i);
				
				dockIcon = View.inflate(this, R.layout.dock_item, null);
				titleTextView = (TextView)dockIcon.findViewById(R.id.titleTextView);
				
				UniversalMethods.setCustomFontAvenir(this, titleTextView);
				
				
					
				titleTextView.setText(currSection.name);
				
				dockImage = (ReusedImageView)dockIcon.findViewById(R.id.dockImageView);
				
				// showIcon yes uses the business dock icon instead of the section's own image.
				if(currSection.showIcon.equalsIgnoreCase("yes")){
					dockImage.setImageWithName(business.dockIcon, -1, false);
				}
				else{
					dockImage.setImageWithName(currSection.imagePack.dockImage, -1, false);
				}
				
				//Check if this dock item is selected
				boolean isSelected = false;
				if(currSection.theId.equalsIgnoreCase(selectedMenuItem)){
					isSelected = true;
				}
				else{
					// A template 24 section counts as selected when any of its linked section ids
					// is the selected one.
					if(currSection.template_id.equalsIgnoreCase("24")){
						if(currSection.multiSectionLinks != null){
							for(String multiSection_id: currSection.multiSectionLinks){
								if(multiSection_id.equalsIgnoreCase(selectedMenuItem)){
									isSelected = true;
									break;
								}
							}
						}
					}
				}
				// Selected items are opaque; others are at half alpha.
				if(isSelected){
					UniversalMethods.setAlpha(dockImage, 255);
					titleTextView.setTextColor(Color.argb(255, 255, 255, 255));
				}
				else{
					titleTextView.setTextColor(Color.argb(127, 255, 255, 255));
					UniversalMethods.setAlpha(dockImage, 127);
				}
				
				dockIcon.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						pushToSectionFragment(currSection);
					}
				});
				
				dockScrollView.addView(dockIcon);
				
				i++;
			}
			
			
			
			RelativeLayout advertisementHolder = (RelativeLayout)findViewById(R.id.advertisementHolder);
			
			// The ad strip keeps a 60:375 ratio to the screen width: 1080 px gives 1080*60/375 =
			// 172 after integer division.
			if((business.advertisements != null) && (business.advertisements.size() > 0)){
				advertisementHolder.setVisibility(View.VISIBLE);

				int screenWidth = UniversalMethods.getScreenWidth();
				Log.d("LOG", "DOCK SHOULD SCREEN WIDTH: "+screenWidth);
				int adHeight = (screenWidth * 60) / 375;
				Log.d("LOG", "DOCK SHOULD AD HEIGHT: "+adHeight);
				Log.d("LOG", "DOCK SHOULD PIXEL TO DP: "+UniversalMethods.pixelsToDp(adHeight, this));
				
				advertisementHolder.getLayoutParams().height = adHeight;
				advertisementHolder.requestLayout();
				
				advertisementHolder.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						try{
					        // A location ad opens the location with that id inside the last
					        // section whose id matches the location's section; a url ad opens its
					        // data in a browser. Errors are ignored.
					        if(currentAdvertisement != null){
					        	if((currentAdvertisement.type != null) && currentAdvertisement.type.equalsIgnoreCase("location")){
					        		//location type advertisement
					        		
					        		Location goToLocation = null;
					        		for(Location location: MainFragmentActivity.this.business.locations){
					        			if(location.theId.equalsIgnoreCase(currentAdvertisement.location_id)){
					        				goToLocation = location;
					        				break;
					        			}
					        		}
					        		
					        		if(goToLocation != null){
					        			Section currentSection = null;
					        			
					        			for(Section section: MainFragmentActivity.this.business.sectionArray){
					        				if(goToLocation.section_id.equalsIgnoreCase(section.theId)){
					        					currentSection = section;
					        				}
					        			}
					        			
					        			LocationsFragment.openLocation(MainFragmentActivity.this, MainFragmentActivity.this.business, goToLocation, currentSection, true);
					        		}
					        	}
					        	else if((currentAdvertisement.type != null) && currentAdvertisement.type.equalsIgnoreCase("url")){
					        		UniversalMethods.openBrowser(MainFragmentActivity.this, currentAdvertisement.data);
					        	}
					        }
						}
						catch(Exception ex){
							
						}
					}
				});
				
				// Starts the rotation; later calls do nothing once the handler exists.
				updateAd();
			}
			else{
				advertisementHolder.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Rotates ads: each pass shows the first ad not yet displayed, marks it, and waits its
	 * displayTime in seconds, or 15000 ms when that is not positive. Once all have been shown, the
	 * flags are reset and the next pass runs at once without changing the image. Example with ads
	 * A and B: A, B, reset, A, B.
	 */
	public void updateAd(){
		Log.d("LOG", "UPDATE AD");
		
		if(adHandler == null){
			// The handler posts to the thread that created it.
			adHandler = new Handler();
			adHandler.postDelayed(new Runnable(){
				public void run() {
					Log.d("LOG", "RUN AD");
					
					int delay = 15000;
					
					try{
						currentAdvertisement = null;
						
						for(int i = 0;i<business.advertisements.size();i++){
							Advertisement ad = business.advertisements.get(i);
							
							if(ad.displayed == false){
								Log.d("LOG", "FOUND AD"+ad.theId);
								currentAdvertisement = ad;
								ad.displayed = true;
								break;
							}
						}
						
						if((business.advertisements.size() > 0) && (currentAdvertisement == null)){
							Log.d("LOG", "RESETTING ADS");
							
							for(int i = 0;i<business.advertisements.size();i++){
								business.advertisements.get(i).displayed = false;
							}
							
							delay = 0;
						}
						else if(currentAdvertisement != null){
							Log.d("LOG", "DISPLAY AD: "+currentAdvertisement.theId);
							
							if(currentAdvertisement.displayTime > 0){
								// displayTime is in seconds: 8 becomes 8000 ms.
								delay = currentAdvertisement.displayTime * 1000;
							}
							
							((ReusedImageView)findViewById(R.id.advertisementImageView)).setImageWithName(currentAdvertisement.image);
						}
					}
					catch(Exception ex){
						Log.d("LOG", "AD ERROR: "+ex);
					}
					
					Log.d("LOG", "POSTING: "+delay);
					// Reposts itself, so after the first call the ad rotation runs until onDestroy
					// removes it; adHandler stays non-null, which is what keeps later updateAd
					// calls from starting a second loop.
					adHandler.postDelayed(this, delay);
				}
			}, 0);
		}
	}
	/**
	 * Backs the side menu list with menuItems plus an optional last row that logs out or returns
	 * to the conference list.
	 */
	public class RightSideMenuListAdapter extends BaseAdapter{
		public int getCount() {
			int returnCount = 0;
			if(menuItems == null){
				returnCount = 0;
			}
			else{
				// The extra row appears when a loginID is stored or in multi-conference mode.
				if(((UniversalMethods.getStoredStringForKey(MainFragmentActivity.this, "loginID") != null) && (UniversalMethods.getStoredStringForKey(MainFragmentActivity.this, "loginID").length() > 0)) || DatabaseConnector.isMultiConference){
					returnCount = menuItems.size() + 1;
				}
				else{
					returnCount = menuItems.size();
				}
			}
			
			return returnCount;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			
			// The font is set only when a row is inflated; recycled rows keep it.
			if (rowView == null) {
				rowView = View.inflate(MainFragmentActivity.this, R.layout.sidemenu_item, null);
				TextView titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);
				UniversalMethods.setCustomFontTrebuchet(MainFragmentActivity.this, titleTextView,false);
		    }
			
			Section currSection = null;
			
			ReusedImageView homeImageView = (ReusedImageView)rowView.findViewById(R.id.homeImageView);
			// The row after the last section is the synthetic logout row; its title is the group
			// back button text, Conferences when that is empty, or Logout for a single business.
			if(position == menuItems.size()){
				Section correctSection = new Section();
				if(DatabaseConnector.isMultiConference){
					correctSection.name = "";
					try{
						correctSection.name = business.businessGroupBackButtonText;
					}
					catch(Exception ex){
						
					}
					
					if((correctSection.name == null) || (correctSection.name.length() == 0)){
						correctSection.name = "Conferences";
					}
				}
				else{
					correctSection.name = "Logout";
				}
				correctSection.showIcon = "no";
				correctSection.template_id = "logout";
				correctSection.theId = "logout";
				if(DatabaseConnector.isMultiConference && (business != null) && (business.businessGroupBackButtonImage.length() > 0)){
					homeImageView.setImageWithName(business.businessGroupBackButtonImage);
				}
				else{
					homeImageView.setLocalImage(R.drawable.logout_icon);
				}
				
				currSection = correctSection;
			}
			else{
				currSection = menuItems.get(position);
			}
			
	        TextView titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);
	        ReusedImageView backgroundImageView = (ReusedImageView)rowView.findViewById(R.id.backgroundImageView);
	        
	        String title = currSection.name;
			String showIcon = currSection.showIcon;
	        String section_id = currSection.theId;
	        
	        titleTextView.setText(title);
			
	        boolean isSelected = false;
			if(section_id.equalsIgnoreCase(selectedMenuItem)){
				isSelected = true;
			}
			else{
				if(currSection.template_id.equalsIgnoreCase("24")){
					if(currSection.multiSectionLinks != null){
						for(String multiSection_id: currSection.multiSectionLinks){
							if(multiSection_id.equalsIgnoreCase(selectedMenuItem)){
								isSelected = true;
								break;
							}
						}
					}
				}
			}
			if(isSelected){
				titleTextView.setTextColor(Color.argb(255, 255, 255, 255));
				backgroundImageView.setBackgroundResource(R.drawable.slider_home_on);
			}
			else{
				titleTextView.setTextColor(Color.argb(127, 255, 255, 255));
				backgroundImageView.setBackgroundResource(R.drawable.slider_home_off);
			}
			
			homeImageView.setVisibility(View.VISIBLE);
			if(showIcon.equalsIgnoreCase("yes")){
				homeImageView.setImageWithName(business.dockIcon, -1, false);
			}
			else{
				if(currSection.imagePack != null){
					homeImageView.setImageWithName(currSection.imagePack.dockImage, -1, false);
				}
			}
			
			//Make menu item icon alpha
			if(isSelected){
				UniversalMethods.setAlpha(homeImageView, 255);
			}
			else{
				UniversalMethods.setAlpha(homeImageView, 127);
			}
			
			// Rows route through pushToSectionFragment, so the synthetic row triggers the logout
			// branch there.
			final Section clickedSection = currSection;
			rowView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					pushToSectionFragment(clickedSection);
				}
			});
			
			return rowView;
		}	
	}

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                // A device that cannot get Play Services has this activity finished; a recoverable
                // one gets the dialog, and false is returned either way.
                finish();
            }
            return false;
        }
        return true;
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     */
    private void registerInBackground() {
    	// register blocks on the network, so it runs on a new thread; a failure is only logged and
    	// currentRegId keeps its earlier value.
    	Timber.d("DEVICE TOKEN REGISTRATION: TRY REGISTER IN BACKGROUND");
    	
    	Runnable runnable = new Runnable(){
    		public void run(){
    	    	try {
    	        	if (gcm == null) {
    	               gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
    	            }
    	        	
    	        	Timber.d("DEVICE TOKEN REGISTRATION: IN REGISTER IN BACKGROUND");
    	        	
    	        	currentRegId = gcm.register(SENDER_ID);
    	        	
    	        	Timber.d("DEVICE TOKEN REGISTRATION: GOT CURRENT REG ID");
    	        	
    	        	sendRegistrationIdToBackend(currentRegId);
    	        }
    	        catch (IOException ex) {
    	            Timber.d("DEVICE TOKEN REGISTRATION: REG ID ERROR: ",ex);
    	        }
    		}
    	};
    	
    	Thread thread = new Thread(runnable);
    	thread.start();
    }

    /**
     * Uploads the registration ID to the backend.
     *
     * @param regId The new registration ID for the device.
     */
    private void sendRegistrationIdToBackend(String regId) {
    	UniversalMethods.uploadDeviceToken(MainFragmentActivity.this, regId);
    }
    
    /**
    * Get the user to select a photo
    */
  	public void dispatchSelectPictureIntent(String fieldName,UserImageOperator operator) {
  		// The field name and operator are kept until onActivityResult, which hands them the chosen
  		// image path and then clears them.
  		imageName = fieldName;
  		imageOperator = operator;
  		
  		Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_PHOTO);
  	}
  	
  	/**
     * Take a photo
     */
  	public void dispatchTakePictureIntent(String fieldName,UserImageOperator operator) {
  		// Without the camera permission it asks with request code 3 and stops;
  		// onRequestPermissionsResult calls this again on grant, using the fields saved below.
  		boolean doProceed = true;
  		
  		try{
	  		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
	      		doProceed = false;
	      		
	      		ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA},
						3);
	      	}
  		}
  		catch(Exception ex){}
  		
  		imageName = fieldName;
  		imageOperator = operator;
  		
  		if(doProceed){
  			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	
			// Ensure that there's a camera activity to handle the intent
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			    // Create the File where the photo should go
			    File photoFile = null;
			    try {
			        // createImageFile also stores imagePath, which onActivityResult reports
			        // because a capture written to EXTRA_OUTPUT returns no image data.
			        photoFile = createImageFile();
			    } catch (IOException ex) {
			        // Error occurred while creating the File
			    	
			    }
			    // Continue only if the File was successfully created
			    if (photoFile != null) {
			        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			        
			        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			    }
			    else{
			    	// A missing camera app or a failed file creation clears the pending request so
			    	// no stale operator is called.
			    	resetImageOperator();
			    }
			}
			else{
				resetImageOperator();
			}
  		}
  	}
  	
  	/**
     * Take a video
     */
	public void dispatchTakeVideoIntent(String fieldName, UserMovieOperator operator) {
  		movieName = fieldName;
  		movieOperator = operator;
  		
  		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
  		
  		if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
  	        // Create the File where the video should go
  	        File videoFile = null;
  	        try {
  	        	videoFile = createVideoFile();
  	        } catch (IOException ex) {
  	            // Error occurred while creating the File
  	        }
  	        // Continue only if the File was successfully created
  	        if (videoFile != null) {
  	        	// Recording is capped at 15 seconds.
  	        	takeVideoIntent.putExtra(android.provider.MediaStore.EXTRA_DURATION_LIMIT, 15);//Max movie length in seconds
  	        	takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
  	        	
  	        	startActivityForResult(takeVideoIntent, REQUEST_TAKE_VIDEO);
  	        }
  	        else{
		    	resetVideoOperator();
		    }
  	    }
  		else{
  			resetVideoOperator();
  		}
	}
	
    /**
     * Handle response when possible images or videos are taken or selected
     */
  	@SuppressLint("InlinedApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// Only RESULT_OK with one of the three request codes is treated as a media result;
  		// anything else, including a cancelled capture, goes to callbackManager if set. Both
  		// pending operators are cleared at the end, so each dispatch is answered at most once.
  		boolean responseIdentified = false;
  		Timber.d("RESULT");
  		if (resultCode == RESULT_OK) {
  			Timber.d("OK");
  			if (requestCode == REQUEST_TAKE_PHOTO) {
  				responseIdentified = true;
				if(imageOperator != null){
					imageOperator.userImageResponse(imageName, imagePath);
				}
  			}
  			else if(requestCode == REQUEST_TAKE_VIDEO){
  				responseIdentified = true;
				if(movieOperator != null){
					movieOperator.userMovieResponse(movieName, moviePath);
				}
  			}
  			else if (requestCode == REQUEST_PICK_PHOTO) {
  				responseIdentified = true;
  				Timber.d("PICK PHOTO");
  				if(imageOperator != null){
  					// The picker's content Uri is turned into a file path by getPath, which can be
  					// null.
  					Uri selectedImageUri = data.getData();
  					
  				    imageOperator.userImageResponse(imageName, getPath(selectedImageUri));
  				}
  			}
  		}
  		
  		if(!responseIdentified){
  			if(callbackManager != null){
				callbackManager.onActivityResult(requestCode, resultCode, data);
				
				callbackManager = null;
			}
  		}
  		
  		resetImageOperator();
  		resetVideoOperator();
  	}
	  
	  /**
	   * Looks up the file path for a content Uri through the media DATA column; when the resolver
	   * gives no cursor the Uri's own path is used, and a null Uri gives null.
	   */
	  public String getPath(Uri uri) {
		  String toReturn = null;
		  
		  if(uri != null){
		      String[] projection = {MediaStore.Images.Media.DATA};
		      Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		      if(cursor!=null){
		          int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		          // Reads only the first row; without a row or a data column no path is known.
		          if(column_index >= 0 && cursor.moveToFirst()){
		              toReturn = cursor.getString(column_index);
		          }
		          cursor.close();
		      }
		      else{
		          toReturn = uri.getPath();
		      }
		  }
	      
	      return toReturn;
	  }
	  
	  /**
	   * Clearing also drops imagePath, so it must run only after the response has been delivered.
	   */
	  public void resetImageOperator(){
	    	imageOperator = null;
			imageName = null;
			imagePath = null;
	  }
	  public void resetVideoOperator(){
	    	movieOperator = null;
			movieName = null;
			moviePath = null;
	  }
	  
	  /**
	   * Creates an empty JPEG in the public pictures directory, named from a timestamp prefix plus
	   * the unique part createTempFile adds, and records its path in imagePath as a side effect.
	   */
	  public File createImageFile() throws IOException {
		    // Create an image file name
		    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		    String imageFileName = "JPEG_" + timeStamp + "_";
		    File storageDir = Environment.getExternalStoragePublicDirectory(
		            Environment.DIRECTORY_PICTURES);
		    File image = File.createTempFile(
		        imageFileName,  /* prefix */
		        ".jpg",         /* suffix */
		        storageDir      /* directory */
		    );
	
		    imagePath = image.getAbsolutePath();
		    
		    return image;
	  }
	  
	  /**
	   * Like createImageFile, for an MP4 in the public movies directory, recording moviePath.
	   */
	  @SuppressLint("InlinedApi")
	  public File createVideoFile() throws IOException {
		    // Create a video file name
		    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		    String movieFileName = "MP4_" + timeStamp + "_";
		    File storageDir = Environment.getExternalStoragePublicDirectory(
		            Environment.DIRECTORY_MOVIES);
		    File movie = File.createTempFile(
		        movieFileName,  /* prefix */
		        ".mp4",         /* suffix */
		        storageDir      /* directory */
		    );
	
		    moviePath = movie.getAbsolutePath();
		    
		    return movie;
	  }

    /**
     * Implemented by fragments that want the back key; returning true lets the default back
     * handling run.
     */
    static interface BackInterface {
    	public Boolean backButtonPressed();
    }
    /**
     * Called once on the main thread after the next business data reply, whether it succeeded or
     * failed.
     */
    public static interface RefreshInterface {
    	public void businessFinishedRefreshing();
    }
    /**
     * Receives the form field name and the file path of the chosen or captured image; the path can
     * be null when it could not be resolved.
     */
    public static interface UserImageOperator {
		public void userImageResponse(String fieldName, String response);
	}
    /**
     * Receives the form field name and the recorded video's path taken from moviePath.
     */
    public static interface UserMovieOperator {
		public void userMovieResponse(String fieldName, String response);
	}
    
    /**
     * Back asks the fragment in the holder: true runs the inherited handling, false returns
     * without it so the fragment alone decides. A missing fragment or one that is not a
     * BackInterface throws, and the catch falls back to the inherited handling. Menu toggles the
     * side menu only when its top button is visible and is consumed either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        boolean toReturn = false;
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	try{
	        	BackInterface currFrag = (BackInterface)getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
	        	
	        	if(currFrag.backButtonPressed()){
	        		toReturn = super.onKeyDown(keyCode, event);
	        	}
	        	else{
	        		toReturn = false;
	        	}
        	}
        	catch(Exception ex){
        		Timber.d("CATCH FAIL");
        		toReturn =  super.onKeyDown(keyCode, event);
        	}
        	
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
        	View menuButton = findViewById(R.id.topRightMenuButton);
    		if(menuButton.getVisibility() == View.VISIBLE){
    			rightMenu.toggle();
    		}
            
            toReturn = true;
        } else {
        	toReturn = super.onKeyDown(keyCode, event);
        }
        
        return toReturn;

    }
}
