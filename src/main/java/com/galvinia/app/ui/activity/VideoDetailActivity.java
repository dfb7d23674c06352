/*
 * Loads a video's page into a WebView and lets the user share it. onCreate reads the VideoDTO from
 * the launching intent, sets the title from it and starts loading its url. The options menu later
 * reuses that same DTO to build the share text, so the menu handlers depend on onCreate having set
 * mVideo.
 */
package com.galvinia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galvinia.app.R;
import com.galvinia.app.http.dtos.VideoDTO;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.Utils;

/**
 * Shows a video's page from its url.
 */
public class VideoDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key for the VideoDTO. A launching intent must carry it, since onCreate reads
     * the title and url from it directly.
     */
    public static final String EXTRA_VIDEO_DTO = "extra_video_dto";
    /**
     * Screen name sent to analytics once per onCreate.
     */
    private static final String SCREEN_NAME = "VideoCast - Detalhe";

    WebView mWebView;
    ProgressBar mProgressBar;

    private VideoDTO mVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        mWebView = findViewById(R.id.web_view);
        mProgressBar = findViewById(R.id.progress_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A push opens this screen with a VideoDTO that holds only the url.
        mVideo = getIntent().getParcelableExtra(EXTRA_VIDEO_DTO);
        // A null title, as sent by a push, gives an empty activity title; otherwise the title's
        // HTML is rendered to text first.
        Utils.setActivityTitle(this, mVideo.getTitle() == null ? "" : Utils.fromHtml(mVideo.getTitle()));

        // JavaScript is switched on before loadUrl, so the first page already runs with it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Only page completion is handled: the spinner goes away when the first page finishes, and
        // nothing here shows it again for later navigations.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(mVideo.getUrl());

        AnalyticsHelper.sendScreenView(this, SCREEN_NAME);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this activity rather than navigating to a parent.
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            // With a title the share text is "title url"; without one it is the url alone.
            String text = mVideo.getTitle() == null ? mVideo.getUrl() : Utils.fromHtml(mVideo.getTitle()) + " " + mVideo.getUrl();
            AnalyticsHelper.sendEvent("VideoCast", "Shared", mVideo.getUrl());
            startActivity(Intent.createChooser(AppIntents.createShareIntent(this, text), "Compartilhar"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
