/*
 * A JobService whose onStartJob does all its work synchronously. It reads the content extra, posts
 * a notification through showNotification, calls the JobServiceHelper callback if one is set, then
 * asks the helper to finish the job. Returning false tells the scheduler nothing keeps running on
 * another thread. showNotification is static, so AlarmUtl's receiver posts its notifications the
 * same way.
 */
package com.ixnevio.push.job;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnevio.android.utl.ResourceUtils;
import com.ixnevio.push.callback.ScheduleJobCallBack;

/**
 * Runs a job scheduled by JobServiceHelper: shows its content as a notification, tells the
 * ScheduleJobCallBack and finishes the job.
 */
public class NotificationJobService extends JobService {
    private static final String TAG = "JobInfo_ixnevio";
    private static final String CHANNEL_ID = "channel_job";

    @Override
    public boolean onStartJob(JobParameters params) {
        // A missing extra gives "", so the notification shows empty text instead of failing.
        String content = params.getExtras().getString(JobServiceHelper.PUSH_CONTENT_KEY, "");
        Log.d(TAG, "onStartJob jobId:" + params.getJobId() + " content:" + content);
        showNotification(this, content, params.getJobId());
        ScheduleJobCallBack callBack = JobServiceHelper.GetJobCallBack();
        if (callBack != null) {
            callBack.onReceive(content, params.getJobId());
        }
        JobServiceHelper.GetHelper(this).finishJob(this, params);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule a stopped job.
        return false;
    }

    /** Shows content under the app name, with the job id as the notification id. */
    public static void showNotification(Context context, String content, int jobId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps that channel, so doing this on
            // every notification only ensures it exists.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "job", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Using jobId as the notification id makes a later notification for the same job replace
        // the earlier one.
        manager.notify(jobId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(ResourceUtils.getMipmapId(context, "push_icon"))
                .setContentTitle(context.getString(ResourceUtils.getStringId(context, "app_name")))
                .setContentText(content)
                .setAutoCancel(true)
                .build());
    }
}
