package com.cybezo.process.share;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.NetworkException;
import com.cybezo.zjut.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the freshly fetched item info for "view source" and opens its preview.
 */
class ReceiverShareInfoActivity$4$1 implements Observer<Object> {
    final ReceiverShareInfoActivity$4 clickListener;

    ReceiverShareInfoActivity$4$1(ReceiverShareInfoActivity$4 receiverShareInfoActivity$4) {
        this.clickListener = receiverShareInfoActivity$4;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        // Only network errors go to the screen's error handling. Any other throwable is shown
        // to the user here.
        if (e instanceof NetworkException) {
            this.clickListener.activity.handleError((NetworkException) e);
        } else {
            MessageToast.show(this.clickListener.activity, R.string.operation_failed);
        }
    }

    @Override
    public void onNext(Object o2) {
        // Only file items are requested by the caller, so the cast holds for these results.
        openFile((FileItem) o2);
    }

    public void openFile(FileItem fileItem) {
        CybezoRedirector.previewFile(this.clickListener.activity, fileItem, false, null, null);
    }
}
