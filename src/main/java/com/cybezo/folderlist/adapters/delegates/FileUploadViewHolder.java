/*
 * Row content for one upload record. A ViewSwitcher shows child 1, the file-info layout, once the
 * record has succeeded, and child 0, the upload-progress layout, otherwise. Both sub-holders are
 * built over the same inflated view, and each bind wires only the one that will be shown. Click
 * handlers either forward to the delegate's more listener or call the UploadHelper instance to
 * cancel, pause or re-enqueue the record.
 */
package com.cybezo.folderlist.adapters.delegates;

import android.content.Context;
import android.view.View;
import android.widget.ViewSwitcher;

import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.folderlist.holder.FileInfoHolder;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.transfer.holder.UploadRecordHolder;
import com.cybezo.zjut.R;

class FileUploadViewHolder extends BaseItemHolder {
    private ViewSwitcher switcher;
    private FileInfoHolder fileInfoHolder;
    private UploadRecordHolder uploadRecordHolder;
    private NewUploadRecord record;
    /**
     * The more handler reads itemClickListener through this reference at click time, so a listener
     * set after binding is still used.
     */
    final FileListUploadDelegate delegate;


    public FileUploadViewHolder(FileListUploadDelegate delegate, Context context, View view) {
        super(view);
        this.delegate = delegate;
        switcher = (ViewSwitcher) view.findViewById(R.id.switcher);
        fileInfoHolder = new FileInfoHolder(context, view);
        uploadRecordHolder = new UploadRecordHolder(context, view);

    }

    void bindRecord(NewUploadRecord item, int position) {
        record = item;

        if (item.getState().equals(UploadState.succeed)) {
            fileInfoHolder.bindItem(item.fileItem);
            // Child 1 of the switcher is the file-info layout.
            switcher.setDisplayedChild(1);
            fileInfoHolder.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item and position are captured when the row is bound; the handler
                    // reports those values, not the row's current adapter position.
                    delegate.itemClickListener.onItemClick(v, item.fileItem, position);
                }
            });
        } else {
            // Every state other than succeeded takes this branch and shows progress controls.
            uploadRecordHolder.bind(item);

            uploadRecordHolder.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button cancels this record through the shared UploadHelper
                    // instance.
                    UploadHelper.instance.cancelRecord(item);
                }
            });
            uploadRecordHolder.setStateClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 未结束或等待网络时暂停，已暂停或失败时重新加入上传队列
                    if (!UploadState.isFinished(item.getState()) || UploadState.isWaitingForNet(item.getState())) {
                        UploadHelper.instance.pauseRecord(item);
                    } else if (UploadState.isPaused(item.getState()) || UploadState.isFailed(item.getState())) {
                        if (!UploadState.isWaitingForNet(item.getState())) {
                            UploadHelper.instance.enqueueRecord(item);
                        }
                    }
                }
            });

            // Child 0 is the upload-progress layout.
            switcher.setDisplayedChild(0);

        }
    }

}
