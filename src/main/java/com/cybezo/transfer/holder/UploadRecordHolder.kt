/*
 * Renders one NewUploadRecord into the shared transfer row. bind sets the file name, makes the row
 * clickable only for a failed record and dispatches to one state method; unlike the collection
 * holder, waiting and ready get separate looks. Each state method resets the icon, ring color,
 * text color and compound drawable, so nothing carries over on a recycled holder. Progress is a
 * whole percentage of bytes sent, and the failed state inserts an error text chosen by
 * getErrorMessage.
 */
package com.cybezo.transfer.holder

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.cybezo.ext.exception.ExceptionUtils
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.NetworkException
import com.cybezo.zjut.R

class UploadRecordHolder(context: Context, view: View) : BaseTransportHolder(context, view) {

    /**
     * The ring uses the waiting color at the sent percentage: 250 of 1000 bytes gives 250*100/1000
     * = 25.
     */
    private fun bindWaiting(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.finishedStrokeColor = waitingColor
        stateText.setTextColor(textColor)
        stateText.setCompoundDrawables(null, null, null, null)
        if (record.current > 0) {
            progressView.progress = (record.current * 100 / record.total).toInt()
        } else {
            progressView.progress = 0
        }
        stateText.setText(R.string.waiting_for_upload)
        stateText.setTextColor(textColor)
    }

    /**
     * Same as waiting except for the ready color and text.
     */
    private fun bindReady(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.finishedStrokeColor = readyColor
        stateText.setTextColor(textColor)
        stateText.setCompoundDrawables(null, null, null, null)
        if (record.current > 0) {
            progressView.progress = (record.current * 100 / record.total).toInt()
        } else {
            progressView.progress = 0
        }
        stateText.setText(R.string.ready_for_upload)
        stateText.setTextColor(textColor)
    }

    private fun bindExecuting(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.finishedStrokeColor = readyColor
        stateText.setTextColor(textColor)
        stateText.setCompoundDrawables(null, null, null, null)
        // A zero total leaves the ring at its previous value; the text shows sent over total,
        // formatted as file sizes.
        if (record.total > 0) {
            progressView.progress = (record.current * 100 / record.total).toInt()
        }
        stateText.setText(SystemHelper.formatFileSize(record.current) + "/" + SystemHelper.formatFileSize(record.total))
    }

    private fun bindFailed(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_refresh)
        // The ring color stays as the previous state left it.
        progressView.progress = 0
        stateText.setTextColor(failColor)
        // Bounds are set first because setCompoundDrawables draws nothing for a drawable without
        // them; the single caution instance from the base class is reused on every failed bind.
        cautionIcon.setBounds(0, 0, cautionIcon.minimumWidth, cautionIcon.minimumHeight)
        stateText.setCompoundDrawables(cautionIcon, null, null, null)
        // The error text fills the format argument of the retry string.
        stateText.setText(context.getString(R.string.upload_fail_and_retry, getErrorMessage(record)))
    }


    private fun bindPaused(record: NewUploadRecord) {
        // The upload icon replaces the suspend icon shown in the waiting states.
        stateIcon.setImageResource(R.drawable.vc_transport_upload)
        progressView.finishedStrokeColor = waitingColor
        stateText.setTextColor(textColor)
        stateText.setCompoundDrawables(null, null, null, null)
        // Progress is recomputed only when some bytes were sent. Otherwise the ring is reset to 0.
        if (record.current > 0) {
            if (record.current > 0) {
                progressView.progress = (record.current * 100 / record.total).toInt()
            } else {
                progressView.progress = 0
            }
        } else {
            progressView.progress = 0
        }
        stateText.setTextColor(textColor)
        stateText.text = context.getString(R.string.has_paused)
    }

    /**
     * Uses the same ring rule as paused, but with the suspend icon and the waiting-for-network
     * text.
     */
    private fun bindWaitingForNet(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.finishedStrokeColor = waitingColor
        stateText.setCompoundDrawables(null, null, null, null)
        if (record.current > 0) {

            if (record.current > 0) {
                progressView.progress = (record.current * 100 / record.total).toInt()
            } else {
                progressView.progress = 0
            }
        } else {
            progressView.progress = 0
        }
        stateText.setTextColor(textColor)
        stateText.text = context.getString(R.string.wait_for_net)
    }

    /**
     * Chooses the text in priority order. The four listed NetworkException types each map to a
     * fixed string, and any other NetworkException uses its message when non-empty. Otherwise an
     * unknown-host failure gets the host string while everything else gets the generic fallback.
     * The message of a non-network exception is never shown.
     */
    private fun getErrorMessage(record: NewUploadRecord): String {
        val errorMsg: String?
        val exception = record.exception
        if (exception is NetworkException) {
            val type = exception.exceptionType
            val message = exception.message
            if (NetworkException.NetExcep.exceed_user_space_limit == type) {
                errorMsg = context.getString(R.string.upload_exceed_user_space_limit)
            } else if (NetworkException.NetExcep.exceed_collab_user_space_limit == type) {
                errorMsg = context.getString(R.string.upload_exceed_collab_user_space_limit)
            } else if (NetworkException.NetExcep.resource_not_found == type) {
                errorMsg = context.getString(R.string.upload_resource_not_found)
            } else if (NetworkException.NetExcep.exceed_collab_enterprise_space_limit == type) {
                errorMsg = context.getString(R.string.upload_collab_enterprise_space_limit)
            } else {
                // TextUtils.isEmpty treats a null message as empty, so the !! below cannot meet a
                // null from this branch.
                errorMsg = if (!TextUtils.isEmpty(message)) {
                    message
                } else {
                    if (ExceptionUtils.isUnknownHostException(record.exception)) {
                        context.getString(R.string.upload_exception_know_host)
                    } else {
                        context.getString(R.string.update_avatar_fail)
                    }
                }
            }
        } else if (ExceptionUtils.isUnknownHostException(record.exception)) {
            errorMsg = context.getString(R.string.upload_exception_know_host)
        } else {
            errorMsg = context.getString(R.string.update_avatar_fail)
        }
        return errorMsg!!
    }


    fun bind(record: NewUploadRecord) {
        nameView.text = record.fileName
        // Clickability is set before dispatch, so it tracks the state even if no branch matches;
        // an unmatched state keeps the previous record's look.
        setRootClickable(UploadState.isFailed(record.state))
        if (UploadState.isWaiting(record.state)) {
            bindWaiting(record)
        } else if (UploadState.isReady(record.state)) {
            bindReady(record)
        } else if (UploadState.isExecuting(record.state)) {
            bindExecuting(record)
        } else if (UploadState.isFailed(record.state)) {
            bindFailed(record)
        } else if (UploadState.isPaused(record.state)) {
            bindPaused(record)
        } else if (UploadState.isWaitingForNet(record.state)) {
            bindWaitingForNet(record)
        }

    }
}
