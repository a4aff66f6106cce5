/*
 * Robolectric tests that drive the privacy and permission flows through real activities and read
 * the results Unity would get from UnityPlayer.messages. Each step's started Intent is popped from
 * the previous activity's shadow and used to build the next activity, so the tests follow the same
 * navigation a user would. Permission state comes from the shadow application and package manager.
 * The newest OnAndroidResult payload is checked only after the main looper has run the queued
 * posts. UnityPlayer.messages is static and shared across tests, so it is cleared before each one.
 */
package com.fast.mixsdk;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvonor.bridge.FastUnityContext;
import com.fast.mixsdk.impl.EvvoNorImpl;
import com.fast.mixsdk.utils.SharedPrefUtils;
import com.fast.mixsdk.widget.PermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPermissionTest {
    /**
     * GATE is the permission whose absence holds init on PermissionActivity in the gate test, and
     * CAMERA is the one Unity requests on demand.
     */
    private static final String GATE = "android.permission.READ_PHONE_STATE", CAMERA = "android.permission.CAMERA";

    @Before
    public void setUp() {
        // The message list is static, so without this clear lastResult could return a payload left
        // by an earlier test.
        UnityPlayer.messages.clear();
    }

    private static void idle() {
        // Moves the main looper clock five seconds ahead, which also runs delayed posts; a plain
        // idle would run only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so a second call sees the next
     * launch, and null here proves nothing was started.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Scans backwards so the newest OnAndroidResult wins; in each message, index 1 holds the
     * method name and index 2 the payload.
     */
    private static String lastResult() {
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--)
            if ("OnAndroidResult".equals(UnityPlayer.messages.get(i)[1])) return UnityPlayer.messages.get(i)[2];
        return null;
    }

    /**
     * A minimal request that is fed straight to the page's WebViewClient error callback; only the
     * URL and the main-frame flag vary.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static Activity splash() {
        // setup() takes the activity through create, start and resume, and the idle that follows
        // lets posted work start the next activity.
        Activity splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        idle();
        return splash;
    }

    // job 1: splash -> privacy page; deny closes, agree starts the game and is remembered.
    @Test
    public void launchPrivacyAgreement() {
        Activity splash = splash();
        // This consumes the splash page's launch, so the later started(splash()) call sees only
        // the second splash instance.
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyAgrActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The same privacy intent builds two separate instances, one to test each answer.
        Activity denied = Robolectric.buildActivity(PrivacyAgrActivity.class, privacy).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Privacy Policy", ((TextView) dialog.findViewById(R.id.fast_mixsdk_privacy_tittle)).getText().toString());
        // A failed image keeps the page; a failed page gives the bundled one.
        WebView page = dialog.findViewById(R.id.fast_mixsdk_wv_privacy);
        // Records the URL that was loaded first, so the sub-resource error below can be shown to
        // leave it unchanged.
        String url = shadowOf(page).getLastLoadedUrl();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // A 404 on a request that is not for the main frame, here the logo, must not trigger a
        // reload.
        shadowOf(page).getWebViewClient().onReceivedHttpError(page, request(url + "/logo.png", false), notFound);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The same 404 on the main frame replaces the page with the bundled asset page.
        shadowOf(page).getWebViewClient().onReceivedHttpError(page, request(url, true), notFound);
        assertEquals("file:///android_asset/www/index.html", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(R.id.fast_mixsdk_btn_denied).performClick();
        assertTrue(denied.isFinishing());
        // Denying finishes the activity and launches nothing, so the game never starts.
        assertNull(started(denied));

        Activity agreed = Robolectric.buildActivity(PrivacyAgrActivity.class, privacy).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.fast_mixsdk_btn_agree).performClick();
        assertEquals(FastUnityContext.class.getName(), started(agreed));
        assertTrue(agreed.isFinishing());
        // Agreeing stores true under IS_AGREE_PRIVACY_AGR in SharedPrefUtils; the next splash run
        // reads this flag.
        assertTrue(SharedPrefUtils.getInstance().getBoolean("IS_AGREE_PRIVACY_AGR"));

        // With the flag set, a fresh splash skips the privacy page and launches the game directly.
        assertEquals(FastUnityContext.class.getName(), started(splash()));
    }

    // job 3: a denied configured permission holds init on PermissionActivity until granted.
    @Test
    public void permissionGateResumesInit() {
        // GATE is not granted here, so building the game starts PermissionActivity instead of
        // finishing init.
        Activity game = Robolectric.buildActivity(FastUnityContext.class).setup().get();
        Intent gate = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), gate.getComponent().getClassName());
        idle();
        // Even after five seconds there is no OnAndroidResult, because init waits while the gate
        // is open.
        assertNull(lastResult());

        PermissionActivity perm = Robolectric.buildActivity(PermissionActivity.class, gate).setup().get();
        TextView tips = (TextView) perm.getView("fast_permission_tips_tv");
        // The tips list the reason for each configured permission, numbered from 1.
        assertTrue(tips.getText().toString().contains("1、Reads the device state to keep your account safe"));
        // Not asked before: only the settings path is offered.
        View settings = perm.getView("fast_permission_settings_bt"), confirm = perm.getView("fast_permission_confirm_bt");
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        // Settings is opened for a result with request code 180, and the test later passes the
        // same code to FastMixSDK.onActivityResult.
        ShadowActivity.IntentForResult forResult = shadowOf(perm).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", forResult.intent.getAction());
        assertEquals(180, forResult.requestCode);

        // Once the system would ask again, the request path is offered.
        shadowOf(perm.getPackageManager()).setShouldShowRequestPermissionRationale(GATE, true);
        // A denied result with request code 170, read while the rationale flag is now true, makes
        // the activity swap settings for confirm.
        perm.onRequestPermissionsResult(170, new String[]{GATE}, new int[]{PERMISSION_DENIED});
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(View.GONE, settings.getVisibility());
        confirm.performClick();
        // Confirm asks the system again with request code 170, the code its result handler
        // expects.
        assertEquals(170, shadowOf(perm).getLastRequestedPermission().requestCode);

        // The grant is made on the application before the result arrives, so any permission check
        // agrees with the result array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GATE);
        perm.onRequestPermissionsResult(170, new String[]{GATE}, new int[]{PERMISSION_GRANTED});
        assertTrue(perm.isFinishing());
        idle();
        // Once GATE is granted the activity finishes and the held init resumes, reporting code
        // 101; the payload is the assertion message so it shows on failure.
        assertTrue(lastResult(), lastResult().contains("\"code\":101"));
        // Coming back from the settings again inits again, and the plugins once per init.
        int listeners = EvvoNorImpl.getInstance().getSDKCallback().size();
        // Request code 180 with RESULT_OK mimics the return from the settings screen.
        FastMixSDK.getInstance().onActivityResult(180, Activity.RESULT_OK, null);
        idle();
        assertEquals(listeners, EvvoNorImpl.getInstance().getSDKCallback().size());
    }

    // job 13: Unity checks and requests permissions; the answer comes back as OnAndroidResult.
    @Test
    public void unityCheckAndRequestPermissions() {
        FastUnityContext game = Robolectric.buildActivity(FastUnityContext.class).setup().get();
        // CAMERA is not granted yet, so the request below goes to the system with request code
        // 190.
        assertFalse(game.checkPermission(CAMERA));
        game.requestPermissions(CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(190, request.requestCode);
        // A denial comes back to Unity as code 191, with the permission name as msg.
        game.onRequestPermissionsResult(190, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("{\"code\":191,\"msg\":\"" + CAMERA + "\"}", lastResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertTrue(game.checkPermission(CAMERA));
        // When the permission is already granted, the request answers code 190 with the permission
        // name.
        game.requestPermissions(CAMERA);
        assertEquals("{\"code\":190,\"msg\":\"" + CAMERA + "\"}", lastResult());
    }
}
