package com.galvinia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.R;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.ui.widget.ReadingPopup;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.Utils;

/**
 * Shows a news item's page. The reading options change its text zoom and switch it between a
 * dark and a light theme; the theme is kept as the news night mode.
 */
public class NewsDetailActivity extends AppCompatActivity implements ReadingPopup.OnReadingOptionsChangedListener {

    public static final String EXTRA_NEWS_DTO = "extra_news_dto";
    private static final String SCREEN_NAME = "NerdNews - Detalhe";

    Toolbar mToolbar;
    WebView mWebView;
    ProgressBar mProgressBar;

    private NewsDTO mNews;
    private ReadingPopup mReadingPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        mToolbar = findViewById(R.id.toolbar);
        mWebView = findViewById(R.id.web_view);
        mProgressBar = findViewById(R.id.progress_bar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A push opens this screen with a NewsDTO that holds only the url.
        mNews = getIntent().getParcelableExtra(EXTRA_NEWS_DTO);
        Utils.setActivityTitle(this, mNews.getCategory() == null ? "" : mNews.getCategory().getName());

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                applyReadingTheme();
            }
        });
        applyReadingTheme();
        mWebView.loadUrl(mNews.getUrl());

        AnalyticsHelper.sendScreenView(this, SCREEN_NAME);
    }

    private void applyReadingTheme() {
        boolean night = GalviNiaApplication.getAppPreferences().isNewsNightMode();
        int background = ContextCompat.getColor(this, night ? R.color.news_reading_dark_background : R.color.news_reading_light_background);
        int text = ContextCompat.getColor(this, night ? R.color.news_reading_dark_text : R.color.news_reading_light_text);

        mWebView.setBackgroundColor(background);
        mWebView.evaluateJavascript(String.format("document.body.style.backgroundColor='#%06X';document.body.style.color='#%06X';",
                background & 0xFFFFFF, text & 0xFFFFFF), null);
    }

    @Override
    public void onTextZoomChanged(int value) {
        mWebView.getSettings().setTextZoom(value);
    }

    @Override
    public void onThemeChanged(ReadingPopup.READING_THEME theme) {
        GalviNiaApplication.getAppPreferences().setNewsNightMode(theme == ReadingPopup.READING_THEME.DARK);
        applyReadingTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_reading) {
            // One popup for the screen, so the zoom it shows stays the one applied.
            if (mReadingPopup == null) {
                mReadingPopup = new ReadingPopup(this, this);
            }
            mReadingPopup.showAsDropDown(mToolbar, 0, 0, Gravity.END);
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            String text = mNews.getTitle() == null ? mNews.getUrl() : Utils.fromHtml(mNews.getTitle()) + " " + mNews.getUrl();
            AnalyticsHelper.sendEvent("NerdNews", "Shared", mNews.getUrl());
            startActivity(Intent.createChooser(AppIntents.createShareIntent(this, text), "Compartilhar"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
