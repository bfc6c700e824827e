package com.cybezo.model.collabrole;

/**
 * The roles of a folder's collaborators, as the server names them.
 */
public enum CollaberRole {
    owner,
    coowner,
    editor,
    viewer,
    previewer,
    uploader,
    previewer_uploader,
    viewer_uploader;

    /**
     * The role of the given name; editor for a name that is none of them.
     */
    public static CollaberRole create(String name) {
        for (CollaberRole role : values()) {
            if (role.name().equals(name)) {
                return role;
            }
        }
        return editor;
    }
}
