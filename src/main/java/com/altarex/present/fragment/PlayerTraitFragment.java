/*
 * Fragment that lists traits, optionally grouped under section headers, and hides the host's
 * profile header after a downward fling. Setters fill the traits, the contact flag, the address,
 * mContext and sections. onCreate builds a PlayerTraitAdapter from the first four, and
 * onCreateView either wraps it in a SectionAdapter or uses it directly. The scroll listener needs
 * mContext to be a ProfileActivity.
 */
package com.altarex.present.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.activities.ProfileActivity;
import com.altarex.present.adapters.PlayerTraitAdapter;
import com.altarex.present.adapters.SectionAdapter;

import java.util.List;

public class PlayerTraitFragment extends AltaRexFragment {

    List<Object> mTraits;
    PlayerTraitAdapter adapter;
    boolean mIsContact;
    String address;
    RecyclerView recyclerView ;
    List<SectionAdapter.Section> sections;

    private String LOG_TAG = PlayerTraitFragment.class.getSimpleName();

    public PlayerTraitFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four values are read here, so their setters must run before onCreate; a setAdapter
        // call before this point is overwritten.
        adapter = new PlayerTraitAdapter(mIsContact, mTraits, mContext, address);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_listing, container, false);
        // Set the adapter
        recyclerView =  v.findViewById(R.id.recycler);
        if (sections != null) {
            // Sized to the list so toArray fills it in place; headers use the section layout with
            // no top offset.
            SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
            SectionAdapter sectionAdapter = new SectionAdapter(mContext, R.layout.section, R.id.section_text, adapter);
            sectionAdapter.setSections(sections.toArray(dummy));
            recyclerView.setAdapter(sectionAdapter);
        }
        else {
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setHasFixedSize(true);
        // Specify a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Hide the profile header while settling after a downward scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the direction of the latest scroll step, kept between callbacks because
            // onScrollStateChanged gets no delta.
            boolean scrollingToBottom;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any positive dy, even 1 pixel, counts as moving toward the bottom; zero or
                // negative does not.
                scrollingToBottom = dy > 0;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the settling state, which follows a fling, updates the header; dragging and
                // idle leave it as it is. For example, a fling whose last step had dy 12 hides the
                // header, and one with dy -8 shows it again.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Casting mContext to ProfileActivity throws ClassCastException under any
                    // other host.
                    RelativeLayout header = ((ProfileActivity)mContext).findViewById(R.id.profileHeader);
                    header.setVisibility(scrollingToBottom ? View.GONE : View.VISIBLE);
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void setTraits(List<Object> traits) {
        this.mTraits = traits;
    }

    public void setRecyclerView(RecyclerView v){
        recyclerView = v;
    }
    public void setAdapter(PlayerTraitAdapter adapter){
        this.adapter = adapter;
    }

    public void setContext(Context ctx) {
        this.mContext = ctx;
    }

    public void setIsContact(boolean isContact) {
        this.mIsContact = isContact;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Object> getTraits() {
        return this.mTraits;
    }

    public void setSections(List<SectionAdapter.Section> sections) {
        this.sections = sections;
    }

}
