package com.evtevel.dianwu.bean;

/**
 * A right of the user; only named as a list element type so far.
 */
public class UserRight {
}
