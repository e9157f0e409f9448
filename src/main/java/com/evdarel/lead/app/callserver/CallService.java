/*
 * Holds a WebSocket session with the call server and connects it to the phone. onStartCommand
 * loads login id, password and host from the default preferences and calls connect. The client
 * connect builds sends the login command on open and passes each frame to onCommand, which handles
 * ready, call, hold, unhold, error and logout. A close schedules connect again after a delay
 * unless the service was stopped, and a PhoneStateListener turns ringing, off-hook and idle into
 * call events. Socket and phone callbacks arrive on different threads, so the call fields change
 * under the service lock, and each event is filled and emitted under the Event class lock.
 */
package com.evdarel.lead.app.callserver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import com.evdarel.lead.app.callserver.constant.DefinedTable;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the connection to the user's call server, carries out its commands, follows the phone's
 * call state, and sends every change as an Event broadcast.
 */
public class CallService extends Service {

    private static final long RECONNECT_DELAY_MS = 3000;
    private static Log log = Log.getInstance();

    public interface StateListener {
        void onReady(String hostName, String loginId);

        void onPrepare(String hostName, String loginId);

        void onDown(String hostName, String loginId);

        void onRinging(String tel);

        void onCall(String tel, CallReason reason);

        void onHangup(String tel, CallReason reason);

        void onHold(boolean isHold);

        void onError(String errNo);
    }

    public enum Key {
        HOST_NAME, LOGIN_ID, TEL, CALL_REASON, ERRNO
    }

    public enum CallReason {
        INCOMING, OUTGOING
    }

    /**
     * Each constant is one shared instance whose value map is overwritten by every emit, so a
     * later emit of the same event replaces the values an earlier one carried.
     */
    public enum Event implements EventTraits<Key> {
        READY(Key.HOST_NAME, Key.LOGIN_ID),
        PREPARE(Key.HOST_NAME, Key.LOGIN_ID),
        DOWN(Key.HOST_NAME, Key.LOGIN_ID),
        RINGING(Key.TEL),
        CALL(Key.TEL, Key.CALL_REASON),
        HANGUP(Key.TEL, Key.CALL_REASON),
        HOLD_ON,
        HOLD_OFF,
        ERROR(Key.ERRNO),
        DISCONNECT;

        private final Set<Key> keys;
        private final Map<Key, String> values = Collections.synchronizedMap(new EnumMap<>(Key.class));

        Event(Key... keys) {
            this.keys = Collections.unmodifiableSet(keys.length == 0 ? EnumSet.noneOf(Key.class) : EnumSet.copyOf(Arrays.asList(keys)));
        }

        /** The event named by the intent's action, with the intent's values. */
        public static Event valueOf(Intent intent) {
            return EventTraits.update(intent, valueOf(intent.getAction()));
        }

        @Override
        public Set<Key> keySet() {
            return keys;
        }

        @Override
        public Event set(Key key, String value) {
            values.put(key, value);
            return this;
        }

        @Override
        public String get(Key key) {
            return values.get(key);
        }
    }

    public class CallBinder extends Binder {
        public CallService getService() {
            return CallService.this;
        }
    }

    private final IBinder mBinder = new CallBinder();
    private Handler mHandler;
    private WebSocketClient mClient;
    private String mHostName;
    private String mLoginId;
    private String mPassword;
    /**
     * Written on the socket thread and read from others, hence volatile; true from the server's
     * ready command until the current client closes or a logout arrives.
     */
    private volatile boolean mReady;
    /**
     * Set by onDestroy and by the logout command, and cleared only by onStartCommand; while it is
     * true, connect returns at once, and onClose emits no DOWN and posts no reconnect.
     */
    private volatile boolean mStopped;
    private boolean mRinging;
    private boolean mCall;
    private boolean mHold;
    private boolean mDialing;
    private String mLastCallNo;
    private CallReason mLastCallReason;
    private final Runnable mReconnect = this::connect;

    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            onPhoneState(state, phoneNumber);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Settings are read again on every start, so a later login that stored fresh values and
        // called startService reconnects with them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mLoginId = prefs.getString(DefinedTable.WebAuth.KEY_USERID, "");
        mPassword = prefs.getString(DefinedTable.WebAuth.KEY_PASSWORD, "");
        mHostName = prefs.getString(DefinedTable.WebAuth.KEY_CALL_SERVER_HOST, "");
        mStopped = false;
        // Any pending reconnect is cancelled and the previous client closed before a new one is
        // opened, so only the newly created client is kept in mClient.
        mHandler.removeCallbacks(mReconnect);
        if (mClient != null) {
            mClient.close();
        }
        connect();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Set before the client is closed so that its onClose sees the service as stopped and
        // neither emits DOWN nor posts a reconnect.
        mStopped = true;
        mHandler.removeCallbacks(mReconnect);
        if (mClient != null) {
            mClient.close();
        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    public boolean isReady() {
        return mReady;
    }

    public String getHostName() {
        return mHostName;
    }

    public String getLoginId() {
        return mLoginId;
    }

    public boolean isRinging() {
        return mRinging;
    }

    public boolean isCall() {
        return mCall;
    }

    public boolean isHold() {
        return mHold;
    }

    public String getLastCallNo() {
        return mLastCallNo;
    }

    public CallReason getLastCallReason() {
        return mLastCallReason;
    }

    /**
     * Values are positional: each one goes to the next key in keySet order, and an EnumSet
     * iterates in Key declaration order, not in the order given to the constructor. Callers
     * therefore pass values in Key order; for example, emit(CALL, tel, reason) sets TEL and then
     * CALL_REASON. Passing fewer values than keys throws ArrayIndexOutOfBoundsException.
     */
    private void emit(Event event, String... values) {
        synchronized (Event.class) {
            int i = 0;
            for (Key key : event.keySet()) {
                event.set(key, values[i++]);
            }
            EventTraits.emit(this, event);
        }
    }

    private void connect() {
        if (mStopped) return;
        emit(Event.PREPARE, mHostName, mLoginId);
        URI uri = URI.create("wss://" + mHostName + ":" + BuildConfig.WS_PORT + "/");
        mClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                try {
                    send(new JSONObject().put("command", "login")
                            .put("login_id", mLoginId).put("password", mPassword).toString());
                } catch (JSONException e) {
                    log.e(e.toString());
                }
            }

            @Override
            public void onMessage(String message) {
                onCommand(this, message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                log.i("closed: " + code + " " + reason);
                // Closes of a client that has since been replaced are only logged, so they neither
                // clear mReady nor start a second reconnect loop.
                if (mClient != this) return;
                mReady = false;
                if (mStopped) return;
                emit(Event.DOWN, mHostName, mLoginId);
                mHandler.postDelayed(mReconnect, RECONNECT_DELAY_MS);
            }

            @Override
            public void onError(Exception ex) {
                log.e(ex.toString());
            }
        };
        mClient.connect();
    }

    /**
     * Dispatches one JSON text frame by its command field. A frame that is not JSON or has no
     * command is logged and dropped, and so is an unknown command. The client is passed in so that
     * logout closes the one that received it.
     */
    private void onCommand(WebSocketClient client, String message) {
        log.d("command: " + message);
        try {
            JSONObject json = new JSONObject(message);
            switch (json.getString("command")) {
                case "ready":
                    mReady = true;
                    emit(Event.READY, mHostName, mLoginId);
                    break;
                case "call":
                    dial(json.getString("tel"));
                    break;
                case "hold":
                    setHold(true);
                    break;
                case "unhold":
                    setHold(false);
                    break;
                case "error":
                    emit(Event.ERROR, json.optString("errno"));
                    break;
                case "logout":
                    // Stopping before the close makes the resulting onClose skip DOWN and the
                    // reconnect, so logout ends the session until the next onStartCommand.
                    mStopped = true;
                    mReady = false;
                    emit(Event.DISCONNECT);
                    client.close();
                    break;
                default:
                    log.e("unknown command: " + message);
            }
        } catch (JSONException e) {
            log.e(e.toString());
        }
    }

    /**
     * Records the number and OUTGOING and sets mDialing before the dialler starts, so the off-hook
     * that follows reports this number even when the listener passes an empty one.
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
     */
    private synchronized void dial(String tel) {
        mLastCallNo = tel;
        mLastCallReason = CallReason.OUTGOING;
        mDialing = true;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Hold is carried out by muting the microphone; mHold is what onPhoneState checks to unmute at
     * hang-up.
     */
    private synchronized void setHold(boolean hold) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(hold);
        mHold = hold;
        emit(hold ? Event.HOLD_ON : Event.HOLD_OFF);
    }

    private synchronized void onPhoneState(int state, String phoneNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                mRinging = true;
                mDialing = false;
                mLastCallNo = phoneNumber;
                mLastCallReason = CallReason.INCOMING;
                emit(Event.RINGING, mLastCallNo);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off hook with neither a ring nor a pending dial is a call placed on the phone
                // itself, so the listener's number is taken as outgoing; otherwise the number from
                // RINGING or dial is kept. Example: RINGING with number n, then OFFHOOK with an
                // empty number, emits CALL with n and INCOMING.
                if (!mRinging && !mDialing) {
                    mLastCallNo = phoneNumber;
                    mLastCallReason = CallReason.OUTGOING;
                }
                mRinging = false;
                mDialing = false;
                mCall = true;
                emit(Event.CALL, mLastCallNo, mLastCallReason.name());
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // An idle state with no call or ring in progress emits nothing, so only the end of
                // a call or of a ring produces HANGUP.
                if (!mCall && !mRinging) return;
                mCall = false;
                mRinging = false;
                // Without this, a call that ends while on hold would leave the microphone muted
                // for the next call.
                if (mHold) {
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
                    mHold = false;
                }
                emit(Event.HANGUP, mLastCallNo, mLastCallReason.name());
                break;
        }
    }
}
