package com.cybezo.process.share;

import com.cybezo.base.dialog.LoadingBuilder;

import io.reactivex.functions.Action;

class ReceiverShareInfoActivity$4$2 implements Action {
    final ReceiverShareInfoActivity$4 clickListener;

    ReceiverShareInfoActivity$4$2(ReceiverShareInfoActivity$4 receiverShareInfoActivity$4) {
        this.clickListener = receiverShareInfoActivity$4;
    }

    @Override
    public void run() {
        // Closes the wait dialog opened by the click, found again by the shared "loading_for_info"
        // tag.
        LoadingBuilder.dismiss(this.clickListener.activity.getSupportFragmentManager(), "loading_for_info");
    }
}
