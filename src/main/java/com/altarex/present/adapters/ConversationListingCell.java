/*
 * Holds the views of one conversation row, found once by id, for ConversationListingAdapter to
 * fill on each bind. A row has an incoming side and an outgoing side, each with its own avatar,
 * message, date, avatar background and selected marker. toggleVisibility switches one side between
 * two looks: selected, with a blue avatar background and the marker in place of the avatar, and
 * normal, with a transparent background.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;

public class ConversationListingCell extends RecyclerView.ViewHolder {

    protected ImageView avatarIncoming;
    protected ImageView avatarOutgoing;
    protected TextView messageIncomingTextView;
    protected TextView messageOutgoingTextView;
    protected TextView dateIncomingTextView;
    protected TextView dateOutgoingTextView;
    /**
     * The adapter makes exactly one of these two visible per row.
     */
    protected RelativeLayout incomingView;
    protected RelativeLayout outgoingView;
    /**
     * Shown in place of the avatar while the row is selected, hidden otherwise.
     */
    protected ImageView selectedMessageIncoming;
    protected ImageView selectedMessageOutgoing;
    /**
     * toggleVisibility recolors these backgrounds after casting them to GradientDrawable, so the
     * layout must give them a shape background.
     */
    protected RelativeLayout outgoingAvatarRelativeLayout;
    protected RelativeLayout incomingAvatarRelativeLayout;

    /*
    Constructor
     */
    public ConversationListingCell(View view) {
        super(view);

        avatarIncoming            = view.findViewById(R.id.avatarIncoming);
        avatarOutgoing            = view.findViewById(R.id.avatarOutgoing);
        messageIncomingTextView   = view.findViewById(R.id.messageIncomingTextView);
        messageOutgoingTextView   = view.findViewById(R.id.messageOutgoingTextView);
        dateIncomingTextView      = view.findViewById(R.id.dateIncomingTextView);
        dateOutgoingTextView      = view.findViewById(R.id.dateOutgoingTextView);
        incomingView              = view.findViewById(R.id.relativeLayoutIncoming);
        outgoingView              = view.findViewById(R.id.relativeLayoutOutgoing);
        selectedMessageIncoming   = view.findViewById(R.id.selectedMessageIncoming);
        selectedMessageOutgoing   = view.findViewById(R.id.selectedMessageOutgoing);
        outgoingAvatarRelativeLayout = view.findViewById(R.id.outgoingAvatarRelativeLayout);
        incomingAvatarRelativeLayout = view.findViewById(R.id.incomingAvatarRelativeLayout);
    }

    public ImageView getAvatarIncoming() {
        return avatarIncoming;
    }

    public ImageView getAvatarOutgoing() {
        return avatarOutgoing;
    }

    public TextView getMessageIncomingTextView() {
        return messageIncomingTextView;
    }

    public TextView getMessageOutgoingTextView() {
        return messageOutgoingTextView;
    }

    public TextView getDateIncomingTextView() {
        return dateIncomingTextView;
    }

    public TextView getDateOutgoingTextView() {
        return dateOutgoingTextView;
    }

    public RelativeLayout getIncomingView() {
        return incomingView;
    }

    public RelativeLayout getOutgoingView() {
        return outgoingView;
    }

    public ImageView getSelectedMessageIncoming() {
        return selectedMessageIncoming;
    }

    public ImageView getSelectedMessageOutgoing() {
        return selectedMessageOutgoing;
    }

    public RelativeLayout getOutgoingAvatarRelativeLayout() {
        return outgoingAvatarRelativeLayout;
    }

    public RelativeLayout getIncomingAvatarRelativeLayout() {
        return incomingAvatarRelativeLayout;
    }

    /*
    Public methods
     */
    public void toggleVisibility(boolean isIncoming, int state, Context context) {
        // Picks the incoming or the outgoing set of views, so one call changes only one side of
        // the row.
        RelativeLayout layout = isIncoming ? getIncomingAvatarRelativeLayout() : getOutgoingAvatarRelativeLayout();
        // The cast throws ClassCastException if the background is not a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) layout.getBackground();
        ImageView avatar = isIncoming ? getAvatarIncoming() : getAvatarOutgoing();
        ImageView selected = isIncoming ? getSelectedMessageIncoming() : getSelectedMessageOutgoing();

        // state View.INVISIBLE shows the message as selected
        if (state == View.INVISIBLE) {
            drawable.setColor(context.getResources().getColor(R.color.blue));
            avatar.setVisibility(View.INVISIBLE);
            selected.setVisibility(View.VISIBLE);
        } else {
            // Any state other than View.INVISIBLE, such as View.VISIBLE or View.GONE, restores the
            // unselected look.
            drawable.setColor(Color.TRANSPARENT);
            avatar.setVisibility(View.VISIBLE);
            selected.setVisibility(View.INVISIBLE);
        }
    }
}
