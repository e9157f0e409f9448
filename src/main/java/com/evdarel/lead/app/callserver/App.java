/*
 * Holds a static handle to the running Application and reads the call server host that login
 * stored.
 */
package com.evdarel.lead.app.callserver;

import android.app.Application;

import androidx.preference.PreferenceManager;

import com.evdarel.lead.app.callserver.constant.DefinedTable;

public class App extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The call server host that LoginActivity kept in the default prefs. */
    public String getWsHost() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(DefinedTable.WebAuth.KEY_CALL_SERVER_HOST, null);
    }
}
