/*
 * Holds the six child views of a duty row, looked up once when the holder is created so
 * DutyListingAdapter can bind recycled rows without searching the view tree again. The fields are
 * protected so the adapter in the same package can set them directly.
 */
package com.altarex.present.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;

public class DutyListingCell extends RecyclerView.ViewHolder {
    protected TextView timeTextView;
    protected TextView multiDayTextView;
    protected TextView subjectTextView;
    protected TextView assignedToTextView;
    protected View urgencyColorView;
    protected CheckBox completedCheckBox;

    /**
     * The casts assume each id in cell_duty names a widget of that type; an id absent from the
     * layout leaves its field null.
     */
    public DutyListingCell(View itemView) {
        super(itemView);

        timeTextView = (TextView) itemView.findViewById(R.id.time_text_view);
        multiDayTextView = (TextView) itemView.findViewById(R.id.multi_day_text_view);
        subjectTextView = (TextView) itemView.findViewById(R.id.subject_text_view);
        assignedToTextView = (TextView) itemView.findViewById(R.id.assigned_to_text_view);
        urgencyColorView = itemView.findViewById(R.id.urgency_color_view);
        completedCheckBox = (CheckBox) itemView.findViewById(R.id.completed_check_box);
    }
}
