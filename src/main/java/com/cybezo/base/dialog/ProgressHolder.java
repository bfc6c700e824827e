/*
 * Wraps the dialog_progress layout as dialog content and keeps its bar and its percentage text in
 * step: setProgress updates both, and the constructor starts them at 0.
 */
package com.cybezo.base.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.zjut.R;

/**
 * A dialog's progress bar with its percentage. A bar that stopped loading is dimmed.
 */
public class ProgressHolder extends DialogContent {
    private final ProgressBar progressBar;
    private final TextView progressText;

    public ProgressHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.dialog_progress, null));
        progressBar = getView().findViewById(R.id.progress_bar);
        progressText = getView().findViewById(R.id.progress_text);
        setProgress(0);
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The text formats the raw value, while the bar clamps it to its own range.
        progressText.setText(progressText.getContext().getString(R.string.progress_percent, progress));
    }

    public void setLoading(boolean loading) {
        // At 0.4 alpha the stopped bar still shows how far it got.
        progressBar.setAlpha(loading ? 1f : 0.4f);
    }
}
