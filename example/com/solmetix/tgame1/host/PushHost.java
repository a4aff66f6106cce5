package com.solmetix.tgame1.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.push.job.JobServiceHelper;
import com.ixnevio.stub.PushServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Host actions for the push service and the local notification jobs, as the system would do them. */
public class PushHost {
    /**
     * Static, so one server and one service last across all script lines.
     */
    private static PushServer server;
    private static ServiceController<OnlineService> online;
    private static int startId;

    /** The device's process state: in front while one of the app's activities is shown, else in the background. */
    public static void appInFront(boolean inFront) {
        // The app is reported as the only running process. Cached importance stands for the
        // background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** Starts the stand-in push server on 127.0.0.1:port (0 = any free port). */
    public static PushServer startPushServer(int port) throws Exception {
        // With port 0, getPort gives the port actually bound.
        server = new PushServer(port);
        System.out.println("push server: listening on 127.0.0.1:" + server.getPort());
        return server;
    }

    /** Starts OnlineService, or hands the running one a new command, with these extras (null = left out). */
    public static OnlineService startOnlineService(String cmd, String serverIp, String port, String user, String activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, OnlineService.class).putExtra("CMD", cmd).putExtra("serverIp", serverIp)
                .putExtra("serverPort", port).putExtra("userName", user).putExtra("path_activity", activity);
        // A new Application means a new Robolectric environment, so the old controller is not
        // reused.
        if (online == null || online.get().getApplication() != app) {
            online = Robolectric.buildService(OnlineService.class, intent).create();
        }
        // Each command gets a higher start id, as the system numbers them.
        online.withIntent(intent).startCommand(0, ++startId);
        // Runs what the command posted to the main thread before the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("OnlineService: CMD " + cmd + " server " + serverIp + ":" + port + " user " + user
                + " -> saved users " + app.getSharedPreferences("udp", 0).getString("userName", ""));
        printNotifications();
        return online.get();
    }

    /** Lets the push server send a message to a logged-in user and waits for the service to acknowledge it. */
    public static boolean pushMessage(String user, String id, String text) throws Exception {
        // After up to 5 s, push is tried whether or not the user has logged in. It returns false
        // when the user has not.
        waitFor(() -> server.isLoggedIn(user), 5000);
        // Counted before the push, so only acknowledgements that arrive after it count.
        int acks = server.acks.size();
        if (!server.push(user, id, text)) {
            System.out.println("push server: " + user + " is not logged in");
            return false;
        }
        waitFor(() -> server.acks.size() > acks, 5000);
        System.out.println("push server: acknowledgements " + server.acks);
        printNotifications();
        // True only if a new acknowledgement arrived within the 5 s.
        return server.acks.size() > acks;
    }

    /** Unity's calls on JobServiceHelper (setCallBack, then ScheduleJob); the game's callback prints what it gets. */
    public static void scheduleJob(String content, int seconds, int jobId) {
        JobServiceHelper helper = JobServiceHelper.GetHelper(RuntimeEnvironment.getApplication());
        // Replaces any earlier callback on the helper.
        helper.setCallBack((c, id) -> System.out.println("ScheduleJobCallBack.onReceive " + c + " " + id));
        helper.ScheduleJob(content, seconds, jobId);
        printPending();
    }

    public static void cancelJob(int jobId) {
        JobServiceHelper.GetHelper(RuntimeEnvironment.getApplication()).CancelJob(jobId);
        printPending();
    }

    public static void cancelAllJob() {
        JobServiceHelper.GetHelper(RuntimeEnvironment.getApplication()).cancelAllJob();
        printPending();
    }

    private static void printPending() {
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            System.out.println("pending job " + job.getId() + " (delay " + job.getMinLatencyMillis() + " ms)");
        }
    }

    /** Runs every pending job as the system does once its delay has passed: starts its JobService and calls onStartJob. */
    public static int runDueJobs() throws Exception {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        int run = 0;
        // Runs every pending job at once, whatever its delay.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId()); // a one-off job leaves the pending list when it runs
            // A fresh service instance is built and created for each job.
            JobService service = Robolectric.buildService(
                    Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
            System.out.println("job " + job.getId() + " (delay " + job.getMinLatencyMillis() + " ms): start "
                    + job.getService().getShortClassName());
            // Only the job id and extras are filled in; the other parameters are null, 0 or false.
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                    false, false, false, null, null, null));
            // Whether the service called jobFinished.
            System.out.println("job " + job.getId() + " finished: " + shadowOf(service).getIsJobFinished());
            run++;
        }
        printNotifications();
        return run;
    }

    /** Runs the main looper (network replies reach the service through it) until done or millis pass. */
    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Wall-clock time, because the answers come from other threads in real time.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked once more at the deadline, so a late success still returns
            // true.
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            Thread.sleep(50);
        }
    }

    private static void printNotifications() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        System.out.println("notifications showing: " + nm.getActiveNotifications().length);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            Notification note = n.getNotification();
            System.out.println("notification " + n.getId() + ": " + note.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + note.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
