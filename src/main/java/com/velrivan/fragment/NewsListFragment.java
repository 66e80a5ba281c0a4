/*
 * Shows a paged news list that asks for ten records at a time through the app-wide request
 * dispatcher. loadNews sends a request, onRequestResult appends the returned items and stores the
 * next offset, and setupList either builds the adapter and scroll monitor or passes the new list
 * to the existing adapter. Pull-to-refresh clears the list and starts from offset 0, while
 * reaching the bottom asks for another page only when a positive offset is known. newsList and
 * nextRecordOffset outlive the view, so a recreated view shows loaded items without a new request.
 */
package com.velrivan.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.d.d.AppException;
import com.app.request.ApiRequest;
import com.app.request.ResultCallback;
import com.velrivan.R;
import com.velrivan.adapter.NewsAdapter;
import com.velrivan.config.AppManager;
import com.velrivan.model.NewsItem;
import com.velrivan.news.request.NewsListRequest;
import com.velrivan.media.ScrollLoadMonitor;
import com.velrivan.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link #newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ResultCallback, ScrollLoadMonitor.ScrollCallback {
    public static final String TAG = "NewsFragment";

    /**
     * Set only when the host is a WXEntryActivity; the loading dialog is shown and hidden through
     * it.
     */
    private WXEntryActivity activity;
    private List<NewsItem> newsList;
    private SwipeRefreshLayout refreshLayout;
    private View dummyView;
    private NewsAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Parcelable listState;
    private ScrollLoadMonitor scrollLoader;

    private int pageSize = 10;
    /**
     * Offset of the next page as reported by the last successful response; 0 means start over or
     * no further page, and onLoadMore treats it as nothing more to load.
     */
    private int nextRecordOffset = 0;

    public static NewsListFragment newInstance() {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends one page request, and the result comes back through onRequestResult. If sending
     * throws, the exception's code is handed to onRequestResult, which clears the indicators.
     */
    private void loadNews(int offset) {
        NewsListRequest request = new NewsListRequest(this);
        request.setRecordOffset(offset);
        request.setRecordCount(pageSize);

        try {
            AppManager.getInstance().getDelegate().dispatch(request);
        } catch (AppException e) {
            e.printStackTrace();
            onRequestResult(e.getCode(), request);
        }
    }

    private void setupList() {
        if (newsList.size() == 0) {
            dummyView.setVisibility(View.VISIBLE);
        } else {
            // The adapter, layout manager and scroll monitor are created anew on the first
            // non-empty result or whenever the placeholder is not gone, such as an empty first
            // page followed by data; otherwise the existing adapter only receives the updated
            // list.
            if (adapter == null || dummyView.getVisibility() != View.GONE) {
                dummyView.setVisibility(View.GONE);

                recyclerView.setHasFixedSize(true);

                layoutManager = new LinearLayoutManager(activity);
                recyclerView.setLayoutManager(layoutManager);

                adapter = new NewsAdapter(activity, newsList);
                recyclerView.setAdapter(adapter);

                // Restores the position saved in onPause; onRefresh nulls it so a refreshed list
                // starts at the top.
                if (listState != null) { layoutManager.onRestoreInstanceState(listState); }

                // Scroll Monitor
                scrollLoader = new ScrollLoadMonitor(recyclerView, this, layoutManager);
                scrollLoader.attachScrollListener();
            } else {
                adapter.updateNews(newsList);
            }
        }
    }

    private void resetList() {
        nextRecordOffset = 0;
        newsList.clear();
    }

    @Override
    public void onBitmapResult(int requestCode, Bitmap bmp, ImageView imgView) {
    }

    @Override
    public void onStringResult(int requestCode, String body) {
    }

    @Override
    public void onRequestResult(int requestCode, ApiRequest request) {
        if (!isAdded() || request == null) {
            return;
        }

        NewsListRequest listRequest = (NewsListRequest) request;

        // Every outcome ends the pull spinner, the loading dialog and the load-more flag before
        // the result is examined, so a failed page does not leave the screen in a loading state.
        refreshLayout.setRefreshing(false);
        activity.hideLoadingDialog();

        if (scrollLoader != null) { scrollLoader.setLoadingMore(false); }

        switch (requestCode) {
            case -12:
            case -2:
                Toast.makeText(activity, R.string.timeout, Toast.LENGTH_SHORT).show();
                break;

            case -13:
                Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
                break;

            case 0:
                // A request code of 0 still needs a status of 0 before items are appended; for
                // example, a first page of ten items with next offset 10 grows the list to ten and
                // lets the next bottom scroll ask for offset 10.
                if (listRequest.getStatus() == 0) {
                    newsList.addAll(listRequest.getNewsList());
                    nextRecordOffset = listRequest.getNextRecordOffset();
                } else {
                    String msg = listRequest.getMessage();
                    if (msg != null && !msg.isEmpty()) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                String msg = listRequest.getMessage();
                if (msg != null && !msg.isEmpty()) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }

        // Runs for every result that passes the early return, so an error with an empty list still
        // shows the placeholder.
        setupList();
    }

    @Override
    public void onBottomReached(ScrollLoadMonitor scrollMonitor) {

    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onBottom");
        // With the example offset of 10 this loads the second page; an offset of 0 only clears the
        // load-more flag.
        if (nextRecordOffset > 0) {
            activity.showLoadingDialog();

            if (scrollLoader != null) { scrollLoader.setLoadingMore(true); }

            loadNews(nextRecordOffset);
        } else {
            if (scrollLoader != null) { scrollLoader.setLoadingMore(false); }
        }
    }

    @Override
    public void onTopReached() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WXEntryActivity) {
            activity = (WXEntryActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // The list is created once per fragment instance rather than per view, which is what lets
        // onCreateView reuse it.
        newsList = new ArrayList<NewsItem>();
        resetList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        dummyView = rootView.findViewById(R.id.dummy_view);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);

        // Only an empty list triggers a first load from offset 0; a list kept from an earlier view
        // is shown as it is.
        if (newsList.size() == 0) {
            activity.showLoadingDialog();
            resetList();
            loadNews(nextRecordOffset);
        } else {
            setupList();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        // Removes this fragment as a listener of the dispatcher, then clears every loading
        // indicator.
        AppManager.getInstance().getDelegate().removeListener(this);

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }

        if (scrollLoader != null) {
            scrollLoader.setLoadingMore(false);
        }
        activity.hideLoadingDialog();

        super.onPause();

        // Saved here so setupList can restore the scroll position when it next builds the adapter.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        listState = null;
        // Items are cleared before the request, but the adapter only sees the change once the
        // result reaches setupList.
        resetList();

        loadNews(nextRecordOffset);

        if (scrollLoader != null) { scrollLoader.reset(); }
    }
}
