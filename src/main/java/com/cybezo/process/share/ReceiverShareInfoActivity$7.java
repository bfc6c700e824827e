package com.cybezo.process.share;

class ReceiverShareInfoActivity$7 implements Runnable {
    final ReceiverShareInfoActivity activity;

    ReceiverShareInfoActivity$7(ReceiverShareInfoActivity receiverShareInfoActivity) {
        this.activity = receiverShareInfoActivity;
    }

    @Override
    public void run() {
        // The password given was wrong: the prompt stays, saying so.
        this.activity.viewHolder.hideLoading();
        this.activity.viewHolder.showPasswordInput(true);
    }
}
