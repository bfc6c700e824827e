package com.cybezo.decoder.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;
import com.cybezo.net.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The viewers of a preview page: the file handed to loadPreview is shown once the view exists.
 */
public abstract class BaseDecoderFragment extends Fragment implements Previewable {
    protected PreviewParams previewParams;
    protected OnTouchPageListener touchPageListener;
    protected OnPreviewStateListener previewStateListener;

    /**
     * Shows the file of the params in the fragment's view.
     */
    protected abstract void show(PreviewParams params);

    @Override
    public boolean loadPreview(PreviewParams params) {
        previewParams = params;
        if (getView() != null) {
            show(params);
        }
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (previewParams != null) {
            show(previewParams);
        }
    }

    @Override
    public PreviewParams getPreviewParams() {
        return previewParams;
    }

    @Override
    public void setOnTouchPageListener(OnTouchPageListener listener) {
        touchPageListener = listener;
    }

    @Override
    public void setOnPreviewStateListener(OnPreviewStateListener listener) {
        previewStateListener = listener;
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    /**
     * The headers a viewer that plays or shows a url of the server sends: the user's sign-in.
     */
    protected static Map<String, String> serverHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (NetworkManager.hasToken()) {
            headers.put(NetworkManager.TOKEN_HEADER, "Bearer " + NetworkManager.getToken());
        }
        return headers;
    }
}
