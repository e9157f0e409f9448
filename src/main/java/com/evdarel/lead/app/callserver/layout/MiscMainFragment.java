package com.evdarel.lead.app.callserver.layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.evdarel.lead.app.callserver.MainContentAdapter;
import com.evdarel.lead.app.callserver.R;
import com.evdarel.lead.app.callserver.constant.DefinedTable;

/**
 * 기타 메인 Fragment
 */
public class MiscMainFragment extends Fragment {

    public static final String TAG = "MiscMainFragment";

    private Context mContext;
    private MainContentAdapter.Container mMain;


    public static MiscMainFragment newInstance() {
        return new MiscMainFragment();
    }

    // Lifecycle events
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement Container, because the logout button calls it.
        if (!(context instanceof MainContentAdapter.Container)) {
            throw new IllegalArgumentException();
        }
        mMain = (MainContentAdapter.Container) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_misc_main, container, false);

        // Logout button event
        Button logout = rootView.findViewById(R.id.button_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is handled entirely by the host; this fragment has no session state.
                mMain.logout();
            }
        });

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

    private void showPage(String path) {
        Uri uri = Uri.parse(getUrl() + path);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private String getUrl() {
        return "https://" +  PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(DefinedTable.WebAuth.KEY_HOST, "").trim();
    }

}
