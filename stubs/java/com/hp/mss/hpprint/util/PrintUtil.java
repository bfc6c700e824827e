package com.hp.mss.hpprint.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.print.PrintHelper;

import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PDFPrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the print SDK's entry, named a(...) as the app calls it: it hands the job's item
 * to Android's PrintManager, which shows the system print dialog.
 */
public class PrintUtil {

    public static void a(final Activity activity, PrintJobData printJobData) {
        PrintItem item = printJobData.getDefaultItem();
        if (item instanceof ImagePrintItem) {
            PrintHelper helper = new PrintHelper(activity);
            // Fits the bitmap to the page whatever ScaleType the item carries, since the item's
            // getScaleType is never read here.
            helper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            helper.printBitmap(activity.getTitle().toString(), ((ImagePrintItem) item).getAsset().getBitmap());
        } else if (item instanceof PDFPrintItem) {
            final PDFPrintItem pdfItem = (PDFPrintItem) item;
            final String name = pdfItem.getAsset().getUri().getLastPathSegment();
            PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            printManager.print(name, new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                     LayoutResultCallback callback, Bundle extras) {
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                    WriteResultCallback callback) {
                    try (InputStream in = activity.getContentResolver().openInputStream(pdfItem.getAsset().getUri());
                         OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                        byte[] buffer = new byte[64 * 1024];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                        }
                        // Reports every page as written whatever range was asked for, and
                        // cancellationSignal is never checked during the copy.
                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (IOException e) {
                        callback.onWriteFailed(e.getMessage());
                    }
                }
            }, null);
        }
    }
}
