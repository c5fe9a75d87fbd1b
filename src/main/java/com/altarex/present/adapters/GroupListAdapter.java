/*
 * Binds groups to cell_group rows showing the list name, with a check mark only for groups whose
 * added value parses to 1. Rows have no click handling.
 */
package com.altarex.present.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.models.Group;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListingCell> {

    private final String LOG_TAG = "GroupListAdapter";

    private List<Group> mGroups;

    public GroupListAdapter(List<Group> groups) {
        mGroups = groups;
    }

    @Override
    public GroupListingCell onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_group, null);
        return new GroupListingCell(view);
    }

    @Override
    public void onBindViewHolder(GroupListingCell holder, int position) {
        final Group groupEntry = mGroups.get(position);

        HeapInternal.suppress_android_widget_TextView_setText(holder.groupName, groupEntry.getListName());

        // parseInt throws NumberFormatException on null or non-numeric text. "1" shows the check
        // mark and any other number hides it.
        int added = Integer.parseInt(groupEntry.getAdded());
        holder.checkmark.setVisibility(added == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mGroups != null ? mGroups.size() : 0;
    }
}
