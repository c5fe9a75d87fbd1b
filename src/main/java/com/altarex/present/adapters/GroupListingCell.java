/*
 * Holds the name text and check mark button of a group row, found once at creation so
 * GroupListAdapter can bind recycled rows through these fields.
 */
package com.altarex.present.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;

public class GroupListingCell extends RecyclerView.ViewHolder {
    protected TextView groupName;
    protected ImageButton checkmark;


    public GroupListingCell(View itemView) {
        super(itemView);

        groupName = (TextView) itemView.findViewById(R.id.titleTextView);
        checkmark = (ImageButton) itemView.findViewById(R.id.fragment_check_mark);
    }
}
