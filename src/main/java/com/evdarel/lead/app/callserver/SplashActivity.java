/*
 * Shows a splash layout, then after 1.5 seconds opens MainActivity and closes itself. On each
 * resume it rebuilds the full host preference from the saved host part. onPause cancels the
 * pending hop, so leaving early does not launch MainActivity.
 */
package com.evdarel.lead.app.callserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import com.evdarel.lead.app.callserver.constant.DefinedTable;

public class SplashActivity extends Activity {
    private static Log log = Log.getInstance(false);
    private static final String TAG = "SplashActivity";
    private Context mContext;
    private Handler handler;
    private SharedPreferences mSharedPreferences;
    private boolean loginFlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        mContext = getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        loginFlg = false;

        // initialize last login
        String hostName = mSharedPreferences.getString(DefinedTable.WebAuth.KEY_HOST_ONLY, null);
        // Only a non-empty saved host part is expanded: "abc" becomes "abc" followed by the domain
        // string, stored under KEY_HOST, which ApiRequestBase reads to build request URLs.
        if (hostName != null && hostName.length() > 0) {
            android.util.Log.d(TAG, "TargetServer found:" + hostName);
            mSharedPreferences.edit().putString(DefinedTable.WebAuth.KEY_HOST, hostName + getString(R.string.domain)).apply();
            loginFlg = true;
        }

        // A new handler is made on each resume; onPause always runs after onResume, so handler is
        // set whenever it is cleared.
        handler = new Handler();
        handler.postDelayed(new SplashHandler(loginFlg), 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing all callbacks drops the delayed SplashHandler; the next onResume posts a fresh
        // one.
        handler.removeCallbacksAndMessages(null);
    }


    class SplashHandler implements Runnable {

        boolean loginFlg = false;

        public SplashHandler(boolean loginFlg) {
            this.loginFlg = loginFlg;
        }

        @Override
        public void run() {
            // display launcher
            Intent intent = new Intent(getApplication(), MainActivity.class);
            startActivity(intent);
            // finish removes this activity, so Back from MainActivity does not return to the
            // splash.
            finish();
        }

    }

}
