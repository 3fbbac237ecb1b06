package com.evtevel.dianwu.bean;

/**
 * Cached bridge authorisation (greenDAO entity, table AUTH_ITEM): one row per appId and appToken;
 * timeStamp is the local deadline in milliseconds.
 */
public class AuthItem {
    private Long id;
    private String appId;
    private String appToken;
    private String companyId;
    private int expire;
    private long timeStamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
