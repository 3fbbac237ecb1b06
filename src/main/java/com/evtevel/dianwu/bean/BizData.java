package com.evtevel.dianwu.bean;

/**
 * Business figures of one month.
 */
public class BizData {
    private String month;
    private int order_count;
    private double sales_amount;
}
