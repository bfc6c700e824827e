/*
 * Signs in as Alice in @Before and calls BookmarkApi and DepartmentApi through NetEngine against
 * the StubServer, turning responses into lists of display names. The bookmark test adds user 2,
 * reads the list back, deletes the bookmark and reads again, so each step relies on the server
 * keeping the previous change. The department test compares names in the order the server returns
 * them.
 */
package com.cybezo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybezo.AppRun;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.user.Contact;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeopleApiTest {
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = AppRun.startServer();
        // The token is stored before each test, so every request in it goes out as Alice.
        NetworkManager.setToken(NetEngine.request(SsoApi.login("alice@example.com", "alice123")).execute().token);
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    private static List<String> bookmarkedUsers() throws Exception {
        List<String> names = new ArrayList<>();
        // Only user-type entries are kept and other bookmark types are skipped; 100 is passed as
        // it stands.
        for (BookMarkItem item : NetEngine.request(BookmarkApi.getBookMarkList(100)).execute().frequent_used_items) {
            if (item.getBookMarkType() == BookMarkType.user) names.add(item.getUser().getName());
        }
        return names;
    }

    @Test
    public void bookmarkIsAddedListedAndDeleted() throws Exception {
        DataTypes.BookMarkAddResponse added = NetEngine.request(BookmarkApi.addBookMark(BookMarkType.user, 2)).execute();
        assertTrue(added.success);
        // The added entry echoes user id 2, whose name reads back as Bob Member.
        assertEquals(2, added.new_frequently_used_item.getItemId());
        assertEquals(Arrays.asList("Bob Member"), bookmarkedUsers());

        assertTrue(NetEngine.request(BookmarkApi.deleteBookMark(BookMarkType.user, 2)).execute().success);
        // Once the bookmark is deleted, the list of bookmarked users is empty again.
        assertTrue(bookmarkedUsers().isEmpty());
    }

    private static List<String> members(NetParams<DataTypes.DepartmentContactsBundle> params) throws Exception {
        List<String> names = new ArrayList<>();
        // Names are kept in response order, so the assertions also check ordering.
        for (Contact contact : NetEngine.request(params).execute().users) names.add(contact.getName());
        return names;
    }

    @Test
    public void directMembersOnlyNarrowsTheDepartment() throws Exception {
        assertEquals(Arrays.asList("Alice Admin", "Bob Member", "Erin Designer"), members(DepartmentApi.getDepartmentMembers(10, false)));
        // With true, Erin Designer drops out of department 10's list while Alice and Bob stay.
        assertEquals(Arrays.asList("Alice Admin", "Bob Member"), members(DepartmentApi.getDepartmentMembers(10, true)));
    }
}
