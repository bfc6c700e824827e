/*
 * Opens a PDF file read-only with PdfRenderer and shows its pages in a RecyclerView whose layout
 * manager a subclass supplies. show closes any open document, opens the new one and sets a
 * PageAdapter that renders each page on bind at the list's width. createThumbAdapter gives a
 * second PageAdapter over the same renderer for a thumbnail panel. The renderer and descriptor are
 * shared state: page count, rendering and both adapters read them, and close frees both. When a
 * scroll comes to rest, the current page and the count go to previewStateListener.
 */
package com.cybezo.decoder.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.decoder.common.BaseDecoderFragment;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.zjut.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF file page by page, each page drawn by Android's PdfRenderer at the width of the
 * list; subclasses lay the pages out. A tap on a page goes to the page's touch listener.
 */
public abstract class PDFDecodeFragment extends BaseDecoderFragment {
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private RecyclerView pageList;

    protected abstract LinearLayoutManager createLayoutManager();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageList = new RecyclerView(getContext());
        pageList.setBackgroundColor(Color.GRAY);
        pageList.setLayoutManager(createLayoutManager());
        pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Reporting only on SCROLL_STATE_IDLE sends one update per settled scroll rather
                // than one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && previewStateListener != null) {
                    previewStateListener.onPageChanged(getCurrentPage(), getPageCount());
                }
            }
        });
        return pageList;
    }

    @Override
    protected void show(PreviewParams params) {
        // Frees the document shown before, if any, so that only one renderer and one descriptor
        // are open.
        close();
        try {
            descriptor = ParcelFileDescriptor.open(new File(params.getFilePath()), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException e) {
            // If the descriptor opened but PdfRenderer failed, this closes the descriptor as well;
            // the list's adapter is left as it was.
            close();
            return;
        }
        // A width and height of 0 with no listener make the adapter draw full pages at the list's
        // width.
        pageList.setAdapter(new PageAdapter(0, 0, null));
    }

    /**
     * Thumbnails of the pages, width by height pixels; a tapped one is scrolled to and told to
     * the listener.
     */
    public RecyclerView.Adapter createThumbAdapter(PreviewItemViewHolder.OnItemClickListener listener, int width, int height) {
        // Null while no document is open; otherwise the thumbnails read the same renderer as the
        // page list.
        return renderer == null ? null : new PageAdapter(width, height, listener);
    }

    public void setEnabled(boolean enabled) {
        if (pageList != null) {
            // A frozen layout ignores scrolling and layout passes, so the pages stay put while
            // disabled.
            pageList.setLayoutFrozen(!enabled);
        }
    }

    @Override
    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    public int getCurrentPage() {
        LinearLayoutManager manager = pageList == null ? null : (LinearLayoutManager) pageList.getLayoutManager();
        // Pages count from 1: the first visible position plus one. NO_POSITION (-1), returned when
        // nothing is laid out, is raised to 0, so an empty list and a missing layout manager both
        // report page 1.
        return manager == null ? 1 : Math.max(manager.findFirstVisibleItemPosition(), 0) + 1;
    }

    /**
     * The page drawn width pixels wide, in its own proportions.
     */
    private synchronized Bitmap renderPage(int index, int width) {
        PdfRenderer.Page page = renderer.openPage(index);
        // The height keeps the page's proportions: a 612 by 792 page at width 1080 gives 1080 *
        // 792 / 612 = 1397 after integer division. The height is held at no less than 1, so a very
        // wide page can't ask for a zero-height bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
        // A new bitmap is transparent, so without the white fill the page's empty areas would show
        // the gray list behind them.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page is closed before returning.
        // renderPage and close both lock the fragment, so the renderer can't be closed in the
        // middle of a render.
        page.close();
        return bitmap;
    }

    private synchronized void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        close();
    }

    /**
     * The pages at the list's width, or as width by height thumbnails when a thumbnail listener
     * is given.
     */
    private class PageAdapter extends RecyclerView.Adapter<PreviewItemViewHolder> {
        private final int width;
        private final int height;
        private final PreviewItemViewHolder.OnItemClickListener thumbListener;

        PageAdapter(int width, int height, PreviewItemViewHolder.OnItemClickListener thumbListener) {
            this.width = width;
            this.height = height;
            this.thumbListener = thumbListener;
        }

        @NonNull
        @Override
        public PreviewItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_image_pager_item_layout, parent, false);
            PreviewItemViewHolder holder = new PreviewItemViewHolder(view, thumbListener == null ? new PreviewItemViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (touchPageListener != null) {
                        touchPageListener.onSingleTap(pageList);
                    }
                }
            } : new PreviewItemViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The page list jumps to the tapped thumbnail's page before the listener hears
                    // of the tap.
                    pageList.scrollToPosition(position);
                    thumbListener.onItemClick(position);
                }
            });
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            // Full pages fill the width and take their height from the bitmap through
            // adjustViewBounds; thumbnails get the fixed width and height and are cropped to fill
            // them.
            params.width = thumbListener == null ? ViewGroup.LayoutParams.MATCH_PARENT : width;
            params.height = thumbListener == null ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
            if (thumbListener == null) {
                holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            holder.image.setAdjustViewBounds(thumbListener == null);
            holder.image.setScaleType(thumbListener == null ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewItemViewHolder holder, int position) {
            if (renderer != null) {
                // Thumbnails use their fixed width. Full pages use the list's width, or the
                // screen's width while the list is not yet measured and reports 0.
                int pageWidth = thumbListener != null ? width : pageList.getWidth() > 0 ? pageList.getWidth() : getResources().getDisplayMetrics().widthPixels;
                holder.image.setImageBitmap(renderPage(position, pageWidth));
            }
        }

        @Override
        public int getItemCount() {
            // Follows the renderer, so the count is 0 while no document is open.
            return getPageCount();
        }
    }
}
