package com.altarex.present.interfaces;

import android.view.View;

import com.altarex.present.adapters.EditAdapter;
import com.altarex.present.adapters.SearchAdapter;
import com.altarex.present.models.HighSchool;
import com.altarex.present.models.PlayerTrait;

/**
 * Callbacks from the search and edit rows. Search rows pass 0 (from) or 1 (to) and edit rows do not.
 */
public interface CalendarShowAndClose {

    void fillIn(PlayerTrait playerTrait, HighSchool highSchool, boolean schoolPicked);

    void changeEdit();

    void showCalendar(View view, SearchAdapter.ViewHolder vh, int typeOfDate, PlayerTrait mTrait);

    void showCalendar(View view, EditAdapter.ViewHolder vh, PlayerTrait mTrait);

    void hideOrShow(boolean show);

    int pixelConvert(int dp);

    void getSchoolNames(String mSchoolName, EditAdapter.ViewHolder vh, int position);
}
