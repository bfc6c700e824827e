/*
 * Drives MainActivity after AppRun.signIn against a StubServer, which each test starts in @Before
 * and stops in @After, then checks what the screen ends up showing. The tab tests click tab views
 * and look fragments up by a tag made from the tab's view id, so they rely on the activity tagging
 * its tab fragments that way. Other tests act through CybezoRedirector or MessagePresenter and
 * then read the resulting screen's fragment stack, the started intent's extras or a list adapter.
 * The recent-file order comes from markAsRecent calls the test makes before the list screen opens.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cybezo.api.FileFolderApi;
import com.cybezo.api.MessageApi;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderlist.browser.NoPermissionFolderBrowserActivity;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderlist.offline.OfflineFileListFragmentV2;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.stub.StubServer;
import com.cybezo.workbench.message.MessageListFragmentV2;
import com.cybezo.workbench.message.presenter.MessagePresenter;
import com.cybezo.zjut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The main screen as the launcher reaches it after sign-in: its tabs, the shortcuts' pages, the
 * messages that open other screens and the recently used files.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Gets a fresh reference from AppRun.startServer before each test, and AppRun.stop receives it
     * after the test.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    @Test
    public void tabsShowTheirPagesAndTheActionBarOnlyForPagesThatAskForIt() throws Exception {
        MainActivity main = AppRun.signIn("alice@example.com", "alice123");
        View bar = main.findViewById(R.id.main_action_bar);
        // Right after sign-in the content area holds the files stack and the action bar is GONE;
        // the later clicks change this baseline.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFolderStackFragment);
        assertEquals(View.GONE, bar.getVisibility());

        main.findViewById(R.id.tab_messages).performClick();
        // AppRun.settle runs between the click and the lookups, so the checks read the screen
        // after the switch.
        AppRun.settle(500);
        // Tab fragments are found by String.valueOf of the tab's view id, so the tag here is
        // R.id.tab_messages turned into a string.
        MessageListFragmentV2 messages = (MessageListFragmentV2) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_messages));
        assertTrue(messages.isVisible());
        assertTrue(main.findViewById(R.id.tab_messages).isSelected());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // findFragmentByTag still returns the files fragment and it reports hidden, so switching
        // tabs hides the other tab rather than removing it.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_files)).isHidden());

        main.findViewById(R.id.tab_files).performClick();
        // Back on files, the same messages instance is hidden rather than replaced, and the action
        // bar returns to GONE.
        assertTrue(messages.isHidden());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void selectedTabStaysSelectedWhenTheScreenIsMadeAnew() throws Exception {
        MainActivity main = AppRun.signIn("alice@example.com", "alice123");
        main.findViewById(R.id.tab_messages).performClick();
        AppRun.settle(500);
        // AppRun.recreate returns a new activity, so main is reassigned and every later lookup
        // goes to the new fragment manager.
        main = (MainActivity) AppRun.recreate(main);
        AppRun.settle(500);
        // The selected tab has to come back after recreation: messages is selected and visible,
        // and files is still hidden.
        assertTrue(main.findViewById(R.id.tab_messages).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_messages)).isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_files)).isHidden());
    }

    @Test
    public void offlineShortcutOpensTheOfflineFilesOnTheFilesTab() throws Exception {
        MainActivity main = AppRun.signIn("alice@example.com", "alice123");
        Bundle extras = new Bundle();
        // The JUMP_ACTION extra carries the offline shortcut action, and AppRun.next hands back
        // the MainActivity that toMain starts.
        extras.putString("JUMP_ACTION", "com.cybezo.zjut.shortcut.offline");
        CybezoRedirector.toMain(main, extras);
        MainActivity shortcut = (MainActivity) AppRun.next();
        AppRun.settle(500);
        HomeFolderStackFragment files = (HomeFolderStackFragment) shortcut.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_files));
        // The files tab keeps its own fragment stack, and the shortcut must leave the offline list
        // on top of it.
        assertTrue(files.getFragmentStackManager().getCurrentFragment() instanceof OfflineFileListFragmentV2);
    }

    @Test
    public void collaborationMessageOpensItsFolder() throws Exception {
        MainActivity main = AppRun.signIn("bob@example.com", "bob123");
        Message collab = null;
        // The loop keeps the last message on page 1 of the collab type, so collab stays null only
        // when that page is empty.
        for (Message message : NetEngine.request(MessageApi.getMessages(MessageType.collab, 1)).execute().messages) {
            collab = message;
        }
        // redirectMessage is called directly with a null remove callback and false, and must
        // return true; its screen is read from the application's started-activity queue rather
        // than from AppRun.next.
        assertTrue(new MessagePresenter((BaseActivity) main, (MessagePresenter.OnMessageRemoveCallback) null).redirectMessage(collab, false));
        AppRun.settle(1000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoPermissionFolderBrowserActivity.class.getName(), started.getComponent().getClassName());
        // The seeded collab message points at folder 300, which arrives inside the SpaceLocation
        // extra.
        assertEquals(300, ((SpaceLocation) started.getSerializableExtra("spaceLocation")).folderItem.id);
    }

    @Test
    public void recentlyUsedListsTheOpenedFilesNewestFirst() throws Exception {
        MainActivity main = AppRun.signIn("alice@example.com", "alice123");
        // 1002 is marked twice with 1001 in between, so the list must keep one row per file and
        // order rows by the latest mark: 1002, then 1001.
        NetEngine.request(FileFolderApi.markAsRecent(1002)).execute();
        NetEngine.request(FileFolderApi.markAsRecent(1001)).execute();
        NetEngine.request(FileFolderApi.markAsRecent(1002)).execute();
        CybezoRedirector.openRecentUse(main);
        Activity recent = AppRun.next();
        AppRun.settle(1000);
        // The rows come from the ListDelegationAdapter behind R.id.list on the recent screen.
        List<?> rows = ((ListDelegationAdapter<?>) ((RecyclerView) recent.findViewById(R.id.list)).getAdapter()).getItems();
        assertEquals(2, rows.size());
        assertEquals(1002, ((RecentItem) rows.get(0)).fileItem.id);
        assertEquals(1001, ((RecentItem) rows.get(1)).fileItem.id);
    }
}
