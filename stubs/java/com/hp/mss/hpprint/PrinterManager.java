package com.hp.mss.hpprint;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the print SDK's document preparer, named a(...) as the app calls it. It copies the
 * PDF to the file that is printed, reporting the bytes copied; a password-protected PDF is copied
 * as it is, since removing a PDF password needs a PDF library the app does not have.
 */
public class PrinterManager {
    private volatile boolean cancelled;

    /**
     * Cancels the copy under way.
     */
    public void a() {
        cancelled = true;
    }

    /**
     * Copies inputPath to outputPath; a cancelled copy stops and throws.
     */
    public void a(String inputPath, String outputPath, String password, OnUpdateListener listener) {
        try (InputStream in = new FileInputStream(inputPath); OutputStream out = new FileOutputStream(outputPath)) {
            int total = in.available();
            int done = 0;
            byte[] buffer = new byte[64 * 1024];
            for (int read; (read = in.read(buffer)) != -1; ) {
                if (cancelled) {
                    throw new IOException("Cancelled");
                }
                out.write(buffer, 0, read);
                done += read;
                if (listener != null && total > 0) {
                    listener.a(done, total);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public interface OnUpdateListener {
        void a(int progress, int total);
    }
}
