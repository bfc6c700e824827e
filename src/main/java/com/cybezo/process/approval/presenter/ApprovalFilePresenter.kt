/*
 * Connects an approval's file model to its list view. It forwards load, expand and collapse
 * requests to the model and pushes the resulting rows to the view. attachModel must run first:
 * model is lateinit, so any earlier call throws UninitializedPropertyAccessException.
 */
package com.cybezo.process.approval.presenter

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.net.NetworkException
import com.cybezo.process.approval.model.IApprovalFileModel
import com.cybezo.process.approval.model.ICallback
import com.cybezo.process.approval.view.IApprovalFileView
import java.io.Serializable

/**
 * Between an approval's file model and its list: loads, expands and collapses, and tells the list.
 */
class ApprovalFilePresenter(pageInterface: BasePageInterface, private val view: IApprovalFileView) : BaseEventPresenter(pageInterface) {
    private lateinit var model: IApprovalFileModel

    fun attachModel(model: IApprovalFileModel) {
        this.model = model
    }

    fun displayItems(): List<*> = model.getItems()

    fun approvalItems(): List<ApprovalItem> = model.getApprovalItems()

    /**
     * Expanding or collapsing only changes the model's display rows. The view therefore receives
     * the model's current rows immediately, with no network request.
     */
    fun expand() {
        model.expand()
        view.onItemsLoaded(model.getItems())
    }

    fun collapse() {
        model.collapse()
        view.onItemsLoaded(model.getItems())
    }

    /**
     * Loads the files of the approval of that id.
     */
    fun reload(processInfo: Long) {
        model.loadItems(processInfo, object : ICallback<List<Serializable>> {
            override fun onSuccess(data: List<Serializable>) = view.onItemsLoaded(data)

            // onLoadFailed runs first so the list can leave its loading state. Only a non-null
            // exception is passed to the page's handler, whose follow-up triggers the view's
            // retry. A null exception ends the load with no further message.
            override fun onFailed(exception: NetworkException?) {
                view.onLoadFailed()
                if (exception != null) {
                    pageInterface.handleException(exception, Runnable { view.onRetry() })
                }
            }
        })
    }
}
