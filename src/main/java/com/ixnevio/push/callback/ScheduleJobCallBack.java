package com.ixnevio.push.callback;

/**
 * Result of a scheduled job: its content and job id when it ran, or an error text and -1.
 */
public interface ScheduleJobCallBack {
    /**
     * Called on the main thread, both by the job service and by the alarm receiver.
     */
    void onReceive(String content, int jobId);
}
