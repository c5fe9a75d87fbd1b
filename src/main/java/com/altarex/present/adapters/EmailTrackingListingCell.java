/*
 * Holds the action, date and time text views of an email tracking row, found once at creation so
 * EmailTrackingListingAdapter can bind recycled rows directly through these package-visible
 * fields.
 */
package com.altarex.present.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;

public class EmailTrackingListingCell extends RecyclerView.ViewHolder {
    protected TextView actionTextView;
    protected TextView dateTextView;
    protected TextView timeTextView;

    public EmailTrackingListingCell(View itemView) {
        super(itemView);

        actionTextView = (TextView) itemView.findViewById(R.id.action_text_view);
        dateTextView = (TextView) itemView.findViewById(R.id.date_text_view);
        timeTextView = (TextView) itemView.findViewById(R.id.time_text_view);
    }
}
