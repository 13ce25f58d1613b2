/*
 * Lets the user pick or take a photo, enter a title and optional description, upload it, and then
 * refresh the business data before leaving. Picking goes through the host MainFragmentActivity
 * with the tag "UploadImage". The activity answers in userImageResponse, which stores photoPath.
 * The Send handler set in onResume checks the fields, shows a dialog and starts an ImageUploader
 * with this fragment as its callback. Failure arrives in uploadFail; success starts a business
 * refresh whose completion in businessFinishedRefreshing dismisses the dialog, alerts and pops the
 * back stack.
 */
package com.dorvidex.pclfire;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.library.ImageUploader;
import com.dorvidex.models.Section;

import timber.log.Timber;

public class PhotoUpload extends CustomFragment implements MainFragmentActivity.UserImageOperator, ImageUploader.ImageUpload, MainFragmentActivity.RefreshInterface {
    private static final long serialVersionUID = -8568951434679209281L;
    /**
     * Created when Send starts an upload and dismissed in uploadFail or
     * businessFinishedRefreshing; it stays open across uploadSuccess and the refresh after it.
     */
    private Dialog blockingDialog;
    /**
     * Path of the chosen image, set only by userImageResponse; Send refuses to upload while it is
     * null or empty.
     */
    private String photoPath;
    
    /**
     * Packs the section and the ignorePageUpdates flag under the same keys the other fragments'
     * factories use.
     */
    public static PhotoUpload newInstance(Section section, boolean ignorePageUpdates) {
        PhotoUpload newFragment = new PhotoUpload();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        newFragment.setArguments(args);
        return newFragment;
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("PHOTO UPLOAD: CREATING VIEW");
        View view = inflater.inflate(R.layout.photo_upload_fragment, container, false);
        view.findViewById(R.id.dividerLine).setBackgroundColor(getBusiness().dividerColor);
        Timber.d("WE ARE U SETTING UP HERE 5");
        setupPage("Upload Photo", "", false, false);
        
        TextView titleWordTextView = (TextView)view.findViewById(R.id.titleWordTextView);
        TextView descriptionWordTextView = (TextView)view.findViewById(R.id.descriptionWordTextView);
        TextView uploadPhotoWordTextView = (TextView)view.findViewById(R.id.uploadNewPhotoWordTextView);
        EditText titleEditText = (EditText)view.findViewById(R.id.titleEditText);
        EditText descriptionEditText = (EditText)view.findViewById(R.id.descriptionEditText);
        titleWordTextView.setTextColor(getBusiness().primaryColor);
        descriptionWordTextView.setTextColor(getBusiness().primaryColor);
        uploadPhotoWordTextView.setTextColor(getBusiness().primaryColor);
        UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[]{titleWordTextView, descriptionWordTextView, titleEditText, descriptionEditText});
        UniversalMethods.setCustomFontTrebuchet(getActivity(), uploadPhotoWordTextView, true);
        
        Timber.d("WE ARE U SETTING UP HERE 6");
        // This later setupPage call is the one passing "Cancel" and "Send", matching the top-left
        // and top-right handlers installed in onResume.
        setupPage("Upload Photo", null, false, true, false, "Cancel", "Send");
        
        // Both buttons hand this fragment to the activity with the "UploadImage" tag;
        // userImageResponse ignores any other tag.
        view.findViewById(R.id.chooseExistingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragmentActivity)getActivity()).dispatchSelectPictureIntent("UploadImage", PhotoUpload.this);
            }
        });
        view.findViewById(R.id.takeNewPhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragmentActivity)getActivity()).dispatchTakePictureIntent("UploadImage", PhotoUpload.this);
            }
        });
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The top bar buttons belong to the activity rather than this view, so their handlers are
        // replaced on every resume to act for this screen.
        getActivity().findViewById(R.id.topLeftButton).setOnClickListener(null);
        getActivity().findViewById(R.id.topRightButton).setOnClickListener(null);
        
        getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText titleEditText = (EditText)getView().findViewById(R.id.titleEditText);
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
                
                UniversalMethods.popBackStack(getActivity());
            }
        });
        
        getActivity().findViewById(R.id.topRightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText titleEditText = (EditText)getView().findViewById(R.id.titleEditText);
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
                
                // The title is required and a photo must be chosen, while the description may be
                // empty; with both missing only the title alert appears.
                if (titleEditText.getText().toString().length() == 0)
                    UniversalMethods.showAlert(getActivity(), "You must enter in a title.");
                else if (photoPath == null || photoPath.length() == 0)
                    UniversalMethods.showAlert(getActivity(), "You must select a photo to upload.");
                else {
                    EditText descriptionEditText = (EditText)getView().findViewById(R.id.descriptionEditText);
                    getActivity().findViewById(R.id.refreshingView).setVisibility(View.VISIBLE);
                    blockingDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
                    blockingDialog.show();
                    // The uploader gets the path and the current field texts, and reports through
                    // uploadSuccess or uploadFail because this fragment is its ImageUpload
                    // callback.
                    new ImageUploader(getActivity(), PhotoUpload.this, ImageUploader.uploadPublicPhoto, photoPath, titleEditText.getText().toString(), descriptionEditText.getText().toString()).execute("");
                }
            }
        });
    }
    
    public void userImageResponse(String imageName, String path) {
        // The tag is compared ignoring case, and the bitmap is decoded to the image view's current
        // width and height.
        if (imageName.equalsIgnoreCase("UploadImage")) {
            ReusedImageView photoHolder = (ReusedImageView)getView().findViewById(R.id.photoImageView);
            photoPath = path;
            photoHolder.setImageBitmap(UniversalMethods.getImageWithDimensionsFromFilePath(photoPath, photoHolder.getWidth(), photoHolder.getHeight()));
        }
    }

    @Override
    public void uploadSuccess() {
        ((MainFragmentActivity)getActivity()).refreshBusinessWithInterface(this, true);
    }
    @Override
    public void uploadFail() {
        // Fields and photoPath are kept, so Send can be pressed again.
        blockingDialog.dismiss();
        getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
        UniversalMethods.showAlert(getActivity(), "Something went wrong uploading your photo. Please check your internet and try again.");
    }
    @Override
    public void businessFinishedRefreshing() {
        // The success alert is shown before popping back to the previous screen.
        blockingDialog.dismiss();
        blockingDialog = null;
        UniversalMethods.showAlert(getActivity(), "You have successfully uploaded a photo!");
        UniversalMethods.popBackStack(getActivity());
    }
    
}
