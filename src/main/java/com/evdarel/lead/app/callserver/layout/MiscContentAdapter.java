/*
 * Lists the pages of the misc section for a ViewPager. Each Content value pairs an id with a
 * fragment class. MiscFragment uses that id directly as the pager position, so MAIN is page 0 and
 * RECORD_SETTING is page 1. valueOf maps an id back to its value, falling back to MAIN for unknown
 * ids. For example, id 5 yields MAIN.
 */
package com.evdarel.lead.app.callserver.layout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evdarel.lead.app.callserver.ContentAdapter;

public class MiscContentAdapter extends ContentAdapter<MiscContentAdapter.Content> {

    @Override
    protected MiscContentAdapter.Content valueOf(int id) {
        // Linear search is enough for this enum's two values.
        for (MiscContentAdapter.Content content: MiscContentAdapter.Content.values()) {
            if (content.getId() == id) {
                return content;
            }
        }

        return MiscContentAdapter.Content.MAIN;
    }

    @Override
    protected MiscContentAdapter.Content[] values() {
        return MiscContentAdapter.Content.values();
    }


    public MiscContentAdapter(FragmentManager fragmentManager, ViewPager viewPager) {
        super(fragmentManager, viewPager);
    }

    /**
     * 기타 컨텐츠 부분의 화면 뷰
     */
    public enum Content implements ContentAdapter.Content {
        MAIN(0, MiscMainFragment.class),
        RECORD_SETTING(1, SettingFragment.class);

        private final int id;
        private final Class clazz;

        Content(int id, Class<?> clazz) {
            this.id = id;
            this.clazz = clazz;
        }

        @Override
        public int getId() {
            return id;
        }

        /**
         * Creates the page through the class's public no-argument constructor. It returns null if
         * that throws, so the caller receives no fragment for that page.
         */
        @Override
        public Fragment newInstance() {
            try {
                return (Fragment) clazz.newInstance();
            } catch (Exception e) {}

            return null;
        }
    }
}
