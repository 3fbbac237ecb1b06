/*
 * Response type that carries a single BizData object in data, alongside whatever EvBaseResponse
 * already holds.
 */
package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.evtevel.dianwu.bean.BizData;

public class BizDataResponse extends EvBaseResponse {

	private BizData data;

	public BizData getData() {
		return data;
	}

	public void setData(BizData data) {
		this.data = data;
	}
}
