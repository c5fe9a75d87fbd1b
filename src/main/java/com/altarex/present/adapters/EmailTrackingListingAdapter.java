/*
 * Shows email tracking events as rows with alternating light blue and white backgrounds, an action
 * label decoded from a one-letter code, and the event's timestamp split into a date line and a
 * lowercase time line. Both lines come from parsing the same view date with
 * monthDateYearSecondsFormatter. If parsing fails, that line shows the raw string instead.
 * loadNewData swaps in a new list, and getEmailTrackingEntry lets callers fetch the entry behind a
 * row.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.models.EmailTrackingEntry;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class EmailTrackingListingAdapter extends RecyclerView.Adapter<EmailTrackingListingCell> {

    private final String LOG_TAG = "EmailTrackingListingAdapter";

    private List<EmailTrackingEntry> mEmailTrackingEntries;
    private Context mContext;

    public EmailTrackingListingAdapter(Context context, List<EmailTrackingEntry> emailTrackingEntries) {
        mEmailTrackingEntries = emailTrackingEntries;
        mContext = context;
    }

    @Override
    public EmailTrackingListingCell onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_email_tracking_listing, null);
        return new EmailTrackingListingCell(view);
    }

    @Override
    public void onBindViewHolder(EmailTrackingListingCell holder, int position) {
        final EmailTrackingEntry emailTrackingEntry = mEmailTrackingEntries.get(position);

        // Even positions are light blue and odd ones white, so row 0 is blue and row 1 white. The
        // color is set on every bind because holders are reused at other positions.
        holder.itemView.setBackgroundColor(mContext.getResources().getColor((position % 2 == 0) ? R.color.light_blue : R.color.white));

        HeapInternal.suppress_android_widget_TextView_setText(holder.actionTextView,
                getActionType(emailTrackingEntry.getActionPerformed()));

        String emailTrackingEntryDate = emailTrackingEntry.getViewDate();
        // Starts as the raw timestamp so a parse failure still shows something.
        String dateString = emailTrackingEntryDate;

        try {
            Date displayDate = Constants.monthDateYearSecondsFormatter.parse(emailTrackingEntryDate);
            dateString = Constants.monthDateYearFormatter.format(displayDate);

        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        HeapInternal.suppress_android_widget_TextView_setText(holder.dateTextView, dateString);

        String timeString = emailTrackingEntryDate;

        // The timestamp is parsed again for the time line; a failure here leaves timeString as the
        // raw value.
        try {
            Date displayDate = Constants.monthDateYearSecondsFormatter.parse(emailTrackingEntryDate);
            timeString = Constants.timeWithSecondsFormatter.format(displayDate);

        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        // Lowercased after formatting, so any letters the time pattern emits, such as an AM/PM
        // marker, display in lower case.
        HeapInternal.suppress_android_widget_TextView_setText(holder.timeTextView, timeString.toLowerCase());
    }

    private String getActionType(String actionType) {

        // Spaces are stripped first, so " O " matches "O". Any code not listed gives an empty
        // label.
        switch (actionType.replace(" ", "")) {
            case "D":
                return "Attachment Downloaded";
            case "F":
                return "Forwarded";
            case "L":
                return "Link Clicked";
            case "O":
                return "Opened";
            case "U":
                return "Unsubscribed";
            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mEmailTrackingEntries != null ? mEmailTrackingEntries.size() : 0;
    }

    //Load new data in the adapter
    public void loadNewData(List<EmailTrackingEntry> emailTrackingEntries) {
        // Replaces the list reference and redraws every row.
        mEmailTrackingEntries = emailTrackingEntries;
        notifyDataSetChanged();
    }

    public EmailTrackingEntry getEmailTrackingEntry(int pos) {
        // Returns null only when the list is null; an out-of-range position throws.
        return mEmailTrackingEntries != null ? mEmailTrackingEntries.get(pos) : null;
    }
}
