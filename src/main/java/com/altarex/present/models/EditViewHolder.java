/*
 * Wraps one row layout for a RecyclerView and keeps references to its title text, editable field
 * and image, so an adapter can bind them directly.
 */
package com.altarex.present.models;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;

public class EditViewHolder extends RecyclerView.ViewHolder {
    LinearLayout cardView;
    TextView titleView;
    EditText editField;
    ImageView imageView;

    public EditViewHolder(LinearLayout l) {
        super(l);
        cardView = l;
        // Each lookup gives null if the layout has no view with that id.
        titleView = cardView.findViewById(R.id.text1);
        editField = cardView.findViewById(R.id.edit_message1);
        imageView = cardView.findViewById(R.id.image);
    }
}
