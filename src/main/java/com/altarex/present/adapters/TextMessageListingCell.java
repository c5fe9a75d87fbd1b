/*
 * Holds the avatar and three text views of one listing row, found once when the cell is created.
 * TextMessageListingAdapter in the same package reads the protected fields directly on each bind.
 */
package com.altarex.present.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;

public class TextMessageListingCell extends RecyclerView.ViewHolder {
    protected ImageView avatar;
    protected TextView nameTextView;
    protected TextView messageTextView;
    protected TextView detailTextView;

    public TextMessageListingCell(View itemView) {
        super(itemView);

        avatar = itemView.findViewById(R.id.avatar);
        nameTextView = itemView.findViewById(R.id.nameTextView);
        messageTextView = itemView.findViewById(R.id.messageTextView);
        detailTextView = itemView.findViewById(R.id.detailTextView);
    }
}
