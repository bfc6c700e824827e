package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

public class SsoApi {

    public static NetParams<DataTypes.AutoLoginResponse> login(String login, String password) {
        return NetParams.builder().url("sso/login").post().param("login", login).param("password", password)
                .result(DataTypes.AutoLoginResponse.class).build();
    }

    public static NetParams<UserInfo> getUserInfo() {
        return NetParams.builder().url("users/me").get().result(UserInfo.class).build();
    }

    /**
     * Whether the user's next invitation needs the picture captcha.
     */
    public static NetParams<DataTypes.CaptchaStatusResponse> getCaptchaStatus(long userId) {
        return NetParams.builder().url("captcha/:user_id/status").get().param("user_id", userId)
                .result(DataTypes.CaptchaStatusResponse.class).build();
    }

    /**
     * The address of a new captcha picture for the user; each load draws a new captcha.
     */
    public static String getCaptchaUrl(long userId) {
        return NetParams.builder().url("captcha/:user_id/image").get().param("user_id", userId).build()
                .getUrl(ServiceConfig.getServerUrl());
    }
}
