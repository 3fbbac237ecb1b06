// Stand-in for ShareSDK's WXAppExtendObject (cn.sharesdk.wechat.utils): the app-extend content of a
// message from WeChat.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
