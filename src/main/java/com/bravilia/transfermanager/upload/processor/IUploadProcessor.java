package com.bravilia.transfermanager.upload.processor;

/**
 * The type of UploadConfig.processorFactory. No code sets or reads a processor, so it has no
 * members.
 */
public interface IUploadProcessor {

    interface Factory {
    }
}
