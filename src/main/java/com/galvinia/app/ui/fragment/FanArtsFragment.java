/*
 * Lists fan art titles and opens a browser for the chosen one. newInstance stores the list in the
 * arguments, onCreate restores it into mFanArts, and getItems and onItemSelected use the same
 * order, so a position selects the DTO whose title was shown.
 */
package com.galvinia.app.ui.fragment;

import android.os.Bundle;
import android.webkit.URLUtil;

import com.galvinia.app.http.dtos.FanArtDTO;
import com.galvinia.app.utils.MediaIntents;

import java.util.ArrayList;
import java.util.List;

public class FanArtsFragment extends SimpleTextListFragment {
  private static final String TAG = FanArtsFragment.class.getSimpleName();
  public static final String EXTRA_FAN_ARTS_LIST = "FAN_ARTS_LIST";

  private ArrayList<FanArtDTO> mFanArts;

  /**
   * The list is copied into an ArrayList for the Bundle.
   */
  public static FanArtsFragment newInstance(List<FanArtDTO> fanArts) {
    FanArtsFragment fragment = new FanArtsFragment();

    Bundle args = new Bundle();
    args.putParcelableArrayList(EXTRA_FAN_ARTS_LIST, new ArrayList<>(fanArts));
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments mFanArts would stay null and getItems would fail, so creation stops here
    // instead.
    if (getArguments() == null)
      throw new IllegalStateException("Can't start " + TAG + " with invalid arguments");

    mFanArts = getArguments().getParcelableArrayList(EXTRA_FAN_ARTS_LIST);
  }

  @Override
  protected List<String> getItems() {
    List<String> result = new ArrayList<>();

    for (FanArtDTO dto : mFanArts) {
      result.add(dto.getTitle());
    }

    return result;
  }

  @Override
  public void onItemSelected(Integer position) {
    FanArtDTO dto = mFanArts.get(position);

    // The image address wins over the link; when neither passes URLUtil.isValidUrl, the tap does
    // nothing.
    if (URLUtil.isValidUrl(dto.getImage())) {
      startActivity(MediaIntents.newOpenWebBrowserIntent(dto.getImage()));
    } else if (URLUtil.isValidUrl(dto.getLink())) {
      startActivity(MediaIntents.newOpenWebBrowserIntent(dto.getLink()));
    }
  }
}
