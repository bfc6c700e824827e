/*
 * Loads the preview's path as a url in a WebView with JavaScript and pinch zoom on, sending
 * serverHeaders() with the request. The WebView is destroyed along with the view.
 */
package com.cybezo.decoder.webcontainer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cybezo.decoder.common.BaseDecoderFragment;
import com.cybezo.decoder.common.PreviewParams;

/**
 * Shows an online preview (an office viewer's page, an online document) in a WebView.
 */
public class WebPreviewFragment extends BaseDecoderFragment {
    private WebView webView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Built-in zoom keeps pinch gestures working while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        // A plain WebViewClient makes links open in this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    protected void show(PreviewParams params) {
        webView.loadUrl(params.getFilePath(), serverHeaders());
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }
}
