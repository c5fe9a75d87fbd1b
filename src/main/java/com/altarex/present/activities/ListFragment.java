/*
 * Shows a list of rows with a header title and an optional back button, select-all row and dismiss
 * bar, and reports row taps to the host activity. onAttach binds the activity as the listener, and
 * onCreateView builds the view and wires the adapter and the tap handler. A tap goes to
 * selectObject, which looks up the entry at that row in mFetchedData, hands it to the listener
 * and, with hasCheckmarks, calls toggleCheckmark. toggleCheckmark flips the row's check image and
 * the selected flag of the matching item. The same row position indexes both mFetchedData and
 * fragmentListItemList.
 */
package com.altarex.present.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.altarex.present.R;
import com.altarex.present.adapters.FragmentListAdapter;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows fragmentListItemList as rows and passes taps on to the host activity. The adapter is built
 * in onCreate and again with each view, so the list, hasChevrons and the other flags must be set
 * before the fragment is created.
 */
public class ListFragment extends Fragment {

    /**
     * Last entry taken from mFetchedData by selectObject, set just before the listener is told.
     */
    protected Object mSelectedObject;
    TextView selectAllTextView;
    int position;
    private ListAdapter mAdapter;
    protected boolean selectAllSelected;
    protected String title;
    protected boolean hasChevrons;
    protected boolean hasCheckmarks;
    protected boolean canSelectAll;
    /**
     * Data behind the rows: selectObject reads the entry at the tapped position, and onCreateView
     * reads its size when canSelectAll is set.
     */
    public ArrayList<?> mFetchedData;
    protected boolean hideDismissBar;
    protected boolean showBackButton;
    /**
     * Items given to the adapter; toggleCheckmark flips isSelected on the item at the tapped
     * position.
     */
    protected List<FragmentListItem> fragmentListItemList;

    private String LOG_TAG = "ListFragment";
    protected ListView mListView;

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    OnFragmentInteractionListener mListener;

    // Container Activity must implement this interface
    public interface OnFragmentInteractionListener {
        public void onItemSelected(Object object);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so onCreate runs once. onCreateView
        // runs again on each recreation and builds the adapter anew for the new activity.
        setRetainInstance(true);
        // fragmentListItemList and hasChevrons are read here and in onCreateView. Changing them
        // while the view is shown does not reach the adapter.
        this.mAdapter = new FragmentListAdapter(getActivity(), fragmentListItemList, hasChevrons);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        TextView headerLabel = view.findViewById(R.id.header_label);
        HeapInternal.suppress_android_widget_TextView_setText(headerLabel, title);

        if (this.showBackButton) {
            view.findViewById(R.id.group_back_button).setVisibility(View.VISIBLE);
        }

        if(this.canSelectAll) {
            RelativeLayout selectAllRelativeLayout = view.findViewById(R.id.select_all_row);
            selectAllRelativeLayout.setVisibility(View.VISIBLE);
            selectAllTextView = view.findViewById(R.id.select_all_text_view);

            // The select-all label only appears for 1000 entries or fewer: with 1000 it shows, and
            // with 1001 the row stops taking clicks and shows a smaller gray hint instead.
            if (mFetchedData.size() <= 1000) {
                toggleSelectAllLabel();
            }
            else {
                selectAllRelativeLayout.setClickable(false);
                HeapInternal.suppress_android_widget_TextView_setText(selectAllTextView, "Try narrowing your search to enable 'Select All'");
                selectAllTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_gray));
                selectAllTextView.setTextSize(14f);
            }
        }

        mListView = view.findViewById(android.R.id.list);
        mAdapter = new FragmentListAdapter(getActivity(), fragmentListItemList, hasChevrons);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HeapInternal.capture_android_widget_AdapterView_OnItemClickListener_onItemClick(view);
                // The position the ListView reports is passed on unchanged and used as the index
                // into both lists.
                selectObject(position,view);
            }
        });

        if (this.hideDismissBar) {
            RelativeLayout dismiss_bar;
            dismiss_bar = view.findViewById(R.id.dismiss_bar);
            // GONE rather than INVISIBLE, so the bar takes up no space in the layout.
            dismiss_bar.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Sets the label from selectAllSelected without changing the flag, so selectAllSelected must
     * be updated before this is called for the label to change.
     */
    public void toggleSelectAllLabel() {
        HeapInternal.suppress_android_widget_TextView_setText(selectAllTextView, this.selectAllSelected ? "Deselect All" : "Select All");
    }

    public void selectObject(int position, View v) {
        // A position past the end of mFetchedData is ignored: nothing is stored, the listener is
        // not called and no checkmark changes.
        if (position < mFetchedData.size()) {
            mSelectedObject = mFetchedData.get(position);
            // The listener hears about the tap before the checkmark is flipped.
            mListener.onItemSelected(mSelectedObject);
            if (hasCheckmarks) {
                toggleCheckmark(v, position);
            }

        }
    }

    void toggleCheckmark(View v, int position) {
        ImageView mImageView = v.findViewById(R.id.fragment_check_mark);
        // A row whose layout has no check image is left as it is, and its item's selected flag is
        // not changed either.
        if (mImageView == null) {
            return;
        }

        FragmentListItem item = fragmentListItemList.get(position);

        // The image and the item flag are flipped together, e.g. GONE becomes VISIBLE while
        // isSelected goes from false to true, so they match only as long as they matched before.
        mImageView.setVisibility((mImageView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));
        item.setSelected(!item.isSelected());
        // A focusable child inside a ListView row can take focus away from the row and stop row
        // clicks.
        mImageView.setFocusable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time if the host does not implement the interface, and the
            // exception is rethrown with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that this retained fragment keeps no reference to an activity it has left.
        mListener = null;
    }

}
