/*
 * Integer codes for the eventType field, inherited from EvEvent, of AppEvent objects sent over
 * EventBus. Codes 1 to 9 form one range, and App posts 1000 and 1001 when the app goes to the
 * background or foreground. 2000 and 2001 form another group, 9999 stands alone, and every value
 * is distinct.
 */
package com.evtevel.dianwu.base;

import com.lanverix.commonlib.base.EvEvent;

public class AppEvent extends EvEvent {
	public static final int EVENT_COMPANY_CHANGED		= 1;
	public static final int EVENT_REPORTLIST_CHANGED	= 2;

	public static final int EVENT_CLEAR_MESSAGE			= 3;
	public static final int EVENT_CLEAR_NOTIFICATION			= 4;
	public static final int EVENT_READALL_MESSAGE			= 5;
	public static final int EVENT_READALL_NOTIFICATION			= 6;
	public static final int EVENT_MESSAGE_EDITING_STATUS_CHANGED = 7;
	public static final int EVENT_MESSAGE_COUNT = 8;

	public static final int EVENT_WECHAT_AUTH_TOKEN	        = 9; 					// 微信登录返回授权码

	public static final int EVENT_UPLOAD_IMAGE	            = 2000;
	public static final int EVENT_SAOYISAO                  = 2001;
	//接收应用前后台状态变化的两个常量
    public static final int EVENT_APP_ENTER_BACKGROUND	    = 1000;
    public static final int EVENT_APP_ENTER_FOREGROUND	    = 1001;

	public static final int EVENT_EXIT	   			= 9999;

}
