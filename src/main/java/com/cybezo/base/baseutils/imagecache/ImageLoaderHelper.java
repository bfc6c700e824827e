package com.cybezo.base.baseutils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cybezo.image.listener.ImageLoadingListener;
import com.cybezo.model.FileType;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.zjut.R;

/**
 * Loads the server's pictures into views with Glide, signed in as the user: profile pictures
 * and file thumbnails. Also gives the icon of each file type.
 */
public class ImageLoaderHelper {
    private static ImageLoaderHelper instance;

    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    /**
     * Where the server keeps the user's profile picture. Listeners get it back as the image's uri.
     */
    public static String getProfilePicUrl(String key, long userId) {
        return ServiceConfig.getServerUrl() + "users/" + userId + "/profile_pic?key=" + key;
    }

    @DrawableRes
    public static int getFileIconRes(FileType type) {
        switch (type) {
            case persional_folder:
                return R.drawable.vector_type_folder_personal;
            case department_folder:
                return R.drawable.vector_type_folder_department;
            case collab_folder:
                return R.drawable.vector_type_folder_collab;
            case external_collab_folder:
                return R.drawable.vector_type_folder_external;
            case image:
                return R.drawable.vector_type_image;
            case video:
                return R.drawable.vector_type_video;
            case audio:
                return R.drawable.vector_type_audio;
            case pdf:
                return R.drawable.vector_type_pdf;
            case word:
                return R.drawable.vector_type_doc;
            case excel:
                return R.drawable.vector_type_xls;
            case ppt:
                return R.drawable.vector_type_ppt;
            case text:
                return R.drawable.vector_type_txt;
            case zip:
                return R.drawable.vector_type_zip;
            default:
                return R.drawable.vector_type_file_default;
        }
    }

    /**
     * The user's profile picture, with the placeholder until it comes and if it does not.
     */
    public void display(ImageView view, String key, long userId, @DrawableRes int placeholder, ImageLoadingListener<Bitmap> listener) {
        load(view, getProfilePicUrl(key, userId), placeholder, listener);
    }

    /**
     * The thumbnail of a version of the file, with the placeholder until it comes and if it does
     * not.
     */
    public void loadThumbnail(ImageView view, String versionKey, long fileId, @DrawableRes int placeholder, ImageLoadingListener<Bitmap> listener) {
        load(view, ServiceConfig.getServerUrl() + "files/" + fileId + "/thumbnail?version_key=" + versionKey, placeholder, listener);
    }

    /**
     * Stops a load into the view, so that a late picture for the view's previous item does not
     * replace what it shows now.
     */
    public void cancelLoad(ImageView view) {
        Glide.with(view).clear(view);
    }

    private void load(final ImageView view, final String url, @DrawableRes int placeholder, final ImageLoadingListener<Bitmap> listener) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        if (NetworkManager.hasToken()) {
            headers.addHeader(NetworkManager.TOKEN_HEADER, "Bearer " + NetworkManager.getToken());
        }
        if (listener != null) {
            listener.onLoadingStarted(url, view);
        }
        Glide.with(view).asBitmap().load(new GlideUrl(url, headers.build()))
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingFailed(url, view, e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingComplete(url, view, resource);
                        }
                        return false;
                    }
                })
                .into(view);
    }
}
