/*
 * Robolectric tests that drive the SDK through the game activity and check the coded results it
 * posts to UnityPlayer.messages, against a local account server started once for the class. setUp
 * resets the messages and shared callback list, grants the configured permissions, sets the stub
 * Google account and starts a fresh activity. result and tap poll the main looper for up to 100
 * rounds of 50 ms, about five seconds, so tests can wait for HTTP replies and dialogs. Tests share
 * the server and SDK singletons, so they clear messages before each call whose result they check.
 */
package com.evvonor.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.GoogleSDK;
import com.fast.mixsdk.adapter.FastActivityCallbackAdapter;
import com.fast.mixsdk.impl.EvvoNorImpl;
import com.fast.mixsdk.interfaces.IFastApplication;
import com.fast.mixsdk.model.FastSDKParams;
import com.fast.mixsdk.utils.PermissionUtil;
import com.fast.mixsdk.utils.SharedPrefUtils;
import com.fast.stub.AccountServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    /**
     * One server serves the whole class, started before the first test and stopped after the last.
     */
    private static AccountServer server;
    private ActivityController<FastUnityContext> controller;
    private FastUnityContext game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountServer.start(18081); // Fast_Center_Domain
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        // Each test's activity adds a listener to the shared SDK callback list; clearing it stops
        // activities from earlier tests from answering as well.
        EvvoNorImpl.getInstance().getSDKCallback().clear(); // listeners of earlier tests' activities
        FastSDKParams p = FastMixSDK.getInstance().getSDKParams();
        // Permissions come from the SDK's own "permissions" parameter, so every one it asks for is
        // already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions(p.getString("permissions")));
        // The stub account used for Google sign-in unless a test overrides it.
        GoogleSDK.account = "player@gmail.com";
        controller = Robolectric.buildActivity(FastUnityContext.class).setup();
        game = controller.get();
        // Runs the posted startup work so the init result is already present when a test starts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest OnAndroidResult msg of this code, waiting for HTTP answers. */
    private static String result(int code) throws Exception {
        // Each round idles the looper, scans, then sleeps 50 ms before retrying; the backward scan
        // returns the newest message with the code, not the first.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            idle();
            for (int j = UnityPlayer.messages.size() - 1; j >= 0; j--) {
                JSONObject r = new JSONObject(UnityPlayer.messages.get(j)[2]);
                // optString gives "" when a matching result has no msg.
                if (r.getInt("code") == code) return r.optString("msg");
            }
        }
        throw new AssertionError("no result " + code + " in " + UnityPlayer.messages.size() + " messages");
    }

    /** Waits for the shown dialog with this title, then taps the button. */
    private static void tap(String title, int button) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Matching on the title keeps a dialog from an earlier step from being tapped; a
            // dismissed dialog fails isShowing and is skipped.
            if (d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString())) {
                // The button argument is one of the AlertDialog.BUTTON_* constants.
                d.getButton(button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    private String guestLogin() throws Exception {
        // Clearing first makes result(111) see only this login's reply.
        UnityPlayer.messages.clear();
        game.login();
        return new JSONObject(result(111)).getString("uid");
    }

    // job 2
    @Test
    public void initReports101() throws Exception {
        // Code 101 is posted during activity setup, so no call is needed before waiting.
        assertEquals("Google SDK initialized", result(101));
    }

    // job 4
    @Test
    public void guestLoginKeepsUid() throws Exception {
        game.login();
        JSONObject login = new JSONObject(result(111));
        assertEquals("guest", login.getString("platform"));
        assertFalse(login.getString("token").isEmpty());
        // A second guest login on the same device must return the same uid.
        assertEquals(login.getString("uid"), guestLogin());
        assertEquals(login.getString("uid"), FastMixSDK.getInstance().getChannelCache("uid"));
    }

    // job 5: close, then log out of the guest with confirmation
    @Test
    public void logoutDialog() throws Exception {
        String uid = guestLogin();
        game.logout();
        // The negative button closes the menu, which is reported as failure 162 with errCode
        // 16200.
        tap("Please select", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(16200, new JSONObject(result(162)).getInt("errCode"));
        game.logout();
        // The neutral button leads to a confirmation whose positive button logs out, reported as
        // 161; the next guest login then gets a new uid.
        tap("Please select", AlertDialog.BUTTON_NEUTRAL);
        tap("Confirm log out", AlertDialog.BUTTON_POSITIVE);
        result(161);
        assertNotEquals(uid, guestLogin());
    }

    // job 6: a new Google account is bound to the guest's game account; a bound one asks to confirm
    @Test
    public void switchAccountBindsGuest() throws Exception {
        GoogleSDK.account = "bound@gmail.com";
        guestLogin();
        // setLoginExtension stores fast_uid in the channel cache, which the next line checks.
        game.setLoginExtension("{\"fast_uid\":\"g100\",\"fast_token\":\"t100\"}");
        assertEquals("g100", FastMixSDK.getInstance().getChannelCache("fast_uid"));
        game.switchLogin();
        tap("Please select", AlertDialog.BUTTON_POSITIVE); // no game account yet: bind
        result(161);
        UnityPlayer.messages.clear();
        game.login();
        // After the bind, a plain login reports the google platform.
        assertEquals("google", new JSONObject(result(111)).getString("platform"));

        // Marking the session as guest again makes the next switch meet a Google account that is
        // already bound, so it asks for confirmation.
        SharedPrefUtils.getInstance().put("is_guest_login", true); // another guest, same Google account
        UnityPlayer.messages.clear();
        game.switchLogin();
        tap("Please confirm", AlertDialog.BUTTON_POSITIVE);
        result(161);

        // No to either question is a cancelled switch.
        String[][] accountAndQuestion = {{"bound@gmail.com", "Please confirm"}, {"fresh@gmail.com", "Please select"}};
        // Each pair is a Google account and the dialog title it is expected to raise; the negative
        // answer must give errCode 16200 either way.
        for (String[] c : accountAndQuestion) {
            GoogleSDK.account = c[0];
            SharedPrefUtils.getInstance().put("is_guest_login", true);
            UnityPlayer.messages.clear();
            game.switchLogin();
            tap(c[1], AlertDialog.BUTTON_NEGATIVE);
            assertEquals(16200, new JSONObject(result(162)).getInt("errCode"));
        }
    }

    @Test
    public void switchAccountRefusedByServer() throws Exception {
        guestLogin();
        GoogleSDK.account = "refused@gmail.com";
        // With an empty fast_token the switch fails without any dialog, reporting errCode 0 and
        // the message checked below.
        game.setLoginExtension("{\"fast_uid\":\"g200\",\"fast_token\":\"\"}");
        game.switchLogin();
        JSONObject err = new JSONObject(result(162));
        assertEquals(0, err.getInt("errCode"));
        assertEquals("fast_token is missing", err.getString("errMsg"));
    }

    // job 7; a missing key still pays with the fields read
    @Test
    public void payIsUnpaid() throws Exception {
        String json = "{\"productId\":\"p100\",\"productName\":\"Gems\",\"productDesc\":\"100 gems\",\"price\":600,"
                + "\"buyNum\":1,\"coinNum\":100,\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
                + "\"roleLevel\":9,\"vip\":\"2\",\"orderId\":\"o1\",\"cpExtra\":\"x\",\"extension\":{\"k\":\"v\"}}";
        game.pay(json);
        // Code 122 means unpaid; its msg is the order's string form, which includes productId and
        // extension.
        assertTrue(result(122).contains("productId='p100'"));
        assertTrue(result(122).contains("extension={\"k\":\"v\"}"));
        UnityPlayer.messages.clear();
        // Dropping extension and changing the product id still pays, and extension prints as null.
        game.pay(json.replace(",\"extension\":{\"k\":\"v\"}", "").replace("p100", "p200"));
        assertTrue(result(122).contains("productId='p200'"));
        assertTrue(result(122).contains("extension=null"));
        UnityPlayer.messages.clear();
        GoogleSDK.getInstance().setPaid(true); // only a test's own call makes billing answer paid
        try {
            game.pay(json);
            assertTrue(result(121).contains("productId='p100'"));
        } finally {
            GoogleSDK.getInstance().setPaid(false);
        }
    }

    // jobs 8, 9
    @Test
    public void roleDataAndExitAreLogged() {
        // The role data goes in as JSON; the check below looks for its parsed fields in the
        // GoogleSDK log tag.
        game.submitExtraData("{\"dataType\":3,\"roleId\":\"r7\",\"roleName\":\"Bo\",\"roleLevel\":\"12\",\"serverId\":\"s2\","
                + "\"serverName\":\"Two\",\"moneyNum\":5,\"createRoleTime\":\"1700000000\",\"power\":800,\"vip\":\"1\","
                + "\"professionId\":\"p\",\"profession\":\"mage\",\"gender\":\"f\",\"partyId\":\"\",\"partyName\":\"\","
                + "\"partyRoleId\":\"\",\"partyRoleName\":\"\",\"friends\":\"[]\"}");
        game.exit();
        // Idling lets any posted exit work run before the logs are read.
        idle();
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleSDK")) logs.add(item.msg);
        // Passing logs.toString() as the message prints every captured line if no entry matches.
        assertTrue(logs.toString(), logs.stream().anyMatch(m -> m.startsWith("reportRoleInfo-->FastGameData{dataType=3, roleId='r7'")));
        assertTrue(logs.contains("exit-->"));
    }

    // job 10
    @Test
    public void productListComesBack() throws Exception {
        game.dealProductList("[{\"productId\":\"p1\",\"price\":\"0.99\"}]");
        // The product list comes back unchanged as the 1501 msg.
        assertEquals("[{\"productId\":\"p1\",\"price\":\"0.99\"}]", result(1501));
        assertTrue(new JSONObject(game.getSDKExtension()).has("rand"));
    }

    // job 11
    @Test
    public void notifyNativeCachesAndExtendFunc() {
        // Codes 1201 and 1401 store their payloads in the channel cache under the two keys checked
        // next.
        game.notifyNative(1201, "[{\"id\":1},{\"id\":2}]");
        game.notifyNative(1401, "{\"id\":2}");
        assertEquals("[{\"id\":1},{\"id\":2}]", FastMixSDK.getInstance().getChannelCache("EvvoNor_Server_List"));
        assertEquals("{\"id\":2}", FastMixSDK.getInstance().getChannelCache("EvvoNor_Login_Server"));

        // getLoginExtension through extendFunc returns "" and caches fast_uid; an unknown function
        // name or unparsable JSON returns null instead.
        assertEquals("", game.extendFunc("getLoginExtension", "{\"fast_uid\":\"e1\",\"fast_token\":\"t1\"}"));
        assertEquals("e1", FastMixSDK.getInstance().getChannelCache("fast_uid"));
        assertNull(game.extendFunc("openForum", "{}"));
        assertNull(game.extendFunc("getLoginExtension", "not json"));
    }

    // job 12
    @Test
    public void settingsQueries() {
        // These values come from the SDK's settings, and an unknown parameter key gives "".
        assertEquals("101", game.getChannelId());
        // The center domain points at the local server's port, so the login and switch tests talk
        // to it.
        assertEquals("http://127.0.0.1:18081/", game.getFastCenterDomain());
        assertEquals("TGame", game.getEvvoNorParam("gameName"));
        assertEquals("", game.getEvvoNorParam("NO_SUCH_KEY"));
    }

    // job 21
    @Test
    public void lifecycleReachesCallbacks() {
        List<String> calls = new ArrayList<>();
        FastMixSDK.getInstance().setActivityCallback(new FastActivityCallbackAdapter() {
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onActivityResult(int request, int result, android.content.Intent data) { calls.add("result " + request); }
        });
        // Pause then resume on the controller must reach the callback in that order, before the
        // activity-result call.
        controller.pause().resume();
        game.onActivityResult(42, 0, null);
        assertEquals(List.of("pause", "resume", "result 42"), calls);
    }

    // job 22
    public static class GameApp implements IFastApplication {
        /**
         * Static because the SDK makes its own instance from the class name in meta-data, so the
         * test reads calls through the class.
         */
        static final List<String> calls = new ArrayList<>();
        @Override public void onProxyCreate() { calls.add("create"); }
        @Override public void onProxyAttachBaseContext(Context base) { calls.add("attach"); }
        @Override public void onProxyConfigurationChanged(Configuration c) { calls.add("config"); }
    }

    @Test
    public void gameApplicationGetsProxiedCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("Fast_Game_Application", GameApp.class.getName());
        // Puts the meta-data into the app's package info, where the SDK looks up the game
        // application class name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        GameApp.calls.clear();
        // Calls the hooks in startup order, attach before create; the configuration change then
        // goes through the application itself.
        FastMixSDK.getInstance().onAppAttachBaseContext(app, app.getBaseContext());
        FastMixSDK.getInstance().onAppCreate(app);
        app.onConfigurationChanged(new Configuration());
        assertEquals(List.of("attach", "create", "config"), GameApp.calls);
    }
}
