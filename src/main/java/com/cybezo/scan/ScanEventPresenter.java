package com.cybezo.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.zjut.R;

/**
 * Scans a QR code with the device's barcode scanner app (the "SCAN" intent) and hands the text it
 * read to the listener. The page passes its activity results on to onActivityResult.
 */
public class ScanEventPresenter extends BaseEventPresenter {
    private static final int REQUEST_SCAN = 61;
    private final OnScanResultListener listener;

    public interface OnScanResultListener {
        /**
         * The text read; bitmap is the scanned picture where the scanner hands one back, else
         * null.
         */
        void onScanResult(String result, Bitmap bitmap);
    }

    public ScanEventPresenter(BasePageInterface pageInterface, OnScanResultListener listener) {
        super(pageInterface);
        this.listener = listener;
    }

    public void startScan() {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            pageInterface.startActivityForResult(intent, REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            MessageToast.show(getContext(), R.string.no_scanner_app);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCAN) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onScanResult(data.getStringExtra("SCAN_RESULT"), null);
        }
        return true;
    }
}
