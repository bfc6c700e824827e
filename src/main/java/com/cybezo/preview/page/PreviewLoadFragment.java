/*
 * Chooses and feeds the viewer for one file preview, using a presenter created on attach to carry
 * out each load request. For files saved offline, the stored offline record supplies both the
 * version key and the file kind; otherwise the request's own file item and type checks decide.
 * Binding a new file item first rewrites any offline record, so later key and kind lookups see the
 * new version, and then opens the request. The presenter's work is cancelled on destroy.
 */
package com.cybezo.preview.page;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.imageContainer.ImageDecoderFragment;
import com.cybezo.decoder.mediaContainer.AudioPreviewFragment;
import com.cybezo.decoder.mediaContainer.VideoPreviewFragment;
import com.cybezo.decoder.pdf.HorizontalPDFFragment;
import com.cybezo.decoder.pdf.VerticalPDFFragment;
import com.cybezo.decoder.webcontainer.WebPreviewFragment;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.preview.zip.ZipFilePreviewable;

public class PreviewLoadFragment extends BasePreviewLoadFragment {
    private PreviewLoadPresenter presenter;

    @Override
    public String getPreviewKey() {
        String key;
        // Prefers the offline record's version key; when isSavedOffline is true but no record
        // exists for the file id, it falls back to the key on the current request's file item.
        if (isSavedOffline()) {
            NewOfflineItem item = NewOfflineItemService.instance().queryByFileId(getFileItem().getItemId());
            if (item != null) {
                key = item.file_version_key;
                return key;
            }
        }
        key = previewRequest.getFileItem().getFile_version_key();
        return key;
    }

    @Override
    protected void startLoading(LoadPreviewRequest previewRequest) {
        presenter.load(previewRequest);
    }

    @Override
    public void bindFileItem(FileItem newItem) {
        boolean replace = false;
        // Any offline record for the new item's id takes the new version key and file item, so the
        // next getPreviewKey and createPreviewable lookups read the new version.
        NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(newItem.id);
        if (offlineItem != null) {
            offlineItem.file_version_key = newItem.getFile_version_key();
            offlineItem.setFileItem(newItem);
            NewOfflineItemService.instance().replace(offlineItem);
            replace = true;
        }
        // A replaced offline record is opened with true; otherwise startLoad opens it with false.
        if (replace) {
            openRequest(new LoadPreviewRequest.Builder(newItem).build(), true);
        } else {
            startLoad(new LoadPreviewRequest.Builder(newItem).build());
        }
    }

    @Override
    protected Previewable createPreviewable(LoadPreviewRequest request) {
        Fragment fragment = null;
        // Offline files are typed by the stored record's kind name. A PDF kind whose file name has
        // a presentation suffix gets the horizontal viewer, and other PDFs get the vertical one;
        // any kind that is not PDF, video or audio falls to the image viewer.
        if (isSavedOffline()) {
            String kind = NewOfflineItemService.instance().queryByFileId(request.getFileId()).kind.name();
            if (CybezoFileCache.isPdfItem(kind)) {
                if (CybezoFileCache.isPPTSuffix(request.getFileName())) {
                    fragment = new HorizontalPDFFragment();
                } else {
                    fragment = new VerticalPDFFragment();
                }
            } else if (CybezoFileCache.isVideoItem(kind)) {
                fragment = new VideoPreviewFragment();
            } else if (CybezoFileCache.isAudioItem(kind)) {
                fragment = new AudioPreviewFragment();
            } else
                fragment = new ImageDecoderFragment();
        } else {
            // Online requests are tested in the order picture, video, audio, web, zip, PPT; the
            // first match wins and anything left over opens in the vertical PDF viewer.
            if (request.isPicture())
                fragment = new ImageDecoderFragment();
            else if (request.isVideo())
                fragment = new VideoPreviewFragment();
            else if (request.isAudio())
                fragment = new AudioPreviewFragment();
            else if (request.isWeb()) {
                fragment = new WebPreviewFragment();
            } else if (request.isZip()) {
                fragment = new ZipFilePreviewable();
            } else if (request.isPPT()) {
                fragment = new HorizontalPDFFragment();
            } else
                fragment = new VerticalPDFFragment();
        }
        return (Previewable) fragment;
    }

    @Override
    public void startLoad(LoadPreviewRequest previewRequest) {
        openRequest(previewRequest, false);
    }

    @Override
    protected String getPageName() {
        // The page name is the class's toString, "class
        // com.cybezo.preview.page.PreviewLoadFragment".
        return PreviewLoadFragment.class.toString();
    }

    /**
     * The screen's bars were shown or hidden over this page; the page draws nothing over its
     * viewer, so it has nothing to move.
     */
    public void setToolbarVisible(boolean visible) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (presenter == null) {
            presenter = new PreviewLoadPresenter(this, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancel();
        }
    }

}
