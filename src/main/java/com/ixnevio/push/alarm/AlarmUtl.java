/*
 * Schedules one-shot wake-up alarms keyed by job id, backed by one broadcast receiver registered
 * on first use in the application context. ScheduleJob cancels any tracked alarm with the same id,
 * then sets an alarm whose broadcast carries the content and the id. When that broadcast arrives,
 * the receiver drops the id from jobIds, shows the notification and calls the shared callback.
 * jobIds mirrors the pending alarms so CancelSameJob and onDestroy know what to cancel. onDestroy
 * also unregisters the receiver, and the next ScheduleJob registers a fresh one.
 */
package com.ixnevio.push.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.ixnevio.push.callback.ScheduleJobCallBack;
import com.ixnevio.push.job.JobServiceHelper;
import com.ixnevio.push.job.NotificationJobService;

import java.util.HashSet;
import java.util.Set;

/**
 * Alarm-based jobs: an alarm per job id fires a broadcast that shows the job's content as
 * NotificationJobService does and tells the ScheduleJobCallBack.
 */
public class AlarmUtl {
    private static final String TAG = "JobInfo_ixnevio";
    private static final String ACTION = "com.ixnevio.push.alarm.JOB";
    private static final String JOB_ID_KEY = "job_id";

    private static AlarmUtl alarmUtl;

    private final Context context;
    private final Set<Integer> jobIds = new HashSet<>();
    private BroadcastReceiver receiver;

    private AlarmUtl(Context context) {
        // Holds the application context so the long-lived singleton keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes the instance; contexts passed later are ignored.
     */
    public static synchronized AlarmUtl GetAlarmUtl(Context context) {
        if (alarmUtl == null) {
            alarmUtl = new AlarmUtl(context);
        }
        return alarmUtl;
    }

    public synchronized void ScheduleJob(String content, int seconds, int jobId) {
        CancelSameJob(jobId);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int id = intent.getIntExtra(JOB_ID_KEY, -1);
                    String text = intent.getStringExtra(JobServiceHelper.PUSH_CONTENT_KEY);
                    // Locks the instance because jobIds is also changed by the synchronized
                    // schedule and cancel methods.
                    synchronized (AlarmUtl.this) {
                        jobIds.remove(id);
                    }
                    NotificationJobService.showNotification(c, text, id);
                    ScheduleJobCallBack callBack = JobServiceHelper.GetJobCallBack();
                    if (callBack != null) {
                        callBack.onReceive(text, id);
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 a runtime receiver must state its export mode; not exported keeps
                // other apps from sending it this action.
                context.registerReceiver(receiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter(ACTION));
            }
        }
        Intent intent = new Intent(ACTION).putExtra(JobServiceHelper.PUSH_CONTENT_KEY, content).putExtra(JOB_ID_KEY, jobId);
        // For seconds 30 the trigger is now plus 30000 ms; the long literal keeps a large seconds
        // value from overflowing int.
        alarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pending(intent, jobId));
        jobIds.add(jobId);
        Log.d(TAG, "alarm job scheduled jobId:" + jobId);
    }

    public synchronized void CancelSameJob(int jobId) {
        if (jobIds.remove(jobId)) {
            // A bare intent is enough to cancel: PendingIntent matching uses action, package and
            // request code, not extras, so it finds the alarm set for jobId.
            alarmManager().cancel(pending(new Intent(ACTION), jobId));
            Log.d(TAG, "alarm job cancelled jobId:" + jobId);
        }
    }

    public synchronized void onDestroy() {
        // Loops over a copy because CancelSameJob removes each id from jobIds.
        for (Integer id : jobIds.toArray(new Integer[0])) {
            CancelSameJob(id);
        }
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent pending(Intent intent, int jobId) {
        // Setting the package makes the broadcast explicit to this app, and because both the set
        // and cancel paths pass through here, their intents match.
        intent.setPackage(context.getPackageName());
        // Using jobId as the request code gives each job its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the content extra when the same id is scheduled again.
        return PendingIntent.getBroadcast(context, jobId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
