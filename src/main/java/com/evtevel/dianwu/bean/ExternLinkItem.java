package com.evtevel.dianwu.bean;

/**
 * An external link; the list is cached as JSON, so the fields are all it keeps.
 */
public class ExternLinkItem {
    private String name;
    private String url;
    private String icon;
}
