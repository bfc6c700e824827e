package com.cybezo.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.base.framework.BaseActivity;

/**
 * The screen of a search page, or of another page that needs no screen of its own (feeds, recent
 * files): the fragment whose class the "page" extra names, with the "arguments" extra as its
 * arguments.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment page = Fragment.instantiate(this, getIntent().getStringExtra("page"), getIntent().getBundleExtra("arguments"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        }
    }
}
