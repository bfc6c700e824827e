package com.cybezo;

import android.app.Application;

import com.coredata.core.CoreData;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkManager;
import com.cybezo.security.lock.LockManager;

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
        LockManager.init(this);
    }

    /**
     * Leaves the app: signs out, clears the app lock (the way out for a forgotten lock password)
     * and closes every screen.
     */
    public void exitApp() {
        NetworkManager.setToken(null);
        AppStateManager.setLogin(false);
        LockManager.getInstance().disableLock(this);
        AppStateManager.finishAllActivities();
    }
}
