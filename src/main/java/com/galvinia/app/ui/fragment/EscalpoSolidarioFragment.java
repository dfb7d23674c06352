/*
 * Lists DTO names and opens the selected entry's image address in a browser. The list travels
 * through the argument Bundle from newInstance to onCreate, and getItems and onItemSelected read
 * mEscalpoSolidarioList in the same order, so a position picks the DTO whose name was shown there.
 */
package com.galvinia.app.ui.fragment;

import android.os.Bundle;

import com.galvinia.app.http.dtos.EscalpoSolidarioDTO;
import com.galvinia.app.utils.MediaIntents;

import java.util.ArrayList;
import java.util.List;

public class EscalpoSolidarioFragment extends SimpleTextListFragment {
  private static final String TAG = EscalpoSolidarioFragment.class.getSimpleName();

  public static final String EXTRA_ESCALPO_SOLIDARIO_LIST = "ESCALPO_SOLIDARIO_LIST";

  private ArrayList<EscalpoSolidarioDTO> mEscalpoSolidarioList;

  public static EscalpoSolidarioFragment newInstance(List<EscalpoSolidarioDTO> escalpoSolidarioList) {
    EscalpoSolidarioFragment fragment = new EscalpoSolidarioFragment();

    Bundle args = new Bundle();
    // Copied into an ArrayList because the Bundle call accepts only that type.
    args.putParcelableArrayList(EXTRA_ESCALPO_SOLIDARIO_LIST, new ArrayList<>(escalpoSolidarioList));
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * A public no-argument constructor is what the framework uses to recreate the fragment from its
   * arguments.
   */
  public EscalpoSolidarioFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Fails early when the fragment was built without newInstance, instead of failing later on a
    // null list.
    if (getArguments() == null)
      throw new IllegalStateException("Can't start " + TAG + " with invalid arguments");

    mEscalpoSolidarioList = getArguments().getParcelableArrayList(EXTRA_ESCALPO_SOLIDARIO_LIST);
  }

  @Override
  protected List<String> getItems() {
    List<String> result = new ArrayList<>();

    for (EscalpoSolidarioDTO dto : mEscalpoSolidarioList) {
      result.add(dto.getName());
    }

    return result;
  }

  @Override
  public void onItemSelected(Integer position) {
    EscalpoSolidarioDTO dto = mEscalpoSolidarioList.get(position);

    startActivity(MediaIntents.newOpenWebBrowserIntent(dto.getImage()));
  }
}
