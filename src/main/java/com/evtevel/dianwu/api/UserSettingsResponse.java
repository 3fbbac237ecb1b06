/*
 * Response type carrying one UserSettingsInfo object in data, with plain accessor methods over the
 * fields of EvBaseResponse.
 */
package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.evtevel.dianwu.bean.UserSettingsInfo;

public class UserSettingsResponse extends EvBaseResponse {
	private UserSettingsInfo data;

	public UserSettingsInfo getData() {
		return data;
	}

	public void setData(UserSettingsInfo data) {
		this.data = data;
	}
}
