package com.cybezo.base.dialog.bottomsliding.listener;

import android.view.View;

/**
 * The confirm row of a bottom sheet menu was tapped.
 */
public interface OnConfirmClickedListener {
    void onConfirmClicked(View view);
}
