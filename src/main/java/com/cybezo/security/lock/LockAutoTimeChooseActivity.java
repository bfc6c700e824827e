/*
 * Settings screen that picks the auto-lock delay from seven fixed choices, from immediately
 * through 30 seconds to 1–5 minutes. onCreate attaches clickListener to each row, sets the row
 * labels, collects the checkboxes in display order and checks the one that matches the time
 * LockManager has stored. selectCheckBox leaves exactly one box checked, then updateLockTime
 * writes that choice back to LockManager in milliseconds. Every selection is therefore saved at
 * once, including the initial one made in onCreate.
 */
package com.cybezo.security.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class LockAutoTimeChooseActivity extends BaseActionBarActivity {

    /**
     * Holds the seven boxes so selectCheckBox can uncheck all but one. onCreate clears it before
     * refilling, so a repeated onCreate does not leave duplicates.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    CheckBox immediatelyCheckBox;
    CheckBox second30CheckBox;
    CheckBox minute1CheckBox;
    CheckBox minute2CheckBox;
    CheckBox minute3CheckBox;
    CheckBox minute4CheckBox;
    CheckBox minute5CheckBox;

    @Override
    public String getPageName() {
        return LockAutoTimeChooseActivity.class.getSimpleName();
    }

    @Override
    public boolean initActionBar() {
        // The back arrow in the action bar behaves like the system back button.
        ActionBarHelperNew.setupActionBar(this, getString(R.string.auto_lock), true, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onBackPressed();
            }
        });
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_auto_time_choose);

        // Clicks are taken on the whole row areas rather than on the checkboxes, and clickListener
        // tells the rows apart by view id.
        findViewById(R.id.area_immediately).setOnClickListener(clickListener);
        findViewById(R.id.area_second_30).setOnClickListener(clickListener);
        findViewById(R.id.area_minute_1).setOnClickListener(clickListener);
        findViewById(R.id.area_minute_2).setOnClickListener(clickListener);
        findViewById(R.id.area_minute_3).setOnClickListener(clickListener);
        findViewById(R.id.area_minute_4).setOnClickListener(clickListener);
        findViewById(R.id.area_minute_5).setOnClickListener(clickListener);

        TextView tvImmediately = (TextView) findViewById(R.id.tv_immediately);
        TextView tvSecond30 = (TextView) findViewById(R.id.tv_second_30);
        TextView tvMinute1 = (TextView) findViewById(R.id.tv_minute_1);
        TextView tvMinute2 = (TextView) findViewById(R.id.tv_minute_2);
        TextView tvMinute3 = (TextView) findViewById(R.id.tv_minute_3);
        TextView tvMinute4 = (TextView) findViewById(R.id.tv_minute_4);
        TextView tvMinute5 = (TextView) findViewById(R.id.tv_minute_5);

        tvImmediately.setText(R.string.immediately);
        tvSecond30.setText(getString(R.string.time_format_second, 30));
        tvMinute1.setText(getString(R.string.time_format_minute, 1));
        tvMinute2.setText(getString(R.string.time_format_minute, 2));
        tvMinute3.setText(getString(R.string.time_format_minute, 3));
        tvMinute4.setText(getString(R.string.time_format_minute, 4));
        tvMinute5.setText(getString(R.string.time_format_minute, 5));

        checkBoxes.clear();
        immediatelyCheckBox = (CheckBox) findViewById(R.id.checkbox_immediately);
        second30CheckBox = (CheckBox) findViewById(R.id.checkbox_second_30);
        minute1CheckBox = (CheckBox) findViewById(R.id.checkbox_minute_1);
        minute2CheckBox = (CheckBox) findViewById(R.id.checkbox_minute_2);
        minute3CheckBox = (CheckBox) findViewById(R.id.checkbox_minute_3);
        minute4CheckBox = (CheckBox) findViewById(R.id.checkbox_minute_4);
        minute5CheckBox = (CheckBox) findViewById(R.id.checkbox_minute_5);
        checkBoxes.add(immediatelyCheckBox);
        checkBoxes.add(second30CheckBox);
        checkBoxes.add(minute1CheckBox);
        checkBoxes.add(minute2CheckBox);
        checkBoxes.add(minute3CheckBox);
        checkBoxes.add(minute4CheckBox);
        checkBoxes.add(minute5CheckBox);

        // The stored milliseconds map to a box: 0 selects immediately, 30000 selects 30 seconds,
        // and n×60000 for n from 1 to 5 selects n minutes. Any other value, such as 45000, falls
        // back to immediately. Because selectCheckBox also saves, that value is then overwritten
        // with 0 as soon as the screen opens.
        long millis = LockManager.getInstance().getAutoLockTime();
        CheckBox checkBox;
        if (millis == 0) {
            checkBox = immediatelyCheckBox;
        } else if (millis == 30 * 1000) {
            checkBox = second30CheckBox;
        } else if (millis == 60 * 1000) {
            checkBox = minute1CheckBox;
        } else if (millis == 2 * 60 * 1000) {
            checkBox = minute2CheckBox;
        } else if (millis == 3 * 60 * 1000) {
            checkBox = minute3CheckBox;
        } else if (millis == 4 * 60 * 1000) {
            checkBox = minute4CheckBox;
        } else if (millis == 5 * 60 * 1000) {
            checkBox = minute5CheckBox;
        } else {
            checkBox = immediatelyCheckBox;
        }
        selectCheckBox(checkBox);
    }

    private void selectCheckBox(CheckBox select) {
        for (CheckBox checkBox : checkBoxes) {
            // Boxes are compared by reference, so only the box passed in stays checked and every
            // other box is cleared.
            checkBox.setChecked(checkBox == select);
        }
        updateLockTime();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // A click from an id that is not listed changes nothing and saves nothing.
            if (view != null) {
                int id = view.getId();
                if (id == R.id.area_immediately) {
                    selectCheckBox(immediatelyCheckBox);
                } else if (id == R.id.area_second_30) {
                    selectCheckBox(second30CheckBox);
                } else if (id == R.id.area_minute_1) {
                    selectCheckBox(minute1CheckBox);
                } else if (id == R.id.area_minute_2) {
                    selectCheckBox(minute2CheckBox);
                } else if (id == R.id.area_minute_3) {
                    selectCheckBox(minute3CheckBox);
                } else if (id == R.id.area_minute_4) {
                    selectCheckBox(minute4CheckBox);
                } else if (id == R.id.area_minute_5) {
                    selectCheckBox(minute5CheckBox);
                }
            }
        }
    };

    private void updateLockTime() {
        // The time is derived from the first checked box in this order, with 0 (immediately) as
        // the default when none is checked. For example, a checked 3-minute box gives 3×60×1000 =
        // 180000.
        long millis = 0;
        if (!immediatelyCheckBox.isChecked()) {
            if (second30CheckBox.isChecked()) {
                millis = 30 * 1000;
            } else if (minute1CheckBox.isChecked()) {
                millis = 60 * 1000;
            } else if (minute2CheckBox.isChecked()) {
                millis = 2 * 60 * 1000;
            } else if (minute3CheckBox.isChecked()) {
                millis = 3 * 60 * 1000;
            } else if (minute4CheckBox.isChecked()) {
                millis = 4 * 60 * 1000;
            } else if (minute5CheckBox.isChecked()) {
                millis = 5 * 60 * 1000;
            }
        }
        LockManager.getInstance().setAutoLockTime(millis);
    }

}
