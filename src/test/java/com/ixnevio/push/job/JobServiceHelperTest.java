/*
 * Checks JobServiceHelper against the JobScheduler. A delay given in seconds becomes the job's
 * minimum latency in milliseconds, and a cancelled job is no longer pending. When the due jobs
 * run, the callback gets each job's content and id, and a notification shows that content under
 * the job's id. cancelAllJob empties the schedule.
 */
package com.ixnevio.push.job;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.service.notification.StatusBarNotification;

import com.solmetix.tgame1.host.PushHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobServiceHelperTest {

    @Test
    public void scheduledJobPendsRunsAndShowsContentCancelledOneNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> results = new ArrayList<>();
        // The callback must be set before jobs run, since it collects each run as "jobId:content".
        JobServiceHelper helper = JobServiceHelper.GetHelper(app);
        helper.setCallBack((content, jobId) -> results.add(jobId + ":" + content));
        helper.ScheduleJob("lunch time", 60, 7);
        helper.ScheduleJob("tea time", 30, 8);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The delay is given in seconds: 60 s gives 60000 ms.
        assertEquals(60000, scheduler.getPendingJob(7).getMinLatencyMillis());
        helper.CancelJob(8);
        assertNull(scheduler.getPendingJob(8));

        // Job 8 was cancelled, so only job 7 runs and the count is 1.
        assertEquals(1, PushHost.runDueJobs());
        assertEquals(Arrays.asList("7:lunch time"), results);
        StatusBarNotification[] shown = app.getSystemService(NotificationManager.class).getActiveNotifications();
        assertEquals(1, shown.length);
        // The notification id is the job id, 7.
        assertEquals(7, shown[0].getId());
        assertEquals("lunch time", shown[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        helper.ScheduleJob("later", 10, 9);
        helper.cancelAllJob();
        // Job 9 is cancelled along with any others, so nothing remains pending.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }
}
