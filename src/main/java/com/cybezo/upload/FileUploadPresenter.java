package com.cybezo.upload;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.FileItem;
import com.cybezo.upload.external.ExternalUploadActivity;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts uploads: picks files on the device or takes a photo, then hands them with their target
 * folder to UploadBusinessActivity, which asks for what is still missing and queues them in
 * UploadHelper. A page's presenter takes the results of the pickers it started.
 */
public class FileUploadPresenter extends BaseEventPresenter {
    public static final int REQUEST_SELECT_FILES = 7001;
    public static final int REQUEST_TAKE_PHOTO = 7002;
    private static final String PARAM_LOCATION = "spaceLocation";
    private static final String PARAM_FILES = "upload_files";
    private static final String PARAM_TYPE = "upload_type";
    private static final String TAG = "FileUploadPresenter";
    /**
     * Where the camera writes the photo being taken.
     */
    private static String photoPath;

    private final SimpleFileUploadHandleInterface handleInterface;

    /**
     * Told of what an upload screen uploaded, from the extras it opened the main screen with.
     */
    public interface OnFileUploadResultListener {
        /**
         * A new version of this file.
         */
        void onFileUploaded(FileItem file);

        void onFilesUploaded(List<UploadFileBeen> files);
    }

    public FileUploadPresenter(BasePageInterface pageInterface, SimpleFileUploadHandleInterface handleInterface) {
        super(pageInterface);
        this.handleInterface = handleInterface;
    }

    /**
     * Opens the device's picker for pictures (image) or any files; labelRes titles it.
     */
    public void selectFiles(Activity activity, @StringRes int labelRes, UploadType type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(type == UploadType.image ? "image/*" : "*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(labelRes)), REQUEST_SELECT_FILES);
    }

    /**
     * Queues the files into the location's folder; the upload screen is done then. A renamed
     * file goes as a copy of that name in the app's cache; a file that cannot be copied is left
     * out, and the user is told.
     */
    public void upload(SpaceLocation location, ArrayList<UploadFileBeen> files) {
        ArrayList<UploadFileBeen> uploads = new ArrayList<>();
        IOException failure = null;
        for (UploadFileBeen file : files) {
            UploadFileBeen upload = file;
            if (!new File(file.getPath()).getName().equals(file.getName())) {
                File copy = new File(newCacheDir(getContext()), file.getName());
                try {
                    SystemHelper.copyFile(file.getPath(), copy.getPath());
                    upload = new UploadFileBeen(copy.getPath());
                    upload.setTarget_file_id(file.getTarget_file_id());
                } catch (IOException e) {
                    AppDebug.logError(TAG, "cannot copy " + file.getPath(), e);
                    failure = e;
                    continue;
                }
            }
            uploads.add(upload);
        }
        for (UploadFileBeen upload : uploads) {
            UploadHelper.instance.enqueueBeen(location.getFolderId(), upload);
        }
        if (failure != null) {
            getPageInterface().handleException(failure);
        }
        getPageInterface().getActivityContext().finish();
    }

    private static File newCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "upload/" + System.nanoTime());
        dir.mkdirs();
        return dir;
    }

    /**
     * The files picked (handed on as copies in the app's cache) and the photo taken go to the
     * page's handler. False for other results, and when the user backed out.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_FILES && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<UploadFileBeen> files = new ArrayList<>();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    addLocalCopy(files, clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addLocalCopy(files, data.getData());
            }
            if (files.isEmpty()) {
                return false;
            }
            handleInterface.onFilesSelected(files);
            for (UploadFileBeen file : files) {
                handleInterface.onFileSelected(file.getPath());
            }
            return true;
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK && photoPath != null) {
            String path = photoPath;
            photoPath = null;
            handleInterface.onPhotoTaken(path);
            return true;
        }
        return false;
    }

    private void addLocalCopy(List<UploadFileBeen> files, Uri uri) {
        String path = toLocalPath(getContext(), uri);
        if (path != null) {
            files.add(new UploadFileBeen(path));
        }
    }

    /**
     * A file Uri is its path; content is copied into the app's cache under its display name.
     */
    private static String toLocalPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        File target = new File(newCacheDir(context), new File(name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            AppDebug.logError(TAG, "cannot read " + uri, e);
            return null;
        }
        return target.getPath();
    }

    /**
     * Reads the parameters an upload screen was opened with.
     */
    @SuppressWarnings("unchecked")
    public void parseParams(Bundle bundle, ParamsGetter.ParamsListener listener) {
        if (bundle == null) {
            listener.onGetParams(null, null, null);
            return;
        }
        listener.onGetParams((SpaceLocation) bundle.getSerializable(PARAM_LOCATION), getFileBeens(bundle),
                (UploadType) bundle.getSerializable(PARAM_TYPE));
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<UploadFileBeen> getFileBeens(Bundle bundle) {
        return bundle == null ? null : (ArrayList<UploadFileBeen>) bundle.getSerializable(PARAM_FILES);
    }

    /**
     * Whether the bundle holds files to upload, each still on the device.
     */
    public static boolean checkParams(Bundle bundle) {
        ArrayList<UploadFileBeen> files = getFileBeens(bundle);
        if (files == null || files.isEmpty()) {
            return false;
        }
        for (UploadFileBeen file : files) {
            if (file.getPath() == null || !new File(file.getPath()).isFile()) {
                return false;
            }
        }
        return true;
    }

    private static Bundle createParams(SpaceLocation location, ArrayList<UploadFileBeen> files, UploadType type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_LOCATION, location);
        bundle.putSerializable(PARAM_FILES, files);
        bundle.putSerializable(PARAM_TYPE, type);
        return bundle;
    }

    /**
     * Opens the screen that chooses where the files go ("Upload to Cybezo"), which then uploads
     * them.
     */
    public static void selectLocation(Activity activity, ArrayList<UploadFileBeen> files, UploadType type) {
        activity.startActivity(new Intent(activity, ExternalUploadActivity.class).putExtras(createParams(null, files, type)));
    }

    /**
     * Uploads the file into the location; a missing file is picked first (pictures for image,
     * any file for allfiles), a missing location is chosen after.
     */
    public static void uploadFile(BasePageInterface page, SpaceLocation location, UploadFileBeen file, UploadType type) {
        ArrayList<UploadFileBeen> files = null;
        if (file != null) {
            files = new ArrayList<>();
            files.add(file);
        }
        uploadFiles(page, location, files, type);
    }

    public static void uploadFiles(BasePageInterface page, SpaceLocation location, ArrayList<UploadFileBeen> files, UploadType type) {
        Context context = page.getContext();
        context.startActivity(new Intent(context, UploadBusinessActivity.class).putExtras(createParams(location, files, type)));
    }

    /**
     * Opens the camera; the page's presenter hands the photo to its handler (onPhotoTaken).
     */
    public static void takePhoto(BasePageInterface page) {
        Context context = page.getContext();
        File dir = new File(context.getCacheDir(), "photo");
        dir.mkdirs();
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        photoPath = photo.getPath();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        page.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * A document is scanned as a photo of it, which goes where the page's photos go.
     */
    public static void scan(BasePageInterface page, SpaceLocation location) {
        takePhoto(page);
    }

    /**
     * Tells the listener what the upload screen that opened this screen uploaded: the new version
     * of one file when the file is known here, else the files.
     */
    public static void handleIntentExtras(Bundle extras, OnFileUploadResultListener listener) {
        ArrayList<UploadFileBeen> files = getFileBeens(extras);
        if (files == null || files.isEmpty()) {
            return;
        }
        if (extras.getSerializable(PARAM_TYPE) == UploadType.external_single && files.get(0).getTarget_file_id() > 0) {
            FileItem file = FileFolderService.getInstance().queryByFileid(files.get(0).getTarget_file_id());
            if (file != null) {
                listener.onFileUploaded(file);
                return;
            }
        }
        listener.onFilesUploaded(files);
    }

    /**
     * Items for the files, named as they are.
     */
    public static ArrayList<FileItem> toFileItems(List<UploadFileBeen> files) {
        ArrayList<FileItem> items = new ArrayList<>();
        for (UploadFileBeen file : files) {
            FileItem item = new FileItem();
            item.name = file.getName();
            items.add(item);
        }
        return items;
    }
}
