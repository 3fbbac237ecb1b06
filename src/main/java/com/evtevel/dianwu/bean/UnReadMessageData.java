package com.evtevel.dianwu.bean;

/**
 * Unread messages of all types together.
 */
public class UnReadMessageData {
    private int count;
}
