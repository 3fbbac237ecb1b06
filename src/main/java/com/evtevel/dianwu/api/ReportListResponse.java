package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.evtevel.dianwu.bean.ReportItem;

import java.util.List;

/**
 * Report components the user may open.
 */
public class ReportListResponse extends EvBaseResponse {
    private List<ReportItem> data;

    public List<ReportItem> getData() {
        return data;
    }
}
