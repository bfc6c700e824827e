/*
 * Plays one audio source through a MediaPlayer that show creates afresh on each call and release
 * frees. The play button stays disabled until the player reports it is prepared. From then on it
 * toggles between start and pause and shows the matching label, and on completion the label goes
 * back to play. The player is freed before each new source and when the view is destroyed.
 */
package com.cybezo.decoder.mediaContainer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cybezo.decoder.common.BaseDecoderFragment;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.zjut.R;

import java.io.IOException;

/**
 * Plays an audio file, from the device or streamed from the server, with one play/pause button.
 */
public class AudioPreviewFragment extends BaseDecoderFragment {
    private MediaPlayer player;
    private Button playButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        playButton = new Button(getContext());
        playButton.setText(R.string.audio_play);
        playButton.setEnabled(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // The label follows the player's state after the call rather than the press, so it
                // reads pause only while the player is actually playing.
                playButton.setText(player.isPlaying() ? R.string.audio_pause : R.string.audio_play);
            }
        });
        root.addView(playButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    protected void show(PreviewParams params) {
        // Frees the player of any earlier source, which may still be playing, and resets the
        // button before the new source is set up.
        release();
        playButton.setEnabled(false);
        playButton.setText(R.string.audio_play);
        player = new MediaPlayer();
        try {
            // MediaUris turns a path starting with a slash into a file uri and passes anything
            // else through as a uri, with serverHeaders() sent along. If the source can't be set,
            // show returns with the button left disabled.
            player.setDataSource(getContext(), VideoPreviewFragment.MediaUris.of(params.getFilePath()), serverHeaders());
        } catch (IOException e) {
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playButton.setEnabled(true);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText(R.string.audio_play);
            }
        });
        // Prepares off the calling thread. The button is enabled only from onPrepared, so until
        // then taps on it are ignored.
        player.prepareAsync();
    }

    private void release() {
        if (player != null) {
            // Setting the field to null makes a second call do nothing.
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }
}
