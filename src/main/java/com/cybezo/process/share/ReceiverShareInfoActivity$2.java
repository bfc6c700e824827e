package com.cybezo.process.share;

import android.text.TextUtils;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ReceiverShareInfoActivity$2 implements View.OnClickListener {
    final ReceiverShareInfoActivity activity;

    ReceiverShareInfoActivity$2(ReceiverShareInfoActivity receiverShareInfoActivity) {
        this.activity = receiverShareInfoActivity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        DataTypes.SharedLink sharedLink = this.activity.shareProcess.share_link;
        if (sharedLink != null && sharedLink.item != null) {
            // Link credentials are registered only when the link carries a verification code.
            // Otherwise they are cleared so the open request sends no link auth left over from
            // earlier.
            if (TextUtils.isEmpty(sharedLink.share_link_verification_code)) {
                ReceiverShareInfoActivity.setShareLinkAccess(this.activity, false);
            } else {
                ReceiverShareInfoActivity.setShareLinkAccess(this.activity, true);
            }
            // Files open in preview, and folders open in the folder browser of the host activity.
            if (!sharedLink.item.isFolder()) {
                CybezoRedirector.previewFile(this.activity, (FileItem) sharedLink.item, false, null, null);
            } else {
                CybezoRedirector.openSpaceLocation(this.activity.getActivityContext(), new SpaceLocation((FolderItem) sharedLink.item), "");
            }
        }
    }
}
