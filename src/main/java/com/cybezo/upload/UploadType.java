package com.cybezo.upload;

/**
 * What an upload starts from: pictures or any files picked on the device, a photo just taken, or
 * files shared from another app (one file, which may become a new version, or several).
 */
public enum UploadType {
    image,
    allfiles,
    photo,
    external_single,
    external_multiple
}
