/*
 * Collects a first name and a birthday and sends them to the server as a birthdaySignUp command.
 * The date picker writes the chosen date into chosenDate as formatted text. The save button checks
 * both fields, disables itself and hands the request to UniversalMethods with this fragment as the
 * NetworkOperator. databaseResponse later reports success, refreshes the business data and leaves
 * the screen.
 */
package com.dorvidex.pclfire;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BirthdaySignUpFragment extends CustomFragment implements DatabaseConnector.NetworkOperator {

    EditText firstNameEditText;
    Button dateButton,saveButton;

    /**
     * Stays null until the picker's listener runs; both the save check and the picker's starting
     * date rely on that.
     */
    String chosenDate = null;

    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            Calendar cal = Calendar.getInstance();
            // DatePicker months are zero-based like Calendar's, so the three values can be passed
            // straight to set.
            cal.set(year,monthOfYear,dayOfMonth);


            // For example 1990, 4, 7 becomes "07 May 1990" under an English default locale; the
            // same pattern parses it back when the picker reopens.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            chosenDate = dateFormat.format(cal.getTime());
            dateButton.setText(chosenDate);
            dateButton.setTextColor(Color.BLACK);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.birthday_sign_up_fragment, container, false);

        setupPage("Birthday Rewards", null, true, true, true);

        dateButton = v.findViewById(R.id.chooseDateButton);
        firstNameEditText = v.findViewById(R.id.firstNameEditText);

        saveButton = v.findViewById(R.id.saveButton);
        // Tints the button with the current business's primary color.
        saveButton.setBackgroundColor(getBusiness().primaryColor);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects the save when no date was picked or the name is empty; a name of only
                // spaces still passes, because nothing is trimmed.
                if(chosenDate==null||chosenDate.length()<=0||firstNameEditText.getText().toString().length()<=0){
                    UniversalMethods.showAlert(getContext(), "Please fill in all of the fields.");
                }
                else{
                    // Disabled while the request is pending, so repeated taps do not send
                    // duplicate sign-ups; both re-enable paths restore full alpha.
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.5f);

                    ContentValues parameters = new ContentValues();
                    parameters.put("_command", "birthdaySignUp");
                    parameters.put("device_id", UniversalMethods.getDeviceId(getActivity()));

                    parameters.put("firstName",firstNameEditText.getText().toString());

                    parameters.put("birthday",chosenDate);

                    // A false return is treated as a failure to send, so the button is restored at
                    // once instead of waiting for databaseResponse.
                    if(!UniversalMethods.birthdaySignUp(getActivity(), BirthdaySignUpFragment.this, parameters)){
                        saveButton.setEnabled(true);
                        saveButton.setAlpha(1.0f);
                        UniversalMethods.showAlert(getContext(), "Something went wrong, please check to make sure you have an internet connection.");
                    }
                }
            }
        });

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to today; these values are kept when nothing was chosen yet, and also
                // when the stored text fails to parse, since the empty catch leaves them
                // untouched.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Start the picker on the previously chosen date, if any
                if(chosenDate!=null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                    try {
                        Date currDate = dateFormat.parse(chosenDate);

                        Calendar currCalendar = Calendar.getInstance();
                        currCalendar.setTime(currDate);
                        year = currCalendar.get(Calendar.YEAR);
                        month = currCalendar.get(Calendar.MONTH);
                        day = currCalendar.get(Calendar.DAY_OF_MONTH);
                    }
                    catch(Exception e){

                    }
                }

                DatePickerDialog d = new DatePickerDialog(getActivity(), dateListener, year, month, day);
                d.show();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void databaseResponse(String method, String response) {
        // Only the birthdaySignUp method constant is handled; any other response is ignored.
        if(method== DatabaseConnector.birthdaySignUp){
            // On success the user is told, the button is re-enabled, and the host activity is cast
            // to MainFragmentActivity to refresh the business, so any other host would throw. The
            // back stack is then popped to close the form.
            UniversalMethods.showAlert(getContext(), "Your birthday has been set.");
            saveButton.setEnabled(true);
            saveButton.setAlpha(1.0f);
            ((MainFragmentActivity)getActivity()).refreshBusinessWithInterface(null, true);
            UniversalMethods.popBackStack(getActivity());
        }
    }
}
