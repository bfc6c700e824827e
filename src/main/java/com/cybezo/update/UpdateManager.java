package com.cybezo.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cybezo.model.UpdateResponse;

/**
 * A newer version of the app is had from the address the server gives: the system opens it
 * (a browser or the download manager fetches the package, and the installer takes it from there).
 */
public class UpdateManager {

    public static Intent getUpdateIntent(Context context, UpdateResponse update) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.download_url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
