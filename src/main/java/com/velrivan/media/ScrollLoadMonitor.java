/*
 * Watches a RecyclerView's scrolling and tells a ScrollCallback when the user comes to rest at the
 * last item. Two scroll listeners share the same state. scrollListener calls onLoadMore and then
 * blocks further calls until setLoadingMore(false); loggingScrollListener calls onBottomReached
 * and logs each scroll delta. In each listener, onScrolled records the last visible position and
 * widens the range of positions shown so far, and onScrollStateChanged compares that position with
 * the item count once scrolling stops. reset clears the trigger state, and refreshPositions
 * replaces the recorded range with the current window.
 */
package com.velrivan.media;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

public class ScrollLoadMonitor {
    public static final String TAG = "ScrollViewUtil";
    private ScrollCallback callback;
    /**
     * onScrolled reads positions from this field, whereas onScrollStateChanged asks the
     * RecyclerView for its manager, so the two are expected to be the same object.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Per-span buffer for staggered grids, sized to the span count on first use and dropped by
     * reset so it is sized again.
     */
    private int[] lastPositions;

    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Holds the last visible adapter position as computed in onScrolled, or 0 for an empty
     * adapter; the bottom check compares it with the item count.
     */
    private int firstVisibleIndex;
    private boolean loadingMore = false;
    /**
     * Position at which a callback last fired; stopping again at the same position does not fire
     * until reset or until the last visible position changes.
     */
    private int lastTriggered = -1;
    private RecyclerView recyclerView;
    /**
     * Caller-owned object kept only for setTag and getTag; nothing else in this class reads it.
     */
    private Object tag;

    /**
     * Smallest first-visible and largest last-visible positions seen so far; both stay -1 until
     * onScrolled runs on a non-empty adapter.
     */
    private int firstVisible = -1;
    private int lastVisibleMax = -1;


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // Fires only when scrolling has stopped with children laid out and the last visible
            // position at or past the final index. Example: 20 items give totalItemCount 19 after
            // the decrement, so stopping with position 19 visible calls onLoadMore once and
            // records 19 in lastTriggered.
            if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && firstVisibleIndex >= --totalItemCount && firstVisibleIndex != lastTriggered && callback != null && !loadingMore) {
                callback.onLoadMore();
                // Blocks further calls until the owner calls setLoadingMore(false) or reset.
                loadingMore = true;
                lastTriggered = firstVisibleIndex;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // An empty adapter sets the position back to 0 so a value left over from earlier items
            // is not kept.
            if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == 0) {
                firstVisibleIndex = 0;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                if (lastPositions == null) {
                    Log.d(TAG, "mLayoutManager.getSpanCount():" + ((StaggeredGridLayoutManager) layoutManager).getSpanCount());
                    lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                }
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                firstVisibleIndex = findMaxPosition(lastPositions);
                // Here firstVisible only moves down and lastVisibleMax only moves up. Staggered
                // grids use the per-span minimum for the first and the maximum for the last.
                if (firstVisible == -1 | firstVisible > findMinPosition(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)))
                    firstVisible = findMinPosition(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
                if (lastVisibleMax < findMaxPosition(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)))
                    lastVisibleMax = findMaxPosition(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
            } else if (layoutManager instanceof GridLayoutManager) {
                firstVisibleIndex = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (firstVisible == -1 | firstVisible > ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition())
                    firstVisible = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (lastVisibleMax < ((GridLayoutManager) layoutManager).findLastVisibleItemPosition())
                    lastVisibleMax = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleIndex = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (firstVisible == -1 | firstVisible > ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition())
                    firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (lastVisibleMax < ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition())
                    lastVisibleMax = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            }
        }
    };
    private RecyclerView.OnScrollListener loggingScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // Same bottom test as in scrollListener, but loadingMore is never set here, so only
            // lastTriggered stops a repeat call at the same position.
            if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && firstVisibleIndex >= --totalItemCount && firstVisibleIndex != lastTriggered && callback != null && !loadingMore) {
                callback.onBottomReached(ScrollLoadMonitor.this);
                lastTriggered = firstVisibleIndex;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Log.d(TAG, "DX:" + dx + "; DY:" + dy);
            if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == 0) {
                firstVisibleIndex = 0;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                if (lastPositions == null) {
                    Log.d(TAG, "mLayoutManager.getSpanCount():" + ((StaggeredGridLayoutManager) layoutManager).getSpanCount());
                    lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                }
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                firstVisibleIndex = findMaxPosition(lastPositions);
                if (firstVisible == -1 | firstVisible > findMinPosition(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)))
                    firstVisible = findMinPosition(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
                if (lastVisibleMax < findMaxPosition(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)))
                    lastVisibleMax = findMaxPosition(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
            } else if (layoutManager instanceof GridLayoutManager) {
                firstVisibleIndex = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (firstVisible == -1 | firstVisible > ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition())
                    firstVisible = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (lastVisibleMax < ((GridLayoutManager) layoutManager).findLastVisibleItemPosition())
                    lastVisibleMax = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleIndex = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (firstVisible == -1 | firstVisible > ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition())
                    firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (lastVisibleMax < ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition())
                    lastVisibleMax = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            }
        }
    };

    public ScrollLoadMonitor(RecyclerView recyclerView, ScrollCallback callback, RecyclerView.LayoutManager layoutManager) {
        this.callback = callback;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
    }

    // Largest value among the per-span positions.
    private int findMaxPosition(int[] positions) {
        // Starts from the first span, so the array must hold at least one value. Example: [5, 9,
        // 7] gives 9.
        int max = positions[0];
        for (int num : positions) {
            max = num > max ? num : max;
        }
        return max;
    }

    // Smallest real value among the per-span positions; spans with no visible item report -1.
    private int findMinPosition(int[] positions) {
        // Starting at -1 means an array whose spans are all empty returns -1. Example: [-1, 6, 3]
        // gives 3.
        int min = -1;
        for (int num : positions) {
            min = num != -1 && (min == -1 || num < min) ? num : min;
        }
        return min;
    }

    /**
     * Attaches the load-more listener; detachScrollListener removes only this one, not the logging
     * listener.
     */
    public void attachScrollListener() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Clear this after new items arrive; otherwise onLoadMore is never called again.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void detachScrollListener() {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    public void attachLoggingScrollListener() {
        recyclerView.addOnScrollListener(loggingScrollListener);
    }

    public void reattachLoggingScrollListener() {
        recyclerView.addOnScrollListener(loggingScrollListener);
    }


    /**
     * Clears the trigger state so the next stop at the bottom fires even at the same position,
     * while firstVisible and lastVisibleMax are kept. Setting scrollState to 0 matches
     * SCROLL_STATE_IDLE.
     */
    public void reset() {
        firstVisibleIndex = 0;
        scrollState = 0;
        loadingMore = false;
        lastPositions = null;
        lastTriggered = -1;
    }

    public int getFirstVisible() {
        return firstVisible;
    }

    public int getLastVisibleMax() {
        return lastVisibleMax;
    }

    /**
     * Does nothing until onScrolled has recorded both ends. Unlike onScrolled, it overwrites the
     * range with the current window, so the range may shrink.
     */
    public void refreshPositions() {
        if (lastVisibleMax == -1 || firstVisible == -1)
            return;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            firstVisible = findMinPosition(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
            lastVisibleMax = findMaxPosition(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        } else if (layoutManager instanceof GridLayoutManager) {
            firstVisible = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisibleMax = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisibleMax = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

    }

    public Object getTag() {
        return tag;
    }

    /**
     * onLoadMore is called from scrollListener and onBottomReached from loggingScrollListener,
     * each only when scrolling stops at the last item.
     */
    public interface ScrollCallback {
        void onLoadMore();

        void onBottomReached(ScrollLoadMonitor scrollLoadMonitor);

        void onTopReached();
    }
}
