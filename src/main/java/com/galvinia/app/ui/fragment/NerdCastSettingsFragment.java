/*
 * Shows the NerdCast settings defined in the nerdcast_preference resource and keeps
 * list-preference summaries in step with their stored values. It listens to its shared preferences
 * only between onResume and onPause; while resumed, each change to a list preference replaces that
 * preference's summary with the label of the chosen entry.
 */
package com.galvinia.app.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.galvinia.app.R;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.Utils;

public class NerdCastSettingsFragment extends PreferenceFragmentCompat
  implements SharedPreferences.OnSharedPreferenceChangeListener {

  private static final String TAG = NerdCastSettingsFragment.class.getSimpleName();
  private static final String SCREEN_NAME = "Configurações - NerdCast";

  SharedPreferences sharedPreferences;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Applied before super.onCreate so the preference views are built with the app theme.
    getContext().getTheme().applyStyle(R.style.AppTheme, true);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.nerdcast_preference);
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setDivider(null);
    AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getListView().setNestedScrollingEnabled(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    Utils.setActivityTitle(getActivity(), getString(R.string.pref_nerdcast));
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // The key may belong to no preference on this screen, in which case pref is null and the
    // instanceof check skips it.
    Preference pref = findPreference(key);

    if (pref instanceof ListPreference) {
      ListPreference listPref = (ListPreference) pref;
      final int index = listPref.findIndexOfValue(sharedPreferences.getString(key, ""));
      // A stored value that matches no entry gives -1, and the summary is then left as it was.
      if (index >= 0) {
        pref.setSummary(listPref.getEntries()[index]);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Paired with the registration in onResume, so changes made while the screen is paused don't
    // update summaries.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

}
