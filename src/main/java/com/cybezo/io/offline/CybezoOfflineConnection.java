/*
 * Runs each download request through the app's shared OkHttp client, one call per connection, and
 * lets the download be canceled from another thread, either before execute or while it runs.
 */
package com.cybezo.io.offline;

import com.bravilia.transfermanager.download.IDownloadConnection;
import com.cybezo.net.CybezoOkHttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A download's connection through the app's client, so it carries the app's headers and sign-in
 * token.
 */
public class CybezoOfflineConnection implements IDownloadConnection {
    private volatile Call call;
    private volatile boolean canceled;

    @Override
    public Response execute(Request request) throws IOException {
        call = CybezoOkHttpClient.getClient().newCall(request);
        // A cancel that comes in before the call exists has nothing to cancel, so the flag is
        // checked once the call is set, and that call is stopped anyway.
        if (canceled) {
            call.cancel();
        }
        return call.execute();
    }

    @Override
    public void cancel() {
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    public static class Factory implements IDownloadConnection.Factory {

        @Override
        public IDownloadConnection create() {
            return new CybezoOfflineConnection();
        }
    }
}
