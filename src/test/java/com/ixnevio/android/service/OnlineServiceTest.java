/*
 * Drives OnlineService through PushHost against a local PushServer on UDP. It checks login, the
 * saved user list, acknowledgements, notifications shown only while the app is not in front, a
 * repeated message shown once, clearing on the cancel command, a retry after a failed login, and
 * that bad settings send nothing. Every test reads the same "udp" preferences and the process-wide
 * PushNoticeClient. The retry test clears that client's static field by reflection so it gets a
 * fresh client.
 */
package com.ixnevio.android.service;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import com.ixnevio.pushNotice.PushNoticeClient;
import com.ixnevio.stub.PushServer;
import com.solmetix.tgame1.host.PushHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {
    /**
     * Mode 0 is MODE_PRIVATE; the tests read userName and serverIp from this file.
     */
    private final SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("udp", 0);
    private final NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    @Test
    public void logsInAcksPushShowsOnceAndCancelClears() throws Exception {
        // Port 0 lets the system pick a free port; getPort() reports the one chosen.
        PushServer server = PushHost.startPushServer(0);
        String port = "" + server.getPort();
        PushHost.startOnlineService("START", "127.0.0.1", port, "a", "com.solmetix.Main");
        // Waits up to 5000 ms for the service's login flag and for the server to have registered
        // user a.
        assertTrue(PushHost.waitFor(() -> OnlineService.islogin && server.isLoggedIn("a"), 5000));
        PushHost.startOnlineService("START", "127.0.0.1", port, "b", "com.solmetix.Main");
        // A second start with user b keeps both names, newest first and joined by "|"; this is the
        // list the server receives in its login packet.
        assertEquals("b|a", saved.getString("userName", ""));
        assertTrue(PushHost.waitFor(() -> server.isLoggedIn("b"), 5000));

        // Pushed while the app is in front: the message is still acknowledged (it is the first of
        // the three acks below) but no notification appears.
        assertTrue(PushHost.pushMessage("a", "m0", "in front"));
        assertEquals(0, nm.getActiveNotifications().length); // the app in front shows none
        PushHost.appInFront(false);
        assertTrue(PushHost.pushMessage("a", "m1", "hello"));
        assertTrue(PushHost.pushMessage("a", "m1", "hello"));
        // Three acks: m0, then m1 twice. The repeated m1 is acknowledged again each time, yet only
        // one notification results.
        assertEquals(3, server.acks.size());
        // Acks are recorded as "userid:messageid", so the two m1 acks are identical strings.
        assertTrue(server.acks.get(1).endsWith(":m1") && server.acks.get(2).equals(server.acks.get(1)));
        StatusBarNotification[] shown = nm.getActiveNotifications();
        assertEquals(1, shown.length);
        assertEquals("hello", shown[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("TGame", shown[0].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Only the action matters for the cancel command; server, port, user and class are all
        // null.
        PushHost.startOnlineService("CANCLE_NOTIFATION", null, null, null, null);
        assertEquals(0, nm.getActiveNotifications().length);
        server.close();
    }

    @Test
    public void failedLoginIsRetried() throws Exception {
        // The client singleton sits in a static field; clearing it stops this test from reusing a
        // client left by an earlier test.
        Field client = PushNoticeClient.class.getDeclaredField("pushNoticeClient");
        client.setAccessible(true);
        client.set(null, null); // the client of an earlier test
        // 70000 is above the largest UDP port (65535), so the login cannot succeed.
        OnlineService service = PushHost.startOnlineService("START", "127.0.0.1", "70000", "a", "com.solmetix.Main"); // no such port
        // Read at once: a failed login shows up as a pending IS_LOGIN_SUCCESS message on the
        // service handler, which is the retry.
        boolean retried = service.handler.hasMessages(OnlineService.IS_LOGIN_SUCCESS);
        // Closed and cleared before the assertion, so a failing assertion does not leave this
        // client behind for later tests.
        PushNoticeClient.getInstance().close();
        client.set(null, null);
        assertTrue(retried);
    }

    @Test
    public void portNotANumberOrEmptyServerSendsNothing() throws Exception {
        PushServer server = PushHost.startPushServer(0);
        // "x" + port is not a number, and the next call gives an empty server address; neither may
        // send a packet.
        PushHost.startOnlineService("START", "127.0.0.1", "x" + server.getPort(), "a", "com.solmetix.Main");
        PushHost.startOnlineService("START", "", "" + server.getPort(), "a", "com.solmetix.Main");
        // Gives any stray packet 300 ms to reach the server before the check.
        Thread.sleep(300);
        assertEquals(Arrays.asList(), server.received);
        // Neither rejected start may save a server address.
        assertEquals("", saved.getString("serverIp", ""));
        server.close();
    }
}
