package com.cybezo;

import android.os.Bundle;
import android.view.View;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.zjut.R;

/**
 * The main screen: the Files, Messages and Quick access tabs.
 */
public class MainActivity extends BaseActivity {
    private static final int[] TABS = {R.id.tab_files, R.id.tab_messages, R.id.tab_quick_access};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (final int tab : TABS) {
            findViewById(tab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        selectTab(R.id.tab_files);
    }

    private void selectTab(int selected) {
        for (int tab : TABS) {
            findViewById(tab).setSelected(tab == selected);
        }
    }
}
