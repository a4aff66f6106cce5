/*
 * Drives the app from a line-by-line script inside one Robolectric run: run() starts three local
 * servers, launches the launcher activity, then passes each script line to step() and calls
 * settle() after it. The activities list serves as the back stack, with its last entry as the top,
 * and launch(), finish() and settle() keep it and the inFront flag in step with the lifecycle
 * calls they make. An intent for another package is held as the current system screen, together
 * with the activity that started it, so later grant, deny or back lines can hand that activity its
 * result. Script arguments become reflective method calls in invoke(), and report() prints each
 * newly shown dialog and notification once.
 */
package com.solmetix.tgame1.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvonor.bridge.FastUnityContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's part: launches the app under Robolectric as Android would (the Application, then the
 * launcher activity, following every activity started), brings up the stand-in servers and plays
 * the script named by -Dscript, printing what comes back. Not a test: run it with the README's
 * start command. Script lines:
 * <pre>
 * call METHOD [ARG | ARG ...]    a Unity call on the game activity (FastUnityContext)
 * tap TEXT                       a person's tap on the shown dialog's or screen's view with that text (or id name)
 * grant | deny                   the person's answer to the last system permission request
 * grant PERMISSION               the person turns the permission on in the app's settings screen
 * back                           the person returns from a system screen (settings) to the app
 * home                           the person leaves the app for the home screen (it is then not in front)
 * wait MS                        time passes (the main looper runs, network answers arrive)
 * launch                         the person closes the app (every activity finishes) and starts it again
 * host METHOD [ARG | ARG ...]    a host action: a static method of PushHost, NotchHost or AudioHost
 * # ...                          a comment
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Searched in this order by a host line: the first class with a method of that name and
     * argument count wins, so a name shared by two classes always reaches the earlier one.
     */
    private static final Class<?>[] HOSTS = {PushHost.class, NotchHost.class, AudioHost.class};

    /**
     * Oldest first; the last entry is the top activity, the only one resumed while inFront is
     * true.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Dialogs and notifications already printed, so report() prints each once even though it runs
     * after every script line.
     */
    private final Set<Object> seen = new HashSet<>();
    private Application app;
    /**
     * The intent last sent to another package's screen; systemScreenCaller is the activity that
     * was on top then. The grant, deny and back lines answer it and clear it.
     */
    private Intent systemScreen;
    /**
     * False after a home line; while it is false the top activity is already stopped, so launch()
     * and finish() skip pausing it.
     */
    private boolean inFront = true;
    /**
     * Kept so that a launch line can start the app the same way again after the stack is emptied.
     */
    private Intent launcher;
    private Activity systemScreenCaller;

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard output, interleaved with the script trace.
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        // The stand-in servers, on the ports that assets/fast_developer_config.properties names.
        com.fast.stub.AccountServer.start(18081);
        NotchHost.startDeviceInfoServer(18082);
        PushHost.startPushServer(18083);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
        // The first resolved activity is taken as the launcher; an app with none makes get(0)
        // throw before any script line runs.
        launcher = new Intent(main).setClassName(app, found.get(0).activityInfo.name);
        launch(launcher);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A failing line is printed with a leading "!" and the script goes on; settle() still
            // runs, so any activity the failed step did start is followed.
            try {
                step(line);
            } catch (Exception e) {
                System.out.println("! " + line + ": " + e);
            }
            settle();
        }
    }

    private void step(String line) throws Exception {
        // The verb is the first word, and rest keeps everything after it, trimmed, so "tap  Sign
        // in" gives rest "Sign in" with its inner space kept.
        String verb = line.split("\\s+", 2)[0];
        String rest = line.substring(verb.length()).trim();
        switch (verb) {
            case "call":
                String[] call = split(rest);
                Object ret = invoke(FastUnityContext.class, game(), call[0], Arrays.copyOfRange(call, 1, call.length));
                // A void method yields NO_VALUE and prints nothing; a method that returns null
                // prints "return null".
                if (ret != NO_VALUE) {
                    System.out.println("return " + ret);
                }
                break;
            case "tap":
                tap(rest);
                break;
            // grant with a permission name grants it directly and breaks; a bare grant falls
            // through into the deny case, which answers the pending request with the outcome taken
            // from the verb.
            case "grant":
                if (!rest.isEmpty()) {
                    shadowOf(app).grantPermissions(rest);
                    break;
                }
            case "deny":
                answerPermission(verb.equals("grant"));
                break;
            case "back":
                // Leaving a settings screen gives its caller RESULT_CANCELED with no data, the
                // same as returning from a system screen with back.
                shadowOf(systemScreenCaller).receiveResult(systemScreen, Activity.RESULT_CANCELED, null);
                systemScreen = null;
                break;
            case "launch":
                // Finishing from the top down means only the real top is paused and stopped,
                // because the activities below it are already stopped.
                while (!activities.isEmpty()) {
                    finish(activities.get(activities.size() - 1));
                }
                // Set before launch() so that the new launcher activity counts as shown.
                inFront = true;
                launch(launcher);
                break;
            case "home":
                // Only the top activity is paused and stopped; with inFront false, settle() then
                // reports the process as cached through PushHost.appInFront.
                activities.get(activities.size() - 1).pause().stop();
                inFront = false;
                break;
            case "wait":
                passTime(Long.parseLong(rest));
                break;
            case "host":
                String[] host = split(rest);
                for (Class<?> c : HOSTS) {
                    // Host methods are static, so the target is null; NOT_FOUND means that class
                    // has no match for the name and argument count, and the next class is tried.
                    Object r = invoke(c, null, host[0], Arrays.copyOfRange(host, 1, host.length));
                    if (r != NOT_FOUND) {
                        return;
                    }
                }
                throw new NoSuchMethodException(host[0]);
            default:
                throw new IllegalArgumentException("unknown line");
        }
    }

    /**
     * Splits "NAME arg | arg": "setUser 7 | Ann Lee" yields ["setUser", "7", "Ann Lee"]. An
     * argument may hold spaces, a bar only counts after whitespace, and the limit -1 keeps a
     * trailing empty argument, so "f x |" gives ["f", "x", ""].
     */
    private static String[] split(String rest) {
        String[] head = rest.split("\\s+", 2);
        List<String> parts = new ArrayList<>();
        parts.add(head[0]);
        if (head.length > 1) {
            for (String arg : head[1].split("\\s+\\|", -1)) {
                parts.add(arg.trim());
            }
        }
        return parts.toArray(new String[0]);
    }

    /**
     * Distinct marker objects compared by identity, so no real return value can be mistaken for
     * either of them.
     */
    private static final Object NO_VALUE = new Object(), NOT_FOUND = new Object();

    /** Calls the method of that name whose parameters take the arguments (ints, booleans, strings, varargs). */
    private static Object invoke(Class<?> type, Object target, String name, String[] args) throws Exception {
        // Matching uses only the name and the argument count; the first fitting method in
        // getMethods() order is called, and a parse failure throws instead of trying another
        // overload.
        for (Method m : type.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            // A varargs method fits any count from one less than its parameter count upward, e.g.
            // f(String, Object...) fits 1, 2 or 3 arguments.
            boolean fits = m.isVarArgs() ? args.length >= p.length - 1 : args.length == p.length;
            if (!m.getName().equals(name) || !fits) {
                continue;
            }
            Object[] values = new Object[p.length];
            for (int i = 0; i < p.length; i++) {
                if (m.isVarArgs() && i == p.length - 1) {
                    // The varargs slot receives every remaining argument, still as strings, in one
                    // Object[].
                    values[i] = Arrays.copyOfRange(args, i, args.length, Object[].class);
                } else if (p[i] == int.class) {
                    values[i] = Integer.parseInt(args[i]);
                } else if (p[i] == long.class) {
                    values[i] = Long.parseLong(args[i]);
                } else if (p[i] == boolean.class) {
                    values[i] = Boolean.parseBoolean(args[i]);
                } else {
                    // Any other parameter gets the text unchanged, except the word null, which
                    // passes null.
                    values[i] = "null".equals(args[i]) ? null : args[i];
                }
            }
            Object ret = m.invoke(target, values);
            return m.getReturnType() == void.class ? NO_VALUE : ret;
        }
        return NOT_FOUND;
    }

    private FastUnityContext game() {
        // Searched from the bottom of the stack, so when several game activities are open the
        // oldest one that is not finishing is used.
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() instanceof FastUnityContext && !c.get().isFinishing()) {
                return (FastUnityContext) c.get();
            }
        }
        throw new IllegalStateException("the game activity is not running");
    }

    private void launch(Intent intent) throws Exception {
        System.out.println("started activity " + intent.getComponent().getClassName());
        ActivityController<? extends Activity> running = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        // When an activity of the same class is already on top and its launch mode is not
        // standard, it gets onNewIntent instead of a second instance being built.
        if (running != null && running.get().getClass().getName().equals(intent.getComponent().getClassName())
                && mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
            running.newIntent(intent);
            return;
        }
        // When the app is in the background its top activity is already stopped, so pausing it
        // again is skipped.
        if (running != null && inFront) {
            running.pause().stop();
        }
        inFront = true;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume until it is visible,
        // before its texts are read.
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
        activities.add(started);
        List<String> texts = new ArrayList<>();
        texts(started.get().getWindow().getDecorView(), texts);
        System.out.println("screen " + type.getSimpleName() + " " + texts);
    }

    /** Runs what is due, follows started and finished activities, and prints dialogs and notifications. */
    private void settle() throws Exception {
        // At most 20 rounds, each idling the main looper and then following new starts and
        // finishes; it stops at the first round without change, so activities that keep starting
        // each other cannot loop forever.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                changed = true;
                // Intents for this package become activities; any other intent (a settings screen,
                // the permission request) is only recorded as the system screen over the current
                // top.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(next);
                } else {
                    System.out.println("started system screen " + next.getAction() + " " + next.getData());
                    systemScreen = next;
                    systemScreenCaller = top();
                }
            }
            // Iterates over a copy, because finish() removes entries while the loop runs.
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                if (c.get().isFinishing()) {
                    // Checked before finish() takes the activity off the stack.
                    boolean wasTop = c.get() == top();
                    finish(c);
                    // Only a finished top activity, while the app is in front, uncovers the one
                    // below: that one is restarted, given the result, then resumed, the order
                    // Android uses, so onActivityResult runs before onResume.
                    if (wasTop && inFront && top() != null) {
                        ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
                        below.restart();
                        try {
                            // receiveResult throws when the finished activity was not started for
                            // a result, and that case is ignored.
                            shadowOf(below.get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // it was not started for a result
                        }
                        below.resume();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
        // The process counts as foreground only while an activity is shown and the app is in
        // front.
        PushHost.appInFront(inFront && top() != null);
        report();
    }

    /** Only the top activity runs, and only while the app is in front: the others are already stopped. */
    private void finish(ActivityController<? extends Activity> c) {
        System.out.println("finished activity " + c.get().getClass().getName());
        if (c.get() == top() && inFront) {
            c.pause().stop();
        }
        activities.remove(c);
        c.destroy();
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private void report() {
        // Only the most recent dialog is checked, so an older dialog still showing beneath it is
        // not reported.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
            if (dialog instanceof AlertDialog) {
                org.robolectric.shadows.ShadowAlertDialog a = shadowOf((AlertDialog) dialog);
                StringBuilder buttons = new StringBuilder();
                // Buttons are listed negative, neutral, positive, skipping any that are absent or
                // have empty text.
                for (int which : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE}) {
                    if (((AlertDialog) dialog).getButton(which) != null && ((AlertDialog) dialog).getButton(which).getText().length() > 0) {
                        buttons.append(" [").append(((AlertDialog) dialog).getButton(which).getText()).append("]");
                    }
                }
                System.out.println("dialog \"" + a.getTitle() + "\" \"" + a.getMessage() + "\"" + buttons);
            } else {
                List<String> texts = new ArrayList<>();
                texts(dialog.getWindow().getDecorView(), texts);
                System.out.println("dialog " + dialog.getClass().getSimpleName() + " " + texts);
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (seen.add(n)) {
                System.out.println("notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
        }
    }

    /**
     * Collects texts depth-first, skipping any view that is not VISIBLE along with all its
     * children; a clickable view without text is listed as <id name> so that a tap line can name
     * it.
     */
    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v.isClickable() && v.getId() != View.NO_ID) {
            out.add("<" + v.getResources().getResourceEntryName(v.getId()) + ">");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The latest dialog is searched first, so its buttons win over the same text on the screen
     * beneath; the first match in depth-first order is clicked.
     */
    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = null;
        if (dialog != null && dialog.isShowing()) {
            found = find(dialog.getWindow().getDecorView(), text);
        }
        if (found == null && top() != null) {
            found = find(top().getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new IllegalStateException("nothing shown says " + text);
        }
        found.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view matches by its resource entry name, looked up only for ids above this threshold,
        // or by text exactly equal to the given one.
        boolean named = v.getId() != View.NO_ID && v.getId() > 0x7f000000 && text.equals(v.getResources().getResourceEntryName(v.getId()));
        if (named || (v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Answers the system permission dialog as Android does: through the requesting activity's result. */
    private void answerPermission(boolean granted) {
        if (systemScreen == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(systemScreen.getAction())) {
            throw new IllegalStateException("no permission request is shown");
        }
        String[] names = systemScreen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every requested permission gets the same answer, so denying a request for two
        // permissions yields two PERMISSION_DENIED entries.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // The permissions are granted before the result is delivered, so permission checks the
            // activity makes while handling it already see them granted.
            shadowOf(app).grantPermissions(names);
        }
        // Names and results go back under the same extras keys the request intent carries.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(systemScreenCaller).receiveResult(systemScreen, Activity.RESULT_OK, answer);
        systemScreen = null;
    }

    /** Lets the time pass in steps, so that answers from other threads reach the main looper. */
    private static void passTime(long ms) throws InterruptedException {
        // Runs in 50 ms steps, rounding up: wait 120 takes three steps, 150 ms. Each sleep lets
        // other threads post their work, and idleFor then moves the looper clock forward by the
        // same step so delayed messages come due.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
