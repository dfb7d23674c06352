/*
 * Shows a list of guests for the user to pick one from, then returns the pick to the activity that
 * started it. The caller must supply a non-empty guest list and may supply the current pick, which
 * is highlighted by matching names. Tapping a row sets RESULT_OK with the chosen guest and
 * finishes. Pressing Up finishes without setting a result.
 */
package com.galvinia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.R;
import com.galvinia.app.http.dtos.GuestDTO;
import com.galvinia.app.ui.adapter.GuestAdapter;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;
import com.galvinia.app.ui.widget.recyclerview.itemdecoration.RecyclerViewSimpleDivider;
import com.galvinia.app.utils.AnalyticsHelper;

import java.util.ArrayList;

public class GuestSelectionActivity extends AppCompatActivity
        implements OnItemSelectedListener<GuestDTO> {

    /**
     * Required extra: a non-empty parcelable ArrayList of guests; onCreate throws if it is absent
     * or empty.
     */
    public static final String EXTRA_GUEST_LIST = "extra_guest_list";
    /**
     * Optional extra holding the guest to highlight when the list opens.
     */
    public static final String EXTRA_GUEST_SELECTED = "extra_guest_selected";
    /**
     * Key under which onItemSelected returns the chosen guest in the result intent.
     */
    public static final String EXTRA_GUEST_SELECTED_RESULT = "extra_guest_selected_result";
    private static final String TAG = GuestSelectionActivity.class.getSimpleName();
    private static final String SCREEN_NAME = "NerdCast - Filtros por Convidado";
    Toolbar mToolbar;
    RecyclerView mRecyclerView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_selection);
        mToolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recycler_view);

        setSupportActionBar(mToolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Definindo o RecyclerView
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(
                new RecyclerViewSimpleDivider(this, R.drawable.divider_riffle_green_padding_left));

        GuestAdapter adapter = new GuestAdapter();
        adapter.setOnItemSelectedListener(this);
        mRecyclerView.setAdapter(adapter);


        // Pegando os extras que vem pela intent (deve conter a lista de Guest e o Guest Selecionado)
        Bundle bundle = getIntent().getExtras();
        // Failing fast here replaces an empty, useless screen with a clear error for the caller
        // that built the intent.
        if (bundle == null) {
            throw new IllegalStateException("Can't start " + TAG + " with null extras");
        }

        ArrayList<GuestDTO> guestArrayList = bundle.getParcelableArrayList(EXTRA_GUEST_LIST);
        if (guestArrayList == null || guestArrayList.isEmpty()) {
            throw new IllegalStateException(
                    "Can't start " + TAG + " with a non valid guest list");
        }

        GuestDTO selectedGuest = bundle.getParcelable(EXTRA_GUEST_SELECTED);
        // Items are set before the selected position so the position refers to rows that already
        // exist.
        adapter.setItems(guestArrayList);

        if(selectedGuest != null) {
            int position = -1;
            // Matching is by name, not by reference. The loop does not break, so with names [A, B,
            // A] and A selected, position ends at 2, the last match.
            for (int index = 0; index < guestArrayList.size(); index++) {
                if (guestArrayList.get(index).getName().equals(selectedGuest.getName())) {
                    position = index;
                }
            }
            // position stays -1 when no name matches, and then nothing is highlighted.
            if(position >= 0) {
                adapter.setSelectedPosition(position);
            }
        }

        AnalyticsHelper.sendScreenView(this,  SCREEN_NAME);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up behaves like Back, so no result is set and the caller receives RESULT_CANCELED.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Invoked by GuestAdapter when a row is tapped; this ends the activity with RESULT_OK.
     */
    @Override public void onItemSelected(GuestDTO item) {
        // Se o usuário selecionou, voltamos informando qual o guest selecionado
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_GUEST_SELECTED_RESULT, item);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
