/*
 * Handles the bookmark actions a page triggers: adding, removing and pinning bookmarks through
 * BookmarkApi requests. Each successful result is mirrored into the local BookMarkService cache
 * and the related department or file/folder caches, and then reported to the view.
 * handleMenuAction routes menu label text to addBookMark, removeBookMark or toggleTop, and
 * openBookMark turns a bookmark into a file preview or a space location to navigate to. Add and
 * remove each show a loading indicator under their own key and close it on every callback path;
 * toggleTop shows none.
 */
package com.cybezo.workbench.bookmark;

import android.support.annotation.NonNull;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.BookmarkApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Enterprise;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.coredata.BookMarkService;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.workbench.bookmark.view.IBookMarkListView;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.zjut.R;

public class BookMarkPresenter extends BaseEventPresenter {
    /**
     * Shared by all request callbacks; it receives onBookMarkChanged after add or remove, but pin
     * changes reach it only when it also implements IBookMarkListView.
     */
    IBookMarkView view;

    public BookMarkPresenter(@NonNull BasePageInterface basePage, IBookMarkView bookMarkView) {
        super(basePage);
        this.view = bookMarkView;
    }

    /**
     * Deletes the bookmark record by item id and type, then stores the bookmarked object again in
     * its own cache. A bare Department or BaseItem is written directly, carrying the marked flag
     * that removeBookMark cleared just before this call. A BookMarkItem is unwrapped by bookmark
     * type to its department or file/folder item, and the write is skipped when that nested object
     * is null. Any other bean type only loses the bookmark record.
     */
    private void removeFromLocalCache(IBookMarkBean bookMarkBean) {
        BookMarkService.getInstance().delete(bookMarkBean.getItemId(), bookMarkBean.getBookMarkType());
        if (bookMarkBean instanceof Department) {
            DepartmentService.getInstance(getContext()).replace((Department) bookMarkBean);
        } else if (bookMarkBean instanceof BaseItem) {
            FileFolderService.getInstance().replace((BaseItem) bookMarkBean);
        } else if (bookMarkBean instanceof BookMarkItem) {
            BookMarkItem bookMarkItem = (BookMarkItem) bookMarkBean;
            if (BookMarkType.department.equals(bookMarkItem.getBookMarkType())) {
                if (bookMarkItem.getDepartment() != null) {
                    DepartmentService.getInstance(getContext()).replace(bookMarkItem.getDepartment());
                }
            } else if (BookMarkType.file.equals(bookMarkItem.getBookMarkType())
                    || BookMarkType.folder.equals(bookMarkItem.getBookMarkType())) {
                if (bookMarkItem.getItem() != null) {
                    FileFolderService.getInstance().replace(bookMarkItem.getItem());
                }
            }
        }
    }

    /**
     * Stores the server's bookmark record first, then the department or file/folder it wraps,
     * chosen by bookmark type. A null nested object is skipped, and other types such as own or
     * collab update only the bookmark record.
     */
    final void saveToLocalCache(BookMarkItem bookMarkItem) {
        BookMarkService.getInstance().replace(bookMarkItem);
        if (BookMarkType.department.equals(bookMarkItem.getBookMarkType())) {
            if (bookMarkItem.getDepartment() != null) {
                DepartmentService.getInstance(getContext()).replace(bookMarkItem.getDepartment());
            }
        } else if (BookMarkType.file.equals(bookMarkItem.getBookMarkType())
                || BookMarkType.folder.equals(bookMarkItem.getBookMarkType())) {
            if (bookMarkItem.getItem() != null) {
                FileFolderService.getInstance().replace(bookMarkItem.getItem());
            }
        }

    }

    /**
     * Requests the opposite of the current pin state, and the item changes locally only after the
     * server reports success. A failed or unsuccessful response leaves the item untouched.
     * Example: an item whose isTop() is false sends true, and on success its top value becomes the
     * current epoch second.
     */
    public void toggleTop(final BookMarkItem bookMarkItem) {
        final boolean isTop = !bookMarkItem.isTop();
        NetEngine.request(BookmarkApi.setTop(bookMarkItem.getId(), isTop)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                if (response != null && response.success) {
                    // pin time in seconds, 0 means not pinned
                    bookMarkItem.setTop(isTop ? (System.currentTimeMillis() / 1000) : 0);
                    // Persisting the new pin value keeps later loads in the same order, because
                    // BookMarkSort orders pinned items by this value.
                    BookMarkService.getInstance().replace(bookMarkItem);
                    if (view instanceof IBookMarkListView) {
                        ((IBookMarkListView) view).updateBookMark(bookMarkItem, isTop);
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                handleException(exception);
            }
        });
    }


    /**
     * Copies the bookmarked object onto the server-returned BookMarkItem so the cached record
     * carries the full local object. For a SpaceType, only personal and collab spaces are bound,
     * and only as item-count data; any other space type leaves the item unchanged.
     */
    public void bindTarget(BookMarkItem bookMarkItem, IBookMarkBean target) {
        if (target instanceof Department) {
            bookMarkItem.setDepartment((Department) target);
        } else if (target instanceof User) {
            bookMarkItem.setUser((User) target);
        } else if (target instanceof Enterprise) {
            bookMarkItem.setEnterprise((Enterprise) target);
        } else if (target instanceof BaseItem) {
            bookMarkItem.setItem((BaseItem) target);
        } else if (target instanceof SpaceType) {
            SpaceType spaceType = (SpaceType) target;
            if (spaceType.isType(SpaceType.Type.personal_space)) {
                bookMarkItem.setOwn(new BookMarkItem.Data(spaceType.getItemCount()));
            } else if (spaceType.isType(SpaceType.Type.collab_space)) {
                bookMarkItem.setCollab(new BookMarkItem.Data(spaceType.getItemCount()));
            }
        }
    }

    /**
     * The bean is marked only after the server accepts the request. When the response includes the
     * new bookmark record, that record is bound to the bean and cached; otherwise only the bean's
     * flag and the view change. The key bookmark_loading must match across showLoading,
     * finishLoading and dismissLoading.
     */
    public void addBookMark(BookMarkType type, long id, final IBookMarkBean bookMarkBean) {
        showLoading(getString(R.string.please_wait_with_ending), "bookmark_loading");
        // Sent before the request, so this event counts attempts rather than successes.
        AnalysisManager.onEvent(getContext(), EventType.Send_Request_mark);
        NetEngine.request(BookmarkApi.addBookMark(type, id)).enqueue(new NetCallBack<DataTypes.BookMarkAddResponse>() {
            @Override
            public void onSuccess(DataTypes.BookMarkAddResponse response) {
                if (response != null && response.success) {
                    bookMarkBean.setMarked(true);
                    if (response.new_frequently_used_item != null) {
                        bindTarget(response.new_frequently_used_item, bookMarkBean);
                        saveToLocalCache(response.new_frequently_used_item);
                    }
                    view.onBookMarkChanged(bookMarkBean, true);
                    finishLoading(true, getString(R.string.set_marked_success), "bookmark_loading");
                } else {
                    BookMarkPresenter.this.dismissLoading("bookmark_loading");
                }
            }

            @Override
            public void onFailure(Exception exception) {
                BookMarkPresenter.this.handleException(exception);
                BookMarkPresenter.this.dismissLoading("bookmark_loading");
            }
        });
    }

    /**
     * Compares the action with localized labels, the same strings BookMarkBaseItemDelegate puts on
     * its swipe buttons. It returns true for every recognised label, even when a pin action is
     * ignored because the bean is not a BookMarkItem. False means the action was not handled here.
     */
    public boolean handleMenuAction(IBookMarkBean bookMarkBean, String action) {
        if (getString(R.string.set_as_common_use).equals(action)) {
            addBookMark(bookMarkBean.getBookMarkType(), bookMarkBean.getItemId(), bookMarkBean);
        } else if (getString(R.string.delete_common_use).equals(action)) {
            removeBookMark(bookMarkBean.getBookMarkType(), bookMarkBean.getItemId(), bookMarkBean);
        } else if (getString(R.string.cancel_from_top).equals(action) || getString(R.string.set_to_top).equals(action)) {
            if (bookMarkBean instanceof BookMarkItem) {
                toggleTop((BookMarkItem) bookMarkBean);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A null item is ignored. Files open a preview, and every other type maps to a SpaceLocation.
     * A type with no case in the switch leaves spaceLocation null, so nothing opens.
     */
    public void openBookMark(BookMarkItem bookMarkItem) {
        if (bookMarkItem != null) {
            if (bookMarkItem.getBookMarkType() == BookMarkType.file) {
                // The nested item is cast to FileItem without a check, so a file bookmark must
                // carry a FileItem.
                CybezoRedirector.previewFile(getPageInterface().getActivityContext(), (FileItem) bookMarkItem.getItem(), false, null, null);
            } else {
                SpaceLocation spaceLocation = null;
                switch (bookMarkItem.getBookMarkType()) {
                    case folder:
                        spaceLocation = new SpaceLocation((FolderItem) bookMarkItem.getItem());
                        break;
                    case own:
                        spaceLocation = new SpaceLocation(new SpaceType(SpaceType.Type.personal_space));
                        break;
                    case collab:
                        spaceLocation = new SpaceLocation(new SpaceType(SpaceType.Type.collab_space));
                        break;
                    case department:
                        spaceLocation = new SpaceLocation(new SpaceType(bookMarkItem.getDepartment()));
                        break;
                    case user:
                        spaceLocation = new SpaceLocation(new SpaceType(bookMarkItem.getUser()));
                        break;
                    case enterprise:
                        spaceLocation = new SpaceLocation(new SpaceType(bookMarkItem.getEnterprise()));
                        break;
                }
                if (spaceLocation != null) {
                    CybezoRedirector.openSpaceLocation(getContext(), spaceLocation, "");
                }
            }
        }
    }

    /**
     * Mirrors addBookMark under the key bookmark_delete: the bean is unmarked and purged from the
     * caches only after a successful response, and then the view is told.
     */
    public void removeBookMark(BookMarkType type, long id, final IBookMarkBean bookMarkBean) {
        showLoading(getString(R.string.please_wait_with_ending), "bookmark_delete");
        AnalysisManager.onEvent(getContext(), EventType.Send_Request_unMark);
        NetEngine.request(BookmarkApi.deleteBookMark(type, id)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                if (response != null && response.success) {
                    bookMarkBean.setMarked(false);
                    removeFromLocalCache(bookMarkBean);
                    view.onBookMarkChanged(bookMarkBean, false);
                    finishLoading(true, getString(R.string.remove_marked_success), "bookmark_delete");
                } else {
                    dismissLoading("bookmark_delete");
                }
            }

            @Override
            public void onFailure(Exception exception) {
                handleException(exception);
                dismissLoading("bookmark_delete");
            }
        });
    }
}
