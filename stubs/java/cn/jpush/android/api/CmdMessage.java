// Stand-in for the JPush push service's CmdMessage (cn.jpush.android.api): the result of an SDK
// command. The stand-in sends none.
package cn.jpush.android.api;

public class CmdMessage {
}
