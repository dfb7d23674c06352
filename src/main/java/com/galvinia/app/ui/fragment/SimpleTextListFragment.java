/*
 * Abstract base that shows a list of strings from its subclass in a vertical RecyclerView through
 * SimpleTextAdapter. Subclasses supply the strings through getItems and may override
 * onItemSelected, which does nothing here.
 */
package com.galvinia.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.R;
import com.galvinia.app.ui.adapter.SimpleTextAdapter;

import java.util.List;

public abstract class SimpleTextListFragment extends Fragment implements OnItemSelectedListener<Integer> {
    private static final String TAG = SimpleTextListFragment.class.getSimpleName();

    RecyclerView mRecyclerView;

    private SimpleTextAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The style is applied before inflating, so the layout resolves its attributes against it.
        getContext().getTheme().applyStyle(R.style.AppTheme_NerdCast, true);

        View view = inflater.inflate(R.layout.fragment_simple_text_list, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setClipChildren(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter outlives view recreation and is created once. setHasStableIds must be called
        // before the adapter is attached to a RecyclerView, or it throws.
        if (mAdapter == null) {
            mAdapter = new SimpleTextAdapter();
            mAdapter.setHasStableIds(true);
        }

        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, list updates appear at once without change animations.
        mRecyclerView.setItemAnimator(null);

        mAdapter.setOnItemSelectedListener(this);

        // The items are requested again each time a view is created, so the list reflects what
        // getItems returns at that moment.
        mAdapter.setItems(getItems());
    }

    @Override
    public void onItemSelected(Integer position) {

    }

    /**
     * Called from onViewCreated on every view creation; the returned strings become the rows, in
     * order.
     */
    protected abstract List<String> getItems();
}
