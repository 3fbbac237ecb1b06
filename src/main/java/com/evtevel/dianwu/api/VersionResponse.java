package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.evtevel.dianwu.bean.VersionInfo;

/**
 * Latest app version for the asking OS.
 */
public class VersionResponse extends EvBaseResponse {
    private VersionInfo data;

    public VersionInfo getData() {
        return data;
    }
}
