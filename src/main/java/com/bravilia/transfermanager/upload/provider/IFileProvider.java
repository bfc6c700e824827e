package com.bravilia.transfermanager.upload.provider;

/**
 * The type of UploadConfig.fileProviderFactory. No code sets or reads a provider, so it has no
 * members.
 */
public interface IFileProvider {

    interface Factory {
    }
}
