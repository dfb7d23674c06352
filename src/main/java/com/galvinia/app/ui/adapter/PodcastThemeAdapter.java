/*
 * Lists podcast themes by their verbose name and paints the selected one in a highlight color. A
 * tap reports the theme to the listener but does not change the highlight. The caller does that
 * through setSelectedPosition, which redraws the old and the new rows.
 */
package com.galvinia.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.R;
import com.galvinia.app.http.dtos.PodcastThemeDTO;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class PodcastThemeAdapter extends RecyclerView.Adapter<PodcastThemeAdapter.ThemeViewHolder> {

    private static final String TAG = PodcastThemeAdapter.class.getSimpleName();

    private final List<PodcastThemeDTO> mItems;
    private OnItemSelectedListener<PodcastThemeDTO> mListener;
    /**
     * Index of the highlighted theme, or NO_POSITION when none is highlighted. setItems leaves it
     * unchanged, so it keeps pointing at the same index in a new list.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    public PodcastThemeAdapter() {
        super();
        mItems = new ArrayList<>();
        // A no-op listener stands in until setOnItemSelectedListener is called, so early taps do
        // nothing.
        mListener = item -> {
        };
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<PodcastThemeDTO> listener) {
        mListener = listener;
    }

    public void setItems(List<PodcastThemeDTO> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        PodcastThemeDTO dto = mItems.get(position);
        // Every bind sets the color, so a recycled row loses any earlier highlight.
        holder.mThemeName.setTextColor(ContextCompat.getColor(holder.mThemeName.getContext(), position == mSelectedPosition ? R.color.nerdcast : R.color.textColorPrimary));
        holder.mThemeName.setText(dto.getVerboseName());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The rows at the old and the new position are notified here.
     */
    public void setSelectedPosition(int position) {
        // The old row is redrawn only if there was one, so a first selection notifies just the new
        // row.
        if (mSelectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(mSelectedPosition);
        }
        this.mSelectedPosition = position;
        notifyItemChanged(position);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        TextView mThemeName;

        public ThemeViewHolder(View itemView) {
            super(itemView);

            mThemeName = itemView.findViewById(R.id.theme_name);

            itemView.setOnClickListener(v -> {
                // The position is read at tap time; NO_POSITION means the row is being removed or
                // not yet laid out.
                if (isValidPosition(getAdapterPosition())) {
                    mListener.onItemSelected(mItems.get(getAdapterPosition()));
                }
            });
        }

        private boolean isValidPosition(int position) {
            return position != RecyclerView.NO_POSITION;
        }

    }
}
