/*
 * Uses SignInPhoneRequest as a concrete request to check the shared reply envelope and the post
 * data. Parsing maps the response object only for statuses that allow it, and status and message
 * are kept even when mapping is refused. getPostData builds a param JSON string plus a cs value
 * computed from that string and the configured secret key. It adds the stored member from Realm
 * when one exists. The last test maps two OAuth replies that carry no envelope.
 */
package com.velrivan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.d.d.StringUtils;
import com.velrivan.config.AppManager;
import com.velrivan.member.request.SignInPhoneRequest;
import com.velrivan.model2.CacheEntry;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BaseResponseTest {

    /**
     * Maps the given reply JSON onto a new request.
     */
    private static SignInPhoneRequest parsed(String json) throws Exception {
        SignInPhoneRequest request = new SignInPhoneRequest(null);
        request.parseJson(new JSONObject(json));
        return request;
    }

    @Test
    public void envelopeMapsTheResponseOnlyWhenTheStatusAllows() throws Exception {
        String member = "{\"member_id\": 5, \"member_token\": \"t\"}";
        // Statuses 0 and 101 let the response map. Status 105 keeps the status and message but
        // leaves the member id at 0, and the escaped backslash-n in the message arrives as a real
        // newline.
        assertEquals(5, parsed("{\"status\": 0, \"message\": \"\", \"response\": " + member + "}").getResponseMemberId());
        assertEquals(5, parsed("{\"status\": 101, \"response\": " + member + "}").getResponseMemberId());
        SignInPhoneRequest refused = parsed("{\"status\": 105, \"message\": \"a\\\\nb\", \"response\": " + member + "}");
        assertEquals(105, refused.getStatus());
        assertEquals(0, refused.getResponseMemberId());
        assertEquals("a\nb", refused.getMessage());
        // With no envelope keys at all, member_token is still read from the top-level object.
        assertEquals("t", parsed(member).getResponseMemberToken());
    }

    @Test
    public void postDataIsSignedAndCarriesTheStoredMember() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // Cached members are cleared first so that the param carries no member_id.
        realm.executeTransaction(r -> r.delete(CacheEntry.class));
        SignInPhoneRequest request = new SignInPhoneRequest(null);
        request.setPhone("13812345678");
        request.setPassword("secret");
        HashMap<String, String> post = request.getPostData();
        String param = post.get("param");
        String key = AppManager.getInstance().getConfig().getSecretKey();
        // cs must equal the hash of the param text followed by the secret key.
        assertEquals(StringUtils.hash(param + key), post.get("cs"));
        JSONObject fields = new JSONObject(param);
        assertEquals("13812345678", fields.getString("phone"));
        assertEquals(2, fields.getInt("platform_id"));
        assertFalse(fields.getString("nonce").isEmpty());
        assertFalse(fields.has("member_id"));

        // After an entry named token with timestamp 9 is stored, a fresh getPostData adds
        // member_id 9 from the timestamp and member_token from the name, so the cache is read on
        // each call. The entries are deleted again at the end.
        realm.executeTransaction(r -> {
            CacheEntry entry = r.createObject(CacheEntry.class);
            entry.setName("token");
            entry.setTimestamp(9);
        });
        fields = new JSONObject(request.getPostData().get("param"));
        assertEquals(9, fields.getLong("member_id"));
        assertEquals("token", fields.getString("member_token"));
        realm.executeTransaction(r -> r.delete(CacheEntry.class));
    }

    @Test
    public void weChatTokenAndUserInfoRepliesAreMapped() throws Exception {
        // The keys follow the reply's snake case, with unionid mapped to getUnionId.
        OAuthTokenResponse token = new OAuthTokenResponse("https://api.weixin.example/sns/oauth2/access_token", null);
        token.parseJson(new JSONObject("{\"access_token\": \"ACCESS\", \"expires_in\": 7200, \"refresh_token\": \"REFRESH\","
                + " \"openid\": \"OPENID\", \"scope\": \"snsapi_userinfo\", \"unionid\": \"UNION\"}"));
        assertEquals("ACCESS", token.getAccessToken());
        assertEquals(7200, token.getExpiresIn());
        assertEquals("UNION", token.getUnionId());

        UserInfo user = new UserInfo("https://api.weixin.example/sns/userinfo", null);
        user.parseJson(new JSONObject("{\"openid\": \"OPENID\", \"nickname\": \"舞者\", \"sex\": 2, \"province\": \"广东\","
                + " \"city\": \"广州\", \"country\": \"中国\", \"headimgurl\": \"https://img.example/0\","
                + " \"privilege\": [\"PRIVILEGE1\", \"PRIVILEGE2\"], \"unionid\": \"UNION\"}"));
        assertEquals("舞者", user.getNickname());
        assertEquals(2, user.getSex());
        assertEquals("[PRIVILEGE1, PRIVILEGE2]", user.getPrivilege().toString());
        assertEquals("UNION", user.getUnionId());
        // UserInfo receives the privilege array as a list, and its message stays null because the
        // reply carries none.
        assertTrue(user.getMessage() == null);
    }
}
