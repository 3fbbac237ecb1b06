/*
 * Response type that adds a company_id string and an int expire to the fields of EvBaseResponse,
 * with plain getters and setters.
 */
package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;

public class AuthCheckResponse extends EvBaseResponse {
	private String company_id;
	private int expire;
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public int getExpire() {
		return expire;
	}
	public void setExpire(int expire) {
		this.expire = expire;
	}
}
