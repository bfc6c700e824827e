/*
 * Makes one request per call and passes each outcome on through pageInterface.runOnUiThread, since
 * the view is only touched there. On success, the view gets the share together with its own
 * need_password and save_out flags and no error. On a NetworkException, the error body is parsed
 * as a ShareProcess and passed with the exception, so the view can show what the server returned
 * for a link it refused. Any other failure goes to handleError.
 */
package com.cybezo.process.share.presenter;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.model.json.JSON;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.view.IShareInfoView;

/**
 * Asks the server for a received share link, with the password the user gave ("" at first), and
 * hands the answer, or the error with the share info its answer carries, to the view on the main
 * thread.
 */
public class ShareInfoPresenter {
    private final BasePageInterface pageInterface;
    private final IShareInfoView view;

    public ShareInfoPresenter(BasePageInterface pageInterface, IShareInfoView view) {
        this.pageInterface = pageInterface;
        this.view = view;
    }

    public void requestShareInfo(String uniqueName, String password) {
        NetEngine.request(FileFolderApi.getShareLinkInfo(uniqueName, password)).enqueue(new NetCallBack<ShareProcess>() {
            @Override
            public void onSuccess(final ShareProcess shareProcess) {
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flags come from the share itself, and the null error tells the view
                        // that this is a success.
                        view.loadShareInfo(shareProcess, shareProcess.need_password, shareProcess.save_out, null);
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e instanceof NetworkException) {
                            // Both flags are false here whatever the body holds; the parsed body
                            // is passed as it is, alongside the exception.
                            view.loadShareInfo(JSON.parseObject(((NetworkException) e).getBody(), ShareProcess.class), false, false, (NetworkException) e);
                        } else {
                            view.handleError(e);
                        }
                    }
                });
            }
        });
    }
}
