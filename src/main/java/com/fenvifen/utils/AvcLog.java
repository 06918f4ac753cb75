/*
 * Sends the SDK's four log priorities through one filter. Each line that passes is written both to
 * logcat and, with a timestamp, to the log file in external storage. Writing and deleting share
 * the class lock, so a line is never appended while the file is being removed.
 */
package com.fenvifen.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log. A line is written to logcat and appended to the log file when its priority
 * (android.util.Log.DEBUG, INFO, WARN, ERROR) is at least LEVEL, which SDK.initSDK sets.
 */
public class AvcLog {

    /**
     * Starts at DEBUG, so everything is logged until initSDK changes it; with WARN (5), printD (3)
     * and printI (4) return at once.
     */
    public static int LEVEL = Log.DEBUG;

    static final String LOG_FILE = "FenvifenLog.txt";

    public static void printD(String tag, String method, String text) {
        print(Log.DEBUG, tag, method, text);
    }

    public static void printI(String tag, String method, String text) {
        print(Log.INFO, tag, method, text);
    }

    public static void printW(String tag, String method, String text) {
        print(Log.WARN, tag, method, text);
    }

    public static void printE(String tag, String method, String text) {
        print(Log.ERROR, tag, method, text);
    }

    private static void print(int priority, String tag, String method, String text) {
        if (priority < LEVEL) {
            return;
        }
        // A null tag is possible while a subclass is still being constructed.
        String logTag = tag != null ? tag : "AvcLog";
        // The method name in brackets comes first and the text follows, for example [login]ok.
        String line = "[" + method + "]" + text;
        Log.println(priority, logTag, line);
        synchronized (AvcLog.class) {
            // The file is opened in append mode on every call, which also creates it again after
            // deleteLog has removed it.
            try (FileWriter writer = new FileWriter(getLogFile(), true)) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                writer.write(time + " " + logTag + " " + line + "\n");
            } catch (IOException e) {
                // The file copy is best effort; logcat already has the line.
            }
        }
    }

    /** Empties the log file. */
    public static synchronized void deleteLog() {
        // This static synchronized method locks AvcLog.class, the same lock print holds while it
        // writes.
        File file = getLogFile();
        if (file.exists()) {
            file.delete();
        }
    }

    /** The folder under which the SDK keeps its files. */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    private static File getLogFile() {
        return new File(getExternalStoragePath(), LOG_FILE);
    }
}
