/*
 * Shows a home-screen list that always holds a single row of shortcut buttons for creating and
 * uploading content. Each button sends a fixed label string to one shared dispatcher. The
 * dispatcher compares that label with string resources, starts the matching action or opens a
 * bottom dialog, and logs an analytics event. onCreate builds the item event processor and both
 * presenters and links them, so clicks and activity results that use these fields must arrive
 * after onCreate. Activity results go first to the processor and then to the upload presenter.
 */
package com.cybezo.folderlist.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.FragmentRedirector;
import com.cybezo.SlidingMenuFactory;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.creatfolder.presenter.CreateType;
import com.cybezo.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.AppDebug;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.widget.view.QuickClickLimitListener;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class HomeUploadFragment extends BaseMixedListDataFragment {
    /**
     * Built in onCreate and given to itemEventProcesser, which can then run folder and file
     * creation and the redirect that follows.
     */
    CreateFolderPresenter createFolderPresenter;
    /**
     * Handles most actions the dispatcher picks, and gets the first chance at every activity
     * result.
     */
    ItemEventProcesser itemEventProcesser;
    private FileUploadPresenter uploadPresenter;

    /**
     * Picks the action from menuText alone and ignores position. Create folder, photo select and
     * upload file set eventType and fall through to the single log call at the end. Every other
     * branch returns early: it logs itself, or leaves logging to its dialog, so a label that
     * matches nothing is never logged.
     */
    DropdownMenuMaker.OnMenuItemClickedListener menuItemClickListener = new DropdownMenuMaker.OnMenuItemClickedListener() {
        @Override
        public void onMenuItemClicked(View postView, int position, String menuText) {
            // Assumes the host is a BaseActivity, since both dialog branches need it to show; with
            // any other host this cast throws.
            BaseActivity baseActivity = (BaseActivity) getContext();
            EventType eventType = null;
            if (getString(R.string.create_folder).equals(menuText)) {
                itemEventProcesser.createFolder(null, true);
                eventType = EventType.FolderMain_create_newfolder;
            } else if (getString(R.string.menu_photo).equals(menuText)) {
                AnalysisManager.onEvent(getContext(), EventType.FolderMain_take_photo);
                FileUploadPresenter.takePhoto(HomeUploadFragment.this);
                return;
            } else if (getString(R.string.menu_photo_select).equals(menuText)) {
                eventType = EventType.FolderMain_upload_photo;
                FileUploadPresenter.uploadFile(HomeUploadFragment.this, null, null, UploadType.image);
            } else if (getString(R.string.uploadfile).equals(menuText)) {
                eventType = EventType.FolderMain_upload_other_file;
                FileUploadPresenter.uploadFile(HomeUploadFragment.this, null, null, UploadType.allfiles);
            } else if (getString(R.string.photograph).equals(menuText)) {
                // Passes the cached user's online-document flag to the factory that builds the
                // photo-source dialog.
                BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).createPhotoSourceDialog(AppDataCache.getUserInfo().isYiQiXieEnable());
                dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean menuItemBean, View itemView, int position) {
                        // The processor acts on the item's text before any event is picked, so an
                        // item with an unknown label still runs but logs nothing.
                        itemEventProcesser.handleCreateMenuAction(null, menuItemBean.text);
                        EventType event = null;
                        if (getString(R.string.take_photo).equals(menuItemBean.text)) {
                            event = EventType.FolderMain_take_photo;
                        } else if (getString(R.string.photo).equals(menuItemBean.text)) {
                            event = EventType.FolderMain_upload_photo;
                        } else if (getString(R.string.scan).equals(menuItemBean.text)) {
                            event = EventType.FolderMain_upload_document_scan;
                        } else {
                            return;
                        }
                        AnalysisManager.onEvent(getContext(), event);
                    }
                });
                dialog.show(baseActivity, getString(R.string.photo));
                return;
            } else if (getString(R.string.yiqixie).equals(menuText)) {
                BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).createNewDocumentDialog();
                dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean menuItemBean, View itemView, int position) {
                        // Same pattern as the photo dialog: act on the label first, then log only
                        // the two known document types.
                        itemEventProcesser.handleCreateMenuAction(null, menuItemBean.text);
                        EventType event = null;
                        if (getString(R.string.yiqixie_doc).equals(menuItemBean.text)) {
                            event = EventType.FolderMain_create_yiqixie_doc;
                        } else if (getString(R.string.yiqixie_excel).equals(menuItemBean.text)) {
                            event = EventType.FolderMain_create_yiqixie_xls;
                        } else {
                            return;
                        }
                        AnalysisManager.onEvent(getContext(), event);
                    }
                });
                dialog.show(baseActivity, getString(R.string.yiqixie));
                return;
            } else if (getString(R.string.scan).equals(menuText)) {
                // Logs the scan event before the processor handles the label, which is the reverse
                // of the order in the dialog handlers.
                AnalysisManager.onEvent(getContext(), EventType.FolderMain_upload_document_scan);
                itemEventProcesser.handleCreateMenuAction(null, menuText);
                return;
            } else {
                return;
            }
            AnalysisManager.onEvent(getContext(), eventType);
        }
    };

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        Context context = getContext();
        UploadDelegate uploadDelegate = new UploadDelegate(context);
        uploadDelegate.setMenuItemClickListener(menuItemClickListener);
        delegates.add(uploadDelegate);
    }

    @Override
    public int getItemCount() {
        // The list always shows exactly one row, the button panel.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns a new empty marker for any position; it holds no state, so a fresh instance on
        // each call loses nothing.
        return new UploadElement();
    }

    static class UploadDelegate extends ListAdapterDelegate<UploadElement> {
        Context context;

        public UploadDelegate(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
            return new Holder(LayoutInflater.from(context).inflate(R.layout.folder_home_upload, parent, false));
        }

        private DropdownMenuMaker.OnMenuItemClickedListener menuItemClickListener;

        public void setMenuItemClickListener(DropdownMenuMaker.OnMenuItemClickedListener menuItemClickListener) {
            this.menuItemClickListener = menuItemClickListener;
        }

        @Override
        protected void onBindViewHolder(@NonNull UploadElement data, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
            // Reads the user info again from SettingProvider on each bind. Holder.bind also reads
            // the scan flag from AppDataCache, so the two visibility rules draw on different
            // sources.
            UserInfo cache = SettingProvider.getContact(context);
            Holder h = (Holder) holder;
            h.bind(cache, menuItemClickListener);
        }

        class Holder extends RecyclerView.ViewHolder {
            /**
             * Five shortcut buttons taken from folder_home_upload; each findViewById result is
             * used without a null check.
             */
            private View createFolderView, photographView, yiqixieView, uploadFileView, documentScanView;

            public Holder(View itemView) {
                super(itemView);
                createFolderView = itemView.findViewById(R.id.upload_folder_create);
                photographView = itemView.findViewById(R.id.upload_photograph);
                yiqixieView = itemView.findViewById(R.id.upload_yiqixie);
                uploadFileView = itemView.findViewById(R.id.upload_file);
                documentScanView = itemView.findViewById(R.id.upload_document_scan);
            }

            public void bind(UserInfo userInfo, DropdownMenuMaker.OnMenuItemClickedListener listener) {
                // Worked cases: online documents enabled shows yiqixieView and hides the scan
                // button. Online documents disabled with doc scan supported hides yiqixieView and
                // shows scan. Disabled and unsupported hides both.
                boolean isYiQiXieEnable = userInfo.isYiQiXieEnable();
                yiqixieView.setVisibility(isYiQiXieEnable ? View.VISIBLE : View.GONE);
                // Document scan is offered only when the online document entry is hidden
                documentScanView.setVisibility(!isYiQiXieEnable && (AppDataCache.getUserInfo().isSupportDocScan()) ? View.VISIBLE : View.GONE);
                // Each button sends a fixed position from 0 to 4 with a label. The dispatcher
                // reads only the label, so each label must equal the string it checks:
                // create_folder, photograph, yiqixie, uploadfile, scan.
                createFolderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        // Reports the click to the GrowingIO agent, then forwards it; the same
                        // pattern repeats for every button except upload file.
                        VdsAgent.onClick(this, v);
                        listener.onMenuItemClicked(v, 0, context.getString(R.string.create_folder));
                    }
                });
                photographView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The photograph label opens the photo-source dialog, not the camera
                        // directly.
                        listener.onMenuItemClicked(v, 1, context.getString(R.string.photograph));
                    }
                });
                yiqixieView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        listener.onMenuItemClicked(v, 2, context.getString(R.string.yiqixie));
                    }
                });
                // The upload button uses QuickClickLimitListener and its onLimitedClick callback
                // instead of a plain listener, and makes no VdsAgent call.
                uploadFileView.setOnClickListener(new QuickClickLimitListener() {
                    @Override
                    public void onLimitedClick(View view) {
                        listener.onMenuItemClicked(view, 3, context.getString(R.string.uploadfile));
                    }
                });
                documentScanView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        listener.onMenuItemClicked(v, 4, context.getString(R.string.scan));
                    }
                });
            }
        }
    }

    /**
     * Empty marker type that stands for the single panel row in the list data.
     */
    static class UploadElement {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (itemEventProcesser.onActivityResult(requestCode, resultCode, data))
            return;
        if (uploadPresenter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDebug.debug(getPageName(), "==========================>>>>>>>>>>>>>>>> onCreate ");
        itemEventProcesser = new ItemEventProcesser(this);
        uploadPresenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void gotoLocation(SpaceLocation currentLocation) {
                // Opens the target location from this fragment with no extra item.
                FragmentRedirector.redirectTo(HomeUploadFragment.this, currentLocation, null);
            }

            @Override
            public void onPhotoTaken(String s) {
                // Wraps the path of the captured photo in an UploadFileBeen and uploads it as
                // UploadType.photo, with no target folder.
                FileUploadPresenter.uploadFile(HomeUploadFragment.this, null, new UploadFileBeen(s), UploadType.photo);
            }
        });
        // Reads upload extras from the host activity's launch intent; getActivity() is assumed
        // non-null at this point.
        FileUploadPresenter.handleIntentExtras(getActivity().getIntent().getExtras(), new FileUploadPresenter.OnFileUploadResultListener() {
            @Override
            public void onFileUploaded(FileItem file) {
                // Clears the last chosen location before showing uploaded items, so they are not
                // tied to an earlier selection.
                itemEventProcesser.setLastSelectLocationStr(null);
                ArrayList<FileItem> items = new ArrayList<>();
                items.add(file);
                itemEventProcesser.showUploadedItems(items, true);
            }

            @Override
            public void onFilesUploaded(List<UploadFileBeen> files) {
                itemEventProcesser.setLastSelectLocationStr(null);
                // Turns the uploaded beans into FileItems so the same display path works for one
                // or many files.
                ArrayList<FileItem> fileItems = FileUploadPresenter.toFileItems(files);
                itemEventProcesser.showUploadedItems(fileItems, true);
            }
        });
        itemEventProcesser.setFileUploadPresenter(uploadPresenter);
        createFolderPresenter = new CreateFolderPresenter(this, new SimpleCreateItemInterface() {

            @Override
            public void onFolderCreated(final FolderItem folder, final SpaceLocation location) {
                // Posts the redirect to the main looper, so the fragment navigation runs on the UI
                // thread even when the callback arrives on another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        createFolderPresenter.redirectWithCreatedItem(HomeUploadFragment.this, location, folder);
                    }
                });
            }

            @Override
            public void onFileCreated(final FileItem item, final SpaceLocation location, CreateType type) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Shares the redirect call used for folders, passing the created file in
                        // its place.
                        createFolderPresenter.redirectWithCreatedItem(HomeUploadFragment.this, location, item);
                    }
                });
            }
        });
        itemEventProcesser.setCreateFolderPresenter(createFolderPresenter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
