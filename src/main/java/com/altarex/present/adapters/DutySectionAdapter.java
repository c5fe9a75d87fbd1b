package com.altarex.present.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Section adapter for the duty list: date headers between the duties of the base adapter. Duty
 * sections never carry the NCSA label.
 */
public class DutySectionAdapter extends SectionAdapter {

    public static class Section extends SectionAdapter.Section {
        public Section(int firstPosition, CharSequence title) {
            super(firstPosition, title, false);
        }
    }

    public DutySectionAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        super(context, sectionResourceId, textResourceId, baseAdapter);
    }
}
