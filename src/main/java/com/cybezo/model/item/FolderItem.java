package com.cybezo.model.item;

public class FolderItem extends BaseItem {

    public FolderItem() {
        type = ItemType.folder;
    }

    /**
     * The top of a space, shown under the given name.
     */
    public static FolderItem createRoot(String name) {
        FolderItem root = new FolderItem();
        root.name = name;
        return root;
    }
}
