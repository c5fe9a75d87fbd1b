/*
 * Array adapter that renders attachment items as rows with a title, a reformatted date and a check
 * mark shown only for selected rows. Each row is inflated once and its child views are cached in a
 * ViewHolder stored as the row's tag, so recycled rows skip the view lookups.
 */
package com.altarex.present.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.adapters.AttachmentFragmentListItem;
import com.altarex.present.utils.Constants;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class AttachmentListAdapter extends ArrayAdapter<AttachmentFragmentListItem> {

    private String LOG_TAG= AttachmentListAdapter.class.getSimpleName();

    boolean useList = true;
    private Context context;
    private List<AttachmentFragmentListItem> values;

    public AttachmentListAdapter(Context context, List values) {
        super(context, android.R.layout.simple_list_item_1, values);
        this.context = context;
        this.values = values;
    }

    private class ViewHolder {
        TextView titleTextView;
        TextView dateTextView;
        ImageButton checkbox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = convertView;
        ViewHolder viewHolder;
        AttachmentFragmentListItem attachmentFragmentListItem = getItem(position);

        // A null convertView means no recycled row is available, so a row is inflated, its views
        // are looked up and the holder is tagged; otherwise the cached holder is reused.
        if(convertView == null) {

            if (useList) {
                rowView = inflater.inflate(R.layout.cell_attachment_fragment_list, null);

            } else {
            }

            viewHolder = new ViewHolder();
            viewHolder.titleTextView = rowView.findViewById(R.id.titleTextView);
            viewHolder.dateTextView = rowView.findViewById(R.id.dateTextView);
            viewHolder.checkbox = rowView.findViewById(R.id.fragment_check_mark);
            // Keeps the button from taking focus so taps still reach the list row.
            viewHolder.checkbox.setFocusable(false);

            rowView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleTextView.setText(attachmentFragmentListItem.getAttachmentTitle());
        String dateText = attachmentFragmentListItem.getAttachmentDate();

        // The stored date is parsed with monthDateYearSecondsFormatter and re-rendered with
        // monthDateYearFormatter; if parsing fails, the raw string is shown unchanged.
        try {
            Date date = Constants.monthDateYearSecondsFormatter.parse(dateText);
                dateText = Constants.monthDateYearFormatter.format(date); // Get normal format
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        viewHolder.dateTextView.setText(dateText);

        // 3. Set view visibility
        int visibility = attachmentFragmentListItem.isSelected() || viewHolder.checkbox.isSelected() ? View.VISIBLE : View.INVISIBLE;
        viewHolder.checkbox.setVisibility(visibility);

        return rowView;

    }
}
