/*
 * Fills a list of PhoneListItem rows, each with a header, a phone number and a check-mark button.
 * When no recycled view is passed in, getView inflates cell_phone_fragment_list and stores its
 * child views in a ViewHolder set as the view's tag. On later calls with a recycled view, it reads
 * that holder back from the tag instead of looking the views up again.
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
import com.altarex.present.activities.FragmentListItem;
import com.altarex.present.activities.PhoneListItem;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.List;

public class PhoneFragmentListAdapter extends ArrayAdapter<PhoneListItem> {
    private String LOG_TAG = "PhoneFragmentListAdapter";

    boolean useList = true;

    private Context mContext;
    private List<FragmentListItem> mData;

    public PhoneFragmentListAdapter(Context context, List data) {
        super(context, android.R.layout.simple_list_item_1, data);
        mContext = context;
        mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        PhoneListItem item = getItem(position);
        LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if(convertView == null) {

            if (useList) {
                convertView = mLayoutInflater.inflate(R.layout.cell_phone_fragment_list, null);
            } else {
                convertView = null;
            }

            holder = new ViewHolder();
            holder.headerText = (TextView)convertView.findViewById(R.id.header_text_view);
            holder.numberText = (TextView)convertView.findViewById(R.id.phone_number_text_view);
            holder.checkbox = (ImageButton) convertView.findViewById(R.id.fragment_check_mark);
            // Made non-focusable so the button inside the row does not take focus away from the
            // row itself, which keeps row clicks reaching the list.
            holder.checkbox.setFocusable(false);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        HeapInternal.suppress_android_widget_TextView_setText(holder.headerText, item.getHeader());
        String phoneNumber = item.getPhoneNumber();
        HeapInternal.suppress_android_widget_TextView_setText(holder.numberText, phoneNumber);

        // The check mark shows only when the row has a phone number and either the item is marked
        // selected or the reused button is already in its selected state.
        boolean showCheckbox = !Constants.isNull(phoneNumber) && (item.isSelected() || holder.checkbox.isSelected()) ? true : false;
        holder.checkbox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Caches the three child views of one row and is kept in the row view's tag.
     */
    private class ViewHolder{
        TextView headerText;
        TextView numberText;
        ImageButton checkbox;

    }


}
