package com.cybezo.decoder.common;

import com.cybezo.model.item.PreviewType;

import java.io.Serializable;

/**
 * What a finished preview load hands its viewer: the local file or the url to show, the preview
 * kind it is, and what else that kind needs (a zip archive's first listing).
 */
public class PreviewParams implements Serializable {
    private final String filePath;
    private final PreviewType.Category kind;
    private final Serializable extraParams;

    public PreviewParams(String filePath, PreviewType.Category kind, Serializable extraParams) {
        this.filePath = filePath;
        this.kind = kind;
        this.extraParams = extraParams;
    }

    public String getFilePath() {
        return filePath;
    }

    public PreviewType.Category getKind() {
        return kind;
    }

    public Object getExtraParams() {
        return extraParams;
    }
}
