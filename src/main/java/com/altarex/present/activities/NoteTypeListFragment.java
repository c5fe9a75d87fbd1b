/*
 * Selection handler for a list: it records the tapped position and, only when that position is
 * inside mFetchedData, stores the item as the selection, passes it to mListener, and toggles its
 * checkmark when hasCheckmarks is set.
 */
package com.altarex.present.activities;

import android.content.Context;
import android.view.View;

import com.altarex.present.models.Player;

public class NoteTypeListFragment extends ListFragment {
    public Player player;
    public String mPlayerType, mPlayerID;
    public Context mContext;

    @Override
    public void selectObject(final int position, View view) {

        this.position = position;
        // An out-of-range position still updates this.position but leaves mSelectedObject and the
        // listener untouched.
        if (position < mFetchedData.size()) {
            mSelectedObject = mFetchedData.get(position);
            // Notify the listener of the selection
            mListener.onItemSelected(mSelectedObject);
            // Toggle the item's checkmark
            if (hasCheckmarks) {
                toggleCheckmark(view, position);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
