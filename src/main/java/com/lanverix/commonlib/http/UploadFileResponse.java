/*
 * Holds an upload reply, which EvHttpMamager accepts only when fileid is non-empty.
 */
package com.lanverix.commonlib.http;

import java.util.List;

public class UploadFileResponse extends EvBaseResponse {
    public String fileid;
    public List<String> data;
    public int errorcode;
}
