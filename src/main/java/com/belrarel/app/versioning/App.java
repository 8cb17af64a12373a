package com.belrarel.app.versioning;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class App {

    Context context;

    /**
     * The context is kept for package manager lookups, so it lives as long as this object.
     */
    public App(Context context) {
        this.context = context;
    }

    public boolean versionCheck(int versionCode) {
        //Handle app version control
        return false;
    }

    public int currentVersion(){
        int currentVersionNumber = 0;
        try {
            // Flag 0 asks for no extra package details; versionCode is part of the basic info.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionNumber = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionNumber;
    }

    public boolean needToUpdateCheck(final int logicLatestVersion) {
        return false;
    }
}
