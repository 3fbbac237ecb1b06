package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.evtevel.dianwu.bean.UserInfo;

/**
 * Login and current-user answer: the access token and the user it belongs to.
 */
public class LoginResponse extends EvBaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private UserInfo info;

        public String getToken() {
            return token;
        }

        public UserInfo getInfo() {
            return info;
        }
    }
}
