package com.telvivik.settings;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the CPU revision from /proc/cpuinfo and caches it per instance.
 */
public class SystemInfo {
    public static final String TAG = "SystemInfo";
    private static final boolean DBG = false;
    private volatile String mSysRev;

    /**
     * Thread here is the inner class below, which shadows java.lang.Thread.
     */
    private Thread mThread = new Thread();

    public static SystemInfo createSystemInfo() {
        return new SystemInfo();
    }
    
    /**
     * Prefers an instance registered as a system service. Otherwise every call creates a new
     * instance with its own cache.
     */
    public static SystemInfo getInstance(Context context) {
        // check system service reference
        final Context appContext = context.getApplicationContext();
        SystemInfo sysInfo = (SystemInfo) appContext.getSystemService("SystemInfo");
        if (sysInfo == null) {
            // no service registered, create a local instance
            sysInfo = SystemInfo.createSystemInfo();
        }
        return sysInfo;
    }

    public synchronized boolean is4CoreCpu() {
        // The reader runs once: a revision it could not read stays unknown.
        if (mSysRev == null && mThread.getState() == java.lang.Thread.State.NEW) {
            mThread.start();
            mSysRev = mThread.getSysInfo();
        }

        // True only when a revision was read and it starts with "63".
        return (mSysRev != null && mSysRev.startsWith("63"));
    }

    private class Thread extends java.lang.Thread {

        private String sysRev = null;
        private boolean done = false;

        public void run() {
            BufferedReader r = null;
            try {
                final File file = new File("/proc/cpuinfo");
                r = new BufferedReader(new FileReader(file));

                String line = null;
                // Stops at the first line containing "Revision". If no line matches, line is null
                // and the split below throws into the catch, so sysRev stays null.
                do {
                    line = r.readLine();
                } while (line != null && line.indexOf("Revision") == -1);

                // notify thread that required information done
                synchronized (this) {
                    // Keeps the trimmed text after the first colon, e.g. "Revision : 63ab" gives
                    // "63ab". The caller in getSysInfo returns once the finally block below has run.
                    sysRev = line.split(":")[1].trim();
                    notifyAll();
                }

            } catch (Exception e) {
                // ignore, revision stays unknown
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                // Wakes the caller whether or not a revision was read.
                synchronized (this) {
                    done = true;
                    notifyAll();
                }
            }
        }

        /**
         * Blocks the caller until run() has ended, and returns the revision it read, or null. A
         * reader thread that is not alive is not waited for.
         */
        public String getSysInfo() {
            if (!isAlive()) {
                return sysRev;
            }
            synchronized (this) {
                try {
                    while (!done) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    // finish wait
                }
            }
            return sysRev;
        }

    }

}
