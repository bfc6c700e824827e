package com.cybezo.folderlist.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cybezo.api.FileFolderApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetParams;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The server operations on files and folders that pages start: folder and file details,
 * delete, copy and move (directly, or as a request for review when items are encrypted), new
 * folders and online files, and the behaviour review of a file. Each reports to its callback on
 * the main thread.
 */
public class ItemOperatorHelper {
    private static ItemOperatorHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnItemOperatorCallback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    public static synchronized ItemOperatorHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ItemOperatorHelper();
        }
        return instance;
    }

    /**
     * The typed ids ("file_12", "folder_3") of the items, as the server names them.
     */
    public static String[] getItemTypeIds(List<BaseItem> items) {
        String[] ids = new String[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).getItemTypedId();
        }
        return ids;
    }

    public void loadFolderInfo(long folderId, OnItemOperatorCallback<FolderItem> callback) {
        run(FileFolderApi.getFolderInfo(folderId), callback);
    }

    /**
     * The folder, loaded when subscribed to.
     */
    public Observable<FolderItem> loadFolder(long folderId) {
        return NetEngine.request(FileFolderApi.getFolderInfo(folderId)).toObservable();
    }

    public void getItemInfo(long fileId, OnItemOperatorCallback<FileItem> callback) {
        run(FileFolderApi.getFileInfo(fileId), callback);
    }

    /**
     * Moves the items to the trash.
     */
    public void deleteItems(ArrayList<BaseItem> items, OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        run(FileFolderApi.deleteItems(getItemTypeIds(items)), callback);
    }

    public void copyItems(long folderId, long departmentId, String[] itemTypeIds, OnItemOperatorCallback<DataTypes.ItemMoveResponse> callback) {
        run(FileFolderApi.copyItems(folderId, departmentId, itemTypeIds), callback);
    }

    public void moveItems(long folderId, long departmentId, String[] itemTypeIds, OnItemOperatorCallback<DataTypes.ItemMoveResponse> callback) {
        run(FileFolderApi.moveItems(folderId, departmentId, itemTypeIds), callback);
    }

    /**
     * Asks for the move of encrypted items, which waits for a behaviour review.
     */
    public void copyItemsInPlace(long folderId, long departmentId, String[] itemTypeIds, OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        run(FileFolderApi.requestReviewedTransfer(folderId, departmentId, itemTypeIds, true), callback);
    }

    /**
     * Asks for the copy of encrypted items, which waits for a behaviour review.
     */
    public void transferItems(long folderId, long departmentId, String[] itemTypeIds, OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        run(FileFolderApi.requestReviewedTransfer(folderId, departmentId, itemTypeIds, false), callback);
    }

    public void createFolder(long parentFolderId, String name, OnItemOperatorCallback<FolderItem> callback) {
        run(FileFolderApi.createFolder(parentFolderId, 0, name), callback);
    }

    /**
     * A folder at the top of the department's space.
     */
    public void createDepartmentFolder(long departmentId, String name, OnItemOperatorCallback<FolderItem> callback) {
        run(FileFolderApi.createFolder(0, departmentId, name), callback);
    }

    /**
     * A new online document or sheet (type "ydoc" or "yxls") in the folder.
     */
    public void createOnlineFile(long folderId, String type, String name, OnItemOperatorCallback<FileItem> callback) {
        run(FileFolderApi.createOnlineFile(folderId, type, name), callback);
    }

    /**
     * Asks for the behaviour review that opening an encrypted file needs.
     */
    public void commitBehaviorReview(long fileId, OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        run(FileFolderApi.commitBehaviorReview(fileId), callback);
    }

    private <T> void run(NetParams<T> params, final OnItemOperatorCallback<T> callback) {
        NetEngine.request(params).enqueue(new NetCallBack<T>() {
            @Override
            public void onSuccess(final T result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }
        });
    }
}
