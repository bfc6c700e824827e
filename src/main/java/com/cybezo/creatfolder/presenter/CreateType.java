package com.cybezo.creatfolder.presenter;

/**
 * What the create page makes: a folder, an online document or an online sheet. The name is the
 * type the server is asked for.
 */
public enum CreateType {
    newFolder,
    ydoc,
    yxls
}
