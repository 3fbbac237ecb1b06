package com.evtevel.dianwu.bean;

/**
 * Notification settings of the user, 1 on and 0 off.
 */
public class UserSettingsInfo {
    private int push_order;
    private int push_system;
    private int push_sound;
}
