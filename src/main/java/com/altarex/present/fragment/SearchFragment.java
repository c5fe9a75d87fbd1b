/*
 * Shows a list of PlayerTrait rows in a RecyclerView, optionally grouped under section headers. A
 * host must call setmTraits, setContext and setmType before onCreate, because onCreate builds the
 * SearchAdapter from mTraits, mContext and mType at that moment; calling setmTraits later replaces
 * only the field, not the list the adapter was given. onCreateView then either wraps that adapter
 * in a SectionAdapter when sections were supplied, or attaches it directly. Callers read the
 * edited traits back through getNewTraits, which asks the adapter rather than returning mTraits.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.adapters.SearchAdapter;
import com.altarex.present.adapters.SectionAdapter;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends AltaRexFragment implements Serializable {
    /**
     * Null means no section headers; onCreateView checks it to choose between the plain adapter
     * and the sectioned wrapper.
     */
    @Nullable
    List<SectionAdapter.Section> sections;
    SearchAdapter adapter;
    ArrayList<PlayerTrait> mTraits;
    String mType;
    RecyclerView recyclerView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here from whatever the setters stored beforehand; setAdapter can replace it
        // afterwards, and onCreateView uses whichever adapter is current.
        adapter = new SearchAdapter(mTraits, mContext, mType);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View searchView = inflater.inflate(R.layout.fragment_edit_listing, container, false);
        recyclerView = (RecyclerView) searchView.findViewById(R.id.recycler);
        if (sections != null) {
            // The array sized to the list lets toArray fill and return a typed Section[] for
            // setSections instead of an Object[].
            SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
            SectionAdapter sectionedAdapter = new SectionAdapter(mContext, R.layout.edit_section, R.id.section_text, adapter);
            // A 6 dp header offset converted to pixels for the current screen density.
            sectionedAdapter.setTopOffset(Constants.densityPixelsToPixels(mContext, 6));
            sectionedAdapter.setSections(sections.toArray(dummy));
            recyclerView.setAdapter(sectionedAdapter);
        } else {

            // Without sections the search adapter is attached directly, with no header rows.
            recyclerView.setAdapter(adapter);
        }
        // Tells RecyclerView that changes in the adapter's content do not change the
        // RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        return searchView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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
     * Reads the list from the adapter rather than mTraits, so it reflects what the rows hold and
     * can differ from getmTraits.
     */
    public ArrayList<PlayerTrait> getNewTraits() {
        return adapter.getmPlayerTrait();
    }

    public SearchAdapter getAdapter(){
        return adapter;
    }

    public void setmTraits(ArrayList<PlayerTrait> mTraits) {
        this.mTraits = mTraits;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setAdapter(SearchAdapter adapter) {
        this.adapter = adapter;
    }

    public void setContext(Context context) {this.mContext = context;}

    public void setmType(String type) {this.mType = type;}

    public void setSections(List<SectionAdapter.Section> sections) {
        this.sections = sections;
    }

    public ArrayList<PlayerTrait> getmTraits() {
        return mTraits;
    }
}
