/*
 * Static helpers for app and device facts. They read the distribution channel from the installed
 * APK, find a process name by pid, build a density-specific bank logo URL, look up this package's
 * PackageInfo, and keep a device identifier in preferences. Several of them use the
 * MainApplication singleton for their context.
 */
package com.melmevio.waka.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.ScreenUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppUtils {
    public static String getChannelName() {
        String channel = null;
        // The installed APK is opened as a zip and scanned for the first entry whose name contains
        // the channel marker. The marker is stripped, so an entry named "META-INF/channel_store1"
        // yields "store1".
        String apkPath = MainApplication.getInstance().getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains("META-INF/channel_")) {
                    channel = entryName.replace("META-INF/channel_", "");
                    break;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The zip is closed in finally, whether the scan succeeds or throws.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A missing entry, an IOException, or an empty suffix all fall back to "gwTest".
        return channel != null && channel.length() > 0 ? channel : "gwTest";
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; in that case, and when no process matches the
        // pid, the result is null.
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * 按屏幕密度拼出银行logo地址
     */
    public static String getBankLogoUrl(String bankCode) {
        // The density bucket becomes a path segment and the bank code becomes the file name.
        return String.format("http://cdn.example/bank_logo/2.2/android/bank_logo/%1$s/%2$s.png",
                ScreenUtil.getDensityBucket(), bankCode);
    }

    private static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // This is true only for a process named like this package that is at foreground importance
        // and has at least one package in pkgList; the inner loop returns on its first element.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : appProcess.pkgList) {
                    return true;
                }
            }
        }
        return false;
    }

    public static PackageInfo getPackageInfo2() {
        PackageInfo packageInfo = null;
        try {
            Context context = MainApplication.getInstance().getBaseContext();
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Never returns null; if the lookup fails, callers get an empty PackageInfo whose fields
        // hold defaults.
        return packageInfo != null ? packageInfo : new PackageInfo();
    }

    public static String getUuid() {
        Context context = MainApplication.getInstance().getApplicationContext();
        String uuid = PreferenceHelper.getInstance(context).getString("uuid", null);
        // The value is computed once and then read back from preferences under "uuid". The first
        // call tries the telephony device id and falls back to a random UUID when that is null or
        // empty, then stores the result, so later calls return the same string.
        if (TextUtils.isEmpty(uuid)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            uuid = tm.getDeviceId();
            Logger.log("uuid", uuid);
            if (uuid == null || uuid.equals("")) {
                uuid = UUID.randomUUID().toString();
            }
            PreferenceHelper.getInstance(context).putString("uuid", uuid);
        }
        return uuid;
    }
}
