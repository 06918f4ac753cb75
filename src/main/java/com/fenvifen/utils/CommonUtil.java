/*
 * Stateless helpers for the SDK. They cover text checks (stripping four-byte characters, IPv4
 * validation, reading one tagged field from user data) and device readings of CPU, memory and
 * traffic. They also give a file's MD5, the app version and the connection state. The CPU, memory,
 * file-hash and version methods catch their own failures and return "", while getNetworkInfo and
 * isNetConnected do not catch.
 */
package com.fenvifen.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class CommonUtil {

    static final String TAG = "CommonUtil";

    /**
     * Drops every character that takes four bytes in UTF-8 (code points above U+FFFF, such as
     * emoji), which the servers cannot store.
     */
    public static String filterOffUtf8Mb4(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Walks by code point instead of by char, so a surrogate pair is judged as one character.
        // For example, a, then an emoji stored as two chars, then b gives ab. A lone surrogate
        // reads as a value no larger than 0xFFFF and is kept.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (codePoint <= 0xFFFF) {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    /** True for a dotted IPv4 address whose four parts are decimal numbers from 0 to 255. */
    public static boolean isIpLegal(String ip) {
        if (ip == null) {
            return false;
        }
        // The -1 limit keeps trailing empty parts. So 1.2.3.4. splits into five parts and is
        // rejected, where the default split would drop the empty part and accept it.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() < 1 || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            // With at most three digits, parseInt cannot overflow. Leading zeros pass, so 010 is
            // accepted and read as 10.
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * One field of the user-data text that reaches NetworkIMSEvent.OnUserData. The text holds each
     * field as {@code <KEY>value</KEY>}, for example
     * {@code <USERCMD>VGA</USERCMD><USERID>a@d</USERID><IM_USER_DATA>640_480_true</IM_USER_DATA>}.
     * A missing field gives "".
     */
    public static String getCmdValue(String data, String key) {
        if (data == null || key == null) {
            return "";
        }
        String open = "<" + key + ">";
        String close = "</" + key + ">";
        // Only the first opening tag counts, and the closing tag is searched for after the value
        // starts; for <USERID>a@d</USERID> and key USERID the result is a@d.
        int start = data.indexOf(open);
        if (start < 0) {
            return "";
        }
        start += open.length();
        int end = data.indexOf(close, start);
        if (end < 0) {
            return "";
        }
        return data.substring(start, end);
    }

    /** CPU use in percent over a short sample of /proc/stat, or "" when it cannot be read. */
    public static String getCpuInfo() {
        try {
            // Takes two readings 100 ms apart and reports the non-idle share of the difference.
            // For example, 200 jiffies passed with 150 idle gives 25%; a difference of zero gives
            // 0%.
            long[] first = readCpuTimes();
            Thread.sleep(100);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            int usage = total > 0 ? (int) (100 * (total - idle) / total) : 0;
            return usage + "%";
        } catch (Exception e) {
            AvcLog.printE(TAG, "getCpuInfo", "" + e);
            return "";
        }
    }

    /** Total and idle jiffies from the first line of /proc/stat. */
    private static long[] readCpuTimes() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // fields[0] is the cpu label, so the sum starts at index 1. A line with fewer than six
            // fields throws, and getCpuInfo turns that into "".
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            // idle and iowait
            long idle = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
            return new long[]{total, idle};
        }
    }

    /** Free and total device memory in MB, as "free/total". */
    public static String getMemoryInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // >> 20 divides bytes by 1 048 576 and rounds down to whole MB; for example, 3 221 225
            // 472 bytes gives 3072MB.
            return (info.availMem >> 20) + "MB/" + (info.totalMem >> 20) + "MB";
        } catch (Exception e) {
            AvcLog.printE(TAG, "getMemoryInfo", "" + e);
            return "";
        }
    }

    /** Bytes received and sent by the device since boot. */
    public static String getNetworkInfo() {
        // TrafficStats returns UNSUPPORTED (-1) when the device cannot report, and that value is
        // printed as it is.
        return "rx:" + TrafficStats.getTotalRxBytes() + ",tx:" + TrafficStats.getTotalTxBytes();
    }

    /** Lower-case hex MD5 of a file's content, or "" when it cannot be read. */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads the file in 8 KB blocks, so large files are hashed without being loaded whole;
            // only the n bytes actually read go into the digest.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            AvcLog.printE(TAG, "getFileMD5", "" + e);
            return "";
        }
    }

    /**
     * Uses the same two-digit lower-case form as MD5.getMD5, so the same bytes give equal strings
     * from both.
     */
    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The app's version name, or "" when it is not known. */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName becomes "", the same result as a failed lookup.
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as not
        // connected.
        return info != null && info.isConnected();
    }
}
