package com.bravilia.transfermanager.monitor;

/**
 * Told how one transfer goes, on the manager's worker thread. A paused or cancelled transfer is
 * told nothing more.
 */
public interface MonitorListener {

    /**
     * @param total the size in bytes, or 0 while it is not known
     */
    void onProgress(String id, long current, long total);

    /**
     * @param result for an upload the body of the server's last answer, for a download the path
     *               of the saved file
     */
    void onCompleted(String id, String result);

    /**
     * @param e a NetworkException when the server answered with an error, else the IOException
     *          of the connection or the file
     */
    void onFailed(String id, Exception e);
}
