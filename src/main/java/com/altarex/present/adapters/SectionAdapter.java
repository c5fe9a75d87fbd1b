/*
 * Wraps a base RecyclerView adapter and shows extra header rows at positions set by setSections,
 * translating positions between the combined list and the base list. setSections stores each
 * section in mSections under its combined position. positionToSectionedPosition and
 * sectionedPositionToPosition count the headers before a position to shift it one way or the
 * other. Every bind, view type and id query goes through them. Headers use view type 0 and base
 * types are shifted up by one, so onCreateViewHolder can undo the shift. An observer on the base
 * adapter forwards its change events with positions moved past the headers.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.Arrays;
import java.util.Comparator;

/**
 * This class represents a decorator for {@link RecyclerView.Adapter}
 * that inserts section header rows between the items of the base adapter
 *
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String LOG_TAG = SectionAdapter.class.getSimpleName();

    private final Context mContext;
    /**
     * Extra top margin for headers not in the first row; it is 0 until setTopOffset is called, and
     * while it is 0 header margins are left untouched.
     */
    private int topOffset;
    /**
     * Headers use view type 0, so getItemViewType adds one to each base type to keep them apart;
     * base type 0 becomes 1.
     */
    private static final int SECTION_TYPE = 0;

    /**
     * False while the base adapter is empty, which makes getItemCount report 0 so that headers
     * never show alone.
     */
    private boolean mValid = true;
    private int mSectionResourceId;
    private int mTextResourceId;
    /**
     * Keyed by each header's combined position; SparseArray keeps keys ascending, and the offset
     * loops rely on that order to break early.
     */
    private SparseArray<Section> mSections = new SparseArray<Section>();
    private RecyclerView.Adapter mBaseAdapter;

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        /**
         * Looked up by a fixed id rather than the constructor argument; findViewById gives null
         * when the header layout lacks that view, which onBindViewHolder checks.
         */
        public TextView ncsaLabel;
        public SectionViewHolder(View view, int mTextResourceId) {
            super(view);
            title = (TextView)view.findViewById(mTextResourceId);
            ncsaLabel = view.findViewById(R.id.ncsa_text);
        }
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;
        boolean isNcsa;

        public Section(int firstPosition, CharSequence title, boolean isNcsa) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.isNcsa = isNcsa;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public SectionAdapter(Context context,

                          int sectionResourceId,
                          int textResourceId,
                          RecyclerView.Adapter baseAdapter) {

        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;

        // Each callback recomputes mValid before forwarding, so getItemCount already matches the
        // base count when the change is reported.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                // Base positions move down by the headers before them; a range that spans a header
                // takes the header in too.
                notifyItemRangeChanged(positionToSectionedPosition(positionStart), positionToSectionedPosition(positionStart + itemCount - 1) - positionToSectionedPosition(positionStart) + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                // The start is shifted by the headers at or before it; the count passes through
                // unchanged because only base items were added.
                notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
            }
        });
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        } else {
            // Takes back the one added in getItemViewType before the base adapter sees the type.
            return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {

        if (isSectionHeaderPosition(position)) {
            // The header root must be a LinearLayout holding the title directly and using
            // RecyclerView.LayoutParams, or these casts fail. The first row gets no extra top
            // margin, also when its holder had one before.
            if(topOffset > 0) { // the first header gets 0, to avoid padding on top
                LinearLayout linearLayout = (LinearLayout) ((SectionViewHolder) sectionViewHolder).title.getParent();
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();
                params.setMargins(params.leftMargin, position > 0 ? topOffset : 0, params.rightMargin, params.bottomMargin);
                linearLayout.setLayoutParams(params);
            }
            HeapInternal.suppress_android_widget_TextView_setText(((SectionViewHolder)sectionViewHolder).title, mSections.get(position).title.toString());
            boolean isNcsa = mSections.get(position).isNcsa;
            if(((SectionViewHolder)sectionViewHolder).ncsaLabel != null) {
                ((SectionViewHolder)sectionViewHolder).ncsaLabel.setVisibility(isNcsa  ? View.VISIBLE : View.GONE);
            }
        } else {
            // Base holders are bound at the base position; with headers at 0 and 4, combined
            // position 5 binds base item 3.
            mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {

        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    /**
     * Sorts the given array in place by firstPosition and writes sectionedPosition into each
     * Section, so the caller's objects are changed.
     */
    public void setSections(Section[] sections) {
        mSections.clear();
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section section, Section t1) {
                return (section.firstPosition == t1.firstPosition)
                        ? 0
                        : ((section.firstPosition < t1.firstPosition) ? -1 : 1);
            }
        });
        // offset counts the headers already placed. For example, firstPositions 0 and 3 give
        // combined positions 0 and 4, because one header comes before the second. Two sections
        // with the same firstPosition get adjacent positions and show as consecutive headers.
        int offset = 0;
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the number of sections whose firstPosition is at or below position; with sections at
     * base 0 and 3, base 3 maps to 3 + 2 = 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Header positions have no base item and give RecyclerView.NO_POSITION. Other positions
     * subtract the headers at or before them; with headers at 0 and 4, combined 5 gives 5 - 2 = 3.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {

        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {

        // Header ids count down from Integer.MAX_VALUE by the header's index in mSections, so the
        // first header gets Integer.MAX_VALUE and the second one less.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {

        // For example, 10 base items and 2 sections give 12 rows, but only while mValid holds.
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }
}
