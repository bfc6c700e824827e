/*
 * Prints documents and images from the app's cache. printDocument shows a progress dialog and runs
 * RemoveDecoderPasswordTask on TaskBuilder, which writes a copy of the file into a "print" folder
 * under the cache directory. The task's progress callbacks go through reportProgress to the shared
 * ProgressHolder. When the task returns, the dialog is dismissed and, unless the task was
 * cancelled, the output file goes to printPdf. Images skip the task: saveForPrint copies the file
 * into the same folder and calls printImage. The presenter and the task share dialogTag and
 * progressHolder, so the cancel button, progress updates, error dialog and final dismissal all
 * address the same dialog.
 */
package com.cybezo.preview.processor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.dialog.ProgressHolder;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.zjut.R;
import com.hp.mss.hpprint.PrinterManager;
import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PDFPrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.model.asset.PDFAsset;
import com.hp.mss.hpprint.util.PrintUtil;

import java.io.File;

import lanronia.execute.TaskBuilder;
import lanronia.execute.process.BaseProcessable;
import lanronia.execute.process.ProcessParam;

public class PrinterEventPresenter extends BaseEventPresenter {
    /**
     * Tag under which the loading dialog and the fault dialog are shown, and under which onSuccess
     * dismisses it.
     */
    private final String dialogTag = "print_dialog";
    /**
     * The task started by the latest printDocument call, kept so the dialog's cancel button can
     * stop it.
     */
    RemoveDecoderPasswordTask decoderPasswordTask;
    /**
     * Progress view inside the current dialog; it becomes null after the user cancels, and from
     * then on reportProgress does nothing.
     */
    ProgressHolder progressHolder;

    public PrinterEventPresenter(@NonNull BasePageInterface view) {
        super(view);
    }

    /**
     * Called from the task's background thread. Converts counts to a percentage, for example 3 of
     * 12 gives 25. It posts to the UI thread only when the value is higher than the one shown, so
     * the bar never moves backwards and repeated values cause no posts.
     */
    private void reportProgress(final int progress, final int total) {
        if (progressHolder != null) {
            final int mProgress = progress * 100 / total;
            if (mProgress > progressHolder.getProgress()) {
                getPageInterface().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because a cancel may have cleared the
                        // field between the post and the run.
                        if (progressHolder != null) {
                            progressHolder.setProgress(mProgress);
                        }
                    }
                });
            }
        }
    }

    /**
     * Decodes the image at path, wraps it in a centred ImageAsset and passes the job data with the
     * activity to PrintUtil. For example, 600 by 300 pixels at density 300 gives a 2 by 1 inch
     * asset.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void printImage(Activity activity, final String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Width and height in inches: the bitmap's pixel counts at its density (dots per inch).
        ImageAsset imageAsset = new ImageAsset(activity, bitmap, ImageAsset.MeasurementUnits.INCHES, bitmap.getWidth() / (float) bitmap.getDensity(), bitmap.getHeight() / (float) bitmap.getDensity());
        ImagePrintItem printItem = new ImagePrintItem(PrintItem.ScaleType.CENTER, imageAsset);
        PrintJobData printJobData = new PrintJobData(activity, printItem);
        PrintUtil.a(activity, printJobData);
    }

    /**
     * Builds "<cacheDir>/print/<name>" and creates the print folder first if it is absent, so a
     * given name always maps to the same path.
     */
    private String getPrintCachePath(String name) {
        File file = new File(String.format("%s/%s", getContext().getCacheDir(), "print"));
        if (!file.exists()) {
            file.mkdir();
        }
        return String.format("%s/%s/%s", getContext().getCacheDir(), "print", name);
    }

    /**
     * Resolves outputPath to a content URI through the FileProvider authority
     * "<package>.fileProvider" and wraps it in a centred PDF print item for PrintUtil. Any
     * exception shows a short toast instead; one example is getUriForFile rejecting a file outside
     * the provider's configured paths.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void printPdf(Activity activity, final String outputPath) {
        Uri uri;
        PDFAsset pdfAsset;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(outputPath));
            pdfAsset = new PDFAsset(uri, false);
            PDFPrintItem pdfPrintItem = new PDFPrintItem(PrintItem.ScaleType.CENTER, pdfAsset);
            PrintJobData printJobData = new PrintJobData(activity, pdfPrintItem);
            printJobData.b(pdfPrintItem);
            PrintUtil.a(activity, printJobData);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.loading_printable_file_fault, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when inputPath is empty or the file is missing. Otherwise it creates a fresh
     * ProgressHolder, shows a dialog that only the cancel button can close, then starts the task
     * for the cache path of fileName. The dialog goes up first so reportProgress already has a
     * holder to update.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printDocument(String fileName, String userPassword, final String inputPath) {
        if (!TextUtils.isEmpty(inputPath) && SystemHelper.fileExists(inputPath)) {
            Resources resources = getContext().getResources();
            progressHolder = new ProgressHolder(getContext());
            DialogBuilder.builder().negativeText(getString(R.string.cancel)).message(resources.getString(R.string.loading_printable_file)).cancelable(false).cancelOnTouchOutside(false).content(progressHolder)
                    .clickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the dialog, stops the running task and clears
                            // progressHolder, so progress posts that arrive later are dropped.
                            dialog.dismiss();
                            if (decoderPasswordTask != null) {
                                decoderPasswordTask.cancel();
                            }
                            if (progressHolder != null) {
                                progressHolder = null;
                            }
                        }
                    }).build().show(getPageInterface().getSupportFragmentManager(), dialogTag);
            String outputPath = getPrintCachePath(fileName);
            decoderPasswordTask = new RemoveDecoderPasswordTask(this, inputPath, outputPath, userPassword);
            TaskBuilder.getInstance().execute(decoderPasswordTask);
        }
    }

    /**
     * Copies the file into the print cache and prints it as an image. The success event is logged
     * before printing starts. A failure in either the copy or the print logs the fail event and
     * shows a toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void saveForPrint(String fileName, String inputPath) {
        try {
            String outputPath = getPrintCachePath(fileName);
            SystemHelper.copyFile(inputPath, outputPath);
            AnalysisManager.onEvent(getContext(), EventType.Print_transfer_success);
            printImage(getPageInterface().getActivityContext(), outputPath);
        } catch (Exception e) {
            AnalysisManager.onEvent(getContext(), EventType.Print_transfer_fail);
            Toast.makeText(getContext(), R.string.loading_printable_file_fault, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * processInBackground runs removeDecoderPassword, onProcessed forwards the returned path to
     * onSuccess, and onError turns the dialog into a fault message.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    static class RemoveDecoderPasswordTask extends BaseProcessable {
        private String filePath;
        private String outputPath;
        private String password;
        /**
         * Created per task; cancel also calls its no-argument a().
         */
        private PrinterManager printerManager = new PrinterManager();
        final PrinterEventPresenter presenter;

        public RemoveDecoderPasswordTask(PrinterEventPresenter presenter, String filePath, String outputPath, String password) {
            this.presenter = presenter;
            this.filePath = filePath;
            this.outputPath = outputPath;
            this.password = password;
        }

        @Override
        protected Object processInBackground(ProcessParam processParam) {
            return removeDecoderPassword(processParam);
        }

        /**
         * The base cancel runs first. Any exception thrown afterwards in removeDecoderPassword
         * then finds isCancelled() true and yields null instead of being rethrown.
         */
        @Override
        public void cancel() {
            super.cancel();
            printerManager.a();
        }

        /**
         * Logs the failure. Then, on the UI thread, it shows a fault dialog that keeps the last
         * percentage reached, with loading turned off. If there was no holder, for example after a
         * cancel, the bar starts from 0.
         */
        @Override
        protected void onError(Exception e) {
            AnalysisManager.onEvent(presenter.getContext(), EventType.Print_transfer_fail);
            presenter.getPageInterface().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int current = 0;
                    if (presenter.progressHolder != null) {
                        current = presenter.progressHolder.getProgress();
                    }
                    // A new holder is made because the fault dialog needs its own content view;
                    // the old one's value was read just above.
                    presenter.progressHolder = new ProgressHolder(presenter.getContext());
                    Resources resources = presenter.getContext().getResources();
                    DialogBuilder.builder().negativeText(presenter.getString(R.string.cancel)).message(resources.getString(R.string.loading_printable_file_fault)).cancelable(false).cancelOnTouchOutside(false).content(presenter.progressHolder).build().show(presenter.getPageInterface().getSupportFragmentManager(), presenter.dialogTag);
                    presenter.progressHolder.setLoading(false);
                    presenter.progressHolder.setProgress(current);
                }
            });
        }

        @Override
        protected void onProcessed(ProcessParam processParam, @NonNull Object result) {
            onSuccess(processParam, (String) result);
        }

        /**
         * Dismisses the dialog on the UI thread in every case. It prints only if the task was not
         * cancelled and the returned path is an existing file.
         */
        protected void onSuccess(ProcessParam processParam, @NonNull final String result) {
            if (result == null) {
                throw new NullPointerException("result");
            }
            presenter.getPageInterface().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogBuilder.dismissDialog(presenter.getPageInterface().getSupportFragmentManager(), presenter.dialogTag);
                    // isCancelled is read when the post runs, so a cancel made during the work
                    // still prevents printing.
                    if (!isCancelled()) {
                        if (!SystemHelper.isFile(result)) return;
                        AnalysisManager.onEvent(presenter.getContext(), EventType.Print_transfer_success);
                        printPdf(presenter.getPageInterface().getActivityContext(), result);
                    }
                }
            });
        }

        /**
         * Passes the input path, output path and password to printerManager, with a listener that
         * forwards each progress step to reportProgress. Returns outputPath once the call
         * completes. Exceptions are rethrown unless the task was cancelled, in which case the
         * result is null.
         */
        protected String removeDecoderPassword(ProcessParam processParam) {
            try {
                printerManager.a(filePath, outputPath, password, new PrinterManager.OnUpdateListener() {
                    @Override
                    public void a(int progress, int total) {
                        presenter.reportProgress(progress, total);
                    }
                });
                return outputPath;
            } catch (Exception e) {
                if (!isCancelled()) {
                    throw e;
                } else {
                    return null;
                }
            }
        }
    }
}
