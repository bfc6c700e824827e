/*
 * Loads a file preview into a child fragment slot and switches a PageContainer between its
 * loading, error and content pages. openRequest resets state for a new or forced request and
 * passes it to the subclass's startLoading. Results come back through onProgress, onPreviewReady
 * and onError: onProgress updates the loading holder, onPreviewReady attaches a Previewable
 * through ensurePreviewable, and onError fills in the error holder. The shared loadState field
 * stops a request that already succeeded from being loaded again. The current request is saved to
 * and restored from instance state, and the host activity must implement IPageItemManagerView.
 */
package com.cybezo.preview.page;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coredata.core.CoreData;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;
import com.cybezo.decoder.pdf.PDFDecodeFragment;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.image.ImageSize;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.coredata.EncryptRepretationService;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.item.PreviewType.PreviewStatusResponse;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkException.NetExcep;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.preview.processor.IPageItemManagerView;
import com.cybezo.widget.view.DonutProgress;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;

/**
 * Desc:具备加载预览文件功能的Fragment基类
 */
public abstract class BasePreviewLoadFragment extends BaseFragment implements PreviewLoadInterface {
    /**
     * The request being shown; both page holders, the error handling and onPageVisibilityChanged
     * read it, so it must be set before createContentView builds the holders.
     */
    protected LoadPreviewRequest previewRequest;
    /**
     * openRequest starts a load only when this is not success, and resets it to none when the
     * request changes or an update is forced.
     */
    private LoadState loadState = LoadState.none;
    ItemEventProcesser itemEventProcesser;
    /**
     * Set by casting the host activity in onAttach; it is told when an item has loaded and when an
     * item is missing or access is denied.
     */
    private IPageItemManagerView pageItemManagerView;
    ErrorPageHolder errorPageHolder;
    LoadingPageHolder loadingPageHolder;
    /**
     * Both listeners are kept here so that ensurePreviewable can hand them to a previewer created
     * after they were set.
     */
    private OnTouchPageListener touchPageListener;
    private OnPreviewStateListener previewStateListener;
    PageContainer pageContainer;

    /**
     * Reuses the child previewer if one exists, or creates one; when this fragment is not added,
     * ensurePreviewable returns null and loadState and the pages stay unchanged.
     */
    private void loadPreview(PreviewParams params) {
        Previewable previewable = getCurrentPreviewable();
        if (previewable == null) {
            previewable = ensurePreviewable();
        }
        if (previewable != null) {
            loadState = LoadState.success;
            previewable.loadPreview(params);
            // The loading page is hidden only after the params are handed over; the host is then
            // told which item is now shown.
            pageContainer.setIsLoading(false);
            pageItemManagerView.onItemChanged(previewRequest.getFileItem());
        }
    }

    /**
     * Returns null when this fragment is not added, because the child fragment manager and the
     * content slot need an attached fragment.
     */
    private Previewable ensurePreviewable() {
        if (isAdded()) {
            Previewable previewable = getCurrentPreviewable();
            if (previewable == null) {
                previewable = createPreviewable(getRequest());
            }
            if (previewable instanceof Fragment) {
                Fragment fragment = (Fragment) previewable;
                if (!fragment.isAdded()) {
                    // replace keeps a single fragment in the slot, and commitNow makes it at once
                    // visible to getCurrentPreviewable, which the setters and the PDF helpers
                    // depend on.
                    getChildFragmentManager().beginTransaction().replace(R.id.preview_content, fragment).commitNow();
                }
            }
            // Listeners stored earlier through the setters are passed on, so a newly created
            // previewer gets them too.
            previewable.setOnTouchPageListener(touchPageListener);
            previewable.setOnPreviewStateListener(previewStateListener);
            return previewable;
        }
        return null;
    }

    /**
     * Returns a thumbnail adapter only when the current child is a PDFDecodeFragment, otherwise
     * null; size must be non-null because its width and height are read.
     */
    public RecyclerView.Adapter getPdfAdapter(ImageSize size, PreviewItemViewHolder.OnItemClickListener onItemClickListener) {
        Previewable previewable = getCurrentPreviewable();
        if (previewable != null && previewable instanceof PDFDecodeFragment) {
            return ((PDFDecodeFragment) previewable).createThumbAdapter(onItemClickListener, size.getWidth(), size.getHeight());
        }
        return null;
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, final Bundle savedInstanceState) {
        // The layout is inflated without a parent; the holders are created after it because both
        // read pageContainer, and LoadingPageHolder also reads previewRequest.
        pageContainer = (PageContainer) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_preview_page, null);
        errorPageHolder = new ErrorPageHolder();
        loadingPageHolder = new LoadingPageHolder();
        // The page starts with neither the loading nor the error page shown, until openRequest or
        // an error switches them.
        pageContainer.setIsLoading(false);
        pageContainer.setIsError(false);
        return pageContainer;
    }

    /**
     * getPdfPassword uses this key to look up the stored encrypted representation.
     */
    public abstract String getPreviewKey();

    /**
     * Picks the loading layout by file kind: picture items get a donut progress view and other
     * items a progress bar, so exactly one of imageProgress and progressBar is set.
     */
    class LoadingPageHolder {
        DonutProgress imageProgress;
        ProgressBar progressBar;
        TextView loadingText;

        LoadingPageHolder() {
            if (CybezoFileCache.isPictureItem(previewRequest.getFileItem())) {
                pageContainer.setLoadingPage(LayoutInflater.from(getContext()).inflate(R.layout.viewer_image_loading, null));
                imageProgress = (DonutProgress) pageContainer.findViewById(R.id.loading_image_progress);
            } else {
                // Items that CybezoFileCache reports as Yiqixie items use the plain loading
                // layout; all other non-picture items use the viewer loading layout.
                pageContainer.setLoadingPage(LayoutInflater.from(getContext()).inflate(CybezoFileCache.isYiqixieItem(previewRequest.getFileItem()) ? R.layout.loading : R.layout.viewer_loading, null));
                progressBar = (ProgressBar) pageContainer.findViewById(R.id.loading_progress);
            }
            // Not every loading layout may contain this text view, so every later use checks it
            // for null.
            loadingText = (TextView) pageContainer.findViewById(R.id.loadingText);
            if (loadingText != null) {
                loadingText.setText(getString(R.string.repertation_download));
            }
        }

        /**
         * When progressBar is null, the donut view is used, relying on the constructor having set
         * exactly one of the two.
         */
        void resetProgress() {
            if (progressBar != null) {
                progressBar.setProgress(0);
            } else {
                imageProgress.setProgress(0);
            }
        }

        /**
         * Progress only moves forward: with the bar at 40, a report of 30 is ignored and 55 is
         * applied. content must be non-null, since equals is called on it, and the text is
         * replaced only when it differs.
         */
        void setProgress(int progress, String content) {
            if (progressBar != null) {
                if (progress > progressBar.getProgress()) {
                    progressBar.setProgress(progress);
                }
            } else {
                if (progress > imageProgress.getProgress()) {
                    imageProgress.setProgress(progress);
                }
            }
            if (loadingText != null && !content.equals(loadingText.getText().toString())) {
                loadingText.setText(content);
            }
        }
    }

    /**
     * Looks up the views on the container's error page; each may be missing, so every setter
     * checks it for null.
     */
    class ErrorPageHolder {
        TextView errorText;
        ImageView errorImage;
        Button errorButton;

        ErrorPageHolder() {
            View errorPage = pageContainer.getErrorPage();
            errorText = (TextView) errorPage.findViewById(R.id.preview_errorText);
            errorImage = (ImageView) errorPage.findViewById(R.id.preview_errorImage);
            errorButton = (Button) errorPage.findViewById(R.id.error_button);
        }

        /**
         * Only acts while the activity is alive; the button opens the file item through
         * itemEventProcesser.
         */
        void showDownloadButton() {
            if (AppStateManager.isActivityAlive(getActivity())) {
                errorPageHolder.setButton(getString(R.string.downloaded_origin_file), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemEventProcesser.openFileItem((Activity) getActivity(), previewRequest.getFileItem());
                    }
                });
            }
        }

        void setErrorText(String text) {
            if (errorText != null)
                errorText.setText(text);
        }

        /**
         * Setting a button always makes it visible; showError may hide it again right after with
         * setButtonVisible.
         */
        void setButton(String text, View.OnClickListener listener) {
            if (errorButton != null) {
                errorButton.setText(text);
                errorButton.setOnClickListener(listener);
                errorButton.setVisibility(View.VISIBLE);
            }
        }

        void setButtonVisible(boolean visible) {
            if (errorButton != null)
                errorButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * The reload button shows the loading page again and calls startLoad with the current
         * request.
         */
        void showReloadButton() {
            if (AppStateManager.isActivityAlive(getActivity())) {
                errorPageHolder.setButton(getString(R.string.preview_reload_source), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageContainer.setIsLoading(true);
                        startLoad(previewRequest);
                    }
                });
            }
        }
    }

    /**
     * The subclass starts fetching here, and the callbacks below handle progress, readiness and
     * failure.
     */
    protected abstract void startLoading(LoadPreviewRequest request);

    /**
     * A request that differs by equals, or a forced update, removes the current child previewer
     * and clears loadState; the same request that already loaded successfully is only stored
     * again, with no reload.
     */
    public void openRequest(LoadPreviewRequest request, boolean foreceUpdate) {
        if (!request.equals(previewRequest) || foreceUpdate) {
            loadState = LoadState.none;
            final FragmentManager manager = getChildFragmentManager();
            Fragment fragment = manager.findFragmentById(R.id.preview_content);
            if (fragment != null) {
                // commitNow removes the old previewer at once, so getCurrentPreviewable returns
                // null and loadPreview creates a fresh one.
                manager.beginTransaction().remove(fragment).commitNow();
            }
        }
        setRequest(request);
        // Runs for none, loading and error, so a request that is already loading or has failed is
        // started again with its progress reset to zero.
        if (loadState != LoadState.success) {
            loadState = LoadState.loading;
            pageContainer.setIsError(false);
            pageContainer.setIsLoading(true);
            loadingPageHolder.resetProgress();
            startLoading(request);
        }
    }

    public abstract void bindFileItem(FileItem fileItem);

    @Override
    public void onProgress(final int progress, final String content) {
        // Progress may be reported from another thread, so the view update is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingPageHolder.setProgress(progress, content);
            }
        });
    }

    @Override
    public void onPreviewReady(final PreviewParams previewParams) {
        // The loading dialog is dismissed and the previewer attached through runOnLifecycle with
        // the STARTED state, not through a plain UI-thread post.
        runOnLifecycle(new Runnable() {
            @Override
            public void run() {
                LoadingBuilder.dismiss(BasePreviewLoadFragment.this.getSupportFragmentManager());
                loadPreview(previewParams);
            }
        }, Lifecycle.State.STARTED);
    }

    @Override
    public void onError(final Exception exception, String msg) {
        // The state is set at once on the calling thread, so a later openRequest for the same
        // request starts a new load.
        loadState = LoadState.error;
        if (exception != null) {
            exception.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null exception or one of any other type is shown as an unknown network error,
                // which leads to the reload button.
                if (exception != null && exception instanceof NetworkException) {
                    NetworkException networkException = (NetworkException) exception;
                    showError(networkException);
                } else {
                    showError(new NetworkException(NetExcep.unknown));
                }
                LoadingBuilder.dismiss(getSupportFragmentManager());
            }
        });
    }

    /**
     * Has no effect unless the current child is a PDFDecodeFragment.
     */
    public void setPdfEnabled(boolean enabled) {
        Previewable previewable = getCurrentPreviewable();
        if (previewable != null && previewable instanceof PDFDecodeFragment) {
            ((PDFDecodeFragment) previewable).setEnabled(enabled);
        }
    }

    protected abstract Previewable createPreviewable(LoadPreviewRequest request);

    /**
     * The stored listeners are applied again on every visibility change. When the page becomes
     * visible, dynamic-preview requests that are not saved offline first ask the server for the
     * preview status, and all other requests load at once.
     */
    @CallSuper
    @Override
    public void onPageVisibilityChanged(boolean visible, Bundle savedInstanceState) {
        super.onPageVisibilityChanged(visible, savedInstanceState);
        setTouchPageListener(touchPageListener);
        setPreviewStateListener(previewStateListener);
        if (visible) {
            if (previewRequest.isDynamicPreviewCategory() && !isSavedOffline()) {
                // A request without a file version sends -1 as the version id.
                NetEngine.request(FileFolderApi.getPreviewStatus(previewRequest.getFileId(), previewRequest.fileVersion != null ? previewRequest.fileVersion.id : -1L, previewRequest.getReviewId())).enqueue(new NetCallBack<PreviewStatusResponse>() {
                    @Override
                    public void onSuccess(PreviewStatusResponse response) {
                        long fileId = previewRequest.getFileId();
                        // With a watermark, the stored preview type for the file is deleted.
                        // Otherwise a record with the web container is created only if none
                        // exists; isSavedOffline reads this record, and a web container there
                        // makes it return false for requests that are not care-offline.
                        if (response.is_watermark) {
                            CoreData.getInstance().getDao(ItemPreviewType.class).deleteByKey(fileId);
                        } else {
                            ItemPreviewType itemPreviewType = CoreData.getInstance().getDao(ItemPreviewType.class).queryByKey(fileId);
                            if (itemPreviewType == null) {
                                itemPreviewType = new ItemPreviewType();
                                itemPreviewType.fileId = fileId;
                                itemPreviewType.container = PreviewType.Container.web;
                                CoreData.getInstance().getDao(ItemPreviewType.class).replace(itemPreviewType);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The database change is finished before the request kind is
                                // updated and the load starts on the UI thread.
                                previewRequest.updateKind();
                                startLoad(previewRequest);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final Exception error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(error);
                            }
                        });
                    }
                });
                // Returning here means the load starts only from the status callback, not twice.
                return;
            }
            startLoad(previewRequest);
        }
    }

    /**
     * The listener is stored for later previewers and also applied to the current one;
     * setTouchPageListener below works the same way.
     */
    public void setPreviewStateListener(OnPreviewStateListener previewStateListener) {
        this.previewStateListener = previewStateListener;
        Previewable previewable = getCurrentPreviewable();
        if (previewable != null) {
            previewable.setOnPreviewStateListener(previewStateListener);
        }
    }

    public void setTouchPageListener(OnTouchPageListener listener) {
        touchPageListener = listener;
        Previewable previewable = getCurrentPreviewable();
        if (previewable != null) {
            previewable.setOnTouchPageListener(touchPageListener);
        }
    }

    public void setRequest(LoadPreviewRequest previewRequest) {
        this.previewRequest = previewRequest;
    }

    /**
     * Shows the error page with the exception's message, or the generic failure text when the
     * message is empty, then sets up the button by the error category that
     * ExpectedExceptionHandler derives.
     */
    protected void showError(@NonNull final Exception exception) {
        pageContainer.setIsLoading(false);
        pageContainer.setIsError(true);
        errorPageHolder.setErrorText(TextUtils.isEmpty(exception.getMessage()) ? getString(R.string.preview_fail) : exception.getMessage());
        switch (ExpectedExceptionHandler.getNetExcep(exception)) {
            case resource_access_denied:
            // Items that are permanently deleted or cannot be accessed are reported to the host as
            // not found; the button is left as it is.
            case resource_not_found://被永久删除 或 权限不足
                pageItemManagerView.onItemError(previewRequest.getFileItem(),
                        new NetworkException(NetExcep.resource_not_found));
                break;
            case too_large:
            case not_support:
            case media_not_support:
            case preview_not_supported:
            // Errors where the preview cannot be made, or needs a long conversion queue, offer the
            // original file, with the button shown only if the item's permissions allow
            // downloading.
            case repretation_need_long_times://需要排队转化
                errorPageHolder.showDownloadButton();
                errorPageHolder.setButtonVisible(PermissionsManager.canDownload(getFileItem().parsePermissions()));
                break;
            // The message is replaced with the generic failure text, and the reload button is
            // always shown.
            case unknown://未知错误
                errorPageHolder.setErrorText(getString(R.string.preview_fail));
                errorPageHolder.showReloadButton();
                errorPageHolder.setButtonVisible(true);
                break;
            default:
                errorPageHolder.setButtonVisible(false);
                break;
        }
    }

    @Override
    protected String getPageName() {
        // Returns the base class's name, so every subclass reports the same page name.
        return BasePreviewLoadFragment.class.toString();
    }

    /**
     * Any exception from the child fragment manager, for example while the fragment is not
     * attached, gives null, as does a child that is not a Previewable.
     */
    public Previewable getCurrentPreviewable() {
        try {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.preview_content);
            return fragment instanceof Previewable ? (Previewable) fragment : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onLoadFinished() {
        // Only the loading dialog is dismissed; the pages are left unchanged.
        LoadingBuilder.dismiss(getSupportFragmentManager());
    }

    /**
     * Gives the decrypted password for PDF items only; it returns an empty string for other kinds
     * or when nothing is stored under getPreviewKey.
     */
    public String getPdfPassword() {
        if (CybezoFileCache.isPdfItem(getFileItem().getPreview_category())) {
            EncryptRepretation repretation = EncryptRepretationService.query(getPreviewKey());
            return repretation != null ? repretation.decryptPassword() : "";
        }
        return "";
    }

    public int getCurrentPage() {
        Previewable previewable = getCurrentPreviewable();
        // With no previewer attached, the page number defaults to 1.
        return previewable != null ? previewable.getCurrentPage() : 1;
    }

    /**
     * Review files and origin files never count as offline. A non-care-offline request whose
     * stored preview type uses the web container does not count either. Otherwise the request
     * counts only when an offline record exists and its saved file is still on disk.
     */
    public boolean isSavedOffline() {
        if (previewRequest == null) {
            return false;
        }
        if (previewRequest.isReviewFile()) {
            return false;
        } else if (previewRequest.isOriginFile()) {
            return false;
        }
        if (!previewRequest.isCareOffline()) {
            ItemPreviewType itemPreviewType = CoreData.getInstance().getDao(ItemPreviewType.class).queryByKey(previewRequest.getFileId());
            if (itemPreviewType != null && PreviewType.Container.web.equals(itemPreviewType.container)) {
                return false;
            }
        }
        NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(getFileItem().getItemId());
        return offlineItem != null && SystemHelper.fileExists(offlineItem.fileSaveIn);
    }

    /**
     * Throws if no request has been set, because the request is read without a null check.
     */
    public FileItem getFileItem() {
        return previewRequest.getFileItem();
    }

    public LoadPreviewRequest getRequest() {
        return previewRequest;
    }

    /**
     * The file's kind has no viewer in the app: it shows only as a web page.
     */
    public boolean isWebOnly() {
        return CybezoFileCache.isWebItem(getFileItem().getPreview_category()) || CybezoFileCache.isYiqixieItem(getFileItem());
    }

    /**
     * none means not started or reset, loading means startLoading was called, error is set by
     * onError, and success is set once a previewer received its params.
     */
    enum LoadState {
        none, loading, error, success;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement IPageItemManagerView makes this cast throw
        // ClassCastException.
        pageItemManagerView = (IPageItemManagerView) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The download button on the error page uses this processor to open the file item.
        itemEventProcesser = new ItemEventProcesser(this, null);
        if (savedInstanceState != null) {
            // The key matches the one written in onSaveInstanceState, so a recreated fragment gets
            // its request back before createContentView needs it.
            if (savedInstanceState.containsKey("LoadPreviewRequest")) {
                previewRequest = (LoadPreviewRequest) savedInstanceState.getSerializable("LoadPreviewRequest");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The request is written on every save, including when it is null.
        outState.putSerializable("LoadPreviewRequest", previewRequest);
    }
}
