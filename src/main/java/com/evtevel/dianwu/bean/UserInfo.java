package com.evtevel.dianwu.bean;

/**
 * The logged-in user as the server sends it; it is also saved locally and handed to pages as is.
 */
public class UserInfo {
    private String id;
    private String name;
    private String mobile;
    private String avatar;
    private String company_id;
    private String sec_id;

    public String getId() {
        return id;
    }

    public String getSec_id() {
        return sec_id;
    }
}
