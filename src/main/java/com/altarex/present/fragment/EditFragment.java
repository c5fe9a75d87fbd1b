/*
 * Fragment that shows a list of player traits for editing, either directly through an EditAdapter
 * or wrapped in a SectionAdapter that adds section headers. Setters fill mTraits, mType, mContext
 * and sections before the fragment is created. onCreate builds the adapter from the first two, and
 * onCreateView chooses the wrapping. getNewTraits reads the edited traits back from the adapter.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.adapters.EditAdapter;
import com.altarex.present.adapters.SectionAdapter;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class EditFragment extends AltaRexFragment{

    ArrayList<PlayerTrait> mTraits;
    EditAdapter adapter;
    String mType;
    public RecyclerView recyclerView ;
    List<SectionAdapter.Section> sections;

    public EditFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from whatever mTraits and mType hold at this point, so those setters must run
        // before onCreate; an adapter passed to setAdapter earlier is overwritten here.
        adapter = new EditAdapter(mTraits, mType, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_listing, container, false);
        recyclerView =  (RecyclerView) v.findViewById(R.id.recycler);
        // With sections, the edit adapter is wrapped, and headers use edit_section with a top
        // offset of 6 dp converted to pixels for the screen density; without sections, the adapter
        // gets mContext and is used directly.
        if (sections != null) {
            // A presized array lets toArray fill it in place rather than allocate a new one.
            SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
            SectionAdapter sectionAdapter = new SectionAdapter(mContext, R.layout.edit_section, R.id.section_text, adapter);
            sectionAdapter.setSections(sections.toArray(dummy));
            sectionAdapter.setTopOffset(Constants.densityPixelsToPixels(mContext, 6));
            recyclerView.setAdapter(sectionAdapter);
        }
        else {
            adapter.setmContext(mContext);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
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

    /**
     * Reads the traits from the adapter rather than from mTraits.
     */
    public ArrayList<PlayerTrait> getNewTraits() {
        return adapter.getmPlayerTrait();
    }

    public void setmTraits(ArrayList<PlayerTrait> mTraits) {
        this.mTraits = mTraits;
    }

    public void setRecyclerView(RecyclerView v){
        recyclerView = v;
    }
    public void setAdapter(EditAdapter adapter){
        this.adapter = adapter;
    }

    public EditAdapter getAdapter() {
        return adapter;
    }

    public void setmContext(Context ctx) {
        this.mContext = ctx;
    }

    public ArrayList<PlayerTrait> getmTraits() {
        return this.mTraits;
    }

    public void setmType(String mType){
        this.mType=mType;
    }

    public void setSections(List<SectionAdapter.Section> sections) {
        this.sections = sections;
    }
}
