/*
 * Checks WeChat sign-in in WXEntryActivity. Without the WeChat package, onWeChatLogin only shows a
 * toast. With the package installed it starts an activity whose intent carries the request state,
 * and only responses to onResp with that state count. The first matching OK response signs in and
 * stores a CacheEntry. Later uses of that state get the default toast, a cancel shows nothing, and
 * a denial has its own toast.
 */
package com.velrivan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import apistub.ApiServer;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velrivan.Loopback;
import com.velrivan.R;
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
public class WeChatTest {
    private ApiServer server;
    private WXEntryActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startServer("1.0");
        // Clearing stored members makes each test start signed out.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(CacheEntry.class));
        activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void notInstalledShowsToast() {
        activity.onWeChatLogin();
        assertEquals(activity.getString(R.string.login_install_weixin), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a response as WeChat would send it back, with only errCode, state and code set.
     */
    private static SendAuth.Resp response(int errCode, String state, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        resp.code = code;
        return resp;
    }

    private String sendAuthState() {
        PackageInfo info = new PackageInfo();
        // Registering the package makes WeChat count as installed, so onWeChatLogin sends its
        // request instead of showing the toast.
        info.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(info);
        activity.onWeChatLogin();
        Intent toWeChat = shadowOf(activity).getNextStartedActivity();
        // The state is read from the extra on the outgoing request; the test expects it to be
        // eight digits.
        return toWeChat.getStringExtra("_wxapi_sendauth_req_state");
    }

    @Test
    public void matchingResponseSignsInOnceAndStoresTheMember() {
        String state = sendAuthState();
        assertTrue(state.matches("[0-9]{8}"));
        // A state with one extra digit does not match and gets the default toast.
        activity.onResp(response(BaseResp.ErrCode.ERR_OK, state + "0", "wx-user"));
        assertEquals(activity.getString(R.string.login_login_weixin_default), ShadowToast.getTextOfLatestToast());

        activity.onResp(response(BaseResp.ErrCode.ERR_OK, state, "wx-user"));
        Loopback.waitForToast(activity.getString(R.string.login_login_success));
        assertEquals(1, Realm.getDefaultInstance().where(CacheEntry.class).findFirst().getTimestamp());

        ShadowToast.reset();
        // The same state sent a second time is refused, so each state signs in at most once.
        activity.onResp(response(BaseResp.ErrCode.ERR_OK, state, "wx-user"));
        assertEquals(activity.getString(R.string.login_login_weixin_default), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedShowsToastAndCancelIsSilent() {
        String state = sendAuthState();
        activity.onResp(response(BaseResp.ErrCode.ERR_USER_CANCEL, state, null));
        // A cancel shows no toast, a denial shows its own toast, and neither stores a member.
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onResp(response(BaseResp.ErrCode.ERR_AUTH_DENIED, state, null));
        assertEquals(activity.getString(R.string.login_login_weixin_denied), ShadowToast.getTextOfLatestToast());
        assertNull(Realm.getDefaultInstance().where(CacheEntry.class).findFirst());
    }
}
