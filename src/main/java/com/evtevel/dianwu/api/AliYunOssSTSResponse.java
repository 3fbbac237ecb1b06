package com.evtevel.dianwu.api;

import com.lanverix.commonlib.http.EvBaseResponse;

/**
 * STS answer for OSS uploads: temporary keys, their UTC expiration, and the endpoint and bucket
 * they are good for.
 */
public class AliYunOssSTSResponse extends EvBaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String AccessKeyId;
        private String AccessKeySecret;
        private String SecurityToken;
        private String Expiration;
        private String oss_endpoint;
        private String oss_bucket;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public String getExpiration() {
            return Expiration;
        }

        public String getOss_endpoint() {
            return oss_endpoint;
        }

        public String getOss_bucket() {
            return oss_bucket;
        }
    }
}
