/*
 * Checks two library calls: that HttpUtil's GET reports its result through ResponseListener on the
 * main looper, and that FastGameData builds its friends JSON. answer() starts a GET, then drives
 * the paused Robolectric main looper until a callback records something. The HTTP test needs a
 * listening AccountServer for the success case and a stopped one for the failure case.
 */
package com.fast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fast.listener.ResponseListener;
import com.fast.mixsdk.model.user.FastGameData;
import com.fast.mixsdk.model.user.Friend;
import com.fast.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

// job 23: the library calls give what their comments say.
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * Returns the first callback's record, or null if none arrives within about 5 s (100 rounds of
     * 50 ms). Each record starts with whether the callback ran on the main looper, so "true {...}"
     * is a response delivered on the main thread.
     */
    private static String answer(String url) throws InterruptedException {
        List<String> got = new ArrayList<>();
        HttpUtil.INSTANCE.get(url, new ResponseListener() {
            @Override
            public void onFailure(String message) {
                // The failure text itself is dropped, so the assertion depends only on the thread:
                // "failure true".
                got.add("failure " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onResponse(String json) {
                got.add((Looper.myLooper() == Looper.getMainLooper()) + " " + json);
            }
        });
        // The loop stops at the first record; later callbacks, if any, are ignored.
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(50);
            // Robolectric's main looper runs posted tasks only when idled, so callbacks posted to
            // it from the network thread wait until this call.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.isEmpty() ? null : got.get(0);
    }

    @Test
    public void httpGetAnswersOnTheMainThreadAndFailsWhenNoServer() throws Exception {
        // Port 18091 is fixed, and the second answer() call below reuses it after stop().
        AccountServer server = AccountServer.start(18091);
        try {
            // A GET to the stub answers status 0 "POST only", so this checks that the body is
            // handed over unchanged and on the main thread.
            assertEquals("true {\"status\":0,\"msg\":\"POST only\"}", answer("http://127.0.0.1:18091/"));
        } finally {
            server.stop();
        }
        // The server is stopped, so nothing listens on 18091 and the call must fail; the failure
        // must also be reported on the main thread.
        assertEquals("failure true", answer("http://127.0.0.1:18091/"));
    }

    @Test
    public void friendsJsonComesFromTheListUnlessGivenAsJson() {
        FastGameData data = new FastGameData();
        // With no friends set, the JSON is an empty object, not an empty array.
        assertEquals("{}", data.getJsonFriend());
        ArrayList<Friend> friends = new ArrayList<>();
        friends.add(new Friend(7, 50, 9, "Bo"));
        data.setFriend(friends);
        // Friend(7, 50, 9, "Bo") maps in order to roleid, intimacy, nexusid and nexusname.
        assertEquals("[{\"roleid\":7,\"intimacy\":50,\"nexusid\":9,\"nexusname\":\"Bo\"}]", data.getJsonFriend());
        assertNotNull(data.setJsonFriend("[1]"));
        // JSON given directly takes precedence over the friend list set above.
        assertEquals("[1]", data.getJsonFriend());
    }
}
