/*
 * Binds a list of duties to cell_duty rows showing the subject, the start time as a short
 * lowercase time, a multi-day label, the assignees joined by commas with completed ones struck
 * through in red, and an urgency color bar. Tapping a row opens DutyDetailActivity with the whole
 * list and the tapped position. Tapping the row's checkbox asks the hosting DutiesActivity to mark
 * that duty complete, so the adapter's context must be that activity. loadNewData swaps in a new
 * list and redraws every row.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.activities.DutiesActivity;
import com.altarex.present.activities.DutyDetailActivity;
import com.altarex.present.models.Duty;
import com.altarex.present.models.DutyAssignment;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class DutyListingAdapter extends RecyclerView.Adapter<DutyListingCell> {

    private final String LOG_TAG = "DutyListingAdapter";

    /**
     * Shared by binding, both click listeners and the item count; it may be null, in which case
     * the count is 0.
     */
    private ArrayList<Duty> mDuties;
    /**
     * Used to resolve colors and start activities, and cast to DutiesActivity when the checkbox is
     * tapped.
     */
    private Context mContext;

    public DutyListingAdapter(Context context, ArrayList<Duty> duties) {
        mDuties = duties;
        mContext = context;
    }

    @Override
    public DutyListingCell onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_duty, parent, false);
        return new DutyListingCell(view);
    }

    @Override
    public void onBindViewHolder(DutyListingCell holder, final int position) {
        // Positions past the end of the list bind nothing and leave the recycled views showing
        // their previous content.
        if (position < mDuties.size()) {
            final Duty dutyEntry = mDuties.get(position);

            HeapInternal.suppress_android_widget_TextView_setText(holder.subjectTextView, dutyEntry.getSubject());
            String startTime = dutyEntry.getDutyStartDate();

            // If parsing fails, startTime keeps the raw string from the duty, so the row still
            // shows a time.
            try {
                Date displayDate = Constants.rawDateFormatter.parse(startTime);
                startTime = Constants.shortTimeFormatter.format(displayDate).toLowerCase();

            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }

            // The multi-day label shows only when Constants.isNull rejects the duty's multi-day
            // value.
            boolean multiDay = !Constants.isNull(dutyEntry.getMultiDay());
            HeapInternal.suppress_android_widget_TextView_setText(holder.timeTextView, startTime);
            holder.multiDayTextView.setVisibility(multiDay ? View.VISIBLE : View.GONE);

            String assignedTo = "";
            // Each entry is {start, length} of one completed name inside assignedTo. With "Ann"
            // then a completed "Bob", assignedTo becomes "Ann, Bob" and the entry is {5, 3}.
            ArrayList<int[]> strikedSubstrings = new ArrayList<>();
            for (DutyAssignment dutyAssignment : dutyEntry.getDutyAssignment()) {
                // Only the status code "C" counts as completed.
                boolean assignmentCompleted = dutyAssignment.getDutyStatus().equals("C");
                String assignedToName = dutyAssignment.getName();
                assignedTo += assignedToName;
                if(assignmentCompleted) {
                    // The start is taken before ", " is appended, so it is the current length
                    // minus the name's length.
                    strikedSubstrings.add(new int[]{assignedTo.length() - assignedToName.length(), assignedToName.length()});
                }
                // A separator follows every assignment but the last, so the text has no trailing
                // comma.
                if (dutyEntry.getDutyAssignment().indexOf(dutyAssignment) < dutyEntry.getDutyAssignment().size() - 1) {
                    assignedTo += ", ";
                }
            }

            // The SPANNABLE buffer type makes getText return a Spannable; without it the cast
            // below would fail.
            HeapInternal.suppress_android_widget_TextView_setText(holder.assignedToTextView, assignedTo,
                    TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) holder.assignedToTextView.getText();

            for(int[] strikedSubstring : strikedSubstrings) {
                // Each name gets a strikethrough and a red color over exactly [start, start +
                // length). Exclusive bounds keep text inserted at either edge from picking up the
                // style.
                spannable.setSpan(new StrikethroughSpan(), strikedSubstring[0], strikedSubstring[0] + strikedSubstring[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)), strikedSubstring[0], strikedSubstring[0] + strikedSubstring[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The duty's urgency color is a color resource id that customColor resolves.
            holder.urgencyColorView.setBackgroundColor(customColor(dutyEntry.getUrgencyColor()));

            // Rows are recycled, so the checkbox is reset to unchecked on every bind.
            HeapInternal.instrument_android_widget_CompoundButton_setChecked(holder.completedCheckBox, false);

            // Button Handling
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
                    Intent intent = new Intent(mContext, DutyDetailActivity.class);
                    intent.putExtra("duties", mDuties);
                    intent.putExtra("currentSelection", position);
                    mContext.startActivity(intent);
                }
            });

            // The cast requires mContext to be a DutiesActivity; any other context throws
            // ClassCastException on tap.
            holder.completedCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
                    ((DutiesActivity) mContext).markDutyComplete(dutyEntry.getDutyId());
                }
            });
        }
    }

    /**
     * Turns a color resource id into a color value using the adapter's context.
     */
    private int customColor(int id) {
        return ContextCompat.getColor(mContext, id);
    }

    @Override
    public int getItemCount() {
        return mDuties != null ? mDuties.size() : 0;
    }

    //Load new data in the adapter
    public void loadNewData(ArrayList<Duty> duties) {
        // Replaces the list reference and redraws all rows, with no per-item change animations.
        mDuties = duties;
        notifyDataSetChanged();
    }
}
