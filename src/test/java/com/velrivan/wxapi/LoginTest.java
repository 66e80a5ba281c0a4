/*
 * Drives the phone login screen against a local API server: switching between the login,
 * registration and reset parts, registering with an SMS code, resetting the password, logging in,
 * and rejecting bad input before a member is stored. The helpers fix the order of steps. openLogin
 * pushes the login fragment from the toolbar, and click clears recorded toasts, clicks, and waits
 * for the expected toast. register chains these steps through to a stored member.
 */
package com.velrivan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import apistub.ApiServer;

import com.velrivan.Loopback;
import com.velrivan.R;
import com.velrivan.fragment.LoginFragment;
import com.velrivan.listener.AuthView;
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

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13812345678";
    private ApiServer server;
    private ActivityController<WXEntryActivity> controller;
    private WXEntryActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startServer("1.0");
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(CacheEntry.class));
        // The controller is kept so tests can recreate, pause and resume the activity.
        controller = Robolectric.buildActivity(WXEntryActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openLogin() {
        activity.findViewById(R.id.toolbar_login).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Resetting first keeps a toast from an earlier step from satisfying this wait.
     */
    private void click(int id, String expectedToast) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        Loopback.waitForToast(expectedToast);
    }

    private String text(int id) {
        return activity.getString(id);
    }

    /**
     * The SMS code is typed only after click has waited for the wait-for-SMS toast, so the server
     * has a code by then.
     */
    private void register(String password) {
        openLogin();
        activity.findViewById(R.id.txt_register).performClick();
        type(R.id.et_register_phone_number, PHONE);
        click(R.id.btn_register_sms_code, text(R.string.login_register_wait_for_sms));
        type(R.id.et_register_code, server.smsCode(PHONE, 4));
        type(R.id.et_register_password, password);
        click(R.id.login_register, text(R.string.login_register_success));
    }

    @Test
    public void loginPartsSwitchGoBackAndSurviveRecreation() {
        openLogin();
        activity.findViewById(R.id.txt_forget_password).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.part_reset_password).getVisibility());
        // After recreation the reset part must still show with the login part hidden. The first
        // Back returns to the login part within the same LoginFragment, and the second Back leaves
        // for home.
        controller.recreate();
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.part_reset_password).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.part_login).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.part_login).getVisibility());
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
        activity.onBackPressed();
        assertEquals("HomeFragment", activity.getCurrentTag());
    }

    @Test
    public void registrationCreatesAndStoresTheMember() {
        register("secret");
        CacheEntry entry = Realm.getDefaultInstance().where(CacheEntry.class).findFirst();
        // The registered member is stored with timestamp 1, and the toolbar login button stays
        // hidden, even after a pause and resume.
        assertEquals(1, entry.getTimestamp());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_login).getVisibility());
        assertEquals("HomeFragment", activity.getCurrentTag());
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_login).getVisibility());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        register("secret");
        openLogin();
        activity.findViewById(R.id.txt_forget_password).performClick();
        type(R.id.et_reset_password_phone_number, PHONE);
        click(R.id.btn_reset_password_sms_code, text(R.string.login_reset_password_wait_for_sms));
        // Types a code that surely differs from the server's: 111111 if the real code is 000000,
        // else 000000. The first reset attempt must therefore fail with the wrong-code toast.
        type(R.id.et_reset_password_code, "000000".equals(server.smsCode(PHONE, 5)) ? "111111" : "000000");
        type(R.id.et_reset_password_password, "changed");
        click(R.id.login_reset_password, "验证码错误");
        type(R.id.et_reset_password_code, server.smsCode(PHONE, 5));
        click(R.id.login_reset_password, text(R.string.login_reset_password_success));

        openLogin();
        type(R.id.et_login_phone_number, PHONE);
        type(R.id.et_login_password, "secret");
        // After the reset the old password must be refused and the new one accepted, still storing
        // timestamp 1.
        click(R.id.login_login, "手机号或密码错误");
        type(R.id.et_login_password, "changed");
        click(R.id.login_login, text(R.string.login_login_success));
        assertEquals(1, Realm.getDefaultInstance().where(CacheEntry.class).findFirst().getTimestamp());
    }

    @Test
    public void phoneAndPasswordAreCheckedBeforeSending() {
        openLogin();
        // A number beginning 12 is refused as invalid. A password of only spaces counts as
        // missing, and neither attempt stores a member.
        type(R.id.et_login_phone_number, "12812345678");
        click(R.id.login_login, text(R.string.login_invalid_phone_number));
        type(R.id.et_login_phone_number, PHONE);
        type(R.id.et_login_password, "  ");
        click(R.id.login_login, text(R.string.login_login_no_password));
        assertNull(Realm.getDefaultInstance().where(CacheEntry.class).findFirst());
    }
}
