/*
 * Wraps a base adapter and inserts titled header rows at given base positions. setSections sorts
 * the headers and gives each its sectioned position. Every later call converts between the two
 * position spaces by scanning mSections in order, so each lookup is linear in the number of
 * headers. Creating, binding, dragging and swiping non-header rows are passed through to the base
 * adapter with converted positions.
 */
package com.galvinia.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.ui.widget.recyclerview.helper.ItemTouchHelperAdapter;

import java.util.Arrays;

/**
 * Shows a base adapter's rows with header rows between them. Positions of this adapter count the
 * headers ("sectioned" positions); the base adapter sees its own positions. Row view types are the
 * base adapter's; headers have SECTION_TYPE.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * View type of header rows; the base adapter's view types must differ from it.
     */
    private static final int SECTION_TYPE = -1;

    private final LayoutInflater mLayoutInflater;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Starts empty, so before setSections is called, positions map one to one onto the base
     * adapter's.
     */
    private Section[] mSections = new Section[0];

    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                              RecyclerView.Adapter baseAdapter) {
        mLayoutInflater = LayoutInflater.from(context);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        // Only a full data change of the base adapter is relayed, and it becomes a full refresh of
        // this adapter.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public static class Section {
        /**
         * firstPosition is the base position the header goes before; setSections computes
         * sectionedPosition.
         */
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }

    /**
     * Sections are ordered by their first base position; each header goes just before that row.
     */
    public void setSections(Section[] sections) {
        // The array is cloned before sorting, so the caller's array keeps its order. The Section
        // objects themselves are shared and get sectionedPosition written into them.
        mSections = sections.clone();
        Arrays.sort(mSections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        for (int i = 0; i < mSections.length; i++) {
            // Each earlier header pushes later ones down by one: sections at base 0 and 3 land at
            // 0 and 4.
            mSections[i].sectionedPosition = mSections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    /**
     * Base to sectioned: adds one for each header whose firstPosition is at or before position.
     * With headers at base 0 and 3, base 3 becomes 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (Section section : mSections) {
            if (section.firstPosition > position) {
                break;
            }
            offset++;
        }
        return position + offset;
    }

    /**
     * A header's position maps to the base row that follows it.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        // Subtracts one for each header placed strictly before sectionedPosition. With headers at
        // 0 and 4, position 5 gives 3, and header 4 also gives 3.
        int offset = 0;
        for (Section section : mSections) {
            if (section.sectionedPosition >= sectionedPosition) {
                break;
            }
            offset++;
        }
        return sectionedPosition - offset;
    }

    /**
     * Returns the header placed at position, or null for a base row.
     */
    private Section getSection(int position) {
        for (Section section : mSections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return getSection(position) != null ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(mLayoutInflater.inflate(mSectionResourceId, parent, false), mTextResourceId);
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = getSection(position);
        if (section != null) {
            ((SectionViewHolder) holder).title.setText(section.title);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        // Total rows are the base rows plus one per header.
        return mBaseAdapter.getItemCount() + mSections.length;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        ((ItemTouchHelperAdapter) mBaseAdapter).onItemMove(sectionedPositionToPosition(fromPosition),
                sectionedPositionToPosition(toPosition));
        // A downward move is notified one short: moving 2 to 5 notifies a move to 4.
        notifyItemMoved(fromPosition, toPosition > fromPosition ? toPosition - 1 : toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        ((ItemTouchHelperAdapter) mBaseAdapter).onItemDismiss(sectionedPositionToPosition(position));
        notifyItemRemoved(position);
    }
}
