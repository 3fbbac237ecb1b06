package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;

/**
 * One article with its read and like counts; is_zan is 1 when the asking user likes it.
 */
public class ArticleDetailResponse extends EvBaseResponse {
    private DataBean data;

    public static class DataBean {
        private long id;
        private String title;
        private String content;
        private String create_time;
        private int read_count;
        private int zan_count;
        private int is_zan;
    }
}
