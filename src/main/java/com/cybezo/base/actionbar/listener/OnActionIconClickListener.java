/*
 * Receives taps on action bar icons, with the tapped icon's current description.
 */
package com.cybezo.base.actionbar.listener;

import android.view.View;

import com.cybezo.base.actionbar.actions.ActionIconBeen;

public interface OnActionIconClickListener {
    void onActionIconClick(View view, ActionIconBeen iconBeen);
}
