/*
 * Robolectric tests of MainActivity's misc tab. setUp stores a call-server host and a logged-in
 * flag in the default preferences, starts CallService through Host, then launches MainActivity and
 * selects the misc navigation item. The tests check three things: the toolbar text, paging inside
 * the misc fragment together with the Up indicator and the back key, and the effects of the logout
 * button.
 */
package com.evdarel.lead.app.callserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.evdarel.lead.app.callserver.constant.DefinedTable;
import com.evdarel.lead.app.callserver.layout.MiscContentAdapter;
import com.evdarel.lead.app.callserver.layout.MiscFragment;
import com.evdarel.lead.app.callserver.layout.SettingFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiscPageTest {

    private Application app;
    private MainActivity main;

    /** CallService is running, not connected. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the host and login flag are already stored when the
        // service and the activity are created on the next lines.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DefinedTable.WebAuth.KEY_CALL_SERVER_HOST, "ws1.callcenter.example")
                .putBoolean(DefinedTable.System.KEY_IS_LOGIN, true).commit();
        Host.runCallService(app);
        main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.main_navi)).setSelectedItemId(R.id.item_misc);
        // Index 1 of main_content is the misc page, and every test below assumes it is the current
        // page when it starts.
        Host.idleUntil("misc page", () -> ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem() == 1);
    }

    @Test
    public void toolbarShowsVersionAndCallServer() throws Exception {
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        // The subtitle is compared only after it has become non-null, so the assertion below does
        // not read a subtitle that has not been filled in yet.
        Host.idleUntil("subtitle", () -> toolbar.getSubtitle() != null);
        assertEquals(app.getString(R.string.app_name), toolbar.getTitle().toString());
        // The expected subtitle holds a version and the stored host cut down to its first label,
        // separated by three spaces.
        assertEquals("v1.2.3   connect: ws1", toolbar.getSubtitle().toString());
    }

    @Test
    public void changePageAndBack() throws Exception {
        // get() throws NoSuchElementException when no MiscFragment is attached, which fails the
        // test before any paging is tried.
        MiscFragment misc = (MiscFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MiscFragment).findFirst().get();
        ViewPager pager = main.findViewById(R.id.misc_main);
        ActionBar bar = main.getSupportActionBar();
        // changePage returns the fragment it shows. RECORD_SETTING is expected to give a
        // SettingFragment at index 1 of misc_main and to turn the Up arrow on.
        assertTrue(misc.changePage(MiscContentAdapter.Content.RECORD_SETTING) instanceof SettingFragment);
        assertEquals(1, pager.getCurrentItem());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Back is expected to step the inner pager from 1 to 0 and clear Up, not to close the
        // activity.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertFalse(main.isFinishing());
    }

    @Test
    public void logoutStopsServiceAndOpensLogin() throws Exception {
        // One click is expected to stop CallService, store the login flag as false, start
        // LoginActivity and finish MainActivity; each effect is asserted below.
        main.findViewById(R.id.button_logout).performClick();
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The default of true makes this fail if the key was removed instead of being set to
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(DefinedTable.System.KEY_IS_LOGIN, true));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
