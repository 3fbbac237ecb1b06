/*
 * Response type whose package-private data field holds a list of ExternLinkItem entries, exposed
 * through a plain getter and setter on top of EvBaseResponse.
 */
package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.evtevel.dianwu.bean.ExternLinkItem;

import java.util.List;

public class ExternLinkListResponse extends EvBaseResponse {
	List<ExternLinkItem> data;

	public List<ExternLinkItem> getData() {
		return data;
	}

	public void setData(List<ExternLinkItem> data) {
		this.data = data;
	}
}
