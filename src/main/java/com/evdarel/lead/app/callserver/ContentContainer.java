/*
 * Contract for a screen that hosts the enum-driven pages: callers switch to a page, optionally
 * with a search keyword and parameters, and forward the back key.
 */
package com.evdarel.lead.app.callserver;

import androidx.fragment.app.Fragment;

import com.evdarel.lead.app.callserver.model.SearchParam;

public interface ContentContainer<T extends Enum & ContentAdapter.Content> {
    /**
     * 表示するページの切替を行います。
     */
    public Fragment changePage(T content);

    public Fragment changePage(T content, String keyword, SearchParam searchParam);

    /**
     * Back key が押された
     *
     * @return consumed: true
     */
    public boolean onBackPressed();

}
