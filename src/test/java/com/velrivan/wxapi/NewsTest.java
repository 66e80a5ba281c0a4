/*
 * Checks the news list, its article page and the embedded web pages against a local API server.
 * openNewsList pushes the list through activity.onItemClick and returns its RecyclerView. The list
 * loads a first page of 10 behind a loading dialog, grows to 12 when scrolled to the bottom, and
 * drops back to 10 on refresh. A stopped server gives a toast and the dummy view. A tapped item
 * opens its article, and page_type in a link decides whether the WebView loads it or a new screen
 * opens.
 */
package com.velrivan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import apistub.ApiServer;

import com.velrivan.Loopback;
import com.velrivan.R;
import com.velrivan.fragment.NewsDetailFragment;
import com.velrivan.fragment.NewsListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private ApiServer server;
    private WXEntryActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startServer("1.0");
        activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView openNewsList() {
        activity.onItemClick(R.drawable.hda_menuhome_icon_news);
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.findViewById(R.id.recycler_view);
    }

    private static int count(RecyclerView list) {
        // Returns 0 before the adapter is set, so waits can check before the first page arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void listPagesAtTheBottomAndRefreshes() {
        RecyclerView list = openNewsList();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The loading dialog is present while the first page loads and gone once its 10 items
        // arrive.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));
        Loopback.waitFor(() -> count(list) == 10);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));
        // Scrolling to the last of the 10 items and letting 2 s of looper time pass triggers the
        // next page, which brings the list to 12.
        list.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Loopback.waitFor(() -> count(list) == 12);

        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        ((NewsListFragment) activity.getCurrentFragment()).onRefresh();
        // Refreshing shows the spinner at once; once it stops, the list holds only a fresh first
        // page of 10 instead of 12.
        assertTrue(refresh.isRefreshing());
        Loopback.waitFor(() -> !refresh.isRefreshing());
        assertEquals(10, count(list));
    }

    @Test
    public void unreachableServerShowsToastAndTheDummyView() {
        // Stopping the server before opening the list makes the first load fail.
        server.stop();
        openNewsList();
        Loopback.waitForToast(activity.getString(R.string.no_network));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dummy_view).getVisibility());
    }

    @Test
    public void tappedItemOpensItsArticleAndBackReturns() {
        RecyclerView list = openNewsList();
        Loopback.waitFor(() -> count(list) == 10);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getCurrentFragment() instanceof NewsDetailFragment);
        WebView page = activity.findViewById(R.id.webview);
        // The item at position 2 opens url_news_detail formatted with 3.
        assertEquals(activity.getString(R.string.url_news_detail, 3), shadowOf(page).getLastLoadedUrl());
        activity.onBackPressed();
        assertTrue(activity.getCurrentFragment() instanceof NewsListFragment);
    }

    @Test
    public void webPageLoadsAndHandsPageTypeLinksOn() {
        activity.onItemClick(R.drawable.hda_menuhome_icon_dancecompetition);
        activity.getSupportFragmentManager().executePendingTransactions();
        WebView page = activity.findViewById(R.id.webview);
        assertEquals(activity.getString(R.string.url_dance_competition), shadowOf(page).getLastLoadedUrl());

        String plainLink = "https://www.sampleapp.example/a?page_type=0";
        // page_type=0 is left to the WebView; page_type=1 is taken over and opens a screen tagged
        // NEWS_TAG_PREFIX plus the link, with a video view.
        assertEquals(false, shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, plainLink));
        String videoLink = "https://www.sampleapp.example/b?page_type=1";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, videoLink));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(WXEntryActivity.NEWS_TAG_PREFIX + videoLink, activity.getCurrentTag());
        WebView videoPage = activity.findViewById(R.id.webview);
        assertTrue(activity.getCurrentFragment().getView().findViewById(R.id.video_view) != null);

        // page_type=2 from the video page is also taken over and leads to the news list.
        assertTrue(shadowOf(videoPage).getWebViewClient().shouldOverrideUrlLoading(videoPage, "https://www.sampleapp.example/c?page_type=2"));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getCurrentFragment() instanceof NewsListFragment);
    }
}
