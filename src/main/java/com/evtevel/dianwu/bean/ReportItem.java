package com.evtevel.dianwu.bean;

/**
 * A report component as the server sends it (greenDAO entity, table REPORT_ITEM, keyed by the
 * server's id).
 */
public class ReportItem {
    private Long id;
    private String name;
    private String url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
