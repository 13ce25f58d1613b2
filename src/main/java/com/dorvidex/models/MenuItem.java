/*
 * Represents either one menu entry parsed from a Gson object or a section header row, and renders
 * header rows into list cells. It resolves the item's section and location by scanning a
 * Business's sections and locations. Like/dislike status has two sources: the server's
 * MenuItemLikeDislike object, and a JSON array stored locally under "overrideMenuLikeDislikes"
 * whose entry for this item takes precedence. setLikeDislikeStatus writes that override, sends an
 * update request and broadcasts "reloadMenuTables"; from then on, getUserLikeDislikeStatus and
 * setLikeDislikeButtons reflect the new value.
 */
package com.dorvidex.models;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.pclfire.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class MenuItem implements Serializable
{
    /**
     * A fixed serialVersionUID keeps stored or passed instances deserializable; changing it breaks
     * reading older serialized items.
     */
    private static final long serialVersionUID = 7326370906313083103L;

    public boolean isHeader;
    public String theId;
    public String title;
    public String itemDescription;
    public String cost;
    public String picture;
    public String websiteURL;
    public String websiteText;
    public String surveyText;
    public String subtitle;
    public String abv;
    public String ibu;
    public String available;

    /**
     * prices and imagesArray are non-null after the JsonObject constructor or setAsHeaderItem.
     * surveysArray is set only by the JsonObject constructor, and the empty constructor leaves all
     * three null.
     */
    public ArrayList<MenuItemPrice> prices;
    public ArrayList<String> surveysArray;
    public ArrayList<ItemImage> imagesArray;
    public boolean isFeatured;

    /**
     * Holds "-1" when the JSON value is empty and for header rows, so it is never an empty string
     * on those paths.
     */
    public String section_id;
    /**
     * Stays null unless the JSON carries an object under "menuItemLikeDislike"; status readers
     * then fall back to "".
     */
    public MenuItemLikeDislike menuItemLikeDislike;

    public String customClassificationImage;

    //FILTER PROPERTIES
    public String filterImage;
    /**
     * Defaults to 0 whenever "filterPosition" is not an integer string.
     */
    public int filterPosition;

    /**
     * Turns this instance into a header row by setting the title and blanking the text fields to
     * "" rather than null, so string methods can be called on them. surveysArray and isFeatured
     * are not touched.
     */
    public void setAsHeaderItem(String headerTitle)
    {
        isHeader = true;
        theId = "";
        title = headerTitle;
        cost = "";
        itemDescription = "";
        picture = "";
        customClassificationImage = "";
        websiteText = "";
        websiteURL = "";
        surveyText = "";
        subtitle = "";
        abv = "";
        ibu = "";
        available = "";
        filterImage = "";
        filterPosition = 0;
        section_id = "-1";

        prices = new ArrayList<MenuItemPrice>();
        imagesArray = new ArrayList<ItemImage>();

        menuItemLikeDislike = null;
    }

    /**
     * Delegates with shouldLimitHeader false, so the title wraps to any number of lines.
     */
    public View setUpHeaderCell(LayoutInflater inflater, ViewGroup parent)
    {
        return setUpHeaderCell(inflater, parent, false);
    }

    /**
     * Inflates menuitem_item without attaching it to parent and hides everything except the title,
     * so the cell shows only the header text.
     */
    public View setUpHeaderCell(LayoutInflater inflater, ViewGroup parent, boolean shouldLimitHeader)
    {
        View view = inflater.inflate(R.layout.menuitem_item, parent, false);

        TextView menuTitleTextView = (TextView) view.findViewById(R.id.menuTitleTextView);
        TextView menuPriceTextView = (TextView) view.findViewById(R.id.menuPriceTextView);
        TextView menuDescriptionTextView = (TextView) view.findViewById(R.id.menuDescriptionTextView);
        View checkboxHolder = view.findViewById(R.id.checkboxHolder);
        TextView websiteURLButton = (TextView) view.findViewById(R.id.websiteURLButton);
        View customClassificationImageView = view.findViewById(R.id.customClassificationImage);
        ReusedImageView menuImageView = (ReusedImageView) view.findViewById(R.id.menuItemImageView);

        customClassificationImageView.setVisibility(View.GONE);
        checkboxHolder.setVisibility(View.GONE);
        menuDescriptionTextView.setVisibility(View.GONE);
        menuDescriptionTextView.setText(itemDescription);
        menuImageView.setVisibility(View.GONE);
        menuPriceTextView.setText("");
        menuTitleTextView.setText(title);
        // Forces normal weight whatever style the layout gives the title.
        menuTitleTextView.setTypeface(null, Typeface.NORMAL);
        // Both branches set max lines and ellipsis explicitly: the limited form is three lines
        // ending in "…", the other form is unlimited with no ellipsis.
        if (shouldLimitHeader)
        {
            menuTitleTextView.setMaxLines(3);
            menuTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        else
        {
            menuTitleTextView.setMaxLines(Integer.MAX_VALUE);
            menuTitleTextView.setEllipsize(null);
        }
        menuPriceTextView.setVisibility(View.GONE);
        websiteURLButton.setVisibility(View.GONE);
        view.findViewById(R.id.findThisAtTextView).setVisibility(View.GONE);
        view.findViewById(R.id.locationButton).setVisibility(View.GONE);
        view.findViewById(R.id.likeDislikeArea).setVisibility(View.GONE);

        RelativeLayout surveysLayout = (RelativeLayout) view.findViewById(R.id.surveysLayout);
        // Clears any children in the surveys area so a header row shows none.
        surveysLayout.removeAllViews();

        return view;
    }

    public MenuItem()
    {
    }

    public MenuItem(JsonObject menuItem)
    {
        theId = UniversalMethods.getJsonElementString(menuItem, "id");
        title = UniversalMethods.getJsonElementString(menuItem, "title");
        itemDescription = UniversalMethods.getJsonElementString(menuItem, "description");
        cost = UniversalMethods.getJsonElementString(menuItem, "cost");
        picture = UniversalMethods.getJsonElementString(menuItem, "picture");
        websiteURL = UniversalMethods.getJsonElementString(menuItem, "websiteURL");
        websiteText = UniversalMethods.getJsonElementString(menuItem, "websiteText");
        surveyText = UniversalMethods.getJsonElementString(menuItem, "surveyText");
        subtitle = UniversalMethods.getJsonElementString(menuItem, "subtitle");
        abv = UniversalMethods.getJsonElementString(menuItem, "abv");
        ibu = UniversalMethods.getJsonElementString(menuItem, "ibu");
        available = UniversalMethods.getJsonElementString(menuItem, "available");
        filterImage = UniversalMethods.getJsonElementString(menuItem, "filterImage");
        // "12" parses to 12; "", "abc" or "1.5" throws NumberFormatException, which is caught and
        // gives 0.
        try
        {
            filterPosition = Integer.parseInt(UniversalMethods.getJsonElementString(menuItem, "filterPosition"));
        }
        catch (Exception e)
        {
            filterPosition = 0;
        }

        // Created before the try, so a missing "prices" key leaves an empty list. A MenuItemPrice
        // that throws ends the loop with the earlier prices kept; surveysArray and imagesArray
        // below behave the same way.
        prices = new ArrayList<MenuItemPrice>();

        try
        {
            JsonArray array = menuItem.get("prices").getAsJsonArray();

            for (int i = 0; i < array.size(); i++)
            {
                MenuItemPrice menuItemPrice = new MenuItemPrice(array.get(i).getAsJsonObject());
                prices.add(menuItemPrice);
            }
        }
        catch (Exception e) {}

        surveysArray = new ArrayList<String>();

        try
        {
            JsonArray array = menuItem.get("surveyLink").getAsJsonArray();

            for (int i = 0; i < array.size(); i++)
                surveysArray.add(array.get(i).getAsString());
        }
        catch (Exception e) {}

        imagesArray = new ArrayList<ItemImage>();

        try
        {
            JsonArray array = menuItem.get("itemImages").getAsJsonArray();

            for (int i = 0; i < array.size(); i++)
                imagesArray.add(new ItemImage(array.get(i).getAsJsonObject()));
        }
        catch (Exception e) {}

        isFeatured = UniversalMethods.getJsonElementString(menuItem, "isFeatured").equalsIgnoreCase("yes");
        // An empty section id becomes "-1", for example "" gives "-1" and "42" stays "42".
        if (UniversalMethods.getJsonElementString(menuItem, "section_id").length() > 0)
        {
            section_id = UniversalMethods.getJsonElementString(menuItem, "section_id");
        }
        else
        {
            section_id = "-1";
        }

        // Set to null first so any failure inside the try leaves it null. A non-object value makes
        // getAsJsonObject throw, and that exception is swallowed.
        menuItemLikeDislike = null;
        try
        {
            if (menuItem.has("menuItemLikeDislike"))
            {
                JsonObject menuItemLikeDislikeObject = menuItem.get("menuItemLikeDislike").getAsJsonObject();
                if (menuItemLikeDislikeObject != null)
                {
                    menuItemLikeDislike = new MenuItemLikeDislike(menuItemLikeDislikeObject);
                }
            }
        }
        catch (Exception e) {}

        // Not read from JSON; it always starts empty here.
        customClassificationImage = "";
    }

    /**
     * The first section whose id matches section_id (ignoring case) decides the result. When no
     * section matches, for example with section_id "-1", the result is false.
     */
    public boolean isInBeerMenu(Business business)
    {
        for (Section section : business.sectionArray)
        {
            if (section.theId.equalsIgnoreCase(section_id))
                return section.isBeerMenu();
        }
        return false;
    }

    /**
     * Finds the section matching section_id, then returns the first location in business.locations
     * whose menuArray contains that section's id, ignoring case. It returns null when no section
     * or no location matches, and the cost grows with sections × locations × menu ids.
     */
    public Location getMenuItemLocation(Business business)
    {
        for (Section section : business.sectionArray)
        {
            if (section.theId.equalsIgnoreCase(section_id))
            {
                for (Location location : business.locations)
                {
                    for (String menuID : location.menuArray)
                    {
                        if (section.theId.equalsIgnoreCase(menuID))
                            return location;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Status lookup order: the locally stored entry whose "menuItem_id" equals theId ignoring
     * case, then the server status, then "".
     */
    public String getUserLikeDislikeStatus(Activity activity)
    {
        JSONArray likesDislikesArray;
        try
        {
            // If nothing valid is stored or the stored text is not a JSON array, the constructor
            // throws and the catch below starts from an empty array.
            likesDislikesArray = new JSONArray(UniversalMethods.getStoredStringForKey(activity, "overrideMenuLikeDislikes"));
        }
        catch (Exception e)
        {
            try
            {
                likesDislikesArray = new JSONArray();
            }
            catch (Exception ee)
            {
                return (menuItemLikeDislike != null) ? menuItemLikeDislike.status : "";
            }
        }

        // The first matching entry wins. An entry without "menuItem_id" or "status" throws and
        // ends the scan, falling through to the server status.
        try
        {
            for (int i = 0; i < likesDislikesArray.length(); i++)
            {
                JSONObject likeDislikeObject = likesDislikesArray.getJSONObject(i);
                if (likeDislikeObject.getString("menuItem_id").equalsIgnoreCase(theId))
                {
                    return likeDislikeObject.getString("status");
                }
            }
        }
        catch (Exception e)
        {

        }

        return (menuItemLikeDislike != null) ? menuItemLikeDislike.status : "";
    }

    /**
     * Rebuilds the stored array without any entry for theId, then appends the new entry, so each
     * id keeps at most one entry and the updated item moves to the end. For example,
     * [{1,like},{2,dislike}] set to dislike for 1 becomes [{2,dislike},{1,dislike}].
     */
    public void setUserLikesDislikes(Activity activity, String status)
    {
        JSONArray oldLikesDislikesArray;
        try
        {
            oldLikesDislikesArray = new JSONArray(UniversalMethods.getStoredStringForKey(activity, "overrideMenuLikeDislikes"));
        }
        catch (Exception e)
        {
            try
            {
                oldLikesDislikesArray = new JSONArray();
            }
            catch (Exception ee)
            {
                Timber.d("SET LIKE DISLIKE FAIL: ", ee);
                return;
            }
        }

        try
        {
            JSONArray newLikesDislikesArray = new JSONArray();

            for (int i = 0; i < oldLikesDislikesArray.length(); i++)
            {
                JSONObject likeDislikeObject = oldLikesDislikesArray.getJSONObject(i);
                // An old entry without "menuItem_id" makes getString throw, so the whole write is
                // skipped and the stored array stays as it was.
                if (!likeDislikeObject.getString("menuItem_id").equalsIgnoreCase(theId))
                {
                    newLikesDislikesArray.put(likeDislikeObject);
                }
            }

            JSONObject likeDislikeObject = new JSONObject();
            likeDislikeObject.put("menuItem_id", theId);
            likeDislikeObject.put("status", status);
            newLikesDislikesArray.put(likeDislikeObject);

            // storeStringForKey takes the value before the key, the reverse of how
            // getStoredStringForKey is called with the key.
            UniversalMethods.storeStringForKey(activity, newLikesDislikesArray.toString(), "overrideMenuLikeDislikes");
        }
        catch (Exception e) { Timber.d("SET LIKE DISLIKE FAIL: ", e); }
    }

    /**
     * Each drawable name is an image base name plus "_on" or "_off". "like" turns the like image
     * on and the dislike image off, "dislike" does the reverse, and any other status turns both
     * off. With custom2 "thumb" and status "like", the like button gets "drawable/thumb_on".
     */
    public void setLikeDislikeButtons(Activity activity, TextView likeButton, TextView dislikeButton, SectionCustomization sectionCustomization)
    {
        String userLikeDislikeStatus = this.getUserLikeDislikeStatus(activity);

        String likeButtonText = "";
        String likeButtonImage = "optlike";
        String dislikeButtonText = "";
        String dislikeButtonImage = "optdislike";

        // Custom text and image replace the defaults only when the image name is non-empty and
        // differs from the default name ignoring case; custom1 and custom3 text are ignored
        // otherwise.
        if (sectionCustomization.custom2.length() > 0 && !sectionCustomization.custom2.equalsIgnoreCase("optLike"))
        {
            likeButtonText = sectionCustomization.custom1;
            likeButtonImage = sectionCustomization.custom2;
        }

        if (sectionCustomization.custom4.length() > 0 && !sectionCustomization.custom4.equalsIgnoreCase("optDislike"))
        {
            dislikeButtonText = sectionCustomization.custom3;
            dislikeButtonImage = sectionCustomization.custom4;
        }

        likeButton.setText(likeButtonText);
        dislikeButton.setText(dislikeButtonText);

        if (userLikeDislikeStatus.equalsIgnoreCase("like"))
        {
            // getIdentifier returns 0 for an unknown drawable name, and setBackgroundResource(0)
            // clears the background.
            likeButton.setBackgroundResource(activity.getResources().getIdentifier("drawable/" + likeButtonImage + "_on", null, activity.getPackageName()));
            dislikeButton.setBackgroundResource(activity.getResources().getIdentifier("drawable/" + dislikeButtonImage + "_off", null, activity.getPackageName()));
        }
        else if (userLikeDislikeStatus.equalsIgnoreCase("dislike"))
        {
            likeButton.setBackgroundResource(activity.getResources().getIdentifier("drawable/" + likeButtonImage + "_off", null, activity.getPackageName()));
            dislikeButton.setBackgroundResource(activity.getResources().getIdentifier("drawable/" + dislikeButtonImage + "_on", null, activity.getPackageName()));
        }
        else
        {
            likeButton.setBackgroundResource(activity.getResources().getIdentifier("drawable/" + likeButtonImage + "_off", null, activity.getPackageName()));
            dislikeButton.setBackgroundResource(activity.getResources().getIdentifier("drawable/" + dislikeButtonImage + "_off", null, activity.getPackageName()));
        }
    }

    /**
     * The local override is written before the broadcast so that any receiver reloading tables
     * reads the new status through getUserLikeDislikeStatus.
     */
    public static void setLikeDislikeStatus(Activity activity, String status, MenuItem menuItem)
    {
        menuItem.setUserLikesDislikes(activity, status);

        UniversalMethods.updateLikeDislikeRequest(activity, menuItem, status);

        Intent reloadMenuTablesIntent = new Intent("reloadMenuTables");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(reloadMenuTablesIntent);
    }
}
