/*
 * Store screen built on the web view fragment: it forces the base app theme before inflating,
 * hides the toolbar, reports a screen view and sets the activity title from getTitle on resume.
 */
package com.galvinia.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinia.app.R;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.Utils;

public class NerdStoreFragment extends WebViewFragment {

    private static final String TAG = NerdStoreFragment.class.getSimpleName();

    private static final String SCREEN_NAME = "NerdStore - Webview";

    @Override
    public String getTitle() {
        return getContext().getString(R.string.label_nerd_store);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The shared activity theme may still carry the news style applied by the news fragments,
        // so the base style is forced back before super inflates the view.
        getContext().getTheme().applyStyle(R.style.AppTheme, true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated; the screen shows the activity title set in onResume
        // instead.
        mToolbar.setVisibility(View.GONE);
        AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setActivityTitle(getActivity(), getTitle());
    }

    @Override
    public String getUrl() {
        return "https://www.shop.example/";
    }
}
