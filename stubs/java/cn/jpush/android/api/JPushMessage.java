// Stand-in for the JPush push service's JPushMessage (cn.jpush.android.api): the result of a tag,
// alias or mobile-number operation. The stand-in sends none.
package cn.jpush.android.api;

public class JPushMessage {
}
