/*
 * Shows one of several onboarding screens chosen by viewToShow, which a host must set with
 * setViewToShow, plus setUniversalOptIn for screen 3, before the view is created, since
 * onCreateView reads both only once. All screen layouts live in one inflated view; only the layout
 * matching viewToShow is visible, and the paging dots appear only on screens 1 and 2. Screens 3
 * and 4 share the third layout: 3 fills in message text and button labels, 4 shows the reminder
 * text. Buttons and dots are exposed through getters so the host attaches click handling; this
 * fragment sets no listeners.
 */
package com.altarex.present.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.altarex.present.R;

public class TeachingFragment extends AltaRexFragment {

    RelativeLayout firstTeachingRelativeLayout;
    RelativeLayout secondTeachingRelativeLayout;
    RelativeLayout thirdTeachingRelativeLayout;

    RelativeLayout dotsRelativeLayout;
    ImageButton rightDot;
    ImageButton leftDot;

    Button viewButton;
    Button universalOptInButton;
    Button universalOptOutButton;
    Button notNowButton;
    TextView messageTextView;
    TextView reminderTextView;

    /**
     * Flips screen 3's wording: true offers to hide the extra data, false offers to view it.
     */
    boolean universalOptIn;

    /**
     * 1 for the first screen
     * 2 for the second screen
     * 3 for announcing universal opt in/out
     * 4 for the reminder
     */
    int viewToShow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View teachingView = inflater.inflate(R.layout.fragment_teaching_view, container, false);
        firstTeachingRelativeLayout = (RelativeLayout) teachingView.findViewById(R.id.first_teaching_view);
        secondTeachingRelativeLayout = (RelativeLayout) teachingView.findViewById(R.id.second_teaching_view);
        thirdTeachingRelativeLayout = (RelativeLayout) teachingView.findViewById(R.id.third_teaching_view);

        dotsRelativeLayout = (RelativeLayout) teachingView.findViewById(R.id.dots_relative_layout);

        rightDot = (ImageButton) teachingView.findViewById(R.id.right_dot);
        leftDot = (ImageButton) teachingView.findViewById(R.id.left_dot);

        viewButton = (Button) teachingView.findViewById(R.id.view_button);

        universalOptInButton = (Button) teachingView.findViewById(R.id.universal_opt_in_button);
        universalOptOutButton = (Button) teachingView.findViewById(R.id.universal_opt_out_button);
        notNowButton = (Button) teachingView.findViewById(R.id.not_now_button);

        messageTextView = (TextView) teachingView.findViewById(R.id.third_text_view);
        reminderTextView = (TextView) teachingView.findViewById(R.id.reminder_text_view);

        // For values 1 to 4 exactly one layout is visible; any other value, including the default
        // 0, hides all three layouts and the dots.
        firstTeachingRelativeLayout.setVisibility(viewToShow==1?View.VISIBLE:View.GONE);
        secondTeachingRelativeLayout.setVisibility(viewToShow==2?View.VISIBLE:View.GONE);
        thirdTeachingRelativeLayout.setVisibility(viewToShow==3||viewToShow==4?View.VISIBLE:View.GONE);

        // Dots only make sense for paging between the first two screens, so screens 3 and 4 hide
        // them.
        dotsRelativeLayout.setVisibility(viewToShow==1||viewToShow==2?View.VISIBLE:View.GONE);

        if (viewToShow == 3){
            // The message text and button label are chosen from the same flag so they always
            // agree.
            String message = universalOptIn?"You are currently viewing all\n"+
                            "additional data for NCSA Athletes.":
                    "Save time and view additional data on\n"+
                            "all NCSA athletes in Front Rush.";
            messageTextView.setText(message);
            // Example: with universalOptIn true the button reads "Hide data for all NCSA
            // Athletes"; with false it reads "View data for all NCSA Athletes".
            String buttonText = universalOptIn?"Hide":"View";
            buttonText = buttonText+" data for all NCSA Athletes";
            universalOptInButton.setText(buttonText);
            universalOptOutButton.setText("Cancel");
        } else if (viewToShow == 4){
            // Only screen 4 sets the reminder visible; on other screens its visibility is whatever
            // the layout declares.
            reminderTextView.setVisibility(View.VISIBLE);
        }




        return teachingView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables options menu callbacks; the menu methods below only delegate to the superclass.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    public void setContext(Context context){
        this.mContext = context;
    }

    /**
     * Must be called before onCreateView; changing it afterwards does not update an already
     * created view.
     */
    public void setViewToShow(int viewToShow){
        this.viewToShow = viewToShow;
    }

    /**
     * This and the other view getters return null until onCreateView has run.
     */
    public RelativeLayout getFirstTeachingRelativeLayout() {
        return firstTeachingRelativeLayout;
    }

    public RelativeLayout getSecondTeachingRelativeLayout() {
        return secondTeachingRelativeLayout;
    }

    public RelativeLayout getThirdTeachingRelativeLayout() {
        return thirdTeachingRelativeLayout;
    }

    public Button getViewButton() {
        return viewButton;
    }

    public Button getUniversalOptInButton() {
        return universalOptInButton;
    }

    public Button getUniversalOptOutButton() {
        return universalOptOutButton;
    }

    public Button getNotNowButton() {
        return notNowButton;
    }

    public void setUniversalOptIn(boolean universalOptIn) {
        this.universalOptIn = universalOptIn;
    }

    public ImageButton getRightDot() {
        return rightDot;
    }

    public ImageButton getLeftDot() {
        return leftDot;
    }

    public int getViewToShow() {
        return viewToShow;
    }

}
