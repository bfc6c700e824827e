package com.bravilia.transfermanager.download;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The HTTP connection of one download. The app hands DownloadManager.Builder a factory whose
 * connections go through its own client, so they carry its headers and sign-in token.
 */
public interface IDownloadConnection {

    /**
     * Sends the request and returns the server's answer, whatever its status.
     */
    Response execute(Request request) throws IOException;

    /**
     * Aborts the request in flight; called from another thread.
     */
    void cancel();

    interface Factory {

        IDownloadConnection create();
    }
}
