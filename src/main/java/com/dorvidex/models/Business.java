/*
 * Holds one business's branding, contact data and content lists, built from Gson JSON and
 * serializable as one object graph. setBusinessDataWithJSON is the entry point: it copies scalar
 * settings from the first element of the "business" array through setPropertiesForJSON, rebuilds
 * each content list from its own top-level array, stamps custom classification images onto menu
 * items, and then prunes the activity's cache directory with deleteUnusedImages. That cleanup
 * relies on usedDataArray, which the load fills just before it, and in multi-conference mode on
 * the activity's businessGroup. Parsing also writes shared static state in UniversalMethods
 * (refresh period, images URL), and the static DatabaseConnector flags choose which cleanup and
 * lookup paths run.
 */
package com.dorvidex.models;

import android.app.Activity;
import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.pclfire.MainFragmentActivity;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * All state is held in public mutable fields. setBusinessDataWithJSON replaces each list field
 * with a freshly built list rather than appending, so callers holding an old list reference keep
 * the previous content.
 */
@SuppressWarnings("hiding")
public class Business implements Serializable {

	/**
	 * Fixed serialization id; changing it makes previously serialized Business instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3244508518683580732L;
	
	/**
	 * Used to name the stored menu placeholder image and compared case-insensitively with
	 * DatabaseConnector.BusinessId during cache cleanup to tell whether this object is the current
	 * business.
	 */
	public String theId;
	public String name, logo;
	public String facebook, flickr, googleplus, instagram, linkedin, pinterest, tumblur, twitter, vimeo, youtube, yelp;
	/**
	 * Color fields hold packed ARGB ints as returned by Color.parseColor, not the original hex
	 * strings.
	 */
	public int primaryColor;
	public int secondaryColor;
	public int sidebarColor;
	public int dividerColor;
	public String conferencePhoto, conferencePhotoSmall;
	public String splashScreen, podcasts, tripadvisor, conferenceDescription, urbanspoon, website;
	public ArrayList<People> peopleArray;
	public ArrayList<Offer> offerArray;
	public ArrayList<MenuItem> menuItemArray;
	public ArrayList<NewsItem> newsItems;
	public ArrayList<EventItem> eventItems;
	public ArrayList<TwitterItem> twitterItems;
	public ArrayList<FacebookItem> facebookItems;
	public ArrayList<Service> services;
	public ArrayList<Location> locations;
	public ArrayList<Testimonial> testimonialArray;
	public ArrayList<Video> videoArray;
	public ArrayList<VideoSection> videoSectionArray;
	public ArrayList<Favorite> favoriteArray;
	public ArrayList<PhotoItem> photoItems;
	public ArrayList<SurveyItem> surveyItems;
	public String videoName, uploadName, favoriteName, profileName;
	public String contactEmail, contactPhone, contactAddress1, contactAddress2, contactCity, contactState, contactZip, contactMessageInstructions;
	public ArrayList<Section> sectionArray;
	public ArrayList<Document> documentArray;
	public ArrayList<EventGroup> eventGroupArray;
	public String updatedDate;
	/**
	 * Read as ints through UniversalMethods.getJsonElementInt together with splashTimer and
	 * logoutDockPosition below, unlike the other settings which stay strings.
	 */
	public int homePostsCount;
	public String homeNews, homePictures, homeEvents, homeSurveys, homeFacebook, homeTwitter;
	public String dockIcon;
	public ArrayList<CustomHomeButton> customHomeButtonArray;
	public int logoutDockPosition, splashTimer;
	public ArrayList<FinderLocation> finderLocations;
	public ArrayList<MenuItem> finderLocationMenuObjects;
	public ArrayList<PunchCard> punchCards;
	public ArrayList<Advertisement> advertisements;
	public ArrayList<NotificationAudience> notificationAudiences;
	/**
	 * The only list initialized at its declaration instead of in the constructor;
	 * setBusinessDataWithJSON replaces it like the rest.
	 */
	public ArrayList<CustomSocialMedia> customSocialMedia = new ArrayList<CustomSocialMedia>();
	/**
	 * File names that cache cleanup must keep. It stays null until setBusinessDataWithJSON reaches
	 * the "usedData" step, and deleteUnusedImages passes it to addAll, so it must be set before
	 * cleanup runs.
	 */
	public ArrayList<String> usedDataArray;
	public ArrayList<Tutorial> tutorials;
	
	/**
	 * -1 means no default section; setPropertiesForJSON resets it to -1 before parsing.
	 */
	public int defaultSectionId;
	public String appType_id;

	public String notificationZip, androidIntroMessage;
	
	public String allowPhotoUpload, amazonS3Key, amazonS3Secret, amazonBucketName, menuPlaceholderImage;
	
	public String poweredByLocation;
	
	/**
	 * Each flag is true only when its JSON string equals "yes" in any letter case; "true", "1" or
	 * a missing value all give false.
	 */
	public boolean hideConferenceDate, hideDock, hideSideMenu, hideDockPoweredByOOTB, useNonCobrandedGraphics, useOurEventAppGraphics;
	
	public String businessGroupBackButtonText, businessGroupBackButtonDockText, businessGroupBackButtonImage;
	public boolean businessGroupShowBackButtonInDock;
	/**
	 * Sets defaults for an object that has not loaded JSON yet. videoArray, videoSectionArray,
	 * favoriteArray, eventGroupArray, customHomeButtonArray and usedDataArray are not created
	 * here, so they are null until setBusinessDataWithJSON assigns them. sidebarColor and
	 * dividerColor stay 0, which is fully transparent in ARGB. hideSideMenu starts true, but
	 * setPropertiesForJSON overwrites it with false unless the JSON says "yes".
	 */
	public Business()
	{
		primaryColor = Color.GRAY;
		secondaryColor = Color.GRAY;
		peopleArray = new ArrayList<People>();
		offerArray = new ArrayList<Offer>();
		menuItemArray = new ArrayList<MenuItem>();
		newsItems = new ArrayList<NewsItem>();
		eventItems = new ArrayList<EventItem>();
		photoItems = new ArrayList<PhotoItem>();
		surveyItems = new ArrayList<SurveyItem>();
		facebookItems = new ArrayList<FacebookItem>();
		twitterItems = new ArrayList<TwitterItem>();
		services = new ArrayList<Service>();
		locations = new ArrayList<Location>();
		sectionArray = new ArrayList<Section>();
		documentArray = new ArrayList<Document>();
		testimonialArray = new ArrayList<Testimonial>();
		finderLocations = new ArrayList<FinderLocation>();
		finderLocationMenuObjects = new ArrayList<MenuItem>();
		punchCards = new ArrayList<PunchCard>();
		advertisements = new ArrayList<Advertisement>();
		notificationAudiences = new ArrayList<NotificationAudience>();
		tutorials = new ArrayList<Tutorial>();
		
		hideSideMenu = true;
	}
	
	/**
	 * Copies scalar settings from one business JSON object into the fields and stores the menu
	 * placeholder image through the activity. Color.parseColor throws IllegalArgumentException for
	 * an unparseable non-empty color, and nothing here catches it, so the fields after the failing
	 * color keep their previous values. When called from setBusinessDataWithJSON, that exception
	 * sends control to its fallback path.
	 */
	public void setPropertiesForJSON(Activity activity, JsonObject jsonObject)
	{
		this.theId = UniversalMethods.getJsonElementString(jsonObject, "id");
		// refreshPeriod is a global setting in UniversalMethods, not a field. For example, "300"
		// sets 300L, while a non-numeric value such as "abc" is swallowed and leaves the previous
		// global value.
		if(UniversalMethods.getJsonElementString(jsonObject, "refreshPeriod").length() > 0)
		{
			try
			{
				UniversalMethods.setRefreshPeriod(Long.parseLong(UniversalMethods.getJsonElementString(jsonObject, "refreshPeriod")));
			}
			catch(Exception e)
			{
				
			}
		}
		Timber.d("GET REFRESH PERIOD 2: %s", UniversalMethods.getRefreshPeriod());
		// Like the refresh period, the images URL is stored globally, so loading a second business
		// overwrites it for every reader of UniversalMethods.
		if(UniversalMethods.getJsonElementString(jsonObject, "imagesURL").length() > 0)
		{
			try
			{
				UniversalMethods.setImagesURL(UniversalMethods.getJsonElementString(jsonObject, "imagesURL"));
			}
			catch(Exception e)
			{
				
			}
		}
		
		Timber.d("GET IMAGES URL 2: %s", UniversalMethods.getImagesURL());
		
		this.appType_id = UniversalMethods.getJsonElementString(jsonObject, "appType_id");
		// The single-letter Timber calls are progress markers that show in the debug log how far
		// parsing got before a failure.
		Timber.d("a");
		// An empty string falls back to gray; otherwise a string such as "#FF0000" parses to
		// 0xFFFF0000.
		if(!UniversalMethods.getJsonElementString(jsonObject, "primaryColor").equals(""))
		{
			this.primaryColor = Color.parseColor(UniversalMethods.getJsonElementString(jsonObject, "primaryColor"));
		}
		else
		{
			this.primaryColor = Color.GRAY;
		}
		if(!UniversalMethods.getJsonElementString(jsonObject, "secondaryColor").equals(""))
		{
			this.secondaryColor = Color.parseColor(UniversalMethods.getJsonElementString(jsonObject, "secondaryColor"));
		}
		else
		{
			this.secondaryColor = Color.GRAY;
		}
		if(!UniversalMethods.getJsonElementString(jsonObject, "sidebarColor").equals(""))
		{
			this.sidebarColor = Color.parseColor(UniversalMethods.getJsonElementString(jsonObject, "sidebarColor"));
		}
		else
		{
			this.sidebarColor = Color.GRAY;
		}
		if(!UniversalMethods.getJsonElementString(jsonObject, "dividerColor").equals(""))
		{
			this.dividerColor = Color.parseColor(UniversalMethods.getJsonElementString(jsonObject, "dividerColor"));
		}
		else
		{
			// Unlike the other colors, the divider falls back to a light grey rather than
			// Color.GRAY.
			this.dividerColor = Color.parseColor("#d9d9d9");
		}
		Timber.d("b");
		this.name = UniversalMethods.getJsonElementString(jsonObject, "name");
		this.logo = UniversalMethods.getJsonElementString(jsonObject, "logo");
		Timber.d("c");
		this.facebook = UniversalMethods.getJsonElementString(jsonObject, "facebook");
		this.flickr = UniversalMethods.getJsonElementString(jsonObject, "flickr");
		this.googleplus = UniversalMethods.getJsonElementString(jsonObject, "googleplus");
		this.instagram = UniversalMethods.getJsonElementString(jsonObject, "instagram");
		this.linkedin = UniversalMethods.getJsonElementString(jsonObject, "linkedin");
		this.pinterest = UniversalMethods.getJsonElementString(jsonObject, "pinterest");
		this.tumblur = UniversalMethods.getJsonElementString(jsonObject, "tumblur");
		this.twitter = UniversalMethods.getJsonElementString(jsonObject, "twitter");
		this.vimeo = UniversalMethods.getJsonElementString(jsonObject, "vimeo");
		this.youtube = UniversalMethods.getJsonElementString(jsonObject, "youtube");
		this.splashScreen = UniversalMethods.getJsonElementString(jsonObject, "splashScreen");
		this.conferencePhoto = UniversalMethods.getJsonElementString(jsonObject, "conferencePhoto");
		this.conferencePhotoSmall = UniversalMethods.getJsonElementString(jsonObject, "conferencePhotoSmall");
		this.conferenceDescription = UniversalMethods.getJsonElementString(jsonObject, "conferenceDescription");
		Timber.d("d");
		this.podcasts = UniversalMethods.getJsonElementString(jsonObject, "podcasts");
		this.tripadvisor = UniversalMethods.getJsonElementString(jsonObject, "tripadvisor");
		this.urbanspoon = UniversalMethods.getJsonElementString(jsonObject, "urbanspoon");
		this.yelp = UniversalMethods.getJsonElementString(jsonObject, "yelp");
		this.website = UniversalMethods.getJsonElementString(jsonObject, "website");
		Timber.d("e");
		this.videoName = UniversalMethods.getJsonElementString(jsonObject, "videoName");
		this.uploadName = UniversalMethods.getJsonElementString(jsonObject, "uploadName");
		this.favoriteName = UniversalMethods.getJsonElementString(jsonObject, "favoriteName");
		this.profileName = UniversalMethods.getJsonElementString(jsonObject, "profileName");
		this.contactEmail = UniversalMethods.getJsonElementString(jsonObject, "contactEmail");
		this.contactPhone = UniversalMethods.getJsonElementString(jsonObject, "contactPhone");
		this.contactAddress1 = UniversalMethods.getJsonElementString(jsonObject, "contactAddress1");
		this.contactAddress2 = UniversalMethods.getJsonElementString(jsonObject, "contactAddress2");
		this.contactCity = UniversalMethods.getJsonElementString(jsonObject, "contactCity");
		this.contactState = UniversalMethods.getJsonElementString(jsonObject, "contactState");
		this.contactZip = UniversalMethods.getJsonElementString(jsonObject, "contactZip");
		this.contactMessageInstructions = UniversalMethods.getJsonElementString(jsonObject, "contactMessageInstructions");
		Timber.d("f");
		this.updatedDate = UniversalMethods.getJsonElementString(jsonObject, "updatedDate");
		this.homePostsCount = UniversalMethods.getJsonElementInt(jsonObject, "homePostsCount");
		this.homeNews = UniversalMethods.getJsonElementString(jsonObject, "homeNews");
		this.homePictures = UniversalMethods.getJsonElementString(jsonObject, "homePictures");
		this.homeEvents = UniversalMethods.getJsonElementString(jsonObject, "homeEvents");
		this.homeSurveys = UniversalMethods.getJsonElementString(jsonObject, "homeSurveys");
		this.homeFacebook = UniversalMethods.getJsonElementString(jsonObject, "homeFacebook");
		this.homeTwitter = UniversalMethods.getJsonElementString(jsonObject, "homeTwitter");
		this.dockIcon = UniversalMethods.getJsonElementString(jsonObject, "dockIcon");
		this.splashTimer = UniversalMethods.getJsonElementInt(jsonObject, "splashTimer");
		this.logoutDockPosition = UniversalMethods.getJsonElementInt(jsonObject, "logoutDockPosition");
		Timber.d("l");
		this.allowPhotoUpload = UniversalMethods.getJsonElementString(jsonObject, "allowPhotoUpload");
		this.amazonS3Key = UniversalMethods.getJsonElementString(jsonObject, "amazonS3Key");
		this.amazonS3Secret = UniversalMethods.getJsonElementString(jsonObject, "amazonS3Secret");
		this.amazonBucketName = UniversalMethods.getJsonElementString(jsonObject, "amazonBucketName");
		this.poweredByLocation = UniversalMethods.getJsonElementString(jsonObject, "poweredByLocation");
		
		// Reset first so that a missing value, the literal "-1" or a non-integer such as "abc" all
		// leave -1; "12" gives 12.
		this.defaultSectionId = -1;
		try
		{
			if(UniversalMethods.getJsonElementString(jsonObject, "defaultSectionId").length() > 0 && !UniversalMethods.getJsonElementString(jsonObject, "defaultSectionId").equals("-1"))
			{
				this.defaultSectionId = Integer.parseInt(UniversalMethods.getJsonElementString(jsonObject, "defaultSectionId"));
			}
		}
		catch(Exception e2)
		{
			
		}
		
		this.androidIntroMessage = UniversalMethods.getJsonElementString(jsonObject, "androidIntroMessage");

		this.hideConferenceDate = UniversalMethods.getJsonElementString(jsonObject, "hideConferenceDate").equalsIgnoreCase("yes");
		this.hideDock = UniversalMethods.getJsonElementString(jsonObject, "hideDock").equalsIgnoreCase("yes");
		this.hideSideMenu = UniversalMethods.getJsonElementString(jsonObject, "hideSideMenu").equalsIgnoreCase("yes");
		this.hideDockPoweredByOOTB = UniversalMethods.getJsonElementString(jsonObject, "hideDockPoweredByOOTB").equalsIgnoreCase("yes");
		this.useNonCobrandedGraphics = UniversalMethods.getJsonElementString(jsonObject, "useNonCobrandedGraphics").equalsIgnoreCase("yes");
		this.useOurEventAppGraphics = UniversalMethods.getJsonElementString(jsonObject, "useOurEventAppGraphics").equalsIgnoreCase("yes");
		
		this.menuPlaceholderImage = UniversalMethods.getJsonElementString(jsonObject, "menuPlaceholderImage");
		// Must run after theId is assigned at the top of this method, because both the stored name
		// and the owner id are derived from it.
		UniversalMethods.storePlaceholderImage(activity, menuPlaceholderImage, UniversalMethods.getMenuPlaceholderName(theId), theId);
		
		this.businessGroupBackButtonText = UniversalMethods.getJsonElementString(jsonObject, "businessGroupBackButtonText");
		this.businessGroupBackButtonDockText = UniversalMethods.getJsonElementString(jsonObject, "businessGroupBackButtonDockText");
		this.businessGroupBackButtonImage = UniversalMethods.getJsonElementString(jsonObject, "businessGroupBackButtonImage");
		// Same "yes" rule as the other boolean flags.
		this.businessGroupShowBackButtonInDock = UniversalMethods.getJsonElementString(jsonObject, "businessGroupShowBackButtonInDock").equalsIgnoreCase("yes");
		
		Timber.d("done");
	}
	
	/**
	 * Expects a root object holding a "business" array, whose first element carries the scalar
	 * settings, plus sibling arrays for each content list. A null root does nothing at all.
	 */
	public void setBusinessDataWithJSON(MainFragmentActivity activity, JsonObject jsonObject)
	{
		if(jsonObject != null)
		{
			JsonArray array;
			// If "business" is missing (get returns null), is not an array, or is empty, or if
			// setPropertiesForJSON throws, the catch treats the root itself as the business object
			// and returns early. In that case no list is rebuilt and no cache cleanup runs.
			try
			{
				array = jsonObject.get("business").getAsJsonArray();
				JsonObject business = array.get(0).getAsJsonObject();
				setPropertiesForJSON(activity, business);
			}
			catch(Exception e)
			{
				setPropertiesForJSON(activity, jsonObject);
				return;
			}
			

			// Every list block below follows one pattern: build into a local list inside try, then
			// assign the field. A missing key yields an empty list. An element that fails to parse
			// aborts its loop, so items before it are kept and the rest are dropped.
			ArrayList<SurveyItem> surveyItems = new ArrayList<SurveyItem>();
			try
			{
				JsonArray surveyItemArray = jsonObject.get("surveyItem").getAsJsonArray();
				for(int x=0; x<surveyItemArray.size(); x++)
				{
					JsonObject jsonSurveyItem = surveyItemArray.get(x).getAsJsonObject();
					
					SurveyItem surveyItem = new SurveyItem(jsonSurveyItem);
					
					ArrayList<SurveyQuestion> surveyQuestions = new ArrayList<SurveyQuestion>();
					
					try
					{
						// The whole root "surveyQuestion" array is re-read for each survey item
						// and filtered by case-insensitive surveyItem_id. For example, 3 items and
						// 10 questions build 30 SurveyQuestion objects. A failing question ends
						// only this item's question list; the item itself is still added.
						JsonArray surveyQuestionArray = jsonObject.get("surveyQuestion").getAsJsonArray();
						for(int y=0; y<surveyQuestionArray.size(); y++)
						{
							JsonObject jsonSurveyQuestion = surveyQuestionArray.get(y).getAsJsonObject();
							
							SurveyQuestion surveyQuestion = new SurveyQuestion(jsonSurveyQuestion);
							
							if(surveyQuestion.surveyItem_id.equalsIgnoreCase(surveyItem.theId))
							{
								surveyQuestions.add(surveyQuestion);
							}
						}
					}
					catch(Exception e2)
					{
						
					}
					// Assigned even when empty, so every loaded survey item has a non-null
					// question list.
					surveyItem.surveyQuestions = surveyQuestions;
					
					surveyItems.add(surveyItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.surveyItems = surveyItems;
			
			Timber.d("3");
			ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
			try
			{
				JsonArray photoItemArray = jsonObject.get("photoItem").getAsJsonArray();
				for(int x=0; x<photoItemArray.size(); x++)
				{
					JsonObject jsonPhotoItem = photoItemArray.get(x).getAsJsonObject();
					
					PhotoItem photoItem = new PhotoItem(jsonPhotoItem);
					
					photoItems.add(photoItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.photoItems = photoItems;
			
			ArrayList<EventItem> eventItems = new ArrayList<EventItem>();
			try
			{
				JsonArray eventItemArray = jsonObject.get("eventItem").getAsJsonArray();
				for(int x=0; x<eventItemArray.size(); x++)
				{
					JsonObject jsonEventItem = eventItemArray.get(x).getAsJsonObject();
					
					EventItem eventItem = new EventItem(jsonEventItem);
					
					eventItems.add(eventItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.eventItems = eventItems;
			
			ArrayList<PunchCard> punchCardItems = new ArrayList<PunchCard>();
			try
			{
				JsonArray punchCardItemArray = jsonObject.get("punchCard").getAsJsonArray();
				for(int x=0; x<punchCardItemArray.size(); x++)
				{
					JsonObject jsonPunchCardItem = punchCardItemArray.get(x).getAsJsonObject();
					
					PunchCard punchCardItem = new PunchCard(jsonPunchCardItem);
					
					punchCardItems.add(punchCardItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.punchCards = punchCardItems;
			
			
			ArrayList<NotificationAudience> notificationAudienceItems = new ArrayList<NotificationAudience>();
			try
			{
				JsonArray notificationAudienceItemArray = jsonObject.get("notificationAudience").getAsJsonArray();
				for(int x=0; x<notificationAudienceItemArray.size(); x++)
				{
					JsonObject jsonNotificationAudienceItem = notificationAudienceItemArray.get(x).getAsJsonObject();
					
					NotificationAudience notificationAudienceItem = new NotificationAudience(jsonNotificationAudienceItem);
					
					notificationAudienceItems.add(notificationAudienceItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.notificationAudiences = notificationAudienceItems;
			
			
			// A missing key makes get return null and a JSON null makes getAsString throw; both
			// are caught and leave the empty string.
			String notificationZipItem = "";
			try
			{
				JsonElement jsonNotificationZipItem = jsonObject.get("notificationZip");
				notificationZipItem = jsonNotificationZipItem.getAsString();
				if(notificationZipItem == null)
				{
					notificationZipItem = "";
				}
			}
			catch(Exception e1)
			{
				
			}
			this.notificationZip = notificationZipItem;
			
			
			// Assigned to the field directly instead of a local list, with the same partial-result
			// behavior on failure.
			advertisements = new ArrayList<Advertisement>();
			try
			{
				JsonArray advertisementItemArray = jsonObject.get("advertisement").getAsJsonArray();
				for(int x=0; x<advertisementItemArray.size(); x++)
				{
					JsonObject jsonAdvertisementItem = advertisementItemArray.get(x).getAsJsonObject();
					
					Advertisement advertisementItem = new Advertisement(jsonAdvertisementItem);
					
					advertisements.add(advertisementItem);
				}
				
				// Seeded from nanoTime so ad order changes on each load. The shuffle runs only
				// when every ad parsed, because a failure jumps to the catch first and leaves the
				// partial list in JSON order.
				Collections.shuffle(advertisements, new Random(System.nanoTime()));
			}
			catch(Exception e1)
			{
				
			}
			
			ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
			try
			{
				JsonArray newsItemArray = jsonObject.get("newsItem").getAsJsonArray();
				for(int x=0; x<newsItemArray.size(); x++)
				{
					JsonObject jsonNewsItem = newsItemArray.get(x).getAsJsonObject();
					
					NewsItem newsItem = new NewsItem(jsonNewsItem);
					
					newsItems.add(newsItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.newsItems = newsItems;
			
			ArrayList<Service> services = new ArrayList<Service>();
			try
			{
				JsonArray serviceItemArray = jsonObject.get("service").getAsJsonArray();
				for(int x=0; x<serviceItemArray.size(); x++)
				{
					JsonObject jsonServiceItem = serviceItemArray.get(x).getAsJsonObject();
					
					Service serviceItem = new Service(jsonServiceItem);
					
					services.add(serviceItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.services = services;
			
			ArrayList<Location> locations = new ArrayList<Location>();
			try
			{
				JsonArray locationItemArray = jsonObject.get("location").getAsJsonArray();
				for(int x=0; x<locationItemArray.size(); x++)
				{
					JsonObject jsonLocationItem = locationItemArray.get(x).getAsJsonObject();
					
					Location locationItem = new Location(jsonLocationItem);
					
					locations.add(locationItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.locations = locations;
			
			ArrayList<People> people = new ArrayList<People>();
			try
			{
				JsonArray peopleArray = jsonObject.get("people").getAsJsonArray();
				for(int x=0; x<peopleArray.size(); x++)
				{
					JsonObject jsonPeopleItem = peopleArray.get(x).getAsJsonObject();
					
					People peopleItem = new People(jsonPeopleItem);
					
					people.add(peopleItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.peopleArray = people;
			
			ArrayList<CustomSocialMedia> customSocialMedia = new ArrayList<CustomSocialMedia>();
			try
			{
				JsonArray customSocialMediaArray = jsonObject.get("customSocialMedia").getAsJsonArray();
				for(int x=0; x<customSocialMediaArray.size(); x++)
				{
					JsonObject jsonCustomSocialMediaItem = customSocialMediaArray.get(x).getAsJsonObject();
					
					CustomSocialMedia customSocialMediaItem = new CustomSocialMedia(jsonCustomSocialMediaItem);
					
					customSocialMedia.add(customSocialMediaItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.customSocialMedia = customSocialMedia;
			
			ArrayList<Offer> offers = new ArrayList<Offer>();
			try
			{
				// Offers are read from the root key "coupon", not "offer".
				JsonArray offerArray = jsonObject.get("coupon").getAsJsonArray();
				for(int x=0; x<offerArray.size(); x++)
				{
					JsonObject jsonOffer = offerArray.get(x).getAsJsonObject();
					
					Offer offer = new Offer(jsonOffer);
					
					offers.add(offer);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.offerArray = offers;

			ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
			try
			{
				JsonArray menuItemArray = jsonObject.get("menuItem").getAsJsonArray();
				for(int x=0; x<menuItemArray.size(); x++)
				{
					JsonObject jsonMenuItem = menuItemArray.get(x).getAsJsonObject();
					
					MenuItem menuItem = new MenuItem(jsonMenuItem);
					
					menuItems.add(menuItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.menuItemArray = menuItems;
			
			ArrayList<Video> videos = new ArrayList<Video>();
			try
			{
				JsonArray videoArray = jsonObject.get("video").getAsJsonArray();
				for(int x=0; x<videoArray.size(); x++)
				{
					JsonObject jsonVideo = videoArray.get(x).getAsJsonObject();
					
					Video video = new Video(jsonVideo);
					
					videos.add(video);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.videoArray = videos;
			
			ArrayList<VideoSection> videoSections = new ArrayList<VideoSection>();
			try
			{
				JsonArray videoSectionArray = jsonObject.get("videoSection").getAsJsonArray();
				for(int x=0; x<videoSectionArray.size(); x++)
				{
					JsonObject jsonVideoSection = videoSectionArray.get(x).getAsJsonObject();
					
					VideoSection videoSection = new VideoSection(jsonVideoSection);
					
					videoSections.add(videoSection);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.videoSectionArray = videoSections;
			
			ArrayList<Favorite> favorites = new ArrayList<Favorite>();
			try
			{
				JsonArray favoriteArray = jsonObject.get("favorite").getAsJsonArray();
				for(int x=0; x<favoriteArray.size(); x++)
				{
					JsonObject jsonFavorite = favoriteArray.get(x).getAsJsonObject();
					
					Favorite favorite = new Favorite(jsonFavorite);
					
					favorites.add(favorite);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.favoriteArray = favorites;

			ArrayList<TwitterItem> twitterItems = new ArrayList<TwitterItem>();
			try
			{
				// This root-level "twitter" array of posts is separate from the "twitter" string
				// read from the business object in setPropertiesForJSON; the same split applies to
				// "facebook" below.
				JsonArray twitterItemArray = jsonObject.get("twitter").getAsJsonArray();
				for(int x=0; x<twitterItemArray.size(); x++)
				{
					JsonObject jsonTwitterItem = twitterItemArray.get(x).getAsJsonObject();
					
					TwitterItem twitterItem = new TwitterItem(jsonTwitterItem);
					
					twitterItems.add(twitterItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.twitterItems = twitterItems;
			
			ArrayList<FacebookItem> facebookItems = new ArrayList<FacebookItem>();
			try
			{
				JsonArray facebookItemArray = jsonObject.get("facebook").getAsJsonArray();
				for(int x=0; x<facebookItemArray.size(); x++)
				{
					JsonObject jsonFacebookItem = facebookItemArray.get(x).getAsJsonObject();
					
					FacebookItem facebookItem = new FacebookItem(jsonFacebookItem);
					
					facebookItems.add(facebookItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.facebookItems = facebookItems;

			ArrayList<Section> sectionArray = new ArrayList<Section>();
			try
			{
				// sectionArray must be rebuilt before the custom classification step, which walks
				// its categories.
				JsonArray sectionArrayArray = jsonObject.get("section").getAsJsonArray();
				for(int x=0; x<sectionArrayArray.size(); x++)
				{
					JsonObject jsonSection = sectionArrayArray.get(x).getAsJsonObject();
					
					Section section = new Section(jsonSection);
					
					sectionArray.add(section);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.sectionArray = sectionArray;
			
			ArrayList<Document> documentArray = new ArrayList<Document>();
			try
			{
				JsonArray documentArrayArray = jsonObject.get("document").getAsJsonArray();
				for(int x=0; x<documentArrayArray.size(); x++)
				{
					JsonObject jsonDocument = documentArrayArray.get(x).getAsJsonObject();
					
					Document document = new Document(jsonDocument);
					
					documentArray.add(document);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.documentArray = documentArray;
			
			ArrayList<EventGroup> eventGroupArray = new ArrayList<EventGroup>();
			try
			{
				JsonArray eventGroupArrayArray = jsonObject.get("eventGroup").getAsJsonArray();
				for(int x=0; x<eventGroupArrayArray.size(); x++)
				{
					JsonObject jsonEventGroup = eventGroupArrayArray.get(x).getAsJsonObject();
					
					EventGroup eventGroup = new EventGroup(jsonEventGroup);
					
					eventGroupArray.add(eventGroup);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.eventGroupArray = eventGroupArray;

			ArrayList<Testimonial> testimonialArray = new ArrayList<Testimonial>();
			try
			{
				JsonArray testimonialArrayArray = jsonObject.get("testimonial").getAsJsonArray();
				for(int x=0; x<testimonialArrayArray.size(); x++)
				{
					JsonObject jsonTestimonial = testimonialArrayArray.get(x).getAsJsonObject();
					
					Testimonial testimonial = new Testimonial(jsonTestimonial);
					
					testimonialArray.add(testimonial);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.testimonialArray = testimonialArray;

			ArrayList<CustomHomeButton> customHomeButtonArray = new ArrayList<CustomHomeButton>();
			try
			{
				JsonArray customHomeButtonArrayArray = jsonObject.get("customHomeButton").getAsJsonArray();
				for(int x=0; x<customHomeButtonArrayArray.size(); x++)
				{
					JsonObject jsonCustomHomeButton = customHomeButtonArrayArray.get(x).getAsJsonObject();
					
					CustomHomeButton customHomeButton = new CustomHomeButton(jsonCustomHomeButton);
					
					customHomeButtonArray.add(customHomeButton);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.customHomeButtonArray = customHomeButtonArray;
			
			ArrayList<FinderLocation> finderLocations = new ArrayList<FinderLocation>();
			try
			{
				JsonArray finderLocationsArray = jsonObject.get("finderLocations").getAsJsonArray();
				for(int x=0; x<finderLocationsArray.size(); x++)
				{
					JsonObject jsonFinderLocation = finderLocationsArray.get(x).getAsJsonObject();
					
					FinderLocation finderLocation = new FinderLocation(jsonFinderLocation);
					
					finderLocations.add(finderLocation);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.finderLocations = finderLocations;
			
			
			// Parsed as MenuItem but kept apart from menuItemArray, so the classification step
			// below never touches these items.
			ArrayList<MenuItem> finderLocationMenuObjects = new ArrayList<MenuItem>();
			try
			{
				JsonArray finderLocationMenuObjectsArray = jsonObject.get("finderLocationMenuObjects").getAsJsonArray();
				for(int x=0; x<finderLocationMenuObjectsArray.size(); x++)
				{
					JsonObject jsonMenuItem = finderLocationMenuObjectsArray.get(x).getAsJsonObject();
					
					MenuItem menuItem = new MenuItem(jsonMenuItem);
					
					finderLocationMenuObjects.add(menuItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.finderLocationMenuObjects = finderLocationMenuObjects;
			
			
			
			// Custom classifications are not stored. Each one copies its image onto every menu
			// item whose id appears in the objectArray of a section category whose theId or
			// templateCategory_id matches category_id, ignoring case. Both sectionArray and
			// menuItemArray must already be rebuilt. When two classifications match the same item,
			// the later one in the array wins. An exception stops the remaining classifications
			// but keeps images already applied.
			try
			{
				JsonArray customClassificationArray = jsonObject.get("customClassifications").getAsJsonArray();
				for(int x=0; x<customClassificationArray.size(); x++)
				{
					JsonObject jsonCustomClassification = customClassificationArray.get(x).getAsJsonObject();
					
					CustomClassification customClassification = new CustomClassification(jsonCustomClassification);
					
					for(Section section : this.sectionArray)
					{
						for(SectionCategory category : section.sectionCategoryArray)
						{
							if(category.theId.equalsIgnoreCase(customClassification.category_id) || category.templateCategory_id.equalsIgnoreCase(customClassification.category_id))
							{
								for(MenuItem menuItem : menuItemArray)
								{
									if(category.objectArray != null)
									{
										if(category.objectArray.contains(menuItem.theId))
										{
											menuItem.customClassificationImage = customClassification.classificationImage;
										}
									}
								}
							}
						}
					}
				}
			}
			catch(Exception e1)
			{
				
			}
			
			ArrayList<String> usedArray = new ArrayList<String>();
			try
			{
				// Each entry is read with getAsString, so entries are compared as plain strings
				// against decoded cache file names during cleanup.
				JsonArray usedDataArray = jsonObject.get("usedData").getAsJsonArray();
				for(int x=0; x<usedDataArray.size(); x++)
				{
					String stringItem = usedDataArray.get(x).getAsString();
					
					usedArray.add(stringItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.usedDataArray = usedArray;
			
			ArrayList<Tutorial> tutorialsArray = new ArrayList<Tutorial>();
			try
			{
				JsonArray tutorialsItemArray = jsonObject.get("tutorials").getAsJsonArray();
				for(int x=0; x<tutorialsItemArray.size(); x++)
				{
					JsonObject jsonTutorialItem = tutorialsItemArray.get(x).getAsJsonObject();
					
					Tutorial tutorialItem = new Tutorial(jsonTutorialItem);
					
					tutorialsArray.add(tutorialItem);
				}
			}
			catch(Exception e1)
			{
				
			}
			this.tutorials = tutorialsArray;
			
			// Cleanup runs after every full load and must come after usedDataArray is set above.
			deleteUnusedImages(activity);
		}
	}
	
	/**
	 * Builds a list of file names to keep, then deletes every other file in the activity cache
	 * directory. Names containing "businessData" or "businessListPreviewData", or starting with
	 * "menuPlaceHolder", are always kept. In multi-conference mode, a null businessGroup or
	 * preview list leaves the keep list empty, so only those name rules protect files.
	 */
	public void deleteUnusedImages(MainFragmentActivity activity)
	{
		ArrayList<String> usedImagesArray = null;
		
		if(DatabaseConnector.isMultiConference)
		{
			usedImagesArray = new ArrayList<String>();
			if(activity.businessGroup != null && activity.businessGroup.previewBusinessesArray != null)
			{
				// Every preview business keeps its conference photos and splash screen, but only
				// the business matching DatabaseConnector.BusinessId also keeps its full usedData
				// list.
				for(Business business : activity.businessGroup.previewBusinessesArray)
				{
					if(business.conferencePhoto != null && business.conferencePhoto.length() > 0)
					{
						usedImagesArray.add(business.conferencePhoto);
					}
					if(business.conferencePhotoSmall != null && business.conferencePhotoSmall.length() > 0)
					{
						usedImagesArray.add(business.conferencePhotoSmall);
					}
					if(business.splashScreen != null && business.splashScreen.length() > 0)
					{
						usedImagesArray.add(business.splashScreen);
					}
					if(business.theId.equalsIgnoreCase(DatabaseConnector.BusinessId))
					{
						// When this object is the current business, its freshly parsed
						// usedDataArray is used; otherwise the current business's list is read
						// back from saved data.
						if(theId.equalsIgnoreCase(DatabaseConnector.BusinessId))
						{
							usedImagesArray.addAll(usedDataArray);
						}
						else
						{
							// Stored business data is tried first and localLoad only when that
							// returns null. The stored path checks has("usedData"), while the
							// local path relies on the catch when the key is absent.
							JsonObject jsonObject = activity.loadStoredBusinessData(business.theId);
							if(jsonObject != null)
							{
								if(jsonObject.has("usedData"))
								{
									try
									{
										JsonArray usedDataArray = jsonObject.get("usedData").getAsJsonArray();
										for(int x=0; x<usedDataArray.size(); x++)
										{
											String stringItem = usedDataArray.get(x).getAsString();
											
											usedImagesArray.add(stringItem);
										}
									}
									catch(Exception e1)
									{
										
									}
								}
							}
							else
							{
								jsonObject = activity.localLoad(business.theId);
								if(jsonObject != null)
								{
									try
									{
										JsonArray usedDataArray = jsonObject.get("usedData").getAsJsonArray();
										for(int x=0; x<usedDataArray.size(); x++)
										{
											String stringItem = usedDataArray.get(x).getAsString();
											
											usedImagesArray.add(stringItem);
										}
									}
									catch(Exception e1)
									{
										
									}
								}
							}
						}
					}
				}
				// The group picture is kept along with the per-business images.
				if(activity.businessGroup.picture != null && activity.businessGroup.picture.length() > 0)
				{
					usedImagesArray.add(activity.businessGroup.picture);
				}
			}
		}
		else
		{
			// In single-business mode, only this business's usedData, plus the name rules below,
			// decide what survives.
			usedImagesArray = new ArrayList<String>();
			usedImagesArray.addAll(usedDataArray);
		}
		
		Timber.d("WE ARE TRYING TO DELETE FILES WITH USED");
		File dir = activity.getCacheDir();
		String[] children = dir.list();
		for(String string : children)
		{
			Timber.d("FOUND FILE: %s", string);
			// true when the cached file is still in use and must be kept
			Boolean keep = false;
			
			String imageName = string;
			// Cache names are split on "::". Exactly 4 parts keep only the first part:
			// "a::b::c::d" gives "a". More than 4 parts drop the last 4 and rejoin the rest:
			// "a::x::b::c::d::e" gives "a::x". Fewer than 4 parts keep the whole name.
			String[] dataStringArray = imageName.split("::");
			if(dataStringArray.length == 4)
			{
				imageName = dataStringArray[0];
			}
			else if(dataStringArray.length > 4)
			{
				String key = "";
				for(int x=0; x<(dataStringArray.length - 4); x++)
				{
					if(key.equals(""))
					{
						key = dataStringArray[x];
					}
					else
					{
						key = key + "::" + dataStringArray[x];
					}
				}
				imageName = key;
			}
			
			
			// For a name such as "url=http%3A%2F%2Fh%2Fp.png&w=200", the lazy group takes the text
			// between "url=" and the first following "&w=", giving "http%3A%2F%2Fh%2Fp.png".
			if(imageName.startsWith("url=") && imageName.contains("&w="))
			{
	    		Pattern urlPattern = Pattern.compile(Pattern.quote("url=") + "(.*?)" + Pattern.quote("&w="));
	    		Matcher urlMatcher = urlPattern.matcher(imageName);
	    		
	    		if(urlMatcher.find())
	    		{
	    			imageName = urlMatcher.group(1);
	    		}
			}
			
    		try {
				imageName = URLDecoder.decode(imageName, "UTF-8");
			} catch (Exception e) {}
    		
    		Timber.d("POST CHECK: %s", imageName);
			
			// usedImagesArray.contains is an exact, case-sensitive match, so a usedData entry must
			// equal the decoded name exactly to protect the file.
			if(imageName.contains("businessData") || imageName.startsWith("menuPlaceHolder") || usedImagesArray.contains(imageName) || imageName.contains("businessListPreviewData"))
			{
				keep = true;
			}
			
			if(!keep)
			{
				// Deletes by the original file name, not the decoded one.
				File d = activity.getCacheDir();
				File f = new File(d, string);
				// A failed delete is ignored; the file stays until a later cleanup tries again.
				boolean deleted = f.delete();
				if(deleted)
				{
					Timber.d("%s", string);
					Timber.d("SUCCESSFUL DELETE: " + string);
				}
			}
		}
	}
	
	/**
	 * Returns false only in multi-conference mode when a stored "business_id" is non-empty and
	 * neither loadStoredBusinessData nor localLoad returns data for the given businessId.
	 * Single-business mode, or no stored id, always gives true. The stored id is only tested for
	 * emptiness; the lookup uses the argument.
	 */
	public static boolean checkForLocalBusinessData(MainFragmentActivity activity, String businessId)
	{
		if(!DatabaseConnector.isMultiConference)
		{
			return true;
		}
		else
		{
			String currentBusinessId = UniversalMethods.getStoredStringForKey(activity, "business_id");
			if(currentBusinessId.length() > 0)
			{
				JsonObject jsonObject = activity.loadStoredBusinessData(businessId);
				if(jsonObject != null)
				{
					return true;
				}
				else
				{
					jsonObject = activity.localLoad(businessId);
					if(jsonObject != null)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}
			else
			{
				return true;
			}
		}
	}
	
	/**
	 * Scans all events for the smallest startDate and the largest endDate, which may come from
	 * different events: (1000, 5000) and (500, 3000) give start 500 and end 5000. Dates are
	 * epoch-millisecond strings, and a non-numeric one that reaches a comparison throws an
	 * uncaught NumberFormatException. An empty event list returns null. businessGroup must be
	 * non-null whenever there is at least one event.
	 */
	public Map<String, String> getEarliestAndLatestEvent(BusinessGroup businessGroup)
	{
		String earliestTime = null, latestTime = null;
		for(EventItem eventItem : this.eventItems)
		{
			String startTime = eventItem.startDate;
			String endTime = eventItem.endDate;
			
			if(earliestTime == null)
			{
				// The first event's values are taken without parsing, so a bad value there only
				// fails when the second event is compared against it.
				earliestTime = startTime;
			}
			else
			{
				if(Long.parseLong(startTime) < Long.parseLong(earliestTime))
				{
					earliestTime = startTime;
				}
			}
			
			if(latestTime == null)
			{
				latestTime = endTime;
			}
			else
			{
				if(Long.parseLong(endTime) > Long.parseLong(latestTime))
				{
					latestTime = endTime;
				}
			}
		}
		
		if(earliestTime == null || latestTime == null)
		{
			return null;
		}
		else
		{
			Map<String, String> map = new HashMap<String, String>();
			
			// The group's showEventYear flag chooses whether the formatted dates include the year.
			if(businessGroup.showEventYear)
			{
				map.put("start", UniversalMethods.getDateStringWithMillisecondsString(earliestTime, "MMM d, yyyy"));
				map.put("end", UniversalMethods.getDateStringWithMillisecondsString(latestTime, "MMM d, yyyy"));
			}
			else
			{
				map.put("start", UniversalMethods.getDateStringWithMillisecondsString(earliestTime, "MMM d"));
				map.put("end", UniversalMethods.getDateStringWithMillisecondsString(latestTime, "MMM d"));
			}
			
			return map;
		}
	}	
}
