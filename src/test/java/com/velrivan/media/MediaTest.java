/*
 * Checks the media helpers under Robolectric with native graphics: resource maps from XML and
 * string arrays, digit generation, ScrollLoadMonitor on a RecyclerView, VideoScrollHelper in
 * landscape, and ImageLoader's placeholder. Views are attached with setContentView and the main
 * looper is idled, so layout runs before anything is measured or scrolled. Image loading finishes
 * asynchronously, so loadedColor waits for a drawable and then samples the centre pixel of a
 * rendered copy.
 */
package com.velrivan.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivan.Loopback;
import com.velrivan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void xmlAndArrayResourcesBecomeMaps() {
        Map<String, String> xml = XmlMapParser.loadXmlMap(activity, R.xml.test_map);
        // Keys keep the order b then a. If the resource lacks a key, the whole result is null.
        assertEquals("[b, a]", new ArrayList<>(xml.keySet()).toString());
        assertEquals("one", xml.get("a"));
        assertNull(XmlMapParser.loadXmlMap(activity, R.xml.test_map_without_key));

        Map<String, String> pairs = ArrayMapParser.loadStringArrayMap(activity, R.array.test_pairs);
        assertEquals("1", pairs.get("a"));
        // Each item splits at its first bar only, so b keeps x|y. One item without a bar makes the
        // whole result null.
        assertEquals("x|y", pairs.get("b"));
        assertNull(ArrayMapParser.loadStringArrayMap(activity, R.array.test_pairs_without_bar));

        // generateDigits(8) returns exactly eight decimal digits.
        assertTrue(RandomDigitGenerator.generateDigits(8).matches("[0-9]{8}"));
    }

    /** Records what the monitor asks for. */
    static class Callback implements ScrollLoadMonitor.ScrollCallback {
        /**
         * Names are kept in call order so that the test can compare the whole sequence as one
         * string.
         */
        final List<String> calls = new ArrayList<>();

        public void onLoadMore() { calls.add("more"); }
        public void onBottomReached(ScrollLoadMonitor monitor) { calls.add("bottom"); }
        public void onTopReached() { calls.add("top"); }
    }

    /**
     * Every row is 100 px tall, so 40 rows outgrow the screen and scrolling has somewhere to go.
     * Idling the looper lays the list out first.
     */
    private RecyclerView list(int items) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(activity);
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return items; }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Three seconds of looper time let the smooth scroll finish before anything is asserted.
     */
    private void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void scrollMonitorAsksOnceAtTheBottomUntilReset() {
        RecyclerView list = list(40);
        Callback callback = new Callback();
        // The first trip to the end asks for more once. Clearing the loading flag alone does not
        // rearm the monitor, so a second trip adds nothing.
        ScrollLoadMonitor monitor = new ScrollLoadMonitor(list, callback, list.getLayoutManager());
        monitor.attachScrollListener();
        scrollToEnd(list);
        assertEquals("[more]", callback.calls.toString());
        monitor.setLoadingMore(false);
        scrollToEnd(list);
        assertEquals("[more]", callback.calls.toString());

        // After reset, the logging listener replaces the plain one. A trip back to the top and
        // down again then reports bottom rather than more. The first visible position is 0, and
        // the largest last visible position is 39, the final one of 40 rows.
        monitor.reset();
        monitor.detachScrollListener();
        monitor.attachLoggingScrollListener();
        list.smoothScrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        scrollToEnd(list);
        assertEquals("[more, bottom]", callback.calls.toString());
        assertEquals(0, monitor.getFirstVisible());
        assertEquals(39, monitor.getLastVisibleMax());
    }

    @Test
    @Config(qualifiers = "land")
    public void videoBelowTheScreenCountsAsHiddenInLandscape() {
        FrameLayout frame = new FrameLayout(activity);
        View video = new View(activity);
        // The top margin places the view 10 px below the screen's height, so none of it is on
        // screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 50);
        params.topMargin = activity.getResources().getDisplayMetrics().heightPixels + 10;
        frame.addView(video, params);
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VideoScrollHelper.isViewVisible(activity, video));
    }

    /**
     * Shows a 64 by 64 ImageView and loads the resource into it. After waiting for the drawable,
     * it draws that drawable into a bitmap of the same size and returns the centre pixel.
     */
    private int loadedColor(Object resource) {
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(64, 64));
        shadowOf(Looper.getMainLooper()).idle();
        ImageLoader.loadImage(activity, resource).into(view);
        Loopback.waitFor(() -> view.getDrawable() != null);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        view.getDrawable().setBounds(0, 0, 64, 64);
        view.getDrawable().draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Glide decodes to RGB_565, so each channel may be off by a few steps. */
    private static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    @Test
    public void imageLoaderFallsBackToThePlaceholder() {
        // A blank string and resource id 0 both fall back to the placeholder colour, while a real
        // drawable shows its own colour.
        int placeholder = Color.rgb(0xBD, 0xBD, 0xBD);
        assertColor(placeholder, loadedColor("  "));
        assertColor(placeholder, loadedColor(0));
        assertColor(Color.rgb(0x15, 0x65, 0xC0), loadedColor(R.drawable.hda_home_newsads));
    }
}
