package com.cybezo.folderlist.folderpage.select;

/**
 * A page that holds the select mode of the pages inside it (its tabs).
 */
public interface MultiSelectManageInterface<T> {
    MultiSelectPresenter<T> getMultiSelectPresenter();
}
