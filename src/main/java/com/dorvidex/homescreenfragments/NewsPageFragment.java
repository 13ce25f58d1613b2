/*
 * Builds one page of a news-feed slider for any NewsFeedItem subtype and routes a tap to the
 * screen for that subtype. The layout, the type icon and the tap target are all chosen by
 * comparing the item's exact runtime class. A subclass of one of these types therefore matches
 * none of the branches and gets no icon and no tap action. onCreate reads the item from the
 * arguments, and onCreateView takes the business from the hosting MainFragmentActivity. Every tap
 * needs a section with template_id "3"; without one, nothing happens.
 */
package com.dorvidex.homescreenfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.FacebookItem;
import com.dorvidex.models.NewsFeedItem;
import com.dorvidex.models.NewsItem;
import com.dorvidex.models.PhotoItem;
import com.dorvidex.models.Section;
import com.dorvidex.models.SurveyItem;
import com.dorvidex.models.TwitterItem;
import com.dorvidex.pclfire.EventItemFragment;
import com.dorvidex.pclfire.FacebookItemFragment;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.NewsItemFragment;
import com.dorvidex.pclfire.PhotoGalleryFragment;
import com.dorvidex.pclfire.R;
import com.dorvidex.pclfire.SurveyItemIntroFragment;
import com.dorvidex.pclfire.TwitterItemFragment;

import java.util.ArrayList;

public class NewsPageFragment extends Fragment {
    Business business;
    NewsFeedItem newsFeedItem;
    
    public NewsPageFragment() {
    }
    
    /**
     * The item is kept in the arguments, so a page the system re-creates shows the same item;
     * the business is the activity's.
     */
    public static NewsPageFragment newInstance(NewsFeedItem newsItem) {
        NewsPageFragment fragment = new NewsPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("newsFeedItem", newsItem);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsFeedItem = (NewsFeedItem)getArguments().getSerializable("newsFeedItem");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        business = ((MainFragmentActivity)getActivity()).business;
        // A news item with a non-empty photo gets the photo layout, and every other item,
        // including the non-news types, gets the plain page layout. Both layouts must contain the
        // three views looked up below.
        ViewGroup rootView = null;
        if(newsFeedItem.getClass() == NewsItem.class){
            NewsItem checkNewsItem = (NewsItem)newsFeedItem;
            if(checkNewsItem.photo.length() > 0){
                rootView = (ViewGroup) inflater.inflate(
                        R.layout.news_slide_page_photo, container, false);
            }else{
                rootView = (ViewGroup) inflater.inflate(
                        R.layout.news_slide_page, container, false);
            }
        }else{
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.news_slide_page, container, false);
        }
        
        TextView titleTextView = (TextView)rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView)rootView.findViewById(R.id.descriptionTextView);
        // The same image view shows either the news photo, loaded by name, or a fixed icon for the
        // item's type.
        ReusedImageView typeImageView = (ReusedImageView)rootView.findViewById(R.id.newsImageView);
        
        titleTextView.setText(newsFeedItem.title);
        descriptionTextView.setText(newsFeedItem.description);
        
        // Because getClass() comparisons are exact, at most one branch applies and their order
        // does not matter.
        if(newsFeedItem.getClass() == NewsItem.class){
            NewsItem checkNewsItem = (NewsItem)newsFeedItem;
            if(checkNewsItem.photo.length() > 0){
                typeImageView.setImageWithName(checkNewsItem.photo);
            }else{
                typeImageView.setImageResource(R.drawable.category_icon_news);
            }
        }else if(newsFeedItem.getClass() == EventItem.class){
            typeImageView.setImageResource(R.drawable.category_icon_events);
        }else if(newsFeedItem.getClass() == PhotoItem.class){
            typeImageView.setImageResource(R.drawable.category_icon_photos);
        }else if(newsFeedItem.getClass() == SurveyItem.class){
            typeImageView.setImageResource(R.drawable.category_icon_surveys);
        }else if(newsFeedItem.getClass() == TwitterItem.class){
            typeImageView.setImageResource(R.drawable.twitter_newsfeed_icon);
        }else if(newsFeedItem.getClass() == FacebookItem.class){
            typeImageView.setImageResource(R.drawable.facebook_newsfeed_icon);
            // A Facebook item with an empty description falls back to its postDescription,
            // replacing the empty text set above.
            if(newsFeedItem.description.length() == 0){
                descriptionTextView.setText(((FacebookItem)newsFeedItem).postDescription);
            }
        }
        
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Section pushToSection = null;
                // Every item type, not only news items, navigates with the first section whose
                // template_id is "3".
                for(Section section: business.sectionArray){
                    if(section.template_id.equals("3")){
                        pushToSection = section;
                        break;
                    }
                }
                if(pushToSection != null){
                    if(newsFeedItem.getClass() == NewsItem.class){
                        NewsItem newsItem = (NewsItem)newsFeedItem;
                        // A news item with a photo opens the gallery on a one-element list built
                        // from that photo instead of the news detail screen; a news item without a
                        // photo opens NewsItemFragment.
                        if(newsItem.photo.length() > 0){
                            PhotoItem photoItem = new PhotoItem();
                            photoItem.imageName = newsItem.photo;
                            ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
                            photoItems.add(photoItem);
                            PhotoGalleryFragment.pushToPhotoGalleryFragment(getActivity(), photoItems, photoItem, null, null, null);
                        }else{
                            UniversalMethods.pushToFragment(getActivity(), NewsItemFragment.newInstance(pushToSection, false, (NewsItem)newsFeedItem));
                        }
                    }else if(newsFeedItem.getClass() == EventItem.class){
                        EventItemFragment.pushToEventItem((MainFragmentActivity)getActivity(), pushToSection, (EventItem)newsFeedItem);
                    }else if(newsFeedItem.getClass() == PhotoItem.class){
                        // A photo item opens the gallery, receiving the business's full photo list
                        // together with the tapped photo.
                        PhotoGalleryFragment.pushToPhotoGalleryFragment(getActivity(), business.photoItems, (PhotoItem)newsFeedItem, null, null, null);
                    }else if(newsFeedItem.getClass() == SurveyItem.class){
                        SurveyItem currSurveyItem = (SurveyItem)newsFeedItem;
                        // If the user has already taken the survey, an alert is shown instead.
                        // newInstance can return null, and in that case nothing is pushed.
                        if(!currSurveyItem.userHasTakenSurvey(getActivity(), true)){
                            SurveyItemIntroFragment surveyItemIntroFragment = SurveyItemIntroFragment.newInstance((MainFragmentActivity)getActivity(), pushToSection, false, currSurveyItem, false);
                            if(surveyItemIntroFragment != null)
                                UniversalMethods.pushToFragment(getActivity(), surveyItemIntroFragment);
                        } else {
                            UniversalMethods.showAlert(getActivity(), "You have already taken this survey.");
                        }
                    }else if(newsFeedItem.getClass() == TwitterItem.class){
                        UniversalMethods.pushToFragment(getActivity(), TwitterItemFragment.newInstance(pushToSection, false, (TwitterItem)newsFeedItem));
                    }else if(newsFeedItem.getClass() == FacebookItem.class){
                        UniversalMethods.pushToFragment(getActivity(), FacebookItemFragment.newInstance(pushToSection, false, (FacebookItem)newsFeedItem));
                    }
                }
                
            }
            
        });
        
        return rootView;
    }

}
