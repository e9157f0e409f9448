package com.evdarel.lead.app.callserver.model;

/**
 * Base type of the payloads that the web API returns.
 */
public class Base {
}
