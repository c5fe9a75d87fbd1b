/*
 * Single-method callback that hands a list of HighSchool objects, an edit row holder, its position
 * and a Context to an implementer, which returns a boolean.
 */
package com.altarex.present.interfaces;

import android.content.Context;

import com.altarex.present.adapters.EditAdapter;
import com.altarex.present.models.HighSchool;

import java.util.ArrayList;

public interface HighSchoolPasser {
    boolean passHighSchools(ArrayList<HighSchool> highSchools, EditAdapter.ViewHolder vh, int position, Context mContext);
}
