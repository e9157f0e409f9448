package com.evdarel.lead.app.callserver.layout;

import androidx.fragment.app.Fragment;

/**
 * The settings page of MiscContentAdapter.
 */
public class SettingFragment extends Fragment {

    public SettingFragment() {
    }
}
