/*
 * Holds a reply's status string and a payload typed as a Base subclass.
 */
package com.evdarel.lead.app.callserver.api.response;

import com.evdarel.lead.app.callserver.model.Base;

public class SimpleResponse<T extends Base> {

    public String status;
    public T response;
}
