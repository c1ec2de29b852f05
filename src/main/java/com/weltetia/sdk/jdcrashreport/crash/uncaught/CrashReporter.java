/*
 * Collects uncaught exceptions and uploads them in batches. report() records the calling thread
 * and hands an UncaughtTask to TaskScheduler. The task builds a CrashInfo, adds any extra data
 * from the callback, encodes it and offers it to a bounded queue. A QueueFlusher, registered with
 * TaskScheduler when the singleton is built, decodes every queued report, clears the queue, resets
 * queueFull and uploads the batch. The static lastReportTime and queueFull values and the lock on
 * pendingReports are shared by both paths.
 */
package com.weltetia.sdk.jdcrashreport.crash.uncaught;

import android.util.Log;

import com.weltetia.sdk.jdcrashreport.CrashHandleCallback;
import com.weltetia.sdk.jdcrashreport.CrashReportConfig;
import com.weltetia.sdk.jdcrashreport.util.CrashCodec;
import com.weltetia.sdk.jdcrashreport.util.CrashUploader;
import com.weltetia.sdk.jdcrashreport.util.TaskScheduler;
import com.weltetia.sdk.jdcrashreport.common.CrashInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收集未捕获的异常，并定期上报
 */
public class CrashReporter {
    private static volatile CrashReporter instance;
    
    /**
     * Set by enqueue when offer fails and cleared only by the flusher, so reports stay dropped
     * until the next flush.
     */
    private static volatile boolean queueFull;

    /**
     * Holds encoded report strings, bounded by the configured queueCapacity.
     */
    private final BlockingQueue<String> pendingReports;

    /**
     * Start of the current one-minute window; because it starts at 0, the first task always opens
     * a new window.
     */
    private static volatile long lastReportTime = 0L;


    private CrashReporter() {
        // The capacity is read once here, so later config changes do not resize the queue.
        pendingReports = new LinkedBlockingQueue<String>(CrashReportConfig.getConfig().queueCapacity);

        TaskScheduler.schedule(new QueueFlusher(), 60 * 1000, 60 * 1000);
    }

    private synchronized void enqueue(CrashInfo crashInfo) {
        String report = CrashCodec.encode(crashInfo.toString());
        // offer fails once the queue holds queueCapacity reports, so this report is dropped and
        // the flag tells later crashes in the same minute to skip their work.
        // Under the flusher's lock, so a report offered while it drains is not cleared unsent.
        synchronized (pendingReports) {
            queueFull = !pendingReports.offer(report);
        }
    }

    private synchronized void submit(UncaughtTask task) {
        TaskScheduler.execute(task);
    }

    /**
     * Both the method and the inner block synchronize, so the instance is built at most once.
     */
    private static synchronized CrashReporter getInstance() {
        if (null == instance) {
            synchronized (CrashReporter.class) {
                if (null == instance) {
                    instance = new CrashReporter();
                }
            }
        }

        return instance;
    }


    private synchronized boolean isQueueFull() {
        return queueFull;
    }

    /**
     * The thread recorded is the caller's, not one taken from the throwable.
     */
    public static synchronized void report(Throwable throwable) {
        CrashReporter reporter = CrashReporter.getInstance();
        Thread thread = Thread.currentThread();

        reporter.submit(new UncaughtTask(throwable, thread));
    }

    private static final class UncaughtTask implements Runnable {
        Throwable throwable;
        Thread thread;

        UncaughtTask(Throwable throwable, Thread thread) {
            this.throwable = throwable;
            this.thread = thread;
        }

        @Override
        public void run() {
            long timeNow = System.currentTimeMillis();
            // Example: a crash 30,000 ms after the window opened, with the queue full, is dropped;
            // at 70,000 ms the window restarts and the crash is processed.
            if (timeNow - lastReportTime < 60 * 1000) {
                //一分钟内且队列已满时丢掉这次的崩溃记录
                if (CrashReporter.getInstance().isQueueFull()) {
                    return;
                }
            } else{//超过一分钟则重新计时
                // The clock is read again here instead of reusing timeNow.
                lastReportTime = System.currentTimeMillis();
            }

            logException();
            CrashInfo crashInfo = CrashInfo.generateCrashInfo(thread, throwable);
            // With no CrashInfo, nothing is queued.
            if (null == crashInfo) {
                return;
            }

            crashInfo.msgType = "3";
            crashInfo.busiType = "java";

            // Any exception from the callback is swallowed, so the report is still queued, just
            // without extras.
            try {
                CrashHandleCallback crashHandleCallback = CrashReportConfig.getCrashHandleCallback();

                if (null != crashHandleCallback) {
                    LinkedHashMap<String, String> extra = crashHandleCallback.appendExtraData(crashInfo.crashType, crashInfo.crashStack);
                    if (null != extra) {
                        crashInfo.extraInfo = extra;
                        // Extras go into both extraInfo and the feedback map.
                        crashInfo.feedback.putAll(extra);
                    }
                }
            } catch (Throwable e) {
            }

            CrashReporter.getInstance().enqueue(crashInfo);
        }

        private void logException() {
            if (CrashReportConfig.isDebug()) {
                Log.e("JDCrashReport", "Caught the following uncaught exception:");
                Log.e("JDCrashReport", "--------------> print start <--------------");

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                Log.e("JDCrashReport", " \n " + sw.toString());

                Log.e("JDCrashReport","--------------> print end <--------------");
            }
        }

    }

    private final class QueueFlusher implements Runnable {

        @Override
        public void run() {
            // Holding the lock during iteration, clear and upload keeps enqueue from adding a
            // report that would be cleared unsent; enqueue waits until upload returns.
            synchronized (pendingReports) {
                if (pendingReports.isEmpty()) {
                    return;
                }

                List<CrashInfo> crashInfoList = new LinkedList<CrashInfo>();

                Iterator<String> it = pendingReports.iterator();
                while (it.hasNext()) {
                    String report = it.next();
                    try {
                        // A report that fails to parse is skipped, but it is still removed by the
                        // clear below.
                        crashInfoList.add(CrashInfo.parse(new JSONObject(CrashCodec.decode(report))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                pendingReports.clear();
                // Clearing the flag lets crashes inside an unexpired window be queued again.
                queueFull = false;

                CrashUploader.upload(crashInfoList);
            }
        }
    }

}
