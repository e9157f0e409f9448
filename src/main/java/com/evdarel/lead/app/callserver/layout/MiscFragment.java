/*
 * Hosts the misc section as a ViewPager of MiscContentAdapter pages and keeps a back-navigation
 * stack of pages already visited. changePage pushes the current page before switching.
 * onBackPressed pops it and returns to it, and the toolbar back arrow stays visible while the
 * stack is non-empty. The stack is saved under "HISTORY" in the instance state and read back in
 * onCreate, so back navigation survives recreation.
 */
package com.evdarel.lead.app.callserver.layout;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evdarel.lead.app.callserver.App;
import com.evdarel.lead.app.callserver.ContentContainer;
import com.evdarel.lead.app.callserver.MainContentAdapter;
import com.evdarel.lead.app.callserver.ParcelableStack;
import com.evdarel.lead.app.callserver.R;
import com.evdarel.lead.app.callserver.model.SearchParam;

/*
 * 기타 기능 메인 Fragment
 */
public class MiscFragment extends Fragment
        implements ContentContainer<MiscContentAdapter.Content> {

    public static final String TAG = "MiscFragment";

    private Context mContext;
    private MainContentAdapter.Container mMain;
    /**
     * The top of the stack is the page to return to; an empty stack means the section is at its
     * start.
     */
    private ParcelableStack<MiscContentAdapter.Content> mHistory;
    private ViewPager mPager;
    private MiscContentAdapter mAdapter;


    public static MiscFragment newInstance() {
        return new MiscFragment();
    }

    // Lifecycle events
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Read from the same "HISTORY" key that onSaveInstanceState writes.
            mHistory = (ParcelableStack<MiscContentAdapter.Content> ) savedInstanceState.getSerializable("HISTORY");
        } else {
            mHistory = new ParcelableStack<>();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        String wsHost = App.getInstance().getWsHost();
        if (wsHost != null) {
            // Removes the domain suffix to shorten the subtitle; a null host becomes an empty
            // string. For example, "node1.callcenter.example" becomes "node1", giving a subtitle
            // ending in "connect: node1".
            wsHost = wsHost.replace(".callcenter.example", "");
        } else {
            wsHost = "";
        }
        String toolbarTitle = getString(R.string.app_name);
        String toolbarSubTitle = String.format( "v%s   connect: %s", getString(R.string.versionName), wsHost);

        mMain.setToolbarTitle(toolbarTitle, toolbarSubTitle);
        mMain.setToolbarMe();
        mMain.showToolbar(true);
        // The menu can be rebuilt after recreation, so the back arrow is shown again whenever
        // restored history exists.
        if (!mHistory.isEmpty()) {
            mMain.showToolbarBack(true);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        if (!(context instanceof MainContentAdapter.Container)) {
            throw new IllegalArgumentException();
        }
        mMain = (MainContentAdapter.Container) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_misc, container, false);

        mPager = rootView.findViewById(R.id.misc_main);
        mAdapter = new MiscContentAdapter(getChildFragmentManager(), mPager);
        mPager.setAdapter(mAdapter);
        // Content ids double as pager positions, so the MAIN id selects the first page.
        mPager.setCurrentItem(MiscContentAdapter.Content.MAIN.getId());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putSerializable("HISTORY", mHistory);
    }

    @Override
    public Fragment changePage(MiscContentAdapter.Content content, String keyword, SearchParam searchParam) {
        // keyword and searchParam are ignored here.
        return changePage(content);
    }

    @Override
    public Fragment changePage(MiscContentAdapter.Content content) {
        // The current page is pushed even when content is that same page, so the stack can hold
        // repeated entries that each take one back press.
        mHistory.push(mAdapter.getCurrent());
        mMain.showToolbarBack(true);
        mPager.setCurrentItem(content.getId());
        // Returned after setCurrentItem, so the fragment belongs to the newly selected page.
        return mAdapter.getCurrentFragment();
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackpressed");
        if (mHistory.isEmpty()) {
            // Returning false lets the host handle back once there is no page history left.
            return false;
        }

        mPager.setCurrentItem(mHistory.pop().getId());
        // The arrow is hidden only after the last entry is popped.
        if (mHistory.isEmpty()) {
            mMain.showToolbarBack(false);
        }

        return true;
    }


}
