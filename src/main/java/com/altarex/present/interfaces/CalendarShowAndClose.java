package com.altarex.present.interfaces;

import android.view.View;

import com.altarex.present.adapters.EditAdapter;
import com.altarex.present.adapters.SearchAdapter;
import com.altarex.present.models.HighSchool;
import com.altarex.present.models.PlayerTrait;

/**
 * Callbacks from the search and edit rows. Search rows pass a position and edit rows do not.
 */
public interface CalendarShowAndClose {

    void fillIn(PlayerTrait playerTrait, HighSchool highSchool, boolean isSearch);

    void changeEdit();

    void showCalendar(View view, SearchAdapter.ViewHolder vh, int position, PlayerTrait mTrait);

    void showCalendar(View view, EditAdapter.ViewHolder vh, PlayerTrait mTrait);

    void hideOrShow(boolean show);

    int pixelConvert(int pixels);

    void getSchoolNames(String mSchoolName, EditAdapter.ViewHolder vh, int pixels);
}
