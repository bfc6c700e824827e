/*
 * Loads a collaboration folder's details and its member list over the network, either by collab id
 * or by token, and passes each successful bundle straight to the view. The four load methods share
 * one failure path. The presenter's handleException reports the error through the page with a
 * go-back action, and then the loading dialog on the activity is dismissed. openFolder is separate
 * and only navigates to the folder's space location.
 */
package com.cybezo.collab.presenter;

import android.support.annotation.NonNull;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.CollabApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FolderItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

public class CollabFolderInfoPresenter extends BaseEventPresenter {

    /**
     * Receives every successful result; it is assigned in the constructor, so callbacks assume it
     * is non-null.
     */
    ICollabInfoView view;

    public CollabFolderInfoPresenter(@NonNull BasePageInterface pageInterface, @NonNull ICollabInfoView view) {
        super(pageInterface);
        this.view = view;
    }

    /**
     * 打开目录
     */
    public void openFolder(FolderItem folder) {
        CybezoRedirector.openSpaceLocation(pageInterface.getContext(), new SpaceLocation(folder), "");
    }

    @Override
    public void handleException(Throwable e) {
        // Gives the page a runnable that presses back on the activity, so a failed load can leave
        // the screen; whether and when it runs is decided by the page's handleException.
        this.getPageInterface().handleException(e, new Runnable() {
            @Override
            public void run() {
                getPageInterface().getActivityContext().onBackPressed();
            }
        });
    }

    /**
     * 加载协作目录的信息
     */
    public void loadCollabFolderItem(String collabId) {
        // Folder details and member lists both arrive as DataTypes.CollabFolderItemBundle; this
        // call's result goes to showCollabFolderInfo.
        NetEngine.request(CollabApi.getCollabFolderInfo(collabId)).enqueue(new NetCallBack<DataTypes.CollabFolderItemBundle>() {

            @Override
            public void onFailure(Exception e) {
                // Qualified with the outer class so the presenter's own override handles the
                // error, which attaches the go-back action.
                CollabFolderInfoPresenter.this.handleException(e);
                // The dismissal is handed to the activity's postDelayed with a zero delay instead
                // of being called inline, after the error has been passed to the page.
                getPageInterface().getActivityContext().postDelayed(new Runnable() {
                    public void run() {
                        LoadingBuilder.dismiss(getPageInterface().getActivityContext().getSupportFragmentManager());
                    }
                }, 0);
            }

            @Override
            public void onSuccess(DataTypes.CollabFolderItemBundle bundle) {
                // Success only forwards the bundle; no loading dialog is dismissed on this path.
                view.showCollabFolderInfo(bundle);
            }
        });
    }

    /**
     * 加载协作目录的成员信息
     */
    public void loadCollabFolderMembers(String collabId) {
        // Same flow as loadCollabFolderItem, but success goes to showCollabFolderMembers.
        NetEngine.request(CollabApi.getCollabFolderMembers(collabId)).enqueue(new NetCallBack<DataTypes.CollabFolderItemBundle>() {

            @Override
            public void onFailure(Exception e) {
                CollabFolderInfoPresenter.this.handleException(e);
                getPageInterface().getActivityContext().postDelayed(new Runnable() {
                    public void run() {
                        LoadingBuilder.dismiss(getPageInterface().getActivityContext().getSupportFragmentManager());
                    }
                }, 0);
            }

            @Override
            public void onSuccess(DataTypes.CollabFolderItemBundle bundle) {
                view.showCollabFolderMembers(bundle);
            }
        });
    }

    /**
     * 通过token加载协作目录的信息
     */
    public void loadCollabFolderItemByToken(String token) {
        // Token-based twin of loadCollabFolderItem, with the same failure handling and the same
        // view callback.
        NetEngine.request(CollabApi.getCollabFolderInfoByToken(token)).enqueue(new NetCallBack<DataTypes.CollabFolderItemBundle>() {

            @Override
            public void onFailure(Exception e) {
                CollabFolderInfoPresenter.this.handleException(e);
                getPageInterface().getActivityContext().postDelayed(new Runnable() {
                    public void run() {
                        LoadingBuilder.dismiss(getPageInterface().getActivityContext().getSupportFragmentManager());
                    }
                }, 0);
            }

            @Override
            public void onSuccess(DataTypes.CollabFolderItemBundle bundle) {
                view.showCollabFolderInfo(bundle);
            }
        });
    }

    /**
     * 通过token加载协作目录的成员信息
     */
    public void loadCollabFolderMembersByToken(String token) {
        // Token-based twin of loadCollabFolderMembers; success also goes to
        // showCollabFolderMembers.
        NetEngine.request(CollabApi.getCollabFolderMembersByToken(token)).enqueue(new NetCallBack<DataTypes.CollabFolderItemBundle>() {

            @Override
            public void onFailure(Exception e) {
                CollabFolderInfoPresenter.this.handleException(e);
                getPageInterface().getActivityContext().postDelayed(new Runnable() {
                    public void run() {
                        LoadingBuilder.dismiss(getPageInterface().getActivityContext().getSupportFragmentManager());
                    }
                }, 0);
            }

            @Override
            public void onSuccess(DataTypes.CollabFolderItemBundle bundle) {
                view.showCollabFolderMembers(bundle);
            }
        });
    }

}
