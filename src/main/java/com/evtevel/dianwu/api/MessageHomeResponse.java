/*
 * Response type whose package-private data field holds a list of MessageHomeData entries, read and
 * written through a plain getter and setter on top of EvBaseResponse.
 */
package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.evtevel.dianwu.bean.MessageHomeData;

import java.util.List;

public class MessageHomeResponse extends EvBaseResponse {
    List<MessageHomeData> data;

    public List<MessageHomeData> getData() {
        return data;
    }

    public void setData(List<MessageHomeData> data) {
        this.data = data;
    }
}
