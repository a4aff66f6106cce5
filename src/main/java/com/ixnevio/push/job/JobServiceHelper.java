/*
 * Schedules delayed push-notification jobs through the platform JobScheduler and cancels them by
 * id or all at once. A single process-wide helper holds the context, and a static callback is
 * shared by all callers. The callback must be set before ScheduleJob, which throws otherwise and
 * uses the callback to report a refused schedule. Scheduling first cancels any pending job with
 * the same id, then builds a JobInfo for NotificationJobService whose extras carry the push
 * content. onDestroy clears the JobScheduler jobs and then lets AlarmUtl release its own state.
 */
package com.ixnevio.push.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixnevio.push.alarm.AlarmUtl;
import com.ixnevio.push.callback.ScheduleJobCallBack;

import java.util.List;

public class JobServiceHelper {
    private static final String TAG = "JobInfo_ixnevio";

    public static final String PUSH_CONTENT_KEY = "push_content";

    /**
     * Lazily created singleton that keeps the context from the first GetHelper call and ignores
     * contexts passed later.
     */
    private static JobServiceHelper helper;

    private Context context;

    /**
     * Static, so every caller shares it; setCallBack stores only the first non-null callback, and
     * later calls leave it unchanged.
     */
    private static ScheduleJobCallBack mCallback;

    private JobServiceHelper(Context context) {
        this.context = context;
    }

    //  任务结果回调
    public void setCallBack(ScheduleJobCallBack callback) {
        if (callback == null) {
            throw new NullPointerException("设置ScheduleJobCallBack 参数不能为Null..");
        }

        if (mCallback == null) {
            mCallback = callback;
        }
    }

    public static ScheduleJobCallBack GetJobCallBack() {
        return mCallback;
    }

    //  获得帮助类
    public static JobServiceHelper GetHelper(Context context) {
        // Double-checked locking ensures concurrent first calls create one instance, while later
        // calls return it without locking.
        if (helper == null) {
            synchronized (JobServiceHelper.class) {
                if (helper == null) {
                    helper = new JobServiceHelper(context);
                }
            }
        }
        return helper;
    }

    /**
     * 创建JobInfo
     */
    private JobInfo createJobInfo(String content, int seconds, int jobId) {
        // The caller supplies the job id, so each id stands for at most one pending job of this
        // component.
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context.getApplicationContext(), NotificationJobService.class));
        //延时时间
        builder.setMinimumLatency(seconds * 1000);
        //执行的最长延时时间
        builder.setOverrideDeadline(seconds * 1000);
        //设置网络条件
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        //设置设备在待机时是否执行
        builder.setRequiresDeviceIdle(false);
        //设备重启后，此job是否有效
        builder.setPersisted(false);

        PersistableBundle bundle = new PersistableBundle();

        // Null or empty content leaves the extras bundle empty, so no push_content key is present.
        if (!TextUtils.isEmpty(content))
            bundle.putString(PUSH_CONTENT_KEY, content);

        builder.setExtras(bundle);
        return builder.build();
    }

    /**
     * JobService调用类
     */
    private void ScheduleJobWithJobService(String content, int seconds, int jobId) {
        // Removing any pending job with the same id first keeps one job per id.
        CancelJobOfJobService(jobId);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int code = scheduler.schedule(createJobInfo(content, seconds, jobId));

        // A non-success code is reported to the callback as "job scheduler failed" with code -1,
        // while success is only logged.
        if (code != JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "job scheduler failed code:" + code);
            mCallback.onReceive("job scheduler failed", -1);
        } else {
            Log.d(TAG, "job scheduler success code:" + code);
        }
    }

    private void ScheduleJobWithAlarm(String content, int seconds, int jobId) {
        AlarmUtl.GetAlarmUtl(context).ScheduleJob(content, seconds, jobId);
    }

    /**
     * 开始Job
     */
    public void ScheduleJob(String content, int seconds, int jobId) {
        // The check is made here because a refused schedule calls mCallback without checking it
        // for null.
        if (mCallback == null) {
            throw new NullPointerException("must set callback first!");
        }
        Log.d(TAG, "Scheduling job  " + "content:" + content + "\n " + "seconds:" + seconds + "\n " + "jobId:" + jobId);

        Log.d(TAG, "5.0以上使用JobService");
        ScheduleJobWithJobService(content, seconds, jobId);
    }

    /**
     * 取消Job
     */
    public void CancelJob(int jobId) {
        Log.d(TAG, "cancelJob jobScheduler....  " + "jobId:" + jobId);
        CancelJobOfJobService(jobId);
    }

    private void CancelJobOfJobService(int jobId) {
        Log.d(TAG, "CancelJobOfJobService....  ");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> infos = scheduler.getAllPendingJobs();
        if (infos.size() == 0) {
            return;
        }

        // Only the first pending job whose id matches is cancelled before the method returns; if
        // nothing matches, it just logs.
        for (JobInfo info : infos) {
            if (info.getId() == jobId) {
                Log.d(TAG, "取消的jobId=" + jobId);
                scheduler.cancel(jobId);
                return;
            }
        }

        Log.d(TAG, "没有需要取消的job...");
    }

    private void CancelAllJobOfJobService() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> infos = scheduler.getAllPendingJobs();
        if (infos.size() == 0) {
            return;
        }

        // Each pending job is cancelled one by one by its own id.
        for (JobInfo info : infos) {
            scheduler.cancel(info.getId());
        }
    }

    private void CancelJobOfAlarm(int jobId) {
        AlarmUtl.GetAlarmUtl(context).CancelSameJob(jobId);
    }

    /**
     * 取消所有Job
     */
    public void cancelAllJob() {
        Log.d(TAG, "cancelAllJob jobScheduler....  ");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
    }

    public void finishJob(JobService service, JobParameters params) {
        Log.d(TAG, "finishJob....  ");

        // Passing false tells the scheduler this job does not need rescheduling.
        service.jobFinished(params, false);
    }

    public void onDestroy() {
        // Scheduled jobs are cleared through cancelAll and then per id, after which AlarmUtl runs
        // its own cleanup.
        cancelAllJob();
        CancelAllJobOfJobService();
        AlarmUtl.GetAlarmUtl(context).onDestroy();
    }
}
