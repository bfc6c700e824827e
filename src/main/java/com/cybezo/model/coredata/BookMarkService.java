/*
 * Every query reads all stored bookmarks through the CoreData dao and filters them in memory.
 * queryByType narrows the rows to one type, and contains and delete narrow them further by item
 * id, so an item is matched by type and id together, never by id alone. Writes go straight to the
 * dao, which replaces or deletes rows by bookmark id.
 */
package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.coredata.core.Dao;
import com.cybezo.model.Enterprise;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the user's bookmarks (frequently used items), kept by bookmark id.
 */
public class BookMarkService {
    /**
     * One shared instance that holds no state, since each call fetches the dao afresh.
     */
    private static final BookMarkService instance = new BookMarkService();

    public static BookMarkService getInstance() {
        return instance;
    }

    private Dao<BookMarkItem> dao() {
        return CoreData.getInstance().getDao(BookMarkItem.class);
    }

    public List<BookMarkItem> queryByAll() {
        return dao().queryListSync();
    }

    public List<BookMarkItem> queryByType(BookMarkType type) {
        List<BookMarkItem> list = new ArrayList<>();
        for (BookMarkItem item : queryByAll()) {
            if (item.isType(type)) {
                list.add(item);
            }
        }
        return list;
    }

    public boolean containsType(BookMarkType type) {
        return !queryByType(type).isEmpty();
    }

    public boolean containsEnterprise(Enterprise enterprise) {
        return contains(enterprise);
    }

    public boolean containsUser(User user) {
        return contains(user);
    }

    /**
     * Whether a bookmark of the bean's type names the bean's id.
     */
    private boolean contains(IBookMarkBean bean) {
        // Filtering by type first keeps a file and a folder with the same id apart.
        for (BookMarkItem item : queryByType(bean.getBookMarkType())) {
            if (item.getItemId() == bean.getItemId()) {
                return true;
            }
        }
        return false;
    }

    public void replace(BookMarkItem item) {
        dao().replace(item);
    }

    public void replace(List<BookMarkItem> items) {
        dao().replace(items);
    }

    /**
     * Deletes the bookmarks of the type that name the item id.
     */
    public void delete(long itemId, BookMarkType type) {
        // Every match is deleted, so duplicate bookmarks of one item are all removed.
        for (BookMarkItem item : queryByType(type)) {
            if (item.getItemId() == itemId) {
                dao().deleteByKey(item.getId());
            }
        }
    }

    public void deleteByType(BookMarkType type) {
        for (BookMarkItem item : queryByType(type)) {
            dao().deleteByKey(item.getId());
        }
    }

    public void deleteBaseItems(List<BaseItem> items) {
        for (BaseItem item : items) {
            // Each item's own type is used, so a folder only deletes folder bookmarks.
            delete(item.getItemId(), item.getBookMarkType());
        }
    }

    public void clean() {
        dao().deleteAll();
    }
}
