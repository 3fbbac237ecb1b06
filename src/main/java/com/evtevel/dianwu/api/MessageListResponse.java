package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;

import java.util.List;

/**
 * One page of push messages of a type, newest first; is_read is 1 once read.
 */
public class MessageListResponse extends EvBaseResponse {
    private List<DataBean> data;

    public static class DataBean {
        private long id;
        private int type_id;
        private String title;
        private String content;
        private String url;
        private String create_time;
        private int is_read;
    }
}
