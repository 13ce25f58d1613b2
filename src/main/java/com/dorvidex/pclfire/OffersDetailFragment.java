/*
 * Shows the details of one offer that the caller passes in through the fragment arguments: its
 * title, its HTML description, an expiration line, its picture and a share button. One-time
 * offers, and birthday offers whose birthday status is Active, can also show a redemption code, a
 * redeem button, or both. The redeem button asks for confirmation, sends a redeemOneTimeOffers
 * request, then locks touch and shows the spinner. databaseResponse undoes that lock for every
 * reply. After a successful redeem it asks for the updated one-time offers. That second reply
 * replaces the business offer list, broadcasts "ReloadOffers" and leaves the screen.
 */
package com.dorvidex.pclfire;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.HTMLTagHandler;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Offer;
import com.dorvidex.models.Section;

import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

public class OffersDetailFragment extends CustomFragment implements DatabaseConnector.NetworkOperator,MainFragmentActivity.RefreshInterface {

    private static final long serialVersionUID = -8436998878387549647L;
    /**
     * Set only from the "offerObject" argument in onCreateView. loadPage and the redeem handlers
     * dereference it without a null check, so the fragment must be created through newInstance
     * with a non-null offer.
     */
    private Offer offerObject;
    /**
     * Stores everything in the argument Bundle rather than in fields, so the values survive when
     * the system recreates the fragment; Section and Offer must therefore be Serializable.
     */
    public static OffersDetailFragment newInstance(Section section, boolean ignorePageUpdates,Offer offerObject) {
        OffersDetailFragment fragment = new OffersDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("section", section);
        bundle.putBoolean("ignorePageUpdates",ignorePageUpdates);
        bundle.putSerializable("offerObject", offerObject);
        fragment.setArguments(bundle);

        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A failed cast is swallowed here and leaves offerObject unset.
            try {
                Serializable serializedOffer = bundle.getSerializable("offerObject");
                if(serializedOffer != null) {
                    offerObject = (Offer)serializedOffer;
                }

            } catch (Exception ex) {
            }
        }

        View view = inflater.inflate(R.layout.offer_detail_fragment, container, false);
        setupPage(offerObject.title, null, true, false);
        loadPage(view);

        return view;
    }//end onCreateView
    public void loadPage(View view) {
        TextView offerTitleTextView = (TextView)view.findViewById(R.id.offerTitleTextView);
        TextView offerDescriptionTextView = (TextView)view.findViewById(R.id.offerDescriptionTextView);
        TextView daysLeftTextView = (TextView)view.findViewById(R.id.daysLeftTextView);
        TextView offerTemsTextView = (TextView)view.findViewById(R.id.redemptionHeaderTextView);
        final TextView redeemWordTextView = (TextView)view.findViewById(R.id.redeemWordTextView);

        view.findViewById(R.id.daysLeftView).setBackgroundColor(getBusiness().secondaryColor);
        final ReusedImageView offerImageView = (ReusedImageView)view.findViewById(R.id.imageView1);



        offerTitleTextView.setText(offerObject.title);
        String newDescription = offerObject.itemDescription;
        // The description counts as plain text unless it contains one of these tags, checked
        // without regard to case. Html.fromHtml treats raw newlines as spaces, so plain text has
        // them turned into <br>. For example "Buy one\nGet one" becomes "Buy one<br>Get one",
        // while "<p>Buy</p>\nNow" is left as it is.
        if(!newDescription.toLowerCase().contains("<br>") && !newDescription.toLowerCase().contains("<ol>") && !newDescription.toLowerCase().contains("<li>") && !newDescription.toLowerCase().contains("<p>") && !newDescription.toLowerCase().contains("<ul>")&& !newDescription.toLowerCase().contains("</blockquote>")) {
            newDescription = newDescription.replace("\n","<br>");
        }
        // The HTMLTagHandler is handed to fromHtml and is called for tags that fromHtml does not
        // handle itself.
        offerDescriptionTextView.setText(Html.fromHtml("<font size='5'>"+newDescription +"</font>", null, new HTMLTagHandler()));


        String expirationString = UniversalMethods.getExpirationDateStringFromMillescondsString(offerObject.expirationDate);




            // An empty string from the expiration helper is shown as "Never"; any other result is
            // shown unchanged.
            if(expirationString.length()==0){
                daysLeftTextView.setText("Never");
            }else{
                daysLeftTextView.setText(expirationString);
            }






        UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[]{offerTitleTextView, redeemWordTextView});
        UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[]{daysLeftTextView,offerDescriptionTextView});



        // Both redemption areas start hidden, and only the branches below reveal them, so offers
        // that are not redeemable show neither.
        view.findViewById(R.id.redemptionHeader).setVisibility(View.GONE);
        view.findViewById(R.id.redeemButtonHolder).setVisibility(View.GONE);
        // isOneTimeOffer is a string and must equal "yes" exactly, with case mattering. Birthday
        // offers qualify only while their status is Active. An empty punchCode shows nothing in
        // either case.
        if(offerObject.isOneTimeOffer.equals("yes") || (offerObject.isBirthdayOffer && offerObject.birthdayStatus == Offer.BirthdayStatus.Active)){
            if(offerObject.punchCode.length()>0){

                 // The code line appears when redeemOptions is null, empty or contains "code". The
                 // button appears only when it contains "button". So "button" alone shows just the
                 // button, an empty value shows just the code, and a value holding both words
                 // shows both.
                 if(offerObject.redeemOptions == null || offerObject.redeemOptions.length() == 0 || offerObject.redeemOptions.contains("code")) {
                     view.findViewById(R.id.redemptionHeader).setVisibility(View.VISIBLE);
                     offerTemsTextView.setText("Redemption Code: " +offerObject.punchCode);
                 }


                if(offerObject.redeemOptions!=null && offerObject.redeemOptions.length()>0 && offerObject.redeemOptions.contains("button")){
                     redeemWordTextView.setTextColor(getBusiness().primaryColor);
                    view.findViewById(R.id.redeemButtonHolder).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.redeemButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            UniversalMethods.showAlert(getActivity(), "Only the waitstaff can redeem this offer, you will lose this offer if you redeem it otherwise. After this offer is redeemed, it cannot be used again. Are you sure you want to redeem this one time offer?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The request carries the punch code as offerCode; its reply
                                    // arrives in databaseResponse under the redeemOneTimeOffers
                                    // command.
                                    ContentValues params = new ContentValues();
                                    params.put("_command", "redeemOneTimeOffers");
                                    params.put("offerCode",offerObject.punchCode);
                                    // When the request cannot go out no response will arrive, so
                                    // the screen is neither locked nor the spinner shown.
                                    if(!UniversalMethods.redeemOneTimeOffers(getActivity(),OffersDetailFragment.this,params)){
                                        return;
                                    }
                                    // Touch stays blocked until databaseResponse clears this flag,
                                    // which stops a second redeem tap while the first request is
                                    // pending.
                                    getActivity().getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    ((MainFragmentActivity)getActivity()).showRefreshingView();

                                }
                            },true);

                        }
                    });



                }


        }

        }

        // An empty picture name hides the image view; otherwise it loads the named image.
        if(offerObject.picture.length()>0){
            offerImageView.setVisibility(View.VISIBLE);
            offerImageView.setImageWithName(offerObject.picture);

        }else{
            offerImageView.setVisibility(View.GONE);
        }

        view.findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                Uri bmpUri = UniversalMethods.getLocalBitmapUri(getActivity(), offerImageView);

                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                startActivity(Intent.createChooser(shareIntent, "Share Offer"));
            }
        });



    }//end loadPage
    @Override
    public void businessFinishedRefreshing() {

    }

    @Override
    public void databaseResponse(String command, String response) {
        // The touch lock and spinner are undone first, for every command, so a failed or
        // unexpected reply never leaves the screen frozen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ((MainFragmentActivity)getActivity()).hideRefreshingView();
        try {
            // A reply that is not a JSON object throws here and is caught by the outer handler,
            // which shows the connection alert and pops back.
            if (command.equalsIgnoreCase(DatabaseConnector.redeemOneTimeOffers)) {
                Timber.d("IN TRY Redeem One Time Offers WITH: %s", response);
                JsonParser parser = new JsonParser();
                JsonObject jsonobject = parser.parse(response).getAsJsonObject();

                 // The "response" field picks the outcome: "success", "alreadyRedeemed", or
                 // anything else as a generic failure. Each outcome ends by popping back once the
                 // alert is dismissed.
                 if (UniversalMethods.getJsonElementString(jsonobject,"response").equals("success")) {
                    UniversalMethods.showAlert(getActivity(), "Your offer has been successfully redeemed!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the refresh request goes out, the screen is locked again and
                            // waits for the updateOneTimeOffers reply, which pops back by itself.
                            // If it does not go out, the screen pops back at once.
                            if(UniversalMethods.updateOneTimeOffers(getActivity(),OffersDetailFragment.this)){
                                getActivity().getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                ((MainFragmentActivity)getActivity()).showRefreshingView();
                            }else{
                                UniversalMethods.popBackStack(getActivity());
                            }


                        }
                    },false);
                }else if (UniversalMethods.getJsonElementString(jsonobject,"response").equals("alreadyRedeemed")) {
                    UniversalMethods.showAlert(getActivity(), "Notice! This offer has already been redeemed!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            UniversalMethods.popBackStack(getActivity());

                        }
                    },false);
                }else {
                    UniversalMethods.showAlert(getActivity(), "Notice! Something went wrong redeeming this offer.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                                UniversalMethods.popBackStack(getActivity());

                        }
                    },false);
                }

            }else if(command.equalsIgnoreCase(DatabaseConnector.updateOneTimeOffers)){
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonobject = parser.parse(response).getAsJsonObject();

                    ArrayList<Offer> offerArray = new ArrayList<Offer>();

                    // The inner catch keeps whatever offers were parsed before a bad element or a
                    // missing "oneTimeOffer" key. The business list is then replaced even when the
                    // result is partial or empty.
                    try {
                        JsonArray offerElements = jsonobject.get("oneTimeOffer").getAsJsonArray();
                        for (int i = 0; i < offerElements.size(); i++) {
                            JsonElement offerElement = offerElements.get(i);
                            Offer offer = new Offer(offerElement.getAsJsonObject());
                            offerArray.add(offer);
                        }

                    } catch (Exception exe) {
                        Timber.d(exe, "101");

                    }
                    getBusiness().offerArray = offerArray;

                    // Uses the same action name that OffersFragment registers its receiver for.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ReloadOffers"));

                    UniversalMethods.popBackStack(getActivity());
                } catch (Exception exe) {
                    Timber.d(exe, "ERROR UPDATING LOCAL BUSINESS");
                }
            }

        } catch (Exception ex) {
            UniversalMethods.showAlert(getActivity(), "Something went wrong redeeming this offer. Please check your internet and try again.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    UniversalMethods.popBackStack(getActivity());

                }
            },false);
        }
    }
}
