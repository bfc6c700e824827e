package com.cybezo.process.share;

class ReceiverShareInfoActivity$8 implements Runnable {
    final ReceiverShareInfoActivity activity;

    ReceiverShareInfoActivity$8(ReceiverShareInfoActivity receiverShareInfoActivity) {
        this.activity = receiverShareInfoActivity;
    }

    @Override
    public void run() {
        // Backs out of the screen after an error that this screen does not handle itself.
        this.activity.getActivityContext().onBackPressed();
    }
}
