package com.lanverix.commonlib.base;

/**
 * A message posted on the EventBus: a type code and its payload.
 */
public class EvEvent {
    public int eventType;
    public Object data;
}
