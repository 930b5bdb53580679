/*
 * Application class whose only work is filling the shared plan catalog before any activity starts.
 */
package com.app.filemanager;

import android.app.Application;

import core.app.plans.model.PlanCatalog;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The plans page lists the catalog however it is opened, so it is loaded at start.
        PlanCatalog.getInstance().load(this);
    }
}
