/*
 * Shows a list of phone numbers with a footer field for entering another number, and reports a
 * chosen number to the hosting activity. A tap on a row takes the value at the same position in
 * mFetchedData and passes it to OnFragmentInteractionListener. It then flips that row's check mark
 * and selected flag and empties the footer field. title, tempCalledFrom, tempCalled, phoneCall,
 * mContext, fragmentListItemList and mFetchedData are read in onCreate and onCreateView without
 * null checks, so they must be set before the fragment is created. title decides whether the
 * footer serves the "From" or the "To" number.
 */
package com.altarex.present.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.adapters.PhoneFragmentListAdapter;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A fragment representing a list of phone numbers.
 * <p />
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class PhoneNumberListFragment extends Fragment {
    /**
     * Assigned in onAttach and cleared in onDetach; selectObject calls it unchecked, so row taps
     * are only handled while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The fragment's ListView.
     */
    protected ListView mListView;
    EditText otherNumberEditText;

    /**
     * The Adapter which will be used to populate the ListView with
     * Views.
     */
    private ListAdapter mAdapter;
    /**
     * Values are read in insertion order, so the index of each value must match the row at the
     * same position in fragmentListItemList and the adapter.
     */
    public LinkedHashMap<String, String> mFetchedData;
    protected Context mContext;

    /**
     * Prefilled into the footer when title is "Number Called From"; tempCalled is used for any
     * other title.
     */
    protected String tempCalledFrom;
    protected String tempCalled;
    protected String title;
    /**
     * When true, the footer opens DialerActivity on tap instead of taking typed input.
     */
    protected boolean phoneCall;
    ImageView phoneNumberCheckmark;
    protected List<PhoneListItem> fragmentListItemList;

    /**
     * Holds the last value that passed the Constants.isNull check in selectObject.
     */
    protected Object mSelectedObject;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // The list reference is handed to the adapter here, so fragmentListItemList must already
        // be assigned; with the instance retained, this adapter outlives view recreation.
        mAdapter = new PhoneFragmentListAdapter(getActivity(), fragmentListItemList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        HeapInternal.suppress_android_widget_TextView_setText((TextView) view.findViewById(R.id.header_label),title);

        // Set the adapter
        mListView = (ListView) view.findViewById(android.R.id.list);
        LayoutInflater inflater3 = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater3.inflate(R.layout.other_phone_number_footer_view, null, false);

        // The footer is added before setAdapter, the order older Android versions require for
        // header and footer views. It is no list item: a tap on it selects no number.
        mListView.addFooterView(footerView, null, false);

        mListView.setAdapter(mAdapter);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HeapInternal.capture_android_widget_AdapterView_OnItemClickListener_onItemClick(view);
                selectObject(position, view);

            }
        });

        otherNumberEditText = (EditText)footerView.findViewById(R.id.other_number_edit_text);
        // Only the exact title "Number Called From" yields the "From" tag; any other title,
        // including a different spelling, yields "To".
        if(title.equals("Number Called From"))
            otherNumberEditText.setTag("From");
        else
            otherNumberEditText.setTag("To");

        if(title.equals("Number Called From"))
            HeapInternal.suppress_android_widget_TextView_setText(otherNumberEditText,tempCalledFrom);
        else
            HeapInternal.suppress_android_widget_TextView_setText(otherNumberEditText,tempCalled);
        if(phoneCall) {
            // Made non-focusable so a tap fires the click listener below rather than opening the
            // keyboard.
            otherNumberEditText.setFocusable(false);
            otherNumberEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
                    Intent intent = new Intent(mContext, DialerActivity.class);
                    intent.putExtra("fromFragment",true);
                    // Started through the activity with request code 1, so the dialer's result
                    // arrives in the activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent, 1);
                }
            });
        }

        otherNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(otherNumberEditText.getWindowToken(), 0);
                    otherNumberEditText.clearFocus();
                }
                // handled is never set to true, so even after Done hides the keyboard the event is
                // reported as unhandled.
                return handled;
            }
        });

        RelativeLayout phoneNumberLayout = (RelativeLayout)view.findViewById(R.id.phone_number_layout);
        phoneNumberLayout.setVisibility(View.VISIBLE);
        phoneNumberCheckmark = (ImageView)view.findViewById(R.id.check_mark);
        String phoneNumber;
        if(title.equals("Number Called From"))
            phoneNumber = tempCalledFrom;
        else
            phoneNumber = tempCalled;

        // Only a null number hides the check mark; an empty string still leaves it visible.
        phoneNumberCheckmark.setVisibility((phoneNumber == null ) ?  View.GONE : View.VISIBLE);

        return view;

    }

    private void selectObject(int position, View view){
        // The values are copied into a list on every tap so they can be indexed by row; with
        // entries A→"555" and B→"777", position 1 selects "777".
        List<String> fetchedPostData = new ArrayList<>(mFetchedData.values());
        String selectedObject = fetchedPostData.get(position);
        // Values that Constants.isNull rejects are ignored: no callback, no check mark change and
        // the footer keeps its text.
        if (!Constants.isNull(selectedObject)) {
            mSelectedObject = selectedObject;
            mListener.onItemSelected(selectedObject);
            toggleCheckmark(view, position);
            // The footer text is cleared because a list row now holds the selection.
            HeapInternal.suppress_android_widget_TextView_setText(otherNumberEditText,null);
        }
    }

    public void toggleOtherCheckmark(boolean select) {
        // INVISIBLE keeps the check mark's space in the layout, whereas onCreateView uses GONE for
        // a null number.
        phoneNumberCheckmark.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
    }

    public void removeCheckmarks(View view) {
        // The loop count comes from mFetchedData, so fragmentListItemList needs at least that many
        // items; each pass clears item i's flag and hides the fragment_check_mark found in the
        // passed view.
        List<String> fetchedFragmentItemData = new ArrayList<>(mFetchedData.values());
        for (int i = 0; i < fetchedFragmentItemData.size(); i++) {
            ImageView checkMarkImageView = (ImageView) view.findViewById(R.id.fragment_check_mark);
            PhoneListItem listItem = fragmentListItemList.get(i);
            checkMarkImageView.setVisibility(View.GONE);
            listItem.setSelected(false);
            checkMarkImageView.setFocusable(false);
        }
    }

    private void toggleCheckmark(View view, int position) {
        ImageView checkMarkImageView = (ImageView) view.findViewById(R.id.fragment_check_mark);
        PhoneListItem listItem = fragmentListItemList.get(position);
        // Visibility flips between GONE and VISIBLE; a mark that is INVISIBLE becomes GONE.
        checkMarkImageView.setVisibility(checkMarkImageView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        // The selected flag flips on its own, so if it was already out of step with the view, the
        // two stay out of step.
        listItem.setSelected(!listItem.isSelected());
        checkMarkImageView.setFocusable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, when the fragment is
            // attached, rather than later on the first tap.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the String value taken from mFetchedData.
         */
        public void onItemSelected(Object object);
    }

    private String LOG_TAG = "PhoneNumberListFragment";


}
