/*
 * Runs the main screen of the call app: a pager whose page is chosen from a bottom navigation bar,
 * a toolbar that page fragments can change, and a top snackbar shown while neither mobile nor
 * Wi-Fi is connected. While started, it binds to CallService and turns the service's broadcast
 * events into posted Handler calls on whichever current fragment implements
 * CallService.StateListener. Ringing and active calls hold a proximity wake lock until hang-up. On
 * resume, with storage write permission and at most once per 24 hours, it fetches a version list,
 * offers a newer build, downloads it and opens the installer only if its signer set matches the
 * installed app. A DISCONNECT event, or no running CallService at creation, logs out to
 * LoginActivity.
 */
package com.evdarel.lead.app.callserver;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.evdarel.lead.app.callserver.constant.DefinedTable;
import com.evdarel.lead.app.callserver.layout.ScrollableContent;
import com.evdarel.lead.app.callserver.task.AsyncHttpGetTaskApp;
import com.evdarel.lead.app.callserver.task.AsyncHttpGetTaskDownload;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the service listener, forwarding each state change to the current page, and as the
 * Container that page fragments call to change the toolbar.
 */
public class MainActivity extends AppCompatActivity implements CallService.StateListener, MainContentAdapter.Container {

    private static final String TAG = "MainActivity";

    /**
     * Created in onStart and set to null in onStop; every listener and toolbar method returns
     * early while it is null, so events arriving while stopped are dropped instead of posted.
     */
    private Handler mHandler;
    private Context mContext;
    /**
     * Set only when the bind connects and never cleared; syncState treats null as the preparing
     * state.
     */
    private CallService mCaller;
    private Toolbar mToolbar;
    private BottomNavigationView mNavigation;
    private ViewPager mPager;
    private MainContentAdapter mAdapter;
    private BroadcastReceiver mServerStateRecevier;
    private Snackbar mSnackBar;
    /**
     * Acquired on ringing or call and released on hang-up or destroy; it is made
     * non-reference-counted below.
     */
    private PowerManager.WakeLock mProximityLock;
    /**
     * Replaced by a fresh Timer on every onResume and cancelled in onPause.
     */
    private Timer mTimer;

    private static Log log = Log.getInstance(false);

    private String mPackageName;
    private String mVersionName;
    private int mVersionCode;
    /**
     * The next four fields are written by the version-check callback; availVerUp is true only when
     * an entry for this app has a higher version code than the installed one.
     */
    private String verUpUrl;
    private int nextVersionCode;
    private String nextVersionName;
    private boolean availVerUp;

    private ProgressBar progressBar;

    /**
     * Binding uses flags 0, without BIND_AUTO_CREATE, so this connection only completes if
     * CallService is already running.
     */
    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            android.util.Log.d(TAG, "onServiceConnected");
            // The binder cast works only for the service's local binder in the same process.
            mCaller = ((CallService.CallBinder) service).getService();
            // Pushes the service's current state to the shown page as soon as the binding exists.
            syncState();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            android.util.Log.d(TAG, "onServiceDisconnected");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        android.util.Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.progress_bar);
        mContext = this.getApplicationContext();

        // 画面を常時点灯
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupSnackbar();

        mToolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(mToolbar);
        // resolve preferenceTheme
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.preferenceTheme, typedValue, true);
        int resourceId = typedValue.resourceId;
        mPager = findViewById(R.id.main_content);
        // The adapter receives the pager so it can report the current page and fragment.
        mAdapter = new MainContentAdapter(getSupportFragmentManager(), mPager);
        mPager.setAdapter(mAdapter);

        mNavigation = findViewById(R.id.main_navi);
        mNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {
                // Captured before the switch so that tapping the item already shown can be
                // detected below.
                final MainContentAdapter.Content current = mAdapter.getCurrent();
                MainContentAdapter.Content page = MainContentAdapter.Content.CALL_SERVER;
                switch (item.getItemId()) {
                    case R.id.item_call_server:
                        page = MainContentAdapter.Content.CALL_SERVER;
                        break;
                    case R.id.item_misc:
                        page = MainContentAdapter.Content.MISC;
                        break;
                    default:
                        return false;
                }
                // Returning false when setCurrentItem throws tells the navigation view not to mark
                // the item as selected.
                try {
                    mPager.setCurrentItem(page.getId());
                } catch (IllegalStateException e) {
                    return false;
                }
               // Re-tapping the shown item scrolls a ScrollableContent page to the top. Switching
               // pages hides the back arrow, and switching to the call page resyncs so the new
               // page gets the current service state.
               if (current == page) {
                    Fragment fragment = mAdapter.getCurrentFragment();
                    if (fragment != null && fragment instanceof ScrollableContent) {
                        ((ScrollableContent) fragment).scrollTop();
                    }
                } else {
                    showToolbarBack(false);
                    if (page == MainContentAdapter.Content.CALL_SERVER) {
                        syncState();
                    }
                }
                return true;
            }
        });

        // レシーバ登録
        mServerStateRecevier = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each case reads the string extras it needs by key; call reasons arrive as enum
                // names and are parsed with valueOf.
                CallService.Event event = CallService.Event.valueOf(intent);
                switch (event) {
                    case READY:
                        // READY hides the offline snackbar and DOWN shows it, so server
                        // reachability also drives the same banner as the network poll.
                        if (mSnackBar.isShown()) mSnackBar.dismiss();
                        onReady(event.get(CallService.Key.HOST_NAME), event.get(CallService.Key.LOGIN_ID));
                        break;
                    case PREPARE:
                        onPrepare(event.get(CallService.Key.HOST_NAME), event.get(CallService.Key.LOGIN_ID));
                        break;
                    case CALL:
                        onCall(event.get(CallService.Key.TEL), CallService.CallReason.valueOf(event.get(CallService.Key.CALL_REASON)));
                        break;
                    case HOLD_ON:
                        onHold(true);
                        break;
                    case HOLD_OFF:
                        onHold(false);
                        break;
                    case HANGUP:
                        onHangup(event.get(CallService.Key.TEL), CallService.CallReason.valueOf(event.get(CallService.Key.CALL_REASON)));
                        break;
                    case RINGING:
                        onRinging(event.get(CallService.Key.TEL));
                        break;
                    case ERROR:
                        onError(event.get(CallService.Key.ERRNO));
                        break;
                    case DISCONNECT:
                        logout();
                        break;
                    case DOWN:
                        if (!mSnackBar.isShown()) mSnackBar.show();
                        onDown(event.get(CallService.Key.HOST_NAME), event.get(CallService.Key.LOGIN_ID));
                        break;
                }
            }
        };
        // Ten events are registered, one for each case in the switch above; the receiver is
        // unregistered in onDestroy.
        EventTraits.register(this, mServerStateRecevier,
                CallService.Event.DISCONNECT,
                CallService.Event.READY,
                CallService.Event.PREPARE,
                CallService.Event.CALL,
                CallService.Event.HANGUP,
                CallService.Event.RINGING,
                CallService.Event.HOLD_ON,
                CallService.Event.HOLD_OFF,
                CallService.Event.ERROR,
                CallService.Event.DOWN);
        // 端末センサー
        mProximityLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MainActivity");
        // Not reference counted, so repeated acquire calls from ringing followed by call are
        // undone by the single release on hang-up.
        mProximityLock.setReferenceCounted(false);

        // サービスが起動していなければログアウト
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services for CallService by class name; if it is not found, logout
        // finishes this activity while onCreate is still running.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(CallService.class.getName())) {
                isRunning = true;
                android.util.Log.d(TAG, "callserver found");
                break;
            }
        }
        if (!isRunning) {
            logout();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only on a fresh start; selecting the item fires the navigation listener, which moves the
        // pager to the call page. A restored instance keeps its saved page.
        if (savedInstanceState == null) {
            mNavigation.setSelectedItemId(R.id.item_call_server);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar up arrow through onBackPressed so the current fragment can consume it
        // first.
        onBackPressed();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        android.util.Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        android.util.Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Releases the proximity lock if still held so the screen is not left switched off after
        // the activity is gone.
        if(mProximityLock.isHeld()) {
            mProximityLock.release();
        }

        unregisterReceiver(mServerStateRecevier);
    }

    @Override
    protected void onStart() {
        android.util.Log.d(TAG, "onStart");
        super.onStart();
        // Created on the main thread, so posted tasks run on the UI thread.
        mHandler = new Handler();
        Intent intent = new Intent(this, CallService.class);
        bindService(intent, mServiceConn, 0);
    }

    @Override
    protected void onStop() {
        android.util.Log.d(TAG, "onStop");
        super.onStop();
        try {
            // Any exception from unbinding is ignored so the Handler cleanup below still runs.
            unbindService(mServiceConn);
        } catch (Exception e) {
            android.util.Log.d(TAG, "ignore");
        }
        // Drops queued listener and toolbar posts so none run after stop; the null then makes
        // later callbacks return early.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    protected void onResume() {
        android.util.Log.d(TAG, "onResume");
        super.onResume();
        // Starts the 3-second network poll that onPause cancels.
        checkInternetConnection();
        syncState();
        // Without storage write permission, the version check is skipped, because the update is
        // downloaded to external storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Log.avail = true;
        // 24時間以内にアップデートチェックを行っているか
        SharedPreferences preferences = getSharedPreferences("call_server", Context.MODE_PRIVATE);
        long lastCheckTime = preferences.getLong("lastCheckTime", 0);
        long nowTime = System.currentTimeMillis();
        // 1000*60*60*24 is 86,400,000 ms, which fits in an int. A lastCheckTime of 0 (never
        // checked) gives a huge difference, so the check runs. A check made 23 hours ago gives
        // 82,800,000, which is within the limit, so it returns.
        if ((nowTime - lastCheckTime) <= (1000 * 60 * 60 * 24)) {

            return;
        }
        // The time is saved before the request is sent, so a failed or non-200 request still waits
        // another 24 hours.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastCheckTime", nowTime);
        editor.commit();
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
        Log.avail =true;
        // The app id comes from a string resource, not from PackageManager, and it is matched
        // case-insensitively against each entry's "package" field.
        mPackageName = MainActivity.getAppId(mContext);
        mVersionCode = MainActivity.getAppVersionCode(mContext);
        mVersionName = MainActivity.getAppVersionName(mContext);
        log.i("PackageName:" + mPackageName);
        log.i("VersionCode:" + mVersionCode);
        log.i("VersionName:" + mVersionName);
        // アップデートチェックしてポップアップ開く
        AsyncHttpGetTaskApp task = new AsyncHttpGetTaskApp(DefinedTable.APP_VERSION_CHECK_URL, new AsyncHttpGetTaskApp.AsyncCallback() {
            @Override
            public void postExecute(String result, int statusCode) {
                log.d("[GetAppCheck] code=" + statusCode);

                // A non-200 status leaves the previous update fields untouched and offers nothing.
                if (statusCode != HttpURLConnection.HTTP_OK) return;

                // Reset before parsing so a result from an earlier check cannot trigger a dialog.
                availVerUp = false;
                verUpUrl = null;
                nextVersionCode = 0;

                try {
                    JSONObject jsonBody = new JSONObject(result);
                    JSONArray jsonApps = jsonBody.getJSONArray("apps");
                    // The first entry for this app with a higher version code wins; lower or equal
                    // entries are skipped and the scan continues. For example, with 12 installed
                    // and entries 11 then 14, 14 is chosen. A missing key in a matching entry
                    // throws and ends the scan.
                    for (int i = 0; i < jsonApps.length(); i++) {
                        JSONObject appInfo = jsonApps.getJSONObject(i);
                        if (mPackageName.equalsIgnoreCase(appInfo.getString("package"))) {
                            log.i("package[" + i + "]:" + appInfo.getString("package"));
                            log.i("version_code[" + i + "]:" + appInfo.getInt("version_code"));
                            log.i("version_name[" + i + "]:" + appInfo.getString("version_name"));
                            log.i("description[" + i + "]:" + appInfo.getString("description"));
                            log.i("url[" + i + "]:" + appInfo.getString("url"));
                            if (mVersionCode < appInfo.getInt("version_code")) {
                                log.i("new version released.");
                                verUpUrl = appInfo.getString("url");
                                nextVersionCode = appInfo.getInt("version_code");
                                nextVersionName = appInfo.getString("version_name");
                                availVerUp = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    log.e(e.toString());
                }

                if (!availVerUp) {
                    return;
                }
                // The version_up_msg string receives the new version name through its format
                // placeholder.
                String alertMsg = String.format(getString(R.string.version_up_msg), nextVersionName);

                final ConfirmMessageDialog dialogupdate = new ConfirmMessageDialog(MainActivity.this, alertMsg, new ConfirmMessageDialog.MyCallback() {
                    @Override
                    public void done() {

                        // The file name joins the app id and the new version code, e.g. app id
                        // plus "_14.apk", in a subfolder of external storage.
                        final String fileName = Environment.getExternalStorageDirectory().getPath() + File.separator + "TelForce" + "/" + mPackageName + "_" + nextVersionCode + ".apk";
                        AsyncHttpGetTaskDownload downloader = new AsyncHttpGetTaskDownload(verUpUrl, fileName, new AsyncHttpGetTaskDownload.AsyncCallback() {
                            @Override
                            public void postExecute(String result, int statusCode) {
                                log.d("[AppDownload] code=" + statusCode);
                                // The progress bar is hidden for every status, including failures.
                                dismissProgressDialog();
                                if (statusCode != HttpURLConnection.HTTP_OK) return;
                                // Opens the installer only when the downloaded APK is signed by
                                // the same set of certificates as the running app.
                                if (!hasSameSignature(fileName)) {
                                    log.e("[AppDownload] signature mismatch");
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromFile(new File(fileName));
                                // From Android N, a file URI cannot be handed to another app, so a
                                // FileProvider content URI with a read grant is used instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(MainActivity.this, "biz.telforce.mobileapp.telforce.fileprovider", new File(fileName));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                mContext.startActivity(intent);
                                // Closes this activity once the installer has been launched.
                                finish();
                            }
                            @Override
                            public void postCancel() {
                                log.i("[AppDownload] canceled");
                                dismissProgressDialog();
                            }
                        });
                        downloader.execute();
                        // Shown after the download starts; both download callbacks hide it again.
                        showProgressDialog();
                    }
                    @Override
                    public void cancel() {

                    }
                });
                dialogupdate.show();
            }

            @Override
            public void postCancel() {

            }
        });
        task.execute();
    }

    @Override
    protected void onPause() {
        android.util.Log.d(TAG, "onPause");
        super.onPause();
        // Stops the network poll; onResume creates a new timer.
        mTimer.cancel();
    }

    @Override
    public void onPrepare(final String hostName, final String loginId) {
        // Each listener method follows this pattern: drop the event while stopped, otherwise post
        // it so it reaches the page current at run time, or a no-op listener.
        if (mHandler == null) return;
        android.util.Log.d(TAG, "onPrepare: " + hostName + ", " + loginId);

        mHandler.post(() -> getStateListener().onPrepare(hostName, loginId));
    }

    @Override
    public void onReady(final String hostName, final String loginId) {
        if (mHandler == null) return;
        android.util.Log.d(TAG, "onReady: " + hostName + ", " + loginId);

        mHandler.post(() -> getStateListener().onReady(hostName, loginId));
    }

    @Override
    public void onError(final String errno) {
        if (mHandler == null) return;
        android.util.Log.d(TAG, "onError: " + errno);
        mHandler.post(() -> getStateListener().onError(errno));
    }

    @Override
    public void onRinging(final String tel) {
        if (mHandler == null) return;
        android.util.Log.d(TAG, "onRinging: " + tel);

        mHandler.post(() -> {
            getStateListener().onRinging(tel);
            // Turns the screen off when the proximity sensor is covered during ringing; acquiring
            // it twice is harmless because it is not reference counted.
            mProximityLock.acquire();
        });
    }

    @Override
    public void onCall(final String tel, final CallService.CallReason reason) {
        if (mHandler == null) return;
        android.util.Log.d(TAG, "onCall: " + tel + "," + reason.name());

        mHandler.post(() -> {
            getStateListener().onCall(tel, reason);
            mProximityLock.acquire();
        });
    }

    @Override
    public void onHangup(final String tel, final CallService.CallReason reason) {
        if (mHandler == null) return;
        android.util.Log.d(TAG, "onHangup: " + tel+ "," + reason.name());

        mHandler.post(() -> {
            getStateListener().onHangup(tel, reason);
            // Released only if held, since hang-up can arrive without a preceding ring or call on
            // this screen.
            if (mProximityLock.isHeld()) {
                mProximityLock.release();
            }
        });
    }

    @Override
    public void onHold(boolean isHold) {
        if (mHandler == null) return;
        android.util.Log.d(TAG, "onHold: " + String.valueOf(isHold));

        mHandler.post(() -> getStateListener().onHold(isHold));
    }

    @Override
    public void onDown(final String hostName, final String loginId) {
        if (mHandler == null) return;
        android.util.Log.d(TAG, "onDown: " + hostName + ", " + loginId);

        mHandler.post(() -> getStateListener().onDown(hostName, loginId));
    }

    @Override
    public void logout() {
        android.util.Log.d(TAG, "log out");
        // Stops the service and writes the login flag with commit, which is synchronous, so
        // LoginActivity reads false when it starts. CLEAR_TOP and SINGLE_TOP reuse an existing
        // LoginActivity on the stack.
        stopService(new Intent(getApplicationContext(), CallService.class));
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean(DefinedTable.System.KEY_IS_LOGIN, false)
                .commit();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        android.util.Log.d(TAG, "onBackPressed");
        Fragment fragment = mAdapter.getCurrentFragment();
        // A ContentContainer fragment that returns true consumes the back press; otherwise the
        // default back behaviour runs.
        if (fragment == null || !(fragment instanceof ContentContainer) || !((ContentContainer) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    // サーバの状態を同期する
    private void syncState() {
        // Replays the service state as listener calls. With no binding or a service that is not
        // ready, the result is onPrepare with nulls. When ready, onReady is sent, and during a
        // call or ringing the call page is selected and the ring or call, plus hold if on, is
        // replayed. Ringing takes priority when both flags are set.
        if (mHandler == null) return;

        if (mCaller == null) {
            onPrepare(null, null);
        } else {
            android.util.Log.d(TAG, "syncstate: ");
            if (mCaller.isReady()) {
                onReady(mCaller.getHostName(), mCaller.getLoginId());
                if (mCaller.isCall() || mCaller.isRinging()) {
                    // These posts run in the order queued, so the page switch runs before the
                    // ringing or call update; getStateListener is looked up when each task runs,
                    // so the update reaches the newly current page.
                    mHandler.post(() -> {
                        if (mAdapter.getCurrent() != MainContentAdapter.Content.CALL_SERVER) {
                            mNavigation.setSelectedItemId(R.id.item_call_server);
                        }
                    });
                    if (mCaller.isRinging()) {
                        onRinging(mCaller.getLastCallNo());
                    } else if (mCaller.isCall()) {
                        onCall(mCaller.getLastCallNo(), mCaller.getLastCallReason());
                        if (mCaller.isHold()) {
                            onHold(true);
                        }
                    }
                }
            } else {
                onPrepare(null, null);
            }
        }
    }

    @Override
    public void setToolbarTitle(String title, String subtitle) {
        if (mHandler == null) return;

        mHandler.post(() -> {
            mToolbar.setTitle(title);
            mToolbar.setSubtitle(subtitle);
            setToolbarLogo(null);
        });
    }

    @Override
    public void setToolbarDefault() {
        if (mHandler == null) return;

        mHandler.post(() -> {
            mToolbar.setTitle(getString(R.string.app_name));
            mToolbar.setSubtitle(null);
            setToolbarLogo(null);
        });
    }

    @Override
    public void showToolbar(boolean show) {
        if (mHandler == null) return;
        android.util.Log.d(TAG, "showToolbar: " + show);

        // Compares the state at call time and skips posting when the bar is already shown or
        // hidden as requested.
        if (getSupportActionBar().isShowing() == show) return;

        mHandler.post(() -> {
            AppBarLayout.LayoutParams layout = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
            if (show) {
                // The two scroll flags are separate bits, so adding them equals OR-ing them; with
                // flags 0, the toolbar no longer scrolls away.
                layout.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS + AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                getSupportActionBar().show();
            } else {
                layout.setScrollFlags(0);
                getSupportActionBar().hide();
            }
        });
    }

    @Override
    public void setToolbarMe() {
        if (mHandler == null) return;
    }

    @Override
    public void showToolbarBack(boolean show) {
        // Runs directly rather than through mHandler, so it also works while stopped.
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    private void setToolbarLogo(String url) {
        // A null url sets a transparent drawable, which blanks the toolbar logo.
        if (url == null) {
            mToolbar.setLogo(android.R.color.transparent);
        }
    }

    /**
     * Returns the current fragment when it implements the listener; otherwise it returns a
     * listener whose methods do nothing, so events during other pages are discarded without null
     * checks.
     */
    private CallService.StateListener getStateListener() {
        Fragment fragment = mAdapter.getCurrentFragment();
        if (fragment != null && fragment instanceof CallService.StateListener) {
            return (CallService.StateListener)fragment;
        } else {
            return new CallService.StateListener() {
                @Override
                public void onReady(String hostName, String loginId) {}
                @Override
                public void onRinging(String tel) {}
                @Override
                public void onCall(String tel, CallService.CallReason reason) {}
                @Override
                public void onHangup(String tel, CallService.CallReason reason) {}
                @Override
                public void onHold(boolean isHold) {}
                @Override
                public void onError(String errNo) {}
                @Override
                public void onPrepare(String hostName, String loginId) {}
                @Override
                public void onDown(String hostName, String loginId) {}
            };
        }
    }

    /**
     * 現在のアプリのバージョンコードを返却します。
     * @param context アプリケーションのコンテキスト
     * @return int バージョンコード
     */
    public static int getAppVersionCode(Context context) {
        // Returns 0 when the package cannot be found.
        log.d("getAppVersionCode");
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            log.e(e.toString());
        }
        return versionCode;
    }

    /**
     * 現在のアプリのバージョン名を返却します。
     * @param context アプリケーションのコンテキスト
     * @return String バージョン名
     */
    public static String getAppVersionName(Context context) {
        log.d("getAppVersionName");
        PackageManager packageManager = context.getPackageManager();
        // Returns null when the package cannot be found.
        String versionName = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log.e(e.toString());
        }
        return versionName;
    }

    /**
     * 現在のパッケージ名を返却します。
     * @param context アプリケーションのコンテキスト
     * @return String パッケージ名
     */
    public static String getAppPackageName(Context context) {
        log.d("getAppPackageName");
        // Read from a string resource, so it can differ from the package name that PackageManager
        // reports.
        return context.getString(R.string.app_pkg_name);
    }

    /**
     * 現在のapp_idを返却します。
     * @param context アプリケーションのコンテキスト
     * @return String app_id
     */
    public static String getAppId(Context context) {
        log.d("getAppId");
        return context.getString(R.string.app_id);
    }
    public void showProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Compares the signer sets of the archive and the installed app as sets, so order is ignored;
     * e.g. {A} vs {A} is true, {A,B} vs {A} is false. An unparsable archive, an empty signature
     * list on either side, or an unknown package gives false.
     */
    private boolean hasSameSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            log.e(e.toString());
            return false;
        }
    }

    public void dismissProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }
    /**
     * スナックバーの初期化
     */
    private void setupSnackbar() {
        // The snackbar stays until it is dismissed; it is moved to the top through its
        // CoordinatorLayout params, so the view with id coordinator must be a CoordinatorLayout.
        mSnackBar = Snackbar.make(findViewById(R.id.coordinator), getString(R.string.offline), Snackbar.LENGTH_INDEFINITE);
        View snackbarView = mSnackBar.getView();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params);
        // When the network is already back, the action is relabelled with a null listener, so a
        // second tap does nothing; when offline, the tap opens Wi-Fi settings instead.
        mSnackBar.setAction(getString(R.string.reconnect), (View view)-> {
                if (isNetworkAvailable()) {
                    mSnackBar.setAction(getString(R.string.reconnecting), null);
                } else {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
        });
    }

    /**
     * ネットの接続状態を確認する
     */
    private void checkInternetConnection() {
        // Polls every 3000 ms, starting immediately, on the Timer's own thread: it shows the
        // snackbar when offline and not already shown, and dismisses it when online.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isNetworkAvailable()) {
                    if (mSnackBar.isShown()) {
                        return;
                    }
                    mSnackBar.show();
                } else {
                    mSnackBar.dismiss();
                }
            }
        }, 0, 3000);
    }

    /**
     * ネットの接続状態を確認する
     */
    private boolean isNetworkAvailable() {
        // Counts the device as online if either mobile or Wi-Fi is connected or connecting; a
        // missing info object counts as not connected for that network type.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 端末によってはモバイル回線などの情報が無い
        boolean isMobile3gNetwork = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        boolean isWifiNetwork = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        return isMobile3gNetwork || isWifiNetwork;
    }

}
