/*
 * Response type carrying one UnReadMessageData object in data, added to the fields of
 * EvBaseResponse and reached through plain accessors.
 */
package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.evtevel.dianwu.bean.UnReadMessageData;

public class UnReadMessageResponse extends EvBaseResponse {
    private UnReadMessageData data;

    public UnReadMessageData getData() {
        return data;
    }

    public void setData(UnReadMessageData data) {
        this.data = data;
    }
}
