package com.evdarel.lead.app.callserver.layout;

/**
 * Implemented by pages that can be moved back to their top.
 */
public interface ScrollableContent {

    void scrollTop(); // 스크롤 상단으로 이동
}
