/*
 * Supplies the comment section of an approval page from the repository's comment model. The
 * delegates registered in init render titles, empty notes and comments. Item count and items are
 * read from the model's list on every call, so the view holds no copy. A refresh reloads comments
 * for the repository's approval id, then either notifies the list or just ends loading.
 */
package com.cybezo.process.approval.view

import android.content.Context
import com.cybezo.base.framework.BaseMixedListDataView
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.folderlist.adapters.element.TitleElementDelegate
import com.cybezo.folderlist.adapters.element.VerticalEmptyDelegate
import com.cybezo.net.NetworkException
import com.cybezo.process.approval.delegate.ApprovalCommentDelegate
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.model.ICallback
import java.io.Serializable

/**
 * The comments section of an approval's page: its title, then the comments or an empty note.
 */
class ApprovalCommentView(private val context: Context, private val modelRepository: ApprovalModelRepository) : BaseMixedListDataView() {

    init {
        // The delegates are registered during construction, so they are in place before the base
        // view binds any row.
        addAdapterDelegates(adapterDelegates)
    }

    override fun addAdapterDelegates(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        adapterDelegates.add(TitleElementDelegate(context))
        adapterDelegates.add(VerticalEmptyDelegate(context))
        adapterDelegates.add(ApprovalCommentDelegate(context))
    }

    /**
     * Because items are read directly from the model, the list always shows whatever the last
     * successful load left there.
     */
    override fun getItemCount(): Int = modelRepository.getCommentModel().items.size

    override fun getItem(position: Int): Any? = modelRepository.getCommentModel().items[position]

    override fun onRefresh() {
        modelRepository.getCommentModel().loadItems(modelRepository.processInfo(), object : ICallback<List<Serializable>> {
            override fun onSuccess(data: List<Serializable>) = notifyDataChanged(true)

            // On failure only the loading state ends; no error is shown, and the earlier comments
            // stay on screen.
            override fun onFailed(exception: NetworkException?) = finishLoading()
        })
    }
}
