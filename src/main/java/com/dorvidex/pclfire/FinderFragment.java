/*
 * A store finder screen that turns typed text, or the phrase "Current Location", into coordinates
 * and lists the business's finder locations within 100 miles, nearest first. Typed addresses go
 * through Geocoder on a worker thread, while "Current Location" uses the fused location client;
 * both paths end in processLocationLatitudeLongitude, which fills resultsArray and refreshes the
 * list. A slide-up panel lists the menu items found across all locations, led by an entry with an
 * empty id that clears the filter; picking a row sets filterId and searches again. The panel's
 * position is its bottomMargin: 0 means open, and bottomView height minus the button strip height
 * means closed. The shared fields amSearching, clickOverride, lastSearch and lastIndex/lastTop tie
 * the asynchronous callbacks, the panel gestures and the return from the details page to the
 * search flow.
 */
package com.dorvidex.pclfire;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.FinderLocation;
import com.dorvidex.models.MenuItem;
import com.dorvidex.models.Section;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class FinderFragment extends CustomFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The section and the flag travel in the arguments bundle under the keys "section" and
     * "ignorePageUpdates", so they survive the fragment being recreated; the section is stored
     * with putSerializable.
     */
    public static FinderFragment newInstance(Section section, boolean ignorePageUpdates) {
        FinderFragment f = new FinderFragment();

        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        f.setArguments(args);

        return f;
    }

    private static final long serialVersionUID = -6683865553184164377L;

    /**
     * Each performSearch replaces this list with a new one rather than clearing it. The results
     * adapter reads the field directly, and the geocoder callback compares references to spot a
     * newer search.
     */
    ArrayList<FinderLocation> resultsArray = new ArrayList<FinderLocation>();

    /**
     * Filled in onCreateView; index 0 always holds the catch-all entry whose id is empty.
     */
    ArrayList<MenuItem> filterBeerArray;
    BeerFilterListViewAdapter beerFilterListViewAdapter;
    /**
     * An empty string means no filter. The value is compared case-insensitively with location
     * menuItemIds and with each MenuItem.theId.
     */
    String filterId = "";

    ResultsListViewAdapter resultsListViewAdapter;

    View beerFilterView;
    View bottomView;
    View innerTopBar;
    View loadingIndicator;
    View locateButton;

    /**
     * True while a "Current Location" search waits for a fix. The location callbacks and the 10
     * second timer read it; stopSearching and a successful lookup clear it.
     */
    public boolean amSearching = false;
    /**
     * Set when a result row is tapped and consumed once in onResume, so the same query runs again
     * after returning from the details page.
     */
    String lastSearch = null;
    /**
     * Lets the pre-draw listener size the panel only once for each created view.
     */
    boolean initialLoad;

    /**
     * Screen y of the top of bottomView. It is measured on the first drag and then cached; -1
     * means not measured yet.
     */
    int filterTop = -1;
    /**
     * Raw y of the previous touch event, used to work out the drag direction.
     */
    int previousY = -1;

    EditText searchEditText;
    ListView locationsListView;
    TextView filterTextView;
    CustomBroadCastReceiver onRequestPermissionsResult = null;
    /**
     * Holds "open" or "close" after a drag, which outranks the direction passed to
     * setFilterViewOpenClosed; it goes back to "" when the panel animation finishes.
     */
    String clickOverride = "";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The receiver is attached for "LocationPermissionResponse" events before the view is
        // built and is detached again in onDetach.
        onRequestPermissionsResult = CustomBroadCastReceiver.createAttachBroadcastReceiver(onRequestPermissionsResult, getContext(), this, "FinderFragment", "LocationPermissionResponse");

        // Resetting the flag lets the new view get its closed position on first draw. The location
        // client is started now, so a fix may already be cached when the user taps the locate
        // button.
        initialLoad = false;
        performLocationSearch();

        setupPage("Beer Finder", currentSection.theId, true, false);

        filterBeerArray = new ArrayList<MenuItem>();

        View view = inflater.inflate(R.layout.finder_fragment, container, false);

        filterTextView = (TextView) view.findViewById(R.id.filterTextView);

        // Collects one MenuItem for each distinct item id across all locations, using a
        // case-insensitive linear scan. Ids with no matching filter item are skipped. If an id
        // equals the current filterId, as happens when the view is rebuilt with a filter chosen,
        // the label shows that item's title.
        for (FinderLocation location : getBusiness().finderLocations) {
            for (String itemId : location.menuItemIds) {
                boolean found = false;
                for (MenuItem filterItem : filterBeerArray) {
                    if (filterItem.theId.equalsIgnoreCase(itemId)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    MenuItem item = FinderLocation.getFilterMenuItemForId(getBusiness(), itemId);
                    if (item != null) {
                        if (itemId.equalsIgnoreCase(filterId)) {
                            filterTextView.setText(item.title);
                        }

                        filterBeerArray.add(item);
                    }
                }
            }
        }

        // Orders the items by ascending filterPosition. Collections.sort is stable, so equal
        // positions keep the order in which they were found.
        Collections.sort(filterBeerArray, new Comparator<MenuItem>() {
            public int compare(MenuItem item1, MenuItem item2) {
                    return item1.filterPosition > item2.filterPosition ? 1 : (item1.filterPosition < item2.filterPosition ? -1 : 0);
            }
        });

        // Builds the catch-all entry. Customizations are split on "::" with limit -1, which keeps
        // trailing empty pieces; piece 1 is the title and piece 3 the image, so
        // "a::Everything::b::all.png" gives "Everything" and "all.png". With fewer pieces the
        // exception is swallowed, and only the fields set before it are kept.
        MenuItem menuItem = new MenuItem();
        if (currentSection.customizations != null && currentSection.customizations.length() > 0) {
            try {
                String[] customizationPieces = currentSection.customizations.split("::", -1);
                menuItem.title = customizationPieces[1];
                menuItem.filterImage = customizationPieces[3];
            } catch (Exception e) {}
        } else {
            menuItem.title = "All";
        }
        menuItem.theId = "";
        // Inserted after sorting so it always stays first; its empty id clears filterId when
        // chosen.
        filterBeerArray.add(0, menuItem);

        bottomView = view.findViewById(R.id.bottomArea);
        innerTopBar = view.findViewById(R.id.innerTopBar);
        loadingIndicator = view.findViewById(R.id.progressBar1);
        locationsListView = (ListView) view.findViewById(R.id.locationsListView);

        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        // Labels the soft keyboard's action key "Search" while keeping the Done action id that the
        // editor listener checks.
        searchEditText.setImeActionLabel("Search", EditorInfo.IME_ACTION_DONE);
        searchEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    performSearch();
                }
                // Only Enter is consumed; every other key goes on to the field.
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
        // Returning false leaves the default editor handling in place after the search starts.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performSearch();
                }
                return false;
            }
        });

        locateButton = view.findViewById(R.id.locateButton);
        // Starts the location client if it is still missing, which may ask for permission, then
        // puts in the exact phrase that performSearch treats as a location search.
        locateButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                performLocationSearch();
                searchEditText.setText("Current Location");
                performSearch();
            }
        });

        beerFilterView = view.findViewById(R.id.beerFilter);

        final ViewTreeObserver obs = beerFilterView.getViewTreeObserver();
        // Heights are only known once layout has run, so the closed margin is set at the first
        // draw. For example, a bottomView 800 tall and a strip 120 tall give a margin of 680,
        // which leaves only the strip showing. Returning true lets every draw go ahead.
        obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!initialLoad) {
                    initialLoad = true;
                    //gotta subtract the height of the view because the setFilterViewOpenClosed method works off of the open version of the filter
                    RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) beerFilterView.getLayoutParams();
                    rlParams.bottomMargin = bottomView.getHeight() - beerFilterView.findViewById(R.id.beerFilterButtonLayout).getHeight();
                    beerFilterView.setLayoutParams(rlParams);

                    beerFilterView.setVisibility(View.VISIBLE);
                }

                return true;
            }
        });

        // A tap closes the keyboard and flips the panel, although a pending clickOverride from a
        // drag can force the direction.
        view.findViewById(R.id.beerFilterButtonLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeKeyboard();
                setFilterViewOpenClosed(!isFilterViewOpened());
            }
        });

        // Every event is consumed, so the panel follows the finger while it moves. Taps reach the
        // click listener only through the performClick call on ACTION_UP.
        view.findViewById(R.id.beerFilterButtonLayout).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int Y = (int) event.getRawY();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        previousY = Y;
                        break;
                    case MotionEvent.ACTION_UP:
                        // This runs before the direction update below, so the click sees the
                        // clickOverride left by the last move.
                        v.performClick();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                                beerFilterView.getLayoutParams();

                        // Measured lazily because bottomView has no screen position until it has
                        // been laid out.
                        if (filterTop < 0) {
                            int[] location = new int[2];
                            bottomView.getLocationOnScreen(location);
                            filterTop = location[1];
                        }

                        int beerFilterButtonLayoutHeight = beerFilterView.findViewById(R.id.beerFilterButtonLayout).getHeight();

                        // Finger distance below the top of bottomView, shifted by the strip height
                        // minus the filter button height. With filterTop 300, Y 700, strip 120,
                        // button 40 and bottomView 800, this gives 480, so the margin is 800 - 480
                        // = 320. Values under 120 pin the panel closed at 680, and values over 800
                        // pin it open at 0.
                        int hangoverDistance = Y - filterTop + beerFilterButtonLayoutHeight -
                                beerFilterView.findViewById(R.id.filterButton).getHeight();

                        // gotta compensate for it being spaced from the bottom already
                        if (hangoverDistance - beerFilterView.findViewById(R.id.beerFilterButtonLayout).getHeight() < 0) {
                            int amountOffscreen = bottomView.getHeight() - beerFilterButtonLayoutHeight;
                            layoutParams.bottomMargin = amountOffscreen;
                        } else if (hangoverDistance > bottomView.getHeight()) {
                            layoutParams.bottomMargin = 0;
                        } else {
                            layoutParams.bottomMargin = bottomView.getHeight() - hangoverDistance;
                        }

                        beerFilterView.setLayoutParams(layoutParams);
                        break;
                }

                // On ACTION_DOWN previousY was just set to Y, so only real moves change the
                // override. Moving down means "open" and moving up means "close".
                if (Y > previousY) {
                    clickOverride = "open";
                } else if (Y < previousY) {
                    clickOverride = "close";
                }

                previousY = Y;
                return true;
            }
        });

        ListView lv = (ListView) view.findViewById(R.id.beerFilterListView);
        // The filter list reads filterBeerArray, which is already complete at this point.
        beerFilterListViewAdapter = new BeerFilterListViewAdapter();
        lv.setAdapter(beerFilterListViewAdapter);

        resultsListViewAdapter = new ResultsListViewAdapter();
        // The results adapter reads resultsArray by reference, so later searches only need
        // notifyDataSetChanged.
        locationsListView.setAdapter(resultsListViewAdapter);

        ((GradientDrawable) view.findViewById(R.id.filterButton).getBackground()).setColor(Color.BLACK);

        return view;
    }

    /**
     * Animates bottomMargin from its current value toward closed (amountOffscreen) or open (0),
     * with the duration scaled by the remaining distance. With bottomView 800, strip 120 and a
     * start of 320, opening takes 320/680*500 = 235 ms; closing moves 360 pixels in
     * (1-320/800)*500 = 300 ms. The same close test appears three times, and a "close" or "open"
     * override beats the open argument.
     */
    public void setFilterViewOpenClosed(final boolean open) {
        final RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)
                beerFilterView.getLayoutParams();
        final int startingMargin = rlParams.bottomMargin;
        final int amountOffscreen = bottomView.getHeight() - beerFilterView.findViewById(R.id.beerFilterButtonLayout).getHeight();
        // it's calculated as height - top bar height - current margin because 0 is already filter just below screen
        // so if user is in the middle and margin is amount offscreen / 2 then it's going to be amount offscreen / 2 pixels further.
        // since we get the starting margin via grabbing the current setting we have to subtract the current margin height
        final int animateOffByAmount = amountOffscreen - startingMargin;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if ((clickOverride != null && clickOverride.equalsIgnoreCase("close")) || (!open && (clickOverride == null || !clickOverride.equalsIgnoreCase("open")))) {
                    rlParams.bottomMargin = (int) (animateOffByAmount * interpolatedTime) + startingMargin;
                } else {
                    rlParams.bottomMargin = (int) (startingMargin - startingMargin * interpolatedTime);
                }
                beerFilterView.setLayoutParams(rlParams);
            }
        };

        final int animationDuration;
        if ((clickOverride != null && clickOverride.equalsIgnoreCase("close")) || (!open && (clickOverride == null || !clickOverride.equalsIgnoreCase("open")))) {
            animationDuration = (int) ((1 - (float) startingMargin / (float) bottomView.getHeight()) * 500);
        } else {
            animationDuration = (int) ((float) startingMargin / (float) (bottomView.getHeight() - beerFilterView.findViewById(R.id.beerFilterButtonLayout).getHeight()) * 500);
        }

        animation.setDuration(animationDuration);
        beerFilterView.startAnimation(animation);

        // Fires when the animation's time is up. It pins the exact end margin, clears
        // clickOverride and removes the animation, so the next tap starts from a settled layout.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if ((clickOverride != null && clickOverride.equalsIgnoreCase("close")) || (!open && (clickOverride == null || !clickOverride.equalsIgnoreCase("open")))) {
                    rlParams.bottomMargin = animateOffByAmount + startingMargin;
                } else {
                    rlParams.bottomMargin = 0;
                }
                beerFilterView.setLayoutParams(rlParams);
                clickOverride = "";
                beerFilterView.clearAnimation();
            }
        }, animationDuration);
    }

    /**
     * Only an exact 0 counts as open, so a panel left halfway by a drag is treated as closed and a
     * tap opens it.
     */
    public boolean isFilterViewOpened() {
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)
                beerFilterView.getLayoutParams();

        return rlParams.bottomMargin == 0;
    }

    /**
     * Coming back from the details page replays the saved query once.
     * processLocationLatitudeLongitude then restores the saved scroll position.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (lastSearch != null && lastSearch.length() > 0) {
            searchEditText.setText(lastSearch);
            lastSearch = null;
            performSearch();
        }
    }

    /**
     * Focus moves to the locate button so the text field no longer holds the cursor once the
     * keyboard is gone.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        locateButton.requestFocus();
    }

    /**
     * Starts a search based on the field's text. Empty text hides the list, since resultsArray was
     * just emptied. The phrase "Current Location", compared case-insensitively, uses the cached
     * fix or waits for one. Any other text is geocoded. Each branch ends in stopSearching, either
     * directly or through processLocationLatitudeLongitude.
     */
    public void performSearch() {
        closeKeyboard();

        resultsArray = new ArrayList<FinderLocation>();
        if (searchEditText.getText().length() == 0) {
            stopSearching();
        } else if (searchEditText.getText().toString().equalsIgnoreCase("Current Location")) {
            startSearching();

            // The flag is raised first so that a fix arriving later through onConnected or
            // onLocationChanged knows a search is waiting. It is dropped straight away when a
            // cached fix can be used.
            amSearching = true;
            if (mLastLocation != null) {
                amSearching = false;
                processLocationLatitudeLongitude(mLastLocation);
            } else {
                // The fix request says nothing when it expires, so a search still waiting when its
                // 10 seconds are up ends here.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (amSearching && isAdded()) {
                            stopSearching();
                            UniversalMethods.showAlert(getActivity(), "We were unable to find your current location. Check that location is turned on and try again.");
                        }
                    }
                }, 10000);
            }
        } else {
            startSearching();

            // searchResults captures the identity of this search's list, which the result handler
            // compares against resultsArray.
            final Geocoder coder = new Geocoder(getActivity());
            final String searchText = searchEditText.getText().toString();
            final ArrayList<FinderLocation> searchResults = resultsArray;
            final Handler handler = new Handler();
            // The geocoding call blocks on the network, so it runs on its own thread and asks for
            // at most one match. Its answer is handled back on the UI thread, unless the page was
            // left or a newer search replaced resultsArray meanwhile.
            new Thread(new Runnable() {
                public void run() {
                    List<Address> found = null;
                    try {
                        // Asks for at most one match, so only the first result is ever used.
                        found = coder.getFromLocationName(searchText, 1);
                    } catch (Exception ex) {
                        Timber.d(ex, "ERROR HERE ADDRESS TO LATLNG");
                    }
                    final List<Address> address = found;
                    handler.post(new Runnable() {
                        public void run() {
                            if (!isAdded() || searchResults != resultsArray) {
                                return;
                            }
                            try {
                                // A failed lookup leaves a null list, and an empty list makes
                                // get(0) throw; both lead to the same alert.
                                if (address != null) {
                                    Address location = address.get(0);
                                    Location foundLocation = new Location("");
                                    foundLocation.setLatitude(location.getLatitude());
                                    foundLocation.setLongitude(location.getLongitude());

                                    processLocationLatitudeLongitude(foundLocation);
                                } else {
                                    stopSearching();
                                    UniversalMethods.showAlert(getActivity(), "Something went wrong searching for the address you entered. Double check your address and internet connection and try again.");
                                }
                            } catch (Exception ex) {
                                stopSearching();
                                UniversalMethods.showAlert(getActivity(), "Something went wrong searching for the address you entered. Double check your address and internet connection and try again.");
                                Timber.d(ex, "ERROR HERE ADDRESS TO LATLNG");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Builds and connects the client only while the field is null, so repeat calls do nothing once
     * a client exists. Without coarse location permission it asks for it with request code 0 and
     * returns without a client. If the permission check itself throws, the client is built anyway.
     */
    public void performLocationSearch() {
        if (mGoogleApiClient == null) {
            try {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
                } else {
                    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(LocationServices.API).build();
                    mGoogleApiClient.connect();
                }
            } catch (Exception ex) {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API).build();
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Shows the spinner and hides the list until results arrive.
     */
    public void startSearching() {
        loadingIndicator.setVisibility(View.VISIBLE);

        locationsListView.setVisibility(View.GONE);
    }

    /**
     * Also ends any pending location wait. The list is shown only when there is at least one
     * result.
     */
    public void stopSearching() {
        amSearching = false;

        if (resultsArray.size() > 0) {
            locationsListView.setVisibility(View.VISIBLE);
        } else {
            locationsListView.setVisibility(View.GONE);
        }

        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Appends to the current resultsArray every location that has menu items, non-empty
     * coordinates, a distance under 100 miles and, when a filter is set, the filter id. The list
     * is then sorted by distance and shown. Coordinates are stored as decimal strings and parsed
     * here.
     */
    public void processLocationLatitudeLongitude(Location foundLocation) {
        for (FinderLocation location : getBusiness().finderLocations) {
            if (location.menuItemIds.size() > 0 && location.latitude.length() > 0 && location.longitude.length() > 0) {
                Location currentLocation = new Location("");
                currentLocation.setLatitude(Double.parseDouble(location.latitude));
                currentLocation.setLongitude(Double.parseDouble(location.longitude));

                // distanceTo returns metres. For example, 50,000 m is 50 km, which is 31.07 miles
                // at 0.62137 miles per km, so that location is kept.
                double distanceInKilometers = (double) foundLocation.distanceTo(currentLocation) / 1000;
                double distanceInMiles = distanceInKilometers * .62137;

                if (distanceInMiles < 100) {
                    if (filterId.length() > 0) {
                        boolean found = false;
                        for (String itemId : location.menuItemIds) {
                            if (itemId.equalsIgnoreCase(filterId)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            continue;
                        }
                    }

                    // The distance is stored on the shared FinderLocation object itself, which the
                    // sort and the result rows read.
                    location.distanceTemp = distanceInMiles;
                    resultsArray.add(location);
                }
            }
        }

        Collections.sort(resultsArray, new Comparator<FinderLocation>() {
            public int compare(FinderLocation item1, FinderLocation item2) {
                return ((Double) item1.distanceTemp).compareTo(item2.distanceTemp);
            }
        });

        resultsListViewAdapter.notifyDataSetChanged();

        if (resultsArray.size() == 0) {
            UniversalMethods.showAlert(getActivity(), "We were unable to find any results within 100 miles of the search.");
        } else {
            // -1 in both fields means no saved position, so the list goes to the top. Otherwise
            // the position saved when a row was tapped comes back. Both are reset afterwards, so
            // only the first search after a return restores the scroll.
            if (lastIndex == -1 && lastTop == -1) {
                locationsListView.setSelectionAfterHeaderView();
            } else {
                locationsListView.setSelectionFromTop(lastIndex, lastTop);
            }
        }

        lastIndex = -1;
        lastTop = -1;

        stopSearching();
    }

    /**
     * The cached fix is reused by every later "Current Location" search, which then skips the
     * location client.
     */
    Location mLastLocation;
    GoogleApiClient mGoogleApiClient;

    @Override
    public void onConnected(Bundle connectionHint) {
        // Uses the last known fix when there is one. Otherwise it asks the provider for a fresh
        // fix.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            if (amSearching) {
                processLocationLatitudeLongitude(mLastLocation);
            }
        } else {
            LocationRequest mLocationRequest = new LocationRequest();
            // A single fix is requested and the request expires after 10 seconds. If it expires,
            // a waiting search is ended by the timer performSearch started.
            mLocationRequest.setNumUpdates(1);
            mLocationRequest.setExpirationDuration(10000);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
                public void onLocationChanged(Location location) {
                    mLastLocation = location;
                    // The fix is kept for later searches; only a search waiting for it runs now.
                    if (amSearching) {
                        processLocationLatitudeLongitude(mLastLocation);
                    }
                    // After the one fix, the listener is removed and the client disconnected. The
                    // field stays non-null, so performLocationSearch will not connect again, and
                    // later searches rely on mLastLocation.
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {}

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onDetach() {
        // Releases the receiver attached in onCreateView.
        onRequestPermissionsResult = CustomBroadCastReceiver.detachBroadcastReceiver(getActivity(), onRequestPermissionsResult);

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // The client can still be connected if no fix ever arrived.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        super.onDestroy();
    }

    /**
     * Rows come straight from filterBeerArray, and getItem returns null. The selected row is the
     * one whose id equals filterId, compared case-insensitively.
     */
    public class BeerFilterListViewAdapter extends BaseAdapter implements Serializable {
        private static final long serialVersionUID = 3082488615194201033L;

        @Override
        public int getCount() {
            return filterBeerArray == null ? 0 : filterBeerArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // The font and the tinted check mark are set only when a row is inflated; recycled
            // rows keep them.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.finderfilter_item, parent, false);

                TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                UniversalMethods.setCustomFontTrebuchet(getActivity(), titleTextView);

                ReusedImageView checkMarkImageView = (ReusedImageView) view.findViewById(R.id.checkMarkImageView);
                Drawable checkMarkColored;
                // Uses the theme-aware getDrawable on API 21 and later and the older
                // single-argument form on earlier versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkMarkColored = getResources().getDrawable(R.drawable.check_mark, getActivity().getTheme());
                } else {
                    checkMarkColored = getResources().getDrawable(R.drawable.check_mark);
                }
                // The same color marks the selected row's title below.
                checkMarkColored.setColorFilter(Color.rgb(238, 178, 48), PorterDuff.Mode.SRC_ATOP);
                checkMarkImageView.setImageDrawable(checkMarkColored);
            }

            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            ReusedImageView filterImage = (ReusedImageView) view.findViewById(R.id.filterImageView);
            ReusedImageView checkMarkImageView = (ReusedImageView) view.findViewById(R.id.checkMarkImageView);

            final MenuItem filterItem = filterBeerArray.get(position);

            titleTextView.setText(filterItem.title);

            // A filter-specific image is preferred, and the item's picture is used otherwise.
            if (filterItem.filterImage.length() > 0) {
                filterImage.setImageWithName(filterItem.filterImage, UniversalMethods.getMenuPlaceholderInt());
            } else {
                filterImage.setImageWithName(filterItem.picture, UniversalMethods.getMenuPlaceholderInt());
            }

            // When no filter is set, filterId is "", so the catch-all entry shows as selected.
            if (filterId.equalsIgnoreCase(filterItem.theId)) {
                titleTextView.setTextColor(Color.rgb(238, 178, 48));
                checkMarkImageView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setTextColor(Color.WHITE);
                checkMarkImageView.setVisibility(View.INVISIBLE);
            }

            // Choosing a row sets the filter, refreshes the highlights and the label, closes the
            // panel and reruns the search with the current text.
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    filterId = filterItem.theId;
                    beerFilterListViewAdapter.notifyDataSetChanged();
                    filterTextView.setText(filterItem.title);

                    setFilterViewOpenClosed(false);

                    performSearch();
                }
            });

            return view;
        }
    }

    /**
     * Rows come straight from resultsArray, and getItem returns null.
     */
    public class ResultsListViewAdapter extends BaseAdapter implements Serializable {
        private static final long serialVersionUID = -2910299967368963739L;

        @Override
        public int getCount() {
            return resultsArray == null ? 0 : resultsArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.finderresult_item, parent, false);
            }

            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            TextView distanceTextView = (TextView) view.findViewById(R.id.distanceTextView);

            final FinderLocation finderLocation = resultsArray.get(position);

            titleTextView.setText(finderLocation.name);
            // Distance in miles to one decimal, so 31.0686 shows as "31.1" in the default locale
            // format.
            distanceTextView.setText(String.format("%.1f", finderLocation.distanceTemp));

            // Saves the first visible index and its offset below the list padding, plus the query
            // text. onResume and processLocationLatitudeLongitude use these to restore the list
            // after the details page is popped.
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    lastIndex = locationsListView.getFirstVisiblePosition();
                    View v = locationsListView.getChildAt(0);
                    lastTop = (v == null) ? 0 : (v.getTop() - locationsListView.getPaddingTop());

                    lastSearch = searchEditText.getText().toString();

                    UniversalMethods.pushToFragment(getActivity(), FinderDetailsFragment.newInstance(currentSection, false, finderLocation));
                }
            });

            return view;
        }
    }
}
