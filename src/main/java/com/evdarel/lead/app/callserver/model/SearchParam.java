package com.evdarel.lead.app.callserver.model;

/**
 * Search conditions handed to a page by ContentContainer.changePage.
 */
public class SearchParam {
}
