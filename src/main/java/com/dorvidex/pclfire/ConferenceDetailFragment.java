/*
 * Shows a preview of one business, with its photo, title, description and theme colors, and offers
 * at most one of three actions: continue, register or log in. Continuing puts up a splash dialog
 * that cannot be cancelled. A Timer thread then stores the chosen business id and asks the
 * activity to fetch that business's data. The splash delay and the fetch outcome arrive
 * separately, one from a timer and one from local broadcasts caught by receivers registered in
 * onCreateView and removed in onDetach. Three boolean fields record what has arrived, and
 * performNextAction opens a section or backs out once both are known. When the group sets
 * skipBusinessPreview, the preview is never drawn and the continue path starts at once.
 */
package com.dorvidex.pclfire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class ConferenceDetailFragment extends CustomFragment {
    private static final long serialVersionUID = -2047761189725466381L;
    Business previewBusiness;
    CustomBroadCastReceiver successMessageReceiver=null;
    CustomBroadCastReceiver failureMessageReceiver=null;
    protected Dialog SplashDialog;
    /**
     * Progress flags for one load, reset together in continueButtonPressed and read by
     * performNextAction: the splash delay has passed, or the fetch for the stored business id
     * succeeded, or some fetch failed.
     */
    boolean timerFinished=false;
    boolean businessRefreshFinishedSuccess=false;
    boolean businessRefreshFinishedFail=false;
    private People foundPaidPerson;

    /**
     * Puts the business in the arguments bundle under "previewBusiness", the key onCreateView
     * reads it back from, so it travels with the fragment instead of through a setter.
     */
    public static ConferenceDetailFragment newInstance(Business previewBusiness) {
        ConferenceDetailFragment fragment = new ConferenceDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("previewBusiness", previewBusiness);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle=this.getArguments();
        if(bundle!=null) {
            try {
                // Any exception while reading the argument is ignored, and previewBusiness keeps
                // whatever value it already had.
                Serializable object = bundle.getSerializable("previewBusiness");
                if (object != null) {
                    previewBusiness = (Business) object;
                }
            }catch(Exception ex){

            }
        }
        // The receivers are registered before either branch below. The skip branch starts a load
        // at once, and its success or failure broadcast must already have a listener. The action
        // names match the failure broadcast this class sends itself.
        successMessageReceiver=CustomBroadCastReceiver.createAttachBroadcastReceiver(successMessageReceiver,this.getContext(),ConferenceDetailFragment.this,"BusinessDataRefreshSuccess","BusinessDataRefreshSuccess");
        failureMessageReceiver=CustomBroadCastReceiver.createAttachBroadcastReceiver(failureMessageReceiver,this.getContext(),ConferenceDetailFragment.this,"BusinessDataRefreshFailure","BusinessDataRefreshFailure");

        View myView=null;
        // In the skip branch, loadPage never runs, so foundPaidPerson stays null. The load task
        // therefore skips storing the login visibility and login id.
        if(getBusinessGroup().skipBusinessPreview){
            continueButtonPressed();
            myView=inflater.inflate(com.dorvidex.pclfire.R.layout.blank_xml, container, false);
        }else {

            // Inflate the layout for this fragment
            myView = inflater.inflate(com.dorvidex.pclfire.R.layout.conference_detail_fragment, container, false);
            LinearLayout continueLayout = (LinearLayout) myView.findViewById(R.id.continueLayout);
            LinearLayout registerForEventLayout = (LinearLayout) myView.findViewById(R.id.registerForEventLayout);
            LinearLayout loginToViewLayout = (LinearLayout) myView.findViewById(R.id.loginToViewLayout);
            // All three action rows start hidden, and loadPage decides which one, if any, to show.
            continueLayout.setVisibility(View.GONE);
            registerForEventLayout.setVisibility(View.GONE);
            loginToViewLayout.setVisibility(View.GONE);
        }
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page is rebuilt on every resume. Coming back from the pushed login or sign-up
        // screens therefore re-checks which action to show.
        if(!getBusinessGroup().skipBusinessPreview) {
            loadPage(true);
        }
    }
    /**
     * Finds its views through the activity rather than a stored root view, so it only works while
     * this fragment's layout is attached, as it is from onResume.
     */
    public void loadPage(boolean withActions){
        setupPage(previewBusiness.name,null, true,true, false, false,null, null);
        ((MainFragmentActivity)getActivity()).showHideTopMenuButton(false);
        ((MainFragmentActivity)getActivity()).findViewById(com.dorvidex.pclfire.R.id.topMenu).setBackgroundColor(previewBusiness.secondaryColor);
        ReusedImageView conferenceImageView=(ReusedImageView)getActivity().findViewById(com.dorvidex.pclfire.R.id.conferencePhotoImageView);
        TextView titleTextView=(TextView) getActivity().findViewById(com.dorvidex.pclfire.R.id.conferenceTitleTextView);
        TextView descriptionTextView=(TextView) getActivity().findViewById(com.dorvidex.pclfire.R.id.conferenceDescriptionTextView);
        LinearLayout continueLayout = (LinearLayout) getActivity().findViewById(R.id.continueLayout);
        LinearLayout registerForEventLayout = (LinearLayout) getActivity().findViewById(R.id.registerForEventLayout);
        LinearLayout loginToViewLayout = (LinearLayout) getActivity().findViewById(R.id.loginToViewLayout);
        getActivity().findViewById(R.id.dividerLine4).setBackgroundColor(previewBusiness.dividerColor);
        getActivity().findViewById(R.id.dividerLine5).setBackgroundColor(previewBusiness.dividerColor);
        getActivity().findViewById(R.id.dividerLine5).setBackgroundColor(previewBusiness.dividerColor);
        TextView continueTextView=(TextView) getActivity().findViewById(R.id.continueWordTextView);
        TextView loginToViewTextView=(TextView) getActivity().findViewById(R.id.loginToViewTextView);
        TextView registerForEventTextView=(TextView) getActivity().findViewById(R.id.registerForEventTextView);
        continueTextView.setTextColor(previewBusiness.secondaryColor);
        loginToViewTextView.setTextColor(previewBusiness.secondaryColor);
        registerForEventTextView.setTextColor(previewBusiness.secondaryColor);
        UniversalMethods.setCustomFontTrebuchet(getActivity(),new TextView[]{continueTextView,loginToViewTextView,registerForEventTextView});
        UniversalMethods.setCustomFontAvenir(getActivity(),new TextView[]{titleTextView,descriptionTextView});
        getActivity().findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButtonPressed();
            }
        });
        getActivity().findViewById(R.id.registerForEventButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerButtonPressed();
            }
        });
        getActivity().findViewById(R.id.loginToViewButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButtonPressed();
            }
        });

        // Photo, title and description are each optional: a null or empty value hides its view
        // instead of showing a blank.
        if(previewBusiness.conferencePhoto!=null && previewBusiness.conferencePhoto.length()>0){
            conferenceImageView.setVisibility(View.VISIBLE);
            conferenceImageView.setImageWithName(previewBusiness.conferencePhoto);
        }else{
            conferenceImageView.setVisibility(View.GONE);
        }
        if(previewBusiness.name!=null && previewBusiness.name.length()>0) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(previewBusiness.name);
        }else{
            titleTextView.setVisibility(View.GONE);
        }

        if(previewBusiness.conferenceDescription!=null && previewBusiness.conferenceDescription.length()>0) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(previewBusiness.conferenceDescription);
        }else{
            descriptionTextView.setVisibility(View.GONE);
        }

        // Resets all three rows so that only the one picked below is visible. With withActions
        // false, none of them shows.
        continueLayout.setVisibility(View.GONE);
        registerForEventLayout.setVisibility(View.GONE);
        loginToViewLayout.setVisibility(View.GONE);

        if(withActions) {
            // Actions are offered when a global login id is stored or the group needs no app
            // login; otherwise only the login row shows. For example, no stored id plus
            // requireAppLogin true gives the login row.
            if ((UniversalMethods.getStoredStringForKey(getActivity(), "loginGlobalID") != null && UniversalMethods.getStoredStringForKey(getActivity(), "loginGlobalID").length() > 0) || !getBusinessGroup().requireAppLogin) {
                foundPaidPerson = null;
                for (People checkPerson : getBusinessGroup().globalLinkedAccountsArray) {
                    // Keeps the first linked account for this business whose isPaidFor is exactly
                    // "yes". It is held in a field so the continue task can store its visibility
                    // and id.
                    if (checkPerson.business_id.equals(previewBusiness.theId) && checkPerson.isPaidFor.equals("yes")) {
                        foundPaidPerson = checkPerson;
                        break;
                    }
                }
                // The register row needs both conditions. When login is not required, continue
                // shows even if no paid account matched.
                if (foundPaidPerson == null && getBusinessGroup().requireAppLogin) {
                    registerForEventLayout.setVisibility(View.VISIBLE);

                } else {
                    continueLayout.setVisibility(View.VISIBLE);
                }
            } else {
                loginToViewLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void continueButtonPressed(){
        // A non-null SplashDialog marks a load already in progress, so repeated taps do not start
        // a second splash or fetch. removeSplashScreen sets it back to null, which allows another
        // attempt, which waits for its own delay and refresh outcome.
        if(SplashDialog==null) {
            timerFinished=false;
            businessRefreshFinishedSuccess=false;
            businessRefreshFinishedFail=false;
            showSplashScreen();
            final Timer timer=new Timer();
            // The work runs on a Timer thread after 10 ms. This lets the splash dialog appear
            // before the business fetch starts. Each timer is cancelled by its only task, so its
            // thread ends.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each timer is cancelled inside its own task, so its background thread ends
                    // after this single run.
                    timer.cancel();

                    // These login keys are only written for a login-required group with a matching
                    // paid account.
                    if (getBusinessGroup().requireAppLogin && foundPaidPerson!=null){
                        UniversalMethods.storeBoolForKey(getActivity(),foundPaidPerson.visible,"loginVisible");
                        UniversalMethods.storeStringForKey(getActivity(),foundPaidPerson.theId,"loginID");
                    }

                    // business_id is stored before the fetch starts, because
                    // businessDataRefreshSuccess compares incoming ids against it.
                    UniversalMethods.storeStringForKey(getActivity(), previewBusiness.theId, "business_id");
                    DatabaseConnector.BusinessId=previewBusiness.theId;
                    getBusiness();

                    try {
                        // The second argument is true only when no local copy of the business
                        // exists. Any exception here is turned into a failure broadcast, so the
                        // splash still ends through performNextAction.
                        boolean localBusinessExists=Business.checkForLocalBusinessData((MainFragmentActivity) getActivity(),DatabaseConnector.BusinessId);
                        ((MainFragmentActivity) getActivity()).getBusiness(false, (localBusinessExists) ? false : true);
                    }catch(Exception exc){
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BusinessDataRefreshFailure"));
                    }
                }
            }, 10);

        }
    }

    protected void showSplashScreen(){
        View myView = View.inflate(getActivity(), R.layout.splash_screen, null);
        ReusedImageView splashImageView=(ReusedImageView)myView.findViewById(R.id.splashImageView);
        splashImageView.setImageWithName(previewBusiness.splashScreen);
        // The delay is chosen in order of priority: 5000 ms by default, then the business
        // splashTimer if it is 1 to 29 seconds, then the group defaultSplashTime if it is
        // positive. For example, splashTimer 8 with defaultSplashTime 0 gives 8000 ms.
        // defaultSplashTime 3 gives 3000 ms whatever splashTimer is.
        int pauseTimer=5000;
        if(getBusiness().splashTimer>0 && getBusiness().splashTimer<30){
            pauseTimer=getBusiness().splashTimer*1000;
        }
        if(getBusinessGroup().defaultSplashTime>0){
            pauseTimer=getBusinessGroup().defaultSplashTime*1000;
        }
        SplashDialog = new Dialog(getActivity(), R.style.SplashScreen);
        SplashDialog.setContentView(myView);
        // The dialog cannot be cancelled, so only removeSplashScreen closes it.
        SplashDialog.setCancelable(false);
        SplashDialog.show();

        final Timer timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // Sets the flag before calling in, so performNextAction sees the delay as done.
                // This call comes from the timer thread; performNextAction moves its work onto the
                // UI thread.
                timerFinished=true;
                performNextAction();
            }
        }, pauseTimer);
    }

    public void businessDataRefreshSuccess(String bid){
        // A refresh reported for a different business than the stored business_id is ignored, so a
        // stale result cannot end this load. Ids are compared without regard to case.
        if(bid.equalsIgnoreCase(UniversalMethods.getStoredStringForKey(getActivity(),"business_id"))){
            businessRefreshFinishedSuccess=true;
            performNextAction();
        }
    }

    public void businessDataRefreshFailure(){
        // Failure carries no id, so any failure broadcast marks this load as failed.
        businessRefreshFinishedFail=true;
        performNextAction();
    }

    /**
     * Runs on the UI thread and is called from three sources: the splash timer, the
     * refresh-success broadcast and the refresh-failure broadcast. Only the last of these to
     * arrive does anything, since each branch needs timerFinished set. The splash stays up until
     * both the delay has passed and the data outcome is known. Each branch clears timerFinished,
     * so a later callback of the same load does nothing.
     */
    public void performNextAction(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A stored local copy is enough once the delay has passed. In that case a failed
                // refresh still opens the business, and the failure branch needs no local copy.
                boolean localBusinessExists=Business.checkForLocalBusinessData((MainFragmentActivity) getActivity(),DatabaseConnector.BusinessId);
                if((localBusinessExists && timerFinished) || (timerFinished && businessRefreshFinishedSuccess)) {
                    timerFinished=false;
                    // The section built from template "3" is the fallback target whenever no
                    // usable default section is set.
                    Section homeSection=((MainFragmentActivity) getActivity()).findSectionFromTemplate("3");
                    if(getBusiness().defaultSectionId>=0){
                        Section foundSection=null;
                        for(Section checkSection: getBusiness().sectionArray){
                            // Section ids are strings and are compared with the number turned into
                            // text. For example, defaultSectionId 12 matches a section whose id is
                            // "12".
                            if(checkSection.theId.equalsIgnoreCase(""+getBusiness().defaultSectionId)){
                                foundSection=checkSection;
                                break;
                            }
                        }
                        // A default section that uses template "3" itself is replaced by the home
                        // section lookup.
                        if(foundSection!=null && !foundSection.template_id.equalsIgnoreCase("3")){
                            ((MainFragmentActivity) getActivity()).pushToSectionFragment(foundSection);
                        }else{
                            ((MainFragmentActivity) getActivity()).pushToSectionFragment(homeSection);
                        }
                    }else{
                        ((MainFragmentActivity) getActivity()).pushToSectionFragment(homeSection);
                    }
                    ((MainFragmentActivity) getActivity()).updateRightMenu();
                    // Failures in the intro message or in scrolling the right menu are ignored, so
                    // they cannot stop the splash from being removed.
                    try {
                        ((MainFragmentActivity) getActivity()).willShowUpdateIntroMessage();
                        ((ListView)((MainFragmentActivity) getActivity()).rightMenu.findViewById(com.dorvidex.pclfire.R.id.rightSideListView)).smoothScrollToPosition(0);

                    }catch(Exception exc){

                    }

                    // The splash is dismissed 250 ms after the section push has been issued, from
                    // a timer thread, through removeSplashScreen.
                    final Timer timer=new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            removeSplashScreen();
                        }
                    }, 250);
                }else if(!localBusinessExists && timerFinished && businessRefreshFinishedFail) {
                    timerFinished=false;

                    // The keys written by the load task are cleared, so a failed load leaves no
                    // business or login selected. The user is then sent back a screen.
                    UniversalMethods.removeString(getActivity(),"loginVisible");
                    UniversalMethods.removeString(getActivity(),"loginID");
                    UniversalMethods.removeString(getActivity(),"business_id");
                    UniversalMethods.showAlert(getActivity(),"Please connect to an active internet connection and try to load this again.");
                    UniversalMethods.popBackStack(getActivity());

                    final Timer timer=new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            removeSplashScreen();
                        }
                    }, 250);
                }
            }
        });
    }

    public static void continueToBusiness(){
    }

    protected void removeSplashScreen() {
        // The null check lets removeSplashScreen be called more than once. Setting the dialog back
        // to null lets continueButtonPressed start a new load.
        if(SplashDialog != null) {
            SplashDialog.dismiss();
            SplashDialog = null;
        }
    }
    public void registerButtonPressed(){
        // Opens the sign-up page in the browser, with this business's id added to the address as
        // the id query parameter.
        UniversalMethods.openBrowser(getActivity(),"https://www.app-vendor.example/app/registration/signup.php?id="+previewBusiness.theId);
    }

    public void loginButtonPressed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String alertMessage="You must login or sign up in order to proceed.";
        // The Sign Up button is only added when the group allows sign-up, and the message changes
        // to match. The Login and Cancel buttons are always present.
        if(getBusinessGroup().allowSignUp) {
            builder = builder.setPositiveButton("Sign Up", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SignUpFragment signUpFragment = SignUpFragment.newInstance(currentSection, false);
                    signUpFragment.isGlobalAccount = true;
                    UniversalMethods.pushToFragment(getActivity(), signUpFragment);
                }
            });
        }else{
            alertMessage="You must login in order to proceed.";
        }
        builder=builder.setMessage(alertMessage)
                .setCancelable(false);
        builder.setNeutralButton("Login", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Both the login and sign-up screens are flagged as global accounts and pushed
                // with the current section.
                LoginFragment loginFragment = LoginFragment.newInstance(currentSection, false, null);
                loginFragment.isGlobalAccount = true;
                UniversalMethods.pushToFragment(getActivity(), loginFragment);
            }
        });
        // Cancel only closes the dialog. Because it cannot be cancelled by touching outside, one
        // of the buttons must be chosen.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert=builder.create();
        alert.show();
    }
    public void onDetach(){
        // Each receiver field takes the value returned when it is detached, and this happens
        // before the fragment finishes detaching.
        successMessageReceiver=CustomBroadCastReceiver.detachBroadcastReceiver(getContext(),successMessageReceiver);
        failureMessageReceiver=CustomBroadCastReceiver.detachBroadcastReceiver(getContext(),failureMessageReceiver);

        super.onDetach();
    }
}
