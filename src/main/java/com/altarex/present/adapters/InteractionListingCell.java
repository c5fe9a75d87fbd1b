/*
 * Holds the views of one interaction cell, looking each one up by id once when the holder is
 * built, so binding does not search the layout again for every row. The fields are protected so
 * that InteractionListAdapter, in the same package, fills them directly.
 */
package com.altarex.present.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;

public class InteractionListingCell extends RecyclerView.ViewHolder {
    // Cell Layout
    protected TextView violationTextView;
    protected TextView titleTextView;
    protected TextView detailTextView;
    /**
     * On each bind the adapter makes exactly one of this label or interactionIcon visible.
     */
    protected TextView interactionTextView;
    protected ImageView interactionIcon;
    protected ImageView attachmentIcon;
    /**
     * Shown only for emails opened more than once; smsCountTextView is shown only for SMS with
     * replies.
     */
    protected TextView emailCountTextView;
    protected TextView smsCountTextView;

    public InteractionListingCell(View view){
        super(view);
        violationTextView = (TextView) view.findViewById(R.id.violationTextView);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        detailTextView = (TextView) view.findViewById(R.id.detailTextView);
        interactionIcon = (ImageView) view.findViewById(R.id.interaction_icon);
        attachmentIcon = (ImageView) view.findViewById(R.id.attachment_icon);
        emailCountTextView = (TextView) view.findViewById(R.id.email_count_text_view);
        smsCountTextView = (TextView) view.findViewById(R.id.sms_count_text_view);
        interactionTextView = (TextView) view.findViewById(R.id.interaction_text);
    }
}
