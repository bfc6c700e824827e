/*
 * Drives sign-in through one reactive chain: the button checks the fields and builds a login
 * request, while a third-party token from the starting intent enters the same chain directly.
 * signIn(Observable) stores the token, fetches the user, then on the main thread saves the user
 * and leaves for the main screen. On failure the token is cleared and the button enabled again.
 * The Disposable kept in signIn ties the chain to the activity, and onDestroy disposes it.
 */
package com.cybezo.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.SsoApi;
import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.router.RouterManager;
import com.cybezo.zjut.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Sign-in with account and password. The token is kept, the user is read and kept, and the main
 * screen follows; an empty field or a refused sign-in shows a message and stays. The launcher sends
 * a start without its permissions here: they are asked for, and once given the start is routed
 * again.
 */
public class UserLoginActivity extends AppCompatActivity {
    private EditText accountView;
    private EditText passwordView;
    private View loginView;
    private Disposable signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        accountView = findViewById(R.id.account);
        passwordView = findViewById(R.id.password);
        loginView = findViewById(R.id.login);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        // A third-party sign-in link brings its token: the user is signed in with it at once.
        DataTypes.AutoLoginResponse thirdPartyLogin = (DataTypes.AutoLoginResponse) getIntent().getSerializableExtra("third_login_response");
        if (thirdPartyLogin != null) {
            signIn(Observable.just(thirdPartyLogin));
        }
        // Permissions are asked for only on a fresh create; after a rotation savedInstanceState is
        // non-null, so the dialog is not raised twice.
        if (savedInstanceState == null && !SystemPermissionHelper.hasPermissions(this, SystemPermissionHelper.PERMISSIONS)) {
            // The request code 0 is never checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, SystemPermissionHelper.PERMISSIONS, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The held intent is started only once every permission is granted; after a refusal the
        // activity stays on the sign-in form.
        Intent start = RouterManager.getIntentData();
        if (start != null && SystemPermissionHelper.hasPermissions(this, SystemPermissionHelper.PERMISSIONS)) {
            startActivity(start);
            finish();
        }
    }

    private void signIn() {
        // Only the account is trimmed; the password goes out exactly as typed, so leading or
        // trailing spaces count.
        String account = accountView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (account.isEmpty()) {
            showToast(getString(R.string.please_enter_account));
            return;
        }
        if (password.isEmpty()) {
            showToast(getString(R.string.please_enter_psw));
            return;
        }
        signIn(NetEngine.request(SsoApi.login(account, password)).toObservable());
    }

    private void signIn(Observable<DataTypes.AutoLoginResponse> login) {
        // The button stays disabled while the chain runs; only the error path enables it again,
        // since success finishes the activity.
        loginView.setEnabled(false);
        signIn = login
                .flatMap(new Function<DataTypes.AutoLoginResponse, ObservableSource<UserInfo>>() {
                    @Override
                    public ObservableSource<UserInfo> apply(DataTypes.AutoLoginResponse response) {
                        // The token is stored before the user-info request is made, so that
                        // request follows the stored token; the error handler clears it if either
                        // request fails.
                        NetworkManager.setToken(response.token);
                        return NetEngine.request(SsoApi.getUserInfo()).toObservable();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) {
                        SettingProvider.saveContact(UserLoginActivity.this, userInfo);
                        AppDataCache.setUserInfo(userInfo);
                        AppStateManager.setLogin(true);
                        // The main screen is started before RouterManager.handleIntentData runs,
                        // and the activity finishes last.
                        CybezoRedirector.toMain(UserLoginActivity.this, null);
                        RouterManager.handleIntentData(UserLoginActivity.this);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Clearing the token here means a failed user-info request after a good
                        // login leaves no token behind.
                        NetworkManager.setToken(null);
                        loginView.setEnabled(true);
                        showToast(e.getMessage());
                    }
                });
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // signIn is null when no sign-in was started; disposing a running chain keeps its
        // callbacks from touching this finished activity.
        if (signIn != null) {
            signIn.dispose();
        }
    }
}
