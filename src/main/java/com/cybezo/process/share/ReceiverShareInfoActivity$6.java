package com.cybezo.process.share;

class ReceiverShareInfoActivity$6 implements Runnable {
    final ReceiverShareInfoActivity activity;

    ReceiverShareInfoActivity$6(ReceiverShareInfoActivity receiverShareInfoActivity) {
        this.activity = receiverShareInfoActivity;
    }

    @Override
    public void run() {
        // The link asks for its password: the prompt replaces the loading state.
        this.activity.viewHolder.hideLoading();
        this.activity.viewHolder.showPasswordInput(false);
    }
}
