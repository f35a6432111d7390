// Stand-in for the host runtime's application class (the runtime's core is not in the repo).
package io.dcloud.application;

import android.app.Application;
import android.content.Context;

public class DCLoudApplicationImpl extends Application {
    private static DCLoudApplicationImpl self;

    public static DCLoudApplicationImpl self() {
        return self;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
    }

    public Context getContext() {
        return getApplicationContext();
    }
}
