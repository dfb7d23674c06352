/*
 * Robolectric UI tests for the video section that the navigation drawer opens. They cover one tab
 * per video product with paging on scroll, opening a playlist, searching, and the detail screen
 * with its web page and share action. Each test starts with openVideos, then waits with waitUntil
 * for asynchronously filled lists before clicking rows. The static helpers shared with
 * NewsSectionTest (pageList, items, nextStarted, searchView) read the pager lists, adapter items
 * and the intents that clicks start.
 */
package com.galvinia.app.ui;

import static com.galvinia.app.ui.NewsSectionTest.items;
import static com.galvinia.app.ui.NewsSectionTest.nextStarted;
import static com.galvinia.app.ui.NewsSectionTest.pageList;
import static com.galvinia.app.ui.NewsSectionTest.searchView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.AppTestCase;
import com.galvinia.app.R;
import com.galvinia.app.http.dtos.VideoDTO;
import com.galvinia.app.http.dtos.VideoProduct;
import com.galvinia.app.ui.activity.MainActivity;
import com.galvinia.app.ui.activity.SearchVideoActivity;
import com.galvinia.app.ui.activity.VideoDetailActivity;
import com.galvinia.app.ui.adapter.viewholder.VideoItem;
import com.galvinia.app.ui.fragment.VideoPlaylistFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoSectionTest extends AppTestCase {

    @Test
    public void oneColouredTabPerProductListingItsVideos() {
        MainActivity activity = openVideos();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // One tab for each VideoProduct constant, so adding a constant changes the expected count.
        assertEquals(VideoProduct.values().length, tabs.getTabCount());
        Spanned title = (Spanned) tabs.getTabAt(0).getText();
        // The first tab title must be a Spanned (a plain String fails the cast), and its first
        // ForegroundColorSpan must carry the nerdoffice colour.
        assertEquals(activity.getColor(R.color.nerdoffice), title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        // pageList finds the page by the enum ordinal, so this relies on the pages being in
        // VideoProduct declaration order.
        RecyclerView nerdologia = pageList(activity, VideoProduct.NERDOLOGIA.ordinal());
        // The list loads asynchronously, so the test polls until three videos are there; each of
        // them must belong to the page's product.
        waitUntil(() -> videos(nerdologia).size() == 3);
        for (VideoDTO video : videos(nerdologia)) {
            assertEquals(VideoProduct.NERDOLOGIA, video.getProduct());
        }

        // more on scrolling to the end
        RecyclerView office = pageList(activity, VideoProduct.NERDOFFICE.ordinal());
        // The test waits for the first 10 videos and for laid-out rows, because scrolling an empty
        // layout cannot reach the end and load the next page.
        waitUntil(() -> videos(office).size() == 10 && office.getChildCount() > 0);
        // 100_000 pixels is far past the list height, so this reaches the end and the test then
        // waits for 2 more videos (10 to 12).
        office.scrollBy(0, 100_000);
        waitUntil(() -> videos(office).size() == 12);
    }

    @Test
    public void aPlaylistOpensWithItsVideos() {
        MainActivity activity = openVideos();
        ViewGroup playlists = activity.findViewById(R.id.playlists_container);
        // Two playlist rows are expected, and the test taps the second one.
        waitUntil(() -> playlists.getChildCount() == 2);
        playlists.getChildAt(1).performClick();

        // The fragment swap may finish after the click returns, so the test waits for it.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof VideoPlaylistFragment);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView().findViewById(R.id.recycler_view);
        assertEquals(3, videos(list).size());
        assertEquals("Nerdologia 140: dinossauros", videos(list).get(0).getTitle());
        // Opening a playlist also sets the toolbar title to the playlist's name.
        assertEquals("Nerdologia: ciência", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void searchListsMatchesSaysWhenNoneAndOpensOne() {
        MainActivity activity = openVideos();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search item only exists once the toolbar menu is inflated, hence the wait.
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();

        // Expanding search starts SearchVideoActivity. Robolectric does not run that start, so the
        // test builds the activity from the captured intent.
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class, nextStarted()).setup().get();
        // true submits the query right away.
        searchView(search).setQuery("kart", true);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        waitUntil(() -> videos(results).size() == 1 && results.getChildCount() > 0);
        results.getChildAt(0).performClick();
        // Tapping a result starts the detail screen with that video, whose id here is 3010.
        assertEquals(3010, openedVideo().getId());

        searchView(search).setQuery("zzz", true);
        // A query with no matches makes the empty view visible rather than leaving a blank list.
        waitUntil(() -> search.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aVideoOpensOnItsPageAndSharesItsLink() {
        MainActivity activity = openVideos();
        RecyclerView office = pageList(activity, 0);
        waitUntil(() -> office.getChildCount() > 0);
        office.getChildAt(0).performClick();
        // The intent that the tap started is reused to build the detail activity, so the activity
        // reads the same EXTRA_VIDEO_DTO extra.
        Intent open = nextStarted();
        VideoDTO video = open.getParcelableExtra(VideoDetailActivity.EXTRA_VIDEO_DTO);

        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        // The detail web view loads exactly the video's URL.
        assertEquals(video.getUrl(), shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(video.getUrl().endsWith("/videocast/nerdoffice-s05e12/"));

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // The started intent wraps the share intent under EXTRA_INTENT, as a chooser does.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text may have a prefix, but it must end with the video URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(video.getUrl()));
    }

    /**
     * Launches MainActivity and picks the videos drawer entry. idle runs queued main-looper work,
     * so the video fragment exists when this returns.
     */
    private static MainActivity openVideos() {
        MainActivity activity = launch().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_action_videocast, 0);
        idle();
        return activity;
    }

    /**
     * Takes the next started intent, checks that it targets VideoDetailActivity and returns the
     * video it carries.
     */
    private static VideoDTO openedVideo() {
        Intent intent = nextStarted();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra(VideoDetailActivity.EXTRA_VIDEO_DTO);
    }

    /**
     * Adapter items can include rows that are not videos. Only the VideoItem rows are kept, in
     * adapter order.
     */
    private static List<VideoDTO> videos(RecyclerView list) {
        List<VideoDTO> videos = new ArrayList<>();
        for (Object item : items(list)) {
            if (item instanceof VideoItem) videos.add(((VideoItem) item).video);
        }
        return videos;
    }
}
