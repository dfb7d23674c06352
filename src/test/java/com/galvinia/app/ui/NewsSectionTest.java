/*
 * Robolectric tests of the news section. Each test launches MainActivity through the base class,
 * waits for the content server's news to reach the screen, then drives the views: highlight
 * slides, format tabs, category filters, search and the reading screen. It then checks what they
 * show or which intent they start. Robolectric only records started activities, so nextStarted
 * pops the next recorded intent and the tests build the target activity from it by hand. The
 * static helpers find views by pager tag or by text, and read items straight from the FastAdapter;
 * items is also imported by the podcast section test.
 */
package com.galvinia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galvinia.app.AppTestCase;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.R;
import com.galvinia.app.TestGalviNiaApplication;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.http.dtos.NewsFormat;
import com.galvinia.app.ui.activity.MainActivity;
import com.galvinia.app.ui.activity.NewsDetailActivity;
import com.galvinia.app.ui.activity.SearchNewsActivity;
import com.galvinia.app.ui.adapter.viewholder.NewsItem;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The expected counts come from the content server's data: 3 slides, 7 standard news, 2 specials,
 * 12 in "all" and 6 in the category, 2 of them in its subcategory.
 */
public class NewsSectionTest extends AppTestCase {

    @Test
    public void highlightsOpenTheTappedNews() {
        MainActivity activity = launch().get();
        // The slider's first child is taken as its ViewPager.
        ViewPager slides = (ViewPager) ((ViewGroup) activity.findViewById(R.id.slider)).getChildAt(0);
        // Both conditions are needed: the adapter can already report 3 slides before the pager has
        // created any slide views, and slide() only searches created children.
        waitUntil(() -> slides.getAdapter().getCount() == 3 && slides.getChildCount() > 0);

        // Passing false switches pages without a smooth scroll, so the second slide's view is
        // current at once and can be found by its title.
        slides.setCurrentItem(1, false);
        waitUntil(() -> slide(slides, "Crítica: a segunda temporada da série de mistério") != null);
        slide(slides, "Crítica: a segunda temporada da série de mistério").performClick();

        // openedNews also asserts that the tapped slide started NewsDetailActivity, not some other
        // screen.
        assertEquals(2011, openedNews().getId());
    }

    @Test
    public void formatTabsPageRefreshAndRetry() {
        MainActivity activity = launch().get();
        // Tab position 1 holds the standard format, so every item read from it must carry
        // NewsFormat.NEWS.
        RecyclerView standard = pageList(activity, 1);
        waitUntil(() -> news(standard).size() == 7);
        for (NewsDTO item : news(standard)) {
            assertEquals(NewsFormat.NEWS, item.getFormat());
        }
        RecyclerView specials = pageList(activity, 3);
        waitUntil(() -> news(specials).size() == 2);

        // "all" has 12: ten on the first page, the rest once the list is scrolled to its end
        RecyclerView all = pageList(activity, 0);
        // Rows must be laid out before scrollBy can move the list, hence the child count check.
        waitUntil(() -> news(all).size() == 10 && all.getChildCount() > 0);
        // A 100000 px scroll runs far past the last row, which makes the list ask for its next
        // page: 10 plus 2 gives the 12 expected.
        all.scrollBy(0, 100_000);
        waitUntil(() -> news(all).size() == 12);

        SwipeRefreshLayout swipe = ((View) all.getParent()).findViewById(R.id.swipe_layout);
        // The refresh listener is read from SwipeRefreshLayout's private field so the test can
        // start a refresh without a pull gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        refresh.onRefresh();
        // A refresh drops the second page and shows the first page again, so the count falls from
        // 12 back to 10.
        waitUntil(() -> news(all).size() == 10);

        View page = (View) swipe.getParent();
        // Status 500 makes the server fail. The finally block resets it to 0 even when the wait
        // times out, so the retry below and later tests get answers.
        TestGalviNiaApplication.CONTENT_SERVER.setFailureStatus(500);
        try {
            refresh.onRefresh();
            waitUntil(() -> page.findViewById(R.id.retry_view).getVisibility() == View.VISIBLE);
        } finally {
            TestGalviNiaApplication.CONTENT_SERVER.setFailureStatus(0);
        }
        // The server works again at this point, so the retry reloads the first page and puts the
        // list back in place of the retry view.
        page.findViewById(R.id.retry_button).performClick();
        waitUntil(() -> news(all).size() == 10 && all.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCategoryAndItsSubcategoriesFilterTheNews() {
        MainActivity activity = launch().get();
        // Category buttons come from the server, so the test waits until the one it taps has been
        // added.
        waitUntil(() -> filter(activity, "Cinema") != null);
        RecyclerView all = pageList(activity, 0);
        waitUntil(() -> news(all).size() == 10);
        // the category opens while the server still holds back the first page of a refresh
        synchronized (TestGalviNiaApplication.CONTENT_SERVER) {
            SwipeRefreshLayout swipe = ((View) all.getParent()).findViewById(R.id.swipe_layout);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            filter(activity, "Cinema").performClick();
            // idle runs while the lock is still held, so the category screen replaces the list
            // before the withheld refresh page can be answered.
            idle();
        }

        // the category's own screen: its news, and its subcategories as radios
        waitUntil(() -> filter(activity, "Filmes") instanceof RadioButton && news(pageList(activity, 0)).size() == 6);
        assertTrue(((RadioButton) filter(activity, "Todos")).isChecked());

        ((RadioButton) filter(activity, "Filmes")).setChecked(true);
        // Checking a subcategory narrows the list to its 2 news, and each of them must name that
        // subcategory.
        waitUntil(() -> news(pageList(activity, 0)).size() == 2);
        for (NewsDTO item : news(pageList(activity, 0))) {
            assertEquals("Filmes", item.getCategory().getName());
        }

        // back on the news, the list left while loading loads its first page again
        activity.onBackPressed();
        waitUntil(() -> news(pageList(activity, 0)).size() == 10);
    }

    @Test
    public void searchListsMatchesSaysWhenNoneAndOpensOne() {
        MainActivity activity = launch().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        // Expanding the search action starts SearchNewsActivity. Robolectric only records that
        // start, so the next line builds the activity from the recorded intent.
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();

        SearchNewsActivity search = Robolectric.buildActivity(SearchNewsActivity.class, nextStarted()).setup().get();
        SearchView searchView = searchView(search);
        // The second argument submits the query, as pressing the search key does.
        searchView.setQuery("crítica", true);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        waitUntil(() -> results.getAdapter().getItemCount() == 3 && results.getChildCount() > 0);
        results.getChildAt(0).performClick();
        // The first of the 3 matches is news 2011, and its row passes the whole NewsDTO as a
        // parcelable extra.
        assertEquals(2011, ((NewsDTO) nextStarted().getParcelableExtra(NewsDetailActivity.EXTRA_NEWS_DTO)).getId());

        searchView.setQuery("zzz", true);
        waitUntil(() -> search.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // With no match, the empty view is shown and the results list is set to GONE rather than
        // left empty.
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void readingAnItemZoomsItsTextSwitchesItsThemeAndSharesIt() {
        MainActivity activity = launch().get();
        RecyclerView all = pageList(activity, 0);
        waitUntil(() -> all.getChildCount() > 0);
        all.getChildAt(0).performClick();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, nextStarted()).setup().get();
        WebView web = detail.findViewById(R.id.web_view);
        // The expected page address is the server's base URL with its API path swapped for the
        // path of news 2012, the first row of "all".
        String url = TestGalviNiaApplication.CONTENT_SERVER.baseUrl().replace("/wp-json/app/v1/", "/nerdnews/noticia-2012/");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        shadowOf(detail).clickMenuItem(R.id.action_reading);
        // The reading menu shows a PopupWindow, and Robolectric keeps the latest one on the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View zoomIn = popup.getContentView().findViewById(R.id.increase_text_zoom);
        View zoomOut = popup.getContentView().findViewById(R.id.decrease_text_zoom);
        // Both loops click more often than the range needs, so the asserted 200 and 20 check that
        // the text zoom stops at its upper and lower bounds.
        for (int i = 0; i < 12; i++) zoomIn.performClick();
        assertEquals(200, web.getSettings().getTextZoom());
        for (int i = 0; i < 20; i++) zoomOut.performClick();
        assertEquals(20, web.getSettings().getTextZoom());
        // The popup's label shows the current zoom as a percentage.
        assertEquals("20%", ((TextView) popup.getContentView().findViewById(R.id.font_zoom_text)).getText().toString());

        ((RadioButton) popup.getContentView().findViewById(R.id.brightness_dark)).setChecked(true);
        // The dark theme is saved as a preference, which is why a second detail screen opened
        // afterwards starts dark.
        assertTrue(GalviNiaApplication.getAppPreferences().isNewsNightMode());
        // the next item opens in the dark theme too
        NewsDetailActivity next = Robolectric.buildActivity(NewsDetailActivity.class, detail.getIntent()).setup().get();
        assertEquals(detail.getColor(R.color.news_reading_dark_background), shadowOf((WebView) next.findViewById(R.id.web_view)).getBackgroundColor());
        ((RadioButton) popup.getContentView().findViewById(R.id.brightness_light)).setChecked(true);
        assertFalse(GalviNiaApplication.getAppPreferences().isNewsNightMode());
        // Switching back to light also repaints the WebView that is already open, without
        // reopening it.
        assertEquals(detail.getColor(R.color.news_reading_light_background), shadowOf(web).getBackgroundColor());

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser, and the shared intent is carried in EXTRA_INTENT. Its text
        // ends with the page address checked above.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
    }

    /**
     * Each call consumes one recorded intent and returns null once none is left, so two calls read
     * two different starts.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Pops the next started intent, asserts that it targets NewsDetailActivity and returns the
     * NewsDTO it carries.
     */
    static NewsDTO openedNews() {
        Intent intent = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra(NewsDetailActivity.EXTRA_NEWS_DTO);
    }

    /**
     * The search item is added to the toolbar menu after the activity starts, so the test waits
     * for it before reading its action view.
     */
    static SearchView searchView(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /** The list of the pager's page at that position, in the section shown. */
    static RecyclerView pageList(FragmentActivity activity, int position) {
        // The section shown in fragment_content holds the pager whose pages are looked up below.
        Fragment section = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        ViewPager pager = section.getView().findViewById(R.id.pager);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", e.g.
        // "android:switcher:42:0" for position 0 of a pager with id 42. The page is added after
        // layout, hence the wait.
        waitUntil(() -> section.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position) != null);
        return section.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position)
                .getView().findViewById(R.id.recycler_view);
    }

    /**
     * Returns every adapter item in order, headers and other non-news rows included, whether or
     * not its row is laid out.
     */
    static List<Object> items(RecyclerView list) {
        FastAdapter<?> adapter = (FastAdapter<?>) list.getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /**
     * Keeps only NewsItem entries, so counts and format checks ignore any other row types.
     */
    private static List<NewsDTO> news(RecyclerView list) {
        List<NewsDTO> news = new ArrayList<>();
        for (Object item : items(list)) {
            if (item instanceof NewsItem) news.add(((NewsItem) item).news);
        }
        return news;
    }

    /**
     * Only slides the pager has already created are searched; it returns null when no slide has
     * that title, which waitUntil relies on.
     */
    private static View slide(ViewPager slides, String title) {
        for (int i = 0; i < slides.getChildCount(); i++) {
            View slide = slides.getChildAt(i);
            if (title.equals(((TextView) slide.findViewById(R.id.slider_title)).getText().toString())) return slide;
        }
        return null;
    }

    /**
     * RadioButton extends Button, so one helper finds both the section's category buttons and a
     * category screen's subcategory radios. It returns null when no filter has that text.
     */
    private static Button filter(FragmentActivity activity, String name) {
        View section = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        RadioGroup filters = section.findViewById(R.id.filters);
        for (int i = 0; i < filters.getChildCount(); i++) {
            Button button = (Button) filters.getChildAt(i);
            if (name.equals(button.getText().toString())) return button;
        }
        return null;
    }
}
