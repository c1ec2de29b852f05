/*
 * Job that, when the scheduler runs it, starts JDSPushService on a worker thread if it is not
 * already running and then reports completion. scheduleJob sets it up under job id 1, as a single
 * delayed run on Android N and later and as a periodic job before that; cancelJob removes it.
 */
package com.weltetia.jdpush_new.keeplive;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.weltetia.jdpush_new.JDSPushService;
import com.weltetia.jdpush_new.util.CommonUtil;
import com.weltetia.jdpush_new.util.DateUtils;
import com.weltetia.jdpush_new.util.logs.LogImpl;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveJobService extends JobService{

    private static final String TAG = KeepLiveJobService.class.getSimpleName();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The scheduler drives this service through onStartJob, so a plain start command should
        // not keep it alive or recreate it.
        return JobService.START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        LogImpl.getInstance().d(TAG,"onStartJob()," +  DateUtils.currentTime());
        // onStartJob runs on the main thread, so the service check and start happen on a new
        // thread; returning true below tells the scheduler the job stays active until jobFinished
        // is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                if (CommonUtil.isServiceRunning(context,JDSPushService.class)){
                    LogImpl.getInstance().d(TAG,"jd push service is running .");
                } else {
                    try{
                        Intent jdServiceIntent = new Intent(context,JDSPushService.class);
                        context.startService(jdServiceIntent);
                        LogImpl.getInstance().e(TAG,"job service start jd push .");
                    } catch (Exception e){
                        LogImpl.getInstance().e(TAG,e.getMessage());
                    }
                }
                // On N and later the job is a one-shot with a fixed delay, so passing true asks
                // the scheduler to run it again under the backoff policy set in scheduleJob; the
                // older periodic job repeats by itself and needs no reschedule.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    jobFinished(jobParameters, true);
                } else {
                    jobFinished(jobParameters, false);
                }
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogImpl.getInstance().e(TAG,"onStopJob()," + DateUtils.currentTime());
        // False means the scheduler does not reschedule this run when it stops the job early.
        return false;
    }

    /**
     * Cancelling id 1 first replaces any earlier job, so only one exists. 30 * 60 * 1000 =
     * 1,800,000 ms, i.e. 30 minutes, the same interval as the periodic value; setting minimum
     * latency equal to the override deadline aims the run at 30 minutes. Linear backoff of 30000
     * ms spaces retries 30 s, 60 s, 90 s apart, and persistence keeps the job across reboots.
     */
    public static void scheduleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {

            jobScheduler.cancel(1);
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, KeepLiveJobService.class));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setMinimumLatency(30 * 60 * 1000);
                builder.setOverrideDeadline(30 * 60 * 1000);// 最大延迟执行时间
            } else {
                builder.setPeriodic(1800000);
            }
            builder.setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_LINEAR);//重试策略(间隔时间,重试策略)
            builder.setPersisted(true);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Cancels by the same id 1 used in scheduleJob; errors are logged, not thrown.
     */
    public static void cancelJob(Context context) {
        try{
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(1);
            }
        }catch (Exception e){
           LogImpl.getInstance().e(TAG,e.toString());
        }
    }
}
