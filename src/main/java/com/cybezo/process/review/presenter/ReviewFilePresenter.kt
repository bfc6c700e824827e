/*
 * Starts one background task per request through TaskBuilder, passing the presenter itself so that
 * each task can reach the shared ReviewFileModelManager, the page and the view. Results come back
 * on the main thread to IReviewFileView callbacks, and failures go to handleException, as the
 * OnPostExecute runnables show.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.process.review.model.ReviewFileModelImpl
import com.cybezo.process.review.model.ReviewFileModelManager
import com.cybezo.process.review.view.IReviewFileView
import lanronia.execute.TaskBuilder

/**
 * Loads a review's files, a file's submitted versions and the files' current versions, and the
 * original file to open, in the background.
 */
class ReviewFilePresenter(pageInterface: BasePageInterface, internal val view: IReviewFileView) : BaseEventPresenter(pageInterface) {
    /**
     * One model manager per presenter, shared with all its tasks through getModel.
     */
    private val modelManager = ReviewFileModelManager(ReviewFileModelImpl())

    fun getModel(): ReviewFileModelManager = modelManager

    /**
     * Lets the tasks post their result runnables to the page's main thread.
     */
    fun runOnUiThread(action: Runnable) = pageInterface.runOnUiThread(action)

    fun loadFiles(reviewId: Long) {
        TaskBuilder.getInstance().execute(ReviewFilePresenterGetReviewFileList(this, reviewId))
    }

    fun loadFileHistory(reviewId: Long, fileId: Long) {
        TaskBuilder.getInstance().execute(ReviewFilePresenterGetReviewFileHistoryList(this, reviewId, fileId))
    }

    fun loadCurrentVersions(files: List<ReviewFileItem>) {
        TaskBuilder.getInstance().execute(ReviewFilePresenterGetOriginFileVersionList(this, files))
    }

    /**
     * The item is brought to its file's current version.
     */
    fun updateFileVersion(item: ReviewFileItem) {
        // The item goes both as a one-element list and on its own, so the task has it in both
        // forms.
        TaskBuilder.getInstance().execute(ReviewFilePresenterUpdateFileVersion(this, arrayListOf(item), item))
    }

    fun openOriginFile(fileId: Long) {
        TaskBuilder.getInstance().execute(ReviewFilePresenterGotoPreviewOriginFile(this, fileId))
    }
}
