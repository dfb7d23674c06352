/*
 * Abstract base for fragments that show one web page: subclasses supply the title and url.
 * onViewCreated reads both after finding the toolbar and WebView in the inflated layout, so
 * getTitle and getUrl must be ready by then.
 */
package com.galvinia.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galvinia.app.R;

/**
 * Shows getUrl() in a WebView under a toolbar titled getTitle(). Links open in the same WebView.
 */
public abstract class WebViewFragment extends Fragment {

    protected Toolbar mToolbar;
    protected WebView mWebView;

    public abstract String getTitle();

    public abstract String getUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar = view.findViewById(R.id.webview_toolbar);
        mToolbar.setTitle(getTitle());
        mWebView = view.findViewById(R.id.webview);
        // JavaScript is enabled before loadUrl, so the page runs with it from the start.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getUrl());
    }
}
