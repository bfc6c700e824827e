/*
 * Calls FileFolderApi through NetEngine against the StubServer, after signing in by storing the
 * SsoApi login token in NetworkManager. Each call either returns its parsed body from execute or
 * throws NetworkException, and failure turns that exception into its NetExcep type for comparison.
 * stopServer clears any share-link headers a test set before the server stops.
 */
package com.cybezo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybezo.AppRun;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkException.NetExcep;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetParams;
import com.cybezo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileFolderApiTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        NetUtils.removeShareLinkHeaders();
        AppRun.stop(server);
    }

    private static void signIn(String login, String password) throws Exception {
        // The login response's token becomes the one NetworkManager sends; calling this again
        // switches the user.
        NetworkManager.setToken(NetEngine.request(SsoApi.login(login, password)).execute().token);
    }

    /**
     * Returns the error type of a call that must fail. If the call succeeds, fail throws an
     * AssertionError that the NetworkException handler does not catch, so the trailing null is
     * never returned.
     */
    private static NetExcep failure(NetParams<?> params) {
        try {
            NetEngine.request(params).execute();
            fail("no error");
        } catch (NetworkException e) {
            return e.getExceptionType();
        }
        return null;
    }

    private static DataTypes.FolderItemBundle page(int offset) throws Exception {
        // Pages of 2 from folder 100 starting at offset; the other arguments are passed as they
        // stand.
        return NetEngine.request(FileFolderApi.getFolderItems(100, -1, "all", 0, offset, 2)).execute();
    }

    private static List<String> names(List<BaseItem> items) {
        List<String> names = new ArrayList<>();
        for (BaseItem item : items) {
            names.add(item.name);
        }
        return names;
    }

    @Test
    public void folderListingPagesAndSortsWithFoldersFirst() throws Exception {
        signIn("alice@example.com", "alice123");
        DataTypes.FolderItemBundle first = page(0);
        // children_count is 3: the first page holds 2, and offset 2 brings the third.
        assertEquals(3, first.children_count);
        List<BaseItem> items = new ArrayList<>(first.getItems());
        assertEquals(2, items.size());
        items.addAll(page(2).getItems());
        // Drafts leads in both orders while the two files swap: name ascending puts photo.png
        // before report.txt, and size descending reverses them.
        Collections.sort(items, BaseItemSort.create(Sort.Type.name, Sort.Order.asc));
        assertEquals(Arrays.asList("Drafts", "photo.png", "report.txt"), names(items));
        Collections.sort(items, BaseItemSort.create(Sort.Type.size, Sort.Order.desc));
        assertEquals(Arrays.asList("Drafts", "report.txt", "photo.png"), names(items));
    }

    @Test
    public void hiddenItemAndMoveIntoOwnSubfolderAreRefused() throws Exception {
        signIn("bob@example.com", "bob123");
        // Bob cannot see file 1001, and the error comes back as resource_not_found.
        assertEquals(NetExcep.resource_not_found, failure(FileFolderApi.getFileInfo(1001)));
        signIn("alice@example.com", "alice123");
        // Item ids carry a type prefix: folder_100 cannot move into 101, which is refused as a
        // move into its own subfolder, while file_1001 may move there.
        assertEquals(NetExcep.action_exception_move_to_subfolders, failure(FileFolderApi.checkMove(new String[]{"folder_100"}, 101, 0)));
        assertTrue(NetEngine.request(FileFolderApi.checkMove(new String[]{"file_1001"}, 101, 0)).execute().success);
    }

    @Test
    public void shareLinkOpensWithItsPasswordOnly() throws Exception {
        signIn("bob@example.com", "bob123");
        // An empty password and a wrong one give distinct errors, and only 4321 returns the link.
        assertEquals(NetExcep.share_link_password_required, failure(FileFolderApi.getShareLinkInfo("r3port", "")));
        assertEquals(NetExcep.share_link_invalid_password, failure(FileFolderApi.getShareLinkInfo("r3port", "1111")));
        ShareProcess share = NetEngine.request(FileFolderApi.getShareLinkInfo("r3port", "4321")).execute();
        assertEquals("report.txt", share.share_link.item.name);
        // The link's token and code, sent along, open the file to its receiver.
        NetUtils.setShareLinkHeaders(share.share_link.unique_name, share.share_link.share_link_verification_code);
        // With the headers set, Bob now gets file 1001's info, size 378, which the hidden-item
        // test shows he is refused without them.
        assertEquals(378, NetEngine.request(FileFolderApi.getFileInfo(1001)).execute().size);
    }
}
