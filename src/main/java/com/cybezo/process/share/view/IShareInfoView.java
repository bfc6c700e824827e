package com.cybezo.process.share.view;

import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.net.NetworkException;

import java.util.List;

/**
 * A screen showing a received share link.
 */
public interface IShareInfoView {
    void onShareProcessLoaded(ShareProcess shareProcess);

    /**
     * The link's answer, or the error the server gave instead with the share info that came with
     * it (null or without a link when none did).
     */
    void loadShareInfo(ShareProcess shareProcess, boolean needPassword, boolean saveOut, NetworkException e);

    void onActorsLoaded(List<ProcessActor> chips, List<ProcessActor> choices);

    /**
     * True when the error was taken care of.
     */
    boolean handleError(Throwable t);
}
