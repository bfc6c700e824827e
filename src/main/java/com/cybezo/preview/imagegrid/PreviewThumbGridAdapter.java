/*
 * Feeds a RecyclerView grid of file thumbnails. The constructors store the context, cell size and
 * click listener. Each created cell's image is resized to the fixed ImageSize. Binding resets the
 * cell to a loading placeholder and starts an asynchronous thumbnail load, whose callbacks switch
 * the image scale type. setItems swaps in a new list and refreshes the whole grid.
 */
package com.cybezo.preview.imagegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.image.ImageSize;
import com.cybezo.image.listener.ImageLoadingListener;
import com.cybezo.model.item.FileItem;
import com.cybezo.zjut.R;

import java.util.ArrayList;

public class PreviewThumbGridAdapter extends RecyclerView.Adapter
{
    protected Context context;
    private ArrayList<FileItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private PreviewItemViewHolder.OnItemClickListener itemClickListener;
    private ImageSize imageSize;
    /**
     * Stays -1 when the three-argument constructor is used.
     */
    private long folderId = -1;

    public PreviewThumbGridAdapter(Context context, ImageSize imageSize, PreviewItemViewHolder.OnItemClickListener itemClickListener)
    {
        // Delegates with folderId -1, so both constructors share one initialization path.
        this(context, imageSize, -1, itemClickListener);
    }

    public PreviewThumbGridAdapter(Context context, ImageSize imageSize, long folderId, PreviewItemViewHolder.OnItemClickListener itemClickListener)
    {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.imageSize = imageSize;
        this.folderId = folderId;
        inflater = LayoutInflater.from(context);
    }

    public PreviewItemViewHolder createItemHolder(ViewGroup parent, int viewTyle)
    {
        // Every cell's image gets the same width and height from imageSize; for example, 200×150
        // gives uniform cells whatever size each thumbnail has.
        View view = inflater.inflate(R.layout.preview_image_pager_item_layout, null, false);
        PreviewItemViewHolder holder = new PreviewItemViewHolder(view, itemClickListener);
        View imageLayout = holder.image;
        ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
        params.width = imageSize.getWidth();
        params.height = imageSize.getHeight();
        imageLayout.setLayoutParams(params);
        return holder;
    }

    public void bindItemHolder(PreviewItemViewHolder holder, int i)
    {
        FileItem item = items.get(i);
        // Holders are recycled, so the progress bar is hidden and the placeholder is set before
        // loading; this keeps a previous position's thumbnail from showing while the new one
        // loads.
        holder.progressBar.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.vector_preview_loading);
        // The thumbnail is requested by the file's version key and id, with the loading vector
        // passed again as the loader's placeholder.
        ImageLoaderHelper.getInstance(context).loadThumbnail(holder.image, item.getFile_version_key(), item.getId(),
                R.drawable.vector_preview_loading, new ImageLoadingListener<Bitmap>()
                {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap)
                    {
                        // CENTER_CROP lets the loaded bitmap fill the fixed-size cell, cropping
                        // any overflow.
                        if (view instanceof ImageView)
                        {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String s, View view)
                    {
                        // CENTER shows the placeholder vector at its own size, neither stretched
                        // nor cropped to the cell.
                        if (view instanceof ImageView)
                        {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, Exception e)
                    {
                        // A failed load keeps the centered scale, so the placeholder stays shown
                        // at its own size.
                        if (view instanceof ImageView)
                        {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }

                    // On cancellation the scale type set by onLoadingStarted is left as it is.
                    @Override
                    public void onLoadingCancelled(String s, View view)
                    {

                    }
                });
    }


    public void setItems(ArrayList<FileItem> items)
    {
        // Stores the caller's list reference rather than a copy. A null list is accepted, since
        // getItemCount then reports 0 and no bind happens.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
    {
        // The cast holds because onCreateViewHolder only ever returns PreviewItemViewHolder
        // instances.
        bindItemHolder((PreviewItemViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i)
    {
        // The view type is passed along, but createItemHolder ignores it, so every cell uses the
        // same layout.
        return createItemHolder(parent, i);
    }
}
