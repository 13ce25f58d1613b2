/*
 * Builds a contact form whose entries are posted as a lead to `leadURL`. `onCreateView` inflates
 * the layout and sets up the page. `loadPage` fills the spinners from "label::code" strings,
 * showing each label and keeping its code for sending. Tapping the activity's top-right button
 * checks four required fields and disables the button. It then encodes every field into one form
 * body and hands it to `SubmitForm`, which POSTs it off the main thread. `onPostExecute` either
 * re-enables the button or confirms success and pops the back stack. `backButtonPressed` hides the
 * soft keyboard.
 */
package com.dorvidex.pclfire;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import timber.log.Timber;

/**
 * Implements `BackInterface` so the hosting activity can hand back presses to this fragment, which
 * uses them to dismiss the keyboard.
 */
public class OOTBContactFragment extends CustomFragment implements MainFragmentActivity.BackInterface {

    private static final long serialVersionUID = 9199814429044190641L;

    /** The address the lead form is posted to. */
    public static String leadURL = "https://leads.example/oasiscrm/leadcapture_01.asp";

    /**
     * The section and flag are stored in the arguments bundle under the keys "section" and
     * "ignorePageUpdates", so they survive fragment recreation; any reader must use these exact
     * keys.
     */
    public static OOTBContactFragment newInstance(Section section, boolean ignorePageUpdates) {
        OOTBContactFragment fragment = new OOTBContactFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("section", section);
        bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.ootb_contact_fragment, container, false);
        // Runs before `loadPage`, which then calls `setOnClickListener` on the activity's
        // `topRightButton`; that call replaces any listener the view already had.
        setupPage("Send Us A Message", null, false, true, false, null, "Send");
        loadPage(v);
        return v;
    }

    public void loadPage(View v) {

        // Spinner position i shows and sends entry i unchanged, and a populated spinner starts at
        // position 0, so a state is always sent. Final because the click listener reads it.
        final String[] statesArray = new String[]{"AL","AK","AR","AZ","CA","CO","CT","DE","DC","FL","GA","HI","ID","IL","IN","IA","KS","KY","LA","ME","MD","MA","MI","MN","MS","MO","MT","NE","NV","NH","NJ","NM","NY","NC","ND","OH","OK","OR","PA","RI","SC","SD","TN","TX","UT","VT","VA","WA","WI","WV","WY"};
        // Each entry is "label::code": the part before "::" is displayed, the part after is sent.
        // For example, "Mobile Phone::M" shows "Mobile Phone" and sends "M".
        String[] phoneTypes = new String[]{"Work Phone::W","Mobile Phone::M","Fax::F","Home Phone::H"};
        // Same "label::code" format. The first entry "-::" displays "-" and gives an empty code,
        // so leaving the default sends an empty Market value. The order here must match the
        // spinner positions used at submit time.
        String[] locations = new String[]{"-::","Atlanta, GA::09","Austin, TX::126","Bonita Springs, FL::10","Boston, MA::108","Charleston, SC::07","Charlotte, NC::122","Chicago, IL::04","Cincinnati, OH::104","Cleveland, OH::119","Columbus, OH::105","Denver, CO::127","Gretna, NE::101","Houston, TX::124","Kansas City, MO::103","Keego Harbor, MI::03","Las Vegas, NV::128","Lexginton, KY::115","Louisville, KY::116","Miami, FL::114","Milwaukee, WI::02","Minneapolis, MN::102","New Orleans, LA::123","New York, NY::109","Oakwood, CA::106","Oklahoma City, OK::118","Orem, UT::08","Orlando, FL::11","Philadelphia, PA::110","Pittsburgh, PA::120","Portland, OR::129","Raleigh, NC::121","Richmond, VA::113","Sacramento, CA::05","San Antonio, TX::125","Scottsdale, AZ::06","Seattle, WA::130","St Louis, MO::117","Toledo, OH::107","Washington, WA::112","Wilmington, OR::111"};

        ArrayList<String> phoneTypesArray = new ArrayList<>();
        for(int i=0;i<phoneTypes.length;i++) {
            // The limit of -1 keeps trailing empty strings, so "-::" splits into ["-", ""]. With
            // the default limit it would become ["-"], and the later [1] lookup for the location
            // would throw.
            phoneTypesArray.add(phoneTypes[i].split("::", -1)[0]);
        }

        ArrayList<String> locationsArray = new ArrayList<>();
        for(int i=0;i<locations.length;i++) {
            locationsArray.add(locations[i].split("::", -1)[0]);
        }

        final Spinner stateSpinner = (Spinner) v.findViewById(R.id.stateSpinner);
        final Spinner phone1TypeSpinner = (Spinner) v.findViewById(R.id.phone1TypeSpinner);
        final Spinner phone2TypeSpinner = (Spinner) v.findViewById(R.id.phone2TypeSpinner);
        final Spinner phone3TypeSpinner = (Spinner) v.findViewById(R.id.phone3TypeSpinner);
        final Spinner locationSpinner = (Spinner) v.findViewById(R.id.locationSpinner);

        ArrayAdapter<String> pAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, statesArray);
        pAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(pAdapter);

        ArrayAdapter<String> pTypesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, phoneTypesArray);
        pTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // One adapter serves all three phone-type spinners; each spinner keeps its own selected
        // position, and every position indexes the same `phoneTypes` array.
        phone1TypeSpinner.setAdapter(pTypesAdapter);
        phone2TypeSpinner.setAdapter(pTypesAdapter);
        phone3TypeSpinner.setAdapter(pTypesAdapter);

        ArrayAdapter<String> lAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, locationsArray);
        lAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(lAdapter);

        TextView firstNameTextView = (TextView) v.findViewById(R.id.firstNameTextView);
        TextView lastNameTextView = (TextView) v.findViewById(R.id.lastNameTextView);
        TextView emailTextView = (TextView) v.findViewById(R.id.emailTextView);
        TextView companyTextView = (TextView) v.findViewById(R.id.companyTextView);
        TextView addressTextView = (TextView) v.findViewById(R.id.addressTextView);
        TextView address2TextView = (TextView) v.findViewById(R.id.address2TextView);
        TextView cityTextView = (TextView) v.findViewById(R.id.cityTextView);
        TextView stateTextView = (TextView) v.findViewById(R.id.stateTextView);
        TextView zipTextView = (TextView) v.findViewById(R.id.zipTextView);
        TextView phone1TextView = (TextView) v.findViewById(R.id.phone1TextView);
        TextView phone2TextView = (TextView) v.findViewById(R.id.phone2TextView);
        TextView phone3TextView = (TextView) v.findViewById(R.id.phone3TextView);
        TextView websiteTextView = (TextView) v.findViewById(R.id.websiteTextView);
        TextView locationTextView = (TextView) v.findViewById(R.id.locationTextView);
        TextView messageTextView = (TextView) v.findViewById(R.id.messageTextView);

        final EditText firstNameEditText = (EditText) v.findViewById(R.id.firstNameEditText);
        final EditText lastNameEditText = (EditText) v.findViewById(R.id.lastNameEditText);
        final EditText emailEditText = (EditText) v.findViewById(R.id.emailEditText);
        final EditText companyEditText = (EditText) v.findViewById(R.id.companyEditText);
        final EditText addressEditText = (EditText) v.findViewById(R.id.addressEditText);
        final EditText address2EditText = (EditText) v.findViewById(R.id.address2EditText);
        final EditText cityEditText = (EditText) v.findViewById(R.id.cityEditText);
        final EditText zipEditText = (EditText) v.findViewById(R.id.zipEditText);
        final EditText phone1ExtensionEditText = (EditText) v.findViewById(R.id.phone1ExtensionEditText);
        final EditText phone1NumberEditText = (EditText) v.findViewById(R.id.phone1NumberEditText);
        final EditText phone2NumberEditText = (EditText) v.findViewById(R.id.phone2NumberEditText);
        final EditText phone3NumberEditText = (EditText) v.findViewById(R.id.phone3NumberEditText);
        final EditText websiteEditText = (EditText) v.findViewById(R.id.websiteEditText);
        final EditText messageEditText = (EditText) v.findViewById(R.id.messageEditText);

        // fonts
        UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[]{ firstNameTextView, lastNameTextView, emailTextView, companyTextView, addressTextView, address2TextView,
            cityTextView, stateTextView, zipTextView, phone1TextView, phone2TextView, phone3TextView, websiteTextView, locationTextView, messageTextView, firstNameEditText, lastNameEditText,
            emailEditText, companyEditText, addressEditText, address2EditText, cityEditText, zipEditText, phone1ExtensionEditText, phone1NumberEditText, phone2NumberEditText, phone3NumberEditText,
            websiteEditText, messageEditText });

        // send
        final TextView topRightButton = (TextView) getActivity().findViewById(R.id.topRightButton);
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only first name, last name, message and email are required. The check is length
                // > 0, so a field holding only spaces passes; every other field may be empty and
                // is still sent.
                if(firstNameEditText.getText().toString().length() > 0 && lastNameEditText.getText().toString().length() > 0 && messageEditText.getText().toString().length() > 0 && emailEditText.getText().toString().length() > 0) {

                    // Selected positions index the same arrays the adapters were built from. If an
                    // array and its adapter list were reordered apart, the wrong code would be
                    // sent for what the user saw.
                    String selectedState = statesArray[stateSpinner.getSelectedItemPosition()];
                    String selectedPhone1Type = phoneTypes[phone1TypeSpinner.getSelectedItemPosition()].split("::",-1)[1];
                    String selectedPhone2Type = phoneTypes[phone2TypeSpinner.getSelectedItemPosition()].split("::",-1)[1];
                    String selectedPhone3Type = phoneTypes[phone3TypeSpinner.getSelectedItemPosition()].split("::",-1)[1];
                    String selectedLocation = locations[locationSpinner.getSelectedItemPosition()].split("::",-1)[1];

                    // Disabling stops repeat taps from starting more requests while one is in
                    // flight. Only the failure branch of `onPostExecute` turns it back on.
                    topRightButton.setEnabled(false);

                    // A `Uri.Builder` with no scheme or path is used only to percent-encode
                    // name/value pairs. `getEncodedQuery` then yields a body like
                    // "FirstName=Ann%20Lee&LastName=...", with a space becoming %20.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("FirstName", firstNameEditText.getText().toString())
                            .appendQueryParameter("LastName", lastNameEditText.getText().toString())
                            .appendQueryParameter("Company", companyEditText.getText().toString())
                            .appendQueryParameter("Address1", addressEditText.getText().toString())
                            .appendQueryParameter("Address2", address2EditText.getText().toString())
                            .appendQueryParameter("City", cityEditText.getText().toString())
                            .appendQueryParameter("State", selectedState)
                            .appendQueryParameter("ZipCode", zipEditText.getText().toString())
                            .appendQueryParameter("Email", emailEditText.getText().toString())
                            .appendQueryParameter("PhoneType1", selectedPhone1Type)
                            .appendQueryParameter("Phone1", phone1NumberEditText.getText().toString())
                            .appendQueryParameter("Phone_Ext", phone1ExtensionEditText.getText().toString())
                            .appendQueryParameter("PhoneType2", selectedPhone2Type)
                            .appendQueryParameter("Phone2", phone2NumberEditText.getText().toString())
                            .appendQueryParameter("PhoneType3", selectedPhone3Type)
                            .appendQueryParameter("Phone3", phone3NumberEditText.getText().toString())
                            .appendQueryParameter("Website", websiteEditText.getText().toString())
                            .appendQueryParameter("Market", selectedLocation)
                            .appendQueryParameter("ResID", "WEB")
                            .appendQueryParameter("PromoID", "121")
                            .appendQueryParameter("Highlight", "1")
                            .appendQueryParameter("Type", "Android App")
                            .appendQueryParameter("_Comments2", messageEditText.getText().toString())
                            .appendQueryParameter("Submit", "Submit");
                    String query = builder.build().getEncodedQuery();
                    // A fresh task is created for each tap because an `AsyncTask` instance can be
                    // executed only once.
                    new SubmitForm().execute(query);
                }
                else {
                    // Nothing is sent and the button stays enabled, so the user can correct the
                    // fields and tap again.
                    UniversalMethods.showAlert(getActivity(), "Be sure to enter in at least your first name, last name, email address, and a message.");
                }
            }
        });

        // keyboard
        firstNameEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after `loadPage`, giving the new layout time to be attached before
                // the keyboard is requested for the first-name field; flag 0 requests no special
                // behavior.
                InputMethodManager keyboard = (InputMethodManager) firstNameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The field is the local reference, which stays valid if the screen was left in
                // the meantime.
                keyboard.showSoftInput(firstNameEditText, 0);
            }
        }, 200);
    }

    // submit the form
    class SubmitForm extends AsyncTask<String, Void, String> {

        /**
         * Runs on a background thread. It writes `query[0]` as the POST body and, on HTTP 200,
         * returns the response body. Any other status is thrown as an exception carrying the code,
         * logged, and ends in "FAILURE", as do network or I/O errors.
         */
        protected String doInBackground(String... query) {
            OutputStream os = null;
            BufferedWriter writer = null;
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(leadURL);
                conn = (HttpURLConnection) url.openConnection();
                // Both the read and the connect timeout are 150000 ms, that is 150 seconds, before
                // the request gives up and falls to "FAILURE".
                conn.setReadTimeout(150000 /* milliseconds */);
                conn.setConnectTimeout(150000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                // Output must be enabled before `getOutputStream` is called, otherwise no request
                // body can be written.
                conn.setDoOutput(true);
                os = conn.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query[0]);
                // Flushing pushes the buffered UTF-8 text into the connection stream before the
                // response is requested; unflushed bytes would be missing from the body.
                writer.flush();

                // Asking for the status completes the request and blocks until the server answers.
                // `HttpsURLConnection.HTTP_OK` is the inherited constant 200.
                int responseCode=conn.getResponseCode();
                StringBuffer sb = new StringBuffer();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    String line;
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // `readLine` drops line terminators, so a multi-line response is joined
                    // without separators; only whether a string other than "FAILURE" comes back
                    // matters to `onPostExecute`.
                    while ((line = reader.readLine()) != null){
                        sb.append(line);
                    }
                    return sb.toString();
                }
                else {
                    throw new Exception(responseCode+"");
                }
            } catch (Exception e) {
                // Swallowing the exception lets control reach the shared "FAILURE" return after
                // the finally block.
                Timber.d(e, "ERROR");
            } finally {
                // The finally block runs on both the success return and the failure path. Each
                // close has its own try, so one failing close does not skip the rest.
                if(os != null) {
                    try {
                        os.close();
                    } catch (final Exception e) {
                    }
                }

                if(writer != null) {
                    try {
                        writer.close();
                    } catch (final Exception e) {
                    }
                }

                if(conn != null) {
                    conn.disconnect();
                }

                if(reader != null) {
                    try {
                        reader.close();
                    } catch (final Exception e) {
                    }
                }
            }
            // Reached only after a caught exception, since the success path returns inside the
            // try.
            return "FAILURE";
        }

        @Override
        protected void onPostExecute(String response) {
            // The user may have left the screen while the request ran; there is then no screen
            // to show the result on.
            if(!isAdded()) {
                return;
            }
            // Any string other than "FAILURE", compared ignoring case, counts as sent, whatever
            // the server wrote in the body.
            if(response.equalsIgnoreCase("FAILURE")) {
                // The button is looked up again through the activity because the listener's local
                // reference is not reachable from this task.
                getActivity().findViewById(R.id.topRightButton).setEnabled(true);
                UniversalMethods.showAlert(getActivity(), "Something went wrong. Please check your internet and try again.");
            }
            else {
                UniversalMethods.showAlert(getActivity(), "Your message has been sent!");
                // The confirmation alert is shown first, then the form is removed from the back
                // stack, returning the user to the previous screen.
                UniversalMethods.popBackStack(getActivity());
            }
        }

    }

    @Override
    public Boolean backButtonPressed() {
        // dismiss keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window supplies a usable token; the first-name field is used
        // because it is always in this layout.
        imm.hideSoftInputFromWindow(((EditText) getView().findViewById(R.id.firstNameEditText)).getWindowToken(), 0);
        return true;
    }

}
