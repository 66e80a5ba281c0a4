/*
 * Checks the home screen of WXEntryActivity against a local API server. It covers the blocking
 * update dialog for a newer required version, the eleven-row home grid and where its taps lead,
 * the drawer menu where only the first three rows act, and the Back order of drawer, fragment
 * stack and exit. It also checks that the video row follows the activity's pause and resume. Each
 * test goes through start, which starts the server with a given version, clears CacheEntry rows so
 * the user is signed out, and builds a fresh activity. The controller is kept so tests can drive
 * lifecycle steps.
 */
package com.velrivan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import apistub.ApiServer;

import com.velrivan.Loopback;
import com.velrivan.R;
import com.velrivan.fragment.AdsFragment;
import com.velrivan.fragment.NewsListFragment;
import com.velrivan.fragment.WebFragment;
import com.velrivan.model2.CacheEntry;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ApiServer server;
    private ActivityController<WXEntryActivity> controller;
    private WXEntryActivity activity;

    /**
     * compatibleVersion is passed to the server; 1.0 gives the normal start and 9.0 produces the
     * update dialog.
     */
    private void start(String compatibleVersion) throws Exception {
        server = Loopback.startServer(compatibleVersion);
        // Clearing CacheEntry rows gives the signed-out state that the login toast on grid row 3
        // depends on.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(CacheEntry.class));
        controller = Robolectric.buildActivity(WXEntryActivity.class).setup();
        activity = controller.get();
    }

    @Before
    public void setUp() throws Exception {
        start("1.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looked up on every call because the grid is rebuilt after Back, so a stored reference would
     * point at a detached view.
     */
    private RecyclerView grid() {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Scrolls again while waiting: a grid rebuilt after Back can get its first layout pass at zero
     * height, which uses up the pending scroll position and leaves the grid at the top.
     */
    private View row(int position) {
        Loopback.waitFor(() -> {
            if (grid().findViewHolderForAdapterPosition(position) != null) {
                return true;
            }
            grid().scrollToPosition(position);
            return false;
        });
        // Reached only after the condition returned true, so the holder is present here.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void olderVersionGetsTheBlockingUpdateDialog() throws Exception {
        // The server that setUp started is stopped first, so only the one built with version 9.0
        // answers.
        server.stop();
        start("9.0");
        // Advances the main looper 600 ms so posted and delayed startup work runs before the test
        // waits for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Loopback.waitFor(() -> activity.alertDialog != null);
        assertTrue(activity.alertDialog.isShowing());
        // The positive button opens the download page through an ACTION_VIEW intent instead of
        // only dismissing the dialog.
        activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the started intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.sampleapp.example/download", view.getDataString());
    }

    @Test
    public void gridRowsAndTheirTaps() {
        // There are eleven rows. Row 2 is a bare TextView title, while row 5 keeps its label in a
        // child text_view, so the grid mixes row layouts.
        assertEquals(11, grid().getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.home_title), ((TextView) row(2)).getText());
        assertEquals("舞蹈大赛", ((TextView) row(5).findViewById(R.id.text_view)).getText());

        row(1).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getCurrentFragment() instanceof NewsListFragment);
        // Back pops the pushed fragment so the next row is clicked on the home grid again, which
        // row() finds even after the rebuild.
        activity.onBackPressed();

        row(5).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getCurrentFragment() instanceof WebFragment);
        activity.onBackPressed();

        // Row 3 needs a signed-in user. Without a CacheEntry it only shows the login-first toast;
        // any stored entry, here with timestamp 7, lets the same tap open AdsFragment.
        row(3).performClick();
        assertEquals(activity.getString(R.string.general_login_in_first), ShadowToast.getTextOfLatestToast());
        Realm.getDefaultInstance().executeTransaction(realm -> realm.createObject(CacheEntry.class).setTimestamp(7));
        row(3).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getCurrentFragment() instanceof AdsFragment);
    }

    @Test
    public void drawerMenuEnablesTheFirstThreeRows() {
        RecyclerView menu = activity.findViewById(R.id.nav_menu);
        // 16 menu rows. Position 3 is drawn in the disabled grey and clicking it leaves
        // HomeFragment in place, while position 2 opens the news list and position 0 returns home.
        assertEquals(16, menu.getAdapter().getItemCount());
        View disabled = menu.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(activity.getResources().getColor(R.color.textGreyDisabled),
                ((TextView) disabled.findViewById(R.id.title)).getCurrentTextColor());
        disabled.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("HomeFragment", activity.getCurrentTag());

        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getCurrentFragment() instanceof NewsListFragment);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("HomeFragment", activity.getCurrentTag());
    }

    @Test
    public void backClosesTheDrawerThenPopsThenLeaves() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Pushes a WebFragment above home so Back has something to pop.
        activity.onItemClick(R.drawable.hda_menuhome_icon_dancecompetition);
        activity.getSupportFragmentManager().executePendingTransactions();
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Back while the drawer is open only closes it (Robolectric draws no frames, so the
        // closing slide is finished by hand).
        activity.onBackPressed();
        assertTrue(activity.getCurrentFragment() instanceof WebFragment);
        // Closes the drawer at once, because without drawn frames the closing slide never
        // completes.
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertEquals("HomeFragment", activity.getCurrentTag());
        // With only home left, the third Back leaves; either finishing or moving the task to the
        // back passes.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing() || shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void videoRowPlaysWhenVisibleAndPausesWithTheActivity() {
        // row(0) holds the video view. Pausing the controller must pause it, and resuming must
        // start it again.
        VideoView video = row(0).findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
