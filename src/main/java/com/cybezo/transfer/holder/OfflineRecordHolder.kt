/*
 * Renders one NewOfflineRecord into the shared transfer row. bind sets the name from the record's
 * file item, makes the row clickable only when failed, and dispatches to one state method. The
 * progress ring is split: download progress fills 0 to 90 and encryption fills the last 10, so
 * every non-executing state also scales bytes by 90. Each state method resets the icon, colors and
 * compound drawable left by the previous record on this recycled holder.
 */
package com.cybezo.transfer.holder

import android.content.Context
import android.view.View
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.transfer.NewOfflineRecord
import com.cybezo.model.transfer.OfflineState
import com.cybezo.net.NetworkException
import com.cybezo.zjut.R

class OfflineRecordHolder(context: Context, view: View) : BaseTransportHolder(context, view) {
    private fun bindWaiting(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.finishedStrokeColor = waitingColor
        stateText.setCompoundDrawables(null, null, null, null)
        stateText.setTextColor(textColor)
        // Both counts must be positive; 50 of 200 bytes gives 50*90/200 = 22, with integer
        // division dropping the half.
        if (record.total > 0 && record.current > 0) {
            progressView.progress = (record.current * 90 / record.total).toInt()
        } else {
            progressView.progress = 0
        }
        stateText.setTextColor(textColor)
        stateText.setText(R.string.waiting_for_offline)
    }

    /**
     * Differs from waiting only in ring color and text.
     */
    private fun bindReady(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.finishedStrokeColor = readyColor
        stateText.setCompoundDrawables(null, null, null, null)
        stateText.setTextColor(textColor)
        if (record.total > 0 && record.current > 0) {
            progressView.progress = (record.current * 90 / record.total).toInt()
        } else {
            progressView.progress = 0
        }
        stateText.setTextColor(textColor)
        stateText.setText(R.string.ready_for_offline)
    }

    /**
     * Only the download_update and encrypt_update states change progress and text; other executing
     * states keep what the row showed before.
     */
    private fun bindExecuting(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        stateText.setTextColor(textColor)
        stateText.setCompoundDrawables(null, null, null, null)
        progressView.finishedStrokeColor = readyColor
        // Downloading fills the first 90% of the progress, encrypting the remaining 10%
        if (OfflineState.download_update == record.state) {
            if (record.total > 0) {
                progressView.progress = (record.current * 90 / record.total).toInt()
            }
            stateText.text = SystemHelper.formatFileSize(record.current) + "/" + SystemHelper.formatFileSize(record.total)
        } else if (OfflineState.encrypt_update == record.state) {
            if (record.total > 0) {
                // encrypted is scaled to a tenth and added to the download share: encrypted 40
                // gives 90 + 40*10/100 = 94, and encrypted 100 gives 100.
                progressView.progress = 90 + (record.encrypted * 10 / 100).toInt()
            }
            // During encryption the text still shows downloaded bytes against the total size.
            stateText.text = SystemHelper.formatFileSize(record.current) + "/" + SystemHelper.formatFileSize(record.total)
        }
    }

    /**
     * Only a NetworkException of type too_large gets its own text; every other failure, network or
     * not, shows the generic retry text. The ring color is left unchanged.
     */
    private fun bindFailed(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_refresh)
        progressView.progress = 0
        cautionIcon.setBounds(0, 0, cautionIcon.minimumWidth, cautionIcon.minimumHeight)
        stateText.setCompoundDrawables(cautionIcon, null, null, null)
        val exception = record.exception
        if (exception is NetworkException) {
            val e = exception as NetworkException
            if (NetworkException.NetExcep.too_large == e.getExceptionType()) {
                stateText.setText(R.string.too_large_to_offline)
            } else {
                stateText.setText(R.string.offline_fail_and_retry)
            }
        } else {
            stateText.setText(R.string.offline_fail_and_retry)
        }
        stateText.setTextColor(failColor)
    }


    private fun bindPaused(record: NewOfflineRecord) {
        // Paused uses the download icon in place of the suspend icon that the other waiting states
        // show.
        stateIcon.setImageResource(R.drawable.vc_transport_download)
        progressView.finishedStrokeColor = waitingColor
        stateText.setCompoundDrawables(null, null, null, null)
        if (record.current > 0) {
            // A zero total resets the ring rather than dividing by it.
            if (record.total > 0) {
                progressView.progress = (record.current * 90 / record.total).toInt()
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
     * Uses the same ring rule as paused, with the suspend icon and the waiting-for-network text.
     */
    private fun bindWaitingForNet(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.finishedStrokeColor = waitingColor
        stateText.setCompoundDrawables(null, null, null, null)
        if (record.current > 0) {

            if (record.total > 0) {
                progressView.progress = (record.current * 90 / record.total).toInt()
            } else {
                progressView.progress = 0
            }
        } else {
            progressView.progress = 0
        }
        stateText.setTextColor(textColor)
        stateText.text = context.getString(R.string.wait_for_net)
    }

    fun bind(record: NewOfflineRecord) {
        nameView.text = record.fileItem.name
        // The row is clickable only while failed; an unmatched state leaves the previous look in
        // place.
        setRootClickable(OfflineState.isFailed(record.state))
        if (OfflineState.isWaiting(record.state)) {
            bindWaiting(record)
        } else if (OfflineState.isReady(record.state)) {
            bindReady(record)
        } else if (OfflineState.isExecuting(record.state)) {
            bindExecuting(record)
        } else if (OfflineState.isFailed(record.state)) {
            bindFailed(record)
        } else if (OfflineState.isPaused(record.state)) {
            bindPaused(record)
        } else if (OfflineState.isWaitingForNet(record.state)) {
            bindWaitingForNet(record)
        }

    }
}
