/*
 * Runs the main screen, where three tab buttons switch between pages kept in main_content under
 * their tab id as the fragment tag. selectTab is the one path that adds, shows and hides those
 * pages and sets the action bar's visibility. onCreate wires the tabs and opens the first tab,
 * either the saved one or one chosen from a shortcut's JUMP_ACTION. The selected tab is saved so a
 * recreated screen returns to it.
 */
package com.cybezo;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.workbench.bookmark.BookmarkListFragment;
import com.cybezo.workbench.message.MessageListFragmentV2;
import com.cybezo.zjut.R;

/**
 * The main screen: the Files, Messages and Quick access tabs, each page added to main_content on
 * its first showing and then shown or hidden. The pages that ask for it get the screen's action
 * bar, shown only while they are. A shortcut's JUMP_ACTION picks the tab or page to open on.
 */
public class MainActivity extends BaseActivity {
    /**
     * Order of the tab button ids; each id, as a string, is also the tag of that tab's page in the
     * fragment manager.
     */
    private static final int[] TABS = {R.id.tab_files, R.id.tab_messages, R.id.tab_quick_access};
    private ActionLayoutManager actionLayoutManager;
    private View actionBarArea;
    /**
     * Tab id last passed to selectTab, written to the saved state.
     */
    private int selectedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        actionBarArea = findViewById(R.id.main_action_bar);
        actionLayoutManager = new ActionLayoutManager(this, (ViewGroup) actionBarArea);
        for (final int tab : TABS) {
            findViewById(tab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        // After recreation the fragment manager restores the pages under their tags, so selectTab
        // only shows and hides them. Returning here keeps a shortcut from being replayed.
        if (savedInstanceState != null) {
            selectTab(savedInstanceState.getInt("selected_tab", R.id.tab_files));
            return;
        }
        String jumpAction = getIntent().getStringExtra("JUMP_ACTION");
        // Both the common-use and recent-use shortcuts open on Quick access; the recent-use one
        // also opens its page below.
        if ("com.cybezo.zjut.shortcut.common_use".equals(jumpAction) || "com.cybezo.zjut.shortcut.recent_use".equals(jumpAction)) {
            selectTab(R.id.tab_quick_access);
        } else {
            selectTab(R.id.tab_files);
        }
        if ("com.cybezo.zjut.shortcut.recent_use".equals(jumpAction)) {
            CybezoRedirector.openRecentUse(this);
        } else if ("com.cybezo.zjut.shortcut.offline".equals(jumpAction)) {
            // The files page exists here because selectTab above added it with commitNow. The
            // redirect is handed to runOnLifecycle with RESUMED instead of being run at once.
            final HomeFolderStackFragment files = (HomeFolderStackFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_files));
            files.runOnLifecycle(new Runnable() {
                @Override
                public void run() {
                    FragmentRedirector.openOfflineSpace(files.getFragmentStackManager());
                }
            }, Lifecycle.State.RESUMED);
        }
    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_tab", selectedTab);
    }

    /**
     * Marks only the selected button, then in one transaction adds the selected page on its first
     * showing or shows it, and hides every other page that exists.
     */
    private void selectTab(int selected) {
        selectedTab = selected;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment shown = null;
        for (int tab : TABS) {
            findViewById(tab).setSelected(tab == selected);
            Fragment page = manager.findFragmentByTag(String.valueOf(tab));
            if (tab == selected) {
                if (page == null) {
                    page = createPage(tab);
                    transaction.add(R.id.main_content, page, String.valueOf(tab));
                } else {
                    transaction.show(page);
                }
                shown = page;
            } else if (page != null) {
                transaction.hide(page);
            }
        }
        // commitNow applies the transaction synchronously, so a findFragmentByTag right after
        // selectTab already finds a newly added page.
        transaction.commitNow();
        // The bar shows only when the selected page is a BaseFragment whose shouldShowActionBar is
        // true; any other page hides it with GONE.
        actionBarArea.setVisibility(shown instanceof BaseFragment && ((BaseFragment) shown).shouldShowActionBar() ? View.VISIBLE : View.GONE);
    }

    private static Fragment createPage(int tab) {
        if (tab == R.id.tab_messages) {
            return new MessageListFragmentV2();
        } else if (tab == R.id.tab_quick_access) {
            return new BookmarkListFragment();
        }
        // Any id other than messages or quick access, tab_files included, gets the files stack
        // page.
        return new HomeFolderStackFragment();
    }
}
