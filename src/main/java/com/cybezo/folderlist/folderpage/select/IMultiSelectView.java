package com.cybezo.folderlist.folderpage.select;

/**
 * A page that shows the select mode of a MultiSelectPresenter, usually in its action bar.
 */
public interface IMultiSelectView<T> {

    /**
     * Select mode was entered (true) or left.
     */
    default void onSelectModeChanged(boolean selectMode) {
    }

    /**
     * An item was chosen or unchosen.
     */
    default void onSelectionChanged() {
    }
}
