/*
 * Checks the HTTP helper against the local replacement server. A member registered through
 * TestSupport logs in with its MD5-hashed password and gets back its id and a token. A wrong
 * password or an unregistered mobile is refused, and an unreachable host or an unknown action
 * produces no reply.
 */
package com.jy.heguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.jy.heguo.common.utils.CodeUtils;
import com.jy.heguo.common.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Before
    public void server() {
        // Every request below goes to the server_url port, so the server has to be up first.
        TestSupport.startServer();
    }

    private final Context ctx = RuntimeEnvironment.getApplication();

    private JSONObject login(String mobile, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Mobile", mobile);
        params.put("Password", CodeUtils.md5Hex(password));
        // post returns a map, and the parsed reply sits under the key "json".
        return (JSONObject) HttpUtils.post("Member/PostLogin", params, ctx).get("json");
    }

    @Test
    public void aRegisteredMemberLogsInAndAWrongPasswordIsRefused() throws Exception {
        String mobile = TestSupport.newMobile();
        JSONObject registered = TestSupport.register(ctx, mobile, "secret12");
        assertTrue(registered.toString(), registered.getInt("ResultCode") > 0);

        JSONObject ok = login(mobile, "secret12");
        assertTrue(ok.getInt("ResultCode") > 0);
        assertEquals(registered.getInt("MemberId"), ok.getInt("MemberId"));
        assertFalse(ok.getString("Token").isEmpty());

        JSONObject refused = login(mobile, "wrong999");
        assertTrue(refused.getInt("ResultCode") <= 0);
        assertFalse(refused.getString("ResultMessage").isEmpty());
        // A freshly drawn random mobile has not been registered, so its login must be refused too.
        assertTrue(login(TestSupport.newMobile(), "secret12").getInt("ResultCode") <= 0);
    }

    @Test
    public void aServerThatDoesNotAnswerLeavesNoJson() throws Exception {
        // Port 1 on the loopback address is expected to refuse the connection, and postCommon
        // should then return a map without "json" rather than throw.
        HashMap<String, Object> map = HttpUtils.postCommon("http://127.0.0.1:1/Common/queryPosts",
                new HashMap<String, Object>(), ctx);
        assertNotNull(map);
        assertFalse(map.containsKey("json"));
        try {
            // For a relative action that the server does not know, the helper is expected to throw
            // IOException.
            HttpUtils.post("Member/NoSuchAction", new HashMap<String, Object>(), ctx);
            fail("an unknown action must not look like an answer");
        } catch (IOException expected) {
        }
    }
}
