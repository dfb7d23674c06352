/*
 * Shows the general settings screen from an XML resource and opens PxFeedbacks forms for two of
 * its entries: "bug_report" gives the bug form and "send_suggest" gives the feature form. Every
 * other click falls through to the default preference handling. A shared-preference listener is
 * registered in onResume and removed in onPause. shareLink opens the system share chooser for a
 * URL.
 */
package com.galvinia.app.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import br.com.solnevel.pxfeedbacks.PxFeedbacks;
import br.com.solnevel.pxfeedbacks.infrastructure.enums.FormType;

import com.galvinia.app.R;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.Utils;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    private static final String SCREEN_NAME = "Configurações - Geral";


    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate because the preference fragment reads its
        // preference theme from the context during that call.
        getContext().getTheme().applyStyle(R.style.AppTheme, true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setDivider(null);

        AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView()
                .setNestedScrollingEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        Utils.setActivityTitle(getActivity(), getString(R.string.label_settings));
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // A preference without a key returns null, so the null test must come first. Returning
        // true marks the click as handled, which skips the default behaviour defined for that
        // preference.
        if(preference.getKey() != null && preference.getKey().equals("bug_report")) {
            new PxFeedbacks.Builder(requireContext())
                    .setFormType(FormType.BUGS)
                    .setHashIdApp("YOUR_PXFEEDBACKS_APP_HASH")
                    .build()
                    .show();
            return true;
        } else if(preference.getKey() != null && preference.getKey().equals("send_suggest")) {
            new PxFeedbacks.Builder(requireContext())
                    .setFormType(FormType.FEATURES)
                    .setHashIdApp("YOUR_PXFEEDBACKS_APP_HASH")
                    .build()
                    .show();
            return true;
        }
        // Keys other than the two feedback entries keep the framework's default click handling.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        findPreference(key);
    }

    public void shareLink(String url) {
        // Collapses each run of whitespace to one space, so "a\n\n b" becomes "a b". The result is
        // wrapped in a chooser titled "Compartilhar".
        url = url.replaceAll("\\s+", " ");
        startActivity(Intent.createChooser(AppIntents.createShareIntent(getActivity(), url), "Compartilhar"));
    }


    @Override
    public void onPause() {
        super.onPause();
        // Matches the register call in onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
