/*
 * Tests FileFolderService's cached folder listings and BookMarkService's bookmark store under
 * Robolectric, each obtained through getInstance. Each test writes through a service, reads back,
 * then deletes or rewrites and checks what remains. The folder tests use separate folder ids 5, 6
 * and 9.
 */
package com.cybezo.model.coredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    /**
     * Sets id and parent folder id on any BaseItem subclass and returns the same object, so items
     * can be built inline inside lists.
     */
    private static <T extends BaseItem> T item(T item, long id, long parent) {
        item.id = id;
        item.parent_folder_id = parent;
        return item;
    }

    @Test
    public void folderChildrenComeBackAsFilesAndFoldersOfThatFolder() {
        FileFolderService service = FileFolderService.getInstance();
        FileItem file = item(new FileItem(), 7, 5);
        file.file_version_key = "v7";
        // A folder and a file share id 7 in folder 5, and both come back, so the cache keeps them
        // apart.
        service.updateAllFolderCache(5, Arrays.<BaseItem>asList(item(new FolderItem(), 7, 5), file), 0);
        // Folder 6's file must stay out of folder 5's listing, which the size of 2 checks.
        service.updateAllFolderCache(6, Arrays.<BaseItem>asList(item(new FileItem(), 8, 6)), 0);

        List<BaseItem> children = service.getCacheItems(5, "all");
        assertEquals(2, children.size());
        assertTrue(children.get(0) instanceof FolderItem);
        assertEquals("v7", ((FileItem) children.get(1)).file_version_key);
        assertTrue(service.getCacheItems(5, "personal_space").isEmpty());

        service.deleteFile(7);
        // Only the file with id 7 is removed; the list comparison relies on equals matching a
        // freshly built folder.
        assertEquals(Arrays.<BaseItem>asList(item(new FolderItem(), 7, 5)), service.getCacheItems(5, "all"));
    }

    @Test
    public void laterPageAddsToListingAndFirstPageDropsMissingItems() {
        FileFolderService service = FileFolderService.getInstance();
        service.updateAllFolderCache(9, Arrays.<BaseItem>asList(item(new FileItem(), 11, 9), item(new FileItem(), 12, 9)), 0);
        // Offset 100 appends file 13 to files 11 and 12, giving 3.
        service.updateAllFolderCache(9, Arrays.<BaseItem>asList(item(new FileItem(), 13, 9)), 100);
        assertEquals(3, service.getCacheItems(9, "all").size());

        // Offset 0 replaces the listing, so file 12, absent from this page, is dropped.
        service.updateAllFolderCache(9, Arrays.<BaseItem>asList(item(new FileItem(), 11, 9), item(new FileItem(), 13, 9)), 0);
        assertEquals(Arrays.<BaseItem>asList(item(new FileItem(), 11, 9), item(new FileItem(), 13, 9)), service.getCacheItems(9, "all"));
    }

    @Test
    public void bookmarksAreFoundByTypeAndTarget() {
        BookMarkService service = BookMarkService.getInstance();
        BookMarkItem own = new BookMarkItem(BookMarkType.own, 3);
        own.id = 1;
        BookMarkItem user = new BookMarkItem(BookMarkType.user, 0);
        user.id = 2;
        user.item_id = 40;
        service.replace(Arrays.asList(own, user));

        assertEquals(3, service.queryByType(BookMarkType.own).get(0).getOwn().getItem_count());
        assertFalse(service.containsType(BookMarkType.collab));
        User target = new User();
        target.id = 40;
        // Matches because the user's id 40 equals the bookmark's item_id.
        assertTrue(service.containsUser(target));

        // Removes only the user bookmark for 40; the own bookmark stays.
        service.delete(40, BookMarkType.user);
        assertFalse(service.containsUser(target));
        assertTrue(service.containsType(BookMarkType.own));
    }
}
