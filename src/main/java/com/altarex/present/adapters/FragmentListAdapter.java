/*
 * Shows FragmentListItem rows from cell_fragment_list with a title, an optional urgency color box,
 * a check mark and an optional chevron. New rows get a ViewHolder stored in their tag, and
 * recycled rows reuse it. setUrgencyColor fills the color box and outlines it. getViewByPosition
 * returns the on-screen row for a position, or builds a detached one through the adapter when that
 * row is off screen.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.activities.FragmentListItem;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.List;

public class FragmentListAdapter extends ArrayAdapter<FragmentListItem>{
    private Context mContext;
    private List<FragmentListItem> mData;

    private String LOG_TAG = "FragmentListAdapter";
    /**
     * Selects cell_fragment_list as the layout for newly created rows.
     */
    boolean useList = true;
    /**
     * Fixed at construction; controls chevron visibility on every row.
     */
    boolean hasChevrons;

    /**
     * The same list goes to ArrayAdapter, so getItem reads from it and mData refers to it as well.
     */
    public FragmentListAdapter(Context context, List data, boolean hasChevrons) {
        super(context, android.R.layout.simple_list_item_1, data);
        mContext = context;
        mData = data;
        this.hasChevrons = hasChevrons;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FragmentListItem item = getItem(position);
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        // Only new rows inflate and look up children; recycled rows take the holder from their
        // tag.
        if (convertView == null) {
            if (useList) {
                view = inflater.inflate(R.layout.cell_fragment_list, null);
            } else {
                view = null;
            }
            viewHolder = new ViewHolder();
            viewHolder.titleText = (TextView) view.findViewById(R.id.titleTextView);
            viewHolder.colorBox = view.findViewById(R.id.color_box);
            viewHolder.checkbox = (ImageButton) view.findViewById(R.id.fragment_check_mark);
            // A focusable button inside a ListView row stops the row from receiving item clicks,
            // so focus is turned off here.
            viewHolder.checkbox.setFocusable(false);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HeapInternal.suppress_android_widget_TextView_setText(viewHolder.titleText, item.getItemTitle());
        // Items without a color hide the box entirely.
        if (item.getItemColor() != null) {
            viewHolder.colorBox.setVisibility(View.VISIBLE);
            setUrgencyColor(viewHolder.colorBox, item.getItemColor());
        } else {
            viewHolder.colorBox.setVisibility(View.GONE);
        }
        // The check mark shows when the item is selected or the button's own selected state is
        // set. A button whose selected state was set elsewhere therefore stays visible whatever
        // the item says.
        viewHolder.checkbox.setVisibility((item.isSelected() || viewHolder.checkbox.isSelected()) ? View.VISIBLE : View.GONE);
        // The chevron is looked up on every call, not cached with the other views.
        viewHolder.chevron = (ImageView) view.findViewById(R.id.fragment_chevron);
        viewHolder.chevron.setVisibility(hasChevrons ? View.VISIBLE : View.GONE);


        return view;
    }

    /**
     * Installs a fresh urgency_box drawable, which the cast requires to be a GradientDrawable. It
     * then draws a 2-pixel stroke and a fill in the given color. A white fill gets a light gray
     * stroke instead of a white one.
     */
    private void setUrgencyColor(View colorBox, int urgencyColor) {
        colorBox.setBackground(mContext.getResources().getDrawable(R.drawable.urgency_box));
        GradientDrawable colorDrawable = (GradientDrawable) colorBox.getBackground();
        boolean isWhiteColor = (urgencyColor == mContext.getResources().getColor(R.color.white));
        colorDrawable.setStroke(2, (isWhiteColor) ? mContext.getResources().getColor(R.color.light_gray) : urgencyColor);
        colorDrawable.setColor(urgencyColor);
    }

    private class ViewHolder {
        TextView titleText;
        ImageButton checkbox;
        View colorBox;
        ImageView chevron;
    }

    /**
     * With the first visible position at 10 and 5 children, the last is 14. Position 12 returns
     * child 2, while position 20 asks the adapter for a new view with no view to recycle.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
}
