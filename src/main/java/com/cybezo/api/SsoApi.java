package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetParams;

public class SsoApi {

    public static NetParams<DataTypes.AutoLoginResponse> login(String login, String password) {
        return NetParams.builder().url("sso/login").post().param("login", login).param("password", password)
                .result(DataTypes.AutoLoginResponse.class).build();
    }

    public static NetParams<UserInfo> getUserInfo() {
        return NetParams.builder().url("users/me").get().result(UserInfo.class).build();
    }
}
