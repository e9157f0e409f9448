/*
 * Collects host, login id and password, and looks up the user's call server host on a background
 * thread. On success it stores everything in the default preferences, starts CallService and opens
 * MainActivity. Missing phone and storage permissions are requested once, when the activity is
 * first created.
 */
package com.evdarel.lead.app.callserver;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.evdarel.lead.app.callserver.constant.DefinedTable;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    private static final int PERMISSION_REQUEST = 1;
    /**
     * These permissions are requested together, and only the ones not yet granted are asked for.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private SharedPreferences mSharedPreferences;
    private EditText mHostView;
    private EditText mLoginIdView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        android.util.Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mHostView = findViewById(R.id.host);
        mLoginIdView = findViewById(R.id.login_id);
        mPasswordView = findViewById(R.id.password);
        mProgressView = findViewById(R.id.login_progress);
        mLoginFormView = findViewById(R.id.login_form);
        mHostView.setText(mSharedPreferences.getString(DefinedTable.WebAuth.KEY_HOST_ONLY, ""));
        mLoginIdView.setText(mSharedPreferences.getString(DefinedTable.WebAuth.KEY_USERID, ""));
        findViewById(R.id.login_button).setOnClickListener(view -> attemptLogin());

        // A null bundle means a first creation, so a rotation or other recreation does not prompt
        // again.
        if (savedInstanceState == null) {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    private void attemptLogin() {
        // Host and login id are trimmed, but the password is kept as typed, spaces included.
        String host = mHostView.getText().toString().trim();
        String loginId = mLoginIdView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        // Old errors are cleared first so that only the field flagged below shows one.
        for (EditText field : new EditText[]{mHostView, mLoginIdView, mPasswordView}) {
            field.setError(null);
        }
        // Only the first empty field, in the order host, login id, password, gets the error; with
        // the host filled and the other two empty, the login id is flagged and the password is
        // not.
        EditText empty = TextUtils.isEmpty(host) ? mHostView
                : TextUtils.isEmpty(loginId) ? mLoginIdView
                : TextUtils.isEmpty(password) ? mPasswordView : null;
        if (empty != null) {
            empty.setError(getString(R.string.error_field_required));
            empty.requestFocus();
            return;
        }

        Utils.showProgress(true, mProgressView, mLoginFormView);
        // fetchWsHost runs off the main thread, and its result is handed back with runOnUiThread
        // because views may only be touched there.
        new Thread(() -> {
            String wsHost = Utils.fetchWsHost(getApplicationContext(), loginId);
            runOnUiThread(() -> onWsHost(host, loginId, password, wsHost));
        }).start();
    }

    private void onWsHost(String host, String loginId, String password, String wsHost) {
        Utils.showProgress(false, mProgressView, mLoginFormView);
        // A null result is reported as a failed login on the login id field, and the form stays
        // open.
        if (wsHost == null) {
            mLoginIdView.setError(getString(R.string.error_login_failed));
            mLoginIdView.requestFocus();
            return;
        }
        android.util.Log.d(TAG, "call server: " + wsHost);
        // commit writes synchronously, so the settings are stored before startService;
        // CallService.onStartCommand reads login id, password and call server host from these
        // keys. KEY_HOST is the entered host with the R.string.domain suffix appended.
        mSharedPreferences.edit()
                .putString(DefinedTable.WebAuth.KEY_HOST_ONLY, host)
                .putString(DefinedTable.WebAuth.KEY_HOST, host + getString(R.string.domain))
                .putString(DefinedTable.WebAuth.KEY_USERID, loginId)
                .putString(DefinedTable.WebAuth.KEY_PASSWORD, password)
                .putString(DefinedTable.WebAuth.KEY_CALL_SERVER_HOST, wsHost)
                .putBoolean(DefinedTable.System.KEY_IS_LOGIN, true)
                .commit();
        startService(new Intent(getApplicationContext(), CallService.class));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
