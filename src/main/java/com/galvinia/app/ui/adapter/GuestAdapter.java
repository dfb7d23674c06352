/*
 * Shows a list of guests in a RecyclerView and keeps track of one highlighted row. Each row shows
 * a name, the Twitter text and an image loaded through Glide. setItems replaces the backing list
 * and redraws every row, and a click on a row passes its GuestDTO to the registered listener.
 * setSelectedPosition moves the highlight by rebinding the old row and the new one, and
 * onBindViewHolder picks the name color from mSelectedPosition. A click does not change the
 * highlight by itself; the caller must call setSelectedPosition.
 */
package com.galvinia.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvinia.app.R;
import com.galvinia.app.http.dtos.GuestDTO;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;
import com.galvinia.app.ui.widget.glide.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class GuestAdapter extends RecyclerView.Adapter<GuestAdapter.GuestViewHolder> {

    @SuppressWarnings("unused")
    private static final String TAG = GuestAdapter.class.getSimpleName();

    /**
     * NO_POSITION means that no row is highlighted.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    private final List<GuestDTO> mItems;
    private OnItemSelectedListener<GuestDTO> mListener;

    public GuestAdapter() {
        mItems = new ArrayList<>();
        // A no-op default lets the click handler call mListener without a null check before any
        // listener is set.
        mListener = guestDTO -> {
            // Do nothing
        };
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<GuestDTO> listener) {
        mListener = listener;
    }

    public void setItems(List<GuestDTO> items) {
        // The given items are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter until setItems is called again.
        mItems.clear();
        mItems.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public GuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GuestViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_podcast_guest, parent, false));
    }

    @Override
    public void onBindViewHolder(GuestViewHolder holder, int position) {
        final GuestDTO item = mItems.get(position);
        // The selected row's name uses the nerdcast color and every other row uses
        // textColorPrimary. For example, with mSelectedPosition 2, only the row bound at position
        // 2 gets the nerdcast color.
        holder.mGuestName.setTextColor(ContextCompat.getColor(holder.mGuestImage.getContext(),
                position == mSelectedPosition ? R.color.nerdcast : R.color.textColorPrimary));

        holder.mGuestName.setText(item.getName());
        holder.mGuestTwitter.setText(item.getTwitter());

        Glide.with(holder.mGuestImage.getContext())
                .load(item.getImage())
                .placeholder(R.drawable.guest_placeholder)
                .transform(new CropCircleTransformation())
                .into(holder.mGuestImage);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setSelectedPosition(int position) {
        // The row selected before is rebound too, so it loses the highlight.
        if (mSelectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(mSelectedPosition);
        }
        mSelectedPosition = position;
        notifyItemChanged(position);
    }

    public class GuestViewHolder extends RecyclerView.ViewHolder {
        ImageView mGuestImage;
        TextView mGuestName;
        TextView mGuestTwitter;

        public GuestViewHolder(View itemView) {
            super(itemView);
            mGuestImage = itemView.findViewById(R.id.guest_image);
            mGuestName = itemView.findViewById(R.id.guest_name);
            mGuestTwitter = itemView.findViewById(R.id.guest_twitter);

            itemView.setOnClickListener(view -> {
                // getAdapterPosition returns NO_POSITION while the row is being removed or a
                // layout is pending, so such clicks are ignored instead of reading the list at -1.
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
