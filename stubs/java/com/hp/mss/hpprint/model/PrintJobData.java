package com.hp.mss.hpprint.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the print SDK's print job: the activity it is started from and its items, the
 * first of which is printed.
 */
public class PrintJobData {
    private final Activity activity;
    private final List<PrintItem> items = new ArrayList<>();

    public PrintJobData(Activity activity, PrintItem defaultItem) {
        this.activity = activity;
        items.add(defaultItem);
    }

    /**
     * Adds an item to the job, named as the app calls it.
     */
    public void b(PrintItem item) {
        items.add(item);
    }

    public Activity getActivity() {
        return activity;
    }

    public PrintItem getDefaultItem() {
        return items.get(0);
    }
}
