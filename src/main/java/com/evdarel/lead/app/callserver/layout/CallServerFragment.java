/*
 * A screen that reflects call-server connection and call state. As a CallService.StateListener,
 * each callback updates three things: the connection background and signal image, a state line of
 * text and icon, and a progress overlay that hides the main content while the connection is
 * pending or down. The host activity must implement MainContentAdapter.Container. The callbacks
 * use views found in onCreateView, so they must arrive only after the view exists.
 */
package com.evdarel.lead.app.callserver.layout;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdarel.lead.app.callserver.CallService;
import com.evdarel.lead.app.callserver.MainContentAdapter;
import com.evdarel.lead.app.callserver.R;
import com.evdarel.lead.app.callserver.Utils;

public class CallServerFragment extends Fragment implements CallService.StateListener {

    public static final String TAG = "CallServerFragment";

    private Context mContext;
    private MainContentAdapter.Container mMain;

    private ImageView mConnectionStateImageView;
    private ImageView mStateImageView;
    private TextView mStateTextView;

    private LinearLayout mLayout;
    private View mProgressView;
    private View mMainView;

    /**
     * Set only by onCall, so onHold(false) can show the number again. It is null before the first
     * call, and callNoText then shows the no-caller text.
     */
    private String mTelNo;

    public static CallServerFragment newInstance() {
        return new CallServerFragment();
    }

    // Lifecycle events
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // mMain is set in onAttach. This guard skips the toolbar change if the menu is built
        // before attachment. This screen always hides the toolbar.
        if (mMain == null) return;

        mMain.showToolbar(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Attaching to a host that does not implement Container fails at once, rather than later
        // when mMain is used.
        if (!(context instanceof MainContentAdapter.Container)) {
            throw new IllegalArgumentException();
        }
        mMain = (MainContentAdapter.Container) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_server, container, false);

        mLayout = rootView.findViewById(R.id.layout);
        mConnectionStateImageView = rootView.findViewById(R.id.signalCircleImg);
        mStateImageView = rootView.findViewById(R.id.state_image);
        mStateTextView = rootView.findViewById(R.id.state_text);
        mProgressView = rootView.findViewById(R.id.login_progress);
        mMainView = rootView.findViewById(R.id.main_content);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Call events
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onPrepare(String hostName, String loginId) {
        Log.d(TAG, "onPrepare: " + hostName + ", " + loginId);
        // The progress view replaces the main content until onReady or onDown changes it.
        Utils.showProgress(true, mProgressView, mMainView);
    }

    @Override
    public void onReady(String hostName, String loginId) {
        Log.d(TAG, "onReady: " + hostName + ", " + loginId);
        // Ready means connected: this shows the success background, removes the progress overlay
        // and resets the state line to idle.
        syncConnectionState(R.color.mainBackgroundColor, R.drawable.record_successful_connection_bg);
        Utils.showProgress(false, mProgressView, mMainView);
        syncState(getString(R.string.state_idle), R.drawable.ic_call_end_white_48px);
    }

    @Override
    public void onError(String message) {
        // Errors are only logged; the displayed state is left as it was.
        Log.d(TAG, "onError: " + message);
    }

    @Override
    public void onRinging(String telNo) {
        Log.d(TAG, "onRinging: " + telNo);
        // The ringing number is shown but not stored, so onHold(false) after ringing without
        // onCall shows the earlier number or the no-caller text.
        syncState(getString(R.string.state_call_in) + " : " + callNoText(telNo), R.drawable.ic_phone_in_talk_white_48px);
    }

    @Override
    public void onCall(String telNo, CallService.CallReason reason) {
        Log.d(TAG, "onCall: " + telNo);
        mTelNo = telNo;
        // For example, an empty telNo displays the message_call text followed by " : " and the
        // no_caller text.
        syncState(getString(R.string.message_call) + " : " + callNoText(mTelNo), R.drawable.ic_phone_in_talk_white_48px);
    }

    @Override
    public void onHangup(String telNo, CallService.CallReason reason) {
        Log.d(TAG, "onHangup: ");
        syncState(getString(R.string.state_idle), R.drawable.ic_call_end_white_48px);
    }

    @Override
    public void onHold(boolean hold) {
        Log.d(TAG, "onHold: " + String.valueOf(hold));
        if (hold) {
            syncState(getString(R.string.message_onhold), R.drawable.ic_mic_off_white_48px);
        } else {
            // Resuming from hold shows only the number, without the message_call prefix that
            // onCall shows.
            syncState(callNoText(mTelNo), R.drawable.ic_phone_in_talk_white_48px);
        }
    }

    @Override
    public void onDown(String hostName, String loginId) {
        Log.d(TAG, "onDown: " + hostName + ", " + loginId);
        syncConnectionState(R.drawable.record_check_version_bg, R.drawable.record_connection_error_circle_bg);
        Utils.showProgress(true, mProgressView, mMainView);
        // Empty text and resource id 0 clear the state line while disconnected.
        syncState("", 0);
    }

    private void syncConnectionState(int backgroundResId, int imageResId) {
        mLayout.setBackgroundResource(backgroundResId);
        mConnectionStateImageView.setImageResource(imageResId);
    }

    private void syncState(String message, int resId) {
        mStateTextView.setText(message);
        mStateImageView.setImageResource(resId);
    }

    private String callNoText(String telNo) {
        // Null or empty numbers both become the no_caller string.
        return TextUtils.isEmpty(telNo) ? getString(R.string.no_caller): telNo;
    }


}
