package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;

/**
 * Like count after a like or its cancel, and whether the asking user now likes the article.
 */
public class ArticleZanResponse extends EvBaseResponse {
    private DataBean data;

    public static class DataBean {
        private int zan_count;
        private int is_zan;
    }
}
