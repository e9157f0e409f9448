/*
 * Maps pager positions to the two screens of the main pager, each paired with a fragment class
 * that is created by reflection. The ContentAdapter superclass asks valueOf and values for
 * entries, and each Content builds its fragment through newInstance.
 */
package com.evdarel.lead.app.callserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evdarel.lead.app.callserver.layout.CallServerFragment;
import com.evdarel.lead.app.callserver.layout.MiscFragment;

public class MainContentAdapter extends ContentAdapter<MainContentAdapter.Content> {

    /**
     * Each entry's id is the pager position it answers to, so ids must stay unique for valueOf to
     * pick a single entry.
     */
    public enum Content implements ContentAdapter.Content {
        CALL_SERVER(0, CallServerFragment.class),
        MISC(1, MiscFragment.class)
        ;

        private final int id;
        private final Class clazz;

        private Content(int id, Class<?> clazz) {
            this.id = id;
            this.clazz = clazz;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public Fragment newInstance() {
            try {
                return (Fragment) clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    protected Content valueOf(int pos) {
        for (Content content : Content.values()) {
            if (content.getId() == pos) {
                return content;
            }
        }
        return Content.CALL_SERVER;
    }

    @Override
    protected Content[] values() {
        return Content.values();
    }

    public MainContentAdapter(FragmentManager fm, ViewPager viewPager) {
        super(fm, viewPager);
    }

    public interface Container {
        void setToolbarDefault();

        void showToolbar(boolean status);

        void setToolbarTitle(String left, String center);

        void logout();

        void showToolbarBack(boolean status);

        void setToolbarMe();
    }
}
