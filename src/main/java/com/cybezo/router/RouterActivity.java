package com.cybezo.router;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cybezo.CybezoRedirector;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.NetworkManager;

/**
 * The launcher: sends the user to sign in, or, when signed in, to the main screen.
 */
public class RouterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!NetworkManager.hasToken() || !SettingProvider.isKeepLoginInState && !AppStateManager.isLogin()) {
            CybezoRedirector.toLogin(this);
        } else {
            CybezoRedirector.toMain(this, null);
        }
        finish();
    }
}
