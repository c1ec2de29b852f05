/*
 * Tells which process the app is running in and whether its process is in the foreground.
 * isProcess compares a wanted name with the current process name, first through getCurProcessName,
 * which stores the name from ActivityManager or /proc/<pid>/cmdline in the static processName
 * field on first use, then, if that gives nothing, by reading cmdline through getProcessName.
 * isMainProcess, isSafeModeProcess and isErrorProcess build the wanted name from a package name
 * plus an optional suffix. The two foreground checks scan ActivityManager's running-process list.
 */
package com.jd.yocial.baselib.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jd.android.sdk.partnerlib.BuildConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class ProcessUtil {
    /**
     * Filled on the first getCurProcessName call; an empty result is cached too, so later calls
     * keep returning "" and isProcess falls back to reading /proc each time.
     */
    private static String processName = null;
    private ProcessUtil(){}
    

    
    public boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        boolean isOnTop = false;
    
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if(appProcesses == null) return isOnTop;
    
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
        while(iterator.hasNext()){
            ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
            // Keeps scanning past a same-named process that is not foreground, unlike
            // isForeground, which decides on the first name match.
            if(appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                isOnTop = true;
                break;
            }
        }
        return isOnTop;
    }
    
    public static boolean isMainProcess(Application app, String packName) {
        return isProcess(app,packName);
    }
    
    public static boolean isSafeModeProcess(Application app, String packName) {
        // The wanted name is the package plus the suffix, e.g. "com.example:safeMode".
        return isProcess(app, packName+":safeMode");
    }
    
    public static boolean isErrorProcess(Application app, String packName) {
        return isProcess(app, packName +":error");
    }
    
    public  static String getProcessName(int pid) {
        InputStreamReader reader = null;
        BufferedReader br = null;
        try {
            // cmdline holds the arguments separated by NUL bytes, so the text before the first NUL
            // is the process name.
            reader = new InputStreamReader(new FileInputStream("/proc/"+pid+"/cmdline"));
            br = new BufferedReader(reader);
            // Only the first 64 chars are read, so a longer name is cut at 64; the array starts
            // zeroed, so slots left unread also count as NUL.
            char[] chars = new char[64];
            br.read(chars);
            int len = 0;
            for (char aChar : chars) {
                if (aChar == '\0') {
                    break;
                }
                len++;
            }
            return new String(chars, 0, len);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IO error; callers get "" rather than null.
        return "";
    }

    /**
     * 是否在前台运行
     * @param am
     * @param packageName
     * @return
     */
    public static boolean isForeground(ActivityManager am, String packageName) {
        List<ActivityManager.RunningAppProcessInfo> procinfos = am.getRunningAppProcesses();
        if(procinfos == null) return false;
        for (ActivityManager.RunningAppProcessInfo psinfo : procinfos) {
            // 只看第一个同名进程
            if (psinfo.processName.equals(packageName)) return psinfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return false;
    }

    /**
     * 是否是某个进程
     * @param application
     * @param pName
     * @return
     */
    public static boolean isProcess(Application application, String pName) {
        if (TextUtils.isEmpty(pName)) {
            return false;
        }

        String processName = null;
        try {
            processName = getCurProcessName(application);
            if (processName == null || processName.length() == 0) {
                processName = "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Catches both the null left when getCurProcessName throws and the "" it was normalised
        // to; trim drops surrounding whitespace read from cmdline.
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessName(android.os.Process.myPid()).trim();
        }
        return pName.equals(processName);
    }
    /**
     * 获取当前进程名
     *
     * @param ctx
     * @return
     */
    public static String getCurProcessName(Context ctx) {
        // Only while the cache is still null is the system queried.
        return null != processName ? processName : (processName = getCurProcessNameInternal(ctx));
    }

    private static String getCurProcessNameInternal(Context ctx) {
        int pid;
        String processName = "";
        pid = android.os.Process.myPid();
        if (ctx != null && pid > 0) {
            ActivityManager.RunningAppProcessInfo myProcess = null;
            try {
                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                // If getRunningAppProcesses returns null, this loop throws, the Throwable catch
                // absorbs it and myProcess stays null, sending control to the cmdline fallback.
                for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                    if (process.pid == pid) {
                        myProcess = process;
                        break;
                    }
                }
            } catch (Throwable e) {
                if (BuildConfig.DEBUG) Log.e("", "getCurProcessNameInternal exception:" + e.getMessage());
            }

            if (null != myProcess) {
                processName = myProcess.processName;
            } else {
                byte[] b = new byte[128];
                FileInputStream in = null;
                try {
                    in = new FileInputStream("/proc/" + pid + "/cmdline");
                    int len = in.read(b);
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            // A Java byte never exceeds 127, so this stops at the first zero or
                            // negative byte, i.e. the NUL separator or any non-ASCII byte, and the
                            // name is the bytes before it.
                            if (b[i] > 128 || b[i] <= 0) {
                                len = i;
                                break;
                            }
                        }
                        // Decoded with the platform default charset; if nothing was read,
                        // processName stays "".
                        processName = new String(b, 0, len);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (null != in) {
                        try {
                            in.close();
                        } catch (Throwable throwable) {
                        }
                    }
                }
            }
        }
        return processName;
    }


}
