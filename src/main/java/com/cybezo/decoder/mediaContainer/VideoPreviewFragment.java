/*
 * Plays a video in a VideoView with the platform MediaController, centered at full width on a
 * black frame. show points the view at the source and starts it. onPause pauses playback, and
 * onDestroyView stops it and frees the player.
 */
package com.cybezo.decoder.mediaContainer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cybezo.decoder.common.BaseDecoderFragment;
import com.cybezo.decoder.common.PreviewParams;

import java.io.File;

/**
 * Plays a video, from the device or streamed from the server, with the platform's controls.
 */
public class VideoPreviewFragment extends BaseDecoderFragment {
    private VideoView videoView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(getContext());
        videoView.setMediaController(new MediaController(getContext()));
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    protected void show(PreviewParams params) {
        // The headers from serverHeaders() go with the request for the source.
        videoView.setVideoURI(MediaUris.of(params.getFilePath()), serverHeaders());
        // VideoView holds the start until the source is prepared, so calling it straight after
        // setVideoURI is enough.
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onDestroyView() {
        videoView.stopPlayback();
        super.onDestroyView();
    }

    /**
     * A local path as a file uri, a url as it is.
     */
    static class MediaUris {
        static Uri of(String path) {
            // A path starting with a slash is a device file; anything else, such as an http url,
            // is parsed as a uri as it stands.
            return path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
        }
    }
}
