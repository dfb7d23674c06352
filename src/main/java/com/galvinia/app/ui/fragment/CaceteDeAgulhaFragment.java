/*
 * Shows a list of DTO names and opens the chosen entry's image address in a browser. newInstance
 * copies the list into the argument Bundle, onCreate reads it back into mCaceteDeAgulhaList, and
 * getItems and onItemSelected both index that same list, so a position maps to the DTO whose name
 * sits at that index.
 */
package com.galvinia.app.ui.fragment;

import android.os.Bundle;

import com.galvinia.app.http.dtos.CaceteDeAgulhaDTO;
import com.galvinia.app.utils.MediaIntents;

import java.util.ArrayList;
import java.util.List;

public class CaceteDeAgulhaFragment extends SimpleTextListFragment {
  private static final String TAG = CaceteDeAgulhaFragment.class.getSimpleName();

  public static final String EXTRA_CACETE_DE_AGULHA_LIST = "CACETE_DE_AGULHA_LIST";

  private ArrayList<CaceteDeAgulhaDTO> mCaceteDeAgulhaList;

  public static CaceteDeAgulhaFragment newInstance(List<CaceteDeAgulhaDTO> caceteDeAgulhaList) {
    CaceteDeAgulhaFragment fragment = new CaceteDeAgulhaFragment();

    Bundle args = new Bundle();
    // A new ArrayList is built because putParcelableArrayList takes an ArrayList, whatever List
    // type the caller passed.
    args.putParcelableArrayList(EXTRA_CACETE_DE_AGULHA_LIST, new ArrayList<>(caceteDeAgulhaList));
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * The empty public constructor lets the framework recreate the fragment; the list then comes
   * back from the saved arguments.
   */
  public CaceteDeAgulhaFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Arguments exist only when newInstance was used.
    if (getArguments() == null)
      throw new IllegalStateException("Can't start " + TAG + " with invalid arguments");

    mCaceteDeAgulhaList = getArguments().getParcelableArrayList(EXTRA_CACETE_DE_AGULHA_LIST);
  }

  @Override
  protected List<String> getItems() {
    List<String> result = new ArrayList<>();

    for (CaceteDeAgulhaDTO dto : mCaceteDeAgulhaList) {
      result.add(dto.getName());
    }

    return result;
  }

  @Override
  public void onItemSelected(Integer position) {
    CaceteDeAgulhaDTO dto = mCaceteDeAgulhaList.get(position);

    startActivity(MediaIntents.newOpenWebBrowserIntent(dto.getImage()));
  }
}
