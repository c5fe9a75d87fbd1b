/*
 * Provides a token-entry text field whose tokens are TextMessageListingRecipient objects shown as
 * inflated chip layouts. Typed text never becomes a token, and completion is disabled. Each chip
 * view created by getViewForObject is recorded in the list that getChips returns.
 */
package com.altarex.present.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.models.TextMessageListingRecipient;
import com.heapanalytics.android.internal.HeapInternal;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;

public class RecipientChip extends TokenCompleteTextView<Object> {

    private final String LOG_TAG = RecipientChip.class.getSimpleName();
    private ArrayList<LinearLayout> mChips;

    public RecipientChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChips = new ArrayList<>();

    }

    @Override
    protected View getViewForObject(Object object) {

        // Any other object type causes a ClassCastException here.
        TextMessageListingRecipient otherProfile = (TextMessageListingRecipient) object;

        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)l.inflate(R.layout.chip_recipient, (ViewGroup) getParent(), false);

        mChips.add(view);

        // The name must have the form "Last, First". For example, "Smith, Jane" splits into
        // ["Smith", "Jane"] and displays as "Jane Smith,". A name without ", " yields one element,
        // and fullName[1] throws.
        String[] fullName = otherProfile.getName().split(", ");
        String lastName = fullName[0];
        String firstName = fullName[1];

        String displayName = firstName + " " + lastName + ",";

        HeapInternal.suppress_android_widget_TextView_setText(((TextView) view.findViewById(R.id.chip_name)), displayName);

        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {
        // Free text is not turned into a recipient
        return null;
    }

    @Override
    public void performCompletion() {
        // Completion is disabled
    }

    public ArrayList<LinearLayout> getChips() {
        return mChips;
    }
}
