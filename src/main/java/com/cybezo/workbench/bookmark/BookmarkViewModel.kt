/*
 * Keeps the frequently used bookmark list for one page and publishes it through three RxData
 * streams: a loading flag, the sorted list, and the single entry that last changed. refreshPage
 * reads the local store, the network or both, saves a successful network result to the store,
 * sorts each result and publishes it. Events from the redirector and offline presenters are
 * matched to list entries by their item, and the matching entry is swapped or dropped. Clicks pass
 * permission checks before BookMarkPresenter opens the bookmark, and a menu choice is tried by
 * this class's own handling first, then by the redirector.
 */
package com.cybezo.workbench.bookmark

import android.content.DialogInterface
import android.content.Intent
import android.view.View

import com.cybezo.api.BookmarkApi
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.dialog.SimpleDialogBuilder
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.ext.SimpleObserver
import com.cybezo.folderlist.callback.IItemEventUpdate
import com.cybezo.folderlist.common.ItemEventProcesser
import com.cybezo.folderlist.offline.IOfflineEventView
import com.cybezo.folderlist.offline.OfflineEventPresenter
import com.cybezo.model.DataTypes
import com.cybezo.model.bookmark.BookMarkItem
import com.cybezo.model.bookmark.BookMarkType
import com.cybezo.model.bookmark.IBookMarkBean
import com.cybezo.model.coredata.BookMarkService
import com.cybezo.model.item.BaseItem
import com.cybezo.model.transfer.NewOfflineItem
import com.cybezo.net.scene.NetEngine
import com.cybezo.search.file.RedirectorItemEventPresenter
import com.cybezo.workbench.bookmark.view.IBookMarkListView
import com.cybezo.workbench.bookmark.view.IBookMarkView
import com.cybezo.zjut.R

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Collections

import rxdata.RxData

/**
 * 常用列表的vm层
 */
class BookmarkViewModel(pageInterface: BasePageInterface) : PageViewModel(pageInterface), IBookMarkListView {
    /**
     * Starts true and only ever turns false, through onRefreshFinished.
     */
    private val loading = RxData(true)
    /**
     * Has no value until the first refresh emits, so every callback that reads it does nothing
     * before then; the same list instance is edited in place and set again so observers are told.
     */
    private val bookMarks = RxData<MutableList<BookMarkItem>>()
    /**
     * Carries one entry whose item or state changed, apart from whole-list emissions.
     */
    private val currentBookMark = RxData<BookMarkItem>()

    private val bookMarkPresenter = BookMarkPresenter(pageInterface, this as IBookMarkView)
    /**
     * The redirector runs file and folder actions and reports changed or removed items back here.
     */
    private val redirectorPresenter = RedirectorItemEventPresenter(pageInterface, object : IItemEventUpdate {
        override fun onItemsUpdated(vararg updates: BaseItem) {
            //更新fileItem对象
            updates.forEach { updateItem ->
                findBookMark(updateItem)?.run {
                    if (this.item == null) {
                        return@run
                    }
                    // The entry takes the new item, the change is written to the local store, and
                    // only then is the entry published.
                    this.item = updateItem
                    //更新列表
                    BookMarkService.getInstance().replace(this)
                    currentBookMark.setValue(this)
                }
            }
        }

        override fun onItemsRemoved(vararg deletes: BaseItem) {
            bookMarks.getValue()?.run {
                //循环并删除
                val removeList = ArrayList<BookMarkItem>()
                deletes.forEach { deleteItem ->
                    findBookMark(deleteItem)?.run { removeList.add(this) }
                }
                if (removeList.isNotEmpty()) {
                    this.removeAll(removeList)
                    // The list is published only when at least one entry was removed.
                    this@BookmarkViewModel.bookMarks.setValue(this)
                }
            }
        }

        override fun onItemsAdded(vararg inserts: BaseItem) {
        }
    })

    /**
     * Linear scan over file and folder entries only, comparing items with equals; returns the
     * first match, or null when the list is not loaded or nothing matches.
     */
    private fun findBookMark(item: BaseItem): BookMarkItem? {
        return bookMarks.getValue()?.let { list ->
            for (index in 0 until list.size) {
                val bookMark = list[index]
                if (bookMark != null && bookMark.isType(BookMarkType.file, BookMarkType.folder)) {
                    if (bookMark.item == item) {
                        return@let bookMark
                    }
                }
            }
            null
        }
    }

    init {
        // The redirector needs both presenters so it can handle bookmark and offline actions on
        // the same items.
        redirectorPresenter.setBookMarkPresenter(bookMarkPresenter)
        val offlineEventPresenter = OfflineEventPresenter(pageInterface, object : IOfflineEventView {
            override fun onDownloadStarted(item: NewOfflineItem) {
                // Each download event swaps in the transfer's file item so the row can show the
                // new offline state.
                updateBookMarkItem(item.fileItem)
            }

            override fun onDownloadFailed(item: NewOfflineItem, e: java.lang.Exception) {
                // The error goes to the redirector before the entry is refreshed.
                redirectorPresenter.handleOfflineError(e)
                updateBookMarkItem(item.fileItem)
            }

            override fun onDownloadFinished(item: NewOfflineItem) {
                updateBookMarkItem(item.fileItem)
            }

            override fun onDownloadCancelled(item: NewOfflineItem) {
                updateBookMarkItem(item.fileItem)
            }
        })
        redirectorPresenter.setOfflineEventPresenter(offlineEventPresenter)
    }

    /**
     * Unlike onItemsUpdated, this only updates the entry in memory and does not write it to the
     * local store.
     */
    private fun updateBookMarkItem(item: BaseItem) {
        if (bookMarks.getValue() != null) {
            findBookMark(item)?.run {
                this.item = (item)
                currentBookMark.setValue(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that the redirector does not consume are ignored.
        if (redirectorPresenter.onActivityResult(requestCode, resultCode, data)) return
    }

    fun onItemClick(value: BookMarkItem, position: Int) {
        if (value.item != null) {
            // The permission dialog comes first and stops the click if it is shown; forbidden
            // entries are then stopped with a notice, and only then is the bookmark opened.
            if (ItemEventProcesser.showNoPermissionDialog(context, pageInterface.supportFragmentManager, value.item.parsePermissions())) {
                return
            }
        }
        if (value.isForbidden) {
            SimpleDialogBuilder.builder().message(getString(R.string.has_no_permission_or_has_been_deleted)).negativeText(getString(R.string.know)).build()
                    .show(pageInterface.supportFragmentManager, "tips_no_permission")
            return
        }
        bookMarkPresenter.openBookMark(value)
    }

    fun onItemMoreClick(value: BookMarkItem, position: Int) {
        // Only file and folder entries that have an item get a menu.
        if (!value.isType(BookMarkType.folder, BookMarkType.file) || value.item == null) {
            return
        }
        val baseItem = value.item
        redirectorPresenter.showItemMenu(baseItem, MenuItemClickListener { bean: MenuItemBean, view: View, position: Int ->
            if (handleMenuAction(value, bean.text)) return@MenuItemClickListener
            if (redirectorPresenter.handleMenuAction(baseItem, bean.text)) return@MenuItemClickListener
        })
    }

    fun handleMenuAction(bookMarkBean: IBookMarkBean, text: String): Boolean {
        // Actions are told apart by comparing the menu text with string resources, so delete is
        // checked before the presenter's actions.
        return if (getString(R.string.delete_common_use) == text) {
            showDeleteDialog(bookMarkBean)
            true
        } else if (bookMarkPresenter.handleMenuAction(bookMarkBean, text)) {
            true
        } else {
            false
        }
    }

    fun showDeleteDialog(bookMarkBean: IBookMarkBean) {
        SimpleDialogBuilder.builder().apply {
            message(getString(R.string.sure_remove_book_mark))
            positiveText(getString(R.string.delete_common_use))
            negativeText(getString(R.string.ask_next))
            clickListener(DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // Only the positive button removes; either button closes the dialog first.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    bookMarkPresenter.removeBookMark(bookMarkBean.bookMarkType, bookMarkBean.itemId, bookMarkBean)
                }
            })
        }.build().show(pageInterface.supportFragmentManager, "bookmark_delete_dialog")
    }

    fun onItemMenuText(value: BookMarkItem, text: String) {
        if (handleMenuAction(value, text)) return
    }

    override fun updateBookMark(bookMarkBean: IBookMarkBean, isDelete: Boolean) {
        bookMarks.getValue()?.run {
            // Re-sorts the stored list in place and publishes it again, then publishes the changed
            // entry if it is a BookMarkItem.
            Collections.sort(this, BookMarkSort().getComparator())
            this@BookmarkViewModel.bookMarks.setValue(this)
        }
        if (bookMarkBean is BookMarkItem) currentBookMark.setValue(bookMarkBean)
    }

    /**
     * A bookmark that is no longer marked leaves the list.
     */
    override fun onBookMarkChanged(bean: IBookMarkBean, isMarked: Boolean) {
        // isMarked is passed as the abort flag, so a bookmark that is still marked stays and an
        // unmarked one is removed.
        onBookMarkRemoved(bean, isMarked)
    }

    override fun onBookMarkRemoved(bookMarkBean: IBookMarkBean, abort: Boolean) {
        // Removal uses equals, and the list is published only if an entry was actually removed.
        if (abort || bookMarkBean !is BookMarkItem) return
        bookMarks.getValue()?.let {
            if (it.remove(bookMarkBean)) {
                this.bookMarks.setValue(it)
            }
        }
    }

    fun refreshPage(isFromCache: Boolean, isFromNetwork: Boolean) {
        val observableDb: Observable<MutableList<BookMarkItem>> = Observable.create(ObservableOnSubscribe { emitter ->
            emitter.onNext(BookMarkService.getInstance().queryByAll())
            emitter.onComplete()
        })
        // On success the local store is cleared and refilled with the returned items; if none come
        // back, the store is left empty.
        val observableNet: Observable<MutableList<BookMarkItem>> = NetEngine.request(BookmarkApi.getBookMarkList(100)).toObservable().doOnNext(Consumer { response ->
            if (response.success) {
                BookMarkService.getInstance().run {
                    //清空旧数据
                    clean()
                    //插入新数据
                    if (response.frequent_used_items != null) {
                        this.replace(response.frequent_used_items)
                    }
                }
            }
        }).map(Function<DataTypes.BookMarkListResponse, MutableList<BookMarkItem>> { response: DataTypes.BookMarkListResponse ->
            if (response.success) response.frequent_used_items ?: ArrayList() else response.frequent_used_items
        })
        val source = if (isFromCache && isFromNetwork) {
            // With both sources, the stored list is emitted first and the network list second; an
            // error from either is held until the other finishes, so a stored list still shows
            // when the request fails.
            Observable.concatArrayDelayError(observableDb, observableNet)
        } else if (isFromCache) {
            observableDb
        } else if (isFromNetwork) {
            observableNet
        } else {
            // With no source chosen, nothing is loaded and the loading flag stays as it is.
            return
        }
        // Both the query and the request run on the io scheduler; nothing moves the results to
        // another thread, so setValue is called on that thread.
        source.subscribeOn(Schedulers.io()).map(Function { list: MutableList<BookMarkItem> ->
            Collections.sort(list, BookMarkSort())
            list
        }).doFinally(Action { onRefreshFinished() }).subscribe(object : SimpleObserver<MutableList<BookMarkItem>>() {
            override fun onNext(t: MutableList<BookMarkItem>) {
                // A non-empty result, for example five stored entries, clears loading at once
                // without waiting for the network; an empty stored list keeps loading shown until
                // the stream ends.
                if (t.isNotEmpty()) {
                    onRefreshFinished()
                }
                this@BookmarkViewModel.bookMarks.setValue(t)
            }

            override fun onError(e: Throwable) {
                pageInterface.handleException(e)
            }
        })
    }

    fun getLoadingData(): RxData<Boolean> {
        return loading
    }

    fun getBookMarksData(): RxData<MutableList<BookMarkItem>> {
        return bookMarks
    }

    fun getCurrentBookMarkData(): RxData<BookMarkItem> {
        return currentBookMark
    }

    fun onRefreshFinished() {
        // Called from both onNext and doFinally, so it can run more than once per refresh.
        loading.setValue(false)
    }
}
