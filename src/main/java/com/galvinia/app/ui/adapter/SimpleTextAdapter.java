/*
 * Shows a list of strings, one per row, and reports taps as positions through a replaceable
 * listener. setItems copies the given list into its own and redraws all rows.
 */
package com.galvinia.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.R;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of text per row. Clicks are reported as the tapped position.
 */
public class SimpleTextAdapter extends RecyclerView.Adapter<SimpleTextAdapter.TextViewHolder> {

    private final List<String> mItems;
    /**
     * Starts as a no-op listener, so taps made before setOnItemSelectedListener need no null
     * check.
     */
    private OnItemSelectedListener<Integer> mListener;

    public SimpleTextAdapter() {
        mItems = new ArrayList<>();
        mListener = position -> {
        };
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<Integer> listener) {
        mListener = listener;
    }

    /**
     * The items are copied, so later changes to the caller's list are not seen until setItems is
     * called again.
     */
    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simple_text, parent, false));
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.mText.setText(mItems.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id follows the slot, not the string in it.
        return position;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView mText;

        public TextViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.simple_text);

            itemView.setOnClickListener(v -> {
                // A tap during a removal, or before layout, has no position and is ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onItemSelected(getAdapterPosition());
                }
            });
        }
    }
}
