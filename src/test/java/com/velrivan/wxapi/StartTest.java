/*
 * Checks a cold start against a local API server with compatible version 1.0. The activity shows
 * HomeFragment and a 16-row drawer menu. After 600 ms of looper time and once the loading dialog
 * is gone, the version check has raised no update dialog.
 */
package com.velrivan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import apistub.ApiServer;

import com.velrivan.Loopback;
import com.velrivan.R;
import com.velrivan.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startServer("1.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsWithHomeScreenMenuAndVersionCheck() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        RecyclerView menu = activity.findViewById(R.id.nav_menu);
        assertEquals(16, menu.getAdapter().getItemCount());
        // Lets posted and delayed startup work run; alertDialog is read only after the loading
        // dialog leaves, so the version answer has been handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Loopback.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment") == null);
        assertNull(activity.alertDialog);
    }
}
