package com.cybezo.process.approval.model

import com.cybezo.model.process.approval.ApprovalItem
import java.io.Serializable

/**
 * The files an approval is about, and the rows shown for them (a few, or all once expanded).
 */
interface IApprovalFileModel {
    fun loadItems(id: Long, callback: ICallback<List<Serializable>>)

    fun getItems(): List<Serializable>

    fun getApprovalItems(): List<ApprovalItem>

    fun expand()

    fun collapse()
}
