/*
 * Shows pop-up selection items in a ListView, one row each with a title and a check mark. Row
 * views are reused through a tag-held ViewHolder, so findViewById runs only when a row is first
 * inflated.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.fragment.PopUpSelectFragmentListItem;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.List;

public class PopUpSelectAdapter extends ArrayAdapter<PopUpSelectFragmentListItem> {

    private Context mContext;
    private String LOG_TAG = "PopUpSelectAdapter";
    boolean useList= true;

    private List<AttachmentFragmentListItem> mData;

    /**
     * The list is passed to ArrayAdapter, which supplies getItem for each position.
     */
    public PopUpSelectAdapter(Context context, List data) {
        super(context, android.R.layout.simple_list_item_1, data);
        mContext = context;
        mData = data;
    }

    private class ViewHolder {

        TextView titleTextView, dateTextView;
        ImageButton checkbox;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        PopUpSelectFragmentListItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its views are looked up only when there is no view to recycle;
        // otherwise the holder stored in the tag is reused.
        if (convertView == null) {

            convertView = null;

            if (useList) {

                convertView = mInflater.inflate(R.layout.pop_up_select, null);

            }

            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.checkbox = (ImageButton)convertView.findViewById(R.id.fragment_check_mark_marked);
            // The button doesn't take focus, so taps on the row still reach the list's item click
            // handling.
            viewHolder.checkbox.setFocusable(false);
            convertView.setTag(viewHolder);

        } else{

            viewHolder = (ViewHolder) convertView.getTag();

        }

        HeapInternal.suppress_android_widget_TextView_setText(viewHolder.titleTextView, rowItem.getAttachmentTitle());
        // The check mark shows when the item is selected or when the button itself is in the
        // selected state; otherwise it is INVISIBLE and keeps its space.
        viewHolder.checkbox.setVisibility((rowItem.isSelected()||viewHolder.checkbox.isSelected()) ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }


}
