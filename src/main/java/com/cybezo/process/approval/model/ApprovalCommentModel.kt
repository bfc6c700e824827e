/*
 * Holds the comments of one review and turns them into the rows a list adapter shows: a title row
 * followed by either the comments or a single empty-state row. loadItems fetches comments in a
 * background task and hands them back on the UI thread, addComment appends one locally, and
 * saveState/restoreState carry the comment list through a Bundle under the key "comments". Each
 * change to comments ends in buildItems, so itemList is rebuilt from the latest comments every
 * time.
 */
package com.cybezo.process.approval.model

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.cybezo.api.ApprovalApi
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.folderlist.adapters.element.TitleElement
import com.cybezo.folderlist.adapters.element.VerticalEmptyDelegate
import com.cybezo.model.Comment
import com.cybezo.model.DataTypes
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetEngine
import com.cybezo.zjut.R
import java.io.IOException
import java.io.Serializable
import lanronia.execute.TaskBuilder
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ApprovalCommentModel(private val context: Context, private val pageInterface: BasePageInterface) {

    /**
     * Exposes the same mutable itemList instance that buildItems clears and refills, so anyone
     * holding it sees later rebuilds.
     */
    val items: List<Serializable>
        get() = itemList

    private var titleElement: TitleElement = TitleElement(ContextCompat.getColor(context, R.color.page_background_default),
            ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.behavior_review_comment), false, SystemHelper.dipToPx(context, 15f))
    private var emptyElement: VerticalEmptyDelegate.Element = VerticalEmptyDelegate.Element()
    private var comments = ArrayList<Comment>()
    private var itemList = ArrayList<Serializable>()

    init {
        emptyElement.setContent(context.getString(R.string.empty_comment))
    }

    /**
     * The request runs off the UI thread; only NetworkException is turned into a failed result,
     * and other exceptions are not caught here.
     */
    fun loadItems(id: Long, callback: ICallback<List<Serializable>>) {
        TaskBuilder.getInstance().execute<ResultBundle<DataTypes.ReviewInfoComments>>(object : BaseProcessable<ResultBundle<DataTypes.ReviewInfoComments>>() {
            @Throws(IOException::class)
            override fun processInBackground(param: ProcessParam): ResultBundle<DataTypes.ReviewInfoComments> {
                val bundle = ResultBundle<DataTypes.ReviewInfoComments>()
                try {
                    bundle.setData(NetEngine.request(ApprovalApi.getReviewComments(id)).execute())
                } catch (e: NetworkException) {
                    bundle.setException(e)
                }

                return bundle
            }

            override fun onProcessed(param: ProcessParam, result: ResultBundle<DataTypes.ReviewInfoComments>) {
                // The comment list is changed and the callback fired on the UI thread; a response
                // with data replaces the whole comment list rather than merging into it.
                pageInterface.runOnUiThread {
                    val data = result.data
                    if (data != null) {
                        comments.clear()
                        comments.addAll(data.comments)
                        buildItems()
                        callback.onSuccess(itemList)
                    } else {
                        callback.onFailed(result.exception)
                    }
                }
            }
        })
    }

    fun restoreState(bundle: Bundle?) {
        if (bundle != null) {
            val serializable = bundle.getSerializable("comments")
            if (serializable != null) {
                comments = serializable as ArrayList<Comment>
                buildItems()
            }
        }
    }

    fun addComment(comment: Comment) {
        comments.add(comment)
        buildItems()
    }

    fun saveState(bundle: Bundle?) {
        // An empty list is not saved, so restoring after zero comments finds no entry and leaves
        // the model as it is until loadItems runs.
        if (!comments.isEmpty() && bundle != null) {
            bundle.putSerializable("comments", comments)
        }
    }

    /**
     * Example: two comments give [title, c1, c2]; zero comments give [title, emptyElement].
     */
    private fun buildItems() {
        itemList.clear()
        itemList.add(titleElement)
        if (comments.isEmpty()) {
            itemList.add(emptyElement)
        }else{
            itemList.addAll(comments)
        }
    }
}
