/*
 * Runs the ads sign-up screen end to end against a local API server. setUp starts the server and
 * clears cached CacheEntry rows, builds the activity, and registers PHONE with the SMS code the
 * server recorded, then waits for a CacheEntry so the test starts signed in. The test opens
 * AdsFragment and walks the chained province, city and county spinners. It submits the form twice,
 * first without wechat and then complete, and checks both the screen and the sign-up the server
 * stored.
 */
package com.velrivan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import apistub.ApiServer;

import com.velrivan.Loopback;
import com.velrivan.R;
import com.velrivan.fragment.AdsFragment;
import com.velrivan.model2.CacheEntry;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The same number requests the code, registers and fills the mobile field, so every smsCode
     * lookup refers to the same phone.
     */
    private static final String PHONE = "13900000001";
    private ApiServer server;
    private WXEntryActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startServer("1.0");
        // The Realm store lives for the whole process, so an entry left by an earlier test would
        // otherwise carry over into this one.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(CacheEntry.class));
        activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.onRequestRegisterCode(PHONE);
        // The code is read only once the server reports one for PHONE; the second smsCode call on
        // the next line reads the same value.
        Loopback.waitFor(() -> server.smsCode(PHONE, 4) != null);
        activity.onRegister(PHONE, "secret", server.smsCode(PHONE, 4));
        // A stored CacheEntry is the sign that registration finished, so the test body starts
        // signed in.
        Loopback.waitFor(() -> Realm.getDefaultInstance().where(CacheEntry.class).findFirst() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int count(Spinner spinner) {
        // Returns 0 while the spinner has no adapter yet, so the wait below can check before data
        // arrives instead of throwing.
        return spinner.getAdapter() == null ? 0 : spinner.getAdapter().getCount();
    }

    @Test
    public void signUpIsStoredAndTheEventThenShowsAsJoined() throws Exception {
        activity.onItemSelected(R.drawable.hda_home_dancecompetitionads);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getCurrentFragment() instanceof AdsFragment);
        LinearLayout events = activity.findViewById(R.id.ads_event_list);
        Spinner counties = activity.findViewById(R.id.ads_county);
        // Three event rows and two counties mean both requests have loaded; the first county is
        // then selected by default.
        Loopback.waitFor(() -> events.getChildCount() == 3 && count(counties) == 2);
        assertEquals("东城区", counties.getSelectedItem());

        Spinner provinces = activity.findViewById(R.id.ads_province);
        Spinner cities = activity.findViewById(R.id.ads_city);
        // Picking the second province reloads cities and counties, and each dependent spinner
        // falls back to its first item.
        provinces.setSelection(1);
        Loopback.waitFor(() -> "广州市".equals(cities.getSelectedItem()) && "荔湾区".equals(counties.getSelectedItem()));
        assertEquals("越秀区", counties.getItemAtPosition(1));
        // Changing only the city reloads just the counties list.
        cities.setSelection(1);
        Loopback.waitFor(() -> "罗湖区".equals(counties.getSelectedItem()));
        assertEquals("福田区", counties.getItemAtPosition(1));

        ((CheckBox) events.getChildAt(1)).setChecked(true);
        type(R.id.ads_name, "张三");
        type(R.id.ads_birthday, "2000-01-31");
        type(R.id.ads_place_of_birth, "北京");
        type(R.id.ads_nationality, "中国");
        type(R.id.ads_address, "罗湖区一号");
        type(R.id.ads_mobile, PHONE);
        // The second event is ticked and every field but wechat is filled, so the first submit
        // must fail with the toast naming wechat. The recorded toasts are cleared first so an
        // older toast cannot satisfy the wait.
        ShadowToast.reset();
        activity.findViewById(R.id.ads_submit).performClick();
        Loopback.waitForToast("缺少报名信息: wechat");

        type(R.id.ads_wechat, "zhangsan");
        activity.findViewById(R.id.ads_submit).performClick();
        Loopback.waitForToast(activity.getString(R.string.ads_register_success));
        // After success the joined event is disabled and its label ends with the joined text,
        // while the unticked first event stays enabled.
        Loopback.waitFor(() -> !events.getChildAt(1).isEnabled());
        assertTrue(((CheckBox) events.getChildAt(1)).getText().toString().endsWith(activity.getString(R.string.ads_joined)));
        assertTrue(events.getChildAt(0).isEnabled());
        // Only the complete submit reaches the server. Its ids follow the last spinner choices and
        // nest by prefix: 44, then 4403, then 440303.
        assertEquals(1, server.signUps().size());
        assertEquals(44, server.signUps().get(0).getLong("province_id"));
        assertEquals(4403, server.signUps().get(0).getLong("city_id"));
        assertEquals(440303, server.signUps().get(0).getLong("county_id"));
        assertEquals("2000-01-31", server.signUps().get(0).getString("birthday"));
    }
}
