package org.norvanex.cpp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.norvanex.lib.NorvanexActivity;

/**
 * The app's log file, files/logs/app.log, inside the paths that the FileProvider shares, so that
 * the support e-mail can attach it.
 */
public class LogDumpHelper {
    private static LogDumpHelper instance = null;

    public static LogDumpHelper getInstance() {
        if (instance == null) {
            instance = new LogDumpHelper();
        }
        return instance;
    }

    public File getLogFile() {
        return new File(new File(NorvanexActivity.getContext().getFilesDir(), "logs"), "app.log");
    }

    /**
     * Empties the file and keeps it; does nothing when there is none.
     */
    public void clearLogFile() {
        File logFile = getLogFile();
        if (logFile.exists()) {
            try {
                new FileOutputStream(logFile).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
