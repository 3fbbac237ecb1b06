/*
 * Declares no members, so it carries only what EvBaseResponse defines.
 */
package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;

public class SendSMSResponse extends EvBaseResponse {
}
