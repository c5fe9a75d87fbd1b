/*
 * Shows a titled list of attachment rows under an "Attach" label and lets the user toggle rows by
 * tapping them. Code outside fills fragmentListItemList with the rows to display and mFetchedData
 * with the objects behind them; a tap's position indexes both lists, so they must line up entry
 * for entry. Each tap hands the matching mFetchedData object to the hosting activity through
 * OnFragmentInteractionListener, then flips the row's checkmark and the item's selected flag.
 * onAttach requires the activity to implement that listener, and title must be set before
 * onCreateView for it to appear in the header.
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
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.adapters.AttachmentFragmentListItem;
import com.altarex.present.fragment.AttachmentListAdapter;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;
import java.util.List;

public class AttachmentListFragment extends Fragment {
    /**
     * Built in onCreate and again in onCreateView over the same fragmentListItemList; the list
     * view only gets the one made in onCreateView, for the current activity.
     */
    private ListAdapter mAdapter;
    protected boolean hasCheckmarks;
    protected ListView mListView;
    private OnFragmentInteractionListener mListener;
    protected Object mSelectedObject;
    protected String title;
    private String LOG_TAG = "AttachmentListFragment";
    /**
     * Rows to display, indexed by list position in parallel with mFetchedData.
     */
    protected List<AttachmentFragmentListItem> fragmentListItemList = new ArrayList();
    public ArrayList<?> mFetchedData = new ArrayList<>();

    /**
     * Must be implemented by the hosting activity; it receives the mFetchedData entry for every
     * tapped row, whether the tap selects or deselects it.
     */
    public interface OnFragmentInteractionListener {
        void onItemSelected(Object obj);
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment survives configuration changes, so onCreate is not run again and
        // fragmentListItemList keeps its contents; onCreateView builds the adapter anew for the
        // new activity.
        setRetainInstance(true);
        this.mAdapter = new AttachmentListAdapter(getActivity(), this.fragmentListItemList);
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        TextView headerLabel = (TextView) rootView.findViewById(R.id.header_label);
        TextView confirmButton = (TextView) rootView.findViewById(R.id.confirm_button);
        HeapInternal.suppress_android_widget_TextView_setText(headerLabel, this.title);
        HeapInternal.suppress_android_widget_TextView_setText(confirmButton, "Attach");
        this.mListView = (ListView) rootView.findViewById(android.R.id.list);
        this.mAdapter = new AttachmentListAdapter(getActivity(), this.fragmentListItemList);
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HeapInternal.capture_android_widget_AdapterView_OnItemClickListener_onItemClick(view);
                AttachmentListFragment.this.selectObject(position, view);
            }
        });
        return rootView;
    }

    private void selectObject(int position, View view) {
        this.mSelectedObject = this.mFetchedData.get(position);
        this.mListener.onItemSelected(this.mSelectedObject);
        toggleCheckmark(view, position);
    }

    private void toggleCheckmark(View view, int position) {
        ImageView checkMark = (ImageView) view.findViewById(R.id.fragment_check_mark);
        AttachmentFragmentListItem attachmentFragmentListItem = this.fragmentListItemList.get(position);
        // INVISIBLE becomes VISIBLE, while VISIBLE or GONE becomes INVISIBLE, so a second tap
        // hides the checkmark again.
        checkMark.setVisibility(checkMark.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
        // The item's flag flips together with the checkmark, so the model matches what this tap
        // showed.
        attachmentFragmentListItem.setSelected(!attachmentFragmentListItem.isSelected());
        checkMark.setFocusable(false);
    }

    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        this.mListener = null;
    }
}
