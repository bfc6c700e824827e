package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetParams;

public class EnterpriseApi {

    /**
     * The enterprises, and users outside any enterprise, that share folders with the user.
     */
    public static NetParams<DataTypes.CollabEnterpriseBundle> getCollabEnterprises() {
        return NetParams.builder().url("enterprises/collab").get().result(DataTypes.CollabEnterpriseBundle.class).build();
    }
}
