package com.cybezo;

import android.app.Application;

import com.coredata.core.CoreData;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.net.NetUtils;

public class CybezoApplication extends Application {
    private static CybezoApplication instance;

    public static CybezoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppStateManager.init(this);
        NetUtils.init(this);
        CoreData.init(this);
    }
}
