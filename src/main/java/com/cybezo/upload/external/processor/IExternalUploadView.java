/*
 * Callbacks reporting a started or failed upload; the error location may be null.
 */
package com.cybezo.upload.external.processor;

import com.cybezo.folderselect.SpaceLocation;

public interface IExternalUploadView
{
  void onUploadError(SpaceLocation location, Exception exception);
  
  void onUploadStarted(SpaceLocation location);
}
