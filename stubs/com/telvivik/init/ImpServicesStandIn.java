// Stands in for the phone's init services imp_backup and imp_recovery: scripts that init starts when
// "ctl.start" names them, which back the config daemon's files up to a .tar.gz and restore them.
package com.telvivik.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;

import com.telvivik.config.ConfigManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * imp_backup writes the committed config to "<sys.imp.backup.file>.tar.gz" (one tar entry, {@link #ENTRY});
 * imp_recovery reads the archive named by "sys.imp.recovery.file" back into the config store. Each
 * writes its result code to its log in the settings app's files folder: 0 done; 1 folder or file
 * missing; 2 file not made or command failed. The host installs it with {@link #install}, which
 * does init's part: it watches "ctl.start" (Robolectric's SystemProperties tells no one of a change)
 * and starts the service named there.
 */
public class ImpServicesStandIn {
    private static final String PROP_CTL_START = "ctl.start";
    private static final String PROP_BACKUP_FILE = "sys.imp.backup.file";
    private static final String PROP_RECOVERY_FILE = "sys.imp.recovery.file";
    private static final String BACKUP_LOG = "backup.log";
    private static final String RECOVERY_LOG = "recovery.log";
    private static final String SUFFIX = ".tar.gz";
    private static final String ENTRY = "config/settings.dat";
    private static final int RESULT_DONE = 0;
    private static final int RESULT_MISSING = 1;
    private static final int RESULT_FAILED = 2;
    private static final long POLL_MILLIS = 100;

    private final File mLogDir;

    /** logDir: the folder that the settings app's openFileOutput writes to. */
    private ImpServicesStandIn(File logDir) {
        mLogDir = logDir;
    }

    /** Starts watching "ctl.start" on the main looper for the app of the given context. */
    public static ImpServicesStandIn install(Context context) {
        final ImpServicesStandIn services = new ImpServicesStandIn(context.getFilesDir());
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                services.poll();
                handler.postDelayed(this, POLL_MILLIS);
            }
        });
        return services;
    }

    /** Starts the service that "ctl.start" names, if it is one of these, and clears it. */
    private void poll() {
        String service = SystemProperties.get(PROP_CTL_START, "");
        if ("imp_backup".equals(service)) {
            SystemProperties.set(PROP_CTL_START, "");
            writeLog(BACKUP_LOG, backup(SystemProperties.get(PROP_BACKUP_FILE, "")));
        } else if ("imp_recovery".equals(service)) {
            SystemProperties.set(PROP_CTL_START, "");
            writeLog(RECOVERY_LOG, recover(SystemProperties.get(PROP_RECOVERY_FILE, "")));
        }
    }

    private static int backup(String path) {
        File file = new File(path + SUFFIX);
        File dir = file.getParentFile();
        if (path.isEmpty() || dir == null || !dir.isDirectory()) {
            return RESULT_MISSING;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            List<String[]> rows = ConfigManager.getInstance().exportConfig();
            data.writeInt(rows.size());
            for (String[] row : rows) {
                for (String field : row) {
                    data.writeUTF(field);
                }
            }
            writeTarGz(file, bytes.toByteArray());
            return RESULT_DONE;
        } catch (IOException e) {
            file.delete();
            return RESULT_FAILED;
        }
    }

    private static int recover(String path) {
        File file = new File(path);
        if (path.isEmpty() || !file.isFile()) {
            return RESULT_MISSING;
        }
        try {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(readTarGz(file)));
            List<String[]> rows = new ArrayList<>();
            for (int n = data.readInt(); n > 0; n--) {
                rows.add(new String[] {data.readUTF(), data.readUTF(), data.readUTF(), data.readUTF()});
            }
            ConfigManager.getInstance().importConfig(rows);
            return RESULT_DONE;
        } catch (IOException | RuntimeException e) {
            return RESULT_FAILED;
        }
    }

    private void writeLog(String name, int result) {
        try (OutputStream out = new FileOutputStream(new File(mLogDir, name))) {
            out.write((result + "\n").getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            // The page then reports that it could not read the result.
        }
    }

    /** A ustar archive of one regular file, ENTRY, gzipped. */
    private static void writeTarGz(File file, byte[] content) throws IOException {
        byte[] header = new byte[512];
        field(header, 0, ENTRY);
        field(header, 100, "0000644");
        field(header, 108, "0000000");
        field(header, 116, "0000000");
        field(header, 124, String.format("%011o", content.length));
        field(header, 136, String.format("%011o", System.currentTimeMillis() / 1000));
        Arrays.fill(header, 148, 156, (byte) ' ');
        header[156] = '0';
        field(header, 257, "ustar");
        field(header, 263, "00");
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        field(header, 148, String.format("%06o", sum));
        header[154] = 0;
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            out.write(header);
            out.write(content);
            out.write(new byte[(512 - content.length % 512) % 512 + 1024]);
        }
    }

    /** The content of ENTRY in a gzipped tar archive. */
    private static byte[] readTarGz(File file) throws IOException {
        byte[] tar;
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            tar = in.readAllBytes();
        }
        for (int at = 0; at + 512 <= tar.length && tar[at] != 0; ) {
            int end = at;
            while (end < at + 100 && tar[end] != 0) {
                end++;
            }
            String name = new String(tar, at, end - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(new String(tar, at + 124, 11, StandardCharsets.US_ASCII).trim(), 8);
            if (name.equals(ENTRY) && at + 512 + size <= tar.length) {
                return Arrays.copyOfRange(tar, at + 512, at + 512 + size);
            }
            at += 512 + (size + 511) / 512 * 512;
        }
        throw new IOException("no " + ENTRY + " in " + file);
    }

    private static void field(byte[] header, int at, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, header, at, bytes.length);
    }
}
