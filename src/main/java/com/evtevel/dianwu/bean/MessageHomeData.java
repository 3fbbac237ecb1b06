package com.evtevel.dianwu.bean;

/**
 * One message type on the inbox home: its unread count and latest message.
 */
public class MessageHomeData {
    private int type_id;
    private String type_name;
    private int unread_count;
    private String last_title;
    private String last_time;
}
