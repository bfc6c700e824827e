package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.net.scene.NetParams;

public class BookmarkApi {

    /**
     * The user's bookmarks, pinned ones first, at most limit of them.
     */
    public static NetParams<DataTypes.BookMarkListResponse> getBookMarkList(int limit) {
        return NetParams.builder().url("bookmarks").get().param("limit", limit).result(DataTypes.BookMarkListResponse.class).build();
    }

    /**
     * Bookmarks the target of that type and id (0 for the personal and collaboration spaces).
     */
    public static NetParams<DataTypes.BookMarkAddResponse> addBookMark(BookMarkType type, long itemId) {
        return NetParams.builder().url("bookmarks").post().param("type", type).param("item_id", itemId)
                .result(DataTypes.BookMarkAddResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteBookMark(BookMarkType type, long itemId) {
        return NetParams.builder().url("bookmarks/delete").post().param("type", type).param("item_id", itemId)
                .result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Pins or unpins the bookmark of that id.
     */
    public static NetParams<DataTypes.SimpleResponse> setTop(long id, boolean isTop) {
        return NetParams.builder().url("bookmarks/:id/top").post().param("id", id).param("is_top", isTop)
                .result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Whether the personal and the collaboration spaces are bookmarked.
     */
    public static NetParams<DataTypes.BookMarkSpaceInfoResponse> getSpaceBookMarkInfo() {
        return NetParams.builder().url("bookmarks/spaces").get().result(DataTypes.BookMarkSpaceInfoResponse.class).build();
    }
}
