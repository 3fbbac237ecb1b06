// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): the signed-in user's record. The
// stand-in signs nobody in, so the record is empty.
package cn.sharesdk.framework;

public class PlatformDb {

    public String exportData() {
        return "{}";
    }

    public String getUserId() {
        return "";
    }

    public String getUserName() {
        return "";
    }

    public String getUserIcon() {
        return "";
    }
}
